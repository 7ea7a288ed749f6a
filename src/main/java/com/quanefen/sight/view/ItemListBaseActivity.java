/*
 * Base for item list screens with three icon tabs (bag, armory chest, currency) over a view pager
 * and a search box in the action bar. Subclasses call setActionBar and setupTabs once their layout
 * and pager exist; selecting a tab then recolors the custom tab views through setTabsStatus and
 * calls the overridable onTabChange, and search text reaches the overridable onSearchQueryUpdated.
 * onInventoryChange disables the armory and currency tabs for chocobo bag storage and records them
 * in disabledTabs so later recoloring keeps their disabled look. dispatchTouchEvent turns a press
 * and release that barely move into an onTouch hook without consuming the event.
 */
package com.quanefen.sight.view;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.quanefen.sight.R;
import com.quanefen.sight.common.ui.app.CustomViewPager;
import com.quanefen.sight.common.ui.app.QUANEFENAppIcon;
import com.quanefen.sight.common.ui.app.SimpleItemDetails;
import com.quanefen.sight.common.util.ResourceUtil;
import com.quanefen.sight.dto.ItemListDto;
import com.quanefen.sight.view.util.ImageUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public abstract class ItemListBaseActivity extends BaseActivity {

    /**
     * These values are tab positions in the TabLayout, so the pager must present its pages in this
     * order.
     */
    public static final int TAB_TYPE_BAG = 0;
    public static final int TAB_TYPE_ARMORY_CHEST = 1;
    public static final int TAB_TYPE_CURRENCY = 2;

    protected CustomViewPager viewPager;

    protected View itemCommands;
    protected SimpleItemDetails simpleItemDetails;
    protected TabLayout tabLayout;
    /**
     * Index of the selected tab, updated by setTabsStatus and read by onTabChange and enableTab to
     * pick colors.
     */
    protected int currentTab = 0;

    /**
     * Positions that setTabsStatus must not recolor because enableTab has drawn them disabled;
     * emptied when a bag inventory is chosen.
     */
    private List<Integer> disabledTabs = new ArrayList<>();

    /**
     * Pointer position at ACTION_DOWN, compared at ACTION_UP to tell a tap from a drag.
     */
    private float touchX;
    private float touchY;

    protected void setActionBar() {
        setSearch(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                onSearchQueryUpdated(query);
                // Returning false leaves the search view's default handling in place; submit and
                // every keystroke both reach the same hook.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                onSearchQueryUpdated(newText);
                return false;
            }
        }, getString(R.string.item_search_form_guide));
    }

    protected void onSearchQueryUpdated(String query) {
        // Stores the text in the query field inherited from BaseActivity; an override that does
        // not call this leaves that field stale.
        this.query = query;
    }

    /**
     * The pager must already have an adapter with at least three pages, because setTabView reaches
     * tabs by fixed index and getTabAt returns null for a missing one.
     */
    protected void setupTabs(ViewPager pager) {
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(pager);
        tabLayout.setBackgroundColor(ResourceUtil.getColor(this, "ItemListTabBgBaseColor"));
        // The stock indicator is hidden; selection is shown instead by the tint and text color
        // that setTabsStatus applies.
        tabLayout.setSelectedTabIndicatorHeight(0);
        setTabView(TAB_TYPE_BAG, getString(R.string.ICON_item_storage_bag));
        setTabView(TAB_TYPE_ARMORY_CHEST, getString(R.string.ICON_item_storage_ac));
        setTabView(TAB_TYPE_CURRENCY, getString(R.string.ICON_item_storage_currency));
        // Paints the starting selection before the listener is attached, so it does not depend on
        // a selection event firing.
        setTabsStatus(currentTab);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                setTabsStatus(tab.getPosition());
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

    private void setTabView(int id, String iconText) {
        // Inflated without a parent; setCustomView attaches it to the tab.
        RelativeLayout tab = (RelativeLayout) getLayoutInflater().inflate(R.layout.tab_item_itemicon, null);
        QUANEFENAppIcon itemIcon = (QUANEFENAppIcon) tab.findViewById(R.id.icon_item);
        itemIcon.setText(iconText);
        tabLayout.getTabAt(id).setCustomView(tab);
    }

    private void setTabsStatus(int selected) {
        currentTab = selected;
        for (int i =  0; i < tabLayout.getTabCount(); i++) {
            View tab = tabLayout.getTabAt(i).getCustomView();
            // Tabs in disabledTabs are skipped so the disabled tint set by enableTab stays; after
            // a chocobo bag is chosen, only tab 0 is repainted.
            if (tab != null && !disabledTabs.contains(i)) {
                RelativeLayout item = (RelativeLayout) tab.findViewById(R.id.view_item);
                String bgId = i == currentTab ? "ItemListTabBgSelectedColor" : "ItemListTabBgNormalColor";
                ImageUtil.setBackgroundTint(this, item, ResourceUtil.getAttribute(this, bgId));
                QUANEFENAppIcon icon = (QUANEFENAppIcon) tab.findViewById(R.id.icon_item);
                String colorId = i == currentTab ? "ItemListTabTxtEnableColor" : "ItemListTabTxtDisableColor";
                icon.setTextColor(ResourceUtil.getColor(this, colorId));
            }
        }
    }

    protected void onTabChange() {
        // The currency tab (2) hides both action and search; tabs 0 and 1 show them.
        setActionVisible(currentTab != TAB_TYPE_CURRENCY);
        setSearchVisible(currentTab != TAB_TYPE_CURRENCY);
    }

    protected void onInventoryChange(ItemListDto.Inventory inventory) {
        // Jumps to the bag page without animation first, so the pager is not left on a tab the new
        // inventory disables.
        viewPager.setCurrentItem(0, false);
        switch(inventory.storageType) {
            // Storage types other than these three leave the tabs as they were.
            case "bag":
                enableTab(TAB_TYPE_ARMORY_CHEST, true);
                enableTab(TAB_TYPE_CURRENCY, true);
                disabledTabs.clear();
                break;
            case "chocoboBagFree":
            case "chocoboBagPaid":
                enableTab(TAB_TYPE_ARMORY_CHEST, false);
                enableTab(TAB_TYPE_CURRENCY, false);
                // A fresh list is assigned rather than appended to, so repeated chocobo selections
                // do not pile up duplicates.
                disabledTabs = new ArrayList<>(Arrays.asList(TAB_TYPE_ARMORY_CHEST, TAB_TYPE_CURRENCY));
                break;
        }
    }

    private void enableTab(int tabId, final boolean enabled) {
        // Relies on the TabLayout's first child being the strip that holds one view per tab, in
        // tab order.
        ViewGroup tab = (ViewGroup) ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(tabId);
        tab.setEnabled(enabled);
        RelativeLayout item = (RelativeLayout) tab.findViewById(R.id.view_item);
        // Disabled takes priority; an enabled tab gets the selected or normal tint depending on
        // currentTab.
        String bgId = !enabled ? "ItemListTabBgDisableColor" :
                tabId == currentTab ? "ItemListTabBgSelectedColor" : "ItemListTabBgNormalColor";
        ImageUtil.setBackgroundTint(this, item, ResourceUtil.getAttribute(this, bgId));
        QUANEFENAppIcon icon = (QUANEFENAppIcon) tab.findViewById(R.id.icon_item);
        if(enabled) {
            switch (tabId) {
                case TAB_TYPE_BAG:
                    icon.setText(R.string.ICON_item_storage_bag);
                    break;
                case TAB_TYPE_ARMORY_CHEST:
                    icon.setText(R.string.ICON_item_storage_ac);
                    break;
                case TAB_TYPE_CURRENCY:
                    icon.setText(R.string.ICON_item_storage_currency);
                    break;
            }
            String colorId = tabId == currentTab ? "ItemListTabTxtEnableColor" : "ItemListTabTxtDisableColor";
            icon.setTextColor(ResourceUtil.getColor(this, colorId));
        } else {
            // A disabled tab shows no glyph, only the disabled tint.
            icon.setText(null);
        }
    }

    /**
     * Only toggles clickability; unlike enableTab it leaves tint, icon and disabledTabs unchanged.
     */
    protected void enableTabs(final boolean enabled) {
        ViewGroup parent = (ViewGroup) tabLayout.getChildAt(0);
        for(int i = 0; i< tabLayout.getTabCount(); i++) {
            ViewGroup tab = (ViewGroup) parent.getChildAt(i);
            tab.setEnabled(enabled);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch(ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchX = ev.getX();
                touchY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                // Yd ends up as the horizontal distance and Xd as the vertical one; both must be
                // under 10 pixels, so down at (100,200) and up at (105,207) counts as a tap while
                // up at (115,200) does not.
                final float Y = ev.getX();
                final float X = ev.getY();
                final float Yd = Math.abs(Y - touchX);
                final float Xd = Math.abs(X - touchY);
                if (Yd < 10 && Xd < 10) {
                    onTouch(ev);
                }
                break;
        }
        // The event is always passed on, so views still receive the tap that triggered onTouch.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Empty hook for subclasses; runs on a tap's release, before that event is dispatched to the
     * views.
     */
    protected void onTouch(MotionEvent ev) {
    }
}
