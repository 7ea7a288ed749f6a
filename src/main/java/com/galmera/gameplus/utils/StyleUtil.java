/*
 * Reads text size, color and alpha from a style reached through the current theme. getTypeValue
 * resolves an attribute, and each other getter treats that TypedValue's data as a style resource
 * id.
 */
package com.galmera.gameplus.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.TypedValue;

public class StyleUtil {

    public static TypedValue getTypeValue(Context context, int attrId) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attrId, value, true);
        return value;
    }

    public static int getTextSize(Context context, TypedValue value) {

        int[] textSizeAttr = new int[]{android.R.attr.textSize};

        // value.data must be a style id, as left by resolving a style attribute with resolveRefs
        // true. The result is -1 when the style sets no textSize.
        TypedArray array = context.obtainStyledAttributes(value.data, textSizeAttr);

        int textSize = array.getDimensionPixelSize(0, -1);

        array.recycle();

        return textSize;
    }

    public static int getTextColor(Context context, TypedValue value) {

        int[] textColorAttr = new int[] { android.R.attr.textColor };

        TypedArray a = context.obtainStyledAttributes(value.data, textColorAttr);

        int textColor = a.getColor(0, -1);

        a.recycle();

        return textColor;
    }

    public static float getTextAlpha(Context context, TypedValue value) {

        int[] alphaAttr = new int[] { android.R.attr.alpha };

        TypedArray a = context.obtainStyledAttributes(value.data, alphaAttr);

        // A style without alpha yields 0.
        float alpha = a.getFloat(0, 0);

        a.recycle();

        return alpha;
    }
}
