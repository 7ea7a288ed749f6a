/*
 * A text view whose typeface is always the app font named by the font_app string, loaded through
 * FontCache.
 */
package com.quanefen.sight.common.ui.app;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.quanefen.sight.R;
import com.quanefen.sight.common.FontCache;

public class QUANEFENAppIcon extends AppCompatTextView {
    public QUANEFENAppIcon(Context context) {
        super(context);
        init();
    }

    public QUANEFENAppIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public QUANEFENAppIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Each constructor calls this after super has applied the XML attributes, so it overrides
        // any typeface set there.
        setTypeface(FontCache.get(getContext().getString(R.string.font_app), getContext()));
    }
}
