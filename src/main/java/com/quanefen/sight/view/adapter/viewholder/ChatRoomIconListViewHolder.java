/*
 * Caches the image, label, selection mark and divider of one icon row in a chat room list, found
 * once at construction so the adapter can rebind them on reuse without new lookups.
 */
package com.quanefen.sight.view.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanefen.sight.R;
import com.quanefen.sight.common.ui.app.QUANEFENAppIcon;

/**
 * チャットルームのアイコン一覧に使うViewHolder
 */
public class ChatRoomIconListViewHolder extends RecyclerView.ViewHolder {

    /** アイコンイメージ */
    public ImageView iconImageView;

    /** アイコンテキスト */
    public TextView iconTextView;

    /** 選択中アイコン */
    public QUANEFENAppIcon selectedIcon;

    /** 区切り線 */
    public View divider;

    /**
     * コンストラクタ
     *
     * @param itemView
     */
    public ChatRoomIconListViewHolder(View itemView) {
        super(itemView);

        // All four ids must exist in the inflated row. A missing one leaves its field null until
        // something calls it.
        iconImageView = (ImageView) itemView.findViewById(R.id.img_icon);
        iconTextView = (TextView) itemView.findViewById(R.id.txt_icon);
        selectedIcon = (QUANEFENAppIcon) itemView.findViewById(R.id.icon_selected);
        divider = itemView.findViewById(R.id.divider);
    }
}
