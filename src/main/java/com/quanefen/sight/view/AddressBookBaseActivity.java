/*
 * Shared base for the address book screen, holding the current tab index, the loaded model and the
 * fragment map that the subclass fills. setupTabs binds a TabLayout to the pager and replaces each
 * of the first five tabs with an icon view. Selected tabs are shown at full opacity and the others
 * at half. On each selection, switchTab records the position, updates the opacities and then calls
 * the onTabClick hook.
 */
package com.quanefen.sight.view;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.quanefen.sight.R;
import com.quanefen.sight.common.ui.app.QUANEFENAppIcon;
import com.quanefen.sight.model.AddressBookModel;

import java.util.Map;

/**
 * アドレス一覧画面.
 */
public abstract class AddressBookBaseActivity extends BaseActivity {

    /** 現在のページ. */
    protected int currentTab = 0;

    /** アドレス一覧. */
    protected AddressBookModel addressBook;

    /** アドレス一覧マップ. */
    protected Map<Integer, Fragment> addressBookFragmentMap;

    /**
     * Tabの設定をします.
     *
     * @param viewPager ViewPager
     */
    public void setupTabs(ViewPager viewPager) {

        final TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);

        tabLayout.setupWithViewPager(viewPager);

        setTabIcon(tabLayout, 0, R.string.ICON_app_address);
        setTabIcon(tabLayout, 1, R.string.ICON_app_friend);
        setTabIcon(tabLayout, 2, R.string.ICON_app_fc);
        setTabIcon(tabLayout, 3, R.string.ICON_app_ls);
        setTabIcon(tabLayout, 4, R.string.ICON_app_group);

        // Initial state: tab 0 at full opacity, all others at half.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            View view = tabLayout.getTabAt(i).getCustomView();
            // Tabs without a custom view are skipped.
            if (view != null) {
                view.setAlpha(i == 0 ? 1.0f : 0.5f);
            }
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            /**
             * {@inheritDoc}
             */
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switchTab(tabLayout, tab.getPosition());
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // 不要
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // 不要
            }
        });

    }

    /**
     * タブを切り替えます.
     *
     * @param tabLayout タブレイアウト
     * @param pagerPosition ページポジション
     */
    private void switchTab(TabLayout tabLayout, int pagerPosition) {

        // Set before the hook runs, so an overriding onTabClick sees the new tab.
        currentTab = pagerPosition;

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            View view = tabLayout.getTabAt(i).getCustomView();
            if (view != null) {
                view.setAlpha(i == pagerPosition ? 1.0f : 0.5f);
            }
        }
        onTabClick();
    }

    /**
     * TabIconを設定します.
     *
     * @param tabLayout タブレイアウト
     * @param pagerPosition ページポジション
     * @param tabIconId タブアイコンID
     */
    private void setTabIcon(TabLayout tabLayout, int pagerPosition, int tabIconId) {

        // Inflated with no parent; only the icon view inside it becomes the tab's custom view.
        LinearLayout linearLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.tab_item, null);
        QUANEFENAppIcon appTab = (QUANEFENAppIcon) linearLayout.findViewById(R.id.icon_tab);
        appTab.setText(tabIconId);

        // Requires the pager to have at least pagerPosition + 1 pages, or getTabAt returns null.
        tabLayout.getTabAt(pagerPosition).setCustomView(appTab);
    }

    /**
     * タブを変更した際の処理を記述.
     * オーバーライドして使用してください.
     */
    public void onTabClick() {
    }
}
