/*
 * Shows a one-line app announcement as a custom layout. Every constructor inflates the announce
 * layout into this view and keeps its icon and message views. setAnnounce then picks colours and
 * an icon by the DTO's pattern and sets the message through ResourceUtil, with optional
 * replacement values. show hands the view to AnimationUtil with a 3000 duration value, so it
 * displays whatever setAnnounce last applied.
 */
package com.quanefen.sight.common.ui.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanefen.sight.R;
import com.quanefen.sight.common.util.ResourceUtil;
import com.quanefen.sight.dto.app.SightAnnounce;
import com.quanefen.sight.view.util.AnimationUtil;

import java.util.List;

/**
 * HUE：AppAnnounceの生成クラス
 */
public class Announce extends RelativeLayout {

    // パターンアイコン
    private QUANEFENAppIcon patternIcon;
    // メッセージ
    private TextView messageTextView;

    public Announce(Context context) {
        super(context);
        setup();
    }

    public Announce(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public Announce(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    private void setup() {
        // Inflating with this view as root attaches the layout's children here, which is why the
        // lookups below find them; every constructor runs this before any setter can be used.
        LayoutInflater.from(getContext()).inflate(R.layout.announce, this);

        patternIcon = (QUANEFENAppIcon) findViewById(R.id.icon_pattern);
        messageTextView = (TextView) findViewById(R.id.txt_message);
    }

    /**
     * HUE：AppAnnounceにDtoを適用
     *
     * @param announce アナウンスDTO
     */
    public void setAnnounce(SightAnnounce announce) {
        // Passing null means ResourceUtil gets no replacement values for the message.
        setAnnounce(announce, null);
    }

    /**
     * HUE：AppAnnounceにDtoを適用
     * メッセージ内の変数は第二引数にリストでセット
     *
     * @param announce アナウンスDTO
     * @param replaceList アナウンスDTO内変数を置換する場合に利用
     */
    public void setAnnounce(SightAnnounce announce, List<String> replaceList) {
        // A null DTO leaves every view as it was.
        if (announce != null) {
            // パターン別に色分け
            switch (announce.pattern) {
                case "success":
                    this.setBackgroundColor(ResourceUtil.getColor(getContext(), "AnnounceBgSuccessColor"));
                    messageTextView.setTextColor(ResourceUtil.getColor(getContext(), "AnnounceTxtSuccessColor"));
                    patternIcon.setText(R.string.ICON_app_symbol_check);
                    patternIcon.setTextColor(ResourceUtil.getColor(getContext(), "AnnounceIconSuccessColor"));
                    break;
                case "guide":
                    this.setBackgroundColor(ResourceUtil.getColor(getContext(), "AnnounceBgGuideColor"));
                    messageTextView.setTextColor(ResourceUtil.getColor(getContext(), "AnnounceTxtGuideColor"));
                    patternIcon.setText(R.string.ICON_app_symbol_alert_circle);
                    patternIcon.setTextColor(ResourceUtil.getColor(getContext(), "AnnounceIconGuideColor"));
                    break;
                case "alert":
                    this.setBackgroundColor(ResourceUtil.getColor(getContext(), "AnnounceBgCautionColor"));
                    messageTextView.setTextColor(ResourceUtil.getColor(getContext(), "AnnounceTxtCautionColor"));
                    patternIcon.setText(R.string.ICON_app_symbol_alert_triangle);
                    patternIcon.setTextColor(ResourceUtil.getColor(getContext(), "AnnounceIconCautionColor"));
                    break;
                default:
                    break;
            }

            // The message is run through ResourceUtil with replaceList, so a DTO message can hold
            // variables that the caller fills.
            messageTextView.setText(ResourceUtil.getString(getContext(), announce.message, replaceList));
        }
    }

    /**
     * HUE：アナウンスの表示
     */
    public void show() {
        // The 3000 is passed straight to AnimationUtil, which sets its unit and its timing.
        AnimationUtil.slideFromBottomAndFadeOut(getContext(), this, 3000);
    }
}
