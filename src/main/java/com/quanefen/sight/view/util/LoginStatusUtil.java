/*
 * Works out a character's login flags and the state of three home-screen buttons (item, sell, buy)
 * once, in the constructor, from a login status code and the home and current world names. It then
 * applies that fixed state to TextViews, ImageViews and QUANEFENAppIcon views. The constructor
 * sets onError and calls setup, which must run setFlags before setButtonStatus. After that, every
 * public method only reads fields, so one instance styles several views consistently. Button
 * states are stored as private codes 1–4, and shared private helpers turn them into icons or
 * string resource IDs.
 */
package com.quanefen.sight.view.util;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanefen.sight.R;
import com.quanefen.sight.common.ui.app.QUANEFENAppIcon;
import com.quanefen.sight.common.util.ResourceUtil;
import com.quanefen.sight.dto.CharacterWorldDto;

import java.util.Collections;

/***
 * ログイン状況の処理をまとめたユーティリティ
 */
@SuppressWarnings("SpellCheckingInspection")
public class LoginStatusUtil {
    public static final int STATUS_CODE_ERROR = -1;
    /**
     * setButtonStatus gives each button exactly one of these four codes, and both
     * setItemButtonStatusIcon and getBtnStatusTextResId switch on them.
     */
    private static final int BUTTON_OPERATION_OK = 1;
    private static final int BUTTON_OPERATION_NG = 2;
    private static final int BUTTON_OPERATION_LIMITED = 3;
    private static final int BUTTON_OPERATION_VIEW = 4;

    private final Context context;
    private final int mLoginStatus;
    private final String mHomeWorld;
    private final String mCurrentWorld;

    /**
     * True when the raw status is negative. It skips the login and playing flags, replaces the
     * timestamp prefix with an error text and forces the unknown login icon.
     */
    private final boolean onError;
    /**
     * These defaults are what remain when onError skips both switches in setFlags: the character
     * counts as not logged in and not playing contents.
     */
    private boolean inHomeWorld = true;
    private boolean loggedIn = false;
    private boolean isContentsPlaying = false;

    /**
     * Zero means not yet computed; setup always replaces it with one of the four codes before the
     * constructor returns.
     */
    private int itemBtnStatus = 0;
    private int sellBtnStatus = 0;
    private int buyBtnStatus = 0;

    public LoginStatusUtil(Context context, int loginStatus, String homeWorld, String currentWorld) {
        this.context = context;
        this.mLoginStatus = loginStatus;
        this.mHomeWorld = homeWorld;
        this.mCurrentWorld = currentWorld;
        this.onError = loginStatus < 0;

        // Must come after every field assignment, because setup reads the stored worlds, status
        // and onError.
        this.setup();
    }

    private void setup() {
        this.setFlags();
        this.setButtonStatus();
    }

    private void setFlags() {
        // currentWorld must be non-null or equals throws NullPointerException; a null homeWorld
        // just gives false, so the character is treated as away.
        this.inHomeWorld = mCurrentWorld.equals(mHomeWorld); // ホームワールド判定

        // The two switches are independent. LOGIN_PLAYING_CONTENTS sets both loggedIn and
        // isContentsPlaying, LOGOUT_PLAYING_CONTENTS sets only isContentsPlaying, and any other
        // status leaves both false.
        if (!onError) {
            // ログイン状況
            switch (mLoginStatus) {
                case CharacterWorldDto.LOGIN_STATUS_LOGIN:
                case CharacterWorldDto.LOGIN_STATUS_LOGIN_PLAYING_CONTENTS:
                    this.loggedIn = true;
                    break;
            }

            // プレイ状況
            switch (mLoginStatus) {
                case CharacterWorldDto.LOGIN_STATUS_LOGIN_PLAYING_CONTENTS:
                case CharacterWorldDto.LOGIN_STATUS_LOGOUT_PLAYING_CONTENTS:
                    this.isContentsPlaying = true;
                    break;
            }
        }
    }

    private void setButtonStatus() {
        // アイテムボタン
        {
            // Away from home and logged out gives LIMITED, at home and logged out gives OK, and
            // any status other than LOGOUT gives NG in either world.
            if (!this.inHomeWorld && this.mLoginStatus == CharacterWorldDto.LOGIN_STATUS_LOGOUT) {
                this.itemBtnStatus = BUTTON_OPERATION_LIMITED;
            } else if (this.inHomeWorld && this.mLoginStatus == CharacterWorldDto.LOGIN_STATUS_LOGOUT) {
                this.itemBtnStatus = BUTTON_OPERATION_OK;
            } else {
                this.itemBtnStatus = BUTTON_OPERATION_NG;
            }
        }

        // 出品ボタン
        {
            if (!this.inHomeWorld && this.mLoginStatus == CharacterWorldDto.LOGIN_STATUS_LOGOUT) {
                this.sellBtnStatus = BUTTON_OPERATION_LIMITED;
            } else if (this.mLoginStatus == CharacterWorldDto.LOGIN_STATUS_LOGOUT) {
                this.sellBtnStatus = BUTTON_OPERATION_OK;
            } else {
                this.sellBtnStatus = BUTTON_OPERATION_NG;
            }
        }

        // 購入ボタン
        {
            // LOGOUT is tested first, then negative codes and MAINTENANCE give NG, and everything
            // else gives VIEW. For example, a non-negative LOGIN status at home gives item NG,
            // sell NG and buy VIEW.
            if (this.mLoginStatus == CharacterWorldDto.LOGIN_STATUS_LOGOUT) {
                this.buyBtnStatus = BUTTON_OPERATION_OK;
            } else if (this.onError || this.mLoginStatus == CharacterWorldDto.LOGIN_STATUS_MAINTENANCE) {
                this.buyBtnStatus = BUTTON_OPERATION_NG;
            } else {
                // 現状はログイン時の出品情報参照のみ可
                this.buyBtnStatus = BUTTON_OPERATION_VIEW;
            }
        }

    }

    public void setCurrentWorld(TextView target) {
        target.setText(mCurrentWorld);
    }

    /**
     * lastSyncTimestamp is the single format argument of the h006_status_timestamp_android string.
     */
    public void setStatusText(TextView target, long lastSyncTimestamp) {
        String statusText;

        // Without an error the text starts with the bracketed formatted timestamp and a space.
        // With an error, the error string is the prefix and no separator is added; the status
        // phrase is appended in both cases.
        if (!onError) {
            statusText = String.format("[%s] "
                    , ResourceUtil.getString(context, "h006_status_timestamp_android", null, Collections.singletonList(lastSyncTimestamp)));
        } else {
            statusText = context.getString(R.string.h006_status_error);
        }

        // A status outside these five cases, such as an unlisted negative code, adds nothing, so
        // only the prefix is shown.
        switch (mLoginStatus) {
            case CharacterWorldDto.LOGIN_STATUS_LOGOUT:
                statusText += context.getString(R.string.h006_status_logout);
                break;
            case CharacterWorldDto.LOGIN_STATUS_MAINTENANCE:
                statusText += context.getString(R.string.h006_status_maintenance);
                break;
            case CharacterWorldDto.LOGIN_STATUS_LOGOUT_PLAYING_CONTENTS:
                statusText += context.getString(R.string.h006_status_logout_in_contents);
                break;
            case CharacterWorldDto.LOGIN_STATUS_LOGIN:
                statusText += context.getString(R.string.h006_status_login);
                break;
            case CharacterWorldDto.LOGIN_STATUS_LOGIN_PLAYING_CONTENTS:
                statusText += context.getString(R.string.h006_status_login_in_contents);
                break;
        }

        target.setText(statusText);
    }

    public void setLoginStatusIcon(QUANEFENAppIcon target) {
        // Maintenance and error share the unknown icon. Otherwise the glyph and background follow
        // isContentsPlaying, and the colour and shadow follow loggedIn. For example,
        // LOGOUT_PLAYING_CONTENTS gives the contents glyph on a transparent background in the
        // logout colour.
        if (!onError && mLoginStatus != CharacterWorldDto.LOGIN_STATUS_MAINTENANCE) {
            if (this.isContentsPlaying) {
                target.setText(R.string.ICON_app_status_contents);
                target.setBackground(ImageUtil.getTintedDrawable(context, R.drawable.bg_view_transparent));
            } else {
                target.setText(R.string.ICON_app_status_online);
                target.setBackground(ImageUtil.getTintedDrawable(context, R.drawable.bg_oval));
            }
            if (this.loggedIn) {
                target.setTextColor(ResourceUtil.getColor(context, "HomeLoginStatusIconLoginColor"));
                // A shadow radius of 8 draws a glow around the logged-in icon. The other branches
                // pass radius 0, which clears a glow left by an earlier call on the same view.
                target.setShadowLayer(8, 0, 0, ResourceUtil.getColor(context, "HomeLoginStatusShadowLoginColor"));
            } else {
                target.setTextColor(ResourceUtil.getColor(context, "HomeLoginStatusIconLogoutColor"));
                target.setShadowLayer(0, 0, 0, ResourceUtil.getColor(context, "HomeLoginStatusShadowLoginColor"));
            }
        } else {
            target.setText(R.string.ICON_app_status_unknown);
            target.setTextColor(ResourceUtil.getColor(context, "HomeLoginStatusIconUnknownColor"));
            target.setBackground(ImageUtil.getTintedDrawable(context, R.drawable.bg_oval));
            target.setShadowLayer(0, 0, 0, ResourceUtil.getColor(context, "HomeLoginStatusShadowLoginColor"));
        }
    }

    public void setWorldStatusIcon(QUANEFENAppIcon target) {
        target.setText(this.inHomeWorld ? R.string.ICON_app_world_home : R.string.ICON_app_world_wanderer);
    }

    public void setItemBtnStatusIcon(QUANEFENAppIcon target, boolean extend) {
        this.setItemButtonStatusIcon(target, itemBtnStatus, extend);
    }

    public void setSellBtnStatusIcon(QUANEFENAppIcon target, boolean extend) {
        this.setItemButtonStatusIcon(target, sellBtnStatus, extend);
    }

    public void setBuyBtnStatusIcon(QUANEFENAppIcon target, boolean extend) {
        this.setItemButtonStatusIcon(target, buyBtnStatus, extend);
    }

    /**
     * extend decides whether an OK state shows its icon or hides it; NG, LIMITED and VIEW are
     * always shown.
     */
    private void setItemButtonStatusIcon(QUANEFENAppIcon target, int btnStatus, boolean extend) {
        // Reset to visible first, because an earlier call with OK or an unknown code may have
        // hidden the same view.
        target.setVisibility(View.VISIBLE);
        switch (btnStatus) {
            case BUTTON_OPERATION_OK:
                if (extend) {
                    target.setText(R.string.ICON_app_home_command_ok);
                    target.setTextColor(ResourceUtil.getColor(context, "HomeCommandStatusIconOkColor"));
                } else {
                    target.setVisibility(View.GONE);
                }
                break;
            case BUTTON_OPERATION_NG:
                target.setText(R.string.ICON_app_home_command_ng);
                target.setTextColor(ResourceUtil.getColor(context, "HomeCommandStatusIconNgColor"));
                break;
            case BUTTON_OPERATION_LIMITED:
                target.setText(R.string.ICON_app_home_command_limit);
                target.setTextColor(ResourceUtil.getColor(context, "HomeCommandStatusIconLimitColor"));
                break;
            case BUTTON_OPERATION_VIEW:
                target.setText(R.string.ICON_app_home_command_view);
                target.setTextColor(ResourceUtil.getColor(context, "HomeCommandStatusIconViewColor"));
                break;
            // Codes outside 1–4 hide the icon; after setup no button holds such a code.
            default:
                target.setVisibility(View.GONE);
                break;
        }
    }

    public void setItemBtnTargetIcon(ImageView target) {
        // Same condition as the item button's LIMITED state, so this icon appears exactly when
        // that state applies.
        if (!this.inHomeWorld && mLoginStatus == CharacterWorldDto.LOGIN_STATUS_LOGOUT) {
            // 越境・ログアウト時のみアイテムボタンにもアイコンを表示
            target.setVisibility(View.VISIBLE);
        } else {
            target.setVisibility(View.GONE);
        }
    }

    public void setSellBtnTargetIcon(QUANEFENAppIcon target) {
        // Shown whenever logged out, in either world, and always with the home glyph.
        if (mLoginStatus == CharacterWorldDto.LOGIN_STATUS_LOGOUT) {
            target.setText(R.string.ICON_app_world_home);
            target.setVisibility(View.VISIBLE);
        } else {
            target.setVisibility(View.GONE);
        }
    }

    public void setBuyBtnTargetIcon(QUANEFENAppIcon target) {
        // Hidden for errors and maintenance. Otherwise it shows the same home or wanderer glyph as
        // setWorldStatusIcon.
        if (this.onError || mLoginStatus == CharacterWorldDto.LOGIN_STATUS_MAINTENANCE) {
            target.setVisibility(View.GONE);
        } else {
            target.setText(this.inHomeWorld ? R.string.ICON_app_world_home : R.string.ICON_app_world_wanderer);
            target.setVisibility(View.VISIBLE);
        }
    }


    public int getLoginStatusTextResId() {
        // Stays 0 for statuses not listed here, such as negative error codes. 0 is not a valid
        // Android resource ID, so callers must check for it before use.
        int resId = 0;

        switch (mLoginStatus) {
            case CharacterWorldDto.LOGIN_STATUS_LOGOUT:
                resId = R.string.dialog_game_login_status_logout;
                break;
            case CharacterWorldDto.LOGIN_STATUS_MAINTENANCE:
                resId = R.string.dialog_game_login_status_maintenance;
                break;
            case CharacterWorldDto.LOGIN_STATUS_LOGOUT_PLAYING_CONTENTS:
                resId = R.string.dialog_game_login_status_logout_in_contents;
                break;
            case CharacterWorldDto.LOGIN_STATUS_LOGIN:
                resId = R.string.dialog_game_login_status_login;
                break;
            case CharacterWorldDto.LOGIN_STATUS_LOGIN_PLAYING_CONTENTS:
                resId = R.string.dialog_game_login_status_login_in_contents;
                break;
        }

        return resId;
    }

    public int getItemBtnStatusTextResId() {
        return this.getBtnStatusTextResId(itemBtnStatus);
    }

    public int getSellBtnStatusTextResId() {
        return this.getBtnStatusTextResId(sellBtnStatus);
    }

    public int getBuyBtnStatusTextResId() {
        return this.getBtnStatusTextResId(buyBtnStatus);
    }

    private int getBtnStatusTextResId(int btnStatus) {
        // After setup each button holds one of the four codes, so the 0 result is reached only for
        // other values.
        int resId = 0;
        switch (btnStatus) {
            case BUTTON_OPERATION_LIMITED:
                resId = R.string.dialog_game_login_status_operate_limit;
                break;
            case BUTTON_OPERATION_OK:
                resId = R.string.dialog_game_login_status_operate_ok;
                break;
            case BUTTON_OPERATION_VIEW:
                resId = R.string.dialog_game_login_status_operate_view;
                break;
            case BUTTON_OPERATION_NG:
                resId = R.string.dialog_game_login_status_operate_ng;
                break;
        }
        return resId;
    }
}
