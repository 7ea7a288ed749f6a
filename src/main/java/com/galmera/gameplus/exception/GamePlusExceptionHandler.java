package com.galmera.gameplus.exception;

import android.content.Context;

import com.galmera.gameplus.utils.log.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 未捕获异常处理：记录崩溃信息后交给原有的处理器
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
        if (defaultHandler != null && defaultHandler != this) {
            defaultHandler.uncaughtException(thread, e);
        }
    }
}
