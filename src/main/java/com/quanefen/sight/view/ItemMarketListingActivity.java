/*
 * Shows the market listings of one item on one world, either for an item the character already
 * owns (the "ITEM" extra, which uses the character's home world) or for an item chosen from a
 * market category (the "CATEGORY_ITEM" extra, which uses the current world). The presenter is told
 * to prepare and then calls back setUrls, setBagInfo and setListings, while the boolean flags
 * record which list is loading or loaded and which one the HQ filter selects for display. In
 * browse mode a listing tap starts a login flow through chained dialogs and the presenter's
 * checkLoginStatus/loadItems, ending in handleItemsResult, which opens the purchase confirmation
 * screen. That screen reports back through onActivityResult so the page can reload or drop the
 * bought listing, and finish always returns RESULT_CANCELED with this screen's name and browse
 * state.
 */
package com.quanefen.sight.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.quanefen.sight.DataStorage;
import com.quanefen.sight.R;
import com.quanefen.sight.SightApplication;
import com.quanefen.sight.common.UrlProvider;
import com.quanefen.sight.common.ui.app.Announce211;
import com.quanefen.sight.common.ui.app.SightDialogBuilder;
import com.quanefen.sight.common.ui.app.SimpleItemDetails;
import com.quanefen.sight.common.util.NumberUtil;
import com.quanefen.sight.common.util.ResourceUtil;
import com.quanefen.sight.contract.ItemMarketListingContract;
import com.quanefen.sight.db.methods.CharacterWorldMethods;
import com.quanefen.sight.dto.CharacterWorldDto;
import com.quanefen.sight.dto.ItemListDto;
import com.quanefen.sight.dto.ItemMarketListingDto;
import com.quanefen.sight.dto.MarketListingByCategoryDto;
import com.quanefen.sight.dto.app.SightDialog;
import com.quanefen.sight.presenter.ItemMarketListingPresenter;
import com.quanefen.sight.view.adapter.ItemMarketListingAdapter;
import com.quanefen.sight.view.util.AnimationUtil;
import com.quanefen.sight.view.util.ErrorUtil;
import com.quanefen.sight.view.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Market listing screen
 */
public class ItemMarketListingActivity extends BaseActivity implements ItemMarketListingContract.View, ItemMarketListingAdapter.OnListingClickListener {

    /**
     * Created in onCreate after the views exist and before setupMode, which immediately calls
     * prepare on it.
     */
    private ItemMarketListingContract.UserActions itemMarketListingPresenter;
    /**
     * When true, showListings renders the HQ list instead of the full list. Only the filter
     * button, visible in category mode, turns it on.
     */
    private boolean isFilterOn = false;
    /**
     * Loaded/Loading pairs for the full and HQ lists. Loaded is set when setListings delivers a
     * result, even a null one, so a failed fetch still counts as loaded and is shown as an error.
     */
    private boolean isListingsLoaded = false;
    private boolean isListingsLoading = false;
    private boolean isListingsHqLoaded = false;
    private boolean isListingsHqLoading = false;
    /**
     * Set in onPause and cleared in onResume, so handleItemsResult can drop a result that arrives
     * while another screen is in front.
     */
    private boolean isPaused = false;
    /**
     * Read from the intent, cleared once items load after a game login, and handed back to the
     * caller in finish.
     */
    private boolean isBrowseMode = false;
    /**
     * Login-flow state: items have arrived, the user sent the loading dialog to the background,
     * the character is logged in, and a login flow is in progress (guards re-entry into
     * performGameLogin).
     */
    private boolean isItemsReady = false;
    private boolean isProcessingInBackground = false;
    private boolean isLoggedIn = false;
    private boolean inTransition = false;
    /**
     * Blocks the possession button until setUrls has supplied the icon and item id that the
     * button's intent needs.
     */
    private boolean isLockitemPossession = true;

    private ViewSwitcher actionView;
    private TextView filterButton;
    private SimpleItemDetails simpleItemDetails;
    private RecyclerView itemMarketListingView;
    private ItemMarketListingAdapter itemMarketListingAdapter;
    private LinearLayout filterView;
    private TextView gilTextView;
    private TextView countTextView;
    private Announce211 announce211;

    private ItemListDto.FullItem selectedItem;
    private MarketListingByCategoryDto.FullMarketListingByCategory selectedCategoryItem;
    private ItemMarketListingDto.BaseMarketListing selectedListing;
    /**
     * Both stay null until setListings fills them, and a null list is rendered as a connection
     * error with a retry.
     */
    private List<ItemMarketListingDto.BaseMarketListing> listings;
    private List<ItemMarketListingDto.BaseMarketListing> listingsHq;

    private String worldName;
    private String icon;
    private String iconHq;
    private String eorzeadbItemId;
    private int gilAmount;
    private int itemsCount;
    private int maxCharacterItems;

    /**
     * One shared reference for every dialog this screen opens. Each new dialog replaces it, so
     * dismiss acts only on the most recent one.
     */
    private SightDialogBuilder dialogBuilder;
    private View itemPossessionAction;
    private View marketListHistoryAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stops setup when the activity is already finishing, so no views or presenter are
        // created.
        if (isFinishing()) return;

        // Both mode extras are read before setActionBar and setupViews, which choose the title,
        // action buttons and click listener from them.
        isBrowseMode = getIntent().getBooleanExtra("BROWSE_MODE", false);
        selectedItem = (ItemListDto.FullItem) getIntent().getSerializableExtra("ITEM");
        selectedCategoryItem = (MarketListingByCategoryDto.FullMarketListingByCategory) getIntent().getSerializableExtra("CATEGORY_ITEM");
        gilAmount = getIntent().getIntExtra("GIL_AMOUNT", 0);
        itemsCount = getIntent().getIntExtra("ITEMS_COUNT", 0);
        // Upper bound shown next to the bag count, for example "12/140" when the define is 140.
        maxCharacterItems = DataStorage.getInstance().getDownloadDefineInteger("STORAGE_MAX_CHARACTER");

        setContentView(R.layout.activity_item_market_listing);
        setActionBar();
        setupViews();

        itemMarketListingPresenter = new ItemMarketListingPresenter(this);
        setupMode();

        // The close button appears only in owned-item mode.
        displayCloseButton(selectedItem != null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
        // Clears any dialog still open from before leaving, such as a login loading dialog left up
        // when the purchase screen was opened.
        if (dialogBuilder != null) dialogBuilder.dismiss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Child screens report back with RESULT_CANCELED plus an ACTIVITY_NAME extra, the same
        // convention finish uses. Only the purchase screen is handled, and only when it asks for
        // an update.
        if (resultCode == RESULT_CANCELED && data != null) {
            switch (data.getStringExtra("ACTIVITY_NAME")) {
                case "MarketPurchaseConfirmActivity":
                    if (data.getBooleanExtra("UPDATE_PREV_ACTIVITY", false))
                        onPurchaseResult(data.getIntExtra("GIL_AMOUNT", 0), data.getBooleanExtra("SUCCESS", false), data.getBooleanExtra("REFRESH", false));
                    break;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
    }

    private void setupViews() {
        simpleItemDetails = findViewById(R.id.simple_item_details);

        itemMarketListingView = findViewById(R.id.recycler_item_market_listing);
        itemMarketListingView.setLayoutManager(new LinearLayoutManager(this));
        // The click listener is passed only in category mode, so listings in owned-item mode
        // cannot be tapped.
        itemMarketListingAdapter = new ItemMarketListingAdapter(this, selectedCategoryItem != null ? this : null);
        itemMarketListingView.setAdapter(itemMarketListingAdapter);

        filterView = findViewById(R.id.view_filter);

        gilTextView = findViewById(R.id.txt_gil);
        countTextView = findViewById(R.id.txt_count);

        filterButton = findViewById(R.id.btn_filter);
        ImageUtil.setBackgroundTint(this, filterButton, ResourceUtil.getAttribute(this, "MarketFilterButtonBgBaseOFFColor"));
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFilter(!isFilterOn);
            }
        });

        announce211 = findViewById(R.id.announce211);
    }

    /**
     * setup action bar
     */
    private void setActionBar() {
        setActionBarTitle(selectedCategoryItem != null ? R.string.p003_title : R.string.e023_title);

        // Action buttons are attached only in category mode. In the other mode the inflated view
        // is never set.
        actionView = (ViewSwitcher) getLayoutInflater().inflate(R.layout.action_item_market_listing, null);

        if (selectedCategoryItem != null) {
            itemPossessionAction = actionView.findViewById(R.id.btn_item_possession);
            itemPossessionAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!isLockitemPossession) {
                        Intent saveIntent = new Intent(ItemMarketListingActivity.this, ItemPossessionActivity.class);
                        // Builds a minimal FullItem from the category item. The key, stain, sell
                        // price and the fetched icon and item id are copied, and the remaining
                        // base fields are blanks and zeros.
                        saveIntent.putExtra("FULL_ITEM", new ItemListDto.FullItem(new ItemListDto.CacheItem("", "", new ItemListDto.BaseItem("", 0, selectedCategoryItem.item.key, "", false, 0, 0, 100, 0, null, selectedCategoryItem.item.stain, 0, 0, eorzeadbItemId, icon, 0, null, String.valueOf(selectedCategoryItem.item.sellPrice))), selectedCategoryItem.item, null, null, selectedCategoryItem.stain));
                        saveIntent.putExtra("BROWSE_MODE", isBrowseMode);
                        startActivity(saveIntent);
                    }
                }
            });

            marketListHistoryAction = actionView.findViewById(R.id.btn_market_list_history);
            marketListHistoryAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent saveIntent = new Intent(ItemMarketListingActivity.this, ItemMarketHistoryActivity.class);
                    saveIntent.putExtra("CATEGORY_ITEM", selectedCategoryItem);
                    startActivity(saveIntent);
                    overridePendingTransition(R.anim.slide_from_bottom, R.anim.hold);
                }
            });

            setAction(actionView);
        }
    }

    /**
     * update UI based on mode
     * – selectedItem != null -> Item Possession mode
     * – selectedItem == null -> Item Market Listing mode
     */
    private void setupMode() {
        // The two modes read different worlds from the stored character: world for an owned item,
        // currentWorld for a category item. The filter is hidden for owned items because the HQ
        // request path relies on the category item.
        CharacterWorldDto characterWorld = CharacterWorldMethods.readCharacterWorld();
        if (selectedItem != null) {
            worldName = characterWorld.world;
            itemMarketListingPresenter.prepare(selectedItem.instanceInfo.catalogId, worldName);
            filterView.setVisibility(View.GONE);
        } else if (selectedCategoryItem != null) {
            worldName = characterWorld.currentWorld;
            itemMarketListingPresenter.prepare(selectedCategoryItem.catalogId, worldName);
            filterView.setVisibility(View.VISIBLE);
        }
        // Only the full list is marked loading. The HQ list is requested lazily in setFilter the
        // first time the filter is turned on.
        isListingsLoading = true;
    }

    /**
     * setup views for gil amount and items count
     *
     * @param gilAmount  number of gils
     * @param itemsCount number of items
     */
    @Override
    public void setBagInfo(int gilAmount, int itemsCount) {
        // The values are stored even in browse mode because startMarketPurchaseConfirmActivity
        // forwards them.
        this.gilAmount = gilAmount;
        this.itemsCount = itemsCount;

        // Browse mode masks gil and count with dashes but still shows the capacity, for example
        // "---/140".
        if (isBrowseMode) {
            gilTextView.setText("---");
            countTextView.setText("---/" + maxCharacterItems);
        } else {
            gilTextView.setText(NumberUtil.format(gilAmount));
            countTextView.setText(itemsCount + "/" + maxCharacterItems);
        }
    }

    /**
     * set listings
     *
     * @param listings market item listings
     * @param positive true if the listings are HQ only
     */
    @Override
    public void setListings(List<ItemMarketListingDto.BaseMarketListing> listings, boolean positive) {
        // positive routes the result to the HQ slot. Either slot is marked loaded regardless of
        // whether the list is null.
        if (positive) {
            this.listingsHq = listings;
            isListingsHqLoaded = true;
            isListingsHqLoading = false;
        } else {
            this.listings = listings;
            isListingsLoaded = true;
            isListingsLoading = false;
        }

        // Rerenders even when the arriving list is not the one the filter shows. showListings
        // picks the visible list and its loading flag itself.
        showListings();
    }

    /**
     * setup views for item urls
     *
     * @param icon            full item icon url
     * @param iconHq          full hq item icon url
     * @param eorzeadbItemId  eorzeadb item id
     */
    @Override
    public void setUrls(String icon, String iconHq, String eorzeadbItemId) {
        this.icon = icon;
        this.iconHq = iconHq;
        this.eorzeadbItemId = eorzeadbItemId;

        if (selectedItem != null) {
            // Passes the fetched icon URL so the details header can show the item image.
            simpleItemDetails.setItem(selectedItem, 1, true, icon);
        } else if (selectedCategoryItem != null) {
            simpleItemDetails.setItem(selectedCategoryItem, eorzeadbItemId, icon);
        }

        simpleItemDetails.setVisibility(View.VISIBLE);
        // From here the possession button may build its intent, since icon and eorzeadbItemId are
        // now set.
        isLockitemPossession = false;
    }

    /**
     * show all or HQ listings depending on the filter state
     */
    private void showListings() {
        // The loading flag and list are picked by the filter. For example, with the filter on and
        // the HQ fetch pending, the spinner shows and the adapter is emptied even if the full list
        // is loaded.
        boolean isLoading = isFilterOn ? isListingsHqLoading : isListingsLoading;
        List<ItemMarketListingDto.BaseMarketListing> items = isFilterOn ? listingsHq : listings;

        if (isLoading) {
            // loading...
            showProgressBar();
            hideWarning();
            itemMarketListingAdapter.setItemsAndRefresh(new ArrayList<ItemMarketListingDto.BaseMarketListing>());
        } else if (items == null) {
            // connection error
            hideProgressBar();
            // Retry re-requests only the list the filter currently selects, using the catalog id
            // of the active mode. The result comes back through setListings.
            showWarning("Market_ExhibitList_Ng", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (selectedItem != null) {
                        if (isFilterOn) {
                            itemMarketListingPresenter.loadItemMarketHqListings(selectedItem.instanceInfo.catalogId, worldName);
                        } else {
                            itemMarketListingPresenter.loadItemMarketListings(selectedItem.instanceInfo.catalogId, worldName);
                        }
                    } else if (selectedCategoryItem != null) {
                        if (isFilterOn) {
                            itemMarketListingPresenter.loadItemMarketHqListings(selectedCategoryItem.catalogId, worldName);
                        } else {
                            itemMarketListingPresenter.loadItemMarketListings(selectedCategoryItem.catalogId, worldName);
                        }
                    }
                }
            });
            // The adapter is emptied in the error and blank branches too, so rows from the other
            // filter state never linger.
            itemMarketListingAdapter.setItemsAndRefresh(new ArrayList<ItemMarketListingDto.BaseMarketListing>());
        } else if (items.isEmpty()) {
            // blank
            hideProgressBar();
            showWarning("Market_ExhibitList_Blank", null);
            itemMarketListingAdapter.setItemsAndRefresh(new ArrayList<ItemMarketListingDto.BaseMarketListing>());
        } else {
            // show listing
            hideWarning();
            // The spinner is hidden only after the recycler lays out the new rows. The listener
            // removes itself so it fires once per refresh.
            itemMarketListingView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    hideProgressBar();
                    itemMarketListingView.removeOnLayoutChangeListener(this);
                }
            });
            itemMarketListingAdapter.setItemsAndRefresh(items);
        }
    }


    /**
     * handle filter button – clicked on Item Market Listing mode
     *
     * @param isFilterOn true if only HQ listings, false if all listings
     */
    private void setFilter(boolean isFilterOn) {
        this.isFilterOn = isFilterOn;
        // The button tint reflects the new state before any load begins.
        ImageUtil.setBackgroundTint(this, filterButton, ResourceUtil.getAttribute(this, isFilterOn ? "MarketFilterButtonBgBaseONColor" : "MarketFilterButtonBgBaseOFFColor"));

        // The HQ list is fetched only the first time the filter goes on. Later toggles reuse the
        // cached list, and onPurchaseResult clears isListingsHqLoaded to force a refetch.
        if (isFilterOn && !isListingsHqLoaded) {
            // request listings separately for HQ
            showProgressBar();
            hideWarning();
            itemMarketListingAdapter.setItemsAndRefresh(new ArrayList<ItemMarketListingDto.BaseMarketListing>());
            itemMarketListingPresenter.loadItemMarketHqListings(selectedCategoryItem.catalogId, worldName);
            isListingsHqLoading = true;
        } else {
            showListings();
        }
    }

    /**
     * handle listing click – clicked on Item Market Listing mode
     *
     * @param listing base market listing
     */
    @Override
    public void onListingClick(ItemMarketListingDto.BaseMarketListing listing) {
        // Kept for the purchase screen's extras and for removal from the list after a purchase.
        selectedListing = listing;
        if (isBrowseMode)
            showDiableBrowseModeDialog();
        else
            startMarketPurchaseConfirmActivity();
    }

    /**
     * show dialog to login game
     */
    private void showDiableBrowseModeDialog() {
        // Prevents stacking a second copy when the user taps listings repeatedly.
        if (dialogBuilder != null && dialogBuilder.isShowing()) return;

        SightDialog dialog = DataStorage.getInstance().getDialogByTag("Market_Buy_Ng_ReadOnly");
        dialogBuilder = new SightDialogBuilder(this, dialog, null);
        dialogBuilder.setMainButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogBuilder.dismiss();
                // The read-only dialog is dismissed first because the login dialog replaces
                // dialogBuilder.
                performGameLogin();
            }
        });
        dialogBuilder.show();
    }

    private void performGameLogin() {
        // Ignores taps while a login flow is already running, including while its dialog is
        // showing.
        if (inTransition) return;

        // Case: an earlier login succeeded and the user sent loading to the background before the
        // items arrived. The dialog is reopened without a new request, and handleItemsResult
        // completes the flow. Otherwise the flags are reset and a fresh login check starts.
        if (isLoggedIn && isProcessingInBackground && !isItemsReady) {
            // login already running in the background
            inTransition = true;
            showGameLoginDialog(isLoggedIn);
        } else {
            // normal scenario
            resetFlags();
            inTransition = true;
            showGameLoginDialog(isLoggedIn);
            itemMarketListingPresenter.checkLoginStatus();
        }
    }

    @Override
    public void showCurrentWorldChangedErrorDialog() {
        // Replaces whatever dialog is up. The main button returns to Home with CLEAR_TOP, clearing
        // screens above it on the back stack.
        if (dialogBuilder != null) dialogBuilder.dismiss();

        SightDialog dialog = DataStorage.getInstance().getDialogByTag("Market_Buy_Ng_World_Different");
        dialogBuilder = new SightDialogBuilder(this, dialog, null);
        dialogBuilder.setMainButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent saveIntent = new Intent(ItemMarketListingActivity.this, HomeActivity.class);
                saveIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(saveIntent);
            }
        });
        dialogBuilder.show();
    }


    /**
     * show game login loading dialog
     *
     * @param isLoggedIn character is logged in game
     */
    @Override
    public void showGameLoginDialog(Boolean isLoggedIn) {
        this.isLoggedIn = isLoggedIn;
        // Showing the dialog brings the flow back to the foreground, so results and errors are
        // handled visibly again.
        isProcessingInBackground = false;

        // A logged-in character whose items have not arrived gets the backend-loading variant.
        // Otherwise the plain loading dialog is used.
        SightDialog dialog = DataStorage.getInstance().getDialogByTag(isLoggedIn && !isItemsReady ? "Game_LoginKick_Loading_Backend" : "Game_LoginKick_Loading");
        dialogBuilder = new SightDialogBuilder(this, dialog, null);
        LinearLayout topCustomContainer = dialogBuilder.getTopCustomContainer();
        LinearLayout myView = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog211, topCustomContainer, false);
        ImageView characterIconImageView = myView.findViewById(R.id.img_character);

        SightApplication application = (SightApplication) getApplicationContext();

        String characterIconUrl = UrlProvider.getInstance().getCharacterFaceImage(this, application.getMyCharacter().portrait);
        ImageUtil.loadImage(this, characterIconImageView, characterIconUrl, R.drawable.ic_face_none, null);

        // Only the logged-in variant gets a main button. Tapping it frees performGameLogin for
        // re-entry and marks the work as backgrounded, so handleItemsResult and handleItemsError
        // stay silent.
        if (isLoggedIn) {
            dialogBuilder.setMainButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    inTransition = false;
                    isProcessingInBackground = true;
                }
            });
        }

        dialogBuilder.addCustomViewsToTop(myView);
        dialogBuilder.show();
    }

    /**
     * Leaves inTransition alone. Callers that end a flow clear it themselves.
     */
    private void resetFlags() {
        isItemsReady = false;
        isProcessingInBackground = false;
        isLoggedIn = false;
    }

    /**
     * show game logout confirmation dialog
     */
    @Override
    public void showConfirmGameLogoutDialog() {
        // Shown when the presenter reports the character must be logged out of the game first.
        // Confirming reopens the loading dialog as logged in and asks the presenter to load the
        // items.
        SightDialog dialog = DataStorage.getInstance().getDialogByTag("Game_LoginKick_Confirm");
        dialogBuilder = new SightDialogBuilder(this, dialog, null);
        LinearLayout topCustomContainer = dialogBuilder.getTopCustomContainer();
        RelativeLayout myView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.dialog212, topCustomContainer, false);
        ImageView characterIconImageView = myView.findViewById(R.id.img_character);

        SightApplication application = SightApplication.getInstance();

        String characterIconUrl = UrlProvider.getInstance().getCharacterFaceImage(this, application.getMyCharacter().portrait);
        ImageUtil.loadImage(this, characterIconImageView, characterIconUrl, R.drawable.ic_face_none, null);

        dialogBuilder.setMainButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showGameLoginDialog(true);
                itemMarketListingPresenter.loadItems();
            }
        });
        dialogBuilder.addCustomViewsToTop(myView);
        dialogBuilder.show();
    }


    /**
     * hide dialog if displayed
     */
    @Override
    public void hideGameLoginDialog() {
        // Ends the login flow entirely, so the next listing tap starts from scratch.
        resetFlags();
        inTransition = false;

        if (dialogBuilder != null) dialogBuilder.dismiss();
    }

    /**
     * @param gilAmount number of gils
     * @param itemsCount number of items
     */
    @Override
    public void handleItemsResult(int gilAmount, int itemsCount) {
        // Marked ready before the early return, so a later performGameLogin takes the normal path
        // and re-checks login instead of waiting on a background load.
        isItemsReady = true;
        if (isPaused || isProcessingInBackground) return;

        // update data
        isBrowseMode = false;
        resetFlags();
        setBagInfo(gilAmount, itemsCount);
        startMarketPurchaseConfirmActivity();
    }

    /**
     * @param throwable     error
     * @param onErrorListener handle retry
     */
    @Override
    public void handleItemsError(Throwable throwable, ErrorUtil.OnErrorListener onErrorListener) {
        // The error dialog appears only when the user is watching the flow. Backgrounded failures
        // just reset the state.
        if (!isProcessingInBackground) {
            if (dialogBuilder != null) dialogBuilder.dismiss();
            showErrorDialog(throwable, onErrorListener);
        }
        resetFlags();
        inTransition = false;
    }

    /**
     * navigate to confirm purchase
     */
    private void startMarketPurchaseConfirmActivity() {
        Intent saveIntent = new Intent(this, MarketPurchaseConfirmActivity.class);
        saveIntent.putExtra("LISTING", selectedListing);
        // An HQ listing (hq == 1) gets the HQ icon, and any other value gets the normal one.
        saveIntent.putExtra("ICON", selectedListing.hq == 1 ? iconHq : icon);
        saveIntent.putExtra("EORZEADB_ITEM_ID", eorzeadbItemId);
        saveIntent.putExtra("GIL_AMOUNT", gilAmount);
        saveIntent.putExtra("ITEMS_COUNT", itemsCount);

        // The request code is not inspected. onActivityResult identifies the child by its
        // ACTIVITY_NAME extra.
        startActivityForResult(saveIntent, 0);
        overridePendingTransition(R.anim.slide_from_right, R.anim.hold);
    }

    /**
     * announce result and remove purchased item
     * @param gilAmount number of gils
     * @param success success purchase result
     * @param refresh refresh the page
     */
    private void onPurchaseResult(int gilAmount, boolean success, boolean refresh) {
        // A refresh drops both cached lists and turns the filter off. setupMode re-requests the
        // full list and marks it loading, and setFilter(false) restores the OFF tint and shows the
        // spinner through showListings.
        if (refresh) {
            // update listings
            isListingsLoaded = false;
            isListingsLoading = false;
            isListingsHqLoaded = false;
            isListingsHqLoading = false;
            isFilterOn = false;
            setupMode();
            setFilter(isFilterOn);
        } else {
            if (success) {
                // this.gilAmount still holds the pre-purchase amount here. For example, 10000
                // before and 8500 returned gives 1500 spent.
                int spentAmount = this.gilAmount - gilAmount;
                announce211.setup(selectedCategoryItem, selectedListing, spentAmount, selectedListing.hq == 1 ? iconHq : icon);
                AnimationUtil.slideFromBottomAndFadeOut(this, announce211, 3000);

                // update inventory
                itemMarketListingPresenter.loadBagInfo();
            }
            // The chosen listing is removed from whichever list the filter shows, whether or not
            // the purchase succeeded, and the list is redrawn.
            if (isFilterOn) listingsHq.remove(selectedListing);
            else listings.remove(selectedListing);
            showListings();
        }
    }

    @Override
    protected void onCloseBtnClick() {
        finish();
        // Plays the slide-down exit that matches how this screen is closed.
        overridePendingTransition(R.anim.hold, R.anim.slide_to_bottom);
    }

    @Override
    public void finish() {
        // Every exit reports this screen's name and current browse mode as a cancelled result, so
        // the caller can pick up a browse-mode change made by a login here.
        Intent saveIntent = new Intent();
        saveIntent.putExtra("ACTIVITY_NAME", getClass().getSimpleName());
        saveIntent.putExtra("BROWSE_MODE", isBrowseMode);
        setResult(RESULT_CANCELED, saveIntent);
        super.finish();
    }
}
