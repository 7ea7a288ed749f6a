/*
 * Compound menu button that inflates its own layout and fills in an icon, a label and a new-items
 * count badge from XML attributes. It wraps a caller's click listener in a one-second guard
 * against repeated taps, and it can dim its icon. When attributes are absent, each part keeps what
 * the layout defines.
 */
package com.quanefen.sight.common.ui.app;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanefen.sight.R;

public class MenuButton extends RelativeLayout {

    //prevent double tapping by accident
    private long lastClickedTime = 0;

    public MenuButton(Context context) {
        super(context);
        setup(null);
    }

    public MenuButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(attrs);
    }

    public MenuButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup(attrs);
    }

    private void setup(AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.btn_menu, this);

        if (attrs != null) {
            TypedArray attrValues = getContext().obtainStyledAttributes(attrs, R.styleable.MenuButton, 0, 0);
            try {
                setIcon(attrValues);
                setLabel(attrValues);
                setCount(attrValues);
            } finally {
                attrValues.recycle();
            }
        }
    }

    /**
     * Index 0 is read as a drawable resource, and 0 means it was not set, so the inflated image
     * stays as it is.
     */
    private void setIcon(TypedArray attrValues) {
        int iconId = attrValues.getResourceId(0, 0);
        if (iconId != 0) {
            ImageView icon = (ImageView) findViewById(R.id.img_icon);
            icon.setImageResource(iconId);
        }
    }

    /**
     * Index 1 may hold either a string resource or a literal string. The resource id is used
     * first, then the raw string. If neither is set, the label keeps its layout text.
     */
    private void setLabel(TypedArray attrValues) {
        int resId = attrValues.getResourceId(1, 0);
        String labelText = attrValues.getString(1);

        TextView label = (TextView) findViewById(R.id.txt_label);
        if (resId != 0) {
            label.setText(resId);
        } else if (labelText != null){
            label.setText(labelText);
        }
    }

    /**
     * A count of 0 means no badge, and the badge view is left in its layout visibility. For
     * example, a count of 3 shows the text "3" and makes the badge visible.
     */
    private void setCount(TypedArray attrValues) {
        int count = attrValues.getInt(2, 0);
        if (count != 0) {
            TextView countText = (TextView) findViewById(R.id.txt_new_items_count);
            countText.setText(String.valueOf(count));
            countText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * lastClickedTime is updated only when a click is passed on, so dropped taps do not extend the
     * window. Trace: a click at 5000 ms is delivered, one at 5400 ms is dropped (400 < 1000), and
     * one at 6200 ms is delivered. The first click always passes because lastClickedTime starts at
     * 0. A zero or negative difference also passes because of the time > 0 check.
     */
    public void setListener(final OnClickListener listener) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                long currentTime = System.currentTimeMillis();
                long time = currentTime - lastClickedTime;
                if(time > 0 && time < 1000L) {
                    return;
                }
                listener.onClick(view);
                lastClickedTime = currentTime;
            }
        });
    }

    /**
     * This only changes the icon's opacity, to 1 or 0.5. Clicks are still delivered while the
     * button is dimmed.
     */
    public void enable(boolean isEnable) {
        ImageView icon = (ImageView) findViewById(R.id.img_icon);
        icon.setAlpha(isEnable ? 1f : 0.5f);
    }
}
