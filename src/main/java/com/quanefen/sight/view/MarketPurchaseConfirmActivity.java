/*
 * Confirms the purchase of one market listing and checks the buyer's gil, bag space and crystal
 * stack before payment. onCreate reads the listing, gil and bag count from the intent and the
 * limits, tax rate and payment types from DataStorage, then has the presenter prepare the listing.
 * The presenter reports back through setCrystalsCount and showListing, which works out the
 * tax-inclusive total and the buy button state. A buy click repeats those checks locally and then
 * asks for currency status. verifyCurrencyStatus then picks the kupo nut, Mog coin or currency
 * shop dialog, and the first two start the transaction with the matching payment type. finish
 * always returns RESULT_CANCELED and reports the outcome in result extras.
 */
package com.quanefen.sight.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanefen.sight.DataStorage;
import com.quanefen.sight.R;
import com.quanefen.sight.SightApplication;
import com.quanefen.sight.api.MarketService;
import com.quanefen.sight.api.PaymentService;
import com.quanefen.sight.common.ui.app.CommandButton;
import com.quanefen.sight.common.ui.app.SightDialogBuilder;
import com.quanefen.sight.common.ui.app.SimpleItemDetails;
import com.quanefen.sight.common.util.NumberUtil;
import com.quanefen.sight.common.util.ResourceUtil;
import com.quanefen.sight.contract.MarketPurchaseConfirmContract;
import com.quanefen.sight.dto.BirthDateDto;
import com.quanefen.sight.dto.CurrencyStatusDto;
import com.quanefen.sight.dto.ItemMarketListingDto;
import com.quanefen.sight.dto.app.SightDialog;
import com.quanefen.sight.dto.common.ApiException;
import com.quanefen.sight.presenter.MarketPurchaseConfirmPresenter;
import com.quanefen.sight.view.util.AnimationUtil;
import com.quanefen.sight.view.util.ErrorUtil;

import java.util.Collections;

public class MarketPurchaseConfirmActivity extends BaseActivity implements MarketPurchaseConfirmContract.View {
    private SimpleItemDetails simpleItemDetails;
    private CommandButton buyButton;
    private MarketPurchaseConfirmContract.UserActions marketPurchaseConfirmPresenter;

    /**
     * Null until showListing runs; the buy click checks for null before the crystal test.
     */
    private ItemMarketListingDto.FullMarketListing listing;
    private int paymentTypePoint;
    private int paymentTypeCoin;
    private int gilAmount;
    /**
     * Set by the presenter through setCrystalsCount and returned to the caller in finish; it is 0
     * until then.
     */
    private int crystalsCount = 0;
    private int itemsCount;
    private int maxCharacterItems;
    private int marketTax;
    /**
     * Stays 0 until showListing, so the gil check in the buy click cannot fail before a listing is
     * shown.
     */
    private int totalPriceInclTax = 0;
    private int maxKupoNuts;

    /**
     * These three flags are copied into the result intent by finish. With the defaults, a plain
     * back press reports success true, update false and refresh false.
     */
    private boolean updatePrevActivity = false;
    private boolean success = true;
    private boolean refresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) { return; }

        ItemMarketListingDto.BaseMarketListing marketListing = (ItemMarketListingDto.BaseMarketListing) getIntent().getSerializableExtra("LISTING");
        String dbItemLink = getIntent().getStringExtra("ICON");
        String itemName = getIntent().getStringExtra("EORZEADB_ITEM_ID");
        gilAmount = getIntent().getIntExtra("GIL_AMOUNT", 0);
        itemsCount = getIntent().getIntExtra("ITEMS_COUNT", 0);

        // The limits and tax rate are read before setupViews because setupViews shows them in its
        // labels.
        maxCharacterItems = DataStorage.getInstance().getDownloadDefineInteger("STORAGE_MAX_CHARACTER");
        // The kupo nut cap depends on premium status and is only shown in the kupo nut
        // confirmation dialog.
        maxKupoNuts = DataStorage.getInstance().getAppDefineInteger(
                ((SightApplication) getApplicationContext()).isPremium() ? "PAYMENT_POINT_MAX_ROLE_PREMIUM" : "PAYMENT_POINT_MAX_ROLE_NORMAL");
        paymentTypePoint = DataStorage.getInstance().getAppDefineInteger("PAYMENT_USE_TYPE_POINT");
        paymentTypeCoin = DataStorage.getInstance().getAppDefineInteger("PAYMENT_USE_TYPE_COIN");
        marketTax = DataStorage.getInstance().getDownloadDefineInteger("MARKET_TAX_COMPANION");

        setContentView(R.layout.activity_market_purchase_confirm);
        setActionBarTitle(R.string.p005_title);
        setupViews();

        PaymentService paymentService = ((SightApplication) getApplicationContext()).getPaymentService();
        MarketService marketService = ((SightApplication) getApplicationContext()).getMarketService();
        marketPurchaseConfirmPresenter = new MarketPurchaseConfirmPresenter(this, this, paymentService, marketService, paymentTypePoint);
        marketPurchaseConfirmPresenter.prepare(marketListing, dbItemLink, itemName);
    }

    private void setupViews() {
        simpleItemDetails = findViewById(R.id.simple_item_details);
        TextView txt_gil = findViewById(R.id.txt_gil);
        txt_gil.setText(NumberUtil.format(gilAmount));
        TextView txt_count = findViewById(R.id.txt_count);
        // Shows the bag usage as count over capacity, for example "37/50".
        txt_count.setText(itemsCount + "/" + maxCharacterItems);
        TextView txt_buy_tax = findViewById(R.id.txt_guide);
        // The tax percentage is inserted as the single parameter of the buy-tax guide string.
        txt_buy_tax.setText(ResourceUtil.getString(this, "p003_guide_buy_tax", Collections.singletonList(String.valueOf(marketTax))));
        buyButton = findViewById(R.id.btn_buy);
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataStorage dataStorage = DataStorage.getInstance();
                // Checks run in order: crystal stack limit (only when a listing is loaded and the
                // item is a crystal), then a full bag, then the gil shortfall. For example, if
                // crystalsCount is 9990, the stack is 20 and maxStack is 9999, then 10010 > 9999
                // and the crystal warning is shown. Currency status is loaded only when all checks
                // pass.
                if (listing != null && dataStorage.isCrystal(listing.info.catalogId) && crystalsCount + listing.info.stack > listing.item.maxStack) {
                    setAnnounceByTag("Market_Buy_Crystal_Max");
                    AnimationUtil.slideFromBottomAndFadeOut(MarketPurchaseConfirmActivity.this, announce, 3000);
                }
                else if (itemsCount == maxCharacterItems) {
                    setAnnounceByTag("Item_Common_Storage_Max", Collections.singletonList(getString(R.string.storage_name_bag)));
                    AnimationUtil.slideFromBottomAndFadeOut(MarketPurchaseConfirmActivity.this, announce, 3000);
                }
                else if (totalPriceInclTax > gilAmount) {
                    setAnnounceByTag("Item_Common_Gil_Short");
                    AnimationUtil.slideFromBottomAndFadeOut(MarketPurchaseConfirmActivity.this, announce, 3000);
                }
                else {
                    marketPurchaseConfirmPresenter.loadCurrencyStatus();
                }
            }
        });
    }

    @Override
    public void setCrystalsCount(int count) {
        crystalsCount = count;
    }

    @Override
    public void showListing(ItemMarketListingDto.FullMarketListing marketListing) {
        listing = marketListing;
        simpleItemDetails.setItem(marketListing);

        TextView txt_unit_price = findViewById(R.id.txt_unit_price);
        txt_unit_price.setText(NumberUtil.format(marketListing.info.sellPrice));
        TextView txt_quantity = findViewById(R.id.txt_quantity);
        txt_quantity.setText(String.valueOf(marketListing.info.stack));
        int totalPrice = marketListing.info.stack * marketListing.info.sellPrice;
        // The tax is computed through long and double and truncated by the int cast. For example,
        // a stack of 3 at 1234 gives 3702; 5% of that is 185.1, which becomes 185, so
        // totalPriceInclTax is 3887.
        int tax =  (int) ((long) totalPrice * marketTax / 100.0);
        TextView txt_fee = findViewById(R.id.txt_fee);
        txt_fee.setText(NumberUtil.format(tax));
        totalPriceInclTax = totalPrice + tax;
        TextView txt_total_price = findViewById(R.id.txt_total_price);
        TextView txt_total_price_after = findViewById(R.id.txt_total_price_after);
        txt_total_price.setText(NumberUtil.format(totalPriceInclTax));

        // Both total labels follow the same test: they use the alert colour when the total exceeds
        // the gil held, and the normal colour otherwise.
        txt_total_price.setTextColor(ResourceUtil.getColor(this,
                totalPriceInclTax > gilAmount ? "MarketPriceTxtAlertColor" : "MarketPriceTxtNormalColor"));
        txt_total_price_after.setTextColor(ResourceUtil.getColor(this,
                totalPriceInclTax <= gilAmount ? "MarketPriceTxtNormalColor" : "MarketPriceTxtAlertColor"));

        // The button state mirrors the click checks. Too expensive disables it; a crystal is
        // limited by its max stack instead of the bag; anything else needs bag room.
        if (totalPriceInclTax > gilAmount) {
            buyButton.enable(false);
        }
        else if (DataStorage.getInstance().isCrystal(listing.info.catalogId)) {
            buyButton.enable(crystalsCount + listing.info.stack <= listing.item.maxStack);
        }
        else {
            buyButton.enable(itemsCount < maxCharacterItems);
        }
    }

    @Override
    public void verifyCurrencyStatus(CurrencyStatusDto currencyStatus) {
        // Kupo nuts take priority over Mog coins. The kupo figure shown is the number of entries
        // in the list, while the coin figure is free plus paid.
        if (currencyStatus.kupoNuts.size() > 0) {
            showKupoNutsDialog(currencyStatus.kupoNuts.size());
        } else if (currencyStatus.mogCoins.free > 0 || currencyStatus.mogCoins.paid > 0) {
            showMoogleCoinsDialog(currencyStatus.mogCoins.free + currencyStatus.mogCoins.paid);
        } else {
            showInsufficientCurrencyDialog();
        }
    }

    private void showKupoNutsDialog(int amount) {
        SightDialog dialogData = DataStorage.getInstance().getDialogByTag("Market_Buy_PayPoint_Confirm");
        SightDialogBuilder dialogBuilder = new SightDialogBuilder(this, dialogData, null);

        LinearLayout customContainer = dialogBuilder.getTopCustomContainer();

        // The content is inflated against the dialog's container without attaching, so that it
        // gets that parent's layout params; addCustomViewsToTop adds it afterwards.
        RelativeLayout dialogContent = (RelativeLayout) getLayoutInflater().inflate(
                R.layout.dialog242,
                customContainer,
                false);

        TextView point = dialogContent.findViewById(R.id.txt_point);
        point.setText(String.valueOf(amount));
        TextView max = dialogContent.findViewById(R.id.txt_stack);
        max.setText(String.valueOf(maxKupoNuts));
        dialogBuilder.setMainButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Purchases with the point payment type, using the listing and total as they are
                // when the button is pressed.
                marketPurchaseConfirmPresenter.startPurchaseItemTransaction(listing, totalPriceInclTax, paymentTypePoint);
            }
        });
        dialogBuilder.addCustomViewsToTop(dialogContent);
        dialogBuilder.show();
    }

    private void showMoogleCoinsDialog(int amount) {
        SightDialog dialogData = DataStorage.getInstance().getDialogByTag("Market_Buy_PayCoin_Confirm");
        SightDialogBuilder dialogBuilder = new SightDialogBuilder(this, dialogData, null);

        LinearLayout customContainer = dialogBuilder.getTopCustomContainer();

        RelativeLayout dialogContent = (RelativeLayout) getLayoutInflater().inflate(
                R.layout.dialog241,
                customContainer,
                false);

        TextView coin = dialogContent.findViewById(R.id.txt_coin);
        coin.setText(NumberUtil.format(amount));
        dialogBuilder.setMainButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same purchase as in the kupo nut dialog, but using the coin payment type.
                marketPurchaseConfirmPresenter.startPurchaseItemTransaction(listing, totalPriceInclTax, paymentTypeCoin);
            }
        });
        dialogBuilder.addCustomViewsToTop(dialogContent);
        dialogBuilder.show();
    }

    private void showInsufficientCurrencyDialog() {
        SightDialog dialogData = DataStorage.getInstance().getDialogByTag("Market_Buy_PayNone");
        SightDialogBuilder dialogBuilder = new SightDialogBuilder(this, dialogData, null);

        LinearLayout customContainer = dialogBuilder.getTopCustomContainer();
        RelativeLayout dialogContent = (RelativeLayout) getLayoutInflater().inflate(R.layout.dialog243, customContainer, false);
        dialogBuilder.setMainButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the currency shop directly, without the BIRTH_DATE extra that
                // startNextActivityOnInsufficientCurrency adds.
                Intent intent = new Intent(MarketPurchaseConfirmActivity.this, CurrencyShopActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_from_bottom, R.anim.hold);
            }
        });
        dialogBuilder.addCustomViewsToTop(dialogContent);
        dialogBuilder.show();
    }

    @Override
    public void startNextActivityOnInsufficientCurrency(BirthDateDto birthDate) {
        Intent intent;
        // Without a known birth date, age verification is shown first; otherwise the shop opens
        // with the birth date as an extra.
        if (birthDate == null || birthDate.birth == null) {
            intent = new Intent(this, AgeVerificationActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_from_bottom, R.anim.hold);
        }
        else {
            intent = new Intent(this, CurrencyShopActivity.class);
            intent.putExtra("BIRTH_DATE", birthDate.birth);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_from_bottom, R.anim.hold);
        }
    }

    @Override
    public void returnToListings(int gilAmount) {
        // Keeps the updated gil so that finish returns it, with update and success both set to
        // true.
        this.gilAmount = gilAmount;
        updatePrevActivity = true;
        success = true;
        finish();
        overridePendingTransition(R.anim.hold, R.anim.slide_to_right);
    }

    @Override
    public void handleError(Throwable throwable, ErrorUtil.OnErrorListener onErrorListener) {
        if (throwable instanceof ApiException) {
            final ApiException exception = (ApiException) throwable;
            if (exception.error != null) {
                // The error name picks the handling. Storage, gil, own-listing, rare-duplicate and
                // crystal errors show an announcement with the bag name as parameter and keep the
                // screen open. The NG, unknown and cache-mismatch errors show a dialog that closes
                // the screen with success false. Any other name, or an error with no details,
                // falls back to the generic error dialog.
                switch (exception.error.name) {
                    case "SERVER_ERROR_ITEM_STORAGE_MAX":
                    case "SERVER_ERROR_ITEM_GIL_SHORT":
                    case "SERVER_ERROR_MARKET_BUY_MYSELF":
                    case "SERVER_ERROR_MARKET_BUY_RARE_DUPLICATE":
                    case "SERVER_ERROR_MARKET_BUY_CRYSTAL_MAX":
                        setAnnounceByError(exception.error.value, Collections.singletonList(getString(R.string.storage_name_bag)));
                        announce.show();
                        break;
                    case "SERVER_ERROR_MARKET_BUY_NG":
                    case "SERVER_ERROR_MARKET_BUY_UNKNOWN":
                    case "SERVER_ERROR_MARKET_BUY_CACHE_UNEQUAL":
                        SightDialog dialogData = DataStorage.getInstance().getDialogByErrorCode(exception.error.value);
                        SightDialogBuilder dialogBuilder = new SightDialogBuilder(this, dialogData, null);
                        dialogBuilder.setMainButtonClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                updatePrevActivity = true;
                                success = false;
                                // Only the cache-mismatch error asks the caller to refresh.
                                refresh = exception.error.name.equals("SERVER_ERROR_MARKET_BUY_CACHE_UNEQUAL");
                                finish();
                                overridePendingTransition(R.anim.hold, R.anim.slide_to_right);
                            }
                        });
                        dialogBuilder.show();
                        break;
                    default:
                        showErrorDialog(throwable, onErrorListener);
                }
            }
            else {
                showErrorDialog(throwable, onErrorListener);
            }
        }
        else {
            showErrorDialog(throwable, onErrorListener);
        }
    }

    @Override
    public void finish() {
        // Every exit goes through here. The result code is always RESULT_CANCELED, so the caller
        // must read the outcome from these extras; ACTIVITY_NAME identifies which screen sent the
        // result.
        Intent i = new Intent();
        i.putExtra("ACTIVITY_NAME", this.getClass().getSimpleName());
        i.putExtra("UPDATE_PREV_ACTIVITY", updatePrevActivity);
        i.putExtra("SUCCESS", success);
        i.putExtra("REFRESH", refresh);
        i.putExtra("GIL_AMOUNT", gilAmount);
        i.putExtra("CRYSTALS_COUNT", crystalsCount);
        setResult(RESULT_CANCELED, i);
        super.finish();
    }
}
