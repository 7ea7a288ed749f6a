/*
 * Shows one row per equipment slot. Each row holds that slot's items in a grid, drawn by a new
 * ItemListAdapter that shares this adapter's display type, click listener and selected-item list.
 * A slot with no items hides the grid and shows an empty frame instead, using the slot's icon
 * found in the categories given to setEquipSlotCategories.
 */
package com.quanefen.sight.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.quanefen.sight.R;
import com.quanefen.sight.common.ui.app.ExpandableGridView;
import com.quanefen.sight.common.ui.app.QUANEFENAppIcon;
import com.quanefen.sight.common.util.ResourceUtil;
import com.quanefen.sight.dto.ItemListDto;
import com.quanefen.sight.dto.game.EquipSlotCategory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.collections4.Predicate;

/**
 * 装備スロットごとのアイテムリストを表示するアダプタクラス.
 */
public class ArmoryChestItemListAdapter extends BaseRecyclerAdapter {
    /** コンテキストオブジェクト. */
    private final Context context;

    /** 表示タイプ. */
    private final int displayType;

    /** アイテムリストクリックリスナ. */
    private final ItemListAdapter.OnItemClickListener listener;

    /**
     * Used only to find the empty-state icon; while this is empty, no icon is found and the empty
     * icon is left unchanged.
     */
    private List<EquipSlotCategory> equipSlotCategories = new ArrayList<>();

    /**
     * This same list reference is passed to every nested ItemListAdapter, so all rows share one
     * selection list.
     */
    private final List<ItemListDto.FullItem> selectedItems;

    /**
     * Row model pairing a slot number with its items; the rows put into items must be of this
     * type, because onBindViewHolder casts each one.
     */
    public static class EquipSlotCategoryItemList implements Serializable {
        public Integer slot;
        public List<ItemListDto.FullItem> items;

        public EquipSlotCategoryItemList(Integer slot, List<ItemListDto.FullItem> items) {
            this.slot = slot;
            this.items = items;
        }
    }

    public ArmoryChestItemListAdapter(Context context, int displayType, ItemListAdapter.OnItemClickListener listener, List<ItemListDto.FullItem> selectedItems) {
        super(new ArrayList<Object>());
        this.context = context;
        this.displayType = displayType;
        this.listener = listener;
        this.selectedItems = selectedItems;
    }

    public void setEquipSlotCategories(List<EquipSlotCategory> equipSlotCategories) {
        // Stores the reference and does not refresh the view, so call it before the rows are bound
        // if empty slots should show their icons.
        this.equipSlotCategories = equipSlotCategories;
    }

    public class ArmoryChestItemListViewHolder extends RecyclerView.ViewHolder {
        private ExpandableGridView itemListView;
        private RelativeLayout emptyFrame;
        private QUANEFENAppIcon emptyIcon;
        private View separatorView;

        public ArmoryChestItemListViewHolder(View v) {
            super(v);
            itemListView = v.findViewById(R.id.expandable_items);
            emptyFrame = v.findViewById(R.id.frame_empty);
            emptyIcon = v.findViewById(R.id.icon_empty);
            separatorView = v.findViewById(R.id.view_separator);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.equip_slot_category_item_list, parent, false);
        return new ArmoryChestItemListViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ArmoryChestItemListViewHolder armoryChestItemListViewHolder = (ArmoryChestItemListViewHolder) holder;
        final EquipSlotCategoryItemList itemList = (EquipSlotCategoryItemList) items.get(position);
        // Each bind creates a new grid adapter, so items from a previous slot never linger in a
        // recycled row.
        ItemListAdapter adapter = new ItemListAdapter(context, displayType, listener, selectedItems);

        armoryChestItemListViewHolder.itemListView.setExpanded(true);
        armoryChestItemListViewHolder.itemListView.setAdapter(adapter);
        if (!itemList.items.isEmpty()) {
            adapter.setItemsAndRefresh(itemList.items);
        } else {
            // Takes the first category whose slot equals this row's slot and whose icon is
            // non-null; it gives null if there is no match.
            EquipSlotCategory equipSlotInfo = IterableUtils.find(equipSlotCategories, new Predicate<EquipSlotCategory>() {
                @Override
                public boolean evaluate(EquipSlotCategory object) {
                    return object.slot.equals(itemList.slot) && object.icon != null;
                }
            });
            // The icon is set only for a non-empty icon name; otherwise the empty icon view is
            // left as it is.
            if (equipSlotInfo != null && equipSlotInfo.icon != null && !equipSlotInfo.icon.isEmpty()) {
                armoryChestItemListViewHolder.emptyIcon.setText(ResourceUtil.getResource("string", "ICON_" + equipSlotInfo.icon));
            }
        }
        // The grid and the empty frame are shown in turn, based on whether the slot has items.
        armoryChestItemListViewHolder.itemListView.setVisibility(itemList.items.isEmpty() ? View.GONE : View.VISIBLE);
        armoryChestItemListViewHolder.emptyFrame.setVisibility(itemList.items.isEmpty() ? View.VISIBLE : View.GONE);
        // The last row hides its separator.
        armoryChestItemListViewHolder.separatorView.setVisibility(position == items.size() - 1 ? View.GONE : View.VISIBLE);
    }
}
