package com.tellanix.glog.util;

import android.content.Context;

public class Utils {

    public static String getAppIdFromMetaData(Context context) {
        return com.tellanix.util.Utils.getAppIdFromMetaData(context);
    }
}
