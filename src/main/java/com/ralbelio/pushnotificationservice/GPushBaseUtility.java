/*
 * Static helpers for the push service: resource and package queries through PackageManager, a
 * file-backed debug logger, UTF-8 text file reading and writing, MD5 hex hashing, a plain HTTP
 * text download, notification channel setup and simple character tests. Logging is gated by
 * isLoggerOpen, which checks once for a flag file and caches the answer in two static fields, so
 * every later doPushServiceLogger call reuses that answer. When logging is enabled, each line goes
 * to logcat and, if external storage is mounted, is also appended through writeTxtFile to a log
 * file in the storage root. Many helpers return null, empty strings or false instead of throwing
 * when input or lookups fail.
 */
package com.ralbelio.pushnotificationservice;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Holds only static members; the two logger flags are the only mutable state, and every caller in
 * the process shares them.
 */
@SuppressLint("SimpleDateFormat")
public class GPushBaseUtility
{
	/**
	 * Meta-data key that getChannelID looks up in the application's manifest entry.
	 */
	private static final String APP_CHANNEL_ID_KEY = "APPLICATION_CHANNEL";
	// whether or not open logger.
	private static boolean m_bIsLoggerOpen = false;
	// whether have checked the flag or not.
	private static boolean m_bIsCheckedLoggerFlag = false;

	/**
	 * Whether or not the checking Id is in the resource file
	 * have declared.
	 * @param context the interactive context
	 * @param typeName the exists or not of the resource
	 * @param id the resource id
	 * @return true-in the resource file, otherwise not.
	 */
	public static boolean isIdInResources(Context context,
			String typeName,
			int id)
	{
		// A missing context or type name returns false before any lookup or logging happens.
		if(null == context ||
				null == typeName ||
				typeName.isEmpty())
		{
			return false;
		}
		doPushServiceLogger("current checking resouce id :" +
				id +
				", its checking resource type is:" +
				typeName);

		boolean isIdExists = false;
		Resources resources = context.getResources();
		if(null != resources)
		{
			try
			{
				// getResourceTypeName throws NotFoundException for an ID the package does not
				// define; the catch below handles that and leaves the result false.
				String eachResourceTypeName = resources.getResourceTypeName(id);
				if(null != eachResourceTypeName &&
						!eachResourceTypeName.isEmpty())
				{
					doPushServiceLogger("current checking resouce id :" +
							id +
							"exist. and its resource real type is:" +
							eachResourceTypeName);
					// Case is ignored, so a layout ID checked against "LAYOUT" or "layout" returns
					// true either way.
					if(0 == eachResourceTypeName.compareToIgnoreCase(typeName))
					{
						isIdExists = true;
					}
				}
			}
			catch(Resources.NotFoundException e)
			{
				doPushServiceLogger("current checking resouce id :" +
						id +
						" does not exist.");
			}
		}

		return isIdExists;
	}

	/**
	 * Finds a broadcast receiver in package uniqueID that handles action and returns it as a
	 * ComponentName built from that package and the receiver's class name. Returns null for any
	 * null or empty argument, or when no receiver matches.
	 */
	public static ComponentName getReceiverComponentName(Context context,
			String uniqueID,
			String action)
	{
		if(null == context ||
				null == uniqueID ||
				TextUtils.isEmpty(uniqueID) ||
				null == action ||
				TextUtils.isEmpty(action))
		{
			return null;
		}
		ComponentName componentName = null;

		Intent tmpIntent = new Intent(action);
		// Restricting the intent to one package limits the query to that package's receivers.
		tmpIntent.setPackage(uniqueID);
		PackageManager packageManager = context.getPackageManager();
		List<ResolveInfo> resolveInfos = packageManager.queryBroadcastReceivers(tmpIntent, 0);
		if(null != resolveInfos)
		{
			Iterator<ResolveInfo> iterator = resolveInfos.iterator();
			while(iterator.hasNext())
			{
				ResolveInfo resolveInfo = iterator.next();
				if(null != resolveInfo)
				{
					// Only the first non-null match is used; any later receivers for the same
					// action are ignored.
					componentName = new ComponentName(uniqueID,
							resolveInfo.activityInfo.name);
					return componentName;
				}
			} 
		}

		return componentName;
	}

	/**
	 * Scans every installed package and returns false as soon as a name matches packageName
	 * ignoring case, or true when none match; context must not be null.
	 */
	public static boolean isAppUninstalled(Context context, String packageName)   
	{   
		PackageManager packageManager = context.getPackageManager();   
		List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);   

		for(int i = 0; i < packageInfos.size(); i++)   
		{   
			String pkgName = packageInfos.get(i).applicationInfo.packageName;   
			{
				if(pkgName.equalsIgnoreCase(packageName))
				{
					return false;
				}
			}
		}   
		return true;   
	}   

	/**
	 * Returns true if any receiver for pActionText, enabled or disabled, is declared in
	 * pPackageName, or in the caller's own package when pPackageName is null.
	 */
	public static boolean isRegisteredReceiver(Context pContext,
			String pPackageName,
			String pActionText)
	{
		if(null == pContext)
		{
			return false;
		}
		PackageManager packageManager = pContext.getPackageManager();
		if(null != packageManager)
		{
			String curPackageName = pContext.getPackageName();
			if(null == pPackageName)
			{
				pPackageName = curPackageName;
			}

			Intent intent = new Intent(pActionText);
			List<ResolveInfo> resolveInfos = packageManager.queryBroadcastReceivers(intent,
					PackageManager.GET_DISABLED_COMPONENTS);
			for(int i = 0; i < resolveInfos.size(); i++)
			{
				ResolveInfo resolveInfo = resolveInfos.get(i);
				if(resolveInfo.activityInfo.packageName.equals(pPackageName))
				{
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * to generate the unique notification id, make all algorithm be same, everybody who wants to get notification id by hashcode.
	 * @param pObj one of package info:packagename/actname/activity strong to generate notification id.
	 * @return the notification id
	 */
	public static int generateUniqueNotificationID(Object pObj)
	{
		// The ID is the object's hashCode, so equal inputs such as the same package name string
		// always give the same notification ID, while distinct inputs can collide.
		return pObj.hashCode();
	}

	/**
	 * if can get sdcard path, will output log to /sdcard/GPushServiceLog.log.
	 * @param pContent the log text
	 */
	public static void doPushServiceLogger(String pContent)
	{
		// Returns at once when the flag file was absent at the first check, so disabled logging
		// costs no stack walk and no file I/O.
		if(!GPushBaseUtility.isLoggerOpen())
		{
			return;
		}
		Log.i("GPushLog", pContent);
		StackTraceElement stackTraceElement = null;
		StackTraceElement[] stackTraceElementArray = Thread.currentThread().getStackTrace();
		if(null != stackTraceElementArray &&
				3 < stackTraceElementArray.length)
		{
			// The fourth stack frame is appended after the message as [file:line].
			stackTraceElement = stackTraceElementArray[3];
		}
		String reflectProfileInfo = "";
		if(null != stackTraceElement)
		{
			reflectProfileInfo = "[" + stackTraceElement.getFileName() + ":" + String.valueOf(stackTraceElement.getLineNumber()) + "]";
		}

		// Lines reach the file only while external storage is mounted; otherwise the message goes
		// to logcat alone.
		if(Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED))
		{
			File readFile = Environment.getExternalStorageDirectory();
			// A single S prints milliseconds without zero padding, so 7 ms prints as 7 and 123 ms
			// as 123.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:S");
			long curLongTime = System.currentTimeMillis();
			String strTimeString = "[" + simpleDateFormat.format(new java.sql.Date(curLongTime)) + "] ";
			String strLogContent = strTimeString +
					pContent + "   " + reflectProfileInfo +
					"\n";
			GPushBaseUtility.writeTxtFile(readFile.toString() + "/GPushServiceLog.log",
					strLogContent);
		}
	}

	/**
	 * use MD5 to encode an input string content
	 * @param pStrContent
	 * @return encoded
	 * @throws NoSuchAlgorithmException 
	 * @throws UnsupportedEncodingException 
	 */
	public static String EncoderByMd5(String pStrContent) throws NoSuchAlgorithmException,
	UnsupportedEncodingException
	{ 
		// 确定计算方法 
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		if(null != md5)
		{
			//加密后的字符串 
			byte[] arrayEncodeByteContents = md5.digest(pStrContent.getBytes());// 加密过程
			// 字节数组转换为 十六进制 数     		
			StringBuilder stringBuilder = new StringBuilder( 40 ); 
			// Each digest byte becomes two hex digits; a byte below 16 has a zero high nibble and
			// gets a leading 0, so 0x0A gives "0a" while 0xAB gives "ab", and the 16-byte digest
			// yields 32 characters. The input bytes come from getBytes with the platform default
			// charset.
			for(byte eachByte : arrayEncodeByteContents) 
			{ 
				// Masking with 0xff maps the signed byte into 0..255, so a byte of -1 becomes 255
				// and prints as ff instead of a negative value.
				int curNum = eachByte & 0xff;
				int shiftdNum = curNum >> 4;
				if(0 == shiftdNum)
				{
					stringBuilder.append("0");
					stringBuilder.append(Integer.toHexString(curNum));
				}
				else
				{
					stringBuilder.append(Integer.toHexString(curNum)); 
				}

			}
			return stringBuilder.toString().toUpperCase();//标准的MD5加密后的结果 
		}
		return "";
	}

	/**
	 * Checks for the flag file only on the first call and caches the result, so creating or
	 * deleting the file later has no effect until the process restarts.
	 */
	private static boolean isLoggerOpen()
	{
		if(m_bIsCheckedLoggerFlag)
		{
			return m_bIsLoggerOpen;
		}

		File isOpenLoggerFile = new File("/sdcard/" +
				"GPushServiceOpenLogger.txt");
		if(isOpenLoggerFile.exists())
		{
			m_bIsLoggerOpen = true;
		}
		else
		{
			m_bIsLoggerOpen = false;
		}
		m_bIsCheckedLoggerFlag = true;
		return m_bIsLoggerOpen;
	}

	/**
	 * Appends by default.
	 */
	public static void writeTxtFile(String pWritePath, String pWriteContent) 
	{
		writeTxtFile(pWritePath,
				pWriteContent,
				true);
	}

	/**
	 * write txt file 
	 * @param pWritePath want to write file path,e.g: /sdcard/xxxxxx.txt
	 * @param pWriteContent
	 * @param pAppendFlag true-continue write, false-recreate this file and write.
	 */
	public static void writeTxtFile(String pWritePath,
			String pWriteContent,
			boolean pAppendFlag)
	{
		// Creates any missing parent directories and the file itself, then writes the content as
		// UTF-8. Every exception is caught and dropped, so the caller gets no signal when nothing
		// was written.
		try
		{
			String filenameTemp = pWritePath;
			File filename = new File(filenameTemp); // 要写入的文件路径
			boolean isPathExists = true;
			try
			{
				// A path with no parent makes new File(null) throw; the catch below handles it and
				// leaves isPathExists true, so the write is still attempted.
				String strAbstracePath = filename.getParent();
				File abstracePathObject = new  File(strAbstracePath); 
				if(!abstracePathObject.exists())
				{
					// A failed mkdirs or createNewFile leaves isPathExists false, and the write is
					// skipped.
					isPathExists = abstracePathObject.mkdirs();
				}

				if(isPathExists && !filename.exists())
				{
					isPathExists = filename.createNewFile();
				}
			}
			catch(Exception e)
			{

			}

			if(isPathExists)
			{
				// A false pAppendFlag truncates the file before writing.
				FileOutputStream fileOutputStream = new FileOutputStream(filename,
						pAppendFlag);
				DataOutputStream dataOutputStream = new DataOutputStream(fileOutputStream);
				OutputStreamWriter outputStreamWriter = new OutputStreamWriter(dataOutputStream,
						"UTF-8");
				outputStreamWriter.write(pWriteContent); 
				outputStreamWriter.flush(); 

				dataOutputStream.close();
				fileOutputStream.close();
			}
		}
		catch (Exception e)
		{

		}
	}

	/**
	 * read txt file 
	 * @param pReadPath file path,e.g: /sdcard/xxxxxx.txt
	 * @return the file content, null if the file does not exist or can not be read.
	 */
	public static String readTxtFile(String pReadPath)
	{
		// Stays null for a missing file or on any exception; an existing empty file gives an empty
		// string.
		String resultContent = null;
		try
		{
			String filenameTemp = pReadPath;
			File filename = new File(filenameTemp);
			try
			{
				if(!filename.exists())
				{
					return null;
				}
			}
			catch(Exception e)
			{

			}
			FileInputStream fileInputStream = new FileInputStream(filename);
			DataInputStream dataInputStream = new DataInputStream(fileInputStream);

			// Reads in 64-character chunks and appends only readSize characters each time, because
			// the last chunk is usually partial.
			char[] readBuf = new char[64];
			Reader reader = new InputStreamReader(dataInputStream,
					"UTF-8");
			StringBuffer stringBuffer = new StringBuffer();
			int readSize = 0;
			while(true)
			{
				readSize = reader.read(readBuf);
				if(readSize == -1)
				{
					break;
				}
				stringBuffer.append(readBuf,
						0,
						readSize);
			}
			resultContent = stringBuffer.toString();

			fileInputStream.close();
			dataInputStream.close();
		}
		catch(Exception e)
		{

		}

		return resultContent;
	}

	/**
	 * Builds a directory named after this class's Java package. It goes under external storage
	 * when that is mounted, otherwise beside the app's own external data folder, and as a last
	 * resort uses a fixed /sdcard path.
	 */
	public static String getPushFilesDir(Context context)
	{
		String returnString = "";
		String strPackageName = GPushBaseUtility.class.getPackage().getName();
		returnString = "/sdcard/" + strPackageName;
		if(Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED))  
		{
			File sdcardDir =  Environment.getExternalStorageDirectory(); 
			returnString = sdcardDir.toString() + "/" + strPackageName;
		}
		else
		{
			if(null != context)
			{
				File filesDir = context.getExternalFilesDir(null);
				String filesDirString = (null != filesDir) ? filesDir.getParent() : null;
				if(null != filesDirString)
				{
					// For an external files dir of /storage/x/Android/data/app.pkg/files, the
					// parent is /storage/x/Android/data/app.pkg; cutting after its last slash
					// leaves /storage/x/Android/data/, and the package name is appended to that.
					returnString = filesDirString.substring(0, filesDirString.lastIndexOf('/') + 1) +
							strPackageName;
				}
			}
		}

		return returnString;
	}

	/**
	 * Returns the manifest versionName, or an empty string when the package info can't be read.
	 */
	public static String getAppVersion(Context pContext)
	{
		PackageInfo packageInfo = GPushBaseUtility.getPackageInfo(pContext);
		if(null == packageInfo)
		{
			return "";
		}

		return packageInfo.versionName;
	}

	/**
	 * Returns null on any lookup failure, after printing the stack trace.
	 */
	private static PackageInfo getPackageInfo(Context pContext)
	{
		PackageInfo packageInfo = null;
		try
		{
			packageInfo = pContext.getPackageManager().getPackageInfo(pContext.getPackageName(),
					PackageManager.GET_CONFIGURATIONS);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return packageInfo;
	}

	/**
	 * get the main activity of given package.
	 * @param pContext interactive context.
	 * @param pPackageName given package name.
	 * @return the main activity name, null if there is no match result.
	 */
	public static String getMainActivityName(Context pContext,
			String pPackageName)
	{
		if(null == pContext)
		{
			return null;
		}

		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		PackageManager packageManager = pContext.getPackageManager();
		// Lists the launcher activities of all packages and returns the first one belonging to
		// pPackageName; pPackageName is compared with equals, so it must not be null.
		List<ResolveInfo> releaseActivities = packageManager.queryIntentActivities(intent,
				0);
		if(null != releaseActivities)
		{
			for(int i = 0; i < releaseActivities.size(); i++)
			{
				ResolveInfo info = releaseActivities.get(i);
				if(pPackageName.equals(info.activityInfo.packageName))
				{
					return info.activityInfo.name;
				}
			}
		}

		return null;
	}

	/**
	 * Returns an empty string for a null context, but null when the key is absent or the package
	 * lookup fails, so callers must handle both.
	 */
	public static String getChannelID(Context pContext)
	{
		if(null == pContext)
		{
			return "";
		}

		String channelID = null;

		// The do-while(false) only gives break a block to leave once the value is found.
		do
		{
			String packageName = pContext.getPackageName();
			PackageManager packageManager = pContext.getPackageManager();
			try
			{
				int m_nFlags = PackageManager.GET_META_DATA;
				ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName,
						m_nFlags);

				if(null != applicationInfo &&
						null != applicationInfo.metaData &&
						applicationInfo.metaData.containsKey(APP_CHANNEL_ID_KEY))
				{
					// toString lets non-string meta-data values, such as a number, come back as
					// text.
					channelID = applicationInfo.metaData.get(APP_CHANNEL_ID_KEY).toString();
					break;
				}
			}
			catch(PackageManager.NameNotFoundException e)
			{
				e.printStackTrace();
			}
		}while(false);

		return channelID;
	}

	public static String getCurRegionInfo(Context pContext)
	{
		if(null == pContext)
		{
			return null;
		}

		String resultString = null;

		Configuration configuration = pContext.getResources().getConfiguration();
		Locale locale = configuration.locale;
		// Joins language and country with a hyphen, so en and US give en-US; a locale without a
		// country gives en-.
		resultString = locale.getLanguage() + "-" +
				locale.getCountry();

		return resultString;
	}

	/**
	 * Returns the response body, or an empty string when the URL is malformed or when connecting
	 * or reading fails.
	 */
	public static String downloadTxtFile(String pDownloadUrl)
	{
		String retString = "";
		URL url = null;
		try
		{
			url = new URL(pDownloadUrl);
			HttpURLConnection urlConn = null;
			try
			{
				urlConn = (HttpURLConnection)url.openConnection();
				// Limits only the connect step to 3000 ms; no read timeout is set here.
				urlConn.setConnectTimeout(3 * 1000);
				urlConn.setRequestProperty("User-Agent",
						"Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)");
				byte[] buf;
				try
				{
					buf = readInputStream(urlConn.getInputStream());
					// new String(buf) decodes the body with the platform default charset.
					retString = new String(buf);
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
		}
		catch(MalformedURLException e)
		{
			e.printStackTrace();
		}

		return retString;
	}

	/**
	 * Needs API 26 or later. Creates the channel once with minimum importance, no vibration and no
	 * sound, and returns its fixed ID whether or not the channel already existed.
	 */
	@TargetApi(Build.VERSION_CODES.O)
	public static String createForeGroundServiceChannel(Context pContext)
	{
		NotificationManager notificationManager = (NotificationManager)pContext.getSystemService(Context.NOTIFICATION_SERVICE);

		int importance = NotificationManager.IMPORTANCE_MIN;
		String channelId = "com.ralbelio.foregroundservice";
		String channelName = "GPUSH_" + channelId;

		NotificationChannel oldChannel = notificationManager.getNotificationChannel(channelId);
		// An existing channel is left as it is, so changes to these settings don't reach devices
		// that already have the channel.
		if(null == oldChannel)
		{
			NotificationChannel newChannel = new NotificationChannel(channelId,
					channelName,
					importance);
			// disable the channel default sound for specified channel.
			newChannel.enableVibration(false);
			newChannel.setSound(null, null);
			notificationManager.createNotificationChannel(newChannel);
			doPushServiceLogger("create gpush notification channel, id: " + channelId);
		}

		return channelId;
	}

	/**
	 * Copies the stream in 1024-byte chunks until read returns -1; the caller's stream is not
	 * closed here.
	 */
	private static byte[] readInputStream(InputStream pInStream) throws IOException
	{
		byte[] buffer = new byte[1024];
		int len = -1;

		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		while((len=pInStream.read(buffer)) != -1)
		{
			outStream.write(buffer, 0, len);
		}
		outStream.close();

		return outStream.toByteArray();
	}

	/**
	 * whether or not the char is a ASCII English char
	 * @param pCurrentChar current character.
	 * @return true if it is.
	 */
	public static boolean isAlpha(char pCurrentChar)
	{
		// Only ASCII letters count; an accented letter such as é returns false.
		return (pCurrentChar >= 'A' && pCurrentChar <= 'Z') ||
				(pCurrentChar >= 'a' && pCurrentChar <= 'z');
	}

	/**
	 * whether or not the char is a Chinese character
	 * @param currentChar current character.
	 * @return true if it is.
	 */
	public static boolean isChineseChar(char currentChar)
	{
		return currentChar >= 0x4E00 &&
				currentChar <= 0x9FBB;
	}

	public static boolean isDigit(char pCurrentChar)
	{
		// Only ASCII 0 to 9 count; other Unicode digits return false.
		return pCurrentChar >= '0' &&
				pCurrentChar <= '9';
	}
}
