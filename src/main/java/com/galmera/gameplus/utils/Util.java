package com.galmera.gameplus.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class Util {

    /**
     * 应用是否已安装
     */
    public static boolean checkAppInstalled(Context context, String packageName) {
        if (StringUtils.isNull(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 应用私有目录下的缓存文件是否存在
     */
    public static boolean isExistDataCache(Context context, String fileName) {
        File file = context.getFileStreamPath(fileName);
        return file.exists();
    }

    /**
     * 序列化对象到应用私有目录下的文件
     */
    public static boolean saveObject(Context context, Object object, String fileName) {
        ObjectOutputStream oos = null;
        try {
            oos = new ObjectOutputStream(context.openFileOutput(fileName, Context.MODE_PRIVATE));
            oos.writeObject(object);
            oos.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (oos != null) {
                    oos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 从应用私有目录下的文件反序列化对象，文件不存在或读取失败时返回null
     */
    public static Object readObject(Context context, String fileName) {
        if (!isExistDataCache(context, fileName)) {
            return null;
        }
        ObjectInputStream ois = null;
        try {
            ois = new ObjectInputStream(context.openFileInput(fileName));
            return ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (ois != null) {
                    ois.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
