/*
 * Builds a settings screen that reads stored preferences, shows them in rows grouped under section
 * headers, and writes changes back through SettingUtil when the user toggles a switch or confirms
 * a dialog. onCreate reads the refresh limit, inflates the layout, runs setupViews to wire each
 * section in turn, and only then creates the presenter. The presenter is used only for the online
 * status, and it reports back through showVisibleOnlineStatus. Confirming a language, skin or data
 * refresh closes the database instances and restarts the app at SplashActivity in a cleared task;
 * language and skin also reset DataStorage first. The owner and participant alarm rows share one
 * picker dialog, and scheduleAlarmTarget records which row opened it.
 */
package com.quanefen.sight.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;

import com.quanefen.sight.DataStorage;
import com.quanefen.sight.R;
import com.quanefen.sight.common.ui.app.GroupSectionHeader;
import com.quanefen.sight.common.ui.app.SightDialogBuilder;
import com.quanefen.sight.common.util.ResourceUtil;
import com.quanefen.sight.common.util.SettingUtil;
import com.quanefen.sight.contract.SettingsContract;
import com.quanefen.sight.db.DatabaseHelper;
import com.quanefen.sight.db.methods.NewsNotificationSettingMethod;
import com.quanefen.sight.db.methods.SightResourceMethods;
import com.quanefen.sight.db.methods.UpdateMethods;
import com.quanefen.sight.dto.NewsNotificationSettingDto;
import com.quanefen.sight.dto.app.ScheduleAlarm;
import com.quanefen.sight.dto.app.SightDialog;
import com.quanefen.sight.dto.app.SightSkin;
import com.quanefen.sight.presenter.SettingsPresenter;
import com.quanefen.sight.view.adapter.SettingAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.collections4.Predicate;

/**
 * Implements SettingsContract.View so that the presenter created in onCreate can push the saved
 * online status back into this screen through showVisibleOnlineStatus.
 */
public class SettingsActivity extends BaseActivity implements SettingsContract.View {

    private SettingsContract.UserActions settingsPresenter;
    private Switch soundConfigSwitch;
    /**
     * Mirrors the sound switch, where 1 means on and 0 means off; it is written to "setting_sound"
     * on every tap.
     */
    private int soundConfig;
    private Switch vibratorConfigSwitch;
    /**
     * Holds 1 for on and 0 for off, or 2 when the device has no vibrator, in which case the whole
     * vibrator row is hidden.
     */
    private int vibratorConfig;
    /**
     * Kept as a field so that opening a second URL preview confirmation can dismiss the one still
     * showing.
     */
    private SightDialogBuilder settingDialog;
    private Switch internalLinkSwitch;
    private Switch externalLinkSwitch;
    /**
     * Minimum number of minutes that must separate the current time from a stored update time
     * before isDataUpdatable allows a manual refresh.
     */
    private int dataRefreshLimit;
    /**
     * Maps each picker position to its alarm; the keys are 0 to n-1 in the order DataStorage
     * returns the alarms, so a picker value can be used directly as a key.
     */
    private SparseArray<ScheduleAlarm> scheduleAlarmMap = new SparseArray<>();
    private Dialog scheduleAlarmPickerDialog;
    private NumberPicker scheduleAlarmPicker;
    /**
     * Set by the owner or participant row just before the shared picker opens, so that
     * setScheduleAlarmTime knows which row and which preference key to update.
     */
    private int scheduleAlarmTarget;
    static final int TYPE_SCHEDULE_OWNER = 0;
    static final int TYPE_SCHEDULE_PARTICIPANT = 1;
    private TextView ownerScheduleAlarm;
    private ScheduleAlarm currentOwnerScheduleAlarm;
    private TextView participantScheduleAlarm;
    private ScheduleAlarm currentParticipantScheduleAlarm;
    /**
     * Stored skin param, which falls back to "Param00" when nothing is saved.
     */
    private String skinColor;
    /**
     * Raw skin rows read from the database; setSkinColor declares a local list with the same name
     * that holds only the displayable entries.
     */
    private List<SightSkin> skinColorList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the activity is already finishing once super.onCreate returns, nothing else is set
        // up, so no views are bound and no presenter is created.
        if (isFinishing()) {
            return;
        }

        // Read once here and used only when a refresh row is tapped; isDataUpdatable treats it as
        // minutes.
        this.dataRefreshLimit = DataStorage.getInstance().getAppDefineInteger("OPTION_DATA_REFRESH_LIMIT");

        setContentView(R.layout.activity_settings);
        // Views are wired before the presenter exists, so onlineStatus is already bound by the
        // time the presenter can call showVisibleOnlineStatus.
        setupViews();
        setActionBarTitle(R.string.h201_title);
        this.settingsPresenter = new SettingsPresenter(
                this,
                this);
    }

    /**
     * NewsNotificationSettingActivity からの戻り
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not checked because this screen starts only one activity for result;
        // any result other than RESULT_CANCELED leaves the on/off text as it was.
        if (resultCode == RESULT_CANCELED) {
            // 通知設定 有効/無効 テキストを再表示
            showNewsNotificationSetting();
        }
    }


    /**
     * ビューをセットアップ
     */
    void setupViews() {

        // 表示設定（ヘッダー）
        ((GroupSectionHeader) findViewById(R.id.header_display)).setText(getString(R.string.h201_section_display_setting));
        // 表示設定（言語）
        setLanguageSettings();
        // 表示設定（スキン）
        setSkinColor();

        // アラーム設定（ヘッダー）
        ((GroupSectionHeader) findViewById(R.id.schedule_alarm_header_display)).setText(getString(R.string.s031_b_header_alarm_default));
        // アラーム設定（自分の予定・参加予定）
        setScheduleAlarmSetting();

        // データ設定
        ((GroupSectionHeader) findViewById(R.id.data_setting_header_display)).setText(getString(R.string.h230_header_data_setting));
        // データ設定（端末情報・マスタデータの更新）
        setDataSettings();

        // サウンド設定
        ((GroupSectionHeader) findViewById(R.id.setting_sound_header)).setText(getString(R.string.h223_header_sound_setting));
        // 通知・振動
        setSoundSetting();

        // ブラウザ表示設定
        ((GroupSectionHeader) findViewById(R.id.web_browse_header_display)).setText(getString(R.string.h212_header_browse));
        // 表示設定（ブラウザのリンク）
        setDisplayWebLinkSettings();

        // 通知設定
        ((GroupSectionHeader) findViewById(R.id.news_notification_header_display)).setText(getString(R.string.h224_header_notification_setting));
        // 表示設定（ニュース通知）
        setNewsNotificationSetting();

        // キャラクター設定
        ((GroupSectionHeader) findViewById(R.id.header_online_status)).setText(getString(R.string.h250_header_character_setting));
        // オンライン設定
        setOnlineStatus();
    }

    /**
     * Only a stored value of exactly 1 shows "on"; 0 and the -1 default for a value that was never
     * saved both show "off".
     */
    private void setOnlineStatus() {

        // 値取得
        int visibleStatus = SettingUtil.loadInt("visible_online_status", -1);
        onlineStatus = (TextView) findViewById(R.id.txt_online_status);
        if ( visibleStatus == 1) {
            onlineStatus.setText(R.string.online_status_set_on);
        } else {
            onlineStatus.setText(R.string.online_status_set_off);
        }

        // オンラインステータス設定のクリックイベント設定
        LinearLayout onlineStatusLayout = findViewById(R.id.selector_online_status);
        // The tap only opens a confirmation; the label changes later, when the presenter calls
        // showVisibleOnlineStatus.
        onlineStatusLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               showOnlineStatusDialog();
            }
        });

    }

    /**
     * Package-private field declared next to the method that binds it. It must be assigned before
     * showNewsNotificationSetting runs, and that method is also called from onActivityResult.
     */
    TextView newsNotificationTextView;
    private void setNewsNotificationSetting() {
        // ニュース通知テキスト
        newsNotificationTextView = (TextView) findViewById(R.id.txt_news_notification);

        // 通知設定 有効/無効 テキスト表示
        showNewsNotificationSetting();

        // ニュース通知設定クリック処理
        LinearLayout newsNotificationLayout = findViewById(R.id.layout_news_notification);
        newsNotificationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingsActivity.this, NewsNotificationSettingActivity.class);
                // Request code 0 is the only one this screen uses, which is why onActivityResult
                // ignores it.
                startActivityForResult(intent, 0);
            }
        });
    }

    /**
     * 通知設定　有効・無効　のテキスト表示メソッド
     */
    private void showNewsNotificationSetting() {
        // 通知設定 有効/無効 テキスト表示
        NewsNotificationSettingDto notificationSettingDto = NewsNotificationSettingMethod.readNewsNotificationSetting();
        // Shows "off" when there is no stored setting, no category list or an empty list. Any
        // category at all shows "on", for example a list with two categories.
        if (notificationSettingDto == null || notificationSettingDto.categories == null || notificationSettingDto.categories.size() <= 0) {
            newsNotificationTextView.setText(getText(R.string.h224_setting_notification_off));
        } else {
            newsNotificationTextView.setText(getText(R.string.h224_setting_notification_on));
        }
    }



    /**
     * サウンド・バイブレーター設定
     */
    private void setSoundSetting() {

        // サウンドの設定の初期化
        this.soundConfig = SettingUtil.getSoundConfig();

        //有効/無効の設定
        this.soundConfigSwitch = (Switch) findViewById(R.id.switch_sound_config);
        // The switch starts checked only when the stored value is exactly 1.
        this.soundConfigSwitch.setChecked(this.soundConfig == 1);

        // サウンド設定のタッチイベント設定
        this.soundConfigSwitch.setOnTouchListener(new View.OnTouchListener() {
            /** タッチイベント処理 */
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true for ACTION_MOVE consumes drag events, so the thumb cannot be
                // slid; a tap still reaches the switch and toggles it before the click listener
                // runs.
                return (event.getActionMasked() == MotionEvent.ACTION_MOVE);
            }
        });
        // サウンド設定のクリックイベント設定
        this.soundConfigSwitch.setOnClickListener(new View.OnClickListener() {
            /** クリックイベント処理 */
            @Override
            public void onClick(View v) {
                // By the time this listener runs, the switch has already toggled itself, so
                // isChecked is the state the user now sees, and that state is what gets saved.
                if(soundConfigSwitch.isChecked()){
                    soundConfig = 1;
                } else {
                    soundConfig = 0;
                }
                SettingUtil.saveInt("setting_sound", soundConfig);
            }
        });


        // バイブレーターの設定の初期化
        Context context = getApplicationContext();
        Vibrator vibrator = (Vibrator) getSystemService(context.VIBRATOR_SERVICE);
        // The stored vibrator setting is resolved against whether the hardware has a vibrator; a
        // result of 2 is handled below by hiding the row.
        this.vibratorConfig = SettingUtil.getVibratorConfig(vibrator.hasVibrator());

        // バイブレーターの設定のクリックイベント設定
        this.vibratorConfigSwitch = (Switch) findViewById(R.id.switch_vibrator_config);
        // In the hidden case the switch gets no touch or click listeners at all.
        if(this.vibratorConfig == 2){
            // バイブレーター非搭載の場合は設定を非表示
            View vibrator_layout_setting = findViewById(R.id.setting_vibrator_layout);
            vibrator_layout_setting.setVisibility(View.GONE);
        } else {
            // Same pattern as the sound switch: checked only when the value is 1, drags blocked,
            // and the toggled state saved on each click.
            this.vibratorConfigSwitch.setChecked(this.vibratorConfig == 1);
            this.vibratorConfigSwitch.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return (event.getActionMasked() == MotionEvent.ACTION_MOVE);
                }
            });
            this.vibratorConfigSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(vibratorConfigSwitch.isChecked()){
                        vibratorConfig = 1;
                    } else {
                        vibratorConfig = 0;
                    }
                    SettingUtil.saveInt("setting_vibrator", vibratorConfig);
                }
            });
        }
    }

    /**
     * Webリンク設定
     */
    private void setDisplayWebLinkSettings() {

        // インターナルリンク設定の初期化
        this.internalLinkSwitch = (Switch) findViewById(R.id.switch_internal_link);
        this.internalLinkSwitch.setChecked(SettingUtil.isInternalLinkDialogEnabled());
        // インターナルリンク設定のタッチイベント設定
        this.internalLinkSwitch.setOnTouchListener(new View.OnTouchListener() {
            /** タッチイベント処理 */
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return (event.getActionMasked() == MotionEvent.ACTION_MOVE);
            }
        });
        // プレビュー設定
        this.internalLinkSwitch.setOnClickListener(new View.OnClickListener() {
            /** クリックイベント処理 */
            @Override
            public void onClick(View v) {
                // The switch has already toggled, so checked holds the state the user asked for.
                // The next line reverts it, and the change is applied only by
                // toggleWebLinkSetting.
                boolean checked = internalLinkSwitch.isChecked();
                // 反転
                internalLinkSwitch.setChecked(!checked);
                // 表示モード変更
                if(checked) {
                    // off -> on
                    toggleWebLinkSetting("internal_link_setting", true);
                } else {
                    // on -> off
                    showUrlPreviewDisableDialog("Config_UrlPreview_Confirm_Internal");
                }
            }
        });

        // エクスターナルリンク設定の初期化
        this.externalLinkSwitch = (Switch) findViewById(R.id.switch_external_link);
        this.externalLinkSwitch.setChecked(SettingUtil.isExternalLinkDialogEnabled());
        // エクスターナルリンク設定のタッチイベント設定
        this.externalLinkSwitch.setOnTouchListener(new View.OnTouchListener() {
            /** タッチイベント処理 */
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return (event.getActionMasked() == MotionEvent.ACTION_MOVE);
            }
        });
        // プレビュー設定
        this.externalLinkSwitch.setOnClickListener(new View.OnClickListener() {
            /** クリックイベント処理 */
            @Override
            public void onClick(View v) {
                // Same flow as the internal switch, using the external key and the external
                // confirmation tag.
                boolean checked = externalLinkSwitch.isChecked();
                // 反転
                externalLinkSwitch.setChecked(!checked);
                // 表示モード変更
                if(checked) {
                    // off -> on
                    toggleWebLinkSetting("external_link_setting", true);
                } else {
                    // on -> off
                    showUrlPreviewDisableDialog("Config_UrlPreview_Confirm_External");
                }
            }
        });

    }

    /**
     * URL プレビュー設定無効化の確認ダイアログ表示
     *
     * @param dialogTag 確認ダイアログのタグ
     */
    private void showUrlPreviewDisableDialog(final String dialogTag) {
        // Dismissing any confirmation still showing keeps at most one on screen and keeps this
        // field pointing at the visible dialog.
        if(this.settingDialog != null && this.settingDialog.isShowing()) {
            this.settingDialog.dismiss();
        }

        // The dialog text comes from DataStorage by tag, and the same tag later decides which
        // preference key is turned off.
        SightDialog dialog = DataStorage.getInstance().getDialogByTag(dialogTag);
        this.settingDialog = new SightDialogBuilder(this, dialog, null);
        // Only the main button is wired. Closing the dialog any other way leaves the switch in the
        // state restored before the dialog opened.
        this.settingDialog.setMainButtonClickListener(new View.OnClickListener() {
            /** クリックイベント処理 */
            @Override
            public void onClick(View v) {
                // The tag is mapped back to its preference key; any tag other than the internal
                // one maps to the external key.
                String key = dialogTag.equals(
                        "Config_UrlPreview_Confirm_Internal") ?
                        "internal_link_setting" : "external_link_setting";
                toggleWebLinkSetting(key, false);
            }
        });
        this.settingDialog.show();
    }

    /**
     * Web のオン/オフ設定
     *
     * @param key WebリンクタイプのKey
     * @param enabled ON/OFF設定
     */
    private void toggleWebLinkSetting(String key, boolean enabled) {
        // An unknown key leaves targetSwitch null, so no switch changes and nothing is saved.
        Switch targetSwitch = null;
		if(key.equals("internal_link_setting")){
        	targetSwitch = internalLinkSwitch;
        } else if(key.equals("external_link_setting")){
            targetSwitch = externalLinkSwitch;
        }
		if(targetSwitch != null){
            // setChecked does not fire the click listener, so setting the switch from code does
            // not run the handler again; the switch and the saved boolean are updated together.
            targetSwitch.setChecked(enabled);
            // 設定値の保存
            SettingUtil.saveBoolean(key, enabled);
		}
	}

    /**
     * データ設定
     */
    private void setDataSettings() {
        TextView dateTxtView;


        // キャラクター情報の更新
        final long characterUpdatedAt = UpdateMethods.readUpdatedAt("token");
        dateTxtView = (TextView) findViewById(R.id.txt_character_data_updated);
        // A positive time is passed as the single argument to the "h230_refresh_date" format;
        // otherwise the "common_format_count_error" string is shown.
        String dataUpdatedAt = characterUpdatedAt > 0 ? ResourceUtil.getString(this, "h230_refresh_date", null,
                Collections.singletonList(Long.valueOf(characterUpdatedAt))) : ResourceUtil.getString(this, "common_format_count_error", null);
        dateTxtView.setText(dataUpdatedAt);

        // データの更新メニュー
        LinearLayout characterRefresh = findViewById(R.id.layout_refresh_character_data);
        // The listener captures the timestamp read while the screen was built, so the check on a
        // later tap uses that value, not a fresh read.
        characterRefresh.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    if(isDataUpdatable(characterUpdatedAt)) {
                        showCharacterDataRefreshDialog();
                    } else {
                        showDataRefreshLimitedDialog();
                    }
                }
            }
        );


        // マスタデータの更新
        final long appUpdatedAt = UpdateMethods.readUpdatedAt("resource-etag");
        dateTxtView = (TextView) findViewById(R.id.txt_app_data_updated);
        //現状の更新日を取得
        String appDataUpdatedAt = appUpdatedAt > 0 ? ResourceUtil.getString(this, "h230_refresh_date", null,
                Collections.singletonList(Long.valueOf(appUpdatedAt))) : ResourceUtil.getString(this, "common_format_count_error", null);
        dateTxtView.setText(appDataUpdatedAt);

        // マスタデータの更新メニュー
        LinearLayout appRefresh = (LinearLayout) findViewById(R.id.layout_refresh_app_data);
        appRefresh.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // If the refresh is allowed, a confirmation dialog opens; otherwise a notice
                    // explains that the refresh limit applies.
                    if(isDataUpdatable(appUpdatedAt)) {
                        showAppDataRefreshDialog();
                    } else {
                        showDataRefreshLimitedDialog();
                    }
                }
            });
    }

    /**
     * 引数で指定した更新日に対しデータの更新が可能かどうかの判定
     *
     * @param updatedAt 最終更新日
     * @return データを更新可能か
     */
    private boolean isDataUpdatable(long updatedAt) {
        // The check uses the device clock, so changing the device time changes the outcome.
        Calendar cal = Calendar.getInstance();
        long nowMillis = cal.getTimeInMillis();
        // A refresh is allowed when the current time is more than the limit after the update time,
        // or more than the limit before it. Example with a 60 minute limit and an update at 10:00:
        // at 10:30 neither holds and it is refused, at 11:01 it is allowed, and it is also allowed
        // while the clock reads before 09:00. With updatedAt at 0, any present time passes.
        return (nowMillis > (updatedAt + TimeUnit.MINUTES.toMillis(dataRefreshLimit)) ||
                nowMillis < (updatedAt - TimeUnit.MINUTES.toMillis(dataRefreshLimit)));
    }

    /**
     * キャラクターデータ更新ダイアログを表示
     */
    private void showCharacterDataRefreshDialog() {
        SightDialog dialog = DataStorage.getInstance()
                .getDialogByTag("Config_DataRefresh_Character_Confirm");
        SightDialogBuilder dialogBuilder = new SightDialogBuilder(this, dialog, null);
        dialogBuilder.setMainButtonClickListener(new View.OnClickListener() {
                /**
                 * クリックイベント処理
                 */
                @Override
                public void onClick(View v) {
                    // Only the stored app token is removed here; no download starts on this
                    // screen, and control then passes to SplashActivity.
                    SettingUtil.delete("app_token");
                    returnToSplashActivity();
                }
        });
        dialogBuilder.show();
    }

    /**
     * マスタデータ更新ダイアログを表示
     */
    private void showAppDataRefreshDialog() {
        SightDialog dialog = DataStorage.getInstance()
                .getDialogByTag("Config_DataRefresh_Zip_Confirm");
        SightDialogBuilder dialogBuilder = new SightDialogBuilder(this, dialog, null);
        dialogBuilder.setMainButtonClickListener(new View.OnClickListener() {
                /**
                 * クリックイベント処理
                 */
                @Override
                public void onClick(View v) {
                    // Removes only the stored "resource_etag" value before restarting through
                    // SplashActivity.
                    SettingUtil.delete("resource_etag");
                    returnToSplashActivity();
                }
        });
        dialogBuilder.show();
    }

    /**
     * NG ダイアログの表示
     */
    private void showDataRefreshLimitedDialog() {
        SightDialog dialog = DataStorage.getInstance()
                .getDialogByTag("Config_DataRefresh_Ng_Limit");
        SightDialogBuilder dialogBuilder = new SightDialogBuilder(this, dialog, null);
         // Informational dialog only; no button listener is set, so it has no effect beyond being
         // shown.
         dialogBuilder.show();
    }

    /**
     * SplashActivity へ戻る（アプリ再起動）
     */
    private void returnToSplashActivity() {
        // Database instances are closed before the new task is launched. Unlike the language and
        // skin paths, DataStorage is not reset here.
        DatabaseHelper.closeInstances();
        Intent intent = new Intent(this, SplashActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        // NEW_TASK together with CLEAR_TASK finishes every activity in the existing task, this one
        // included, so SplashActivity starts as the only activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * アラーム通知周期設定の初期化（デフォルト）
     */
    private void setScheduleAlarmSetting() {
        // 通知周期の詳細情報を取得する（通知周期タイトル 例.5分前 10分前）
        List<ScheduleAlarm> scheduleAlarmList = DataStorage.getInstance().getScheduleAlarms();
        List<String> scheduleAlarmSettingList = new ArrayList<>();
        for (int i = 0; i < scheduleAlarmList.size(); i++) {
            // アラーム通知周期Map（key=番号 0 1 2 value=スケジュールアラーム情報）
            scheduleAlarmMap.put(i, scheduleAlarmList.get(i));
            // Each alarm's tag names a string resource, and its text becomes the label shown at
            // that picker position.
            int resourceId = ResourceUtil.getResource("string", scheduleAlarmList.get(i).tag);
            scheduleAlarmSettingList.add(getString(resourceId));
        }
        // アラーム通知周期設定画面生成
        LinearLayout pickerDialogLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.picker_schedule_alarm, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(pickerDialogLayout);
        // The picker dialog is built once and reused by both rows; only the selected value changes
        // between openings.
        this.scheduleAlarmPickerDialog = dialogBuilder.create();
        this.scheduleAlarmPickerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        String[] displayScheduleAlarmSettingList = scheduleAlarmSettingList.toArray(new String[0]);
        this.scheduleAlarmPicker = (NumberPicker) pickerDialogLayout.findViewById(R.id.picker_schedule_alarm);
        this.scheduleAlarmPicker.setMinValue(0);
        // The picker range is 0 to size-1, matching the scheduleAlarmMap keys one to one.
        this.scheduleAlarmPicker.setMaxValue(displayScheduleAlarmSettingList.length - 1);
        this.scheduleAlarmPicker.setDisplayedValues(displayScheduleAlarmSettingList);
        // Turning off wrapping keeps the first and last entries from scrolling into each other.
        this.scheduleAlarmPicker.setWrapSelectorWheel(false);
        // Blocking descendant focus keeps the picker's inner text field from taking focus, so no
        // keyboard opens and values cannot be typed in.
        this.scheduleAlarmPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // アラーム通知周期設定画面クリックイベント
        this.scheduleAlarmPicker.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                setScheduleAlarmTime();
            }
        });
        Button okButton = (Button) pickerDialogLayout.findViewById(R.id.button_picker_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                setScheduleAlarmTime();
            }
        });

        // オーナー参加周期設定（デフォルト）
        this.currentOwnerScheduleAlarm = IterableUtils.find(scheduleAlarmList, new Predicate<ScheduleAlarm>() {
            @Override
            public boolean evaluate(ScheduleAlarm object) {
                return object.key == SettingUtil.getScheduleAlarmSetting("alarm_setting_owner_schedule");
            }
        });

        LinearLayout ownerAlarm = (LinearLayout) findViewById(R.id.layout_owner_schedule_alarm);
        ownerAlarm.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The target must be set before the dialog opens, because it selects both the
                // preselected value and the row that the confirmed choice updates.
                scheduleAlarmTarget = TYPE_SCHEDULE_OWNER;
                showScheduleAlarmPickerDialog();
            }
        });

        // アラーム 時間
        this.ownerScheduleAlarm = (TextView) findViewById(R.id.txt_owner_schedule_alarm);
        int ownerScheduleAlarmResourceId = ResourceUtil.getResource("string", this.currentOwnerScheduleAlarm.tag);
        this.ownerScheduleAlarm.setText(ownerScheduleAlarmResourceId);

        // 参加周期設定(デフォルト)
        this.currentParticipantScheduleAlarm = IterableUtils.find(scheduleAlarmList, new Predicate<ScheduleAlarm>() {
            @Override
            public boolean evaluate(ScheduleAlarm object) {
                return object.key == SettingUtil.getScheduleAlarmSetting("alarm_setting_join_schedule");
            }
        });

        LinearLayout participantAlarm = (LinearLayout) findViewById(R.id.layout_participant_schedule_alarm);
        participantAlarm.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Marks the participant row as the one that receives the picker's result.
                scheduleAlarmTarget = TYPE_SCHEDULE_PARTICIPANT;
                showScheduleAlarmPickerDialog();
            }
        });
        this.participantScheduleAlarm = (TextView) findViewById(R.id.txt_participant_schedule_alarm);
        int participantSdheduleAlarmResourceId = ResourceUtil.getResource("string", this.currentParticipantScheduleAlarm.tag);
        this.participantScheduleAlarm.setText(participantSdheduleAlarmResourceId);
    }

    /**
     * アラーム通知設定時間
     */
    private void setScheduleAlarmTime() {

        // 選択されたアイテムを取得
        ScheduleAlarm scheduleAlarm = scheduleAlarmMap.get(this.scheduleAlarmPicker.getValue());

        // オーナーアラーム周期指定の場合
        if (this.scheduleAlarmTarget == TYPE_SCHEDULE_OWNER) {
            // 選択された予定アラーム周期を保持
            this.currentOwnerScheduleAlarm = scheduleAlarm;
            // オーナーアラーム周期のテキスト設定
            int resourceId = ResourceUtil.getResource("string", scheduleAlarm.tag);
            this.ownerScheduleAlarm.setText(resourceId);
            // デフォルト値を保持
            SettingUtil.saveInt("alarm_setting_owner_schedule", scheduleAlarm.key);
        }
        // 参加アラーム周期指定の場合
        else if (this.scheduleAlarmTarget == TYPE_SCHEDULE_PARTICIPANT) {
            // 選択された予定アラーム周期を保持
            this.currentParticipantScheduleAlarm = scheduleAlarm;
            // 参加アラーム周期のテキスト設定
            int resourceId = ResourceUtil.getResource("string", scheduleAlarm.tag);
            this.participantScheduleAlarm.setText(resourceId);
            // デフォルト値を保持
            SettingUtil.saveInt("alarm_setting_join_schedule", scheduleAlarm.key);
        }
        // 設定画面を閉じる
        this.scheduleAlarmPickerDialog.dismiss();
    }

    private void showScheduleAlarmPickerDialog() {

        // The row that opened the picker decides which current alarm is preselected.
        ScheduleAlarm targetScheduleAlarm = this.scheduleAlarmTarget == TYPE_SCHEDULE_OWNER ? this.currentOwnerScheduleAlarm : this.currentParticipantScheduleAlarm;
        for (int i = 0; i < scheduleAlarmMap.size(); i++) {
            ScheduleAlarm scheduleAlarm = scheduleAlarmMap.valueAt(i);
            // Alarms are matched by key rather than by object, since the current alarm comes from
            // a separate find over the list.
            if (scheduleAlarm.key == targetScheduleAlarm.key) {
                // indexOfValue finds the same object returned by valueAt, so this sets the picker
                // to position i, which is also that alarm's key. The dialog opens only when a
                // match is found.
                this.scheduleAlarmPicker.setValue(scheduleAlarmMap.indexOfValue(scheduleAlarm));
                this.scheduleAlarmPickerDialog.show();
                break;
            }
        }
    }

    /**
     * 言語設定を初期化
     */
    private void setLanguageSettings() {
        // Offers a fixed set of four languages, each with a language code as its key, a localized
        // label and a position number.
        List<SettingAdapter.Setting> languageList = new ArrayList<>();
        languageList.add(new SettingAdapter.Setting("ja", getString(R.string.config_app_language_japanese), 0));
        languageList.add(new SettingAdapter.Setting("en", getString(R.string.config_app_language_english), 1));
        languageList.add(new SettingAdapter.Setting("de", getString(R.string.config_app_language_german), 2));
        languageList.add(new SettingAdapter.Setting("fr", getString(R.string.config_app_language_french), 3));

        final SettingAdapter.Setting preSetting = IterableUtils.find(languageList, new Predicate<SettingAdapter.Setting>() {
            @Override
            public boolean evaluate(SettingAdapter.Setting object) {
                // Compares each code with the current language; if none matches, preSetting stays
                // null and the label is left as laid out.
                return object.key.equals(SettingUtil.getLanguage());
            }
        });

        if(preSetting != null) {
            ((TextView) findViewById(R.id.txt_language)).setText(preSetting.label);
        }

        // ダイアログを作成
        LinearLayout dialogLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_setting, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(dialogLayout);
        // The list dialog is created once and reused on every tap of the language row.
        final AlertDialog dialog = dialogBuilder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        // Set title text
        TextView title = (TextView) dialogLayout.findViewById(R.id.txt_title);
        title.setText(R.string.h211_language_menu_title);

        // Set setting recycler view
        RecyclerView recyclerView = (RecyclerView) dialogLayout.findViewById(R.id.recycler_setting);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Choosing an item closes the list first, then asks for confirmation; nothing is saved
        // unless the confirmation's main button is pressed.
        final SettingAdapter adapter = new SettingAdapter(this, preSetting, new SettingAdapter.OnClickListener() {
            @Override
            public void onSettingClick(SettingAdapter.Setting setting) {
                // ダイアログを閉じる
                dialog.dismiss();
                // 言語設定変更ダイアログを表示
                showChangeLanguageDialog(setting);
            }
        });
        recyclerView.setAdapter(adapter);
        adapter.setItemsAndRefresh(languageList);

        LinearLayout languageLayout = (LinearLayout) findViewById(R.id.selector_language);
        languageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.show();
            }
        });
    }

    /**
     * 言語設定変更の確認ダイアログを表示
     *
     * @param setting 指定言語
     */
    private void showChangeLanguageDialog(final SettingAdapter.Setting setting) {

        SightDialog dialogEntity = DataStorage.getInstance().getDialogByTag("Config_Language_Confirm");
        Map<String, List<String>> replaceMap = new HashMap<>();
        // The "MessageMain" placeholder in the confirmation text is filled with the chosen
        // language label.
        replaceMap.put("MessageMain", Collections.singletonList(setting.label));
        SightDialogBuilder dialogBuilder = new SightDialogBuilder(this, dialogEntity, replaceMap);
        dialogBuilder.setMainButtonClickListener(new View.OnClickListener() {
            /**
             * クリックイベント処理
             */
            @Override
            public void onClick(View v) {
                // The new language is saved first, so it is already stored when the restarted
                // SplashActivity runs; then DataStorage is reset, the databases are closed and the
                // task is replaced.
                SettingUtil.saveString("app_language", setting.key);
                // データを破棄してスプラッシュ画面から再起動します
                DataStorage.getInstance().reset();
                DatabaseHelper.closeInstances();
                Intent intent = new Intent(SettingsActivity.this, SplashActivity.class);
                intent.setAction(Intent.ACTION_MAIN);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        dialogBuilder.show();
    }

    private void setSkinColor() {
        // スキン色設定のクリックイベント設定
        LinearLayout skinSelector = (LinearLayout) findViewById(R.id.selector_skin);

        // Builds the skin choices from the database rows. The local list below holds only the
        // entries that can be shown.
        this.skinColorList = SightResourceMethods.readSightSkin();
        List<SettingAdapter.Setting> skinColorList = new ArrayList<>();
        for (SightSkin skin : this.skinColorList) {
            // Skins are skipped when their name is null or empty or has no matching string
            // resource (a result of -1). An entry's key is the skin param and its label is the
            // resource text.
            if (skin.name != null && !skin.name.isEmpty()) {
                int resourceId = ResourceUtil.getResource("string", skin.name);
                if (resourceId != -1) {
                    skinColorList.add(new SettingAdapter.Setting(skin.param, getString(resourceId), skin.key));
                }
            }
        }

        // With no usable skin the whole row is hidden and no dialog is built, so the selector
        // never gets a click listener.
        if (skinColorList.size() <= 0) {
            skinSelector.setVisibility(View.GONE);
            return;
        }

        // 色パラメーター
        this.skinColor = SettingUtil.loadString("app_skin");
        // A missing or empty stored value falls back to "Param00".
        if (this.skinColor == null || this.skinColor.equals("")) {
            this.skinColor = "Param00";
        }

        final SettingAdapter.Setting preSetting = IterableUtils.find(skinColorList, new Predicate<SettingAdapter.Setting>() {
            @Override
            public boolean evaluate(SettingAdapter.Setting object) {
                // Matches on the param key; if the stored or default param is not in the list,
                // preSetting is null and the label keeps its layout text.
                return object.key.equals(SettingsActivity.this.skinColor);
            }
        });

        if (preSetting != null) {
            ((TextView) findViewById(R.id.txt_skin)).setText(preSetting.label);
        }

        // ダイアログを作成
        LinearLayout dialogLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_setting, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(dialogLayout);
        final AlertDialog dialog = dialogBuilder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        TextView title = (TextView) dialogLayout.findViewById(R.id.txt_title);
        title.setText(R.string.h211_header_theme);

        // Set setting recycler view
        RecyclerView recyclerView = (RecyclerView) dialogLayout.findViewById(R.id.recycler_setting);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // As with language, choosing a skin closes the list and opens a confirmation; nothing is
        // saved until the confirmation's main button is pressed.
        final SettingAdapter adapter = new SettingAdapter(this, preSetting, new SettingAdapter.OnClickListener() {
            @Override
            public void onSettingClick(SettingAdapter.Setting setting) {
                // ダイアログを閉じる
                dialog.dismiss();
                // スキン変更ダイアログを表示
                showChangeSkinColorDialog(setting);
            }
        });
        recyclerView.setAdapter(adapter);
        adapter.setItemsAndRefresh(skinColorList);

        skinSelector.setOnClickListener(new View.OnClickListener() {
            /** クリックイベント  */
            @Override public void onClick(View v) {
                dialog.show();
            }
        });
    }

    private void showChangeSkinColorDialog(final SettingAdapter.Setting setting) {

        SightDialog dialogEntity = DataStorage.getInstance().getDialogByTag("Config_Theme_Confirm");
        Map<String, List<String>> replaceMap = new HashMap<>();
        replaceMap.put("MessageMain", Collections.singletonList(setting.label));
        SightDialogBuilder dialogBuilder = new SightDialogBuilder(this, dialogEntity, replaceMap);
        dialogBuilder.setMainButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same restart sequence as the language change: save the param under "app_skin",
                // reset DataStorage, close the databases, then replace the task with
                // SplashActivity.
                SettingUtil.saveString("app_skin", setting.key);
                // データを破棄してスプラッシュ画面から再起動します
                DataStorage.getInstance().reset();
                DatabaseHelper.closeInstances();
                Intent intent = new Intent(SettingsActivity.this, SplashActivity.class);
                intent.setAction(Intent.ACTION_MAIN);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        dialogBuilder.show();
    }

    /**
     * Bound in setOnlineStatus during setupViews, and later rewritten by showVisibleOnlineStatus
     * when the presenter reports a change.
     */
    private TextView onlineStatus;
    /**
     * オンライン状態設定ダイアログを表示
     */
    private void showOnlineStatusDialog() {
        SightDialog dialog = DataStorage.getInstance().getDialogByTag("Config_OnlineStatus_Confirm");
        SightDialogBuilder dialogBuilder = new SightDialogBuilder(this, dialog, null);
        dialogBuilder.setMainButtonClickListener(new View.OnClickListener() {
            /**
             * クリックイベント処理
             */
            @Override
            public void onClick(View v) {
                // The main button asks the presenter to set the status to 1 and the sub button to
                // set it to 0; this screen does not change the label itself.
                settingsPresenter.setVisibleOnlineStatus(1);
            }
        });
        dialogBuilder.setSubButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingsPresenter.setVisibleOnlineStatus(0);
            }
        });
        dialogBuilder.show();
    }
    /**
     * Callback from the presenter that uses the same mapping as setOnlineStatus: only 1 shows
     * "on", and any other value shows "off".
     */
    @Override
    public void showVisibleOnlineStatus(int visibleStatus) {
        // 設定値
        if ( visibleStatus == 1) {
            onlineStatus.setText(R.string.online_status_set_on);
        } else {
            onlineStatus.setText(R.string.online_status_set_off);
        }
    }

}
