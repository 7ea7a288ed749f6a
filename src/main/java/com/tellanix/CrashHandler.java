/*
 * Makes itself the process-wide default uncaught-exception handler when constructed. Each crash
 * goes first to the listener set by init, then to whichever handler was the default before.
 */
package com.tellanix;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler defaultHandler;
    private CrashListener CrashListener;

    public CrashHandler() {
        // This guard keeps a second construction from saving this object as its own earlier
        // handler.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    void init(CrashListener crashListener) {
        CrashListener = crashListener;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        // 收集异常信息，发送错误报告
        handleError(e);
        // Hands off only when an earlier handler existed and it is not the current default, so
        // that handler does not run twice.
        if (defaultHandler != null && defaultHandler != Thread.getDefaultUncaughtExceptionHandler()) {//如果系统自带有异常处理，那么交给系统处理
            defaultHandler.uncaughtException(thread, e);
        }
    }

    private void handleError(Throwable ex) {
        // init must be called before any crash, because the listener is used here without a null
        // check.
        CrashListener.onAppCrash(ex);
    }
}
