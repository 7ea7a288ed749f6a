/*
 * Binds MarketListingRetainerSelection entries to rows showing a numbered retainer icon, the
 * retainer name, a town image, the listing count out of the MARKET_EXHIBIT_MAX define, and an
 * expiry state. The expiry area is considered only when expiryDate and listingCount are both
 * non-null and non-zero. In that case the current time decides between showing the formatted
 * deadline and showing the expired marker. Tapping a row passes its selection to the listener when
 * one is set.
 */
package com.quanefen.sight.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanefen.sight.DataStorage;
import com.quanefen.sight.R;
import com.quanefen.sight.common.ui.app.QUANEFENAppIcon;
import com.quanefen.sight.common.ui.app.RoundedCornersLinearLayout;
import com.quanefen.sight.common.util.ResourceUtil;
import com.quanefen.sight.model.MarketListingRetainerSelection;

import java.util.ArrayList;
import java.util.Collections;

/**
 * マーケット出品のリテイナー選択のAdapter
 * リテイナー選択のArrayのセット
 */

public class MarketListingRetainerSelectAdapter  extends BaseRecyclerAdapter {
    private final Context context;
    private final OnClickListener listener;
    /**
     * Read once in the constructor, so every row shows the same denominator.
     */
    private final int maxMarketListing;

    ///初期化-------
    public MarketListingRetainerSelectAdapter(Context context, OnClickListener listener){
        super(new ArrayList<>());

        //Contextの保存
        this.context = context;
        this.listener = listener;

        this.maxMarketListing = DataStorage.getInstance()
                .getDownloadDefineInteger("MARKET_EXHIBIT_MAX");
    }

    public interface OnClickListener {
        void onSelectionClick(MarketListingRetainerSelection selection);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.row_market_listing_retainer_select, parent, false);
        return new MarketListingRetainerSelectViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MarketListingRetainerSelectViewHolder selectHolder = (MarketListingRetainerSelectViewHolder) holder;
        // The icon resource name is built from displayOrder; for example, displayOrder 3 resolves
        // ICON_storage_retainer3.
        final MarketListingRetainerSelection selection = (MarketListingRetainerSelection) items.get(position);
        //リテイナーアイコン
        selectHolder.retainerIcon.setText(ResourceUtil.getString(context,
                "ICON_storage_retainer" + selection.displayOrder,null));

        //リテイナー名
        selectHolder.retainerName.setText(selection.retainer.retainerName);

        //町名アイコン
        if (selection.registeredTown != null) {
            //あり
            selectHolder.townImage.setImageResource(
                    ResourceUtil.getAttribute(context, selection.registeredTown.image));
            // The image is resolved through a theme attribute named by registeredTown.image.
            // Without a town, INVISIBLE keeps the image's space in the row.
            selectHolder.townImage.setVisibility(View.VISIBLE);

        } else {
            //なし
            selectHolder.townImage.setVisibility(View.INVISIBLE);
        }


        //出品数の表示
        String listingCountText;
        // A null count shows the unknown text in place of a number. For example, 5 listings with a
        // maximum of 20 displays "5/20".
        if (selection.listingCount != null) {
            listingCountText = String.valueOf(selection.listingCount);

        } else {
            listingCountText = context.getString(R.string.format_market_sell_items_unknown);
        }

        selectHolder.countTextView.setText(listingCountText + "/" + maxMarketListing);

        // The time is read once per bind and compared directly with expiryDate, so expiryDate is
        // treated as epoch milliseconds. A row only switches to expired when it is rebound.
        long nowTimeMillis = System.currentTimeMillis();

        //物が出ていない場合はnullで入っているので、物がある場合のみ判定
        if(selection.expiryDate != null && selection.expiryDate != 0 &&
                selection.listingCount != null && selection.listingCount != 0) {

            //出品期限切れの場合
            if (nowTimeMillis > selection.expiryDate) {
                selectHolder.expiryInfoView.setVisibility(View.GONE);
                // Once the deadline has passed, the expired marker replaces the deadline text.
                selectHolder.expiredListingView.setVisibility(View.VISIBLE);

            } else {
                //まだ期限内の場合
                //出品期限のセットと表示
                selectHolder.expiryDateText.setText(ResourceUtil.getString(context,
                        "format_market_sell_period", null,
                        Collections.singletonList(selection.expiryDate)));

                //期限内の場合
                selectHolder.expiryInfoView.setVisibility(View.VISIBLE);
                selectHolder.expiredListingView.setVisibility(View.GONE);
            }
        } else{
            //出品が空の場合
            selectHolder.expiryInfoView.setVisibility(View.GONE);
            // With no listings, or no expiry date, both the deadline and the expired marker are
            // hidden.
            selectHolder.expiredListingView.setVisibility(View.GONE);
        }
        //選択時のコントローラー
        selectHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onSelectionClick(selection);
                    }
                }
        });

    }

    ///ViewHolderクラス
    private class MarketListingRetainerSelectViewHolder extends RecyclerView.ViewHolder {
        private QUANEFENAppIcon retainerIcon;
        private TextView retainerName;
        private ImageView townImage;
        private TextView countTextView;
        private LinearLayout expiryInfoView;
        private TextView expiryDateText;
        private RoundedCornersLinearLayout expiredListingView;

        /**
         * Looks up each child once per inflated row. The casts assume
         * row_market_listing_retainer_select declares these ids with these view types.
         */
        private MarketListingRetainerSelectViewHolder(View itemView) {
            super(itemView);
            retainerIcon = (QUANEFENAppIcon) itemView.findViewById(R.id.icon_retainer);
            retainerName = (TextView) itemView.findViewById(R.id.txt_retainer);
            townImage = (ImageView) itemView.findViewById(R.id.img_town);
            countTextView = (TextView) itemView.findViewById(R.id.txt_count);
            expiryInfoView = (LinearLayout) itemView.findViewById(R.id.view_expiry_info);
            expiryDateText = (TextView) itemView.findViewById(R.id.txt_expiry_date);
            expiredListingView = (RoundedCornersLinearLayout) itemView.findViewById(R.id.view_expired_listing);

        }
    }
}
