/*
 * Provides a base activity that binds a TabLayout to a ViewPager and replaces each generated tab
 * with an inflated custom view built from a TabData entry. setupTabs must run after the content
 * view holding R.id.tab_layout is set. The currentTab field is shared: setupTabs reads it to
 * highlight the first tab, and setTabsStatus rewrites it on each selection before calling
 * onTabChange, so subclasses can read the new index there.
 */
package com.quanefen.sight.view;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanefen.sight.R;
import com.quanefen.sight.common.ui.app.QUANEFENAppIcon;

import java.util.List;

public abstract class TabbedBaseActivity extends BaseActivity {

    protected TabLayout tabLayout;
    protected int currentTab = 0;

    /**
     * Tabs are created by setupWithViewPager from the pager's adapter, so tabDataList entry i
     * styles tab i and the list must not be longer than the tab count, since getTabAt(i) returns
     * null past it.
     */
    public void setupTabs(ViewPager viewPager, List<TabData> tabDataList) {
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(viewPager);

        for (int i = 0; i < tabDataList.size(); i++) {
            TabData tabData = tabDataList.get(i);
            LinearLayout tabItem = (LinearLayout) getLayoutInflater().inflate(R.layout.tab_item, null);
            setTabData(tabData, tabItem);
            tabLayout.getTabAt(i).setCustomView(tabItem);
        }

        // Highlights the tab held in currentTab, which a subclass may set before this call, rather
        // than reading the pager's position.
        setTabsStatus(tabLayout, currentTab);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                setTabsStatus(tabLayout, tab.getPosition());
                onTabChange();
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Each of the three views is hidden when its resource id is null, so a TabData with only
     * textResId shows a text-only tab.
     */
    private void setTabData(TabData tabData, LinearLayout tabItem) {
        ImageView tabImage = (ImageView) tabItem.findViewById(R.id.img_tab);
        if (tabData.imageResId != null)
            tabImage.setImageResource(tabData.imageResId);
        else
            tabImage.setVisibility(View.GONE);

        QUANEFENAppIcon tabIcon = (QUANEFENAppIcon) tabItem.findViewById(R.id.icon_tab);
        if (tabData.iconResId != null)
            tabIcon.setText(tabData.iconResId);
        else
            tabIcon.setVisibility(View.GONE);

        TextView tabText = (TextView) tabItem.findViewById(R.id.txt_tab);
        if (tabData.textResId != null)
            tabText.setText(tabData.textResId);
        else
            tabText.setVisibility(View.GONE);
    }

    /**
     * The selected tab gets alpha 1.0 and every other tab 0.5; tabs without a custom view are
     * skipped instead of failing.
     */
    private void setTabsStatus(TabLayout tabLayout, int currentTab) {
        this.currentTab = currentTab;

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            View tabView = tabLayout.getTabAt(i).getCustomView();
            if (tabView != null) {
                tabView.setAlpha(i == currentTab ? 1.0f : 0.5f);
            }
        }
    }

    public void onTabChange() {
        // For override.
    }

    /**
     * The fields are boxed Integer so that null can mean "no image, icon or text" for that tab.
     */
    public static class TabData {

        public Integer imageResId;
        public Integer iconResId;
        public Integer textResId;

        public TabData(Integer imageResId, Integer iconResId, Integer textResId) {
            this.imageResId = imageResId;
            this.iconResId = iconResId;
            this.textResId = textResId;
        }
    }
}
