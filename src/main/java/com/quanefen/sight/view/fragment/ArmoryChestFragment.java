/*
 * Lists armory chest items grouped by equip slot, with a side panel of slot-block filters and a
 * name search. It renders only after three things have happened: onStart has built the views, the
 * first visible hint has arrived, and setArmoryChest has supplied items. Each of those calls
 * setup, which loads equip slot categories from DataStorage, passes them to both adapters and runs
 * filter. filter applies the name search and the block filter to the slot groups built by
 * getItemLists, and shows a search warning in place of the list when a search matches nothing.
 * Tapping a block or the all-categories icon updates armoryChestFilter and the icon colour, then
 * filters again.
 */
package com.quanefen.sight.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.quanefen.sight.DataStorage;
import com.quanefen.sight.R;
import com.quanefen.sight.common.ui.app.QUANEFENAppIcon;
import com.quanefen.sight.common.ui.app.LoadingIcon;
import com.quanefen.sight.common.ui.app.Warning;
import com.quanefen.sight.common.util.ResourceUtil;
import com.quanefen.sight.dto.ItemListDto;
import com.quanefen.sight.dto.app.SightWarning;
import com.quanefen.sight.dto.game.EquipSlotCategory;
import com.quanefen.sight.view.adapter.ArmoryChestDisplayFilterAdapter;
import com.quanefen.sight.view.adapter.ArmoryChestItemListAdapter;
import com.quanefen.sight.view.adapter.ItemListAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Acts as the filter adapter's click listener, receiving the chosen block in onFilterClick.
 */
public class ArmoryChestFragment extends Fragment implements ArmoryChestDisplayFilterAdapter.OnFilterClickListener {
    // View components
    private LoadingIcon progressBar;
    private RecyclerView itemListView;
    private ArmoryChestItemListAdapter itemListAdapter;
    private NestedScrollView filterView;
    private Warning warning;
    // Filter components
    private RecyclerView displayFilterView;
    private ArmoryChestDisplayFilterAdapter displayFilterAdapter;
    private QUANEFENAppIcon allCategoriesIcon;
    // Configuration parameters
    private int displayType;
    private ItemListAdapter.OnItemClickListener listener;
    /**
     * The caller's list, shared with the item adapter and with refreshListAdapter, which resets
     * visible grids against it.
     */
    private List<ItemListDto.FullItem> selectedItems;
    // Item data
    private List<ItemListDto.FullItem> armoryChest = new ArrayList<>();
    /**
     * Filled in setup; until then filter and getItemLists see no categories and build no slot
     * groups.
     */
    private List<EquipSlotCategory> equipSlotCategories = new ArrayList<>();
    // Filter tracker (0 means all categories)
    private int armoryChestFilter = 0;
    /**
     * Kept even before data arrives, so the first filter after setup already applies it.
     */
    private String itemNameFilter = "";
    // State tracker
    private boolean isFragmentInitialized = false;
    /**
     * Set after the first onStart builds the views; it also stops later onStart calls from
     * rebuilding them.
     */
    private boolean isFragmentDisplayed = false;
    /**
     * Set only by setArmoryChest.
     */
    private boolean isDataInitialized = false;

    /**
     * Assigns the arguments straight to fields rather than to a Bundle.
     */
    public static ArmoryChestFragment newInstance(int displayType, ItemListAdapter.OnItemClickListener listener, List<ItemListDto.FullItem> selectedItems) {
        ArmoryChestFragment fragment = new ArmoryChestFragment();

        fragment.displayType = displayType;
        fragment.listener = listener;
        fragment.selectedItems = selectedItems;

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_armory_chest, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Later onStart calls return here, keeping the adapters and listeners from the first run.
        if (this.isFragmentInitialized) {
            return;
        }

        this.progressBar = (LoadingIcon) getView().findViewById(R.id.progress_bar);
        this.progressBar.setVisibility(View.VISIBLE);
        this.warning = (Warning) getView().findViewById(R.id.warning);

        this.itemListView = (RecyclerView) getView().findViewById(R.id.recycler_item_list);
        this.itemListView.setLayoutManager(new LinearLayoutManager(this.getContext()));
        this.itemListAdapter = new ArmoryChestItemListAdapter(this.getContext(), this.displayType, this.listener, this.selectedItems);
        this.itemListView.setAdapter(this.itemListAdapter);

        this.filterView = (NestedScrollView) getView().findViewById(R.id.view_filter);
        // Hidden until setup has filled the filter options.
        this.filterView.setVisibility(View.GONE);
        this.displayFilterView = (RecyclerView) getView().findViewById(R.id.recycler_filter);
        this.displayFilterView.setLayoutManager(new LinearLayoutManager(this.getContext()));
        this.displayFilterAdapter = new ArmoryChestDisplayFilterAdapter(this.getContext(), this);
        this.displayFilterView.setAdapter(this.displayFilterAdapter);
        this.allCategoriesIcon = (QUANEFENAppIcon) getView().findViewById(R.id.icon_categories_all);
        // Starts highlighted to match armoryChestFilter of 0.
        this.allCategoriesIcon.setTextColor(ResourceUtil.getColor(this.getContext(), "ItemCategoryIconActiveColor").intValue());
        this.allCategoriesIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onAllCategoriesFilterClick();
            }
        });

        this.isFragmentInitialized = true;

        this.setup();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleUser) {
        super.setUserVisibleHint(isVisibleUser);

        if (isVisibleUser && !this.isFragmentDisplayed) {
            this.isFragmentDisplayed = true;

            this.setup();
        }
    }

    // Initializes the view with data
    private void setup() {
        // Short circuit if data, view, or context are unavailable
        if (
            !this.isFragmentInitialized || !this.isFragmentDisplayed ||
            !this.isDataInitialized || getActivity() == null ||
            getActivity().isFinishing() || this.isRemoving() ||
            this.isDetached() || !this.isAdded()
        ) {
            // Leaves the spinner showing until the missing flag is set by its own entry point,
            // which calls setup again.
            return;
        }

        // Process items
        this.equipSlotCategories = DataStorage.getInstance().getEquipSlotCategories();
        // Reloaded on every setup pass, and filter and getItemLists use this same list.
        this.itemListAdapter.setEquipSlotCategories(this.equipSlotCategories);

        // Update display filter options
        this.displayFilterAdapter.setDisplayFilterAndRefresh(this.equipSlotCategories);

        // Set proper view visibility
        this.filter();
        // Reached only when all flags are set, so the spinner is hidden after the first full
        // filter.
        this.progressBar.setVisibility(View.GONE);
        this.filterView.setVisibility(View.VISIBLE);
    }

    /**
     * Takes an armory chest and converts them into filterable item lists
     */
    public void setArmoryChest(List<ItemListDto.FullItem> armoryChest) {
        // The existing list is refilled rather than replaced, and items without itemDetails are
        // dropped because filter and getItemLists read itemDetails with no null check.
        this.armoryChest.clear();
        for (ItemListDto.FullItem item: armoryChest) {
            // Ignore bad database lookups here
            if (item.itemDetails != null) {
                this.armoryChest.add(item);
            }
        }

        this.isDataInitialized = true;

        this.setup();
    }

    // Resets display filter
    public void onAllCategoriesFilterClick() {
        this.armoryChestFilter = 0;
        this.allCategoriesIcon.setTextColor(ResourceUtil.getColor(this.getContext(), "ItemCategoryIconActiveColor").intValue());
        // null clears the highlighted block in the filter adapter.
        this.displayFilterAdapter.setSelectedBlock(null);

        this.filter();
    }

    // Filter by specific display filter
    @Override
    public void onFilterClick(Integer filter) {
        // The Integer from the adapter is unboxed here, so a null filter would throw.
        this.armoryChestFilter = filter;
        this.allCategoriesIcon.setTextColor(ResourceUtil.getColor(this.getContext(), "ItemCategoryIconBaseColor").intValue());

        this.filter();
    }

    // Update item name filter
    public void onItemNameFilterUpdate(String itemNameFilter) {
        this.itemNameFilter = itemNameFilter;

        // Only run if the fragment is initialized and shown, and data are fully loaded
        if (this.isFragmentInitialized && this.isFragmentDisplayed && this.isDataInitialized) {
            // Skipped before setup has run; setup's own filter call then picks up the stored
            // value.
            this.filter();
        }
    }

    // Apply filter for results
    private void filter() {

        // Apply search string to item list
        List<ItemListDto.FullItem> searchArmor;
        boolean isSearchFiltered = false;
        // Matching is a case-insensitive substring test; for example, "helm" matches "Iron Helm"
        // because "iron helm" contains "helm".
        if (this.itemNameFilter != null && ! this.itemNameFilter.isEmpty()) {
            isSearchFiltered = true;
            searchArmor = new ArrayList<>();

            for (ItemListDto.FullItem item: this.armoryChest) {
                if (item.itemDetails.name.toLowerCase().contains(this.itemNameFilter.toLowerCase())) {
                    searchArmor.add(item);
                }
            }
        } else {
            // With no search, the stored list itself is used without copying.
            searchArmor = this.armoryChest;
        }

        // Create a set of slot IDs that we care about
        Set<Integer> allowedSlots = new HashSet<>();

        for (EquipSlotCategory equipSlotCategory : this.equipSlotCategories) {
            // With a block selected, only categories whose block equals it add their slot; with 0,
            // every slot is allowed.
            if (!(this.armoryChestFilter == 0) && !equipSlotCategory.block.equals(this.armoryChestFilter)) {
                continue;
            }

            allowedSlots.add(equipSlotCategory.slot);
        }

        // Apply visibility filter to the sorted lists
        List<ArmoryChestItemListAdapter.EquipSlotCategoryItemList> allItemLists = this.getItemLists(searchArmor);
        List<ArmoryChestItemListAdapter.EquipSlotCategoryItemList> itemLists = new ArrayList<>();
        // Empty slot groups are dropped only during a search; without one, every slot appears even
        // when it holds no items.
        for (ArmoryChestItemListAdapter.EquipSlotCategoryItemList equipSlotCategoryItemList : allItemLists) {
            // Skip empty lists
            if (!this.itemNameFilter.isEmpty() && equipSlotCategoryItemList.items.isEmpty()) { continue; }

            // Skip lists that aren't in the filter
            if (!(this.armoryChestFilter == 0) && !allowedSlots.contains(equipSlotCategoryItemList.slot)) {
                // A slot group is kept when any category in the selected block uses that slot.
                continue;
            }

            // Found something we care about, show it.
            itemLists.add(equipSlotCategoryItemList);
        }

        // Propagate filtered stuff
        this.itemListAdapter.setItemsAndRefresh(itemLists);

        // Empty state check
        if (isSearchFiltered && itemLists.isEmpty()) {
            // The warning appears only when a search leaves nothing; a block filter with no
            // results shows an empty list instead.
            this.itemListView.setVisibility(View.GONE);
            SightWarning sightWarning = DataStorage.getInstance().getWarningByTag("Item_Search_Blank");
            this.warning.setWarning(sightWarning);
            this.warning.setVisibility(View.VISIBLE);
        } else {
            this.itemListView.setVisibility(View.VISIBLE);
            this.warning.setVisibility(View.GONE);
        }
    }

    // Extract item information so we can filter them
    public List<ArmoryChestItemListAdapter.EquipSlotCategoryItemList> getItemLists(List<ItemListDto.FullItem> items) {
        // Build out our keys so we maintain order...
        Map<Integer, List<ItemListDto.FullItem>> itemMap = new LinkedHashMap<>();
        // The LinkedHashMap keeps slots in equipSlotCategories order; the first category for a
        // slot creates its bucket, and categories with no slot or no icon create none.
        for (EquipSlotCategory esc : this.equipSlotCategories) {
            if(itemMap.get(esc.slot) == null && esc.slot != null && esc.icon != null && !esc.icon.isEmpty()) {
                itemMap.put(esc.slot, new ArrayList<ItemListDto.FullItem>());
            }
        }
        
        // Add in our items
        for (ItemListDto.FullItem item: items) {
            // Items whose slot has no bucket are left out of every list.
            List<ItemListDto.FullItem> ourList = itemMap.get(item.itemDetails.equipSlotCategory.slot);
            if (ourList != null) {
                ourList.add(item);
            }
        }

        // One entry per bucket, in map order, including buckets that stayed empty.
        List<ArmoryChestItemListAdapter.EquipSlotCategoryItemList> rv = new ArrayList<>();

        for (Map.Entry<Integer, List<ItemListDto.FullItem>> entry : itemMap.entrySet()) {
            rv.add(new ArmoryChestItemListAdapter.EquipSlotCategoryItemList(entry.getKey(), entry.getValue()));
        }

        return rv;
    }

    // Refresh dropdown list view items
    public void refreshListAdapter() {
        // Walks only the rows currently attached to the RecyclerView, resetting each row's item
        // grid against selectedItems; rows that are not RelativeLayouts, or that throw, are
        // skipped with no action.
        for (int i = 0; i < this.itemListView.getChildCount(); i++) {
            try {
                RelativeLayout row = (RelativeLayout) this.itemListView.getChildAt(i);

                GridView equipGrid = (GridView) row.findViewById(R.id.expandable_items);

                if (equipGrid != null) {
                    ItemListFragment.resetItems(equipGrid, this.selectedItems);
                }
            } catch (Exception e) {
            }
        }
    }
}
