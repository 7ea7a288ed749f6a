/*
 * Linear layout drawn on a layered rounded-corner background, customised from XML with a tint
 * colour, per-corner radii, an optional dashed border and an optional two-colour vertical
 * gradient. setup applies these in a fixed order. The corner radii are kept in fields so
 * setGradient can reuse them. setGradient replaces the whole layered background with a new
 * GradientDrawable. The public setBorder and setGradient let code change the look after
 * construction.
 */
package com.quanefen.sight.common.ui.app;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.quanefen.sight.R;
import com.quanefen.sight.common.util.LayoutUtil;
import com.quanefen.sight.view.util.ImageUtil;

public class RoundedCornersLinearLayout extends LinearLayout {

    private int cornerRadiusTopLeft = 0;
    private int cornerRadiusTopRight = 0;
    private int cornerRadiusBottomLeft = 0;
    private int cornerRadiusBottomRight = 0;

    public RoundedCornersLinearLayout(Context context) {
        super(context);
        setup(null);
    }

    public RoundedCornersLinearLayout (Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(attrs);
    }

    public RoundedCornersLinearLayout (Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup(attrs);
    }

    /**
     * The order matters. The radii must be set before setGradient, because setGradient reads them
     * from the fields. The tint and border also need the layered background that setGradient
     * replaces. With null attrs, every radius field stays 0 and only the default background is
     * used.
     */
    private void setup(AttributeSet attrs) {
        //default background
        setBackgroundResource(R.drawable.bg_rounded_corners);

        if (attrs != null) {
            TypedArray attrValues = getContext().obtainStyledAttributes(attrs, R.styleable.RoundedCornersLinearLayout, 0, 0);
            try {
                setBackgroundColor(attrValues);
                setCornerRadii(attrValues);
                setBorder(attrValues);
                setGradient(attrValues);
            } finally {
                attrValues.recycle();
            }
        }
    }

    /**
     * Index 0 is a colour resource, and 0 means none was given, so the background keeps its
     * default colour.
     */
    private void setBackgroundColor(TypedArray attrsValues) {
        int backgroundColorId = attrsValues.getResourceId(0, 0);
        if (backgroundColorId != 0) {
            ImageUtil.setBackgroundTint(getContext(), this, backgroundColorId);
        }
    }

    /**
     * The default radius is the integer rounded_corner_dp converted to pixels. Attribute index 3
     * then overrides it for all corners, and indices 6, 7, 4 and 5 override single corners.
     * Example: if index 3 gives 8 px and only index 6 gives 16 px, the corners are top-left 16,
     * top-right 8, bottom-left 8 and bottom-right 8.
     */
    private void setCornerRadii(TypedArray attrsValues) {
        int defaultRadius = LayoutUtil.convertDpToPx(getContext(),
                getResources().getInteger(R.integer.rounded_corner_dp));
        LayerDrawable drawable = (LayerDrawable) getBackground();
        // mutate() keeps these radius changes from reaching other views that load the same
        // drawable resource.
        DrawableCompat.wrap(drawable).mutate();
        GradientDrawable itemTint = (GradientDrawable) drawable.findDrawableByLayerId(R.id.item_tint);
        GradientDrawable itemborder = (GradientDrawable) drawable.findDrawableByLayerId(R.id.item_border);

        //a single radius applies to every corner unless a corner sets its own
        defaultRadius = attrsValues.getDimensionPixelSize(3, defaultRadius);
        cornerRadiusTopLeft = attrsValues.getDimensionPixelOffset(6, defaultRadius);
        cornerRadiusTopRight = attrsValues.getDimensionPixelOffset(7, defaultRadius);
        cornerRadiusBottomLeft = attrsValues.getDimensionPixelOffset(4, defaultRadius);
        cornerRadiusBottomRight = attrsValues.getDimensionPixelOffset(5, defaultRadius);

        // setCornerRadii takes 8 floats as x/y pairs, clockwise from top-left: top-left,
        // top-right, bottom-right, bottom-left. Using the same value for x and y gives circular
        // corners.
        itemTint.setCornerRadii(new float[] {
                cornerRadiusTopLeft,cornerRadiusTopLeft,
                cornerRadiusTopRight,cornerRadiusTopRight,
                cornerRadiusBottomRight,cornerRadiusBottomRight,
                cornerRadiusBottomLeft,cornerRadiusBottomLeft
        });

        itemborder.setCornerRadii(new float[] {
                cornerRadiusTopLeft,cornerRadiusTopLeft,
                cornerRadiusTopRight,cornerRadiusTopRight,
                cornerRadiusBottomRight,cornerRadiusBottomRight,
                cornerRadiusBottomLeft,cornerRadiusBottomLeft
        });
    }

    /**
     * A border is drawn only when the width at index 2 is non-zero. The colour comes from the
     * resource at index 1, or is white if none is given. Index 9 gives the dash length and index 8
     * the gap. A dash length of 0 draws a solid line.
     */
    private void setBorder(TypedArray attrsValues) {
        int borderWidth = attrsValues.getDimensionPixelOffset(2, 0);
        if (borderWidth != 0) {
            int borderColor = attrsValues.getResourceId(1, 0);
            if (borderColor != 0) {
                borderColor = ContextCompat.getColor(getContext(), borderColor);
            } else {
                borderColor = Color.WHITE;
            }
            int borderDashRound = attrsValues.getDimensionPixelSize(9, 0);
            int borderDashGap = attrsValues.getDimensionPixelSize(8, 0);
            setBorder(borderWidth, borderColor, borderDashRound, borderDashGap);
        }
    }

    /**
     * The background must still be the layered drawable that has an item_border layer. Once
     * setGradient has replaced the background, the cast here fails.
     */
    public void setBorder(int borderWidth, int borderColor, int dashWidth, int dashGap) {
        LayerDrawable drawable = (LayerDrawable) getBackground();
        DrawableCompat.wrap(drawable).mutate();
        GradientDrawable itemBorder = (GradientDrawable) drawable.findDrawableByLayerId(R.id.item_border);

        itemBorder.setStroke(
                borderWidth,
                borderColor,
                dashWidth,
                dashGap
        );
    }

    /**
     * Both colours must be set. If only one is given, no gradient is applied.
     */
    private void setGradient(TypedArray attrsValues) {
        int gradientStartColor = attrsValues.getResourceId(11, 0);
        int gradientEndColor = attrsValues.getResourceId(10, 0);
        if (gradientStartColor != 0 && gradientEndColor != 0) {
            gradientStartColor = ContextCompat.getColor(getContext(), gradientStartColor);
            gradientEndColor = ContextCompat.getColor(getContext(), gradientEndColor);
            setGradient(gradientStartColor, gradientEndColor);
        }
    }

    /**
     * The new drawable replaces the layered background, so the tint and border layers are no
     * longer drawn. Its corners come from the radius fields. If this is called before any radii
     * have been set, those fields are still 0 and the gradient has square corners.
     */
    public void setGradient(int gradientStartColor, int gradientEndColor) {
        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[] { gradientStartColor, gradientEndColor });

        gradient.setCornerRadii(new float[] {
                cornerRadiusTopLeft,cornerRadiusTopLeft,
                cornerRadiusTopRight,cornerRadiusTopRight,
                cornerRadiusBottomRight,cornerRadiusBottomRight,
                cornerRadiusBottomLeft,cornerRadiusBottomLeft
        });

        setBackground(gradient);
    }
}
