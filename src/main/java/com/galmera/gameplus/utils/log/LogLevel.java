package com.galmera.gameplus.utils.log;

/**
 * 服务端配置的日志级别转换为 Log 的级别
 */
public class LogLevel {

    /**
     * @param level "debug"/"info"/"warn"/"error"/"fault" 或对应的数值，无法识别时为 ERROR
     */
    public static int getLogLevel(String level) {
        if (level == null) {
            return Log.ERROR;
        }
        String value = level.trim().toLowerCase();
        if (value.equals("debug")) {
            return Log.DEBUG;
        } else if (value.equals("info")) {
            return Log.INFO;
        } else if (value.equals("warn")) {
            return Log.WARN;
        } else if (value.equals("error")) {
            return Log.ERROR;
        } else if (value.equals("fault")) {
            return Log.FAULT;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return Log.ERROR;
        }
    }
}
