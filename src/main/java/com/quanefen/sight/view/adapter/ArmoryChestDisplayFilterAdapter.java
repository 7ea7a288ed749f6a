/*
 * Builds a vertical list of equipment filter rows. Each row holds the slot categories that share
 * one block number, and its icons are drawn by a nested icon adapter. setDisplayFilterAndRefresh
 * groups the categories into rows. Clicking a row records its block as the selection, refreshes
 * every row so the highlight moves, and then passes the block to the listener.
 */
package com.quanefen.sight.view.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quanefen.sight.R;
import com.quanefen.sight.common.ui.app.QUANEFENAppIcon;
import com.quanefen.sight.common.util.ResourceUtil;
import com.quanefen.sight.dto.game.EquipSlotCategory;

import java.util.ArrayList;
import java.util.List;

public class ArmoryChestDisplayFilterAdapter extends BaseRecyclerAdapter {
    private final Context context;
    private final OnFilterClickListener listener;
    /**
     * Null until a row is clicked or setSelectedBlock is called; while null, no row is
     * highlighted.
     */
    private Integer selectedBlock;

    public interface OnFilterClickListener {
        void onFilterClick(Integer block);
    }

    public ArmoryChestDisplayFilterAdapter(Context context, OnFilterClickListener listener) {
        super(new ArrayList<Object>());
        this.context = context;
        this.listener = listener;
    }

    public void setDisplayFilterAndRefresh(List<EquipSlotCategory> equipSlotCategories) {
        // Categories are grouped by block. For example, categories a(block 2), b(block 1) and
        // c(block 2) give rows block 1 [b] and block 2 [a, c]. Rows follow ascending block order
        // because SparseArray keeps its keys sorted, and categories keep their input order within
        // a row.
        SparseArray<List<EquipSlotCategory>> filters = new SparseArray<>();
        for (EquipSlotCategory equipSlotCategory : equipSlotCategories) {
            // A category without an icon would have nothing to draw, so it is left out and never
            // creates a row.
            if (equipSlotCategory.icon == null || equipSlotCategory.icon.isEmpty()) {
                continue;
            }
            List<EquipSlotCategory> filter = filters.get(equipSlotCategory.block);
            if (filter == null) {
                filter = new ArrayList<>();
                filter.add(equipSlotCategory);
                filters.put(equipSlotCategory.block, filter);
            } else {
                filter.add(equipSlotCategory);
            }
        }
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < filters.size(); i++) {
            int key = filters.keyAt(i);
            items.add(new ArmoryChestDisplayFilter(key, filters.get(key)));
        }

        setItemsAndRefresh(items);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.row_armory_chest_filter, parent, false);
        return new ArmoryChestDisplayFilterViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ArmoryChestDisplayFilterViewHolder juvenileEquipViewHolder = (ArmoryChestDisplayFilterViewHolder) holder;
        final ArmoryChestDisplayFilter data = (ArmoryChestDisplayFilter) items.get(position);

        // Each bind gives the nested list a new layout manager and icon adapter, so no icon state
        // carries over between recycled rows.
        juvenileEquipViewHolder.iconListView.setLayoutManager(new LinearLayoutManager(context));
        ArmoryChestFilterIconAdapter adapter = new ArmoryChestFilterIconAdapter(context);
        juvenileEquipViewHolder.iconListView.setAdapter(adapter);
        // The Integers are compared by value with equals; a null selectedBlock never matches, so
        // every row stays unhighlighted.
        adapter.setSelected(data.block.equals(selectedBlock));
        adapter.setItemsAndRefresh(data.categories);

        juvenileEquipViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selection is stored and the list refreshed before the listener runs, so the
                // highlight updates whatever the listener does next.
                setSelectedBlock(data.block);
                listener.onFilterClick(data.block);
            }
        });

        // The last row hides its separator.
        juvenileEquipViewHolder.separatorView.setVisibility(position == items.size() - 1 ? View.GONE : View.VISIBLE);
    }

    public void setSelectedBlock(Integer selectedBlock) {
        this.selectedBlock = selectedBlock;
        // A full refresh is needed because both the newly selected row and the previously selected
        // row must be rebound.
        notifyDataSetChanged();
    }

    private class ArmoryChestDisplayFilterViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView iconListView;
        private View separatorView;

        private ArmoryChestDisplayFilterViewHolder(View v) {
            super(v);
            iconListView = v.findViewById(R.id.recycler_icon_list);
            separatorView = v.findViewById(R.id.view_separator);
        }
    }

    private class ArmoryChestFilterIconAdapter extends BaseRecyclerAdapter {
        private final Context context;
        /**
         * One flag for the whole row: every icon in a selected block is drawn in the active color.
         */
        private boolean selected = false;

        private ArmoryChestFilterIconAdapter(Context context) {
            super(new ArrayList<Object>());
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(context).inflate(R.layout.row_armory_chest_filter_icon, parent, false);
            return new ArmoryChestFilterIconViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final ArmoryChestFilterIconViewHolder armoryChestFilterIconViewHolder = (ArmoryChestFilterIconViewHolder) holder;
            EquipSlotCategory data = (EquipSlotCategory) items.get(position);

            QUANEFENAppIcon icon = (QUANEFENAppIcon) armoryChestFilterIconViewHolder.itemView;
            // The icon glyph is found by building the resource name "ICON_" plus the category's
            // icon and looking it up as a string resource.
            icon.setText(ResourceUtil.getResource("string", "ICON_" + data.icon));
            icon.setTextColor(ResourceUtil.getColor(context, selected ? "ItemCategoryIconActiveColor" : "ItemCategoryIconBaseColor"));
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
            notifyDataSetChanged();
        }

        private class ArmoryChestFilterIconViewHolder extends RecyclerView.ViewHolder {
            private ArmoryChestFilterIconViewHolder(View v) {
                super(v);
            }
        }
    }

    private class ArmoryChestDisplayFilter {
        /**
         * Row model: the block number and its categories, in the order setDisplayFilterAndRefresh
         * collected them.
         */
        private Integer block;
        private List<EquipSlotCategory> categories;

        private ArmoryChestDisplayFilter(Integer block, List<EquipSlotCategory> categories) {
            this.block = block;
            this.categories = categories;
        }
    }
}
