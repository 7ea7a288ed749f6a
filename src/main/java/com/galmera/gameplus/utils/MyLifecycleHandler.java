/*
 * Counts activity lifecycle events in static counters to tell whether the app is visible (started
 * exceeds stopped) or in the foreground (resumed exceeds paused). Pause and resume also stamp
 * currentTimeMillis at each switch between background and foreground, and changeCurrentTimeMillis
 * reads that stamp. A resume while DataReport.isLogin is set and DataReport.isRun is not starts a
 * report and schedules further ones. The counters only move once an instance is registered to
 * receive the Application's activity callbacks.
 */
package com.galmera.gameplus.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

/**
 * 对应用程序生命周期的监听
 */
public class MyLifecycleHandler implements Application.ActivityLifecycleCallbacks {
    public static final String TAG = "DataReport,MyLife";
    private static int resumedCount;
    private static int pausedCount;
    /**
     * state and isFirst belong to each instance, while the counters and timestamp are static and
     * shared by every instance.
     */
    private int state = 1;//0是进入后台 1是回到前台
    private static long currentTimeMillis;
    private static int startedCount;
    private static int stoppedCount;
    private boolean isFirst = true;
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumedCount++;
        // Trace: the first resume gives 1 > 0 and clears isFirst without a timestamp; the pause
        // gives 1 <= 1 and stamps the background time; the next resume gives 2 > 1 and stamps the
        // return time.
        if (resumedCount > pausedCount)  { //回到前台

            state = 1;//  1是回到前台
            if (!isFirst) {
                //不是第一次回到前台，说明进入了后台
                currentTimeMillis = System.currentTimeMillis();
                Log.d(TAG, "currentTimeMillis = " + currentTimeMillis);
            }else{
                isFirst = false;
            }
        }
        if (state == 1 && DataReport.isLogin && !DataReport.isRun) {//已经回到前台，并且是已登录的
            DataReport.tellanix(activity,null,null);
            DataReport.scheduleTellanix(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        pausedCount++;
        Log.w("test", "application is in foreground: " + (resumedCount > pausedCount));
        // Equal counts mean every resumed activity has since paused, so the app is treated as
        // backgrounded.
        if (resumedCount <= pausedCount) {//不在前台
            state = 0;
            //记录退到后台的时间
            currentTimeMillis = System.currentTimeMillis();
        }
        Log.d(TAG, "currentTimeMillis = " + currentTimeMillis);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        stoppedCount++;
        Log.w("test", "application is visible: " + (startedCount > stoppedCount));
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    public static boolean isApplicationVisible() {
        return startedCount > stoppedCount;
    }

    public static boolean isApplicationInForeground() {
        return resumedCount > pausedCount;
    }

    public static long changeCurrentTimeMillis() {//返回最近一次退到后台或回到前台的时间
        return currentTimeMillis;
    }
}
