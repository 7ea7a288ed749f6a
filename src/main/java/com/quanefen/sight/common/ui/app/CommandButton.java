/*
 * Compound button that inflates a tinted button layer, a blank background layer, two icon text
 * views, a label and a custom-view container. It is configured from XML attributes or by setters.
 * The tint last passed to setBackgroundTint is kept, so display and enable can restore it after
 * the blank color. display switches between an active look and a blank placeholder, and enable
 * keeps the view clickable while dimming it. setListener wraps the caller's listener so that
 * clicks within a second of the last handled one are dropped.
 */
package com.quanefen.sight.common.ui.app;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanefen.sight.R;
import com.quanefen.sight.common.FontCache;
import com.quanefen.sight.common.util.ResourceUtil;
import com.quanefen.sight.view.util.ImageUtil;

public class CommandButton extends RelativeLayout {
    private RelativeLayout commandButton;
    private RelativeLayout commandBg;
    private QUANEFENAppIcon actionIcon;
    private QUANEFENAppIcon commandIcon;
    private TextView commandTextView;
    private RelativeLayout customContainer;

    private int lastBgColorResId;
    /**
     * Time of the last click passed to the listener. Zero means none yet, so the first click
     * always goes through.
     */
    private long lastClickedTime = 0L;

    public CommandButton(Context context) {
        super(context);
        setup(null);
    }

    public CommandButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(attrs);
    }

    public CommandButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(attrs);
    }


    /**
     * Attributes are read only when the view comes from XML. A view built in code keeps its
     * children as the layout declares them, and lastBgColorResId stays 0 until setBackgroundTint
     * is called.
     */
    private void setup(AttributeSet attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.btn_command, this);

        this.commandButton = findViewById(R.id.btn_command);
        this.commandBg = findViewById(R.id.btn_command_bg);
        this.actionIcon = findViewById(R.id.icon_action);
        this.commandIcon = findViewById(R.id.icon_command);
        this.commandTextView = findViewById(R.id.txt_command);
        this.customContainer = findViewById(R.id.container_custom);

        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CommandButton, 0, 0);

            try {
                initialize(typedArray);
            } finally {
                // Recycling in finally returns the TypedArray even if applying an attribute
                // throws.
                typedArray.recycle();
            }
        }
    }

    // Indices into R.styleable.CommandButton: 0 typeface, 1 action icon, 2 background, 3 command icon, 4 command text, 5 active
    private void initialize(TypedArray typedArray) {
        // The tint is saved before display runs, because display reapplies lastBgColorResId for
        // the active state. It therefore uses this attribute or the ButtonBgAlertColor theme
        // default.
        setBackgroundTint(typedArray.getResourceId(2, ResourceUtil.getAttribute(getContext(), "ButtonBgAlertColor")));

        boolean isActive = typedArray.getBoolean(5, true);
        // When active, display makes all three text views visible, and the checks below then hide
        // any that has no resource, so this order matters.
        display(isActive);

        int typefaceId = typedArray.getResourceId(0, 0);

        if (typefaceId != 0) {
            // The typeface applies only to the action icon.
            this.actionIcon.setTypeface(FontCache.get(getContext().getString(typefaceId), getContext()));
        }

        int actionIconId = typedArray.getResourceId(1, 0);

        if (actionIconId != 0) {
            setActionIcon(actionIconId);
        } else {
            this.actionIcon.setVisibility(GONE);
        }

        int commandIconId = typedArray.getResourceId(3, 0);

        if (commandIconId != 0) {
            setCommandIcon(commandIconId);
        } else {
            this.commandIcon.setVisibility(GONE);
        }

        int commandTextId = typedArray.getResourceId(4, 0);

        if (commandTextId != 0) {
            setCommandText(commandTextId);
        } else {
            this.commandTextView.setVisibility(GONE);
        }
    }

    public void setBackgroundTint(int colorId) {
        this.lastBgColorResId = colorId;
        ImageUtil.setBackgroundTint(CommandButton.this.getContext(), this.commandButton, colorId);
    }

    public void setActionIcon(int actionIconId) {
        this.actionIcon.setText(actionIconId);
        this.actionIcon.setVisibility(VISIBLE);
    }

    public void setCommandIcon(int commandIconId) {
        this.commandIcon.setText(commandIconId);
        this.commandIcon.setVisibility(VISIBLE);
    }

    public void setCommandText(int commandTextId) {
        this.commandTextView.setText(commandTextId);
        this.commandTextView.setVisibility(VISIBLE);
    }

    public void setCustomView(View view) {
        this.customContainer.addView(view);
        this.customContainer.setVisibility(VISIBLE);
    }

    public RelativeLayout getCustomContainer() {
        return this.customContainer;
    }

    /**
     * Inactive gives a blank placeholder: the view is disabled and tinted with
     * ItemCommandButtonBgBlankColor. The commandBg layer is shown, and the button layer and its
     * texts are hidden. Active restores the saved tint and shows all three texts, including any
     * that had no resource.
     */
    public void display(boolean isActive) {
        setEnabled(isActive);
        ImageUtil.setBackgroundTint(CommandButton.this.getContext(), this.commandButton, isActive ? lastBgColorResId : ResourceUtil.getAttribute(getContext(), "ItemCommandButtonBgBlankColor"));

        this.commandBg.setVisibility(isActive ? GONE : VISIBLE);
        this.commandButton.setVisibility(isActive ? VISIBLE : GONE);
        this.actionIcon.setVisibility(isActive ? VISIBLE : GONE);
        this.commandIcon.setVisibility(isActive ? VISIBLE : GONE);
        this.commandTextView.setVisibility(isActive ? VISIBLE : GONE);
    }

    /**
     * Unlike display, the view stays enabled either way. False only dims the button layer to 30%
     * opacity, and all children are shown again with the saved tint.
     */
    public void enable(boolean isEnabled) {
        setEnabled(true);
        this.commandButton.setAlpha(isEnabled ? 1f : 0.3f);
        ImageUtil.setBackgroundTint(CommandButton.this.getContext(), this.commandButton, lastBgColorResId);

        this.actionIcon.setVisibility(VISIBLE);
        this.commandIcon.setVisibility(VISIBLE);
        this.commandTextView.setVisibility(VISIBLE);
        this.commandButton.setVisibility(VISIBLE);
    }

    /**
     * enable runs first and forces enabled to true, then the real state is set, so false gives a
     * dimmed, disabled button.
     */
    public void setEnable(boolean isEnabled) {
        enable(isEnabled);
        setEnabled(isEnabled);
    }

    public void setListener(final View.OnClickListener listener) {
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long elapsed = System.currentTimeMillis();
                // delta > 0 lets a click through if the clock moved backwards. Example: after a
                // click at 5000 ms, a click at 5600 gives delta 600 and is dropped, while one at
                // 6200 gives 1200 and runs.
                long delta = elapsed - lastClickedTime;

                // Ignore repeated clicks within one second
                if (delta > 0 && delta < 1000) {
                    return;
                }

                listener.onClick(view);
                // Stores the time read before the listener ran, and only for handled clicks, so
                // dropped clicks never push the window forward.
                lastClickedTime = elapsed;
            }
        });
    }
}
