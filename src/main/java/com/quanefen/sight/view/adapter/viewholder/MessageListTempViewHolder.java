/*
 * Caches the views of one chat message row that is still being sent, found once in the constructor
 * so the adapter can rebind them on reuse. Besides the usual message, stamp and detail views, it
 * keeps a status area holding three send-state marks: a LoadingDots sending indicator, a timeout
 * icon and a failure icon. Which of them is visible is left to the adapter.
 */
package com.quanefen.sight.view.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanefen.sight.R;
import com.quanefen.sight.common.ui.app.QUANEFENAppIcon;
import com.quanefen.sight.common.ui.app.LoadingDots;

/**
 * メッセージリストで使用する一時メッセージのViewHolder
 */
public class MessageListTempViewHolder extends RecyclerView.ViewHolder {

    /** メッセージレイアウト */
    public LinearLayout messageLayout;

    /** 引用アイコン */
    public QUANEFENAppIcon quoteIcon;

    /** メッセージコンテントエリア */
    public LinearLayout messageContent;

    /** メッセージテキスト */
    public TextView messageTextView;

    /** スタンプ画像 */
    public ImageView stampImageView;

    /** 詳細レイアウト */
    public LinearLayout detailsLayout;

    /** 詳細説明テキスト */
    public TextView descriptionTextView;

    /** 作成時間テキスト */
    public TextView createTimeTextView;

    /** ステータスアイコンを包むレイアウト */
    public FrameLayout statusIconLayout;

    /** 送信中アイコン */
    public LoadingDots sendChatIcon;

    /** タイムアウトアイコン */
    public QUANEFENAppIcon sendChatTimeoutIcon;

    /** 送信失敗アイコン */
    public QUANEFENAppIcon sendChatNgIcon;

    /**
     * コンストラクタ
     *
     * @param itemView
     */
    public MessageListTempViewHolder(View itemView) {
        super(itemView);

        messageLayout = (LinearLayout) itemView.findViewById(R.id.layout_message);
        quoteIcon = (QUANEFENAppIcon) itemView.findViewById(R.id.icon_quote);
        messageContent = (LinearLayout) itemView.findViewById(R.id.content_message);
        messageTextView = (TextView) itemView.findViewById(R.id.txt_message);
        stampImageView = (ImageView) itemView.findViewById(R.id.img_stamp);
        detailsLayout = (LinearLayout) itemView.findViewById(R.id.details);
        descriptionTextView = (TextView) itemView.findViewById(R.id.txt_description);
        // The status wrapper is found by the img_status id but read as a FrameLayout, so the cast
        // must match the view type the layout actually declares under that id.
        statusIconLayout = (FrameLayout) itemView.findViewById(R.id.img_status);
        // The sending mark is read as LoadingDots, not QUANEFENAppIcon, so a layout with another
        // view type under icon_send fails here with ClassCastException.
        sendChatIcon = (LoadingDots) itemView.findViewById(R.id.icon_send);
        sendChatTimeoutIcon = (QUANEFENAppIcon) itemView.findViewById(R.id.icon_timeout);
        sendChatNgIcon = (QUANEFENAppIcon) itemView.findViewById(R.id.icon_ng);
        createTimeTextView = (TextView) itemView.findViewById(R.id.txt_create_time);
    }
}
