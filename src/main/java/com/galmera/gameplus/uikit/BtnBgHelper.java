package com.galmera.gameplus.uikit;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 根据输入框内容设置按钮背景：输入框都有内容时按钮可用（背景随 enabled 状态切换）
 */
public class BtnBgHelper {

    public static void setBtnBg(EditText et, TextView btn) {
        List<EditText> ets = new ArrayList<>();
        ets.add(et);
        setBtnBg(ets, btn);
    }

    public static void setBtnBg(EditText et1, EditText et2, TextView btn) {
        List<EditText> ets = new ArrayList<>();
        ets.add(et1);
        ets.add(et2);
        setBtnBg(ets, btn);
    }

    public static void setBtnBg(final List<EditText> ets, final TextView btn) {
        TextWatcher watcher = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                refreshBtn(ets, btn);
            }
        };
        for (EditText et : ets) {
            et.addTextChangedListener(watcher);
        }
        refreshBtn(ets, btn);
    }

    private static void refreshBtn(List<EditText> ets, TextView btn) {
        boolean filled = true;
        for (EditText et : ets) {
            if (TextUtils.isEmpty(et.getText().toString().trim())) {
                filled = false;
                break;
            }
        }
        btn.setEnabled(filled);
    }
}
