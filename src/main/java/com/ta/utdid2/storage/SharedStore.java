package com.ta.utdid2.storage;

import java.util.Map;

/**
 * 以文件保存的键值存储，读写方式同 SharedPreferences，由 FileStore 打开
 */
public interface SharedStore {

	Map<String, ?> getAll();

	String getString(String key, String defValue);

	long getLong(String key, long defValue);

	/**
	 * @return 存储文件是否仍然存在
	 */
	boolean isValid();

	StoreEditor edit();

	interface StoreEditor {

		StoreEditor putString(String key, String value);

		StoreEditor putInt(String key, int value);

		StoreEditor putLong(String key, long value);

		StoreEditor putFloat(String key, float value);

		StoreEditor putBoolean(String key, boolean value);

		StoreEditor remove(String key);

		StoreEditor clear();

		boolean commit();
	}
}
