package com.quanefen.sight.common.ui.app;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.quanefen.sight.R;
import com.quanefen.sight.common.util.LayoutUtil;
import com.quanefen.sight.view.util.ImageUtil;

/**
 * RelativeLayout with rounded corners. The background is the "bg_rounded_corners" layer drawable.
 * Custom view properties are defined within "RoundedCornersRelativeLayout" and are read only when the view
 * is instantiated with an attribute set. They control the background tint, the corner radii, the border and
 * a vertical (top to bottom) gradient background.
 *
 * The default corner radius is taken from "integer.rounded_corner_dp".
 */
public class RoundedCornersRelativeLayout extends RelativeLayout {

    /** Top-left radius of view */
    private int cornerRadiusTopLeft = 0;
    /** Top-right radius of view */
    private int cornerRadiusTopRight = 0;
    /** Bottom-left radius of view */
    private int cornerRadiusBottomLeft = 0;
    /** Bottom-right radius of view */
    private int cornerRadiusBottomRight = 0;


    /**
     * Constructor
     *
     * @param context context
     */
    public RoundedCornersRelativeLayout(Context context) {
        super(context);

        setup(null);
    }

    /**
     * Constructor
     *
     * @param context context
     * @param attrs attribute set
     */
    public RoundedCornersRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        setup(attrs);
    }

    /**
     * Constructor
     *
     * @param context context
     * @param attrs attribute set
     * @param defStyle default style
     */
    public RoundedCornersRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setup(attrs);
    }

    /**
     * Perform common setups for all constructors.
     * Default properties are defined by styleable attributes but those might be <em>overridden</em> manually.
     *
     * @param attrs attribute set
     */
    private void setup(AttributeSet attrs) {
        // The layer drawable must be the background before the attribute steps run, because they
        // cast getBackground() to LayerDrawable and look up its layers by id.
        setBackgroundResource(R.drawable.bg_rounded_corners);

        if (attrs != null) {
            // The numeric indices passed to the getters below are positions in this styleable
            // array and must stay in step with its attribute declaration.
            TypedArray attrsValues = getContext().obtainStyledAttributes(attrs, R.styleable.RoundedCornersRelativeLayout, 0, 0);
            try {
                // Gradient goes last: it reads the corner radii stored by setCornerRadii and
                // replaces the layer background with a new drawable.
                setBackgroundColor(attrsValues);
                setCornerRadii(attrsValues);
                setBorder(attrsValues);
                setGradient(attrsValues);

            } finally {
                // Recycled in finally so the TypedArray is returned even when a step throws.
                attrsValues.recycle();
            }
        }
    }

    /**
     * Set background tint from the styleable attributes.
     *
     * @param attrsValues attribute set values
     */
    private void setBackgroundColor(TypedArray attrsValues) {
        // A resource id of 0 means no tint attribute was given, so the tint from the layer
        // drawable is kept.
        int rawTint = attrsValues.getResourceId(0, 0);
        if (rawTint != 0) {
            ImageUtil.setBackgroundTint(getContext(), this, rawTint);
        }
    }

    /**
     * Set radius on each corner of view.
     *
     * @param attrsValues attribute set values
     */
    private void setCornerRadii(TypedArray attrsValues) {
        int defaultRadiusDp = getResources().getInteger(R.integer.rounded_corner_dp);
        int defaultRadiusPx = LayoutUtil.convertDpToPx(getContext(), defaultRadiusDp);

        LayerDrawable drawable = (LayerDrawable) getBackground();
        Drawable wrapper = DrawableCompat.wrap(drawable);
        // Drawables loaded from one resource share state by default, so the background is mutated
        // before its layers are edited.
        wrapper.mutate();
        GradientDrawable tint = (GradientDrawable) drawable.findDrawableByLayerId(R.id.item_tint);
        GradientDrawable border = (GradientDrawable) drawable.findDrawableByLayerId(R.id.item_border);

        // Radius shared by all corners, each corner may override it
        int radiusPx = attrsValues.getDimensionPixelSize(3, defaultRadiusPx);
        // Per-corner values use getDimensionPixelOffset, which truncates, while the shared radius
        // uses getDimensionPixelSize, which rounds; for example, 2.6px gives 2 for a corner and 3
        // for the shared radius.
        cornerRadiusTopLeft = attrsValues.getDimensionPixelOffset(6, radiusPx);
        cornerRadiusTopRight = attrsValues.getDimensionPixelOffset(7, radiusPx);
        cornerRadiusBottomLeft = attrsValues.getDimensionPixelOffset(4, radiusPx);
        cornerRadiusBottomRight = attrsValues.getDimensionPixelOffset(5, radiusPx);

        // Two values per corner (x and y radius), clockwise from top-left: TL, TR, BR, BL. For a
        // 16px radius every entry is 16.
        tint.setCornerRadii(new float[]{cornerRadiusTopLeft, cornerRadiusTopLeft,
                cornerRadiusTopRight, cornerRadiusTopRight,
                cornerRadiusBottomRight, cornerRadiusBottomRight,
                cornerRadiusBottomLeft, cornerRadiusBottomLeft});

        border.setCornerRadii(new float[]{cornerRadiusTopLeft, cornerRadiusTopLeft,
                cornerRadiusTopRight, cornerRadiusTopRight,
                cornerRadiusBottomRight, cornerRadiusBottomRight,
                cornerRadiusBottomLeft, cornerRadiusBottomLeft});
    }

    /**
     * Set border for each view. Nothing is set when no border width is given.
     *
     * @param attrsValues attribute set values
     */
    private void setBorder(TypedArray attrsValues) {
        int width = attrsValues.getDimensionPixelOffset(2, 0);
        // A width of 0 means no border, so the stroke from the layer drawable is left unchanged.
        if (width != 0) {
            int rawColor = attrsValues.getResourceId(1, 0);
            int color = (rawColor != 0) ? ContextCompat.getColor(getContext(), rawColor) : Color.WHITE;
            // A dash width of 0 draws a solid line.
            int dashWidth = attrsValues.getDimensionPixelSize(9, 0);
            int dashGap = attrsValues.getDimensionPixelSize(8, 0);

            setBorder(width, color, dashWidth, dashGap);
        }
    }

    /**
     * Set border for each view.
     *
     * @param width width
     * @param color color
     * @param dashWidth dash width
     * @param dashGap dash gap
     */
    public void setBorder(int width, int color, int dashWidth, int dashGap) {
        // Requires the background to still be the layer drawable; after setGradient has replaced
        // it, this cast throws ClassCastException.
        LayerDrawable drawable = (LayerDrawable) getBackground();
        Drawable wrapper = DrawableCompat.wrap(drawable);
        wrapper.mutate();
        GradientDrawable border = (GradientDrawable) drawable.findDrawableByLayerId(R.id.item_border);

        border.setStroke(width, color, dashWidth, dashGap);
    }

    /**
     * Set gradient for each view. Nothing is set unless both colors are given.
     *
     * @param attrsValues attribute set values
     */
    private void setGradient(TypedArray attrsValues) {
        int rawStartColor = attrsValues.getResourceId(11, 0);
        int rawEndColor = attrsValues.getResourceId(10, 0);

        if ((rawStartColor != 0) && (rawEndColor != 0)) {
            int startColor = ContextCompat.getColor(getContext(), rawStartColor);
            int endColor = ContextCompat.getColor(getContext(), rawEndColor);

            setGradient(startColor, endColor);
        }
    }

    /**
     * Set gradient for each view.
     *
     * @param startColor start color
     * @param endColor end color
     */
    public void setGradient(int startColor, int endColor) {
        // Uses the stored corner radii. If the view was created without attributes, they are still
        // 0 and the gradient has square corners.
        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{startColor, endColor});
        gradient.setCornerRadii(new float[]{cornerRadiusTopLeft, cornerRadiusTopLeft,
                cornerRadiusTopRight, cornerRadiusTopRight,
                cornerRadiusBottomRight, cornerRadiusBottomRight,
                cornerRadiusBottomLeft, cornerRadiusBottomLeft});

        setBackground(gradient);
    }
}
