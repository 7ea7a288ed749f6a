package com.galmera.gameplus.exception;

import android.content.Context;

import com.galmera.gameplus.utils.log.Log;
import com.tellanix.TellaNix;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 未捕获异常处理：记录崩溃信息并作为错误报告保存（随下次上报发送），再交给原有的处理器
 */
public class GamePlusExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "GamePlusExceptionHandler";

    private final Context context;
    private final Thread.UncaughtExceptionHandler defaultHandler;

    public GamePlusExceptionHandler(Context context) {
        this.context = context;
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        StringWriter writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer));
        Log.fault(TAG, "crash in thread " + thread.getName() + " of " + context.getPackageName() + ": " + writer);
        TellaNix.reportError(context, e);
        if (defaultHandler != null && defaultHandler != this) {
            defaultHandler.uncaughtException(thread, e);
        }
    }
}
