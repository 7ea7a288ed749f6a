/*
 * Lists item search results as rows. Each row shows a gradient and icon taken from the item's
 * search category, plus the item name. Tapping a row passes the bound Item to the listener given
 * at construction.
 */
package com.quanefen.sight.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quanefen.sight.R;
import com.quanefen.sight.common.ui.app.QUANEFENAppIcon;
import com.quanefen.sight.common.ui.app.QUANEFENTextView;
import com.quanefen.sight.common.ui.app.RoundedCornersRelativeLayout;
import com.quanefen.sight.common.util.ResourceUtil;
import com.quanefen.sight.dto.game.Item;

import java.util.ArrayList;

public class MarketPurchaseSearchItemAdapter extends BaseRecyclerAdapter {

    private Context context;
    private OnItemClickListener listener;

    public MarketPurchaseSearchItemAdapter(Context context, OnItemClickListener listener) {
        super(new ArrayList<Item>());
        this.context    = context;
        this.listener   = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MarketPurchaseSearchItemViewHolder(LayoutInflater.from(context).inflate(R.layout.row_market_purchase_search_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MarketPurchaseSearchItemViewHolder itemHolder = (MarketPurchaseSearchItemViewHolder) holder;

        // Relies on the base list holding only Item entries, as seeded by the constructor.
        final Item searchItem = (Item) items.get(position);
        // The top and bottom gradient colors come from the block of the item's search category, so
        // itemSearchCategory and its block must be non-null for every item.
        itemHolder.categoryIconLayout.setGradient(ResourceUtil.getColor(context, searchItem.itemSearchCategory.block.bgTopColor)
            , ResourceUtil.getColor(context, searchItem.itemSearchCategory.block.bgBottomColor));
        // The icon glyph is the string resource named "ICON_" followed by the category's icon
        // value.
        itemHolder.categoryIcon.setText(ResourceUtil.getString(context, "ICON_" + searchItem.itemSearchCategory.icon, null));
        itemHolder.itemTextView.setText(searchItem.name);

        itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Called without a null check, so this adapter expects a non-null listener from
                // its constructor.
                listener.onSearchItemClick(searchItem);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Adds nothing; the count is whatever the base adapter reports for its list.
        return super.getItemCount();
    }

    private class MarketPurchaseSearchItemViewHolder extends RecyclerView.ViewHolder {

        private RoundedCornersRelativeLayout categoryIconLayout;
        private QUANEFENAppIcon categoryIcon;
        private QUANEFENTextView itemTextView;

        public MarketPurchaseSearchItemViewHolder(View itemView) {
            super(itemView);
            categoryIconLayout = (RoundedCornersRelativeLayout) itemView.findViewById(R.id.view_category);
            categoryIcon    = (QUANEFENAppIcon) itemView.findViewById(R.id.icon_category);
            itemTextView    = (QUANEFENTextView) itemView.findViewById(R.id.txt_item);
        }
    }

    public interface OnItemClickListener {
        void onSearchItemClick(Item item);
    }
}
