package app.open.response;

import android.util.Log;

public class LogUtil {

    public static boolean enabled = false;

    public static void error(String tag, String msg) {
        if (enabled) {
            Log.e(tag, msg);
        }
    }

}
