/*
 * Caches the views of one schedule list row and groups the changes that must happen together when
 * binding it. The constructor looks every view up once, and the adapter then calls the helper
 * methods. These keep exclusive views in step: the entry area shows either a text or an image, its
 * icon is either a background image or font text, and the right side shows either the join-status
 * counters or the navigation icon. Each pair is switched in one call, so a caller that uses the
 * helpers leaves exactly one side of each pair visible.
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
 * スケジュールリストで使うViewHolder
 */
public class ScheduleListViewHolder extends RecyclerView.ViewHolder {

    /** 開始時間テキスト */
    public TextView startTimeTextView;

    /** アラームアイコン */
    public QUANEFENAppIcon alarmIcon;

    /** アラートビュー */
    public RelativeLayout alertView;

    /** アラートアイコン */
    public QUANEFENAppIcon alertIcon;

    /** スケジュールビュー */
    public RelativeLayout scheduleView;

    /** ベースビュー */
    public RelativeLayout baseView;

    /** カテゴリ画像 */
    public ImageView categoryImageView;

    /** リーダーアイコン */
    public ImageView leaderIcon;

    /** タイトルテキスト */
    public TextView titleTextView;

    /** 時間アイコン */
    public QUANEFENAppIcon timeIcon;

    /** 時間テキスト */
    public TextView timeTextView;

    /** エントリービュー */
    public RelativeLayout entryView;

    /** エントリーアイコン */
    public QUANEFENAppIcon entryIcon;

    /** エントリーテキスト */
    public TextView entryTextView;

    /** エントリーイメージ */
    public ImageView entryImageView;

    /** 参加ステータスアイコン */
    public LinearLayout joinStatusIcons;

    /** クローズドアイコン */
    public QUANEFENAppIcon closedIcon;

    /** 参加アイコン */
    public QUANEFENAppIcon acceptedIcon;

    /** 参加テキスト */
    public TextView acceptedTextView;

    /** 辞退アイコン */
    public QUANEFENAppIcon declinedIcon;

    /** 辞退テキスト */
    public TextView declinedTextView;

    /** 未回答アイコン */
    public QUANEFENAppIcon unansweredIcon;

    /** 未回答テキスト */
    public TextView unansweredTextView;

    /** ナビゲーションアイコン */
    public QUANEFENAppIcon navigationIcon;

    /** リピートアイコン */
    public QUANEFENAppIcon repeatIcon;

    /**
     * コンストラクタ
     *
     * @param itemView
     */
    public ScheduleListViewHolder(View itemView) {
        // Every id below must exist in the inflated row. A missing one leaves its field null, and
        // the first helper that touches it throws.
        super(itemView);

        startTimeTextView = (TextView) itemView.findViewById(R.id.txt_start_time);
        alarmIcon = (QUANEFENAppIcon) itemView.findViewById(R.id.icon_schedule_alarm);
        alertView = (RelativeLayout) itemView.findViewById(R.id.view_alert);
        alertIcon = (QUANEFENAppIcon) itemView.findViewById(R.id.icon_alert);
        scheduleView = (RelativeLayout) itemView.findViewById(R.id.view_schedule);
        baseView = (RelativeLayout) itemView.findViewById(R.id.view_base);
        categoryImageView = (ImageView) itemView.findViewById(R.id.img_category);
        // The leader mark is read as an ImageView here, while the address book and member holders
        // read the same id as a TextView, so each layout must use the matching view type.
        leaderIcon = (ImageView) itemView.findViewById(R.id.icon_leader);
        titleTextView = (TextView) itemView.findViewById(R.id.txt_title);
        timeIcon = (QUANEFENAppIcon) itemView.findViewById(R.id.icon_time);
        timeTextView = (TextView) itemView.findViewById(R.id.txt_time);
        entryView = (RelativeLayout) itemView.findViewById(R.id.view_entry);
        entryIcon = (QUANEFENAppIcon) itemView.findViewById(R.id.icon_entry);
        entryTextView = (TextView) itemView.findViewById(R.id.txt_entry);
        entryImageView = (ImageView) itemView.findViewById(R.id.img_entry);
        joinStatusIcons = (LinearLayout) itemView.findViewById(R.id.icons_join_status);
        closedIcon = (QUANEFENAppIcon) itemView.findViewById(R.id.icon_closed);
        acceptedIcon = (QUANEFENAppIcon) itemView.findViewById(R.id.icon_accepted);
        acceptedTextView = (TextView) itemView.findViewById(R.id.txt_accepted);
        declinedIcon = (QUANEFENAppIcon) itemView.findViewById(R.id.icon_declined);
        declinedTextView = (TextView) itemView.findViewById(R.id.txt_declined);
        unansweredIcon = (QUANEFENAppIcon) itemView.findViewById(R.id.icon_unanswered);
        unansweredTextView = (TextView) itemView.findViewById(R.id.txt_unanswered);
        navigationIcon = (QUANEFENAppIcon) itemView.findViewById(R.id.icon_navigation);
        repeatIcon = (QUANEFENAppIcon) itemView.findViewById(R.id.icon_repeat);
    }

    /**
     * 時間の表示の切り替え
     *
     * @param visibility
     */
    public void setTimeVisibility(int visibility) {
        // Icon and text take the same visibility, so the time line is shown or hidden as a unit.
        timeIcon.setVisibility(visibility);
        timeTextView.setVisibility(visibility);
    }

    /**
     * エントリーの表示の切り替え
     *
     * @param visibility
     */
    public void setEntryViewVisibility(int visibility) {
        entryView.setVisibility(visibility);
    }

    /**
     * エントリーアイコンを画像にする
     *
     * @param iconResId
     */
    public void setEntryIconAsImage(int iconResId) {
        // Clearing the text first stops a glyph from an earlier bind of this reused row from
        // drawing over the new background image.
        entryIcon.setText(null);
        entryIcon.setBackgroundResource(iconResId);
        entryIcon.setVisibility(View.VISIBLE);
    }

    /**
     * エントリーアイコンをフォントアイコンにする
     *
     * @param iconResId
     */
    public void setEntryIconAsText(int iconResId) {
        // setText(int) takes a string resource id. Removing the background undoes any image that
        // setEntryIconAsImage set on an earlier bind.
        entryIcon.setText(iconResId);
        entryIcon.setBackground(null);
        entryIcon.setVisibility(View.VISIBLE);
    }

    /**
     * エントリーテキストを設定する
     *
     * @param textResId
     */
    public void setEntryText(int textResId) {
        // Text and image share the entry slot, so showing the text hides the image with GONE,
        // which takes it out of layout.
        entryTextView.setText(textResId);
        entryTextView.setVisibility(View.VISIBLE);
        entryImageView.setVisibility(View.GONE);
    }

    /**
     * エントリー画像を設定する
     *
     * @param imageResId
     */
    public void setEntryImage(int imageResId) {
        // Mirror of setEntryText: the image becomes visible and the text is removed from layout.
        entryImageView.setImageResource(imageResId);
        entryImageView.setVisibility(View.VISIBLE);
        entryTextView.setVisibility(View.GONE);
    }

    /**
     * ステータスアイコン表示
     */
    public void showJoinStatusIcons() {
        // The counters and the navigation icon are exclusive. This call and showNavigationIcon
        // each show one and hide the other with GONE.
        joinStatusIcons.setVisibility(View.VISIBLE);
        navigationIcon.setVisibility(View.GONE);
    }

    /**
     * ナビゲーションアイコン表示
     */
    public void showNavigationIcon() {
        joinStatusIcons.setVisibility(View.GONE);
        navigationIcon.setVisibility(View.VISIBLE);
    }

    /**
     * 辞退済み表示
     *
     * @param declinedCount
     */
    public void showJoinStatusDeclined(Integer declinedCount) {
        // String.valueOf receives the Integer as an Object, so a count of 3 shows as "3" and a
        // null count shows the text "null" instead of throwing.
        declinedTextView.setText(String.valueOf(declinedCount));
        declinedIcon.setVisibility(View.VISIBLE);
        declinedTextView.setVisibility(View.VISIBLE);
    }

    /**
     * 辞退済み非表示
     */
    public void hideJoinStatusDeclined() {
        // GONE removes both views from layout rather than leaving a blank gap.
        declinedIcon.setVisibility(View.GONE);
        declinedTextView.setVisibility(View.GONE);
    }
}
