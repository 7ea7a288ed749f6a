/*
 * Caches the views of one participant row in a schedule member list, found once in the constructor
 * so the adapter can rebind them on reuse. The row holds the member's picture, name, world and job
 * image, a block area with a mute icon and unmute text, a comment area, leader and status marks,
 * and a divider. Showing or hiding these areas is left to the adapter.
 */
package com.quanefen.sight.view.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanefen.sight.R;
import com.quanefen.sight.common.ui.app.QUANEFENAppIcon;

/**
 * スケジュール参加者一覧で使うViewHolder
 */
public class ScheduleMemberViewHolder extends RecyclerView.ViewHolder {

    /** メンバー表示 */
    public RelativeLayout memberView;

    /** メンバー画像 */
    public ImageView memberImageView;

    /** メンバーテキスト */
    public TextView memberTextView;

    /** ワールドテキスト */
    public TextView worldTextView;

    /** ジョブアイコン */
    public ImageView jobImageView;

    /** ブロック表示 */
    public RelativeLayout blockView;

    /** ミュートアイコン */
    public QUANEFENAppIcon muteIcon;

    /** ミュート解除テキスト */
    public TextView unmuteTextView;

    /** コメント表示 */
    public RelativeLayout commentView;

    /** コメントテキスト */
    public TextView commentTextView;

    /** リーダーアイコン */
    public TextView leaderIcon;

    /** ステータスアイコン */
    public QUANEFENAppIcon statusIcon;

    /** 区切り線 */
    public View divider;

    /**
     * コンストラクタ
     *
     * @param itemView
     */
    public ScheduleMemberViewHolder(View itemView) {
        super(itemView);

        // Each lookup searches only this row. A missing id leaves its field null, and a mismatched
        // view type throws ClassCastException at the cast.
        memberView = (RelativeLayout) itemView.findViewById(R.id.view_member);
        memberImageView = (ImageView) itemView.findViewById(R.id.img_member);
        memberTextView = (TextView) itemView.findViewById(R.id.txt_member);
        worldTextView = (TextView) itemView.findViewById(R.id.txt_world);
        jobImageView = (ImageView) itemView.findViewById(R.id.img_job);
        blockView = (RelativeLayout) itemView.findViewById(R.id.view_block);
        muteIcon = (QUANEFENAppIcon) itemView.findViewById(R.id.icon_mute);
        unmuteTextView = (TextView) itemView.findViewById(R.id.txt_unmute);
        commentView = (RelativeLayout) itemView.findViewById(R.id.view_comment);
        commentTextView = (TextView) itemView.findViewById(R.id.txt_comment);
        // The leader mark is a TextView here, as in the address book holder.
        leaderIcon = (TextView) itemView.findViewById(R.id.icon_leader);
        statusIcon = (QUANEFENAppIcon) itemView.findViewById(R.id.icon_status);
        divider = itemView.findViewById(R.id.divider);
    }
}
