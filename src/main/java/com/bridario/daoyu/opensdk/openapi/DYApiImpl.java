/*
 * Implements the API by talking to a companion app. registerDYAPI stores the client id in a shared
 * static and in private preferences, and adds a lifecycle watcher. openGameAuth checks
 * installation, version, app id and client id, records the request with the app's content
 * provider, then launches it by intent action. handleIntent turns returned extras into an
 * OpenApiResp for a handler. AuthRequestManager's pendingRequest allows one outstanding request:
 * openGameAuth sets it and handleIntent clears it. After detach, every DYAPI method throws
 * IllegalStateException.
 */
package com.bridario.daoyu.opensdk.openapi;

import daoyu.opensdk.core.internal.config.SdkUtils;
import daoyu.opensdk.core.internal.log.SdkLog;
import daoyu.opensdk.core.internal.request.AuthRequestManager;
import daoyu.opensdk.core.internal.request.ForegroundRunnable;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bridario.daoyu.opensdk.model.OpenApiReq;
import com.bridario.daoyu.opensdk.model.OpenApiResp;
import com.bridario.daoyu.opensdk.model.OpenApiType;

import java.util.Iterator;
import java.util.List;

public class DYApiImpl implements DYAPI {
    public static final String TAG = "DYApiImpl";

    /**
     * Set at construction and nulled by detach; each DYAPI method checks detached before using it.
     */
    public Context context;
    public boolean detached = false;

    public DYApiImpl(Context context) {
        this.context = context;
    }

    public void detach() {
        detached = true;
        this.context = null;
    }
    /**
     * 获取app版本号
     * @param context 上下文
     * @return 版本号，获取失败返回-1
     */
    private int getDaoYuVersionCode(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        String version_column_key = "daoyu_version_code";
        String[] projection = {version_column_key};
        int version_code = -1;
        // Queries the companion app's provider for one column and takes the first row's value as
        // the version code.
        String version_code_uri = "content://com.sdo.sdaccountkey.openapi.provider/app_info";
        try {
            Cursor cursor = contentResolver.query(Uri.parse(version_code_uri), projection, null, null, null);
            // A null or empty cursor, or any exception such as a missing provider, leaves the
            // result at -1, which openGameAuth treats as unknown rather than too old.
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToNext()) {
                    version_code = cursor.getInt(cursor.getColumnIndex(version_column_key));
                }
                cursor.close();
            }
        } catch (Exception ex) {
            Log.d(TAG, "getDaoYuVersionCode fail , ex = " + ex.getMessage());
        }
        return version_code;
    }

    /**
     * Records the request's id, timestamp, client id and app id with the companion app's provider.
     * A failed insert is only logged and does not stop the launch.
     */
    private void insertReqInfo(Context context, OpenApiReq request) {
        ContentResolver contentResolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("open_api_req_id", request.reqId);
        values.put("open_api_req_timestamp", request.timestamp);
        values.put("open_api_req_client_id", request.clientId);
        values.put("open_api_req_app_id", request.appId);
        try {
            contentResolver.insert(Uri.parse("content://com.sdo.sdaccountkey.openapi.provider/req_info"), values);
        } catch (Exception ex) {
            Log.d(TAG, "insertReqInfo fail , ex = " + ex.getMessage());
        }
    }

    /**
     * 检测DYEntryActivity 是否存在
     * @return true 存在 false 不存在
     */
    private boolean isHandleActivityExist() {
        // The expected class is the host package plus .dyapi.DYEntryActivity, e.g.
        // com.example.game.dyapi.DYEntryActivity; a null context counts as absent.
        if (null == this.context) {
            return false;
        } else {
            return SdkUtils.isActivityExist(this.context, context.getPackageName() + ".dyapi.DYEntryActivity");
        }
    }

    @Override
    public void registerDYAPI(String clientId) {
        if (detached) {
            SdkLog.error(TAG, "registerDYAPI fail, DYApiImpl has been detached");
            throw new IllegalStateException("registerDYAPI fail, DYApiImpl has been detached");
        }

        if (null == this.context) {
            SdkLog.error(TAG, "registerDYAPI fail,context is null");
            throw new IllegalStateException("registerDYAPI fail, context is null");
        }

        // The watcher goes on the owning Application, reached through the Activity, then the
        // Service, then the application context; each call registers another watcher.
        if (this.context instanceof Activity) {
            Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new ActivityLifecycleWatcher(this.context);
            ((Activity) this.context).getApplication().registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
        } else if (this.context instanceof Service) {
            Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new ActivityLifecycleWatcher(this.context);
            ((Service) this.context).getApplication().registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
        } else if (this.context.getApplicationContext() instanceof Application) {
            Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new ActivityLifecycleWatcher(this.context);
            ((Application) this.context.getApplicationContext()).registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
        } else {
            // When no Application is found, registration continues without a watcher, and the
            // warning is logged only when SdkLog.debug is set.
            if (SdkLog.debug) {
                Log.w(TAG, "can not registerActivityLifecycleCallbacks");
            }
        }

        // The static copy serves later calls in this process, and the preference copy lets
        // openGameAuth reload the id once the static is empty.
        SdkUtils.clientId = clientId;

        Context context = this.context;
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("daoyu_open_sdk_sp", Context.MODE_PRIVATE);
            if (sharedPreferences != null) {
                SharedPreferences.Editor edit = sharedPreferences.edit();
                edit.putString("config_client_id", clientId);
                edit.apply();//不阻塞UI线程
            }
        }
    }

    @Override
    public boolean openGameAuth(String gameAppId) {
        return openGameAuth(gameAppId, null);
    }

    @Override
    public boolean openGameAuth(String gameAppId, String ext) {
        if (this.detached) {
            SdkLog.error(TAG, "openGameAuth fail, DYApiImpl has been detached");
            throw new IllegalStateException("openAuth fail, DYApiImpl has been detached");
        } else if (AuthRequestManager.getInstance().pendingRequest != null) {
            return false;
        } else {
            if (!isHandleActivityExist()) {
                Log.w(TAG, "need create DYEntryActivity"); //开发联调提示，不影响发布
            }

            // Checks run in a fixed order and the first failure decides the result. Install and
            // version failures also notify AuthRequestManager with code -4
            // (RESP_ERR_DAOYU_INSTALL). An empty gameAppId or clientId only logs and returns
            // false.
            if (!isDYAppAppInstalled()) {
                Log.e(TAG, "openGameAuth fail,daoyu not installed ");
                AuthRequestManager.getInstance().notifyFailure(context, false, -4, "叨鱼未安装");
                return false;
            }

            int version_code = getDaoYuVersionCode(context);
            // Example: a version code of 569 fails here, 570 or more passes, and -1 from an
            // unreadable provider also passes.
            if (version_code != -1 && version_code < 570) {
                Log.e(TAG, "openGameAuth fail,daoyu version too low");
                AuthRequestManager.getInstance().notifyFailure(context, false, -4, "叨鱼版本过低");
                return false;
            }
            
            if (gameAppId == null || gameAppId.isEmpty()) {
                Log.e(TAG, "openGameAuth fail,gameAppId is empty!");
                return false;
            }

            Context context = this.context;
            // When the static is unset, the id saved by registerDYAPI is reloaded from
            // preferences. A missing entry leaves it null, so the check below fails.
            if (SdkUtils.clientId == null) {
                String str = null;
                if (context != null) {
                    SharedPreferences sharedPreferences = context.getSharedPreferences("daoyu_open_sdk_sp", Context.MODE_PRIVATE);
                    if (sharedPreferences != null) {
                        str = sharedPreferences.getString("config_client_id", null);
                    }
                }
                SdkUtils.clientId = str;
            }

            String clientId = SdkUtils.clientId;
            if (clientId == null || clientId.isEmpty()) {
                Log.e(TAG, "openGameAuth fail,clientId is empty!");
                return false;
            }

            // The target is found by action and default category, not by an explicit component.
            // FLAG_ACTIVITY_NEW_TASK allows launching from a non-Activity context.
            Intent intent = new Intent();
            intent.setAction("com.sdo.sdaccountkey.ACTION.GET_DAOYU_OPENID");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            OpenApiReq openApiReq = new OpenApiReq(context);
            openApiReq.openApiType = OpenApiType.TYPE_CLOUD_GAME_LOGIN;
            openApiReq.appId = gameAppId;
            openApiReq.clientId = clientId;
            openApiReq.ext = ext;
            // The provider row is written before startActivity and carries the same reqId and
            // timestamp as the extras.
            insertReqInfo(context, openApiReq);
            intent.putExtras(openApiReq.toBundle());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                // Marks the request as outstanding before launching; only handleIntent clears it.
                AuthRequestManager.getInstance().pendingRequest = openApiReq;
                context.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException ex) {
                Log.e(TAG, "openAuth fail , ex = " + ex.getMessage());
                AuthRequestManager.getInstance().notifyFailure(context, true, -4, "叨鱼版本过低");
            } catch (Exception ex) {
                Log.e(TAG, "openAuth fail , ex = " + ex.getMessage());
                AuthRequestManager.getInstance().notifyFailure(context, true, -5, "获取认证信息失败(" + ex.getMessage() + ")");
            }
            return false;
        }
    }

    @Override
    public boolean handleIntent(Intent intent, DYAPIEventHandler eventHandler) {
        if (this.detached) {
            SdkLog.error(TAG, "handleIntent fail, DYApiImpl has been detached");
            throw new IllegalStateException("handleIntent fail, DYApiImpl has been detached");
        } else {
            // Clears the outstanding request first, so a new openGameAuth can start even if this
            // intent has no result or no handler is given.
            AuthRequestManager.getInstance().pendingRequest = null;
            // A null intent, or one without extras, becomes a generic failure response rather than
            // null.
            OpenApiResp openApiResp = OpenApiResp.createByBundle(intent != null ? intent.getExtras() : null);
            if (eventHandler != null) {
                eventHandler.onResp(openApiResp);
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * 前往官网下载
     */
    @Override
    public void installDaoYu() {
        if (this.detached) {
            SdkLog.error(TAG, "installDaoYu fail, DYApiImpl has been detached");
            throw new IllegalStateException("installDaoYu fail, DYApiImpl has been detached");
        } else {
            // Opens the download page with an implicit VIEW intent; a launch failure, such as no
            // app to handle it, is only logged.
            String url = "https://download.example";
            Uri uri = Uri.parse(url);
            Intent intent = new Intent("android.intent.action.VIEW", uri);
            try {
                context.startActivity(intent);
            } catch (Exception ex) {
                Log.e(TAG, "installDaoYu fail , ex = " + ex.getMessage());
            }
        }
    }

    @Override
    public boolean isDYAppAppInstalled() {
        if (this.detached) {
            SdkLog.error(TAG, "isDYAppAppInstalled fail, DYApiImpl has been detached");
            throw new IllegalStateException("isDYAppAppInstalled fail, DYApiImpl has been detached");
        } else {
            PackageManager packageManager = context.getPackageManager();
            try {
                // Checks a fixed package name; NameNotFoundException means the app is not
                // installed.
                return packageManager.getApplicationInfo("com.sdo.sdaccountkey", 8192) != null;
            } catch (PackageManager.NameNotFoundException ex) {
                return false;
            }
        }
    }

    /**
     * Lifecycle callback that records on each activity stop whether the app went to the
     * background. When a later activity start follows a background stop, it posts the foreground
     * task to the main thread after 500 ms.
     */
    public static final class ActivityLifecycleWatcher implements Application.ActivityLifecycleCallbacks {
        /**
         * Written in onActivityStopped and read in onActivityStarted; both run on the main thread.
         */
        public boolean wasInBackground = false;
        public Runnable foregroundRunnable;
        public Handler handler = new Handler(Looper.getMainLooper());

        public ActivityLifecycleWatcher(Context context) {
            this.foregroundRunnable = new ForegroundRunnable(this, context);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Example: a stop that leaves wasInBackground true makes the next start post the task,
            // while a start after a foreground stop posts nothing. The flag changes only on the
            // next stop.
            if (this.wasInBackground) {
                if (SdkLog.debug) {
                    Log.d("ActivityLifecycleCb", "toForeground");
                }
                this.handler.postDelayed(this.foregroundRunnable, 500L);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Finds this app's process among the running processes and treats any importance other
            // than FOREGROUND as background.
            ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            boolean wasInBackground = false;
            List<ActivityManager.RunningAppProcessInfo> processInfoList = activityManager.getRunningAppProcesses();
            // A null list or no matching process leaves the flag false, so the stop does not count
            // as going to the background.
            if (processInfoList != null) {
                Iterator<ActivityManager.RunningAppProcessInfo> iterator = processInfoList.iterator();
                while (iterator.hasNext()) {
                    ActivityManager.RunningAppProcessInfo processInfo = iterator.next();
                    if (processInfo.processName.equals(activity.getPackageName())) {
                        wasInBackground = processInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                        break;
                    }
                }
            }

            this.wasInBackground = wasInBackground;
            if (wasInBackground && SdkLog.debug) {
                Log.d("ActivityLifecycleCb", "toBackground");
            }

        }

        /**
         * The remaining callbacks are required by the interface and do nothing.
         */
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
