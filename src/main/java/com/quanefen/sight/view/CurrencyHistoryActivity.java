/*
 * Shows payment currency history in three tabs, each backed by one fragment. A history type is
 * always the tab index plus one; it is sent to the presenter, and results come back to
 * showCurrencyHistory or showError with that type. Only type 1 loads at start. Other types load
 * the first time their tab is selected, and loadedHistoryTypes records which types have already
 * been shown.
 */
package com.quanefen.sight.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.quanefen.sight.R;
import com.quanefen.sight.SightApplication;
import com.quanefen.sight.api.PaymentService;
import com.quanefen.sight.common.ui.app.ViewPagerAdapter;
import com.quanefen.sight.contract.CurrencyHistoryContract;
import com.quanefen.sight.dto.CurrencyHistoryDto;
import com.quanefen.sight.presenter.CurrencyHistoryPresenter;
import com.quanefen.sight.view.fragment.CurrencyHistoryFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CurrencyHistoryActivity extends TabbedBaseActivity implements CurrencyHistoryContract.View {

    /**
     * These values are both the fragment map keys and the pager positions; the matching history
     * type is each value plus one.
     */
    private final static int TAB_TYPE_POINT_SPENT = 0;
    private final static int TAB_TYPE_COIN_RECEIVED = 1;
    private final static int TAB_TYPE_COIN_SPENT = 2;

    private CurrencyHistoryPresenter currencyHistoryPresenter;

    private Map<Integer, Fragment> fragmentMap;

    /**
     * Only types that came back successfully are added, so after an error, returning to the tab
     * requests the type again.
     */
    private List<Integer> loadedHistoryTypes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (isFinishing()) {
            return;
        }

        setContentView(R.layout.activity_currency_history);

        setActionBarTitle(R.string.pa001_button_history);

        setupViews();

        PaymentService paymentService = ((SightApplication) getApplicationContext()).getPaymentService();
        currencyHistoryPresenter = new CurrencyHistoryPresenter(this, paymentService);
        // Type 1 belongs to the first tab, TAB_TYPE_POINT_SPENT, which is visible on entry.
        currencyHistoryPresenter.loadCurrencyHistory(1);
    }

    private void setupViews() {
        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // A limit of two with three pages keeps every fragment alive, so results for any type can
        // reach their fragment.
        viewPager.setOffscreenPageLimit(2);

        fragmentMap = new LinkedHashMap<>();
        fragmentMap.put(
                TAB_TYPE_POINT_SPENT,
                CurrencyHistoryFragment.newInstance(1)
        );
        fragmentMap.put(
                TAB_TYPE_COIN_RECEIVED,
                CurrencyHistoryFragment.newInstance(2)
        );
        fragmentMap.put(
                TAB_TYPE_COIN_SPENT,
                CurrencyHistoryFragment.newInstance(3)
        );

        for (Map.Entry<Integer, Fragment> entry : fragmentMap.entrySet()) {
            adapter.addFragment(entry.getValue(), String.valueOf(entry.getKey()));
        }

        viewPager.setAdapter(adapter);

        setupTabs(viewPager, new ArrayList<>(Arrays.asList(
                new TabData(R.drawable.payment_currency_point_tab, null, R.string.pa021_tab_kupo),
                new TabData(R.drawable.payment_currency_coin_tab, null, R.string.pa021_tab_got_coin),
                new TabData(R.drawable.payment_currency_coin_tab, null, R.string.pa021_tab_consumed_coin)
        )));
    }

    @Override
    public void showCurrencyHistory(List<CurrencyHistoryDto.CurrencyHistory> currencyHistory, int pageType) {
        // Maps the type back to its tab key; for example, pageType 3 gives key 2, the coins-spent
        // tab.
        CurrencyHistoryFragment fragment = (CurrencyHistoryFragment) fragmentMap.get(pageType - 1);
        fragment.setCurrencyHistory(currencyHistory);
        if (!loadedHistoryTypes.contains(pageType)) {
            loadedHistoryTypes.add(pageType);
        }
    }

    @Override
    public void showError(final int pageType) {
        final CurrencyHistoryFragment fragment = (CurrencyHistoryFragment) fragmentMap.get(pageType - 1);
        // Retry shows the loading state, then requests the same type again; a later success goes
        // through showCurrencyHistory.
        fragment.showError(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragment.showLoading();
                currencyHistoryPresenter.loadCurrencyHistory(pageType);
            }
        });
    }

    @Override
    public void onTabChange() {
        // 履歴タイプはタブ番号 + 1
        Integer tabType = currentTab + 1;
        // For example, switching to tab 1 requests type 2 only if type 2 has not yet been shown.
        if (!loadedHistoryTypes.contains(tabType)) {
            currencyHistoryPresenter.loadCurrencyHistory(tabType);
        }
    }
}
