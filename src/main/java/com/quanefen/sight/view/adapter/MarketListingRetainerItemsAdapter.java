/*
 * Binds ItemListDto.FullItem entries to rows showing an icon, the name with a quality marker,
 * status icons, a masterpiece label, and either a price breakdown or a mannequin exhibit
 * indicator. Two independent highlight positions exist: selectPosition, set in choice mode and
 * drawn as the selected state, and activePosition, set otherwise and drawn as the activated state.
 * setPosition toggles them and redraws both the new and the previous row, and onBindViewHolder
 * derives each row's state from these two fields. Taps and long taps go to OnClickListener with
 * the item and the position it was bound at.
 */
package com.quanefen.sight.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanefen.sight.DataStorage;
import com.quanefen.sight.R;
import com.quanefen.sight.common.UrlProvider;
import com.quanefen.sight.common.ui.app.QUANEFENAppIcon;
import com.quanefen.sight.common.ui.app.ItemMenu;
import com.quanefen.sight.common.util.ItemUtil;
import com.quanefen.sight.common.util.NumberUtil;
import com.quanefen.sight.common.util.ResourceUtil;
import com.quanefen.sight.dto.ItemListDto;
import com.quanefen.sight.view.util.ImageUtil;

import java.util.ArrayList;
import java.util.Collections;

/**
 * マーケット出品リテイナーのアイテム選択のAdapter
 */

public class MarketListingRetainerItemsAdapter extends BaseRecyclerAdapter {
    private final Context context;
    private final OnClickListener listener;
    /**
     * Read once from DataStorage in the constructor and handed to ItemUtil.setStatusIcon for every
     * row.
     */
    private final int itemCategoryStain;

    /**
     * For both positions, -1 means that no row holds that state.
     */
    private int selectPosition = -1;
    private int activePosition = -1;


    public MarketListingRetainerItemsAdapter(Context context, OnClickListener listener) {

        super(new ArrayList<>());

        this.context = context;
        this.listener = listener;

        // 染料のカテゴリ取得
        itemCategoryStain = DataStorage.getInstance()
                .getDownloadDefineInteger("ITEM_CATEGORY_STAIN");

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.row_market_listing_retainer_items, parent, false);
        return new MarketListingRetainerItemsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        MarketListingRetainerItemsViewHolder itemHolder = (MarketListingRetainerItemsViewHolder) holder;
        final ItemListDto.FullItem item = (ItemListDto.FullItem) items.get(position);


        //choiceModeによるactivateと選択時のframe表示のコントローラ
        if (selectPosition != -1 && selectPosition == position) {
            itemHolder.layoutView.setSelected(true);
            itemHolder.layoutView.setActivated(false);

        } else if (activePosition == selectPosition || activePosition == -1 || activePosition != position) {
            itemHolder.layoutView.setSelected(false);
            itemHolder.layoutView.setActivated(false);

        } else {
            itemHolder.layoutView.setActivated(true);
            itemHolder.layoutView.setSelected(false);
        }

        // hq is true only when the flag is non-null and equals 1; a null flag counts as not HQ.
        // The icon URL varies with hq.
        boolean hq = item.instanceInfo.hq != null && item.instanceInfo.hq == 1;
        //アイテム画像列の作成
        ImageUtil.loadImage(context, itemHolder.itemImageView,
                UrlProvider.getInstance().getItemIconSnQu(context, item.instanceInfo.catalogId, hq), null, null);

        //アイテム名列の作成
        String type = "";
        // HQ takes precedence over masterpiece for the name suffix. With neither, the name is
        // followed by a single trailing space.
        if (item.instanceInfo.hq != null && item.instanceInfo.hq == 1) {
            //ハイクォリティ
            type = context.getString(R.string.ICON_hq);

        } else if (item.instanceInfo.masterpiece != null && item.instanceInfo.masterpiece == 1) {
            //マスターピース
            type = context.getString(R.string.ICON_masterpiece);
        }
        itemHolder.itemTextView.setText(item.itemDetails.name + " " + type);

        //状態列の表示と、フルアイコンの設定
        ItemUtil.setStatusIcon(this.context, itemCategoryStain, item, false,
                itemHolder.statusView, itemHolder.frameIcon, itemHolder.contentIcon);

        //マスターピース列の表示と文字設定
        boolean masterpiece = item.instanceInfo.masterpiece != null && item.instanceInfo.masterpiece == 1;
        // The masterpiece label is shown independently of hq.
        if (masterpiece) {
            itemHolder.masterpieceView.setVisibility(View.VISIBLE);

        } else {
            itemHolder.masterpieceView.setVisibility(View.GONE);
        }

        //内訳・在庫表示列の表示
        if (item.instanceInfo.merchantState != null && item.instanceInfo.merchantState == 2) {
            //マネキン出品状態の場合
            itemHolder.breakdownView.setVisibility(View.GONE);
            // A merchantState of 2 replaces the price breakdown with the mannequin icon and the
            // exhibit status view.
            itemHolder.mannequinImageView.setVisibility(View.VISIBLE);
            itemHolder.mannequinExhibitStatusView.setVisibility(View.VISIBLE);

        } else {
            //内訳を表示する場合
            itemHolder.breakdownView.setVisibility(View.VISIBLE);

            //マネキンアイコンの表示有無処理
            if (item.instanceInfo.merchantState != null && item.instanceInfo.merchantState == 1) {
                //マネキン配置
                itemHolder.mannequinImageView.setVisibility(View.VISIBLE);
            } else {
                //マネキン配置なし
                itemHolder.mannequinImageView.setVisibility(View.GONE);
            }
            // A merchantState of 1 shows the breakdown plus the mannequin icon. Any other value,
            // including null, shows the breakdown alone.
            itemHolder.mannequinExhibitStatusView.setVisibility(View.GONE);

            //単価と個数表示
            itemHolder.unitPriceTextView.setText(ResourceUtil.getString(context, "format_price_gil",
                    Collections.singletonList(NumberUtil.format(Integer.parseInt(item.instanceInfo.sellPrice)))));
            // sellPrice is held as a String and parsed here. Text that is not an integer throws
            // NumberFormatException during binding.
            itemHolder.stackTextView.setText(NumberUtil.format(item.instanceInfo.stack));
            //合計の計算と表示
            int total = Integer.valueOf(item.instanceInfo.sellPrice) * item.instanceInfo.stack;
            // The total is unit price times stack in int arithmetic; for example, 1200 times 99
            // gives 118800. Products above Integer.MAX_VALUE wrap around.
            itemHolder.totalPriceTextView.setText(ResourceUtil.getString(context, "format_price_gil",
                    Collections.singletonList(NumberUtil.format(total))));
        }

        //itemタップでの処理
        itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // position is captured when the row is bound, so the listener receives the
                    // index as it was at that bind.
                    listener.onListingClick(item, position);
                }
            }
        });

        //itemロングタップでの処理
        final ItemMenu menu = new ItemMenu(context, itemHolder.itemView);
        // A new ItemMenu is built for this row on every bind. Returning true consumes the long
        // press so the tap listener does not also run.
        itemHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onItemLongClick(menu, item, position);
                return true;
            }
        });
        // The divider is hidden only on the last row, which is decided by the list size at bind
        // time.
        itemHolder.divider.setVisibility(position == items.size() - 1 ? View.GONE: View.VISIBLE);
    }

//View変更
public void updateView() {
    // Redraws every row, for example after items has been replaced.
    notifyDataSetChanged();
}

//choiceModeの実行処理とactivate処理
    public void setPosition(int position, boolean choiceMode) {
        // Calling again with the current position clears the state to -1, and any other position
        // moves it. For example, in choice mode with selectPosition 2, setPosition(4, true) sets
        // it to 4 and redraws rows 4 and 2; setPosition(2, true) instead sets it to -1 and redraws
        // row 2.
        int beforePosition;
        if (choiceMode) {
            beforePosition = selectPosition;

            //前回と同じ場所(一度選択して離すと-1が入る)
            selectPosition  = (beforePosition != position) ? position : -1;
        } else {
            beforePosition = activePosition;
            activePosition = (beforePosition != position) ? position : -1;
        }
        notifyItemChanged(position);

        //前回の位置も更新
        notifyItemChanged(beforePosition);

    }

    private class MarketListingRetainerItemsViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout layoutView;
        private ImageView itemImageView;
        private TextView itemTextView;
        private RelativeLayout statusView;
        private TextView masterpieceView;
        private QUANEFENAppIcon frameIcon;
        private QUANEFENAppIcon contentIcon;
        private LinearLayout breakdownView;
        private TextView unitPriceTextView;
        private TextView stackTextView;
        private TextView totalPriceTextView;
        private ImageView mannequinImageView;
        private LinearLayout mannequinExhibitStatusView;
        private View divider;

        /**
         * Looks up each child once per inflated row. The casts assume
         * row_market_listing_retainer_items declares these ids with these view types.
         */
        private MarketListingRetainerItemsViewHolder(View itemView) {

            super(itemView);
            layoutView = (LinearLayout) itemView.findViewById(R.id.view_layout);
            itemImageView = (ImageView) itemView.findViewById(R.id.img_item);
            itemTextView = (TextView) itemView.findViewById(R.id.txt_item);
            statusView = (RelativeLayout) itemView.findViewById(R.id.view_status);
            masterpieceView = (TextView) itemView.findViewById(R.id.txt_masterpiece);
            frameIcon = (QUANEFENAppIcon) itemView.findViewById(R.id.icon_status_frame);
            contentIcon = (QUANEFENAppIcon) itemView.findViewById(R.id.icon_status_content);
            breakdownView = (LinearLayout) itemView.findViewById(R.id.view_breakdown);
            unitPriceTextView = (TextView) itemView.findViewById(R.id.txt_unit_price);
            stackTextView = (TextView) itemView.findViewById(R.id.txt_stack);
            totalPriceTextView = (TextView) itemView.findViewById(R.id.txt_total_price);
            mannequinImageView = (ImageView) itemView.findViewById(R.id.img_mannequin);
            mannequinExhibitStatusView = (LinearLayout) itemView.findViewById(R.id.view_mannequin_exhibit_status);
            divider = itemView.findViewById(R.id.divider);

        }

    }

    /**
     * Both callbacks receive the row's FullItem and the position it was bound at.
     */
    public interface OnClickListener{
        //itemタップ
        void onListingClick(ItemListDto.FullItem item, int position);
        //itemロングタップ
        void onItemLongClick(ItemMenu menu, ItemListDto.FullItem item, int position);
    }

}
