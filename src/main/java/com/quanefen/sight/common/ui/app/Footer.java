/*
 * A bottom bar holding an info row with an icon and text, plus an action button; callers configure
 * it through setters and slide it in or out with show and hide. setup inflates the layout, looks
 * up the children and applies an optional XML text size in raw pixels. Text setters also make the
 * text visible and icon setters make the icon visible. Both setIconAsText variants also reveal the
 * info row, while setWarningIcon and setIconAsImage leave its visibility as is. Color arguments
 * are color resource ids, resolved through ContextCompat.
 */
package com.quanefen.sight.common.ui.app;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanefen.sight.R;
import com.quanefen.sight.view.util.ImageUtil;

public class Footer extends LinearLayout {
    private LinearLayout infoView ;
    private QUANEFENAppIcon footerIcon;
    private TextView     footerText;
    private Button       footerButton;

    public Footer(Context context) {
        this(context, null);
    }

    public Footer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(attrs);
    }

    public Footer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(attrs);
    }

    private void setup(AttributeSet attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.footer, this);
        infoView    = findViewById(R.id.view_info );
        footerIcon  = findViewById(R.id.footer_icon);
        footerText  = findViewById(R.id.footer_txt );
        footerButton= findViewById(R.id.footer_btn );

        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.Footer, 0, 0);

            try {
                initValues(a);
            } finally {
                a.recycle();
            }
        }
    }

    private void initValues(TypedArray a) {
        // The TypedArray already converts the dimension to pixels, so COMPLEX_UNIT_PX below avoids
        // scaling it a second time; 0 stands for not set.
        int textSize = a.getDimensionPixelSize(0, 0);

        if (    textSize != 0) {
            footerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }

    public void setInfoVisibility(int visibility) {
        infoView.setVisibility(visibility);
    }

    public void setText(String text) {
        footerText.setText(text);

        setTextVisibility(VISIBLE);
    }

    public void setText(int resourceId) {
        footerText.setText(resourceId);

        setTextVisibility(VISIBLE);
    }

    public void setTextVisibility(int visibility) {
        footerText.setVisibility(visibility);
    }

    public void setTextSize(float size) {
        // Unlike the XML attribute, this size uses the TextView default unit, scaled pixels.
        footerText.setTextSize(size);
    }

    public void setTextColor(int resourceId) {
        footerText.setTextColor(ContextCompat.getColor(getContext(), resourceId));
    }

    public void setIconAsText(int resourceId) {
        footerIcon.setText(resourceId);
        // Clearing the background removes any badge or image left by setWarningIcon or
        // setIconAsImage, so the glyph shows alone.
        footerIcon.setBackground(null);

        setIconVisibility(VISIBLE);
        infoView  .setVisibility (VISIBLE);
    }

    public void setIconAsText(int resourceId, int colorId) {
        footerIcon.setText(resourceId);
        footerIcon.setTextColor(ContextCompat.getColor(getContext(), colorId));
        footerIcon.setBackground(null);

        setIconVisibility(VISIBLE);
        infoView  .setVisibility (VISIBLE);
    }

    public void setWarningIcon(int textResourceId, int textColorId, int bgColorId) {
        footerIcon.setText(textResourceId);
        footerIcon.setTextColor(ContextCompat.getColor(getContext(), textColorId));
        // The glyph sits on the bg_ellipse drawable, which is then tinted with the given
        // background color.
        footerIcon.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_ellipse));
        ImageUtil.setBackgroundTint(getContext(), footerIcon, bgColorId);

        setIconVisibility(VISIBLE);
    }

    public void setIconAsImage(int resourceId) {
        // The text is cleared so only the drawable, used as background, is shown.
        footerIcon.setText(null);
        footerIcon.setBackground(ContextCompat.getDrawable(getContext(), resourceId));

        setIconVisibility(VISIBLE);
    }

    public void setIconVisibility(int visibility) {
        footerIcon.setVisibility(visibility);
    }

    public void setButtonLabel(int resourceId) {
        footerButton.setText(resourceId);
    }

    public void setButtonOnClickListener(OnClickListener listener) {
        footerButton.setOnClickListener(listener);
    }

    public void setButtonEnabled(boolean enabled) {
        footerButton.setEnabled(enabled);
        // A disabled button is dimmed to 30 percent opacity.
        footerButton.setAlpha(enabled ? 1f : 0.3f);
    }

    public void setButtonTint(int colorId) {
        ImageUtil.setBackgroundTint(getContext(), footerButton, colorId);
    }

    public void show() {
        setVisibility(View.VISIBLE);
        // The view becomes visible before the slide-in starts so the animation has something to
        // draw.
        startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_from_bottom));
    }

    public void hide() {
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_to_bottom);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hiding waits for the slide-out to finish before removing the view from layout;
                // setting GONE earlier would cut the animation short.
                setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        startAnimation(anim);
    }
}
