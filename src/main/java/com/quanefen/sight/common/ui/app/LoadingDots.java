/*
 * Inflates a row or column of three dots, sizes them from default dimensions or XML attributes,
 * and makes each dot pulse forever by chaining a fade-out and a fade-in animation. Every
 * constructor calls setup. setup starts the first dot at once and posts the other two to start
 * half a loop interval and one full loop interval later, so the pulses ripple across the dots.
 * setAnimation builds each dot's own pair of animations, whose end listeners restart each other.
 */
package com.quanefen.sight.common.ui.app;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.quanefen.sight.R;

//dots can be laid out in either x or y direction
public class LoadingDots extends LinearLayout{

    public LoadingDots(Context context) {
        super(context);
        setup(null);
    }

    public LoadingDots (Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(attrs);
    }

    public LoadingDots (Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup(attrs);
    }

    /**
     * Inflation must come first because every findViewById below looks up children of the inflated
     * layout. With null attrs, the layout keeps its own orientation and the dots get the default
     * dimensions.
     */
    private void setup(AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.loading_dots, this);

        int loadingDotWidth = (int) getResources().getDimension(R.dimen.loadingDotWidthDefault);
        int loadingDotHeight = (int) getResources().getDimension(R.dimen.loadingDotHeightDefault);

        if (attrs != null) {
            TypedArray attrValues = getContext().obtainStyledAttributes(attrs, R.styleable.LoadingDots, 0, 0);
            try {
                // Index 0 of the styleable array is read as the orientation value, and it falls
                // back to vertical when the attribute is not set.
                int orientation = attrValues.getInteger(0, LinearLayout.VERTICAL);
                LinearLayout layoutDots = (LinearLayout) findViewById(R.id.loading_dots);
                layoutDots.setOrientation(orientation);

                // getLayoutDimension also passes the match_parent and wrap_content constants
                // through, as well as pixel sizes. Index 2 holds the width and index 1 the height.
                loadingDotWidth = attrValues.getLayoutDimension(2, loadingDotWidth);
                loadingDotHeight = attrValues.getLayoutDimension(1, loadingDotHeight);
            } finally {
                attrValues.recycle();
            }
        }

        // The no-argument Handler binds to the Looper of the thread running the constructor, so
        // the delayed starts below run on that same thread.
        Handler mHandler = new Handler();
        // This one value sets both stagger delays. For example, an interval of 1000 ms starts dot2
        // at 500 ms and dot3 at 1000 ms after dot1.
        final int loopInterval = getResources().getInteger(R.integer.animation_duration_long);

        final View dot1 = findViewById(R.id.dot1);
        ViewGroup.LayoutParams dotParams = dot1.getLayoutParams();
        dotParams.width = loadingDotWidth;
        dotParams.height = loadingDotHeight;
        dot1.setLayoutParams(dotParams);
        setAnimation(dot1);

        final View dot2 = findViewById(R.id.dot2);
        dotParams = dot1.getLayoutParams();
        dotParams.width = loadingDotWidth;
        dotParams.height = loadingDotHeight;
        dot2.setLayoutParams(dotParams);
        // Starting dot2 half an interval late keeps its fade cycle out of phase with dot1's.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setAnimation(dot2);
            }
        }, loopInterval / 2);

        final View dot3 = findViewById(R.id.dot3);
        dotParams = dot1.getLayoutParams();
        dotParams.width = loadingDotWidth;
        dotParams.height = loadingDotHeight;
        dot3.setLayoutParams(dotParams);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setAnimation(dot3);
            }
        }, loopInterval);
    }

    /**
     * Each call loads fresh Animation instances, so each dot's listeners restart only that dot.
     * The end of the fade-out starts the fade-in, and the end of the fade-in starts the fade-out
     * again. That makes the loop endless once it begins.
     */
    private void setAnimation(final View dot) {
        final Animation fadeOutAnim = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out_long);
        final Animation fadeInAnim = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in_long);

        fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation arg0) {
                dot.startAnimation(fadeInAnim);
            }

            public void onAnimationRepeat(Animation arg0) {

            }

            public void onAnimationStart(Animation arg0) {

            }
        });

        fadeInAnim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation arg0) {
                dot.startAnimation(fadeOutAnim);
            }

            public void onAnimationRepeat(Animation arg0) {

            }

            public void onAnimationStart(Animation arg0) {

            }
        });

        // The cycle always begins with a fade-out.
        dot.startAnimation(fadeOutAnim);
    }
}
