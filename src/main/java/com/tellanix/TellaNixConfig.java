/*
 * Holds the process-wide settings read by the agent: the log tag, report limits, upload URLs, SDK
 * version and app IDs, most of them set through TellaNix.
 */
package com.tellanix;

public class TellaNixConfig {
    public static final String TAG = "TellaNix";
    /**
     * 5 × 60 × 1000 gives 300000 milliseconds.
     */
    static final int MAX_REPORT_INTERVAL = 5 * 60 * 1000; // 5 min

    /**
     * This limit can be changed at runtime through setMaxReportSize, with no range check.
     */
    static int MAX_REPORT_SIZE = 10; // 10个

    static String UPLOAD_URL = "http://stats.example/report/ge/batch";
    static String UPLOAD_ERROR_URL_PREFIX = "http://stats.example/report/ge/crash/";
    static String UPLOAD_URL_ANR = "http://stats.example/report/other/anr/";
    public static final String rsdk_version = "1.0.1";
    /**
     * These stay empty strings until TellaNix.init assigns them.
     */
    static String GAPP_ID = "";
    static String RAPP_ID = "";

    public static int getMaxReportSize() {
        return MAX_REPORT_SIZE;
    }

    public static void setMaxReportSize(int maxReportSize) {
        TellaNixConfig.MAX_REPORT_SIZE = maxReportSize;
    }
}
