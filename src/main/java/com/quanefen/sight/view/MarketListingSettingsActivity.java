/*
 * Lets the user set a price and quantity for listing an item on the market, or change the price of
 * an item already listed, from the item and retainer selection passed in the intent. onCreate
 * reads limits from DataStorage, builds the inputs, asks the presenter for current listings of the
 * item's catalog id on the character's world, then fills the fields by storage type. The price and
 * count listeners share maxGil and the current text of both fields to keep the total within
 * limits. Confirm checks the inputs, loads currency status, picks a payment dialog, and onConfirm
 * starts the presenter transaction. returnToListings hands the resulting ids back through finish.
 */
package com.quanefen.sight.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanefen.sight.DataStorage;
import com.quanefen.sight.R;
import com.quanefen.sight.SightApplication;
import com.quanefen.sight.common.ui.app.CommandButton;
import com.quanefen.sight.common.ui.app.SightDialogBuilder;
import com.quanefen.sight.common.ui.app.SimpleItemDetails;
import com.quanefen.sight.common.ui.app.TextInput;
import com.quanefen.sight.common.util.ItemUtil;
import com.quanefen.sight.common.util.NumberUtil;
import com.quanefen.sight.common.util.ResourceUtil;
import com.quanefen.sight.contract.MarketListingSettingsContract;
import com.quanefen.sight.db.methods.CharacterWorldMethods;
import com.quanefen.sight.dto.BirthDateDto;
import com.quanefen.sight.dto.CharacterWorldDto;
import com.quanefen.sight.dto.CurrencyStatusDto;
import com.quanefen.sight.dto.ItemListDto;
import com.quanefen.sight.dto.ItemMarketListingDto;
import com.quanefen.sight.dto.app.SightDialog;
import com.quanefen.sight.dto.common.ApiException;
import com.quanefen.sight.model.MarketListingRetainerSelection;
import com.quanefen.sight.presenter.MarketListingSettingsPresenter;
import com.quanefen.sight.view.adapter.ItemMarketListingAdapter;
import com.quanefen.sight.view.util.ErrorUtil;
import com.quanefen.sight.view.util.ImageUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Implements the contract View, so the presenter created in onCreate calls back into
 * showItemMarketListings, verifyCurrencyStatus, startNextActivityOnInsufficientCurrency,
 * handleError and returnToListings.
 */
public class MarketListingSettingsActivity extends BaseActivity implements MarketListingSettingsContract.View {

    private RecyclerView itemMarketListingView;
    private ItemMarketListingAdapter itemMarketListingAdapter;
    private SimpleItemDetails simpleItemDetails;
    private CommandButton confirmButton;

    private TextInput inputCount;
    private TextInput inputPrice;

    private MarketListingSettingsContract.UserActions marketListingSettingsPresenter;

    /**
     * Stays 0 unless setChangePrice parses the listed price; the price listener and
     * onConfirmButtonClick compare against it, so a new registration only needs a non-zero price.
     */
    private long defaultSellPrice = 0;
    /**
     * Both ids stay null until returnToListings sets them, so finish sends null extras when the
     * screen is left any other way.
     */
    private String listedItemId;
    private String baseItemId;

    private int maxGil;
    private int maxKupoNuts;
    private int defaultCrystalListing;
    private int listingStackLimit;
    private int maxItemMarketListing;
    private int paymentTypePoint;
    private int paymentTypeCoin;
    private MarketListingRetainerSelection selectedRetainer;
    private boolean isCrystal;
    private ItemListDto.FullItem selectedItem;

    /**
     * Position of the last ACTION_DOWN, kept so dispatchTouchEvent can tell a tap from a drag.
     */
    private float touchX;
    private float touchY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The base class may already have finished the activity during its own onCreate; stopping
        // here skips all setup for a screen that will not be shown.
        if (isFinishing()) {
            return;
        }

        // Both extras are required: selectedItem and selectedRetainer are dereferenced without
        // null checks throughout the screen.
        selectedItem = (ItemListDto.FullItem) getIntent().getSerializableExtra("ITEM");
        selectedRetainer = (MarketListingRetainerSelection) getIntent().getSerializableExtra("SELECTION");

        // refer to define table for these values
        maxGil = DataStorage.getInstance().getDownloadDefineInteger("ITEM_GIL_MAX");
        // The cap on kupo nuts depends on the premium flag; it is only displayed in the kupo nut
        // dialog and never enforced here.
        maxKupoNuts = DataStorage.getInstance().getAppDefineInteger((((SightApplication) getApplicationContext()).isPremium()) ? "PAYMENT_POINT_MAX_ROLE_PREMIUM" : "PAYMENT_POINT_MAX_ROLE_NORMAL");
        defaultCrystalListing = DataStorage.getInstance().getDownloadDefineInteger("MARKET_EXHIBIT_CRYSTAL_DEFAULT");
        listingStackLimit = DataStorage.getInstance().getDownloadDefineInteger("MARKET_EXHIBIT_STACK_LIMIT");
        maxItemMarketListing = DataStorage.getInstance().getDownloadDefineInteger("MARKET_CATALOG_EXTRACT_MAX");
        paymentTypePoint = DataStorage.getInstance().getAppDefineInteger("PAYMENT_USE_TYPE_POINT");
        paymentTypeCoin = DataStorage.getInstance().getAppDefineInteger("PAYMENT_USE_TYPE_COIN");

        // Initialize the view
        setContentView(R.layout.activity_market_listing_settings);
        setActionBarTitle(R.string.e020_title);

        // Limits must be read before this point, because setRegisterListing and the listeners rely
        // on maxGil, defaultCrystalListing and listingStackLimit.
        this.setupViews();

        CharacterWorldDto world = CharacterWorldMethods.readCharacterWorld();

        marketListingSettingsPresenter = new MarketListingSettingsPresenter(this, this, paymentTypePoint);
        // The listing fetch is asynchronous; its result arrives in showItemMarketListings, which
        // also hides the progress bar.
        marketListingSettingsPresenter.loadItemMarketListings(selectedItem.instanceInfo.catalogId, world.world);

        simpleItemDetails.setItem(selectedItem, 1, false);
        // isCrystal has to be set before the fields are filled below, since the count listener
        // reads it to choose between maxStack and listingStackLimit.
        isCrystal = DataStorage.getInstance().isCrystal(selectedItem.instanceInfo.catalogId);

        // "listing" means the item is already on the market, so only its price can change; every
        // other storage type goes through a new registration.
        switch (selectedItem.instanceInfo.storageType) {
            case "listing":
                setChangePrice(selectedItem);
                break;
            case "inventory":
            case "crystal":
            default:
                setRegisterListing(selectedItem);
                break;
        }
    }

    private void setupViews() {

        simpleItemDetails = (SimpleItemDetails) findViewById(R.id.simple_item_details);

        itemMarketListingView = (RecyclerView) findViewById(R.id.recycler_item_market_listing);
        itemMarketListingView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts with no rows; showItemMarketListings supplies them once the presenter
        // returns.
        itemMarketListingAdapter = new ItemMarketListingAdapter(this, null);
        itemMarketListingView.setAdapter(itemMarketListingAdapter);

        setMarketCommands();

        // total price area - background color and text
        ImageUtil.setBackgroundTint(this, (TextView) findViewById(R.id.header_settings), R.color.ListingSettingsHeaderBg);
        ImageUtil.setBackgroundTint(this, (RelativeLayout) findViewById(R.id.view_total_price), R.color.ListingSettingsContentBg);
        ((TextView) findViewById(R.id.icon_unit_price)).setText(ResourceUtil.getString(this, "e020_price_gil", null));
        ((TextView) findViewById(R.id.icon_total_price)).setText(ResourceUtil.getString(this, "e020_price_gil", null));

        final TextView totalPriceTextView = (TextView) findViewById(R.id.txt_total_price);

        // initialize input fields
        inputPrice = (TextInput) findViewById(R.id.input_price);
        inputPrice.setSelectAllOnFocus(true);
        inputCount = (TextInput) findViewById(R.id.input_count);
        inputCount.setSelectAllOnFocus(true);

        inputPrice.setOnTextChangedListener(new TextInput.OnTextChangedListener() {
            @Override
            public void afterTextChanged(Editable s) {
                // An empty field counts as 0. With count 0 the product is 0, so the division below
                // never runs with a zero divisor.
                long price = (s.toString().isEmpty()) ? 0 : Long.valueOf(s.toString());
                long count = (inputCount.getText().isEmpty()) ? 0 : Long.valueOf(inputCount.getText());

                // cap the unit price so the total stays within the gil limit
                long realPrice = price;
                // Example, if maxGil were 1000: count 3 and price 400 give 1200, so realPrice
                // becomes 1000 / 3 = 333 and the total shown is 999.
                if (price * count > maxGil) {
                    realPrice = (long) maxGil / count;
                }

                // Tint and text colour switch to the "empty" style whenever the capped price is 0.
                ImageUtil.setBackgroundTint(MarketListingSettingsActivity.this, inputPrice, ResourceUtil.getAttribute(MarketListingSettingsActivity.this, (realPrice == 0) ? "InputPriceBgEmptyColor" : "InputPriceBgEnableColor"));
                MarketListingSettingsActivity.this.inputPrice.setTextColor(ResourceUtil.getColor(MarketListingSettingsActivity.this, (realPrice == 0) ? "InputPriceTxtEmptyColor" : "InputPriceTxtEnableColor"));

                String realPriceString = String.valueOf((int) realPrice);
                // Rewrites the field when the price was capped, and also when the text differs
                // from its numeric form, such as "007" becoming "7"; the cursor is moved to the
                // end after the rewrite.
                if (realPrice != price ||
                        !realPriceString.equals(s.toString())) {
                    inputPrice.setText(realPriceString);
                    inputPrice.setSelection(realPriceString.length());
                }

                int totalPrice = (int) (count * realPrice);
                totalPriceTextView.setText(NumberUtil.format(totalPrice));
                // For a price change the button stays off while the price still equals the listed
                // one; defaultSellPrice is 0 for new registrations, which the totalPrice check
                // already excludes.
                confirmButton.enable(totalPrice != 0 && realPrice != defaultSellPrice);
            }

            @Override
            public void onTextChanged(String s) {
            }
        });

        inputCount.setOnTextChangedListener(new TextInput.OnTextChangedListener() {
            @Override
            public void afterTextChanged(Editable s) {
                long price = (inputPrice.getText().isEmpty()) ? 0 : Long.valueOf(inputPrice.getText());
                long count = (s.toString().isEmpty()) ? 0 : Long.valueOf(s.toString());

                // cap the count so the total stays within the gil limit
                long realCount = count;
                // Same cap as for the price but solving for count: with maxGil 1000 and price 400,
                // typing 3 gives 1000 / 400 = 2.
                if (price * count > maxGil) {
                    realCount = (long) maxGil / price;
                }

                // Both branches reduce to min(owned stack, typed count, limit), where the limit is
                // the item's maxStack for crystals and listingStackLimit otherwise. Example: stack
                // 50, limit 99, typed 120 gives min(50, 99) = 50; typed 30 gives 30.
                if (isCrystal) {
                    realCount = (realCount <= selectedItem.itemDetails.maxStack) ? Math.min(selectedItem.instanceInfo.stack, realCount) :
                                                                                   Math.min(selectedItem.instanceInfo.stack, selectedItem.itemDetails.maxStack);
                } else {
                    realCount = (realCount <= listingStackLimit) ? Math.min(selectedItem.instanceInfo.stack, realCount) :
                                                                   Math.min(selectedItem.instanceInfo.stack, listingStackLimit);
                }

                ImageUtil.setBackgroundTint(MarketListingSettingsActivity.this, inputCount, ResourceUtil.getAttribute(MarketListingSettingsActivity.this, (realCount == 0) ? "InputPriceBgEmptyColor" : "InputPriceBgEnableColor"));
                MarketListingSettingsActivity.this.inputCount.setTextColor(ResourceUtil.getColor(MarketListingSettingsActivity.this, (realCount == 0) ? "InputPriceTxtEmptyColor" : "InputPriceTxtEnableColor"));

                String realStackString = String.valueOf((int) realCount);
                if (realCount != count ||
                        !realStackString.equals(s.toString())) {
                    inputCount.setText(realStackString);
                    inputCount.setSelection(realStackString.length());
                }

                int totalPrice = (int) (price * realCount);
                totalPriceTextView.setText(NumberUtil.format(totalPrice));
                // Unlike the price listener, this one does not compare with defaultSellPrice,
                // because for price changes the count field is disabled.
                confirmButton.enable(totalPrice != 0);
            }

            @Override
            public void onTextChanged(String s) {
            }
        });

        // tax guide text
        TextView tax = (TextView) findViewById(R.id.txt_guide);
        // Checked in this order, so an item with merchantState 1 shows the mannequin text even
        // when the retainer has a tax rate.
        if (selectedItem.instanceInfo.merchantState != null && selectedItem.instanceInfo.merchantState == 1) { // item is on a mannequin
            tax.setText(R.string.e020_guide_tax_mannequin);
        } else if (selectedRetainer.taxRate == 0) { // no tax
            tax.setText(R.string.e020_guide_tax_0);
        } else { // show the retainer's tax rate
            tax.setText(ResourceUtil.getString(this, "e020_guide_tax", Collections.singletonList(String.valueOf(selectedRetainer.taxRate))));
        }
    }

    private void setMarketCommands() {

        // The listing and transaction buttons open read-only screens for the same item; the item
        // is passed as the "ITEM" extra.
        CommandButton listing = (CommandButton) findViewById(R.id.btn_listing);
        listing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MarketListingSettingsActivity.this, ItemMarketListingActivity.class);
                intent.putExtra("ITEM", selectedItem);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_from_bottom, R.anim.hold);
            }
        });

        CommandButton transactions = (CommandButton) findViewById(R.id.btn_transaction);
        transactions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MarketListingSettingsActivity.this, ItemMarketHistoryActivity.class);
                intent.putExtra("ITEM", selectedItem);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_from_bottom, R.anim.hold);
            }
        });

        // Must be assigned here, before the input listeners can run, because both listeners call
        // confirmButton.enable.
        confirmButton = (CommandButton) findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirmButtonClick();
            }
        });
    }

    private void setChangePrice(ItemListDto.FullItem selectedItem) {
        // For a price change the quantity is fixed to the whole listed stack and the field is
        // disabled and greyed.
        inputCount.setText(String.valueOf(selectedItem.instanceInfo.stack));
        inputCount.setEnabled(false);
        ImageUtil.setBackgroundTint(this, inputCount, ResourceUtil.getAttribute(this, "InputPriceBgDisableColor"));
        inputCount.setTextColor(ResourceUtil.getColor(this, "InputPriceTxtDisableColor"));
        inputCount.clearFocus();

        // Shows the current listed price; its parsed value becomes defaultSellPrice so the
        // listeners and confirm check can detect "no change".
        inputPrice.setText(selectedItem.instanceInfo.sellPrice);
        inputPrice.clearFocus();
        // If sellPrice does not parse as an int, defaultSellPrice keeps 0 and the no-change checks
        // never match a real price.
        try {
            defaultSellPrice = Integer.parseInt(selectedItem.instanceInfo.sellPrice);
        } catch (Exception ex) {
        }
        // Done last, so the button stays disabled after the fields are filled, until the user
        // enters a different price.
        confirmButton.enable(false);
    }

    private void setRegisterListing(ItemListDto.FullItem selectedItem) {

        if (selectedItem.instanceInfo.storageType.equals("crystal")) {
            // Crystals default to min(owned stack, defaultCrystalListing), e.g. owning 40 with a
            // default of 100 lists 40; the field stays editable.
            int quantity = (selectedItem.instanceInfo.stack < defaultCrystalListing) ? selectedItem.instanceInfo.stack : defaultCrystalListing;
            inputCount.setText(String.valueOf(quantity));
        } else {
            inputCount.setText(String.valueOf(selectedItem.instanceInfo.stack));
            // Items that cannot stack (maxStack 1) get a locked, greyed count field; stackable
            // items default to the whole owned stack.
            inputCount.setEnabled((selectedItem.itemDetails.maxStack > 1) ? true : false);
            if (selectedItem.itemDetails.maxStack == 1) {
                ImageUtil.setBackgroundTint(this, inputCount, ResourceUtil.getAttribute(this, "InputPriceBgDisableColor"));
                inputCount.setTextColor(ResourceUtil.getColor(this, "InputPriceTxtDisableColor"));
            }
        }
        inputCount.clearFocus();

        try {
            // Reads back the count just written so the default price is sized for it.
            int stack = Integer.parseInt(inputCount.getText());
            int defaultPrice = ItemUtil.getSellPrice(selectedItem);
            // Example, if maxGil were 1000: a sell price of 400 with a stack of 3 gives 1200, so
            // the default becomes 1000 / 3 = 333. A stack of 0 never reaches the division because
            // 0 is not above maxGil.
            defaultPrice = (defaultPrice * stack > maxGil) ? maxGil / stack : defaultPrice;
            inputPrice.setText(String.valueOf(defaultPrice));
            inputPrice.clearFocus();
        } catch (Exception ex) {
        }
    }

    @Override
    public void showItemMarketListings(List<ItemMarketListingDto.BaseMarketListing> itemMarketListings) {
        // null and an empty list give different warnings; in both cases the progress bar is hidden
        // right away.
        if (itemMarketListings == null) {
            hideProgressBar();
            showWarning("Market_Sell_ExhibitList_Ng", null);
        } else if (itemMarketListings.isEmpty()) {
            hideProgressBar();
            showWarning("Market_Sell_ExhibitList_Blank", null);
        } else {
            // Sorts in place ascending by sellPrice, so the cheapest listings come first.
            Collections.sort(itemMarketListings, new Comparator<ItemMarketListingDto.BaseMarketListing>() {
                @Override
                public int compare(ItemMarketListingDto.BaseMarketListing m1, ItemMarketListingDto.BaseMarketListing m2) {
                    return m1.sellPrice.compareTo(m2.sellPrice);
                }
            });
            // Keeps at most maxItemMarketListing of the cheapest listings, e.g. 25 listings with a
            // maximum of 10 shows the 10 lowest prices.
            itemMarketListings = itemMarketListings.subList(0, Math.min(itemMarketListings.size(), maxItemMarketListing));
            // The progress bar stays visible until the RecyclerView lays out the new rows; the
            // listener removes itself so it only fires once.
            itemMarketListingView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    hideProgressBar();
                    itemMarketListingView.removeOnLayoutChangeListener(this);
                }
            });
            itemMarketListingAdapter.setItemsAndRefresh(itemMarketListings);
            hideWarning();
        }
    }

    private void onConfirmButtonClick() {
        // Blank or exactly "0" in either field is rejected before any currency check.
        if (inputPrice.getText().isEmpty() || inputPrice.getText().equals(String.valueOf(0)) || inputCount.getText().isEmpty() || inputCount.getText().equals(String.valueOf(0))) {
            setAnnounceByTag("Market_Sell_Setting_Invalid");
            announce.show();
            return;
        }

        // Only matters for price changes; for new registrations defaultSellPrice is 0, which the
        // check above already rejected.
        if (inputPrice.getText().equals(String.valueOf(defaultSellPrice))) {
            setAnnounceByTag("Market_Sell_Setting_NoChange");
            announce.show();
            return;
        }
        // The next step happens in verifyCurrencyStatus, which receives the loaded
        // CurrencyStatusDto.
        marketListingSettingsPresenter.loadCurrencyStatus();
    }

    @Override
    public void verifyCurrencyStatus(CurrencyStatusDto currencyStatusDto) {

        // Kupo nuts take priority: if any are held, coins are not offered. The count shown is the
        // size of the kupoNuts list. Coins count free and paid together.
        if (currencyStatusDto.kupoNuts.size() > 0) {
            showKupoNutsDialog(currencyStatusDto.kupoNuts.size());
        } else if (currencyStatusDto.mogCoins.free > 0 || currencyStatusDto.mogCoins.paid > 0) {
            showMoogleCoinsDialog(currencyStatusDto.mogCoins.free + currencyStatusDto.mogCoins.paid);
        } else {
            showInsufficientCurrencyDialog();
        }

    }

    // when the user needs to pay with kupo nuts
    private void showKupoNutsDialog(int kupoNuts) {

        // Dialog tags come in "Change" and "Add" pairs, chosen the same way in all three dialogs:
        // "listing" means a price change.
        SightDialog dialog = DataStorage.getInstance().getDialogByTag((selectedItem.instanceInfo.storageType.equals("listing")) ? "Market_Change_PayPoint_Confirm" : "Market_Add_PayPoint_Confirm");

        SightDialogBuilder builder = new SightDialogBuilder(this, dialog, null);
        LinearLayout topCustomContainer = builder.getTopCustomContainer();

        RelativeLayout view = (RelativeLayout) getLayoutInflater().inflate(R.layout.dialog242, topCustomContainer, false);
        TextView kupoNutsTV = (TextView) view.findViewById(R.id.txt_point);
        kupoNutsTV.setText(String.valueOf(kupoNuts));
        TextView maxKupoNutsTV = (TextView) view.findViewById(R.id.txt_stack);
        maxKupoNutsTV.setText(String.valueOf(maxKupoNuts));
        // The confirm button passes this payment type to onConfirm, which forwards it to the
        // presenter transaction.
        final Integer ONLY_KUPO_NUTS = paymentTypePoint;

        builder.setMainButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirm(ONLY_KUPO_NUTS);
            }
        });
        builder.addCustomViewsToTop(view);
        builder.show();
    }

    // when the user needs to pay with moogle coins
    private void showMoogleCoinsDialog(int moogleCoins) {

        SightDialog dialog = DataStorage.getInstance().getDialogByTag((selectedItem.instanceInfo.storageType.equals("listing")) ? "Market_Change_PayCoin_Confirm" : "Market_Add_PayCoin_Confirm");

        SightDialogBuilder builder = new SightDialogBuilder(this, dialog, null);
        LinearLayout topCustomContainer = builder.getTopCustomContainer();

        RelativeLayout view = (RelativeLayout) getLayoutInflater().inflate(R.layout.dialog241, topCustomContainer, false);
        TextView moogleCoinsTV = (TextView) view.findViewById(R.id.txt_coin);
        moogleCoinsTV.setText(NumberUtil.format(moogleCoins));
        final Integer ONLY_MOOGLE_COINS = paymentTypeCoin;

        builder.setMainButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirm(ONLY_MOOGLE_COINS);
            }
        });
        builder.addCustomViewsToTop(view);
        builder.show();
    }

    // insufficient currency dialog
    private void showInsufficientCurrencyDialog() {

        SightDialog dialog = DataStorage.getInstance().getDialogByTag((selectedItem.instanceInfo.storageType.equals("listing")) ? "Market_Change_PayNone" : "Market_Add_PayNone");

        SightDialogBuilder builder = new SightDialogBuilder(this, dialog, null);
        LinearLayout topCustomContainer = builder.getTopCustomContainer();

        RelativeLayout view = (RelativeLayout) getLayoutInflater().inflate(R.layout.dialog243, topCustomContainer, false);
        // This dialog opens the currency shop directly without a birth date;
        // startNextActivityOnInsufficientCurrency is the path that checks one.
        builder.setMainButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MarketListingSettingsActivity.this, CurrencyShopActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_from_bottom, R.anim.hold);
            }
        });

        builder.addCustomViewsToTop(view);
        builder.show();
    }

    // open the currency shop if the birth date is known, otherwise age verification
    @Override
    public void startNextActivityOnInsufficientCurrency(BirthDateDto birthDate) {
        Intent nextScreen;
        // Without a known birth date the user is sent to age verification instead of the shop.
        if(birthDate != null && birthDate.birth != null){
            nextScreen = new Intent(this, CurrencyShopActivity.class);
            nextScreen.putExtra("BIRTH_DATE", birthDate.birth);
        }
        else {
            nextScreen = new Intent(this, AgeVerificationActivity.class);
        }
        startActivity(nextScreen);
        overridePendingTransition(R.anim.slide_from_bottom, R.anim.hold);
    }

    private void onConfirm(Integer useCurrencyType) {

        try {
            // Parse failures, like any exception thrown while starting the transaction, end in the
            // invalid-setting announce below.
            int countVal = Integer.parseInt(inputCount.getText());
            int priceVal = Integer.parseInt(inputPrice.getText());
            // A price change sends only the new price; countVal is used only for new
            // registrations.
            switch (selectedItem.instanceInfo.storageType) {
                case "listing":
                    marketListingSettingsPresenter.startChangePriceTransaction(selectedRetainer.retainer.retainerId, selectedItem, useCurrencyType, priceVal);
                    break;
                case "inventory":
                case "crystal":
                default:
                    // The source is "character" when the item belongs to the current character,
                    // otherwise "retainer"; the item's own storage type is passed separately.
                    String storageType = (selectedItem.instanceInfo.characterId.equals(((SightApplication) getApplicationContext()).getMyCharacterId())) ? "character" : "retainer";
                    marketListingSettingsPresenter.startRegisterListingTransaction(selectedRetainer.retainer.retainerId, useCurrencyType, storageType, selectedItem.instanceInfo.storageType, selectedItem, countVal, priceVal);
                    break;
            }
        } catch (Exception ex) {
            setAnnounceByTag("Market_Sell_Setting_Invalid");
            announce.show();
        }
    }

    @Override
    public void handleError(Throwable error, ErrorUtil.OnErrorListener onClickListener) {
        if (error instanceof ApiException) {
            ApiException apiException = ((ApiException) error);
            if (apiException.error != null) {
                // These four server errors are shown as a short announce using the error value;
                // any other error, or an ApiException with no error, goes to the error dialog.
                switch (apiException.error.name) {
                    case "SERVER_ERROR_MARKET_ADD_MAX":
                    case "SERVER_ERROR_MARKET_ADD_INVALID":
                    case "SERVER_ERROR_MARKET_CANCEL_RARE_DUPLICATE":
                    case "SERVER_ERROR_MARKET_CANCEL_CRYSTAL_MAX":
                        setAnnounceByError(apiException.error.value);
                        announce.show();
                        break;
                    default:
                        showErrorDialog(error, onClickListener);
                        break;
                }
            } else {
                showErrorDialog(error, onClickListener);
            }
        } else {
            showErrorDialog(error, onClickListener);
        }
    }

    @Override
    public void returnToListings(String listedItemId, String baseItemId) {
        // The ids are stored first because finish reads them into the result intent.
        this.listedItemId = listedItemId;
        this.baseItemId = baseItemId;
        finish();
        overridePendingTransition(R.anim.hold, R.anim.slide_to_right);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The down position is saved so the matching ACTION_UP can measure how far the
                // finger moved.
                touchX = ev.getX();
                touchY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                float diffX = Math.abs(ev.getX() - touchX);
                float diffY = Math.abs(ev.getY() - touchY);
                // A tap is movement under 10 pixels on both axes; only then do both inputs get the
                // event through verifyTouch.
                if (diffX < 10 && diffY < 10) {
                    inputPrice.verifyTouch(ev);
                    inputCount.verifyTouch(ev);
                }
                break;
        }
        // The event is always passed on, so normal touch handling is unchanged.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void finish() {
        // Every exit, including the back button, returns the activity name and both ids to the
        // caller.
        Intent intent = new Intent();
        intent.putExtra("ACTIVITY_NAME", this.getClass().getSimpleName());
        intent.putExtra("LISTED_ITEM_ID", listedItemId);
        intent.putExtra("BASE_ITEM_ID", baseItemId);
        // The result code is always RESULT_CANCELED, even after a successful transaction; callers
        // must read the extras to tell what happened.
        setResult(RESULT_CANCELED, intent);
        super.finish();
    }
}
