package com.velrizo.sdk.common;

import android.app.Activity;
import android.content.Intent;

/**
 * 微信回调Activity(GHomeWXEntryActivity、GHomeWXPayActivity)的事件监听
 */
public interface GHomeActivityListener {

    void onCreate(Activity activity);

    void onNewIntent(Intent intent, Activity activity);
}
