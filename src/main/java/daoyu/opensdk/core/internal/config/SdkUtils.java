package daoyu.opensdk.core.internal.config;

import android.content.Context;

import app.open.check.ActivityChecker;

public class SdkUtils {

    /** registerDYAPI 时登记的 clientId */
    public static volatile String clientId;

    /**
     * 本应用中是否有名为 className 的 Activity
     */
    public static boolean isActivityExist(Context context, String className) {
        return ActivityChecker.canResolveActivity(context, className);
    }
}
