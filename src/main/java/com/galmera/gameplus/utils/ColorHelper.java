package com.galmera.gameplus.utils;

import android.content.Context;
import android.os.Build;

public class ColorHelper {

    @SuppressWarnings("deprecation")
    public static int getColor(Context context, int colorId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getColor(colorId);
        }

        return context.getResources().getColor(colorId);
    }
}
