/*
 * Base contract for a reporting channel. SdkProvider calls find to decide whether to keep an
 * instance, then onApplicationCreate to set it up, then the event and Activity lifecycle methods,
 * which take the activity and, for events, a string map of fields. setUserID is the only method
 * with a body, a debug log, so subclasses that override it can call super to keep that log.
 */
package com.galmera.gameplus.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.velrizo.sdk.common.IGHomeApi;
import com.galmera.gameplus.utils.log.Log;

import java.util.Map;

public abstract class Sdk {
    /**
     * Tag for the base log; a subclass that declares its own TAG field hides this one.
     */
    protected static final String TAG = "Sdk";

    public abstract void init(Activity activity, final IGHomeApi.Callback callback);

    public abstract void pay(Activity activity, Map<String, String> data);

    public abstract void checkOutOrder(Activity activity, Map<String, String> data);

    public abstract void register(Activity activity, Map<String, String> data);

    public abstract void createRole(Activity activity, Map<String, String> data);

    public abstract void updateRoleLevel(Activity activity, Map<String, String> data);

    public abstract void enterServer(Activity activity, Map<String, String> data);

    public abstract void login(Activity activity, Map<String, String> data);

    public void setUserID(Activity activity, String userId) {
        Log.debug(TAG, "Sdk->setUserID");
    }

    public abstract void onApplicationCreate(Context context);

    public abstract void onStart(Activity activity);

    public abstract void onRestart(Activity activity);

    public abstract void onNewIntent(Activity activity, Intent intent);

    public abstract void onStop(Activity activity);

    public abstract void onDestroy(Activity activity);

    public abstract void onPause(Activity activity);

    public abstract void onResume(Activity activity);

    public abstract void onCreate(Activity activity);

    public abstract boolean find(Context context);
}
