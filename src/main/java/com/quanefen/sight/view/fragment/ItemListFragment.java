/*
 * Shows an inventory as one or two filterable item grids plus an optional crystal grid, beside a
 * column of item kind filters and a pop-up column of categories. Setup waits on three flags: the
 * views are bound in onStart, the page is first shown through setUserVisibleHint, and data arrives
 * through a setItems overload; each of these calls setup, so whichever comes last does the work.
 * Kind, category and name filters are reapplied to bag1 and bag2 in filterItemList, which fills
 * the adapters and then picks the warning. The selectedItems list is shared with all three
 * adapters, and the host reports changes to it through onItemClick, onCrystalClick and
 * onSelectionsClear, which disable the other tab while a selection exists.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quanefen.sight.DataStorage;
import com.quanefen.sight.R;
import com.quanefen.sight.SightApplication;
import com.quanefen.sight.common.ui.app.ExpandableGridView;
import com.quanefen.sight.common.ui.app.QUANEFENAppIcon;
import com.quanefen.sight.common.ui.app.LoadingIcon;
import com.quanefen.sight.common.ui.app.Warning;
import com.quanefen.sight.common.util.ResourceUtil;
import com.quanefen.sight.db.methods.CharacterWorldMethods;
import com.quanefen.sight.dto.CharacterWorldDto;
import com.quanefen.sight.dto.ItemListDto;
import com.quanefen.sight.dto.app.SightWarning;
import com.quanefen.sight.dto.game.Element;
import com.quanefen.sight.dto.game.ItemUICategory;
import com.quanefen.sight.dto.game.ItemUIKind;
import com.quanefen.sight.model.CrystalModel;
import com.quanefen.sight.view.adapter.CrystalListAdapter;
import com.quanefen.sight.view.adapter.ItemListAdapter;
import com.quanefen.sight.view.adapter.ItemListCategoryFilterAdapter;
import com.quanefen.sight.view.adapter.ItemListKindFilterAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The kind and category filter adapters call back into this fragment through the two listener
 * interfaces it implements.
 */
public class ItemListFragment extends Fragment implements ItemListKindFilterAdapter.OnItemKindClickListener, ItemListCategoryFilterAdapter.OnItemCategoryClickListener {
  private ItemListAdapter.OnItemClickListener itemClickListener;
  private CrystalListAdapter.OnCrystalClickListener crystalClickListener;

  /**
   * Passed to both item adapters; the value 1 also enables the other-world check in setWarning.
   */
  private int displayType;
  /**
   * Set by setInventory and read only by setWarning to choose the warning; storageType is matched
   * against "bag", "chocoboBagFree" and "chocoboBagPaid".
   */
  private String characterId;
  private String storageType;
  /**
   * Held by reference and given to every adapter, so its size drives the icon colours and enabled
   * states here.
   */
  private List<ItemListDto.FullItem> selectedItems;

  /**
   * A null or empty name means no name filter.
   */
  private String itemNameFilter;
  /**
   * Kind and category filters exclude each other: setting one clears the other, and null means no
   * filter of that type.
   */
  private ItemUIKind itemUIKindFilter;
  private ItemUICategory itemUICategoryFilter;
  /**
   * Loaded in setup; its keys fill the kind column and its values fill the category column on a
   * long press.
   */
  private Map<ItemUIKind, List<ItemUICategory>> itemKindCategoryMap;

  /**
   * Starts non-null because setup and filterItemList read it before any data arrives; a null bag2
   * means only one grid is used.
   */
  private List<ItemListDto.FullItem> bag1 = new ArrayList<>();
  private List<ItemListDto.FullItem> bag2;
  /**
   * Null hides the crystal tab and its divider.
   */
  private CrystalModel crystal;

  private boolean isPremium;
  private CharacterWorldDto characterWorld;

  /**
   * setup runs only when all three flags are true.
   */
  private boolean isFragmentInitialized = false;
  private boolean isFragmentDisplayed = false;
  private boolean isDataInitialized = false;

  // for fragment view
  private LoadingIcon progressBar;
  private Warning warning;
  private NestedScrollView filterView;

  private RecyclerView itemKindFilterView;
  private ItemListKindFilterAdapter itemKindFilterAdapter;
  private QUANEFENAppIcon allKindsIcon;
  private QUANEFENAppIcon crystalIcon;

  private RecyclerView itemCategoryFilterView;
  private ItemListCategoryFilterAdapter itemCategoryFilterAdapter;

  private ExpandableGridView itemList1View;
  private ItemListAdapter itemList1Adapter;
  private RelativeLayout itemList1EmptyIcon;

  private View separator;

  private ExpandableGridView itemList2View;
  private ItemListAdapter itemList2Adapter;
  private RelativeLayout itemList2EmptyIcon;

  private GridView crystalListView;
  private CrystalListAdapter crystalListAdapter;
  /**
   * One column more than the crystal keys of the first element, e.g. 3 keys give 4 columns; 0 when
   * there are no elements.
   */
  private int crystalColumnCount;

  /**
   * Set by the other-world warning; once true, selectCrystal stops before switching from the item
   * grids to the crystal grid.
   */
  private boolean shouldHideCrystalList = false;

  /**
   * The fields are set directly on the new instance, and the premium flag and the character world
   * are read once here at creation.
   */
  public static ItemListFragment newInstance(int displayType, ItemListAdapter.OnItemClickListener itemClickListener, CrystalListAdapter.OnCrystalClickListener crystalClickListener, List<ItemListDto.FullItem> selectedItems) {
    ItemListFragment itemListFragment = new ItemListFragment();
    itemListFragment.displayType = displayType;
    itemListFragment.itemClickListener = itemClickListener;
    itemListFragment.crystalClickListener = crystalClickListener;
    itemListFragment.selectedItems = selectedItems;
    itemListFragment.isPremium = SightApplication.getInstance().isPremium();
    itemListFragment.characterWorld = CharacterWorldMethods.readCharacterWorld();
    return itemListFragment;
  }

  /**
   * Updates check marks only on the child views the grid currently holds. Each child's tag is its
   * item, and the check image is shown when selectedItems contains that item. A child that is not
   * a RelativeLayout, or whose tag is not an item, throws and is skipped by the catch.
   */
  public static void resetItems(GridView gridView, List<ItemListDto.FullItem> selectedItems) {
    for (int j = 0; j < gridView.getChildCount(); j++) {
      try {
        RelativeLayout relativeLayout = (RelativeLayout) gridView.getChildAt(j);
        ItemListDto.FullItem item = (ItemListDto.FullItem) relativeLayout.getTag();
        ImageView imageView = relativeLayout.findViewById(R.id.img_check);
        if (imageView != null) {
          imageView.setVisibility(selectedItems.contains(item) ? View.VISIBLE : View.GONE);
        }
      } catch (Exception e) {
        // do nothing
      }
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_item_list, container, false);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // View が再生成された際に改めて初期化する
    isFragmentInitialized = false;
  }

  @Override
  public void onStart() {
    super.onStart();

    if (isFragmentInitialized) {
      return;
    }

    progressBar = getView().findViewById(R.id.progress_bar);
    progressBar.setVisibility(View.VISIBLE);
    warning = getView().findViewById(R.id.warning);

    filterView = getView().findViewById(R.id.view_filter);
    filterView.setVisibility(View.GONE);

    itemKindFilterView = getView().findViewById(R.id.recycler_kind_filter);
    itemKindFilterView.setLayoutManager(new LinearLayoutManager(getContext()));
    itemKindFilterAdapter = new ItemListKindFilterAdapter(getContext(), this);
    itemKindFilterView.setAdapter(itemKindFilterAdapter);

    itemCategoryFilterView = getView().findViewById(R.id.recycler_category_filter);
    itemCategoryFilterView.setLayoutManager(new LinearLayoutManager(getContext()));
    itemCategoryFilterAdapter = new ItemListCategoryFilterAdapter(getContext(), this);
    itemCategoryFilterView.setAdapter(itemCategoryFilterAdapter);

    allKindsIcon = getView().findViewById(R.id.icon_items_all);
    // All-kinds starts highlighted because no filter is active at first.
    allKindsIcon.setTextColor(ResourceUtil.getColor(getContext(), "ItemCategoryIconActiveColor"));
    allKindsIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        selectAllKinds();
      }
    });
    crystalIcon = getView().findViewById(R.id.icon_items_crystal);
    crystalIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        selectCrystal();
      }
    });

    itemList1View = getView().findViewById(R.id.grid_items_1);
    // Both item grids share the same click listener and selectedItems list, so a selection in
    // either shows in both.
    itemList1Adapter = new ItemListAdapter(getContext(), displayType, itemClickListener, selectedItems);
    itemList1View.setAdapter(itemList1Adapter);
    itemList1View.setExpanded(true);
    itemList1EmptyIcon = getView().findViewById(R.id.icon_items_1_empty);

    separator = getView().findViewById(R.id.divider);

    itemList2View = getView().findViewById(R.id.grid_items_2);
    itemList2Adapter = new ItemListAdapter(getContext(), displayType, itemClickListener, selectedItems);
    itemList2View.setAdapter(itemList2Adapter);
    itemList2View.setExpanded(true);
    itemList2EmptyIcon = getView().findViewById(R.id.icon_items_2_empty);

    crystalListView = getView().findViewById(R.id.grid_crystal);
    crystalListAdapter = new CrystalListAdapter(getContext(), crystalClickListener, selectedItems);
    crystalListView.setAdapter(crystalListAdapter);

    // The flag is set before setup so that, if data and visibility came earlier, this call
    // completes setup.
    isFragmentInitialized = true;
    setup();
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);

    if (isVisibleToUser && !isFragmentDisplayed) {
      isFragmentDisplayed = true;
      setup();
    }
  }

  /**
   * Runs only when the view is bound, the page has been shown, data is set, and the fragment is
   * still added to a live activity. Example: setItems before the page is shown returns here; the
   * later setUserVisibleHint(true) finishes the setup.
   */
  private void setup() {
    if (!isFragmentInitialized
      || !isFragmentDisplayed
      || !isDataInitialized
      || getActivity() == null
      || getActivity().isFinishing()
      || isRemoving()
      || isDetached()
      || !isAdded()) {
      return;
    }

    itemKindCategoryMap = DataStorage.getInstance().getItemCategories();
    itemKindFilterAdapter.setItemsAndRefresh(new ArrayList<>(itemKindCategoryMap.keySet()));

    // Sets a default warning based on whether bag1 holds anything; filterItemList through
    // selectAllKinds then sets the final one.
    SightWarning englishWarning = DataStorage.getInstance().getWarningByTag(bag1.size() > 0 ? "Item_Search_Blank" : "Item_List_Blank");
    warning.setWarning(englishWarning);

    crystalIcon.setVisibility(crystal != null ? View.VISIBLE : View.GONE);
    getView().findViewById(R.id.divider_crystal).setVisibility(crystal != null ? View.VISIBLE : View.GONE);
    // The crystal grid gets a column count and data only when a crystal model exists.
    if (crystal != null) {
      crystalListView.setNumColumns(crystalColumnCount);
      crystalListAdapter.setItemsAndRefresh(crystal.list);
    }

    // Hides the progress bar at the first layout pass of the first grid after setup; the listener
    // removes itself so it runs once.
    itemList1View.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
      @Override
      public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        progressBar.setVisibility(View.GONE);
        itemList1View.removeOnLayoutChangeListener(this);
      }
    });

    // Clears the filters and runs the first filtering, which fills the grids and chooses the
    // warning.
    selectAllKinds();

    filterView.setVisibility(View.VISIBLE);
  }

  /**
   * Shows the unfiltered item grids; the crystal tab takes the disabled colour while items are
   * selected.
   */
  private void selectAllKinds() {
    itemUIKindFilter = null;
    itemUICategoryFilter = null;

    allKindsIcon.setTextColor(ResourceUtil.getColor(getContext(), "ItemCategoryIconActiveColor"));
    crystalIcon.setTextColor(ResourceUtil.getColor(getContext(), selectedItems.size() > 0 ? "ItemCategoryIconDisableColor" : "ItemCategoryIconBaseColor"));

    itemKindFilterAdapter.select(null);

    itemList1View.setVisibility(View.VISIBLE);
    // The second grid is shown only when a second bag exists.
    if (bag2 != null) {
      itemList2View.setVisibility(View.VISIBLE);
    }

    crystalListView.setVisibility(View.GONE);

    filterItemList();
  }

  /**
   * The icon colours change even when shouldHideCrystalList stops the switch, so the item grids
   * stay on screen in that case.
   */
  private void selectCrystal() {
    crystalIcon.setTextColor(ResourceUtil.getColor(getContext(), "ItemCategoryIconActiveColor"));
    allKindsIcon.setTextColor(ResourceUtil.getColor(getContext(), selectedItems.size() > 0 ? "ItemCategoryIconDisableColor" : "ItemCategoryIconBaseColor"));

    itemKindFilterAdapter.select(null);

    if (shouldHideCrystalList) {
      return;
    }

    itemList1View.setVisibility(View.GONE);
    if (bag2 != null) {
      itemList2View.setVisibility(View.GONE);
    }

    crystalListView.setVisibility(View.VISIBLE);
    itemCategoryFilterView.setVisibility(View.GONE);
  }

  /**
   * Only stored; the values take effect at the next filterItemList through setWarning.
   */
  public void setInventory(String characterId, String storageType) {
    this.characterId = characterId;
    this.storageType = storageType;
  }

  /**
   * Drops items without itemDetails, since filterItemList reads their fields. It clears crystal so
   * the crystal tab is hidden, and it leaves bag2 as it was.
   */
  public void setItems(List<ItemListDto.FullItem> bag1) {
    this.bag1.clear();
    for (ItemListDto.FullItem item : bag1) {
      if (item.itemDetails != null) {
        this.bag1.add(item);
      }
    }
    this.crystal = null;

    isDataInitialized = true;
    setup();
  }

  /**
   * Builds a crystal model from the game elements; with no elements the model is null and the
   * column count is 0.
   */
  public void setItems(List<ItemListDto.FullItem> bag1, List<ItemListDto.FullItem> crystal) {
    this.bag1.clear();
    for (ItemListDto.FullItem item : bag1) {
      if (item.itemDetails != null) {
        this.bag1.add(item);
      }
    }

    List<Element> elementList = DataStorage.getInstance().getElements();
    this.crystalColumnCount = elementList.size() > 0 ? elementList.get(0).crystalKeys.size() + 1 : 0;
    this.crystal = elementList.size() > 0 ? new CrystalModel(elementList, crystal) : null;

    isDataInitialized = true;
    setup();
  }

  /**
   * A null bag2 or crystal keeps the earlier value. The second grid may not exist yet if this runs
   * before onStart, hence the null check.
   */
  public void setItems(List<ItemListDto.FullItem> bag1, List<ItemListDto.FullItem> bag2, List<ItemListDto.FullItem> crystal) {
    this.bag1.clear();
    for (ItemListDto.FullItem item : bag1) {
      if (item.itemDetails != null) {
        this.bag1.add(item);
      }
    }

    if (bag2 != null) {
      this.bag2 = new ArrayList<>();
      for (ItemListDto.FullItem item : bag2) {
        if (item.itemDetails != null) {
          this.bag2.add(item);
        }
      }
      if (itemList2View != null) {
        itemList2View.setVisibility(View.VISIBLE);
      }
    }

    if (crystal != null) {
      List<Element> elementList = DataStorage.getInstance().getElements();
      this.crystalColumnCount = elementList.size() > 0 ? elementList.get(0).crystalKeys.size() + 1 : 0;
      this.crystal = elementList.size() > 0 ? new CrystalModel(elementList, crystal) : null;
    }

    isDataInitialized = true;
    setup();
  }

  @Override
  public void onItemKindClick(ItemUIKind itemUIKind) {
    itemUIKindFilter = itemUIKind;
    itemUICategoryFilter = null;

    allKindsIcon.setTextColor(ResourceUtil.getColor(getContext(), "ItemCategoryIconBaseColor"));
    crystalIcon.setTextColor(ResourceUtil.getColor(getContext(), selectedItems.size() > 0 ? "ItemCategoryIconDisableColor" : "ItemCategoryIconBaseColor"));

    // filterItemList also closes the category column.
    filterItemList();

    itemList1View.setVisibility(View.VISIBLE);
    if (bag2 != null) {
      itemList2View.setVisibility(View.VISIBLE);
    }

    crystalListView.setVisibility(View.GONE);
  }

  @Override
  public void onItemKindLongClick(ItemUIKind itemUIKind) {
    allKindsIcon.setTextColor(ResourceUtil.getColor(getContext(), "ItemCategoryIconBaseColor"));
    crystalIcon.setTextColor(ResourceUtil.getColor(getContext(), "ItemCategoryIconBaseColor"));

    List<ItemUICategory> itemUICategoryList = itemKindCategoryMap.get(itemUIKind);
    itemCategoryFilterAdapter.setItemsAndRefresh(itemUICategoryList);
    itemCategoryFilterView.scrollToPosition(0);
    itemCategoryFilterView.setVisibility(View.VISIBLE);
  }

  @Override
  public void onItemCategoryClick(ItemUICategory itemUICategory) {
    itemUICategoryFilter = itemUICategory;
    itemUIKindFilter = null;

    filterItemList();

    itemList1View.setVisibility(View.VISIBLE);
    if (bag2 != null) {
      itemList2View.setVisibility(View.VISIBLE);
    }

    crystalListView.setVisibility(View.GONE);
  }

  /**
   * Called by the host after the item selection changes; the crystal tab is greyed and disabled
   * while any item is selected.
   */
  public void onItemClick() {
    crystalIcon.setTextColor(ResourceUtil.getColor(getContext(), selectedItems.size() > 0 ? "ItemCategoryIconDisableColor" : "ItemCategoryIconBaseColor"));
    crystalIcon.setEnabled(selectedItems.size() == 0);
  }

  /**
   * Mirror of onItemClick for crystals: all-kinds and the kind column are disabled while anything
   * is selected.
   */
  public void onCrystalClick() {
    allKindsIcon.setTextColor(ResourceUtil.getColor(getContext(), selectedItems.size() > 0 ? "ItemCategoryIconDisableColor" : "ItemCategoryIconBaseColor"));
    allKindsIcon.setEnabled(selectedItems.size() == 0);

    itemKindFilterAdapter.enable(selectedItems.size() == 0);
  }

  /**
   * Re-enables both tabs and the kind column. All-kinds is highlighted only when the item grid
   * shows with no kind or category filter; crystal is highlighted only when its grid is visible.
   */
  public void onSelectionsClear() {
    allKindsIcon.setTextColor(ResourceUtil.getColor(getContext(), itemList1View.getVisibility() == View.VISIBLE && itemUIKindFilter == null && itemUICategoryFilter == null ? "ItemCategoryIconActiveColor" : "ItemCategoryIconBaseColor"));
    allKindsIcon.setEnabled(true);

    itemKindFilterAdapter.enable(true);

    crystalIcon.setTextColor(ResourceUtil.getColor(getContext(), crystalListView.getVisibility() != View.VISIBLE ? "ItemCategoryIconBaseColor" : "ItemCategoryIconActiveColor"));
    crystalIcon.setEnabled(true);
  }

  /**
   * bag2 is refilled only when both the new and the current bag2 are non-null, so this cannot add
   * or remove the second grid.
   */
  public void onUpdateListings(List<ItemListDto.FullItem> bag1, List<ItemListDto.FullItem> bag2) {
    this.bag1.clear();
    for (ItemListDto.FullItem item : bag1) {
      if (item.itemDetails != null) {
        this.bag1.add(item);
      }
    }

    if (bag2 != null && this.bag2 != null) {
      this.bag2.clear();
      for (ItemListDto.FullItem item : bag2) {
        if (item.itemDetails != null) {
          this.bag2.add(item);
        }
      }
    }

    filterItemList();

    onSelectionsClear();
  }

  /**
   * Rebuilds the crystal model from the current elements; the adapter is refreshed only when a
   * model was built.
   */
  public void onUpdateCrystals(List<ItemListDto.FullItem> crystal) {
    List<Element> elementList = DataStorage.getInstance().getElements();
    this.crystalColumnCount = elementList.size() > 0 ? elementList.get(0).crystalKeys.size() + 1 : 0;
    this.crystal = elementList.size() > 0 ? new CrystalModel(elementList, crystal) : null;
    if (this.crystal != null) {
      crystalListAdapter.setItemsAndRefresh(this.crystal.list);
    }

    onSelectionsClear();
  }

  /**
   * The name is always stored; filtering waits for all three flags, and setup later applies it
   * through selectAllKinds.
   */
  public void onItemNameFilterUpdate(String itemNameFilter) {
    this.itemNameFilter = itemNameFilter;

    if (isFragmentInitialized && isFragmentDisplayed && isDataInitialized) {
      filterItemList();
    }
  }

  /**
   * An item passes only if it matches the kind, the category and the name filter. Kind and
   * category are compared by key; the name is a case-insensitive substring match, e.g. "pot"
   * matches "Hi-Potion".
   */
  private void filterItemList() {
    List<ItemListDto.FullItem> filteredItems = new ArrayList<>();
    for (ItemListDto.FullItem item : bag1) {
      if (itemUIKindFilter != null && !item.itemDetails.uiCategory.kind.key.equals(itemUIKindFilter.key)) {
        continue;
      }

      if (itemUICategoryFilter != null && !item.itemDetails.uiCategory.key.equals(itemUICategoryFilter.key)) {
        continue;
      }

      if (itemNameFilter != null && !itemNameFilter.isEmpty() && !item.itemDetails.name.toLowerCase().contains(itemNameFilter.toLowerCase())) {
        continue;
      }

      filteredItems.add(item);
    }

    itemList1Adapter.setItemsAndRefresh(filteredItems);

    List<ItemListDto.FullItem> filteredItems2 = new ArrayList<>();
    if (bag2 != null) {
      for (ItemListDto.FullItem item : bag2) {
        if (itemUIKindFilter != null && !item.itemDetails.uiCategory.kind.key.equals(itemUIKindFilter.key)) {
          continue;
        }

        if (itemUICategoryFilter != null && !item.itemDetails.uiCategory.key.equals(itemUICategoryFilter.key)) {
          continue;
        }

        if (itemNameFilter != null && !itemNameFilter.isEmpty() && !item.itemDetails.name.toLowerCase().contains(itemNameFilter.toLowerCase())) {
          continue;
        }

        filteredItems2.add(item);
      }

      itemList2Adapter.setItemsAndRefresh(filteredItems2);

      // Each grid's empty icon shows only when that grid is empty and the other is not; when both
      // are empty, the warning covers the case instead.
      itemList1EmptyIcon.setVisibility(filteredItems.isEmpty() && !filteredItems2.isEmpty() ? View.VISIBLE : View.GONE);
      itemList2EmptyIcon.setVisibility(filteredItems.isEmpty() || !filteredItems2.isEmpty() ? View.GONE : View.VISIBLE);
    }

    // Any filtering closes the category column.
    itemCategoryFilterView.setVisibility(View.GONE);

    setWarning(filteredItems, filteredItems2);
  }

  /**
   * Shows one message in priority order: the other-world notice, then empty inventory, then no
   * matching items. Otherwise it hides the warning and shows the separator only when there are two
   * grids.
   */
  private void setWarning(List<ItemListDto.FullItem> filteredItems, List<ItemListDto.FullItem> filteredItems2) {
    // show "not on current world" messaging
    if (displayType == 1
      && !characterWorld.currentWorld.equals(characterWorld.world)
      && characterId != null
      && storageType != null
      && characterId.equals(SightApplication.getInstance().getMyCharacterId())) {
      // The "bag" storage type gets the player bag text; any other storage type gets the chocobo
      // bag text.
      SightWarning wktWarning = DataStorage.getInstance().getWarningByTag(storageType.equals("bag") ? "Market_SellList_Ng_Wkt_PlayerBag" : "Market_SellList_Ng_Wkt_ChocoboBag");
      warning.setWarning(wktWarning, null, null);
      warning.setVisibility(View.VISIBLE);
      separator.setVisibility(View.GONE);

      // Returning here skips the emptiness checks, so the other-world notice stays in place
      // whatever the lists hold.
      shouldHideCrystalList = true;
      return;
    }

    // show empty messaging
    if (bag1.isEmpty() && (bag2 == null || bag2.isEmpty())) {
      // A storage type not in the switch keeps this default tag.
      String warningTag = "Item_List_Blank";
      Map<String, List<String>> replaceMap = null;

      if (characterId != null && storageType != null) {
        switch (storageType) {
          case "bag":
            if (characterId.equals(SightApplication.getInstance().getMyCharacterId())) {
              warningTag = "Item_List_Blank";
            } else {
              warningTag = "Item_List_Retainer_Blank";
            }
            break;
          case "chocoboBagFree":
            warningTag = "Item_List_Chocobo_Blank";
            break;
          case "chocoboBagPaid":
            // Non-premium users get a message whose ButtonAction placeholder is filled from a
            // string resource.
            if (!isPremium) {
              warningTag = "Item_List_Chocobo2_Free_Blank";
              String visitMe = getString(R.string.LANG_lodestone);
              replaceMap = new HashMap<>();
              replaceMap.put("ButtonAction", Collections.singletonList(visitMe));
            } else {
              warningTag = "Item_List_Chocobo_Blank";
            }
            break;
        }
      }

      SightWarning englishWarning = DataStorage.getInstance().getWarningByTag(warningTag);
      warning.setWarning(englishWarning, replaceMap, null);
      warning.setVisibility(View.VISIBLE);
      separator.setVisibility(View.GONE);

      return;
    }

    // show no results messaging
    if (filteredItems.isEmpty() && filteredItems2.isEmpty()) {
      // With a name filter the search message is used; otherwise the message names the active
      // category, or the kind if no category is set, through the Icon and MessageMain
      // placeholders.
      SightWarning englishWarning = DataStorage.getInstance().getWarningByTag((itemNameFilter != null && !itemNameFilter.isEmpty()) ? "Item_Search_Blank" : "Item_List_Category_Blank");

      Map<String, List<String>> replaceMap = null;
      if (itemNameFilter == null || itemNameFilter.isEmpty()) {
        replaceMap = new HashMap<>();
        replaceMap.put("Icon", Collections.singletonList(itemUICategoryFilter != null ? itemUICategoryFilter.icon : itemUIKindFilter.icon));
        replaceMap.put("MessageMain", Collections.singletonList(itemUICategoryFilter != null ? itemUICategoryFilter.name : itemUIKindFilter.name));
      }

      warning.setWarning(englishWarning, replaceMap, null);
      warning.setVisibility(View.VISIBLE);
      separator.setVisibility(View.GONE);
    } else {
      warning.setVisibility(View.GONE);
      separator.setVisibility(bag2 != null ? View.VISIBLE : View.GONE);
    }
  }

  /**
   * Same as refreshListAdapter(true).
   */
  public void refreshListAdapter() {
    refreshListAdapter(true);
  }

  /**
   * Updates check marks on the item views already on screen rather than rebinding the item grids;
   * the crystal adapter is rebound only when asked.
   */
  public void refreshListAdapter(boolean refreshCrystals) {
    // reset check marks on the visible item views
    resetItems(itemList1View, selectedItems);

    if (bag2 != null) {
      resetItems(itemList2View, selectedItems);
    }

    if (refreshCrystals) {
      crystalListAdapter.notifyDataSetChanged();
    }
  }

  /**
   * Returns to the loading state: empty grids, no second bag or crystals, filter column and
   * warning hidden, progress shown until the next setItems runs setup.
   */
  public void resetListAdapter() {
    bag1 = new ArrayList<>();
    bag2 = null;
    crystal = null;

    itemList1Adapter.setItemsAndRefresh(bag1);
    itemList2Adapter.setItemsAndRefresh(new ArrayList<>());

    filterView.setVisibility(View.GONE);
    warning.setVisibility(View.GONE);
    progressBar.setVisibility(View.VISIBLE);
  }
}
