/*
 * Caches the views of one chat message row sent by someone else, so the adapter can bind text,
 * stamp image, state icons, detail text and the sender's name and picture without repeated
 * lookups. The constructor is the only logic here. All fields are public and set once, and the
 * adapter decides which of them to show for each message.
 */
package com.quanefen.sight.view.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanefen.sight.R;
import com.quanefen.sight.common.ui.app.QUANEFENAppIcon;

/**
 * メッセージリストで使用する他者チャットのViewHolder
 */
public class MessageListOtherViewHolder extends RecyclerView.ViewHolder {

    /** メッセージレイアウト */
    public LinearLayout messageLayout;

    /** キャラクター名テキスト */
    public TextView characterNameTextView;

    /** メッセージコンテントエリア */
    public LinearLayout messageContent;

    /** 引用アイコン */
    public QUANEFENAppIcon quoteIcon;

    /** メッセージテキスト */
    public TextView messageTextView;

    /** スタンプ画像 */
    public ImageView stampImageView;

    /** ミュートアイコン */
    public QUANEFENAppIcon muteIcon;

    /** 削除アイコン */
    public QUANEFENAppIcon deleteIcon;

    /** 判定不能アイコン */
    public QUANEFENAppIcon unknownIcon;

    /** 詳細レイアウト */
    public LinearLayout detailsLayout;

    /** 詳細説明テキスト */
    public TextView descriptionTextView;

    /** 作成時間テキスト */
    public TextView createTimeTextView;

    /** キャラクター画像 */
    public ImageView characterImageView;

    /**
     * コンストラクタ
     *
     * @param itemView
     */
    public MessageListOtherViewHolder(View itemView) {
        super(itemView);

        // Ids such as layout_message and txt_message are also looked up by the self and temporary
        // message holders. Each lookup searches only inside this row, so equal ids in other
        // layouts do not clash.
        messageLayout = (LinearLayout) itemView.findViewById(R.id.layout_message);
        // The sender name field exists here, but the self message holder has no name lookup.
        characterNameTextView = (TextView) itemView.findViewById(R.id.txt_character_name);
        messageContent = (LinearLayout) itemView.findViewById(R.id.content_message);
        quoteIcon = (QUANEFENAppIcon) itemView.findViewById(R.id.icon_quote);
        messageTextView = (TextView) itemView.findViewById(R.id.txt_message);
        stampImageView = (ImageView) itemView.findViewById(R.id.img_stamp);
        // Among the message holders, only this one looks up a mute icon.
        muteIcon = (QUANEFENAppIcon) itemView.findViewById(R.id.icon_mute);
        deleteIcon = (QUANEFENAppIcon) itemView.findViewById(R.id.icon_delete);
        unknownIcon = (QUANEFENAppIcon) itemView.findViewById(R.id.icon_unknown);
        detailsLayout = (LinearLayout) itemView.findViewById(R.id.details);
        descriptionTextView = (TextView) itemView.findViewById(R.id.txt_description);
        createTimeTextView = (TextView) itemView.findViewById(R.id.txt_create_time);
        characterImageView = (ImageView) itemView.findViewById(R.id.img_character);
    }
}
