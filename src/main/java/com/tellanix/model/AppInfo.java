package com.tellanix.model;

import android.content.Context;
import android.text.TextUtils;

import com.tellanix.Kv;
import com.tellanix.Kvable;
import com.tellanix.TellaNixConfig;
import com.tellanix.util.MD5;
import com.tellanix.util.ToString;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用信息：包名、版本与统计 SDK 版本
 */
public class AppInfo implements Kvable {

    public static final class Key {
        public static final String package_name = "package_name";
        public static final String app_version = "app_version";
        public static final String app_version_code = "app_version_code";
        public static final String rsdk_version = "rsdk_version";
    }

    public String package_name;
    public String app_version;
    public int app_version_code;
    public String rsdk_version;

    private String md5 = null;

    public AppInfo(Context context) {
        package_name = context.getPackageName();
        app_version = com.tellanix.glog.model.AppInfo.getVersionName(context);
        app_version_code = com.tellanix.glog.model.AppInfo.getVersionCode(context);
        rsdk_version = TellaNixConfig.rsdk_version;
    }

    @Override
    public List<Kv> toKvList() {
        List<Kv> list = new ArrayList<>();
        list.add(new Kv(Key.package_name, package_name));
        list.add(new Kv(Key.app_version, app_version));
        list.add(new Kv(Key.app_version_code, app_version_code));
        list.add(new Kv(Key.rsdk_version, rsdk_version));
        return list;
    }

    public String getMD5() {
        if (TextUtils.isEmpty(md5)) {
            md5 = MD5.digest(ToString.of(toKvList()));
        }
        return md5;
    }

    @Override
    public String toString() {
        return ToString.of(this);
    }
}
