package com.quanefen.sight.common.ui.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanefen.sight.R;
import com.quanefen.sight.common.util.ResourceUtil;
import com.quanefen.sight.dto.app.SightWarning;

import java.util.List;
import java.util.Map;

/**
 * HUE：AppWarningの生成クラス
 */
public class Warning extends RelativeLayout {

    // アイコン
    private QUANEFENAppIcon patternIcon;
    // メインメッセージ
    private TextView mainMessageTextView;
    // サブメッセージ
    private TextView subMessageTextView;
    // アクションボタン
    private Button actionButton;

    private SightWarning warning;
    private OnClickListener actionListener;

    public Warning(Context context) {
        super(context);
        setup();
    }

    public Warning(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public Warning(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    private void setup() {
        LayoutInflater.from(getContext()).inflate(R.layout.warning, this);

        patternIcon = (QUANEFENAppIcon) findViewById(R.id.icon_pattern);
        mainMessageTextView = (TextView) findViewById(R.id.txt_main_message);
        subMessageTextView = (TextView) findViewById(R.id.txt_sub_message);
        actionButton = (Button) findViewById(R.id.btn_action);

        actionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (actionListener != null) {
                    actionListener.onClick(view);
                }
            }
        });
    }

    /**
     * HUE：AppWarningにDtoを適用
     *
     * @param warning ワーニングDTO
     */
    public void setWarning(SightWarning warning) {
        setWarning(warning, null, null);
    }

    /**
     * HUE：AppWarningにDtoを適用
     * 文言内の変数は項目名("MessageMain", "MessageSub", "ButtonAction")ごとにリストでセット
     *
     * @param warning ワーニングDTO
     * @param variables ワーニングDTO内変数を置換する場合に利用
     * @param listener アクションボタンのリスナー
     */
    public void setWarning(SightWarning warning, Map<String, List<String>> variables, OnClickListener listener) {
        this.warning = warning;
        if (warning == null) {
            return;
        }

        setText(patternIcon, warning.icon, null);
        setText(mainMessageTextView, warning.messageMain, variables != null ? variables.get("MessageMain") : null);
        setText(subMessageTextView, warning.messageSub, variables != null ? variables.get("MessageSub") : null);

        if (warning.buttonAction != null) {
            actionButton.setText(ResourceUtil.getString(getContext(), warning.buttonAction.value,
                    variables != null ? variables.get("ButtonAction") : null));
        }
        setAction(listener);
    }

    /**
     * アクションボタンのリスナーを設定（リスナーがある場合のみボタンを表示）
     *
     * @param listener アクションボタンのリスナー
     */
    public void setAction(OnClickListener listener) {
        this.actionListener = listener;
        actionButton.setVisibility(warning != null && warning.buttonAction != null && listener != null ? View.VISIBLE : View.GONE);
    }

    private void setText(TextView textView, String resource, List<String> variables) {
        String text = (resource != null && !resource.isEmpty()) ? ResourceUtil.getString(getContext(), resource, variables) : "";
        textView.setText(text);
        textView.setVisibility(text.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
