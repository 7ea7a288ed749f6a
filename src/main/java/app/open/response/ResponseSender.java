package app.open.response;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.open.check.ActivityChecker;

public class ResponseSender {

    public static final String TAG = "b";

    public static boolean sendBundle(Context context, Bundle bundle) {
        if (context == null) {
            LogUtil.error(TAG, "sendMsg fail,invalid argument");
            return false;
        }

        if (!ActivityChecker.canResolveActivity(context, context.getPackageName() + ".dyapi.DYEntryActivity")) {
            LogUtil.error(TAG, "sendMsg fail,default entry activity is not exist");
            return false;
        }

        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context.getPackageName(), context.getPackageName() + ".dyapi.DYEntryActivity"));
        intent.putExtras(bundle);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            context.startActivity(intent);
        } catch (Exception ex) {
            LogUtil.error(TAG, "sendMsg fail, ex = " + ex.getMessage());
            return false;
        }
        return true;
    }

}
