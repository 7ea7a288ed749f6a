/*
 * Binds market listings of one category to rows, one listing per row. Each row shows the item's
 * icon, name, a count line and a stain indicator, and forwards taps and long presses to the
 * listener given at construction. The stain category id is read once from DataStorage in the
 * constructor, and each bind compares it against the row's item category.
 */
package com.quanefen.sight.view.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanefen.sight.DataStorage;
import com.quanefen.sight.R;
import com.quanefen.sight.common.UrlProvider;
import com.quanefen.sight.common.ui.app.QUANEFENAppIcon;
import com.quanefen.sight.common.ui.app.ItemMenu;
import com.quanefen.sight.common.util.ResourceUtil;
import com.quanefen.sight.dto.MarketListingByCategoryDto;
import com.quanefen.sight.view.util.ImageUtil;

import java.util.ArrayList;
import java.util.Collections;

public class MarketPurchaseCategoryItemAdapter extends BaseRecyclerAdapter {

    private final Context context;
    /**
     * Category id of the stain category, used together with the item's canDye flag to decide
     * whether a row shows the stain indicator.
     */
    private final int stainCategory;
    private final OnItemClickListener listener;

    public MarketPurchaseCategoryItemAdapter(Context context, OnItemClickListener listener) {
        super(new ArrayList<MarketListingByCategoryDto.FullMarketListingByCategory>());
        this.context = context;
        this.listener = listener;
        // Read once for each adapter instance, so every row bound later compares against this same
        // value.
        this.stainCategory = DataStorage.getInstance().getDownloadDefineInteger("ITEM_CATEGORY_STAIN");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MarketPurchaseCategoryItemViewHolder(LayoutInflater.from(context).inflate(R.layout.row_market_purchase_category_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final MarketPurchaseCategoryItemViewHolder itemHolder = (MarketPurchaseCategoryItemViewHolder) holder;
        // The cast holds because the constructor seeds the base list with
        // FullMarketListingByCategory entries.
        final MarketListingByCategoryDto.FullMarketListingByCategory listing = (MarketListingByCategoryDto.FullMarketListingByCategory) items.get(position);

        // The HQ flag is true only when hq is non-null and equals 1, so null or any other value
        // requests the normal icon.
        ImageUtil.loadImage(context, itemHolder.itemImageView, UrlProvider.getInstance()
                .getItemIconSnQu(context, listing.catalogId, listing.item.hq != null && listing.item.hq == 1), null, null);

        itemHolder.itemTextView.setText(listing.item.name);
        // The count becomes the single string argument of the "p002_header_items" resource; for
        // example, a count of 12 is passed as "12".
        itemHolder.countTextView.setText(ResourceUtil.getString(context, "p002_header_items", Collections.singletonList(String.valueOf(listing.count))));

        // The indicator is hidden only when both tests fail: the item can't be dyed and is not in
        // the stain category. For example, canDye false with category equal to stainCategory still
        // shows it.
        if(!listing.item.canDye && (listing.item.category != stainCategory)) {
            itemHolder.stainView.setVisibility(View.GONE);

        } else {
            itemHolder.stainFrameIcon.setTextColor(ResourceUtil.getColor(context, "ItemIconPaintIconBaseColor"));
            // The content glyph is transparent when there is no stain, no color, or the color is
            // "0". Because rows are recycled, both branches set the visibility and colors so that
            // a previous row's stain never carries over.
            itemHolder.stainContentIcon.setTextColor(listing.stain != null && listing.stain.color != null && !listing.stain.color.equals("0")
                    ? ResourceUtil.getColor(listing.stain.color) : ContextCompat.getColor(context, android.R.color.transparent));
            itemHolder.stainView.setVisibility(View.VISIBLE);
        }
        // The listener is swapped on every bind and captures the final listing, so a recycled row
        // reports the listing it shows now.
        itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(listing);
                }
            }
        });
        // A fresh ItemMenu anchored on the row is built on each bind and is only handed to the
        // listener when the row is long-pressed.
        final ItemMenu menu  = new ItemMenu(context, itemHolder.itemView);

        itemHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onItemLongClick(menu, listing);
                // Returning true consumes the long press, so the ordinary click listener does not
                // also fire.
                return true;
            }
        });
    }

    /**
     * Looks up the row's child views once at inflation so that binds only assign values.
     */
    private class MarketPurchaseCategoryItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView itemImageView;
        private TextView itemTextView;
        private TextView countTextView;
        private RelativeLayout stainView;
        private QUANEFENAppIcon stainFrameIcon;
        private QUANEFENAppIcon stainContentIcon;

        private MarketPurchaseCategoryItemViewHolder(View itemView) {
            super(itemView);
            itemImageView   = (ImageView) itemView.findViewById(R.id.img_item);
            itemTextView    = (TextView) itemView.findViewById(R.id.txt_item);
            countTextView   = (TextView) itemView.findViewById(R.id.txt_count);
            stainView   = (RelativeLayout) itemView.findViewById(R.id.view_stain);
            stainFrameIcon   = (QUANEFENAppIcon) itemView.findViewById(R.id.icon_frame);
            stainContentIcon   = (QUANEFENAppIcon) itemView.findViewById(R.id.icon_content);
        }
    }

    /**
     * Receives the bound listing on tap, and on long press also receives the menu built for that
     * row.
     */
    public interface OnItemClickListener {
        void onItemClick(MarketListingByCategoryDto.FullMarketListingByCategory listing);
        void onItemLongClick(ItemMenu menu, MarketListingByCategoryDto.FullMarketListingByCategory listing);
    }
}
