package daoyu.opensdk.core.internal.request;

import android.content.Context;

import com.bridario.daoyu.opensdk.openapi.DYApiImpl;

/**
 * 应用回到前台时执行：授权请求仍未得到应答，视为用户取消授权
 */
public class ForegroundRunnable implements Runnable {
    public final Context context;

    public ForegroundRunnable(DYApiImpl.ActivityLifecycleWatcher watcher, Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        AuthRequestManager.getInstance().notifyFailure(this.context, true, -2, "\u7528\u6237\u53d6\u6d88\u6388\u6743");
    }
}
