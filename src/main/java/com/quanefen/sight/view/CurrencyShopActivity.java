/*
 * Runs the coin shop screen. It lists the coin products and the user's coin balance, and it shows
 * dialogs for the coin breakdown, age-based billing limits, purchase confirmation and purchases
 * left unfinished. A presenter built in onCreate does all loading and purchasing, and it calls
 * back into the View methods here to fill the list, update the balance and open dialogs. Two flags
 * and an open-dialog check stop repeated taps from starting duplicate purchases or duplicate
 * billing-amount requests. When the screen closes, the caller gets the latest balance and a flag
 * saying whether a purchase completed.
 */
package com.quanefen.sight.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quanefen.sight.DataStorage;
import com.quanefen.sight.R;
import com.quanefen.sight.SightApplication;
import com.quanefen.sight.api.PaymentService;
import com.quanefen.sight.common.UrlProvider;
import com.quanefen.sight.common.ui.app.Announce;
import com.quanefen.sight.common.ui.app.QUANEFENAppIcon;
import com.quanefen.sight.common.ui.app.RoundedCornersLinearLayout;
import com.quanefen.sight.common.ui.app.SightDialogBuilder;
import com.quanefen.sight.common.util.NumberUtil;
import com.quanefen.sight.common.util.ResourceUtil;
import com.quanefen.sight.common.util.ToastUtil;
import com.quanefen.sight.contract.CurrencyShopContract;
import com.quanefen.sight.dto.BirthDateDto;
import com.quanefen.sight.dto.CurrencyStatusDto;
import com.quanefen.sight.dto.FinishPurchaseDto;
import com.quanefen.sight.dto.app.SightDialog;
import com.quanefen.sight.model.BillingLimitsModel;
import com.quanefen.sight.model.ProductListModel;
import com.quanefen.sight.model.PurchaseInfo;
import com.quanefen.sight.presenter.CurrencyShopPresenter;
import com.quanefen.sight.service.util.Inventory;
import com.quanefen.sight.service.util.Purchase;
import com.quanefen.sight.view.adapter.BillingLimitsAdapter;
import com.quanefen.sight.view.adapter.ProductListAdapter;
import com.quanefen.sight.view.util.AnimationUtil;
import com.quanefen.sight.view.util.ImageUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.collections4.Predicate;

/**
 * Serves as the presenter's view and also receives product taps from ProductListAdapter, so a tap
 * goes straight to the confirmation dialog below.
 */
public class CurrencyShopActivity extends BaseActivity implements
        CurrencyShopContract.View, ProductListAdapter.OnClickListener {

    // Constants
    public static final int REQUEST_CODE_PURCHASE_FINISH = 1004;

    // Variables
    private boolean canbuy;
    /**
     * Last known balance. It stays null until showCurrencyStatus or onPurchaseComplete sets it;
     * until then the info dialog shows an error placeholder instead of counts.
     */
    private CurrencyStatusDto.MoogleCoins mogCoins;
    /**
     * Birth year and month taken from the BIRTH_DATE extra, kept as strings. When it is null,
     * setBillingLimits neither shows the restriction row nor wires its click handler.
     */
    private BirthDateDto.BirthDate birthDate;
    /**
     * Shared by both limit dialogs. It starts as an empty list, so those dialogs render no rows if
     * they open before setBillingLimits runs.
     */
    private List<BillingLimitsModel.BillingLimits> billingLimits = new ArrayList<>();
    /**
     * Kept so the tap handlers can tell that the amount dialog is still on screen and skip another
     * request.
     */
    private SightDialogBuilder billingLimitsDialog;
    /**
     * Lock against repeated billing-amount requests. It is set just before loadBillingAmount and
     * cleared only once showBillingLimitsDialog has shown its result.
     */
    private boolean isLoadingBillingAmount = false;
    /**
     * Turns true once a purchase completes; finish passes it back as UPDATE_PREV_ACTIVITY.
     */
    private boolean updatePrevActivity = false;
    /**
     * True from the moment a purchase is confirmed until the user cancels a confirmation dialog or
     * the screen resumes. While true, product taps only show a toast.
     */
    private boolean isBuying = false;

    // Components
    private LinearLayout helpView;
    private TextView countTextView;
    private RecyclerView productListView;
    private ProductListAdapter productListAdapter;
    /**
     * Null only when onCreate returned early, which is why onActivityResult and onDestroy check it
     * first.
     */
    private CurrencyShopContract.UserActions currencyShopPresenter;

    /**
     * Reads the birth date, builds the views, then creates the presenter and asks it to prepare.
     * The views must exist before prepare because the presenter's callbacks write to them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // If the base class already finished the activity during its onCreate, no layout, views or
        // presenter are created.
        if (isFinishing()) {
            return;
        }

        // Get Intent Extra
        this.birthDate = (BirthDateDto.BirthDate) getIntent().getSerializableExtra("BIRTH_DATE");

        setContentView(R.layout.activity_currency_shop);

        setupViews();
        setActionBar();

        // The payment service comes from the application object, so the presenter gets the
        // instance held there rather than one of its own.
        PaymentService paymentService = ((SightApplication) getApplicationContext()).getPaymentService();
        this.currencyShopPresenter = new CurrencyShopPresenter(this, this, this, paymentService);

        this.currencyShopPresenter.prepare();
    }

    /**
     * Clears the purchase guard every time the screen returns to the foreground, so product taps
     * work again after coming back from another screen.
     */
    @Override
    protected void onResume() {
        super.onResume();

        this.isBuying = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only the purchase request code is passed to the presenter's in-app billing helper;
        // results for other request codes are ignored here.
        if (requestCode == REQUEST_CODE_PURCHASE_FINISH) {

            if (this.currencyShopPresenter != null && this.currencyShopPresenter.getIabHelper() != null) {
                this.currencyShopPresenter.getIabHelper().handleActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Wires the product list, the help view, the two legal web-view rows and the info icon. Every
     * view field used by the callbacks is assigned here.
     */
    private void setupViews() {

        this.productListView = findViewById(R.id.recycler_products);
        this.productListView.setLayoutManager(new LinearLayoutManager(this));
        this.productListAdapter = new ProductListAdapter(this, this);
        this.productListView.setAdapter(this.productListAdapter);

        this.helpView = findViewById(R.id.view_help);
        // The help view stays hidden until showProducts has a product list to show.
        this.helpView.setVisibility(View.GONE);
        this.countTextView = findViewById(R.id.txt_count);

        // Both legal rows open the common web view with the same title and differ only in the URL
        // they load.
        final String commonWebViewTitle = getString(R.string.pa101_title);
        final String commonWebViewUrl1 = UrlProvider.getInstance().getLawTransactionWebView(this);
        LinearLayout transactionLayout = findViewById(R.id.view_transaction);
        transactionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCommonWebView(commonWebViewTitle).show(commonWebViewUrl1);
            }
        });

        final String commonWebViewUrl2 = UrlProvider.getInstance().getLawSettlementWebView(this);
        LinearLayout settlementLayout = findViewById(R.id.view_settlement);
        settlementLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCommonWebView(commonWebViewTitle).show(commonWebViewUrl2);
            }
        });

        // The restriction row and both legal rows start hidden. setBillingLimits alone decides
        // whether the restriction row appears.
        findViewById(R.id.view_billing_restrictions).setVisibility(View.GONE);
        transactionLayout.setVisibility(View.GONE);
        settlementLayout.setVisibility(View.GONE);

        QUANEFENAppIcon infoButton = findViewById(R.id.icon_info);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPaymentInfoCoinDialog();
            }
        });
    }

    private void setActionBar() {

        setActionBarTitle(R.string.pa101_title);
        displayCloseButton(true);
        // The close button finishes the screen, which sends the result extras, and then plays a
        // slide-down exit animation.
        setCloseButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.hold, R.anim.slide_to_bottom);
            }
        });
    }

    /**
     * Keeps the limits for the dialogs, then finds the age restriction entry and decides from the
     * birth date whether to show the restriction row and make it tappable.
     */
    @Override
    public void setBillingLimits(List<BillingLimitsModel.BillingLimits> billingLimits) {

        this.billingLimits = billingLimits;

        // Get user age restriction
        BillingLimitsModel.BillingLimits restriction = IterableUtils.find(billingLimits,
                new Predicate<BillingLimitsModel.BillingLimits>() {
                    @Override
                    public boolean evaluate(BillingLimitsModel.BillingLimits object) {
                        // The entry whose limit is 0 is the one treated as the age restriction.
                        // find returns the first such entry, or null if none exists.
                        return object.limit == 0;
                    }
                });

        LinearLayout viewBillingRestrictions = findViewById(R.id.view_billing_restrictions);

        // With no matching entry or no birth date, the row keeps the hidden state set in
        // setupViews and gets no click handler.
        if (restriction != null && this.birthDate != null) {

            Calendar now = Calendar.getInstance();
            int currentYear = now.get(Calendar.YEAR);
            int currentMonth = now.get(Calendar.MONTH);
            // Integer.parseInt throws NumberFormatException if the stored year or month is not a
            // plain integer.
            int year = Integer.parseInt(this.birthDate.year);
            int month = Integer.parseInt(this.birthDate.month);

            // The year difference alone decides most cases. For example, with minAge 16, a
            // difference of 15 shows the row and 17 hides it. A difference of exactly 16 shows it
            // only while Calendar's current MONTH value is below the parsed birth month.
            int userAge = currentYear - year;

            // Show the restriction only while the user is under the minimum age
            if (userAge < restriction.minAge || (userAge == restriction.minAge && currentMonth < month)) {
                viewBillingRestrictions.setVisibility(View.VISIBLE);

            } else {
                viewBillingRestrictions.setVisibility(View.GONE);
            }

            viewBillingRestrictions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Avoid multiple taps
                    if (isLoadingBillingAmount) {
                        return;
                    }

                    // Do nothing if billing limits dialog is still revealed
                    if (billingLimitsDialog != null && billingLimitsDialog.isShowing()) {
                        return;
                    }

                    // Setting the lock before the request means a second tap is ignored until
                    // showBillingLimitsDialog releases it.
                    isLoadingBillingAmount = true; // Set lock
                    currencyShopPresenter.loadBillingAmount();
                }
            });
        }
    }

    @Override
    public void showCurrencyStatus(CurrencyStatusDto.MoogleCoins mogCoins) {

        // Set coin count
        this.mogCoins = mogCoins;
        // The shown count is paid plus free coins; for example, 300 paid and 50 free show as 350,
        // formatted by NumberUtil.
        this.countTextView.setText(NumberUtil.format(mogCoins.paid + mogCoins.free));
    }

    @Override
    public void showProducts(List<ProductListModel.UIProduct> products, boolean canbuy) {

        // Saves whether buying is allowed; onProductClick checks it before opening a confirmation.
        this.canbuy = canbuy;
        this.helpView.setVisibility(View.VISIBLE); // Show help
        hideWarning();

        // Dismiss progress bar when products layout ends
        this.productListView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            // Runs on the list's first layout after new items arrive. It hides the progress bar
            // and then removes itself, so it fires only once per showProducts call.
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                hideProgressBar();
                productListView.removeOnLayoutChangeListener(this);
            }
        });

        // Items are set after the listener is registered, so the layout pass they trigger is the
        // one the listener catches.
        this.productListAdapter.setItemsAndRefresh(products);
    }

    /**
     * Shown when a purchase is refused because of a limit. It lists the current limits and has a
     * button that opens the billing-amount dialog.
     */
    @Override
    public void showPurchaseLimitDialog() {

        SightDialog dialogModel = DataStorage.getInstance().getDialogByTag("Payment_Buy_Ng_Limit");

        final SightDialogBuilder dialogBuilder = new SightDialogBuilder(this, dialogModel, null);
        LinearLayout topContainer = dialogBuilder.getTopCustomContainer();
        LinearLayout bottomContainer = dialogBuilder.getBottomCustomContainer();

        LinearLayout butane = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog234, topContainer, false);

        RecyclerView billingLimitsView = (RecyclerView) getLayoutInflater()
                .inflate(R.layout.dialog232, bottomContainer, false);
        billingLimitsView.setLayoutManager(new LinearLayoutManager(this));

        BillingLimitsAdapter adapter = new BillingLimitsAdapter(this);
        billingLimitsView.setAdapter(adapter);
        // Shows whatever limits setBillingLimits stored last, or none if it has not run yet.
        adapter.setItemsAndRefresh(this.billingLimits);

        RelativeLayout ageButton = (RelativeLayout) getLayoutInflater()
                .inflate(R.layout.dialog201, bottomContainer, false);

        // Create a button
        TextView textView = ageButton.findViewById(R.id.txt_btn);
        textView.setText(R.string.pa111_button_age);
        QUANEFENAppIcon iconView = ageButton.findViewById(R.id.icon_btn);
        iconView.setText(R.string.ICON_app_symbol_info_square);

        ageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Avoid multiple taps
                if (isLoadingBillingAmount) {
                    return;
                }

                // Do nothing if billing limits dialog is still revealed
                if (billingLimitsDialog != null && billingLimitsDialog.isShowing()) {
                    return;
                }

                isLoadingBillingAmount = true; // Set lock
                // This dialog is dismissed before the request, so the amount dialog opens in its
                // place rather than on top of it.
                dialogBuilder.dismiss();
                currencyShopPresenter.loadBillingAmount();
            }
        });

        dialogBuilder.addCustomViewsToTop(butane);
        dialogBuilder.addCustomViewsToBottom(billingLimitsView, ageButton);
        dialogBuilder.show();
    }

    /**
     * Called once the presenter has loaded the billed amount. It builds the dialog from the birth
     * date, the amount, the limit list and a note, then keeps it in billingLimitsDialog so the tap
     * handlers can see it is open.
     */
    @Override
    public void showBillingLimitsDialog(int billingAmount) {

        SightDialog dialogModel = DataStorage.getInstance().getDialogByTag("Payment_InfoLimit");
        this.billingLimitsDialog = new SightDialogBuilder(this, dialogModel, null);
        LinearLayout bottomContainer = this.billingLimitsDialog.getBottomCustomContainer();

        // Create birth date view
        LinearLayout birthDateContainer = (LinearLayout) getLayoutInflater()
                .inflate(R.layout.dialog231, bottomContainer, false);
        TextView birthDateView = birthDateContainer.findViewById(R.id.txt_age);
        Map<String, String> map = new HashMap<>();
        // birthDate is read here without a null check.
        map.put("month", this.birthDate.month);
        map.put("year", this.birthDate.year);
        // The resource string's month and year placeholders are filled from the map built above.
        String format = ResourceUtil.getMappedString(this, "pa122_birth_year_month", map);
        birthDateView.setText(format);

        // Create a total amount
        RelativeLayout amountLayout = (RelativeLayout) getLayoutInflater()
                .inflate(R.layout.dialog233, bottomContainer, false);
        TextView amountView = amountLayout.findViewById(R.id.txt_amount);
        amountView.setText(NumberUtil.format(billingAmount));

        RecyclerView recyclerView = (RecyclerView) getLayoutInflater()
                .inflate(R.layout.dialog232, bottomContainer, false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        BillingLimitsAdapter adapter = new BillingLimitsAdapter(this);
        recyclerView.setAdapter(adapter);
        adapter.setItemsAndRefresh(this.billingLimits);

        LinearLayout annotationLayout = (LinearLayout) getLayoutInflater()
                .inflate(R.layout.dialog202, bottomContainer, false);
        TextView annotationView = annotationLayout.findViewById(R.id.txt_annotation);
        annotationView.setText(R.string.pa125_guide_age_calc);

        this.billingLimitsDialog.addCustomViewsToBottom(birthDateContainer, amountLayout, recyclerView, annotationLayout);
        this.billingLimitsDialog.show();

        // Reset lock
        this.isLoadingBillingAmount = false;
    }

    /**
     * Shows the balance in three rows: total, paid coins and free coins. If no balance has loaded
     * yet, every row shows the count-error string.
     */
    private void showPaymentInfoCoinDialog() {

        SightDialog dialogModel = DataStorage.getInstance().getDialogByTag("Payment_InfoCoin");
        SightDialogBuilder dialogBuilder = new SightDialogBuilder(this, dialogModel, null);

        LinearLayout bottomContainer = dialogBuilder.getBottomCustomContainer();

        // Create a view
        RelativeLayout total = (RelativeLayout) getLayoutInflater().inflate(R.layout.dialog221, bottomContainer, false);
        TextView totalTextView = total.findViewById(R.id.txt_count);
        totalTextView.setText(this.mogCoins == null
                ? getString(R.string.common_format_count_error)
                : NumberUtil.format(this.mogCoins.paid + this.mogCoins.free));

        TextView header = new TextView(this);
        header.setText(R.string.pa013_header_classification);
        // TextView.setPadding takes pixels, so the 8 is raw pixels, not dp.
        header.setPadding(0, 8, 0, 8);
        header.setGravity(Gravity.CENTER_HORIZONTAL);

        // Create a paid coins view
        RelativeLayout purchased = (RelativeLayout) getLayoutInflater().inflate(R.layout.dialog222, bottomContainer, false);
        TextView purchasedTextLabel = purchased.findViewById(R.id.txt_label);
        purchasedTextLabel.setText(R.string.pa013_header_payed_coin);
        TextView purchasedTextView = purchased.findViewById(R.id.txt_count);
        purchasedTextView.setText(this.mogCoins == null
                ? getString(R.string.common_format_count_error)
                : NumberUtil.format(this.mogCoins.paid));

        // Create a free coins view
        RelativeLayout free = (RelativeLayout) getLayoutInflater().inflate(R.layout.dialog222, bottomContainer, false);
        TextView freeTextLabel = free.findViewById(R.id.txt_label);
        freeTextLabel.setText(R.string.pa013_header_free_coin);
        TextView freeTextView = free.findViewById(R.id.txt_count);
        freeTextView.setText(this.mogCoins == null
                ? getString(R.string.common_format_count_error)
                : NumberUtil.format(this.mogCoins.free));

        LinearLayout annotationLayout = (LinearLayout) getLayoutInflater()
                .inflate(R.layout.dialog202, bottomContainer, false);
        TextView annotationView = annotationLayout.findViewById(R.id.txt_annotation);
        annotationView.setText(R.string.pa013_guide_coin);

        dialogBuilder.addCustomViewsToBottom(total, header, purchased, free, annotationLayout);
        dialogBuilder.show();
    }

    /**
     * Reports purchases found already present in the inventory. The main button asks the presenter
     * to finish every purchase in that inventory.
     */
    @Override
    public void showExistingPurchasesDialog(final Inventory inventory) {

        SightDialog dialogModel = DataStorage.getInstance().getDialogByTag("Payment_Process_Failed");
        SightDialogBuilder dialogBuilder = new SightDialogBuilder(this, dialogModel, null);

        dialogBuilder.setMainButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currencyShopPresenter.finishPayments(inventory);
            }
        });

        dialogBuilder.show();
    }

    /**
     * Reports a single purchase left unprocessed. When purchaseInfo is non-null and finished, the
     * Payment_Process_Unfinished dialog is shown; otherwise, including when it is null,
     * Payment_Process_Failed is shown. Either main button asks the presenter to finish that
     * purchase.
     */
    @Override
    public void showUnprocessedPurchaseDialog(final Purchase purchase,
                                              final PurchaseInfo purchaseInfo,
                                              final ProductListModel.UIProduct product) {

        // Get dialog model according to the status of purchaseInfo
        SightDialog dialogModel = DataStorage.getInstance()
                .getDialogByTag(purchaseInfo != null && purchaseInfo.finished
                        ? "Payment_Process_Unfinished"
                        : "Payment_Process_Failed");

        SightDialogBuilder dialogBuilder = new SightDialogBuilder(this, dialogModel, null);

        dialogBuilder.setMainButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currencyShopPresenter.finishPayment(purchase, purchaseInfo, product);
            }
        });

        dialogBuilder.show();
    }

    /**
     * Gates a product tap on canbuy and isBuying, then opens a confirmation dialog showing the
     * coin amounts and store price. Only the confirm button starts the purchase.
     */
    @Override
    public void onProductClick(final ProductListModel.UIProduct product) {

        if (!this.canbuy) {
            ToastUtil.defaultToast(this, "popup_message_canbuy", null, Toast.LENGTH_SHORT);
            return;
        }

        // Do nothing if isBuying is true
        if (isBuying) {
            // While a purchase is in progress, each further tap shows this toast and opens no new
            // confirmation.
            ToastUtil.defaultToast(this, "正在购买，请勿频繁点击！", Toast.LENGTH_SHORT);
            return;
        }

        // Get confirmation
        SightDialog dialog = DataStorage.getInstance().getDialogByTag("Payment_Buy_Confirm");
        SightDialogBuilder dialogBuilder = new SightDialogBuilder(this, dialog, null);
        LinearLayout bottomContainer = dialogBuilder.getBottomCustomContainer();

        // Create purchase layout
        LinearLayout purchaseLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog224, bottomContainer, false);

        // Render product details
        TextView amountTextView = purchaseLayout.findViewById(R.id.txt_amount);
        // The headline amount is paid plus free coins; for example, 500 paid and 50 free display
        // as 550.
        int amount = product.productDetails.coinPaid + product.productDetails.coinFree;
        amountTextView.setText(String.valueOf(amount));

        // Render label
        TextView priceTextView = purchaseLayout.findViewById(R.id.txt_price);
        // The price is the text the store's SKU details already provide, shown without any
        // reformatting.
        priceTextView.setText(product.skuDetails.getPrice());

        // Render amount breakdown
        TextView paidTextView = purchaseLayout.findViewById(R.id.txt_amount_paid);
        paidTextView.setText(String.valueOf(product.productDetails.coinPaid));
        TextView freeTextView = purchaseLayout.findViewById(R.id.txt_amount_free);
        freeTextView.setText(String.valueOf(product.productDetails.coinFree));

        // Render breakdown layout
        RoundedCornersLinearLayout breakdown = purchaseLayout.findViewById(R.id.view_breakdown);
        // The breakdown is only shown when the product includes free coins; with coinFree 0 only
        // the total is visible.
        breakdown.setVisibility(product.productDetails.coinFree == 0 ? View.GONE : View.VISIBLE);

        LinearLayout annotationLayout = (LinearLayout) getLayoutInflater()
                .inflate(R.layout.dialog202, bottomContainer, false);
        TextView annotationView = annotationLayout.findViewById(R.id.txt_annotation);
        annotationView.setText(R.string.pa102_guide_connection);

        // Send request to initialize payment on 1st button clicks
        dialogBuilder.setMainButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isBuying turns true right after the purchase request and stays true until a
                // cancel or the next onResume. Any further confirm taps are blocked at the
                // isBuying check above.
                currencyShopPresenter.purchase(product);
                isBuying = true;
            }
        });
        // onCancel
        dialogBuilder.setSubButtonClickListener(v -> {
            // 这一句是为了在点击cancel后再次允许点击
            isBuying = false;
        });
        dialogBuilder.addCustomViewsToBottom(purchaseLayout, annotationLayout);
        dialogBuilder.show();
    }

    /**
     * Applies the server's new totals, shows the coins just added, and plays a completion
     * animation. It also marks that the caller should update.
     */
    @Override
    public void onPurchaseComplete(FinishPurchaseDto data) {

        this.updatePrevActivity = true;

        if (this.mogCoins == null) {
            // The constructor takes free first, then paid, matching the order of the fields
            // assigned in the else branch.
            this.mogCoins = new CurrencyStatusDto.MoogleCoins(data.mogCoins.total.free, data.mogCoins.total.paid);
        } else {
            this.mogCoins.free = data.mogCoins.total.free;
            this.mogCoins.paid = data.mogCoins.total.paid;
        }

        // The header count uses the new totals, not the added amounts.
        this.countTextView.setText(NumberUtil.format(this.mogCoins.free + this.mogCoins.paid)); // Free + Paid

        // Render an announcement about payment
        Announce announce = findViewById(R.id.announce);
        announce.setAnnounce(DataStorage.getInstance().getAnnounceByTag("Payment_Buy_Complete"));

        LinearLayout purchaseCompleteLayout = findViewById(R.id.view_purchase_complete);

        // Render product details
        TextView amountTextView = purchaseCompleteLayout.findViewById(R.id.txt_amount);
        // The banner shows only what this purchase added; for example, 100 paid and 20 free
        // display as "+120".
        int amount = data.mogCoins.add.paid + data.mogCoins.add.free;
        amountTextView.setText("+" + amount);

        // Render amount breakdown
        TextView paidTextView = purchaseCompleteLayout.findViewById(R.id.txt_amount_paid);
        paidTextView.setText(String.valueOf(data.mogCoins.add.paid));
        TextView freeTextView = purchaseCompleteLayout.findViewById(R.id.txt_amount_free);
        freeTextView.setText(String.valueOf(data.mogCoins.add.free));

        // Render breakdown layout
        RoundedCornersLinearLayout breakdown = purchaseCompleteLayout.findViewById(R.id.view_breakdown);
        ImageUtil.setBackgroundTint(this, breakdown, ResourceUtil.getAttribute(this, "CommonTxtSubColor"));
        // As in the confirmation dialog, the breakdown is hidden when no free coins were added.
        breakdown.setVisibility(data.mogCoins.add.free == 0 ? View.GONE : View.VISIBLE);

        // Animate
        AnimationUtil.slideFromBottomAndFadeOut(this, purchaseCompleteLayout, 3000);
    }

    /**
     * Every exit sets RESULT_CANCELED and attaches this screen's name, the update flag and the
     * current balance, which may be null if it never loaded.
     */
    @Override
    public void finish() {

        Intent intent = new Intent();
        intent.putExtra("ACTIVITY_NAME", this.getClass().getSimpleName());
        intent.putExtra("UPDATE_PREV_ACTIVITY", this.updatePrevActivity);
        intent.putExtra("MOG_COINS", this.mogCoins);
        setResult(RESULT_CANCELED, intent);

        super.finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The presenter is disposed only if onCreate got far enough to create it.
        if (this.currencyShopPresenter != null) {
            this.currencyShopPresenter.dispose();
        }
    }
}
