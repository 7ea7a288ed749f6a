/*
 * Keeps one key-value set mirrored in two places: the app's private SharedPreferences and a
 * SharedStore file in a named directory on external storage. The constructor checks the media
 * state, opens the external copy and reconciles the two by timestamp, copying the whole set from
 * the winning side to the other; externalFirst chooses whether the "t" or "t2" stamp decides.
 * putString and remove write to both editors, and commit then stamps "t" (unless externalFirst),
 * commits both and reopens the stores. getString reads the local copy first and falls back to the
 * external one.
 */
package com.ta.utdid2.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.ta.utdid2.common.util.StringUtils;

import java.io.File;
import java.util.Map;

public class DualPreferences {
	private String prefName = "";
	private String dirName = "";

	/**
	 * Either store may be null: local when no Context is given, external when the media is
	 * unavailable or opening fails; every use checks for null.
	 */
	private SharedPreferences localPrefs = null;
	private SharedStore externalStore = null;
	/**
	 * Created lazily by prepareEditors and kept after commit, so later writes reuse the same
	 * editors.
	 */
	private SharedPreferences.Editor localEditor = null;
	private SharedStore.StoreEditor externalEditor = null;
	private Context mContext = null;
	private boolean multiProcess = false;
	private boolean externalReadable = false;
	private boolean externalWritable = false;
	private FileStore externalFileStore = null;
	/**
	 * Set from has_permit; when true, the "t2" stamps decide reconciliation and commit does not
	 * write "t".
	 */
	private boolean externalFirst = false;

	public DualPreferences(final Context context, final String dirname, final String prefsname,
			final boolean multiprompt, final boolean has_permit) {
		multiProcess = multiprompt;
		externalFirst = has_permit;
		prefName = prefsname;
		dirName = dirname;

		mContext = context;

		long tl = 0;
		long tlex = 0;

		if (mContext != null) {
			localPrefs = mContext.getSharedPreferences(prefsname, Context.MODE_PRIVATE);
			// tl stays 0 when there is no Context or no stamp, which counts as never written.
			tl = localPrefs.getLong("t", 0);
		}

        String state = null;
		try {
			state = Environment.getExternalStorageState();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Only MEDIA_MOUNTED allows reading and writing, and MEDIA_MOUNTED_READ_ONLY allows
		// reading; any other state, or a failed query, disables external storage.
		if (StringUtils.isEmpty(state)) {
			externalWritable = false;
			externalReadable = false;
		} else if (state.equals(Environment.MEDIA_MOUNTED)) {
			externalWritable = true;
			externalReadable = true;
		} else if (state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
			externalReadable = true;
			externalWritable = false;
		} else {
			externalWritable = false;
			externalReadable = false;
		}

		externalFileStore = null;
		if ((externalReadable || externalWritable) && mContext != null) {
			if (!StringUtils.isEmpty(dirname)) {
				externalFileStore = openDirStore(dirname);
				if (null != externalFileStore) {
					try {
						externalStore = externalFileStore.getStore(prefsname, Context.MODE_PRIVATE);

						tlex = externalStore.getLong("t", 0);

						if (!externalFirst) {
							// In "t" mode the larger stamp wins: tl=200, tlex=100 copies local
							// over external. Each copy clears the target first, so it fully
							// replaces it, and the target is reopened to see the copied data.
							if (tl > tlex) {
								copyToStore(localPrefs, externalStore);
								// need reload new update
								externalStore = externalFileStore.getStore(prefsname, Context.MODE_PRIVATE);
							} else if (tl < tlex) {
								copyToPrefs(externalStore, localPrefs);
								// need reload new update
								localPrefs = mContext.getSharedPreferences(prefsname, Context.MODE_PRIVATE);
							} else if (tl == tlex) {
								// Equal stamps, including both 0, still push the local copy to
								// external.
								copyToStore(localPrefs, externalStore);
								// need reload new update
								externalStore = externalFileStore.getStore(prefsname, Context.MODE_PRIVATE);
							}
						} else { // compare the t2 stamps; they also replace tl and tlex for the check below
							long t2 = localPrefs.getLong("t2", 0);
							tl = t2;
							long t2x = externalStore.getLong("t2", 0);
							tlex = t2x;

							// In "t2" mode the earlier nonzero stamp wins: t2=100, t2x=200 copies
							// local over external, and a zero stamp loses to any nonzero one.
							if (t2 < t2x && t2 > 0) {
								copyToStore(localPrefs, externalStore);
								externalStore = externalFileStore.getStore(prefsname, Context.MODE_PRIVATE);
							} else if (t2 > t2x && t2x > 0) {
								copyToPrefs(externalStore, localPrefs);
								localPrefs = mContext.getSharedPreferences(prefsname, Context.MODE_PRIVATE);
							} else if (t2 == 0 && t2x > 0) {
								copyToPrefs(externalStore, localPrefs);
								localPrefs = mContext.getSharedPreferences(prefsname, Context.MODE_PRIVATE);
							} else if (t2x == 0 && t2 > 0) {
								copyToStore(localPrefs, externalStore);
								externalStore = externalFileStore.getStore(prefsname, Context.MODE_PRIVATE);
							} else if (t2 == t2x) { // equal stamps: the local copy is written to the external store
								copyToStore(localPrefs, externalStore);
								externalStore = externalFileStore.getStore(prefsname, Context.MODE_PRIVATE);
							}
						}
					} catch (Exception ex) {
					}
				}
			}
		}

		// A fresh t2 goes to both sides when the compared stamps differ or both are 0. In "t2"
		// mode an existing stamp is never overwritten: t2=100, t2x=0 copies local out and then
		// writes nothing.
		if (tl != tlex || (tl == 0 && tlex == 0)) {
			long tt = System.currentTimeMillis();
			if (!externalFirst || (externalFirst && tl == 0 && tlex == 0)) { // with externalFirst, stamp t2 only when neither side has a stamp
				if (localPrefs != null) {
					SharedPreferences.Editor editor = localPrefs.edit();
					editor.putLong("t2", tt);
					editor.commit();
				}
				
				try {
					if (externalStore != null) {
						SharedStore.StoreEditor localeditor = externalStore.edit();
						localeditor.putLong("t2", tt);
						localeditor.commit();
					}
				} catch (Exception ex) {
					
				}
			}
		}
	}

	/**
	 * Also stores the FileStore in externalFileStore, which commit later uses to reopen the store.
	 */
	private FileStore openDirStore(final String dirname) {
		File extdir = externalDir(dirname);
		if (extdir != null) {
			externalFileStore = new FileStore(extdir.getAbsolutePath());
			return externalFileStore;
		}

		return null;
	}

	private File externalDir(final String dirname) {
		File rootDir = Environment.getExternalStorageDirectory();

        File extdir = null;
		if (rootDir != null) {
			// The path is the external root, a separator and dirname; a missing directory is
			// created, and the File is returned even if mkdirs fails.
			extdir = new File(String.format("%s%s%s", rootDir.getAbsolutePath(), File.separator, dirname));
			if (!extdir.exists()) {
				extdir.mkdirs();
			}

			return extdir;
		}

		return null;
	}

	/**
	 * Replaces all of dst's content with src's entries; values of any type other than String,
	 * Integer, Long, Float and Boolean are not copied.
	 */
	private void copyToStore(final SharedPreferences src, final SharedStore dst) {
		if (src != null && dst != null) {
			SharedStore.StoreEditor dste = dst.edit();
			if (dste != null) {
				dste.clear();

				final Map<String, ?> m = src.getAll();
				
				for (Map.Entry<String, ?> e : m.entrySet()) {
					String k = e.getKey();
					Object val = e.getValue();
					if (val instanceof String) {
						dste.putString(k, (String) val);
					} else if (val instanceof Integer) {
						dste.putInt(k, (Integer) val);
					} else if (val instanceof Long) {
						dste.putLong(k, (Long) val);
					} else if (val instanceof Float) {
						dste.putFloat(k, (Float) val);
					} else if (val instanceof Boolean) {
						dste.putBoolean(k, (Boolean) val);
					}

				}

				try {
					dste.commit();
				} catch (Exception ex) {
				}
			}
		}
	}

	/**
	 * The same full replacement in the other direction, from the external store into local
	 * preferences; the commit result is ignored.
	 */
	private void copyToPrefs(final SharedStore src, final SharedPreferences dst) {
		if (src != null && dst != null) {
			SharedPreferences.Editor dste = dst.edit();
			if (dste != null) {
				dste.clear();

				final Map<String, ?> m = src.getAll();
				
				for (Map.Entry<String, ?> e : m.entrySet()) {
					String k = e.getKey();
					Object val = e.getValue();
					if (val instanceof String) {
						dste.putString(k, (String) val);
					} else if (val instanceof Integer) {
						dste.putInt(k, (Integer) val);
					} else if (val instanceof Long) {
						dste.putLong(k, (Long) val);
					} else if (val instanceof Float) {
						dste.putFloat(k, (Float) val);
					} else if (val instanceof Boolean) {
						dste.putBoolean(k, (Boolean) val);
					}

				}

				dste.commit();
			}
		}
	}

	/**
	 * Returns the external store's isValid result; when that is false, a full commit runs first
	 * and reopens the store through externalFileStore. Returns false when there is no external
	 * store.
	 */
	private boolean commitExternal() {
		if (externalStore != null) {
			boolean commitRet = externalStore.isValid();
			if (!commitRet) {
				commit();
			}
			return commitRet;
		}
		
		return false;
	}

	private void prepareEditors() {
		if (localEditor == null && localPrefs != null) {
			localEditor = localPrefs.edit();
		}

		// An external editor exists only if the media was writable at construction and the store
		// opened.
		if (externalWritable && externalEditor == null) {
			if (externalStore != null) {
				externalEditor = externalStore.edit();
			}
		}
		
		commitExternal();
	}

	public void putString(final String k, final String v) {
		// Empty keys and the reserved stamp key "t" are ignored, so callers cannot overwrite the
		// timestamp.
		if (StringUtils.isEmpty(k) || k.equals("t")) {
			return;
		}

		prepareEditors();

		if (localEditor != null) {
			localEditor.putString(k, v);
		}

		if (externalEditor != null) {
			externalEditor.putString(k, v);
		}
	}

	public void remove(final String k) {
		// Same guard as putString, so the "t" stamp can't be removed.
		if (StringUtils.isEmpty(k) || k.equals("t")) {
			return;
		}

		prepareEditors();

		if (localEditor != null) {
			localEditor.remove(k);
		}

		if (externalEditor != null) {
			externalEditor.remove(k);
		}
	}

	public boolean commit() {
		long tt = System.currentTimeMillis();
		boolean ret = true;

		if (localEditor != null) {
			// Only in "t" mode is the modification stamp updated; that stamp decides the next
			// constructor's reconciliation.
			if (!externalFirst) {
				if (localPrefs != null) {
					localEditor.putLong("t", tt);
				}
			}
			
			if (!localEditor.commit()) {
				ret = false;
			}
		}
		
		if (localPrefs != null && mContext != null) {
			// fetch the local preferences again after the commit
			localPrefs = mContext.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		}

        String state = null;
		try {
			state = Environment.getExternalStorageState();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		if (!StringUtils.isEmpty(state)) {
			if (state.equals(Environment.MEDIA_MOUNTED)) {
				// If the media was mounted only after construction, the external store is opened
				// now and seeded by a full copy (local to external, or the reverse with
				// externalFirst); the new editor serves later writes.
				if (externalStore == null) {
					FileStore dirStore = openDirStore(dirName);
					if (dirStore != null) {
						externalStore = dirStore.getStore(prefName,
								Context.MODE_PRIVATE);
	
						if (!externalFirst) {
							copyToStore(localPrefs, externalStore);
						} else {
							copyToPrefs(externalStore, localPrefs);
						}
	
						externalEditor = externalStore.edit();
					}
				} else {
					try {
						if (externalEditor != null) {
							if (!externalEditor.commit()) {
								ret = false;
							}
						}
					} catch (Exception ex) {
						ret = false;
					}
				}
			}
	
			// Reopens the external store after the commit so that reads see the written file; this
			// is skipped while externalFileStore was never opened.
			if (state.equals(Environment.MEDIA_MOUNTED) || ((state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) && externalStore != null)) {
				try {
					if (externalFileStore != null) {
						externalStore = externalFileStore.getStore(prefName,
								Context.MODE_PRIVATE);
					}
				} catch (Exception ex) {
				}
			}
		}

		return ret;
	}

	public String getString(final String k) {
		// May trigger a full commit when the external store is no longer valid.
		commitExternal();
		
		String val = "";
		
		if (localPrefs != null) {
			val = localPrefs.getString(k, val);
			// An empty local value counts as missing, so the external copy is checked; a key
			// absent from both sides yields "".
			if (!StringUtils.isEmpty(val)) {
				return val;
			}
		}

		if (externalStore != null) {
			return externalStore.getString(k, "");
		}

		return "";
	}
}
