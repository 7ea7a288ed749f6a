/*
 * Lists Setting choices as radio-button rows in a RecyclerView and reports a tapped Setting to the
 * listener. The chosen Setting is fixed at construction, and each bind checks the row whose key
 * matches it. A tap only calls the listener, so the adapter itself never moves the check mark.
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

public class SettingAdapter extends BaseRecyclerAdapter {

    /**
     * Plain value holder for one choice: key identifies it for matching and label is the text the
     * row shows.
     */
    public static class Setting {

        public String label;

        public String key;

        public int order;

        public Setting(String key, String label, int order) {
            this.key = key;
            this.label = label;
            this.order = order;
        }

    }

    public interface OnClickListener {
        void onSettingClick(Setting setting);
    }

    private final Context context;

    /**
     * Compared by key, not by identity, so a separately built Setting with the same key still
     * marks its row.
     */
    private final Setting currentSetting;

    private OnClickListener listener;

    public SettingAdapter(Context context, Setting currentSetting, OnClickListener listener) {
        // Starts with an empty item list held by BaseRecyclerAdapter.
        super(new ArrayList<>());
        this.context = context;
        this.currentSetting = currentSetting;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.row_dialog_setting, parent, false);
        return new SettingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SettingViewHolder histHolder = (SettingViewHolder)holder;
        final Setting setting = (Setting) items.get(position);

        // Checked only when both settings are present and their keys are equal; with no current
        // setting, no row is checked.
        histHolder.selectedButton.setChecked(setting != null && this.currentSetting != null && setting.key.equals(this.currentSetting.key));
        histHolder.labelTextView.setText(setting.label);

        histHolder.settingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener is allowed, and taps are then ignored.
                if (listener != null) {
                    listener.onSettingClick(setting);
                }
            }
        });
    }

    private class SettingViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout settingView;

        private RadioButton selectedButton;

        private TextView labelTextView;

        private SettingViewHolder(View itemView) {
            super(itemView);
            settingView = (LinearLayout) itemView.findViewById(R.id.view_setting);
            selectedButton = (RadioButton) itemView.findViewById(R.id.btn_selected);
            labelTextView = (TextView) itemView.findViewById(R.id.txt_label);
        }

    }

}
