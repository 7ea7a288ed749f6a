package com.tellanix.glog.util;

public class ExecutorUtil {

    public static void execute(Runnable runnable) {
        com.tellanix.util.ExecutorUtil.execute(runnable);
    }
}
