package com.tellanix.glog.util;

import android.content.Context;

public class ToastUtil {

    public static void show(Context context, CharSequence text) {
        com.tellanix.util.ToastUtil.show(context, text);
    }
}
