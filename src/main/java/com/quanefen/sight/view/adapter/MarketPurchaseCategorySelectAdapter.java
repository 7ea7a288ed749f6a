/*
 * Shows item search groups as a vertical list in which each row has a heading and a grid of that
 * group's categories. The outer RecyclerView adapter binds a group to its row and gives the grid a
 * new inner BaseAdapter that holds the group's categories. A tap on a grid cell goes straight to
 * the OnClickListener passed to the outer adapter, so one listener serves every group.
 */
package com.quanefen.sight.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quanefen.sight.R;
import com.quanefen.sight.common.ui.app.ExpandableGridView;
import com.quanefen.sight.common.ui.app.QUANEFENAppIcon;
import com.quanefen.sight.common.ui.app.RoundedCornersRelativeLayout;
import com.quanefen.sight.common.util.ResourceUtil;
import com.quanefen.sight.dto.game.ItemSearchCategory;
import com.quanefen.sight.model.ItemSearchGroup;

import java.util.ArrayList;
import java.util.List;

public class MarketPurchaseCategorySelectAdapter extends BaseRecyclerAdapter {

    private final Context context;
    private final OnClickListener listener;

    public MarketPurchaseCategorySelectAdapter(Context context, OnClickListener listener) {
        super(new ArrayList<ItemSearchGroup>());
        this.context    = context;
        this.listener   = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MarketPurchaseCategorySelectViewHolder(LayoutInflater.from(context).inflate(R.layout.row_market_purchase_category_select, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MarketPurchaseCategorySelectViewHolder itemHolder = (MarketPurchaseCategorySelectViewHolder) holder;
        // Relies on the base list holding only ItemSearchGroup entries, as seeded by the
        // constructor.
        ItemSearchGroup group = (ItemSearchGroup) items.get(position);

        // The group's kind tag is used directly as the string resource key for the heading, with
        // no format arguments.
        itemHolder.categoryTextView.setText(ResourceUtil.getString(context, group.kind.tag, null));

        // A new grid adapter is made on every bind, so a recycled row never keeps the categories
        // of the group it showed before.
        ItemSearchCategoryAdapter adapter = new ItemSearchCategoryAdapter(context);

        itemHolder.categoryListView.setAdapter(adapter);
        itemHolder.categoryListView.setExpanded(true);
        // The categories are filled in last, after the adapter is attached and expansion is set,
        // and the notify inside redraws the grid with them.
        adapter.setItemsAndRefresh(group.categories);
    }

    private class MarketPurchaseCategorySelectViewHolder extends RecyclerView.ViewHolder {

        private TextView categoryTextView;
        private ExpandableGridView categoryListView;

        private MarketPurchaseCategorySelectViewHolder(View itemView) {
            super(itemView);
            categoryTextView    = (TextView) itemView.findViewById(R.id.txt_category);
            categoryListView    = (ExpandableGridView) itemView.findViewById(R.id.grid_category);
        }
    }

    private class ItemSearchCategoryAdapter extends BaseAdapter {

        private Context context;
        /**
         * Owned by this adapter; its contents are replaced on refresh while the list object itself
         * stays the same.
         */
        private List<ItemSearchCategory> categories = new ArrayList<>();

        private ItemSearchCategoryAdapter(Context context) {
            this.context = context;
        }

        /**
         * Copies the entries into the adapter's own list, so the caller's list can change
         * afterwards without affecting the grid until the next call. A null argument makes addAll
         * throw.
         */
        public void setItemsAndRefresh(List<ItemSearchCategory> categories) {
            this.categories.clear();
            this.categories.addAll(categories);

            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public Object getItem(int position) {
            return categories.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, so ids are not stable when the category list changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ItemSearchCategory category = (ItemSearchCategory) getItem(position);

            // Inflates only when there is no recycled view. The gradient, icon and click listener
            // below are set on every call so a reused cell shows the current category.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.column_item_search_category, parent, false);

            }

            ((RoundedCornersRelativeLayout) convertView.findViewById(R.id.view_layout))
                    .setGradient(ResourceUtil.getColor(context, category.block.bgTopColor), ResourceUtil.getColor(context, category.block.bgBottomColor));
            ((QUANEFENAppIcon) convertView.findViewById(R.id.icon_category))
                    .setText(ResourceUtil.getString(context, "ICON_" + category.icon, null));

            // Captures this call's category, so after reuse the cell reports the category it now
            // shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCategoryClick(category);
                    }
                }
            });

            return convertView;
        }
    }

    public interface OnClickListener {
        void onCategoryClick(ItemSearchCategory category);
    }
}
