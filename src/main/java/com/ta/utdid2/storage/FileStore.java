package com.ta.utdid2.storage;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 外部目录中的键值存储：每个存储是目录下的一个 xml 文件，格式同 SharedPreferences 的文件
 */
public class FileStore {
	private static final String SUFFIX = ".xml";

	private final File dir;

	public FileStore(String dirPath) {
		dir = new File(dirPath);
	}

	/**
	 * 打开（每次从文件重新读取）名为 name 的存储
	 */
	public SharedStore getStore(String name, int mode) {
		File file = new File(dir, name + SUFFIX);
		return new Store(file, read(file));
	}

	private static Map<String, Object> read(File file) {
		Map<String, Object> map = new HashMap<String, Object>();
		if (!file.exists()) {
			return map;
		}
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "utf-8");
			for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				if (type != XmlPullParser.START_TAG || "map".equals(parser.getName())) {
					continue;
				}
				String tag = parser.getName();
				String key = parser.getAttributeValue(null, "name");
				String value = parser.getAttributeValue(null, "value");
				if ("string".equals(tag)) {
					map.put(key, parser.nextText());
				} else if ("int".equals(tag)) {
					map.put(key, Integer.parseInt(value));
				} else if ("long".equals(tag)) {
					map.put(key, Long.parseLong(value));
				} else if ("float".equals(tag)) {
					map.put(key, Float.parseFloat(value));
				} else if ("boolean".equals(tag)) {
					map.put(key, Boolean.parseBoolean(value));
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		return map;
	}

	private static boolean write(File file, Map<String, Object> map) {
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(out, "utf-8");
			serializer.startDocument("utf-8", true);
			serializer.startTag(null, "map");
			for (Map.Entry<String, Object> e : map.entrySet()) {
				Object val = e.getValue();
				String tag;
				if (val instanceof String) {
					tag = "string";
				} else if (val instanceof Integer) {
					tag = "int";
				} else if (val instanceof Long) {
					tag = "long";
				} else if (val instanceof Float) {
					tag = "float";
				} else if (val instanceof Boolean) {
					tag = "boolean";
				} else {
					continue;
				}
				serializer.startTag(null, tag);
				serializer.attribute(null, "name", e.getKey());
				if (val instanceof String) {
					serializer.text((String) val);
				} else {
					serializer.attribute(null, "value", String.valueOf(val));
				}
				serializer.endTag(null, tag);
			}
			serializer.endTag(null, "map");
			serializer.endDocument();
			out.flush();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private static final class Store implements SharedStore {
		private final File file;
		private final Map<String, Object> map;

		Store(File file, Map<String, Object> map) {
			this.file = file;
			this.map = map;
		}

		@Override
		public synchronized Map<String, ?> getAll() {
			return new HashMap<String, Object>(map);
		}

		@Override
		public synchronized String getString(String key, String defValue) {
			Object val = map.get(key);
			return val instanceof String ? (String) val : defValue;
		}

		@Override
		public synchronized long getLong(String key, long defValue) {
			Object val = map.get(key);
			return val instanceof Long ? (Long) val : defValue;
		}

		@Override
		public boolean isValid() {
			return file.exists();
		}

		@Override
		public StoreEditor edit() {
			return new Editor();
		}

		private final class Editor implements StoreEditor {
			private final Map<String, Object> modified = new HashMap<String, Object>();
			private boolean clear = false;

			@Override
			public StoreEditor putString(String key, String value) {
				return put(key, value);
			}

			@Override
			public StoreEditor putInt(String key, int value) {
				return put(key, value);
			}

			@Override
			public StoreEditor putLong(String key, long value) {
				return put(key, value);
			}

			@Override
			public StoreEditor putFloat(String key, float value) {
				return put(key, value);
			}

			@Override
			public StoreEditor putBoolean(String key, boolean value) {
				return put(key, value);
			}

			@Override
			public synchronized StoreEditor remove(String key) {
				// 以自身为标记，提交时删除
				modified.put(key, this);
				return this;
			}

			@Override
			public synchronized StoreEditor clear() {
				clear = true;
				return this;
			}

			private synchronized StoreEditor put(String key, Object value) {
				modified.put(key, value);
				return this;
			}

			@Override
			public boolean commit() {
				synchronized (Store.this) {
					synchronized (this) {
						if (clear) {
							map.clear();
							clear = false;
						}
						for (Map.Entry<String, Object> e : modified.entrySet()) {
							if (e.getValue() == this || e.getValue() == null) {
								map.remove(e.getKey());
							} else {
								map.put(e.getKey(), e.getValue());
							}
						}
						modified.clear();
					}
					return write(file, map);
				}
			}
		}
	}
}
