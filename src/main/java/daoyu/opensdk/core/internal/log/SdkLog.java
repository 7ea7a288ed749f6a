package daoyu.opensdk.core.internal.log;

import android.util.Log;

public class SdkLog {

    public static boolean debug = false;

    public static void error(String tag, String msg) {
        if (debug) {
            Log.e(tag, msg);
        }
    }
}
