/*
 * Holds the child views of one address-book row so a RecyclerView adapter can bind data to them
 * without searching the row layout each time the row is reused. The constructor looks every view
 * up once from the inflated row and stores it in a public field, and the adapter then writes to
 * those fields directly. Two helper methods switch groups of views together, so a caller passes
 * one visibility value instead of touching each icon.
 */
package com.quanefen.sight.view.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanefen.sight.R;
import com.quanefen.sight.common.ui.app.QUANEFENAppIcon;

/**
 * アドレス帳のViewHolder
 */
public class AddressBookViewHolder extends RecyclerView.ViewHolder {

    /** キャラクター */
    public RelativeLayout characterView;

    /** セレクタ */
    public RelativeLayout selectorView;

    /** チェックボックス */
    public CheckBox checkBox;

    /** ベース登録済みマークアイコン */
    public QUANEFENAppIcon baseAlreadyMemberIcon;

    /** 所属中マークアイコン */
    public QUANEFENAppIcon indicatorAlreadyMemberIcon;

    /** ステータスアイコン */
    public QUANEFENAppIcon statusIcon;

    /** キャラクター画像 */
    public ImageView characterImageView;

    /** キャラクター名 */
    public TextView characterNameTextView;

    /** キャラクター所属ワールド名 */
    public TextView characterWorldNameTextView;

    /** リーダーアイコン */
    public TextView leaderIcon;

    /** フレンドアイコン */
    public QUANEFENAppIcon friendIcon;

    /** FCアイコン */
    public QUANEFENAppIcon fcIcon;

    /** LSアイコン */
    public QUANEFENAppIcon lsIcon;

    /** お気に入りアイコン */
    public QUANEFENAppIcon favoIcon;

    /** オンラインステータス表示部分 */
    public FrameLayout onlineStatusView;

    /** 既読アイコン */
    public QUANEFENAppIcon alreadyReadIcon;

    /** 区切り線 */
    public View divider;

    /**
     * コンストラクタ
     *
     * @param itemView
     */
    public AddressBookViewHolder(View itemView) {
        // The base class keeps itemView, which must be inflated from a layout that contains every
        // id looked up below.
        super(itemView);

        // Each lookup searches only inside this row. If an id is absent, the field stays null and
        // the first later call on it throws. If the view has another type, the cast throws
        // ClassCastException here.
        characterView = (RelativeLayout) itemView.findViewById(R.id.view_character);
        selectorView = (RelativeLayout) itemView.findViewById(R.id.view_selector);
        checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
        baseAlreadyMemberIcon = (QUANEFENAppIcon) itemView.findViewById(R.id.icon_already_member_base);
        indicatorAlreadyMemberIcon = (QUANEFENAppIcon) itemView.findViewById(R.id.icon_already_member_indicator);
        statusIcon = (QUANEFENAppIcon) itemView.findViewById(R.id.icon_status);
        characterImageView = (ImageView) itemView.findViewById(R.id.img_character);
        characterNameTextView = (TextView) itemView.findViewById(R.id.txt_character_name);
        characterWorldNameTextView = (TextView) itemView.findViewById(R.id.txt_world_name);
        // The leader mark is read as a plain TextView, unlike the other marks, so only TextView
        // methods are available on it.
        leaderIcon = (TextView) itemView.findViewById(R.id.icon_leader);
        friendIcon = (QUANEFENAppIcon) itemView.findViewById(R.id.icon_friend);
        fcIcon = (QUANEFENAppIcon) itemView.findViewById(R.id.icon_fc);
        lsIcon = (QUANEFENAppIcon) itemView.findViewById(R.id.icon_ls);
        favoIcon = (QUANEFENAppIcon) itemView.findViewById(R.id.icon_favorite);
        onlineStatusView = (FrameLayout) itemView.findViewById(R.id.view_online_status);
        alreadyReadIcon = (QUANEFENAppIcon) itemView.findViewById(R.id.icon_already_read);
        divider = itemView.findViewById(R.id.divider);
    }

    /**
     * ソーシャルアイコンの表示状態を変更する.
     *
     * @param visibility
     */
    public void setSocialIconsVisibility(int visibility) {
        // The value is View.VISIBLE, View.INVISIBLE or View.GONE and is applied unchanged to all
        // four social icons, so they share one state after this call.
        friendIcon.setVisibility(visibility);
        fcIcon.setVisibility(visibility);
        lsIcon.setVisibility(visibility);
        favoIcon.setVisibility(visibility);
    }

    /**
     * メンバー登録済みアイコンの表示状態を変更する.
     *
     * @param visibility
     */
    public void setAlreadyMemberIconVisibility(int visibility) {
        // Both the base mark and its indicator take the same value, which keeps the pair in step.
        // View.GONE hides both and removes them from layout.
        baseAlreadyMemberIcon.setVisibility(visibility);
        indicatorAlreadyMemberIcon.setVisibility(visibility);
    }
}
