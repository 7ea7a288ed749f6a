/*
 * Shows item icons in a RecyclerView, one cell per item, with no click handling. Items live in
 * BaseRecyclerAdapter's items list, which starts empty. Each bind asks UrlProvider for the icon
 * URL and loads it into the cell's image through ImageUtil.
 */
package com.quanefen.sight.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quanefen.sight.R;
import com.quanefen.sight.common.UrlProvider;
import com.quanefen.sight.dto.ItemListDto;
import com.quanefen.sight.view.util.ImageUtil;

import java.util.ArrayList;

public class ItemListImageAdapter extends BaseRecyclerAdapter {
    private final Context context;

    public ItemListImageAdapter(Context context) {
        super(new ArrayList<ItemListDto.FullItem>());

        this.context = context;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.column_item_image, parent, false);
        return new ItemListImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemListImageViewHolder viewHolder = (ItemListImageViewHolder) holder;

        final ItemListDto.FullItem fullItem = (ItemListDto.FullItem) items.get(position);
        // The icon flag is true only when hq is non-null and equals 1, so a null hq loads the same
        // icon as 0.
        ImageUtil.loadImage(
                context,
                viewHolder.itemImage,
                UrlProvider.getInstance().getItemIconSnQu(
                        context,
                        fullItem.instanceInfo.catalogId,
                        fullItem.instanceInfo.hq != null && fullItem.instanceInfo.hq == 1),
                null,
                null);
    }

    /**
     * Holds the cell's two images, found once when the cell is created.
     */
    private class ItemListImageViewHolder extends RecyclerView.ViewHolder {
        private ImageView frameImage;
        private ImageView itemImage;

        private ItemListImageViewHolder(View itemView) {
            super(itemView);

            itemImage = (ImageView) itemView.findViewById(R.id.img_item);
            frameImage = (ImageView) itemView.findViewById(R.id.img_frame);
        }
    }
}
