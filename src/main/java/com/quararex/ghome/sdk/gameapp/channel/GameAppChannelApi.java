/*
 * Stores per-package channel records as one Java-serialized HashMap in a file under the external
 * storage ghome-mobile directory. A save reads the whole map, replaces the entry keyed by the
 * package name, and writes the full map back. A read returns an empty map when the file is missing
 * or cannot be read, and limits deserialization to HashMap, String and GameAppChannelInfo.
 */
package com.quararex.ghome.sdk.gameapp.channel;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

/**    
 * 游戏APP包的渠道信息.
 */
public class GameAppChannelApi {

	public static final String TAG = "GameAppChannelApi";

	/**
	 * 保存游戏APP包渠道信息.
	 * 
	 * @param appPackage
	 * @param appVersionCode
	 * @param appVersionName
	 * @param channel
	 * @param ext1
	 * @param ext2
	 * @param ext3
	 * @return
	 */
	public static boolean saveGameAppChannelInfo(String appPackage,
			int appVersionCode, String appVersionName, String channel,
			String ext1, String ext2, String ext3) {
		Map<String, GameAppChannelInfo> gameAppChannelMap = getGameAppChannelMap();
		if (gameAppChannelMap == null) {
			gameAppChannelMap = new HashMap<String, GameAppChannelInfo>(0);
		}
		GameAppChannelInfo gameAppChannelInfo = new GameAppChannelInfo();
		gameAppChannelInfo.setAppPackage(appPackage);
		gameAppChannelInfo.setAppVersionCode(appVersionCode);
		gameAppChannelInfo.setAppVersionName(appVersionName);
		gameAppChannelInfo.setChannel(channel);
		gameAppChannelInfo.setExt1(ext1);
		gameAppChannelInfo.setExt2(ext2);
		gameAppChannelInfo.setExt3(ext3);
		// A later save for the same package replaces that package's earlier record.
		gameAppChannelMap.put(appPackage, gameAppChannelInfo);
		return saveGameAppChannelMap(gameAppChannelMap);
	}

	/**
	 * 获取游戏APP包渠道信息Map.
	 * 
	 * @return
	 */
	public static Map<String, GameAppChannelInfo> getGameAppChannelMap() {
		// Starts as an empty map that is returned unchanged when the file is absent or reading
		// fails; failures are logged, not thrown.
		Map<String, GameAppChannelInfo> gameAppChannelMap = new HashMap<String, GameAppChannelInfo>(
				0);
		String saveFilePathName = getSaveFilePathName();
		try {
			// If the existence check itself throws, the error is logged and the method still tries
			// to open the file.
			if (!new File(saveFilePathName).exists()) {
				return gameAppChannelMap;
			}
		} catch (Exception e) {
			Log.e(TAG, "check file exist exception: ", e);
		}
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			fis = new FileInputStream(saveFilePathName);
			ois = new ObjectInputStream(fis) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc)
						throws IOException, ClassNotFoundException {
					// Primitive fields need no class lookup, but a new object-typed field added to
					// GameAppChannelInfo would be rejected here, and reads would then fall back to
					// an empty map.
					String name = desc.getName();
					if (!HashMap.class.getName().equals(name)
							&& !String.class.getName().equals(name)
							&& !GameAppChannelInfo.class.getName().equals(name)) {
						throw new InvalidClassException(name, "unexpected class");
					}
					return super.resolveClass(desc);
				}
			};
			gameAppChannelMap = (Map<String, GameAppChannelInfo>) ois
					.readObject();
		} catch (Exception e) {
			Log.e(TAG, "read object exception: ", e);
		} finally {
			// Close failures are swallowed, including the case where a stream was never opened
			// because an earlier step threw.
			try {
				ois.close();
			} catch (Exception e) {
			}
			try {
				fis.close();
			} catch (Exception e) {
			}
		}
		return gameAppChannelMap;
	}

	/**
	 * 保存游戏APP包渠道信息.
	 * 
	 * @param gameAppChannelMap
	 * @return
	 */
	private static boolean saveGameAppChannelMap(
			Map<String, GameAppChannelInfo> gameAppChannelMap) {
		String saveFilePathName = getSaveFilePathName();
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			// Opening the stream truncates the existing file, so each save rewrites the entire
			// map.
			fos = new FileOutputStream(saveFilePathName);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(gameAppChannelMap);
			oos.flush();
		} catch (Exception e) {
			Log.e(TAG, "save object exception: ", e);
			// Any write failure yields false after the finally block closes the streams.
			return false;
		} finally {
			try {
				oos.close();
			} catch (Exception e) {
			}
			try {
				fos.close();
			} catch (Exception e) {
			}
		}
		return true;
	}

	/**
	 * 获取游戏APP包渠道信息保存文件的路径和名字.
	 * 
	 * @return
	 */
	private static String getSaveFilePathName() {
		// With an empty directory the result is "/game-app-channel.list".
		return new StringBuilder().append(getSaveFileDirectory())
				.append("/game-app-channel.list").toString();
	}

	/**
	 * 获取游戏APP包渠道信息保存文件的目录.
	 * 
	 * @return
	 */
	private static String getSaveFileDirectory() {
		// An empty string is returned when the storage directory or its path is unavailable.
		if (Environment.getExternalStorageDirectory() == null) {
			return "";
		}
		String saveFileDirectory = Environment.getExternalStorageDirectory()
				.getPath();
		if (saveFileDirectory == null) {
			return "";
		}
		saveFileDirectory = new StringBuilder().append(saveFileDirectory)
				.append("/ghome-mobile").toString();
		try {
			File saveFileDirectoryFile = new File(saveFileDirectory);
			if (!saveFileDirectoryFile.exists()) {
				// The result of mkdirs is not checked; a missing directory only shows up when a
				// stream fails to open.
				saveFileDirectoryFile.mkdirs();
			}
		} catch (Exception e) {
			Log.e(TAG, "mkdir: " + saveFileDirectory + " exception: ", e);
		}
		return saveFileDirectory;
	}

}
