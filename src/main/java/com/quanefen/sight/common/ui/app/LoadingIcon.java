/*
 * Image view that, from every constructor, sets the loading_icon drawable as its background and
 * starts it as a frame animation, so the icon animates as soon as it is created.
 */
package com.quanefen.sight.common.ui.app;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.quanefen.sight.R;

/**
 * Starts its loading animation as soon as it is created
 */
public class LoadingIcon extends AppCompatImageView {

    public LoadingIcon(Context context) {
        super(context);
        setup();
    }

    public LoadingIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public LoadingIcon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    private void setup() {
        setBackgroundResource(R.drawable.loading_icon);
        // The cast requires that drawable resource to be a frame animation (animation-list); any
        // other drawable type throws ClassCastException here.
        AnimationDrawable animation = (AnimationDrawable) getBackground();
        animation.start();
    }
}
