/*
 * Caches the views of one chat message row written by the user, found once in the constructor so
 * the adapter can rebind them on reuse. Compared with the holder for others' messages, it drops
 * the name and mute views and adds read-state views and a partner picture. The adapter chooses
 * which fields to fill and show for each message.
 */
package com.quanefen.sight.view.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanefen.sight.R;
import com.quanefen.sight.common.ui.app.QUANEFENAppIcon;

/**
 * メッセージリストで使用する自己チャットのViewHolder
 */
public class MessageListSelfViewHolder extends RecyclerView.ViewHolder {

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

    /** 既読アイコン */
    public QUANEFENAppIcon alreadyReadIcon;

    /** キャラクター画像 */
    public ImageView characterImageView;

    /** 既読ライン */
    public RelativeLayout alreadyReadLine;

    /** 相手のキャラクター画像 */
    public ImageView partnerImageView;

    /**
     * コンストラクタ
     *
     * @param itemView
     */
    public MessageListSelfViewHolder(View itemView) {
        super(itemView);

        // Each lookup searches only inside this row. If the layout lacks an id, the field stays
        // null, and a view of another type makes the cast throw ClassCastException.
        messageLayout = (LinearLayout) itemView.findViewById(R.id.layout_message);
        quoteIcon = (QUANEFENAppIcon) itemView.findViewById(R.id.icon_quote);
        messageContent = (LinearLayout) itemView.findViewById(R.id.content_message);
        messageTextView = (TextView) itemView.findViewById(R.id.txt_message);
        stampImageView = (ImageView) itemView.findViewById(R.id.img_stamp);
        deleteIcon = (QUANEFENAppIcon) itemView.findViewById(R.id.icon_delete);
        unknownIcon = (QUANEFENAppIcon) itemView.findViewById(R.id.icon_unknown);
        detailsLayout = (LinearLayout) itemView.findViewById(R.id.details);
        descriptionTextView = (TextView) itemView.findViewById(R.id.txt_description);
        createTimeTextView = (TextView) itemView.findViewById(R.id.txt_create_time);
        // The read icon, the read line and the partner picture are looked up here, but in neither
        // the other-sender holder nor the temporary message holder.
        alreadyReadIcon = (QUANEFENAppIcon) itemView.findViewById(R.id.icon_already_read);
        characterImageView = (ImageView) itemView.findViewById(R.id.img_character);
        alreadyReadLine = (RelativeLayout) itemView.findViewById(R.id.line_already_read);
        partnerImageView = (ImageView) itemView.findViewById(R.id.img_partner);
    }
}
