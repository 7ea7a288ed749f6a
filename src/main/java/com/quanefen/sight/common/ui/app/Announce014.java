/*
 * A tinted, clickable panel that forwards taps to a listener supplied later through setup.
 * initialize installs one fixed click handler on the whole view at construction. That handler
 * reads the listener field on every tap, so setup may be called at any time, and calling it again
 * replaces the target.
 */
package com.quanefen.sight.common.ui.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.quanefen.sight.R;
import com.quanefen.sight.common.util.ResourceUtil;
import com.quanefen.sight.view.util.ImageUtil;

public class Announce014 extends LinearLayout {

    private OnClickListener listener;

    public Announce014(Context context) {
        super(context);
        initialize();
    }

    public Announce014(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public Announce014(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    private void initialize() {
        LayoutInflater.from(getContext()).inflate(R.layout.announce014, this);
        LinearLayout layout = findViewById(R.id.layout);
        // The inner layout's background tint comes from the current theme's CommonIconSubColor
        // attribute, resolved through ResourceUtil together with the Param00CommonIconSubColor
        // color resource.
        ImageUtil.setBackgroundTint(
            getContext(),
            layout,
            ResourceUtil.getAttribute(
                getContext(),
                R.attr.CommonIconSubColor,
                R.color.Param00CommonIconSubColor
            )
        );
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Until setup supplies a listener, or when it was given null, taps are ignored
                // instead of throwing.
                if (listener != null) {
                    listener.onClick(view);
                }
            }
        });
    }

    public void setup(OnClickListener listener) {
        this.listener = listener;
    }

}
