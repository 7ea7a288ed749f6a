/*
 * Shows news languages as radio-button rows and marks the row whose key matches the current
 * language. A tap on a row reports its language to the listener. The list is given to the
 * constructor, but the base adapter starts empty, so no rows appear until setItemsAndRefresh sets
 * the current language and passes the list to the base class.
 */
package com.quanefen.sight.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quanefen.sight.R;

import java.util.ArrayList;
import java.util.List;

public class NewsLanguageSettingAdapter extends BaseRecyclerAdapter {

    private Context context;
    private List<Language> languageList = new ArrayList<>();
    private Language currentLanguage;
    private OnClickListener listener;

    public NewsLanguageSettingAdapter(final Context context, List<Language> languageList, OnClickListener listener) {
        // The base items start empty; rows come only from setItemsAndRefresh.
        super(new ArrayList<>());
        this.context = context;
        this.languageList = languageList;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_dialog_news_language_setting, parent, false);
        return new LanguageSettingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final LanguageSettingViewHolder languageSettingViewHolder = (LanguageSettingViewHolder) holder;
        final Language language = (Language) this.items.get(position);
        // A row is checked only when both languages are non-null and their keys match; a null
        // current language leaves every row unchecked.
        languageSettingViewHolder.selectedButton.setChecked((language != null && currentLanguage != null) && language.key.equals(currentLanguage.key));
        languageSettingViewHolder.labelTextView.setText(language.label);
        // The click listener is reset on every bind, so a recycled row reports the language it now
        // shows rather than an earlier one.
        languageSettingViewHolder.settingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (listener != null) {
                    listener.onLanguageSettingClick(language);
                }
            }
        });
    }

    public void setItemsAndRefresh(final Language currentLanguage) {
        // The current language is stored before the base refresh rebinds the rows, so the checked
        // state uses the new value.
        this.currentLanguage = currentLanguage;
        super.setItemsAndRefresh(languageList);
    }

    private class LanguageSettingViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout settingView;
        private RadioButton selectedButton;
        private TextView labelTextView;

        private LanguageSettingViewHolder(final View view) {
            super(view);
            this.settingView = (LinearLayout) view.findViewById(R.id.view_lang_setting);
            this.selectedButton = (RadioButton) view.findViewById(R.id.btn_selected);
            this.labelTextView = (TextView) view.findViewById(R.id.txt_label);
        }
    }

    public interface OnClickListener {
        void onLanguageSettingClick(NewsLanguageSettingAdapter.Language language);
    }

    /**
     * key is what selection compares; label is the text shown in the row.
     */
    public static class Language {
        public String key;
        public String label;

        public Language(final String key, final String label) {
            this.key = key;
            this.label = label;
        }
    }
}
