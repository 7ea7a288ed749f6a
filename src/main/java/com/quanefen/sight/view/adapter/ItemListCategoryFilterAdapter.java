/*
 * Shows item UI categories as icon-and-name rows in a RecyclerView and reports the tapped category
 * to a listener. The list starts empty and lives in BaseRecyclerAdapter's items field. Each bind
 * reads the category at the position, fills the row's views and rebinds the click.
 */
package com.quanefen.sight.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanefen.sight.R;
import com.quanefen.sight.common.ui.app.QUANEFENAppIcon;
import com.quanefen.sight.common.util.ResourceUtil;
import com.quanefen.sight.dto.game.ItemUICategory;

import java.util.ArrayList;

public class ItemListCategoryFilterAdapter extends BaseRecyclerAdapter {
    private final Context context;
    private final OnItemCategoryClickListener listener;

    public ItemListCategoryFilterAdapter(Context context, OnItemCategoryClickListener listener) {
        super(new ArrayList<ItemUICategory>());

        this.context = context;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_item_list_category_filter, parent, false);
        return new ItemListCategoryFilterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemListCategoryFilterViewHolder viewHolder = (ItemListCategoryFilterViewHolder) holder;

        final ItemUICategory itemUICategory = (ItemUICategory) items.get(position);
        // The icon text comes from a string resource named "ICON_" plus the category's icon value.
        viewHolder.filterIcon.setText(ResourceUtil.getResource("string", "ICON_" + itemUICategory.icon));
        viewHolder.filterTextView.setText(itemUICategory.name);

        // Set again on every bind, so a recycled row reports the category it now shows rather than
        // the one it showed before.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemCategoryClick(itemUICategory);
            }
        });
    }

    /**
     * Looks up the icon and label once, when the row is created, so binds avoid repeated
     * findViewById calls.
     */
    private class ItemListCategoryFilterViewHolder extends RecyclerView.ViewHolder {
        private QUANEFENAppIcon filterIcon;
        private TextView filterTextView;

        private ItemListCategoryFilterViewHolder(View itemView) {
            super(itemView);

            filterIcon = (QUANEFENAppIcon) itemView.findViewById(R.id.icon_filter);
            filterTextView = (TextView) itemView.findViewById(R.id.txt_filter);
        }
    }

    public interface OnItemCategoryClickListener {
        void onItemCategoryClick(ItemUICategory itemUICategory);
    }
}
