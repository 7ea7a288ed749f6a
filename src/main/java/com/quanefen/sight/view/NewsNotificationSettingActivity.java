/*
 * Shows the news notification settings screen: a language picker dialog plus five category
 * switches, all backed by one NewsNotificationSettingModel held in currentSetting. onCreate builds
 * the language list first, because the picker's adapter is created from it in setupViews, and only
 * then creates the presenter and calls prepare. updateDisplay stores the model and redraws the
 * language label and switches from it. Picker choices and switch taps change that model in place,
 * and the confirm button sends its language and category list to the presenter. Every finish
 * reports RESULT_CANCELED to the caller.
 */
package com.quanefen.sight.view;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.quanefen.sight.DataStorage;
import com.quanefen.sight.R;
import com.quanefen.sight.contract.NewsNotificationSettingContract;
import com.quanefen.sight.model.NewsNotificationSettingModel;
import com.quanefen.sight.presenter.NewsNotificationSettingPresenter;
import com.quanefen.sight.view.adapter.NewsLanguageSettingAdapter;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.collections4.Predicate;

public class NewsNotificationSettingActivity extends BaseActivity implements NewsNotificationSettingContract.View {
    // presenter
    NewsNotificationSettingContract.UserActions newsNotificationSettingPresenter;
    // view
    private TextView languageTextView;
    private Switch topicsSwitch;
    private Switch noticesSwitch;
    private Switch maintenanceSwitch;
    private Switch updatesSwitch;
    private Switch statusSwitch;
    // data
    private List<NewsLanguageSettingAdapter.Language> languageList;
    /**
     * Model shown on screen; null until updateDisplay runs, and edited in place by the language
     * dialog and the switch taps.
     */
    private NewsNotificationSettingModel currentSetting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_news_notification_setting);
        initializeNewsLanguageList();
        setupViews();

        setActionBarTitle(R.string.h225_title);
        displayCloseButton(true);

        newsNotificationSettingPresenter = new NewsNotificationSettingPresenter(this, this);
        newsNotificationSettingPresenter.prepare();
    }

    private void setupViews() {
        languageTextView = findViewById(R.id.txt_language);
        setLanguageSettingDialog();

        topicsSwitch = findViewById(R.id.switch_topics);
        // Returning true only for ACTION_MOVE consumes drag events, so the thumb cannot be slid;
        // taps still pass through and fire the click listener below.
        topicsSwitch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //Prevent any operation while moving the slider
                return (event.getActionMasked() == MotionEvent.ACTION_MOVE);
            }
        });
        topicsSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Category keys 1 to 5 match the five switches in this order and are the same keys
                // updateCategorySwitches reads.
                toggleCategorySwitch(1);
            }
        });

        noticesSwitch = findViewById(R.id.switch_notices);
        noticesSwitch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return (event.getActionMasked() == MotionEvent.ACTION_MOVE);
            }
        });
        noticesSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleCategorySwitch(2);
            }
        });

        maintenanceSwitch = findViewById(R.id.switch_maintenance);
        maintenanceSwitch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return (event.getActionMasked() == MotionEvent.ACTION_MOVE);
            }
        });
        maintenanceSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleCategorySwitch(3);
            }
        });

        updatesSwitch = findViewById(R.id.switch_updates);
        updatesSwitch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return (event.getActionMasked() == MotionEvent.ACTION_MOVE);
            }
        });
        updatesSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleCategorySwitch(4);
            }
        });

        statusSwitch = findViewById(R.id.switch_status);
        statusSwitch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return (event.getActionMasked() == MotionEvent.ACTION_MOVE);
            }
        });
        statusSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleCategorySwitch(5);
            }
        });

        Button confirm = findViewById(R.id.btn_confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends whatever the dialog and switches have written into currentSetting; nothing
                // is read back from the widgets here.
                newsNotificationSettingPresenter.updateNewsNotificationSetting(
                        currentSetting.language,
                        currentSetting.categoryMapToList()
                );
            }
        });
    }

    @Override
    public void updateDisplay(final NewsNotificationSettingModel newsNotificationSetting) {
        // Later language and switch edits change this same object, so the model passed in is
        // modified directly.
        currentSetting = newsNotificationSetting;
        updateLanguageSetting();
        updateCategorySwitches();
    }

    private void setLanguageSettingDialog() {
        // The dialog and its adapter are built once here and reused on every open of the selector.
        LinearLayout alertView = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_news_language_setting, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(alertView);
        final AlertDialog dialog = builder.create();

        TextView viewTitle = alertView.findViewById(R.id.txt_title);
        viewTitle.setText(this.getText(R.string.h225_setting_language));

        RecyclerView settingView = alertView.findViewById(R.id.recycler_setting);
        settingView.setNestedScrollingEnabled(false);
        settingView.setLayoutManager(new LinearLayoutManager(this));
        final NewsLanguageSettingAdapter languageSettingAdapter = new NewsLanguageSettingAdapter(this, this.languageList, new NewsLanguageSettingAdapter.OnClickListener() {
            @Override
            public void onLanguageSettingClick(NewsLanguageSettingAdapter.Language language) {
                // Picking a language dismisses the dialog, stores the chosen key in the model and
                // refreshes the visible label from the list.
                dialog.dismiss();
                currentSetting.language = language.key;
                updateLanguageSetting();
            }
        });
        settingView.setAdapter(languageSettingAdapter);

        LinearLayout languageSelector = findViewById(R.id.selector_language);
        languageSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Looks up the list entry whose key equals the model's language so the adapter can
                // mark it; before any model arrives, or if no key matches, null is passed instead.
                NewsLanguageSettingAdapter.Language selected = currentSetting != null ?
                        IterableUtils.find(languageList, new Predicate<NewsLanguageSettingAdapter.Language>() {
                            @Override
                            public boolean evaluate(NewsLanguageSettingAdapter.Language object) {
                                return object.key.equals(currentSetting.language);
                            }
                        }) : null;

                languageSettingAdapter.setItemsAndRefresh(selected);
                dialog.show();
            }
        });
    }

    private void updateLanguageSetting() {
        // find returns the first entry whose key matches the model's language, or null when none
        // does.
        NewsLanguageSettingAdapter.Language selectedLanguage = IterableUtils.find(languageList, new Predicate<NewsLanguageSettingAdapter.Language>() {
            @Override
            public boolean evaluate(NewsLanguageSettingAdapter.Language object) {
                return object.key.equals(currentSetting.language);
            }
        });

        // With no matching entry the label keeps its previous text instead of being cleared.
        if (selectedLanguage != null) {
            languageTextView.setText(selectedLanguage.label);
        }
    }

    /**
     * Redraws all five switches from the model; each key 1 to 5 must hold a value, since the
     * Boolean is unboxed for setChecked.
     */
    private void updateCategorySwitches() {
        topicsSwitch.setChecked(currentSetting.categoryMap.get(1));
        noticesSwitch.setChecked(currentSetting.categoryMap.get(2));
        maintenanceSwitch.setChecked(currentSetting.categoryMap.get(3));
        updatesSwitch.setChecked(currentSetting.categoryMap.get(4));
        statusSwitch.setChecked(currentSetting.categoryMap.get(5));
    }

    /**
     * Flips the stored flag and then redraws every switch from the model, so what is shown follows
     * the map rather than the widget's own toggle. Example: if key 3 holds true, tapping
     * maintenance stores false and maintenanceSwitch is set unchecked.
     */
    private void toggleCategorySwitch(int category) {
        currentSetting.categoryMap.put(category, !currentSetting.categoryMap.get(category));
        updateCategorySwitches();
    }

    /**
     * Builds the five language choices, each pairing a key read from DataStorage app defines with
     * a label from string resources; this list order is the order handed to the picker adapter.
     */
    private void initializeNewsLanguageList() {
        languageList = new ArrayList<>();
        languageList.add(new NewsLanguageSettingAdapter.Language(
                DataStorage.getInstance().getAppDefineString("OPTION_NOTIFICATION_LANGUAGE_JP"),
                getString(R.string.h225_setting_language_japanese)
        ));
        languageList.add(new NewsLanguageSettingAdapter.Language(
                DataStorage.getInstance().getAppDefineString("OPTION_NOTIFICATION_LANGUAGE_NA"),
                getString(R.string.h225_setting_language_english_na)
        ));
        languageList.add(new NewsLanguageSettingAdapter.Language(
                DataStorage.getInstance().getAppDefineString("OPTION_NOTIFICATION_LANGUAGE_EU"),
                getString(R.string.h225_setting_language_english_eu)
        ));
        languageList.add(new NewsLanguageSettingAdapter.Language(
                DataStorage.getInstance().getAppDefineString("OPTION_NOTIFICATION_LANGUAGE_DE"),
                getString(R.string.h225_setting_language_german)
        ));
        languageList.add(new NewsLanguageSettingAdapter.Language(
                DataStorage.getInstance().getAppDefineString("OPTION_NOTIFICATION_LANGUAGE_FR"),
                getString(R.string.h225_setting_language_french)
        ));
    }

    @Override
    public void returnToSettingActivity() {
        // Leaves the screen the same way as the close button, including its exit animation.
        onCloseBtnClick();
    }

    @Override
    protected void onCloseBtnClick() {
        finish();
        // Applied right after finish so the close uses the hold and slide_to_bottom animations.
        overridePendingTransition(R.anim.hold, R.anim.slide_to_bottom);
    }

    @Override
    public void finish() {
        // Every exit, through the close button or returnToSettingActivity, hands the caller
        // RESULT_CANCELED with an empty Intent.
        Intent intent = new Intent();
        setResult(RESULT_CANCELED, intent);
        super.finish();
    }
}
