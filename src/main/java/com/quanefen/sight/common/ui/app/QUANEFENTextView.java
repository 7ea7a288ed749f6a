/*
 * A text view that takes an optional font family name from the XML attribute at index 0 of its
 * styleable and applies it through FontCache. Without attributes, or with an empty name, the
 * default typeface stays.
 */
package com.quanefen.sight.common.ui.app;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.quanefen.sight.R;
import com.quanefen.sight.common.FontCache;

public class QUANEFENTextView extends AppCompatTextView {
    public QUANEFENTextView(Context context) {
        // With null attributes, setup returns without reading anything.
        this(context, null);
    }

    public QUANEFENTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(attrs);
    }

    public QUANEFENTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(attrs);
    }

    private void setup(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.QUANEFENTextView, 0, 0);

            try {
                setFontFamily(a);
            } finally {
                a.recycle();
            }
        }
    }

    private void setFontFamily(TypedArray a) {
        String fontFamily = a.getString(0);

        // Both null, for a missing attribute, and an empty string are skipped, so FontCache is
        // asked only for a non-empty name.
        if (    fontFamily != null &&
             !("").equals(fontFamily)) {

            setTypeface(FontCache.get(fontFamily, getContext()));
        }
    }
}
