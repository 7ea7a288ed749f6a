/*
 * Frame layout that inflates six image views, three top and three bottom, and moves them upward by
 * one screen height on an endless loop. Each top/bottom pair has its own duration. Durations come
 * from XML attributes, falling back to a shared value and then to 10 seconds. The animation starts
 * in setup; stopAnimation cancels it and drops the hardware layers. destroy only clears the
 * drawables, so stopping is a separate call.
 */
package com.quanefen.sight.common.ui.app;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.quanefen.sight.R;

public class CrystalAnimation extends FrameLayout {
    private AnimatorSet animatorSet;
    /**
     * Taken from the display metrics, not the view's own height, so every image travels exactly
     * one screen height per cycle.
     */
    private int screenHeight;
    /**
     * Milliseconds per cycle for each top/bottom pair; a longer value means slower movement.
     */
    private int animDuration1 = 10000;
    private int animDuration2 = 10000;
    private int animDuration3 = 10000;

    private ImageView topImageView1;
    private ImageView topImageView2;
    private ImageView topImageView3;
    private ImageView bottomImageView1;
    private ImageView bottomImageView2;
    private ImageView bottomImageView3;

    public CrystalAnimation(@NonNull Context context) {
        super(context);
        setup(null);
    }

    public CrystalAnimation(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(attrs);
    }

    public CrystalAnimation(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(attrs);
    }

    private void setup(AttributeSet attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.crystal, this);

        this.screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;

        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CrystalAnimation, 0, 0);

            try {
                // Index 3 is the shared duration, 0 to 2 override it per crystal
                animDuration1 = typedArray.getInteger(0, typedArray.getInteger(3, 10000));
                animDuration2 = typedArray.getInteger(1, typedArray.getInteger(3, 10000));
                animDuration3 = typedArray.getInteger(2, typedArray.getInteger(3, 10000));
            } finally {
                typedArray.recycle();
            }
        }

        topImageView1 = findViewById(R.id.img_top1);
        topImageView2 = findViewById(R.id.img_top2);
        topImageView3 = findViewById(R.id.img_top3);
        bottomImageView1 = findViewById(R.id.img_bottom1);
        bottomImageView2 = findViewById(R.id.img_bottom2);
        bottomImageView3 = findViewById(R.id.img_bottom3);

        // Each constructor starts the animation here, even before the view is attached or laid
        // out.
        startAnimation();
    }

    public void startAnimation() {
        ObjectAnimator topAnimator1 = getAnimator(topImageView1, true, animDuration1);
        ObjectAnimator topAnimator2 = getAnimator(topImageView2, true, animDuration2);
        ObjectAnimator topAnimator3 = getAnimator(topImageView3, true, animDuration3);
        ObjectAnimator bottomAnimator1 = getAnimator(bottomImageView1, false, animDuration1);
        ObjectAnimator bottomAnimator2 = getAnimator(bottomImageView2, false, animDuration2);
        ObjectAnimator bottomAnimator3 = getAnimator(bottomImageView3, false, animDuration3);

        // Hardware layers let each translated image be drawn from a cached texture rather than
        // redrawn each frame; stopAnimation sets them back to none.
        topImageView1.setLayerType(LAYER_TYPE_HARDWARE, null);
        topImageView2.setLayerType(LAYER_TYPE_HARDWARE, null);
        topImageView3.setLayerType(LAYER_TYPE_HARDWARE, null);
        bottomImageView1.setLayerType(LAYER_TYPE_HARDWARE, null);
        bottomImageView2.setLayerType(LAYER_TYPE_HARDWARE, null);
        bottomImageView3.setLayerType(LAYER_TYPE_HARDWARE, null);

        // animatorSet keeps only the latest set, so stopAnimation cancels only the one started
        // last.
        animatorSet = new AnimatorSet();
        // All six start together. A top and a bottom view share a duration and stay in step, while
        // pairs with different durations drift apart.
        animatorSet.playTogether(
                topAnimator1,
                topAnimator2,
                topAnimator3,
                bottomAnimator1,
                bottomAnimator2,
                bottomAnimator3
        );
        animatorSet.start();
    }

    public void stopAnimation() {
        topImageView1.setLayerType(LAYER_TYPE_NONE, null);
        topImageView2.setLayerType(LAYER_TYPE_NONE, null);
        topImageView3.setLayerType(LAYER_TYPE_NONE, null);
        bottomImageView1.setLayerType(LAYER_TYPE_NONE, null);
        bottomImageView2.setLayerType(LAYER_TYPE_NONE, null);
        bottomImageView3.setLayerType(LAYER_TYPE_NONE, null);


        // The null check lets stopAnimation run before any set exists, although setup always
        // starts one.
        if (animatorSet != null) {
            animatorSet.cancel();
        }
    }

    /**
     * A top view moves from 0 to -screenHeight and a bottom view from screenHeight to 0. Both move
     * up by one screen height in the same time, so a pair keeps a constant offset. Example: with a
     * 2000-pixel screen and 10000 ms, each moves 200 pixels per second. RESTART jumps back to the
     * start value each cycle.
     */
    private ObjectAnimator getAnimator(View targetView, boolean isTop, int duration) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(targetView, "translationY", isTop ? 0 : screenHeight, isTop ? -screenHeight : 0);
        animator.setDuration(duration);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setInterpolator(new LinearInterpolator());

        return animator;
    }

    /**
     * Clearing the drawables drops the images but does not cancel the animators; stopAnimation
     * does that.
     */
    public void destroy() {
        topImageView1.setImageDrawable(null);
        topImageView2.setImageDrawable(null);
        topImageView3.setImageDrawable(null);
        bottomImageView1.setImageDrawable(null);
        bottomImageView2.setImageDrawable(null);
        bottomImageView3.setImageDrawable(null);
    }
}
