package com.quanefen.sight;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * 表示中の Activity を保持するライフサイクルコールバック
 */
public class SightActivityLifeCycleCallbacks implements Application.ActivityLifecycleCallbacks {
    // 最後に前面に来た Activity（アプリが起動していなければnull）
    private Activity currentActivity;

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }
}
