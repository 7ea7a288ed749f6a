/*
 * Loads a drawable by resource name through ResourceFinder. Because the check is above
 * KITKAT_WATCH (20), Context.getDrawable is used from API 21 up and the deprecated
 * Resources.getDrawable below that.
 */
package com.galmera.gameplus.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;

public class DrawableHelper {


    @SuppressWarnings("deprecation")
    public static Drawable getDrawable(Context context, String _fileName){
        if(Build.VERSION.SDK_INT>Build.VERSION_CODES.KITKAT_WATCH){
            return context.getDrawable(ResourceFinder.getDrawableId(context,_fileName));
        }

        return context.getResources().getDrawable(ResourceFinder.getDrawableId(context, _fileName));

    }
}
