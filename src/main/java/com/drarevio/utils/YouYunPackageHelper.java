/*
 * Checks whether the packages named by two constants are installed and reads their versions. It
 * also checks whether this app requests a given permission. Other helpers copy an APK from assets
 * into a temp file in the cache directory, read that file's version, and run chmod on a path. Each
 * instance holds only a Context, while the dialog settings are static, so customDialog, whether
 * called directly or through the seven-argument constructor, changes them for every instance.
 */
package com.drarevio.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class YouYunPackageHelper {
	
	private static final String TAG = YouYunPackageHelper.class.getSimpleName();

	/**
	 * Compared case-insensitively against the package names of installed packages.
	 */
	private static final String ALIPAY_PACKAGE_NAME   = "com.alipay.android.app";
	private static final String YOUNIPAY_PACKAGE_NAME = "com.quararex.youni";
	private static final String ALIPAY_APP_NAME       = "支付宝快捷支付服务";
	private static final String TITLE                 = "温馨提示";
	
	/**
	 * Distinct codes from 0 to 7, one for each outcome.
	 */
	private static final int DETECT_SUCCESS      = 0;
	private static final int DOWNLOAD_CONFIRM    = 1;
	private static final int DOWNLOAD_ABORT      = 2;
	private static final int DOWNLOAD_SUCCESS    = 3;
	private static final int DOWNLOAD_FAILURE    = 4;
	private static final int INSTALL_RETRIEVED_APK = 5;
	private static final int DETECT_FAILURE      = 6;
	private static final int NETWORK_ERROR       = 7;
	
	private Context mContext = null;
	private ProgressDialog mProgress = null;
	/**
	 * Static and shared by all instances; once customDialog sets it to true, nothing shown resets
	 * it.
	 */
	private static boolean mCustomDialog = false;
	/**
	 * Resource IDs are stored exactly as given, with no check that they exist.
	 */
	private static int mStyleId;
	private static int mLayoutId;
	private static int mTitleId;
	private static int mMessageId;
	private static int mPositiveButtonId;
	private static int mNegativeButtonId;
	
	public YouYunPackageHelper(Context context) {
		mContext = context;
	}
	
	/**
	 * Forwards the IDs to customDialog, which stores them statically, so building one such
	 * instance changes the dialog settings for all instances.
	 */
	public YouYunPackageHelper(Context context,
			int style, int layout, int title, int message, int positiveButton, int negativeButton) {
		mContext = context;
		customDialog(style, layout, title, message, positiveButton, negativeButton);
	}
	
	/**
	 * 自定义dialog界面
	 * @param style
	 * @param layout
	 * @param title
	 * @param message
	 * @param positiveButton
	 * @param negativeButton
	 */
	public static void customDialog(int style, int layout, int title, int message, int positiveButton, int negativeButton) {
		mCustomDialog = true;
		mStyleId = style;
		mLayoutId = layout;
		mTitleId = title;
		mMessageId = message;
		mPositiveButtonId = positiveButton;
		mNegativeButtonId = negativeButton;
	}
	
	public static boolean isAliayPackageExist(Context context) {
		return isPackageExist(context, ALIPAY_PACKAGE_NAME);
	}
	
	public static boolean isYouniPackageExist(Context context) {
		return isPackageExist(context, YOUNIPAY_PACKAGE_NAME);
	}
	
	/**
	 * Scans every installed package with flags 0 and stops at the first case-insensitive match;
	 * packages the platform hides from this app are not in the list, so they read as absent.
	 */
	private static boolean isPackageExist(Context context, String name) {
		boolean ret = false;
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> packages = pm.getInstalledPackages(0);
		for (PackageInfo p : packages) {
			if (p.packageName.equalsIgnoreCase(name)) {
				ret = true;
				break;
			}
		}
		return ret;
	}
	
	/**
	 * Same scan as isPackageExist, but returns versionName; the result is null when the package is
	 * missing or has no versionName.
	 */
	private static String getPackageVersion(Context context, String name) {
		String version = null;
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> packages = pm.getInstalledPackages(0);
		for (PackageInfo p : packages) {
			if (p.packageName.equalsIgnoreCase(name)) {
				version = p.versionName;
				break;
			}
		}
		return version;
	}
	
	/**
	 * Looks at the permissions declared in this app's manifest, not at those granted at runtime.
	 * It returns false when none are declared or when the package lookup fails.
	 */
	public static boolean checkPermission(Context context, String permission) {
		boolean ret = false;
		try {
			PackageManager mPackageManager = context.getPackageManager();
			PackageInfo mPackageInfo = mPackageManager.getPackageInfo(context.getPackageName(), 0);
			// The first lookup only yields this app's package name; this second one asks for
			// GET_PERMISSIONS so that requestedPermissions is filled in.
			mPackageInfo = mPackageManager.getPackageInfo(mPackageInfo.packageName, PackageManager.GET_PERMISSIONS);
			/**
			 * @see android.Manifest.permission
			 */
			String[] permissions = mPackageInfo.requestedPermissions;
			if (permissions != null) {
				for (String p : permissions) {
					if (p.equalsIgnoreCase(permission)) {
						ret = true;
						break;
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, e.toString(), e);
		}
		return ret;
	}
	
	private static File createTempFile(Context context) {
        File tempFile = null;
        
        try {
        	// Creates a new file with a unique name between the prefix and the ".apk" suffix; on
        	// IOException it logs and returns null.
        	tempFile = File.createTempFile("youyun-service-", ".apk", context.getCacheDir());
        } catch (IOException e) {
        	Log.e(TAG, e.toString(), e);
        }
        
        return tempFile;
	}
	
	/**
	 * Copies the named asset into a new temp file and returns its absolute path. It returns null
	 * for a null name, a temp file that cannot be created, or any IOException, such as a missing
	 * asset.
	 */
	private String retrieveApkFromAssets(Context context, String apkName) {
        String fileName = null;
        InputStream is = null;
        FileOutputStream fos = null;
        
        if (apkName != null) {
        	boolean flag = true;
            
            try {
            	is = context.getAssets().open(apkName);
            	File tempFile = createTempFile(context);
            	if (tempFile != null) {
            		fos = new FileOutputStream(tempFile);
            	} else {
            		flag = false;
            	}
            	
            	if (flag) {
            		byte[] buf = new byte[1024];
            		int ch = -1;
                    
                    // Copies in 1 KB chunks; read returns -1 at the end of the stream, which ends
                    // the loop.
                    while ((ch = is.read(buf)) > 0) {
                       fos.write(buf, 0, ch);
                    }
                    
                    // Set only after the whole copy succeeds, so a failed write still returns
                    // null.
                    fileName = tempFile.getAbsolutePath();
            	}
            } catch (IOException e) {
            	Log.e(TAG, e.toString(), e);
            } finally {
	            // Each stream is closed in its own try, so a failure closing the output does not
	            // skip closing the input.
	            if (fos != null) {
	            	try {
	            		fos.close();
	            	} catch (IOException e) {
	            		Log.e(TAG, e.toString(), e);
	            	}
	            }
	            
	            if (is != null) {
	            	try {
	            		is.close();
	            	} catch (IOException e) {
	            		Log.e(TAG, e.toString(), e);
	            	}
	            }
            }
        }
        
        return fileName;
	}
	
	/**
	 * Parses an APK file without installing it; returns null when the file cannot be parsed as a
	 * package.
	 */
	private static PackageInfo getApkInfo(Context context, String filename) {
		PackageInfo pInfo = null;
		PackageManager pm = context.getPackageManager();
		pInfo = pm.getPackageArchiveInfo(filename, PackageManager.GET_META_DATA);
		return pInfo;
	}
	
	/**
	 * Returns null for a null filename, an unparseable archive, or a missing versionName; for
	 * example, a path from retrieveApkFromAssets gives that APK's versionName.
	 */
	private static String getApkVersion(Context context, String filename) {
		String version = null;
		if (filename != null) {
			PackageInfo pInfo = getApkInfo(context, filename);
			if (pInfo != null) {
				version = pInfo.versionName;
			}
		}
		return version;
	}
	
	/**
	 * Builds a command such as "chmod 755 /x/a.apk" from the two arguments. Runtime.exec splits it
	 * on whitespace, so neither argument may contain spaces. Any exception is logged and not
	 * rethrown.
	 */
	private static void chmod(String permission, String path) {
	    try {
	    	int status = -1;
	    	String command = "chmod " + permission + " " + path;
	        Runtime runtime = Runtime.getRuntime();
	        Process process = runtime.exec(command);
	        // waitFor blocks until the process exits; the exit status, 0 on success, is only
	        // logged.
	        status = process.waitFor();
	        Log.d(TAG, "chmod: [" + permission + "][" + path + "][" + status + "]");
	    } catch (Exception e) {
	        Log.e(TAG, e.toString(), e);
	    }
	}
}
