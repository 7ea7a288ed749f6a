package com.velrizo.sdk;

import android.app.Application;

import com.galmera.gameplus.utils.MyLifecycleHandler;

/**
 * 接入GHome SDK的应用的Application基类，监听应用前后台切换(DataReport使用)
 */
public class GHomeApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new MyLifecycleHandler());
    }
}
