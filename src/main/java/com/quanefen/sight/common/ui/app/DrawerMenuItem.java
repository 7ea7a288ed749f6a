/*
 * A drawer row made of a main icon, a text label and a sub icon, inflated from a layout and
 * configured from XML attributes of the DrawerMenuItem styleable. setup inflates the layout and
 * finds the child views first. It then reads attribute indices 0 to 3 (enabled, main icon, label,
 * sub icon) and recycles the TypedArray even if a setter throws.
 */
package com.quanefen.sight.common.ui.app;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanefen.sight.R;

public class DrawerMenuItem extends RelativeLayout {
    private QUANEFENAppIcon mainIcon ;
    private TextView     menuLabel;
    private QUANEFENAppIcon subIcon  ;

    public DrawerMenuItem(Context context) {
        // Null attrs skip attribute reading, leaving the inflated layout's defaults.
        this(context, null);
    }

    public DrawerMenuItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(attrs);
    }

    public DrawerMenuItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(attrs);
    }

    private void setup(AttributeSet attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.drawer_menu_item, this);
        mainIcon  = findViewById(R.id.icon_main);
        menuLabel = findViewById(R.id.txt_menu);
        subIcon   = findViewById(R.id.icon_sub);

        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.DrawerMenuItem, 0, 0);

            try {
                setEnabled(a);
                setMainIcon(a);
                setMenuLabel(a);
                setSubIcon(a);
            } finally {
                a.recycle();
            }
        }
    }

    private void setEnabled(TypedArray a) {
        boolean isEnabled = a.getBoolean(0, true);

        setEnabled(isEnabled);
        // Enabled defaults to true when the attribute is absent; a disabled item is also faded to
        // 20 percent opacity.
        setAlpha(isEnabled ? 1f : 0.2f);
    }

    private void setMainIcon(TypedArray a) {
        int resourceId = a.getResourceId(1, 0);

        if (    resourceId != 0) {
            mainIcon.setText(resourceId);
        }
    }

    private void setMenuLabel(TypedArray a) {
        int resourceId = a.getResourceId(2, 0);
        // The label attribute may be a string resource or a literal; the resource id wins, and a
        // missing attribute leaves the layout text unchanged.
        String label = a.getString(2);

        if (resourceId != 0) {
            menuLabel.setText(resourceId);

        } else if (label != null) {
            menuLabel.setText(label);
        }
    }

    private void setSubIcon(TypedArray a) {
        int resourceId = a.getResourceId(3, 0);

        if (    resourceId != 0) {
            subIcon.setText(resourceId);
        }
    }
}
