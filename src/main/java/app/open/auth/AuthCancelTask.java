package app.open.auth;

import android.content.Context;

import com.bridario.daoyu.opensdk.openapi.DYApiImpl;

public class AuthCancelTask implements Runnable {
    public final Context context;
    public AuthCancelTask(DYApiImpl.ActivityLifecycleWatcher watcher, Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        ApiRequestManager.getInstance().sendResponse(this.context, true, -2, "\u7528\u6237\u53d6\u6d88\u6388\u6743");
    }
}
