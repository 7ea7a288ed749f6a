package com.quanefen.sight.common.ui.app;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.quanefen.sight.R;
import com.quanefen.sight.common.FontCache;

/**
 * 入力欄：EditTextを包み、入力文字列の変更を通知する
 */
public class TextInput extends LinearLayout {

    private EditText editText;
    private OnTextChangedListener onTextChangedListener;

    public TextInput(Context context) {
        super(context);
        setup(null);
    }

    public TextInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(attrs);
    }

    public TextInput(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup(attrs);
    }

    private void setup(AttributeSet attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.text_input, this);
        editText = (EditText) findViewById(R.id.txt_input);
        editText.setTypeface(FontCache.get(getContext().getString(R.string.font_axis), getContext()));

        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.TextInput, 0, 0);

            try {
                editText.setInputType(a.getInt(R.styleable.TextInput_android_inputType, InputType.TYPE_CLASS_TEXT));
                editText.setMaxLines(a.getInt(R.styleable.TextInput_android_maxLines, 1));
            } finally {
                a.recycle();
            }
        }

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (onTextChangedListener != null) {
                    onTextChangedListener.onTextChanged(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (onTextChangedListener != null) {
                    onTextChangedListener.afterTextChanged(s);
                }
            }
        });
    }

    public void setOnTextChangedListener(OnTextChangedListener onTextChangedListener) {
        this.onTextChangedListener = onTextChangedListener;
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setText(String text) {
        editText.setText(text);
    }

    public void setHint(int resId) {
        editText.setHint(resId);
    }

    public void setTextColor(int color) {
        editText.setTextColor(color);
    }

    public void setSelection(int index) {
        editText.setSelection(index);
    }

    public void setSelectAllOnFocus(boolean selectAllOnFocus) {
        editText.setSelectAllOnFocus(selectAllOnFocus);
    }

    /**
     * 入力可能な最大文字数を設定
     *
     * @param maxLength 最大文字数
     */
    public void setMaxLength(int maxLength) {
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        editText.setEnabled(enabled);
    }

    /**
     * 入力欄の外がタップされた場合、フォーカスを外してキーボードを閉じる
     *
     * @param event タップのイベント
     */
    public void verifyTouch(MotionEvent event) {
        if (!editText.hasFocus()) {
            return;
        }

        Rect rect = new Rect();
        editText.getGlobalVisibleRect(rect);
        if (!rect.contains((int) event.getRawX(), (int) event.getRawY())) {
            editText.clearFocus();

            InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    public interface OnTextChangedListener {
        void onTextChanged(String text);

        void afterTextChanged(Editable s);
    }
}
