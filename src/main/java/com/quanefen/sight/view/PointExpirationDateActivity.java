/*
 * Shows the user's points with their expiration dates in a fixed-size grid, next to the course
 * name and the role's point maximum. onCreate sets up the grid and labels, then has the presenter
 * load currency status from the application's PaymentService. The presenter returns the data
 * through showExpirationDates. That method fills the grid with the points, pads it with empty
 * slots, and hides the progress bar once the grid has laid out.
 */
package com.quanefen.sight.view;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quanefen.sight.DataStorage;
import com.quanefen.sight.R;
import com.quanefen.sight.SightApplication;
import com.quanefen.sight.api.PaymentService;
import com.quanefen.sight.common.ui.app.ExpandableGridView;
import com.quanefen.sight.contract.PointExpirationDateContract;
import com.quanefen.sight.dto.CurrencyStatusDto;
import com.quanefen.sight.presenter.PointExpirationDatePresenter;
import com.quanefen.sight.view.adapter.PointExpirationDateAdapter;

import java.util.ArrayList;
import java.util.List;

public class PointExpirationDateActivity extends BaseActivity implements PointExpirationDateContract.View {
    // presenter
    private PointExpirationDatePresenter pointExpirationDatePresenter;

    // view
    private ExpandableGridView pointExpirationDateView;
    private PointExpirationDateAdapter pointExpirationDateAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stops setup when the activity is already finishing, so no views or presenter are created
        // for a screen that is closing.
        if (isFinishing()) return;

        setContentView(R.layout.activity_point_expiration_date);
        setupViews();
        setActionBar();

        final PaymentService paymentService = ((SightApplication) getApplicationContext()).getPaymentService();
        pointExpirationDatePresenter = new PointExpirationDatePresenter(this, paymentService);
        pointExpirationDatePresenter.loadCurrencyStatus();
    }

    private void setupViews() {
        pointExpirationDateView = findViewById(R.id.grid_expiration_dates);
        pointExpirationDateAdapter = new PointExpirationDateAdapter(PointExpirationDateActivity.this);
        pointExpirationDateView.setAdapter(pointExpirationDateAdapter);
        pointExpirationDateView.setExpanded(true);

        // The maximum shown depends on the role: premium users read
        // PAYMENT_POINT_MAX_ROLE_PREMIUM, others PAYMENT_POINT_MAX_ROLE_NORMAL.
        final boolean isPremium = ((SightApplication) getApplicationContext()).isPremium();
        final String maxDefineKey = isPremium ? "PAYMENT_POINT_MAX_ROLE_PREMIUM" : "PAYMENT_POINT_MAX_ROLE_NORMAL";
        final int maxPoint = DataStorage.getInstance().getAppDefineInteger(maxDefineKey);
        ((TextView) findViewById(R.id.txt_max_count)).setText(String.valueOf(maxPoint));

        final int courseString = ((SightApplication) getApplicationContext()).isPremium()
                ? R.string.app_contract_course_premium
                : R.string.app_contract_course_free;
        ((TextView) findViewById(R.id.txt_course)).setText(courseString);
    }

    private void setActionBar() {
        setActionBarTitle(R.string.pa014_title);
        displayCloseButton(true);
    }

    @Override
    public void showExpirationDates(CurrencyStatusDto currencyStatusDto) {
        // Padding uses the general PAYMENT_POINT_MAX define, not the role-specific one shown in
        // txt_max_count.
        final int maxPoint = DataStorage.getInstance().getAppDefineInteger("PAYMENT_POINT_MAX");
        ((TextView) findViewById(R.id.txt_current_count)).setText(String.valueOf(currencyStatusDto.kupoNuts.size()));

        List<CurrencyStatusDto.KupoNut> currencyList = new ArrayList<>();
        currencyList.addAll(currencyStatusDto.kupoNuts);

        // Adds null slots so the grid always shows maxPoint cells. Example: max 10 with 3 points
        // adds 7 nulls for 10 items; when points reach or exceed max, nothing is added.
        for (int i = 0; i < maxPoint - currencyStatusDto.kupoNuts.size(); i++) {
            currencyList.add(null);
        }

        // One-shot listener registered before the refresh so it catches the layout caused by the
        // new items; it then hides the progress bar and removes itself.
        pointExpirationDateView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                hideProgressBar();
                pointExpirationDateView.removeOnLayoutChangeListener(this);
            }
        });
        pointExpirationDateAdapter.setItemsAndRefresh(currencyList);
    }

    @Override
    public void onCloseBtnClick() {
        finish();
        overridePendingTransition(R.anim.hold, R.anim.slide_to_bottom);
    }
}
