/*
 * Holds the shared constants: upload type codes used by the file and preference helpers, JSON
 * field names for records, numeric event type codes, and table names.
 */
package com.tellanix;

public final class Key {
    /**
     * These three codes choose the folder and the preference key in FileHelper's switches.
     */
    public static final int UPLOAD_RECORD = 0;
    public static final int UPLOAD_ERROR_RECORD = 1;
    public static final int UPLOAD_ANR_RECORD = 2;

    public final static class field {
        public static final String device_id = "deviceId";
        public static final String timestamp = "timestamp";
        public static final String rguid = "rguid";
        public static final String gapp_id = "gappId";
        public static final String rapp_id = "rappId";
        public static final String platform = "platform";
        public static final String controller = "controller";
        public static final String page = "page";
        public static final String event_type = "eventType";
        public static final String event_name = "eventName";
        /**
         * The tag is serialised under the field name "desc".
         */
        public static final String tag = "desc";
        public static final String duration = "duration";
        public static final String crashinfo = "crashinfo";
        public static final String crashmd5 = "crashmd5";
        public static final String appinfo_id = "appInfoId";
        public static final String miscinfo_id = "miscInfoId";
        public static final String level= "level";
    }

    public final static class eventType {
        /**
         * Each code chains from the one before it, starting from UPLOAD_RECORD + 1. That gives
         * deviceInfo = 1, onResume = 5, onPause = 6, onPageEnd = 8, onEventEnd = 10 and anrInfo =
         * 14. Changing UPLOAD_RECORD or inserting an entry shifts every later code.
         */
        public static final int deviceInfo = Key.UPLOAD_RECORD + 1;
        public static final int appInfo = deviceInfo + 1;
        public static final int miscInfo = appInfo + 1;
        public static final int error = miscInfo + 1;

        public static final int onResume = error + 1;
        public static final int onPause = onResume + 1;
        public static final int onPageStart = onPause + 1;
        public static final int onPageEnd = onPageStart + 1;
        public static final int onEventStart = onPageEnd + 1;
        public static final int onEventEnd = onEventStart + 1;
        public static final int onEvent = onEventEnd + 1;
        public static final int onDestroy = onEvent + 1;
        public static final int onCreate = onDestroy + 1;
        public static final int anrInfo = onCreate + 1;
    }

    /**
     * These are table names used for record types. The page and event codes have no entry here.
     */
    public final static class table {
        public static final String app_info = "AppInfo";
        public static final String device_info = "DeviceInfo";
        public static final String misc_info = "MiscInfo";
        public static final String error = "Error";
        public static final String anr_info = "AnrInfo";
        public static final String onResume = "onResume";
        public static final String onPause = "onPause";
        public static final String onCreate = "onCreate";
        public static final String onDestroy = "onDestroy";
    }
}
