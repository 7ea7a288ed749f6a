package com.galmera.gameplus.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.galmera.gameplus.utils.ResourceFinder;

/**
 * 请求服务器时的等待框，同一时间只显示一个
 */
public class WaitingDialog extends Dialog {

    private static Handler handler = new Handler(Looper.getMainLooper());
    private static WaitingDialog dialog = null;

    public WaitingDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceFinder.getLayoutId(getContext(), "gl_dialog_waiting"));
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public static void showUI(final Context context, final int themeResId) {
        // 等待框需要依附于Activity的窗口
        if (!(context instanceof Activity)) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (((Activity) context).isFinishing()) {
                    return;
                }
                if (dialog != null && dialog.isShowing()) {
                    return;
                }
                dialog = new WaitingDialog(context, themeResId);
                dialog.show();
            }
        });
    }

    public static void hideUI(Context context) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    dialog = null;
                }
            }
        });
    }
}
