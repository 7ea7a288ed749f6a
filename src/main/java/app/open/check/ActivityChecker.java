package app.open.check;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

public class ActivityChecker {

    public static volatile String cachedValue;

    public static boolean canResolveActivity(Context context, String className) {
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), className);
        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, 0);
        return resolveInfo != null;
    }
}
