/*
 * Shows the user's service plan, a point count against a limit that depends on the plan, and a
 * coin balance made of paid plus free coins. Both point limits are read once from DataStorage at
 * creation. The presenter's loadCurrencyStatus ends in showCurrencyStatus, which fills the screen
 * and caches the status. Info icons open dialogs built from a stored dialog definition plus
 * inflated custom rows; these show the cached numbers, or an error text while no status has
 * arrived. The shop button first asks the presenter for the birth date, and the contract callbacks
 * then open either age verification or the shop with that date. When the shop returns,
 * onActivityResult shows the new coin total at once and reloads the full status.
 */
package com.quanefen.sight.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanefen.sight.DataStorage;
import com.quanefen.sight.R;
import com.quanefen.sight.SightApplication;
import com.quanefen.sight.api.PaymentService;
import com.quanefen.sight.common.UrlProvider;
import com.quanefen.sight.common.ui.app.QUANEFENAppIcon;
import com.quanefen.sight.common.ui.app.SightDialogBuilder;
import com.quanefen.sight.common.util.NumberUtil;
import com.quanefen.sight.contract.ServiceUsageContract;
import com.quanefen.sight.dto.BirthDateDto;
import com.quanefen.sight.dto.CurrencyStatusDto;
import com.quanefen.sight.dto.app.SightDialog;
import com.quanefen.sight.presenter.ServiceUsagePresenter;

public class ServiceUsageActivity extends BaseActivity implements ServiceUsageContract.View {

    private ServiceUsageContract.UserActions serviceUsagePresenter;

    private CurrencyStatusDto currencyStatusDto;

    private int maxPointsNormal;
    private int maxPointsPremium;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the base class has already finished the activity, skip building views and the
        // presenter.
        if (isFinishing()) {
            return;
        }

        setContentView(R.layout.activity_service_usage);

        // Limits are fixed for the activity's life, but isPremium is checked on every display, so
        // a plan change picks the matching limit the next time one is shown.
        maxPointsNormal = DataStorage.getInstance().getAppDefineInteger("PAYMENT_POINT_MAX_ROLE_NORMAL");
        maxPointsPremium = DataStorage.getInstance().getAppDefineInteger("PAYMENT_POINT_MAX_ROLE_PREMIUM");

        setActionBarTitle(R.string.pa001_title);
        String guideLink = UrlProvider.getInstance().getAppGuideWebView(this);
        // A long press on the title opens the guide page; the link is resolved once, before the
        // listener is set.
        setActionBarTitleLongClick(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                getCommonWebView().show(guideLink, "guide");
                return true;
            }
        });

        setupViews();

        PaymentService paymentService = ((SightApplication)getApplicationContext()).getPaymentService();
        serviceUsagePresenter = new ServiceUsagePresenter(this, paymentService);

        serviceUsagePresenter.loadCurrencyStatus();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Child screens hand back their data under RESULT_CANCELED, so any other result code, or a
        // result without data, is ignored.
        if (resultCode != RESULT_CANCELED || data == null) {
            return;
        }

        // Results are routed by the sender's simple class name; only the currency shop is handled.
        switch (data.getStringExtra("ACTIVITY_NAME")) {
            case "CurrencyShopActivity":
                if (data.getBooleanExtra("UPDATE_PREV_ACTIVITY", false)) {
                    CurrencyStatusDto.MoogleCoins moogCoins = (CurrencyStatusDto.MoogleCoins)data.getSerializableExtra("MOG_COINS");
                    // The balance is patched immediately only when both the returned coins and an
                    // earlier status exist. For example, paid 120 and free 30 displays the
                    // formatted 150. The full status is reloaded either way.
                    if (moogCoins != null && currencyStatusDto != null) {
                        currencyStatusDto.mogCoins = moogCoins;
                        ((TextView)findViewById(R.id.txt_moogle_coins_count)).setText(NumberUtil.format(currencyStatusDto.mogCoins.paid + currencyStatusDto.mogCoins.free));
                    }
                    // The reload also refreshes the plan and point count, which the returned coins
                    // alone do not cover.
                    serviceUsagePresenter.loadCurrencyStatus();
                }
                break;
        }
    }

    private void setupViews() {
        ((QUANEFENAppIcon)findViewById(R.id.icon_plan_info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCommonWebView().show(UrlProvider.getInstance().getAppGuideServicePlan(ServiceUsageActivity.this), "guide");
            }
        });

        ((QUANEFENAppIcon)findViewById(R.id.icon_kupo_nuts_info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPaymentInfoPointDialog();
            }
        });

        ((QUANEFENAppIcon)findViewById(R.id.icon_moogle_coins_info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPaymentInfoCoinDialog();
            }
        });

        ((ImageView)findViewById(R.id.img_banner)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = UrlProvider.getInstance().getMogStationLink();
                // The link opens in whatever app handles ACTION_VIEW for that URL, outside this
                // app.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(browserIntent);
            }
        });


        ((Button)findViewById(R.id.btn_currency_history)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ServiceUsageActivity.this, CurrencyHistoryActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_from_right, R.anim.hold);
            }
        });

        ((Button)findViewById(R.id.btn_currency_shop)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shop is not opened directly; loading the birth date comes first, and the
                // contract callbacks then open the shop or age verification.
                serviceUsagePresenter.loadBirthDate();
            }
        });

    }

    @Override
    public void showCurrencyStatus(CurrencyStatusDto currencyStatusDto) {
        // Cached for the info dialogs and for patching the coin balance when the shop returns.
        this.currencyStatusDto = currencyStatusDto;

        ((TextView)findViewById(R.id.txt_plan)).setText(((SightApplication) getApplicationContext()).isPremium() ? R.string.app_contract_course_premium : R.string.app_contract_course_free);
        ((TextView) findViewById(R.id.txt_kupo_nuts_count)).setText(NumberUtil.format(currencyStatusDto.kupoNuts.size()));
        // The point count shown above is the size of the kupoNuts list, not a sum. The limit shown
        // next to it depends on the plan: with a premium limit of 300 the label reads "/300",
        // unformatted unlike the counts.
        int maxPointsCount = ((SightApplication) getApplicationContext()).isPremium() ?  maxPointsPremium : maxPointsNormal;
        TextView txtMax = ((TextView) findViewById(R.id.txt_kupo_nuts_limit));
        txtMax.setText("/" + maxPointsCount);
        txtMax.setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.txt_moogle_coins_count)).setText(NumberUtil.format(currencyStatusDto.mogCoins.paid + currencyStatusDto.mogCoins.free));
    }

    private void showPaymentInfoPlanDialog() {
        SightDialog sightDialog = DataStorage.getInstance().getDialogByTag("Payment_InfoPlan");
        SightDialogBuilder sightDialogBuilder = new SightDialogBuilder(this, sightDialog, null);
        LinearLayout layoutCustom = sightDialogBuilder.getBottomCustomContainer();

        RelativeLayout dialog201 = (RelativeLayout)getLayoutInflater().inflate(R.layout.dialog201, layoutCustom, false);
        ((TextView)dialog201.findViewById(R.id.txt_btn)).setText(R.string.pa011_button_contract);
        ((QUANEFENAppIcon)dialog201.findViewById(R.id.icon_btn)).setText(R.string.ICON_app_symbol_external);

        sightDialogBuilder.addCustomViewsToBottom(dialog201);
        sightDialogBuilder.show();
    }

    private void showPaymentInfoPointDialog() {
        // The dialog's title and text come from the definition stored under this tag; the rows
        // built below go into its bottom custom container.
        SightDialog sightDialog = DataStorage.getInstance().getDialogByTag("Payment_InfoPoint");
        SightDialogBuilder sightDialogBuilder = new SightDialogBuilder(this, sightDialog, null);
        LinearLayout layoutCustom = sightDialogBuilder.getBottomCustomContainer();

        // Inflating against layoutCustom without attaching gives the row layout params from that
        // container; the builder adds the rows later.
        LinearLayout dialog223 = (LinearLayout)getLayoutInflater().inflate(R.layout.dialog223, layoutCustom, false);
        TextView txtPointCount = (TextView)dialog223.findViewById(R.id.txt_point);
        // The dialog can be opened before the status has loaded, so every count here falls back to
        // the error string.
        txtPointCount.setText(this.currencyStatusDto == null ? getString(R.string.common_format_count_error) : NumberUtil.format(this.currencyStatusDto.kupoNuts.size()));
        TextView txtPlan = (TextView)dialog223.findViewById(R.id.txt_plan);
        txtPlan.setText(((SightApplication) getApplicationContext()).isPremium() ? R.string.app_contract_course_premium : R.string.app_contract_course_free);
        TextView txtMaxPoint = (TextView)dialog223.findViewById(R.id.txt_max_count);
        int maxPointsCount = ((SightApplication) getApplicationContext()).isPremium() ?  maxPointsPremium : maxPointsNormal;
        txtMaxPoint.setText(String.valueOf(maxPointsCount));

        RelativeLayout dialog201 = (RelativeLayout)getLayoutInflater().inflate(R.layout.dialog201, layoutCustom, false);
        ((TextView)dialog201.findViewById(R.id.txt_btn)).setText(R.string.pa012_button_kupo_expiration);
        // Tapping this row opens the point expiration screen, which is started without waiting for
        // a result.
        dialog201.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ServiceUsageActivity.this, PointExpirationDateActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_from_bottom, R.anim.hold);
            }
        });

        LinearLayout dialog202 = (LinearLayout)getLayoutInflater().inflate(R.layout.dialog202, layoutCustom, false);
        TextView txtAnnotation = (TextView)dialog202.findViewById(R.id.txt_annotation);
        txtAnnotation.setText(R.string.pa012_guide_kupo_expiration);

        // The rows go in as summary, expiration button, then annotation.
        sightDialogBuilder.addCustomViewsToBottom(dialog223, dialog201, dialog202);
        sightDialogBuilder.show();
    }

    private void showPaymentInfoCoinDialog() {
        SightDialog sightDialog = DataStorage.getInstance().getDialogByTag("Payment_InfoCoin");
        SightDialogBuilder sightDialogBuilder = new SightDialogBuilder(this, sightDialog, null);
        LinearLayout layoutCustom = sightDialogBuilder.getBottomCustomContainer();

        RelativeLayout dialog221 = (RelativeLayout)getLayoutInflater().inflate(R.layout.dialog221, layoutCustom, false);
        TextView txtPointCount = dialog221.findViewById(R.id.txt_count);
        // As on the main screen, the total coin count is paid plus free; the two parts are listed
        // separately below.
        txtPointCount.setText(this.currencyStatusDto == null ? getString(R.string.common_format_count_error) : NumberUtil.format(this.currencyStatusDto.mogCoins.paid + this.currencyStatusDto.mogCoins.free));

        TextView txtHeader = new TextView(this);
        txtHeader.setText(R.string.pa013_header_classification);
        // setPadding takes pixels, so this 8 is not scaled for screen density.
        txtHeader.setPadding(0, 8, 0, 8);
        txtHeader.setGravity(Gravity.CENTER_HORIZONTAL);

        // The same row layout is inflated twice, once for the paid row and once for the free row;
        // each inflation gives a separate view with its own label and count.
        RelativeLayout dialog222Payed = (RelativeLayout)getLayoutInflater().inflate(R.layout.dialog222, layoutCustom, false);
        ((TextView)dialog222Payed.findViewById(R.id.txt_label)).setText(R.string.pa013_header_payed_coin);
        ((TextView)dialog222Payed.findViewById(R.id.txt_count)).setText(this.currencyStatusDto == null ? getString(R.string.common_format_count_error) : NumberUtil.format(this.currencyStatusDto.mogCoins.paid));

        RelativeLayout dialog222Free = (RelativeLayout)getLayoutInflater().inflate(R.layout.dialog222, layoutCustom, false);
        ((TextView)dialog222Free.findViewById(R.id.txt_label)).setText(R.string.pa013_header_free_coin);
        ((TextView)dialog222Free.findViewById(R.id.txt_count)).setText(this.currencyStatusDto == null ? getString(R.string.common_format_count_error) : NumberUtil.format(this.currencyStatusDto.mogCoins.free));

        LinearLayout dialog202 = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog202, layoutCustom, false);
        TextView txtAnnotation = dialog202.findViewById(R.id.txt_annotation);
        txtAnnotation.setText(R.string.pa013_guide_coin);

        sightDialogBuilder.addCustomViewsToBottom(dialog221, txtHeader, dialog222Payed, dialog222Free, dialog202);
        sightDialogBuilder.show();
    }

    @Override
    public void startAgeVerificationActivity() {
        Intent intent = new Intent(this, AgeVerificationActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_from_bottom, R.anim.hold);
    }

    @Override
    public void startCurrencyShopActivity(BirthDateDto.BirthDate birthDate) {
        Intent intent = new Intent(this, CurrencyShopActivity.class);
        intent.putExtra("BIRTH_DATE", birthDate);
        // Started for a result so that onActivityResult receives the updated coins. The birth date
        // obtained through the presenter is passed along as a serializable extra.
        startActivityForResult(intent, 0);
        overridePendingTransition(R.anim.slide_from_bottom, R.anim.hold);
    }
}
