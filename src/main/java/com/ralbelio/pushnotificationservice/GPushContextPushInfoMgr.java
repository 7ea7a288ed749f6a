/*
 * Keeps each registered app's push settings in memory and mirrors them to a JSON file in the push
 * files directory. Two maps link a package name to its GPushContextInfo key and that key to its
 * GPushContextPushInfo. Every setter looks up the entry, changes it and calls
 * saveAppPushInfoChange, which turns all entries into one JSON string and passes it to a
 * background writer thread through a shared lock and list. The writer waits for a signal, sleeps
 * five seconds and writes only the newest queued snapshot, so a burst of changes becomes one file
 * write. On restart laodAppPushInfos parses the file back, skips apps no longer installed and
 * rebuilds both maps. init must run before any save, because saves are skipped while the service
 * context is null.
 */
package com.ralbelio.pushnotificationservice;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.Time;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p/>
 * AppPushInfoMgr 用于：
 * <p/>
 * <ol>
 * <li>管理所有应用的推送信息，所有推送设置及应用和推送服务直接通信所用的保存应用信息的appinfo袋均是通过此对象实现。</li>
 * <li>当推送服务重启后，通过appPushInfoMgr加载推送信息。</li>
 * </p>
 */
public class GPushContextPushInfoMgr {
    /**
     * Index from package name to the context key. getContextInfo, getContextPushInfo and the
     * notification-ID methods enter through it, then use that key on the second map.
     */
    private Map<String, GPushContextInfo> m_mapPackageNameToContext = new HashMap<String, GPushContextInfo>();
    /**
     * Holds what gets saved: saveAppPushInfoChange writes exactly the values of this map. A lookup
     * succeeds only for a key that is equal under GPushContextInfo's equals and hashCode.
     */
    private Map<GPushContextInfo, GPushContextPushInfo> m_mapContextToPushInfo = new HashMap<GPushContextInfo, GPushContextPushInfo>();

    /**
     * Set by init. While it is null, saveAppPushInfoChange returns without queuing anything. The
     * writer thread and the uninstall check in laodAppPushInfos both read it.
     */
    private Context m_pushServiceContext = null;     ///< push service context.

    /**
     * 是否已加载本地应用推送信息数据
     */
    private boolean m_bIsLoadAppPushInfos = false;
    /**
     * Top-level key of the saved file. Its value is an array with one object per app, built by
     * saveAppPushInfoChange and read by parseAppPushInfos.
     */
    final static private String APP_INFOS_ROOT_NODE = "app_infos";
    /**
     * The JSON key strings below are the field names on disk. Renaming any of them, including the
     * ones spelled bacis and slience, makes that field unreadable in files written before the
     * change.
     */
    final static private String APP_INFOS_APP_ID = "app_id";
    final static private String APP_INFOS_PACKAGE_NAME = "package_name";
    final static private String APP_INFOS_CLASS_NAME = "class_name";
    final static private String APP_INFOS_VERSION_NO = "version_no";

    /**
     * Push days are stored as one comma-joined string such as "1,3,5", not as a JSON array.
     */
    final static private String APP_INFOS_PUSH_TIME_DAYS = "push_time_days";

    /**
     * Basic builder fields sit in a nested object under this key. That object is written only when
     * at least one field differs from its unset value.
     */
    final static private String APP_INFOS_BASIC_BUILDER_INFO = "bacis_builder_info";
    final static private String APP_INFOS_BASIC_BUILDER_STATUS_BAR_ICON = "bacis_builder_status_bar_icon";
    final static private String APP_INFOS_BASIC_BUILDER_DEFAULTS = "bacis_builder_defaults";
    final static private String APP_INFOS_BASIC_BUILDER_FLAGS = "bacis_builder_flags";

    /**
     * Vendor parameters are stored as a nested object whose keys and string values are copied
     * straight from the app's map.
     */
    final static private String APP_INFOS_VENDOR_PUSHS_PARAMS = "vendor_pushs_params";

    /**
     * Custom builders are stored as an array of objects, each carrying its numeric builder id
     * under custom_builder_id. Entries without that id are dropped when read back.
     */
    final static private String APP_INFOS_CUSTOM_BUILDER_INFOS = "custom_builder_infos";
    final static private String APP_INFOS_CUSTOM_BUILDER_LARGE_ICON = "custom_builder_large_icon";
    final static private String APP_INFOS_CUSTOM_BUILDER_STATUS_BAR_ICON = "custom_builder_status_bar_icon";
    final static private String APP_INFOS_CUSTOM_BUILDER_LAYOUT_ID = "custom_builder_layout_id";
    final static private String APP_INFOS_CUSTOM_BUILDER_LAYOUT_ICON_ID = "custom_builder_layout_icon_id";
    final static private String APP_INFOS_CUSTOM_BUILDER_LAYOUT_TITLE_ID = "custom_builder_title_id";
    final static private String APP_INFOS_CUSTOM_BUILDER_LAYOUT_TEXT_ID = "custom_builder_text_id";
    final static private String APP_INFOS_CUSTOM_BUILDER_DEFAULTS = "custom_builder_defaults";
    final static private String APP_INFOS_CUSTOM_BUILDER_FLAGS = "custom_builder_flags";
    final static private String APP_INFOS_CUSTOM_BUILDER_SOUND_ID = "custom_builder_sound_id";
    final static private String APP_INFOS_CUSTOM_BUILDER_ID = "custom_builder_id";

    final static private String APP_INFOS_PUSH_TIME_START_HOUR = "push_time_start_hour";
    final static private String APP_INFOS_PUSH_TIME_END_HOUR = "push_time_end_hour";
    final static private String APP_INFOS_MAX_RESERVED_NOTIFICATIONS = "max_reserved_notifications";
    final static private String APP_INFOS_SLIENCE_TIME_START_HOUR = "slience_time_start_hour";
    final static private String APP_INFOS_SLIENCE_TIME_END_HOUR = "slience_time_end_hour";
    final static private String APP_INFOS_SLIENCE_TIME_START_MINUTE = "slience_time_start_minute";
    final static private String APP_INFOS_SLIENCE_TIME_END_MINUTE = "slience_time_end_minute";
    final static private String APP_INFOS_ALIAS = "alias";
    final static private String APP_INFOS_TAGS = "tags";
    /**
     * Notification IDs, like tags and push days, are saved as a comma-joined string and split
     * again with StringTokenizer.
     */
    final static private String APP_INFOS_NOTIFICATION_IDS = "notification_ids";

    /** file name. */
    final static private String APP_INFOS_FILE_NAME = "push_app_infos.json";

    /** dynamic manipulate app push info need to save, for example, alarm time change, notification build etc. */
    Object                                  m_lockSaveAppPushInfo = new Object();
    /**
     * Queue of full JSON snapshots waiting to be written, guarded by m_lockSaveAppPushInfo. The
     * writer keeps only the last element, so older entries are replaced, not appended.
     */
    List<String>                          m_listAppInfos = new ArrayList<String>();

    /** construct functions */
    public GPushContextPushInfoMgr() {
        /**
         * start dynamic save app push info thread.
         */
        startSaveAppPushInfoChangeProc();
    }

    /**
     * save app push infos info asynchronously, and it used by dynamic manipulating,
     * for example, alarm time change, notification build.
     */
    public void saveAppPushInfoChange() {
        // Nothing is queued before init has supplied the context. Changes made earlier reach the
        // file only with a later save.
        if (m_mapContextToPushInfo == null || m_pushServiceContext == null) {
            return;
        }
        // The default is an empty root array. When no app is registered, the file is overwritten
        // with {"app_infos":[]} rather than left as it was.
        String strAppsPushInfos = "{\"" + APP_INFOS_ROOT_NODE + "\":[]}";
        /** first, get json string info. */
        JSONObject obj = new JSONObject();
        JSONArray listJSONApps = new JSONArray();
        // Every registered app goes into one document, so the file always holds the full set,
        // never just the one app that changed.
        Iterator<GPushContextPushInfo> iterator = m_mapContextToPushInfo.values().iterator();
        while (iterator.hasNext()) {
            GPushContextPushInfo info = iterator.next();
            listJSONApps.put(generateAppPushInfo(info));

            try {
                // The root is put again and serialized after each app, so the string left after
                // the last pass covers all of them. If a JSONException occurs, the previous string
                // is kept and still queued.
                obj.put(APP_INFOS_ROOT_NODE, listJSONApps);
                strAppsPushInfos = obj.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /** add it to list and notify the writing save pro thread. */
        synchronized (m_lockSaveAppPushInfo) {
            if (!TextUtils.isEmpty(strAppsPushInfos)) {
                m_listAppInfos.add(strAppsPushInfos);
            }
            // Wakes the writer thread if it is waiting. If the writer is still sleeping on an
            // earlier request, the pending write picks up the snapshot just added, because the
            // writer takes the last list element.
            m_lockSaveAppPushInfo.notify();
        }
    }

    /**
     * create a thread to delay save dynamic manipulation app's push info to file.
     */
    public void startSaveAppPushInfoChangeProc() {
        // Started once from the constructor and runs for the life of the process; its loop never
        // exits.
        new Thread(new Runnable() {
            public void run() {
                while (true) {

                    long delayTime = 5000;
                    /**
                     * wait for the trigger notify
                     */
                    synchronized (m_lockSaveAppPushInfo) {
                        try {
                            /** 等待保存请求的通知 */
                            m_lockSaveAppPushInfo.wait();
                            delayTime = 5000;
                        } catch (InterruptedException e) {
                            // An interrupted wait still falls through to the sleep and the write
                            // below.
                            e.printStackTrace();
                        }
                    }

                    // The five-second sleep happens outside the lock, so setters can keep queuing.
                    // For example, three saves within that window produce one write holding the
                    // third snapshot.
                    try {
                        /**
                         * 延迟一段时间将数据写入文件
                         */
                        Thread.sleep(delayTime);
                        // The path is built only after the wake-up, so the context set by init is
                        // used even though the thread starts before init.
                        String strPushFile = GPushBaseUtility.getPushFilesDir(m_pushServiceContext) + "/" + APP_INFOS_FILE_NAME;
                        synchronized (m_lockSaveAppPushInfo) {
                            /** check whether have info to process. */
                            if (m_listAppInfos.isEmpty() == false) {
                                /** just get the latest all app's push info. keep the last one file. */
                                GPushBaseUtility.writeTxtFile(strPushFile, m_listAppInfos.get(m_listAppInfos.size() - 1), false);
                                // Clearing under the lock marks every queued snapshot as handled.
                                // A save arriving after this waits for the next notify.
                                m_listAppInfos.clear();
                            }
                        }

                    } catch (InterruptedException e) {
                        // An interrupted sleep skips the write, and the queued snapshots stay for
                        // the next round.
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * 获取本地保存的应用推送信息，用于推送服务启动后，重新加载数据。
     */
    public List<GPushContextPushInfo> laodAppPushInfos(Context context) {
        // The first successful call reads the file and registers the apps. Later calls return the
        // in-memory values instead.
        if (m_bIsLoadAppPushInfos == false) {
            /** 获取所有已经注册的app信息（是从所有推送appinfos的信息文件中解析和加载的。） */
            List<GPushContextPushInfo> listPushInfos = null;
            String strPushFile = GPushBaseUtility.getPushFilesDir(context) + "/" + APP_INFOS_FILE_NAME;
            String strFileInfo = GPushBaseUtility.readTxtFile(strPushFile);
            // A missing or empty file returns null and leaves the loaded flag false, so a later
            // call reads the file again.
            if (strFileInfo == null || strFileInfo.isEmpty()) {
                return null;
            }

            listPushInfos = parseAppPushInfos(strFileInfo);
            // An empty parse result is returned as it is, also without setting the loaded flag.
            if (listPushInfos == null || listPushInfos.isEmpty()) {
                return listPushInfos;
            }

            /**
             * 注册推送信息
             */
            Iterator<GPushContextPushInfo> iterator = listPushInfos.iterator();
            // Set when any saved app is found uninstalled, so the file is rewritten once after the
            // loop.
            boolean bNeedUpdateAppInfoFile = false;
            while (iterator.hasNext()) {
                GPushContextPushInfo info = iterator.next();
                // The key is rebuilt from only the four identifying fields read from the file.
                // Other GPushContextInfo fields keep their defaults.
                GPushContextInfo appInfo = new GPushContextInfo();
                /** save the basic for identify the app in system. */
                appInfo.m_strAppID = info.m_strAppID;
                appInfo.m_strPackageName = info.m_strPackageName;
                appInfo.m_strClassName = info.m_strClassName;
                appInfo.m_strAppVersion = info.m_strAppVersion;

                /**
                 * check the app being uninstalled.
                 */
                if (GPushBaseUtility.isAppUninstalled(m_pushServiceContext, info.m_strPackageName)) {
                    // The uninstall check uses the context stored by init, not the context
                    // parameter, so init must come first. A skipped app stays out of both maps.
                    bNeedUpdateAppInfoFile = true;
                } else {
                    /** recover process. */
                    m_mapContextToPushInfo.put(appInfo, info);
                    m_mapPackageNameToContext.put(appInfo.m_strPackageName, appInfo);
                }
            }

            /**
             * check whether need to update file.
             */
            if (bNeedUpdateAppInfoFile) {
                /** update file.*/
                saveAppPushInfoChange();
            }
            // Set only after a non-empty parse. The rewrite queued above serializes the map, which
            // lacks the uninstalled apps, so they vanish from the file after the writer's delay.
            m_bIsLoadAppPushInfos = true;
            return listPushInfos;
        }else {
            // When already loaded, builds a fresh list of the current map values, so the caller
            // can change the list without touching the maps.
            List<GPushContextPushInfo> listInfos = new ArrayList<>();
            for(Map.Entry<GPushContextInfo, GPushContextPushInfo> entry: m_mapContextToPushInfo.entrySet()) {
                listInfos.add(entry.getValue());
            }

            /** already loaded. */
            return listInfos;
        }
    }
    /**
     * 获取安装在本地的应用的push设置信息
     */
    public List<GPushContextPushInfo> getAllAppPushInfos() {
        // Returns a new list each call. The entries are the live objects from the map, so changing
        // them changes the stored settings without queuing a save.
        Iterator<GPushContextPushInfo> iterator = m_mapContextToPushInfo.values().iterator();

        List<GPushContextPushInfo> listInfos = new ArrayList<GPushContextPushInfo>();

        /**
         * 返回所有已经注册的app的推送信息
         */
        while (iterator.hasNext()) {
            GPushContextPushInfo info = iterator.next();

            listInfos.add(info);
        }

        return listInfos;
    }
    /**
     * 初始化app袋信息
     * 
     * @param context
     *            应用程序上下文对象
     */
    public void init(Context context) {
        // Must be called before saves can be queued and before laodAppPushInfos checks for
        // uninstalled apps.
        m_pushServiceContext = context;
    }
    
    /**
     * The stopped flag is not part of the saved JSON and no save is queued, so it lasts only as
     * long as the in-memory entry. Unknown apps are ignored.
     */
    public void stopPush(GPushContextInfo info) {
        GPushContextPushInfo contextPushInfo = m_mapContextToPushInfo.get(info);
        if (contextPushInfo != null) {
            contextPushInfo.m_bIsPushStoped = true;
        }
    }

    public void resumePush(GPushContextInfo info) {
        GPushContextPushInfo contextPushInfo = m_mapContextToPushInfo.get(info);
        if (contextPushInfo != null) {
            contextPushInfo.m_bIsPushStoped = false;
        }
    }

    /**
     * Unregistered apps report false, the same as an app whose push is running.
     */
    public boolean isPushStopped(GPushContextInfo info) {
        GPushContextPushInfo contextPushInfo = m_mapContextToPushInfo.get(info);
        if (contextPushInfo != null) {
           return contextPushInfo.m_bIsPushStoped;
        }
        return false;
    }
    /**
     * Registers with default settings only when the key is new. An existing entry and its settings
     * are kept.
     */
    public void addContext(GPushContextInfo info) {
        /**
         * 如果不包含，则注册应用信息
         */
        if (info != null && m_mapContextToPushInfo.containsKey(info) == false) {
            addContext(info, new GPushContextPushInfo(info));
        }
    }

    /**
     * For a new key, builds the entry with the vendor parameters. For a known key, only replaces
     * its vendor parameter map, keeps every other setting and queues a save.
     */
    public void addContext(GPushContextInfo info, Map<String, String> mapVendorPushsParams) {
        if (info != null) {
            GPushBaseUtility.doPushServiceLogger("add context with the vendor push sdk params.");
            /**
             * 如果不包含，则注册应用信息
             */
            if (m_mapContextToPushInfo.containsKey(info) == false) {
                addContext(info, new GPushContextPushInfo(info, mapVendorPushsParams));
            }else {
                GPushContextPushInfo contextPushInfo = m_mapContextToPushInfo.get(info);
                if (contextPushInfo != null) {
                    // The caller's map object itself is stored, so later changes the caller makes
                    // to it show up in the next save.
                    contextPushInfo.m_mapVendorPushsParams = mapVendorPushsParams;
                    saveAppPushInfoChange();
                }
            }
        }
    }

    /**
     * The put is unconditional: an existing entry for an equal key is replaced, and the
     * package-name index is pointed at this key.
     */
    public void addContext(GPushContextInfo info, GPushContextPushInfo appPushInfo) {
        if (info != null) {
            m_mapContextToPushInfo.put(info, appPushInfo);
            m_mapPackageNameToContext.put(info.m_strPackageName, info);

            saveAppPushInfoChange();
        }
    }

    /**
     * Finds the app through the package-name index, removes its push entry, then queues a save so
     * the file no longer lists it.
     */
    public void removeContext(String strPackageName) {
        GPushBaseUtility.doPushServiceLogger("into removeContext.");
        GPushContextInfo info = getContextInfo(strPackageName);
        if (info != null) {
            m_mapContextToPushInfo.remove(info);
            saveAppPushInfoChange();
        }
    }

    /**
     * The hours replace the old values. The day set is replaced by a copy only when setWeekDays is
     * non-null, so null keeps the previous days. An empty set clears the day filter, since
     * isInPushTime then accepts any weekday.
     */
    public void setPushTime(GPushContextInfo info, Set<Integer> setWeekDays, int nStartHour, int nEndHour) {
        GPushContextPushInfo appInfo = m_mapContextToPushInfo.get(info);
        if (appInfo != null) {
            appInfo.m_nPushStartHour = nStartHour;
            appInfo.m_nPushEndHour = nEndHour;

            if (setWeekDays!=null) {
                appInfo.m_setPushDays = new HashSet<Integer>();
                Iterator<Integer> it = setWeekDays.iterator();
                while(it.hasNext()) {
                    appInfo.m_setPushDays.add(it.next().intValue());
                }
            }
            saveAppPushInfoChange();
        }
    }

    /**
     * Start and end are stored as separate hour and minute fields; isPushInSilenceTime combines
     * them into minutes of the day.
     */
    public void setSilenceTime(GPushContextInfo info, int nStartHour, int nStartMinute, int nEndHour, int nEndMinute) {
        GPushContextPushInfo appInfo = m_mapContextToPushInfo.get(info);
        if (appInfo != null) {
            appInfo.m_nSlienceTimeStartHour = nStartHour;
            appInfo.m_nSlienceTimeEndHour = nEndHour;

            appInfo.m_nSlienceTimeStartMinute = nStartMinute;
            appInfo.m_nSlienceTimeEndMinute = nEndMinute;
            saveAppPushInfoChange();
        }
    }

    /**
     * Caps the ID list kept by addNotificationID; zero or a negative number turns the cap off.
     * Lowering the cap does not trim the list right away.
     */
    public void setLatestNotificationNumber(GPushContextInfo info, int nNumber) {
        GPushContextPushInfo appInfo = m_mapContextToPushInfo.get(info);
        if(appInfo != null) {
            appInfo.m_nMaxReservedNotifications = nNumber;
            saveAppPushInfoChange();
        }
    }

    /**
     * Only the stored ID list is emptied.
     */
    public void clearAllNotifications(GPushContextInfo info) {
        GPushContextPushInfo appInfo = m_mapContextToPushInfo.get(info);
        if(appInfo != null) {
            appInfo.m_listNotificationIDs.clear();
            saveAppPushInfoChange();
        }
    }

    /**
     * Comparing an Integer element with an int unboxes it, so values are compared. Only the first
     * match is removed, and a missing ID still queues a save.
     */
    public void clearNotificationById(GPushContextInfo info, int nNotificationId) {
        GPushContextPushInfo appInfo = m_mapContextToPushInfo.get(info);
        if (appInfo != null) {
            for(int i=0; i<appInfo.m_listNotificationIDs.size(); i++) {
                if (appInfo.m_listNotificationIDs.get(i)==nNotificationId) {
                    appInfo.m_listNotificationIDs.remove(i);
                    break;
                }
            }
            saveAppPushInfoChange();
        }
    }
    /**
     * The builder object is kept by reference; its fields are saved later through
     * generateAppBuilderInfo.
     */
    public void setBasicNotificationBuilder(GPushContextInfo info, GPushBasicNotificationBuilder basicBuild) {
        GPushContextPushInfo appInfo = m_mapContextToPushInfo.get(info);
        if(appInfo != null) {
            appInfo.m_basicBuilder = basicBuild;
            saveAppPushInfoChange();
        }
    }

    /**
     * Replaces any builder already stored under nBuilderId.
     */
    public void setCustomNotificationBuilder(GPushContextInfo info, int nBuilderId, GPushCustomNotificationBuilder customBuild) {
        GPushContextPushInfo appInfo = m_mapContextToPushInfo.get(info);
        if(appInfo != null) {
            appInfo.m_mapCustomBuilder.put(nBuilderId, customBuild);
            saveAppPushInfoChange();
        }
    }

    /**
     * A null list sets the tags to null, which leaves the tags key out of the saved file.
     * Duplicates collapse in the set. Tags are joined with commas when saved, so a tag containing
     * a comma comes back as several tags after reload.
     */
    public void setAliasAndTags(GPushContextInfo info, String strAlias, List<String> listTags) {
        GPushContextPushInfo appInfo = m_mapContextToPushInfo.get(info);
        if (appInfo != null) {
            appInfo.m_strAlias = strAlias;
            Set<String> setTags = null;
            if (listTags != null) {

                setTags = new HashSet<String>();
                Iterator<String> iterator = listTags.iterator();
                while (iterator.hasNext()) {
                    String tag = iterator.next();
                    setTags.add(tag);
                }
            }

            appInfo.m_setTags = setTags;
            saveAppPushInfoChange();
        }
    }

    /**
     * Unknown apps are never in silence time. When no time is given, the current local time is
     * used.
     */
    public boolean isPushInSilenceTime(GPushContextInfo info, Time timeChk) {
        boolean bSlienceTimeRet = true;
        GPushContextPushInfo appInfo = m_mapContextToPushInfo.get(info);
        if (appInfo == null) {
            return false;
        }

        Time timeCurrent = timeChk;
        if (timeCurrent == null) {
            timeCurrent = new Time();
            timeCurrent.setToNow();
        }

        // Both ends are inclusive and compared in minutes of the day. With a 22:00 to 23:00 window
        // the bounds are 1320 and 1380, so 22:30 (1350) and 23:00 are silent, while 23:01 (1381)
        // is not.
        int nCurMinutes = timeCurrent.hour * 60 + timeCurrent.minute;
        int nStartMinutes = appInfo.m_nSlienceTimeStartHour * 60 + appInfo.m_nSlienceTimeStartMinute;
        int nEndMinutes = appInfo.m_nSlienceTimeEndHour * 60 + appInfo.m_nSlienceTimeEndMinute;
        if ((nStartMinutes <= nCurMinutes) && (nEndMinutes >= nCurMinutes)) {
            bSlienceTimeRet = true;
        } else {
            bSlienceTimeRet = false;
        }

        return bSlienceTimeRet;
    }
    /**
     * Unknown apps are never in push time. When no time is given, the current local time is used.
     */
    public boolean isInPushTime(GPushContextInfo info, Time timeChk) {
        boolean bInPushTimeRet = true;
        GPushContextPushInfo appInfo = m_mapContextToPushInfo.get(info);
        if (appInfo == null) {
            return false;
        }

        Time timeCurrent = timeChk;
        if (timeCurrent == null) {
            timeCurrent = new Time();
            timeCurrent.setToNow();
        }

        /** 如果不是设定的空的情况下才判断 */

        if (appInfo.m_setPushDays != null && appInfo.m_setPushDays.isEmpty() == false) {
            // A non-empty day set limits push to those Time.weekDay values, where 0 is Sunday. A
            // null or empty set allows every day.
            if (appInfo.m_setPushDays.contains(timeCurrent.weekDay) == false) {
                bInPushTimeRet = false;
                return bInPushTimeRet;
            }
        }

        /** 判断是否在时间段内 */
        if ((appInfo.m_nPushStartHour <= timeCurrent.hour) && (appInfo.m_nPushEndHour >= timeCurrent.hour)) {
            // Only the hour is compared, with both ends inclusive. With start 9 and end 18, 18:59
            // counts as push time and 19:00 does not.
            bInPushTimeRet = true;
        } else {
            bInPushTimeRet = false;
        }

        return bInPushTimeRet;
    }

    /**
     * 根据包名获取应用上下文信息
     */
    public GPushContextInfo getContextInfo(String strPackageName) {
        // Returns null for an unknown package name.
        return m_mapPackageNameToContext.get(strPackageName);
    }

    /**
     * 获取应用推送信息
     */
    public GPushContextPushInfo getContextPushInfo(String strPackageName) {
        // Two-step lookup, first package name to key, then key to push info. Returns null if
        // either step misses.
        GPushContextInfo info = m_mapPackageNameToContext.get(strPackageName);
        if (info != null) {
            return m_mapContextToPushInfo.get(info);
        }
        return null;
    }

    /**
     * Keeps IDs in arrival order, oldest first. Returns the ID dropped to make room, or -1 when
     * none was dropped or the app is unknown.
     */
    public int addNotificationID(String strPackageName, int nNotificationId) {
        int nOldId = -1;
        GPushContextInfo info = m_mapPackageNameToContext.get(strPackageName);
        if (info != null) {
            GPushContextPushInfo appInfo = m_mapContextToPushInfo.get(info);
            if (appInfo != null) {
                // At most one ID is dropped per call. Example: with a cap of 3 and [10, 11, 12],
                // adding 13 removes 10, returns 10 and leaves [11, 12, 13].
                if (appInfo.m_nMaxReservedNotifications > 0 && appInfo.m_listNotificationIDs.size() >= appInfo.m_nMaxReservedNotifications) {
                    /** 删除最早的通知显示 */
                    nOldId = appInfo.m_listNotificationIDs.get(0);
                    appInfo.m_listNotificationIDs.remove(0);
                }

                // Duplicates are not checked, so the same ID can appear twice.
                appInfo.m_listNotificationIDs.add(nNotificationId);
                saveAppPushInfoChange();
            }
        }
        return nOldId;
    }

    /**
     * Removes only the first matching ID, and queues a save even when nothing matched.
     */
    public void deleteNotificationById(String strPackageName, int nOldId) {
        GPushContextInfo info = m_mapPackageNameToContext.get(strPackageName);
        if (info != null) {
            GPushContextPushInfo appInfo = m_mapContextToPushInfo.get(info);
            if (appInfo != null) {
                for(int i=0; i<appInfo.m_listNotificationIDs.size(); i++) {
                    if (appInfo.m_listNotificationIDs.get(i) == nOldId) {
                        appInfo.m_listNotificationIDs.remove(i);
                        break;
                    }
                }
                saveAppPushInfoChange();
            }
        }
    }

    /**************************************************************************************************
     * 
     * 解析所有本地应用推送信息数据
     * 
     **************************************************************************************************/
    /**
     * 
     * 解析应用推送信息
     * 
     * @param strAppInfos
     *            应用推送信息（json格式）
     * @return 应用推送信息列表
     */
    private List<GPushContextPushInfo> parseAppPushInfos(String strAppInfos) {
        // Returns an empty list, never null, for a document without the root key or with malformed
        // JSON.
        List<GPushContextPushInfo> listRetInfos = new ArrayList<GPushContextPushInfo>();

        try {
            JSONObject mainObj = new JSONObject(strAppInfos);
            if (mainObj.isNull(APP_INFOS_ROOT_NODE) == false) {
                JSONArray strServiceInfos = mainObj.getJSONArray(APP_INFOS_ROOT_NODE);
                // A non-object element throws out of the loop, and the entries parsed before it
                // are still returned.
                for (int indexService = 0; indexService < strServiceInfos.length(); indexService++) {
                    // Each element is turned back into text and parsed again by parseAppPushInfo.
                    GPushContextPushInfo info = parseAppPushInfo(strServiceInfos.getJSONObject(indexService).toString());
                    listRetInfos.add(info);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return listRetInfos;
    }

    /**
     * 
     * 解析应用推送信息
     * 
     * @param strAppInfo
     *            应用推送信息（json格式）
     * @return 应用推送信息对象
     */
    private GPushContextPushInfo parseAppPushInfo(String strAppInfo) {
        // A key that is absent or null in the JSON leaves the value the no-arg constructor set.
        GPushContextPushInfo appInfo = new GPushContextPushInfo();

        try {
            JSONObject mainObj = new JSONObject(strAppInfo);

            if (mainObj.isNull(APP_INFOS_APP_ID) == false) {
                appInfo.m_strAppID = mainObj.getString(APP_INFOS_APP_ID);
            }
            if (mainObj.isNull(APP_INFOS_PACKAGE_NAME) == false) {
                appInfo.m_strPackageName = mainObj.getString(APP_INFOS_PACKAGE_NAME);
            }
            if (mainObj.isNull(APP_INFOS_CLASS_NAME) == false) {
                appInfo.m_strClassName = mainObj.getString(APP_INFOS_CLASS_NAME);
            }
            if (mainObj.isNull(APP_INFOS_VERSION_NO) == false) {
                appInfo.m_strAppVersion = mainObj.getString(APP_INFOS_VERSION_NO);
            }
            if (mainObj.isNull(APP_INFOS_PUSH_TIME_DAYS) == false) {
                // StringTokenizer skips empty pieces between commas. A non-numeric piece throws
                // NumberFormatException, which the JSONException handler does not catch.
                String strDays = mainObj.getString(APP_INFOS_PUSH_TIME_DAYS);
                StringTokenizer tokenizer = new StringTokenizer(strDays, ",");
                appInfo.m_setPushDays = new HashSet<Integer>();
                while(tokenizer.hasMoreElements()) {
                    String strDay = tokenizer.nextToken();
                    appInfo.m_setPushDays.add(Integer.parseInt(strDay));
                }
            }

            if (mainObj.isNull(APP_INFOS_PUSH_TIME_START_HOUR) == false) {
                appInfo.m_nPushStartHour = mainObj.getInt(APP_INFOS_PUSH_TIME_START_HOUR);
            }
            if (mainObj.isNull(APP_INFOS_PUSH_TIME_END_HOUR) == false) {
                appInfo.m_nPushEndHour = mainObj.getInt(APP_INFOS_PUSH_TIME_END_HOUR);
            }
            if (mainObj.isNull(APP_INFOS_MAX_RESERVED_NOTIFICATIONS) == false) {
                appInfo.m_nMaxReservedNotifications = mainObj.getInt(APP_INFOS_MAX_RESERVED_NOTIFICATIONS);
            }

            if (mainObj.isNull(APP_INFOS_SLIENCE_TIME_START_HOUR) == false) {
                appInfo.m_nSlienceTimeStartHour = mainObj.getInt(APP_INFOS_SLIENCE_TIME_START_HOUR);
            }
            if (mainObj.isNull(APP_INFOS_SLIENCE_TIME_END_HOUR) == false) {
                appInfo.m_nSlienceTimeEndHour = mainObj.getInt(APP_INFOS_SLIENCE_TIME_END_HOUR);
            }
            if (mainObj.isNull(APP_INFOS_SLIENCE_TIME_START_MINUTE) == false) {
                appInfo.m_nSlienceTimeStartMinute = mainObj.getInt(APP_INFOS_SLIENCE_TIME_START_MINUTE);
            }
            if (mainObj.isNull(APP_INFOS_SLIENCE_TIME_END_MINUTE) == false) {
                appInfo.m_nSlienceTimeEndMinute = mainObj.getInt(APP_INFOS_SLIENCE_TIME_END_MINUTE);
            }
            if (mainObj.isNull(APP_INFOS_ALIAS) == false) {
                appInfo.m_strAlias = mainObj.getString(APP_INFOS_ALIAS);
            }

            // Tags are split on commas into a new set that replaces any default.
            if (mainObj.isNull(APP_INFOS_TAGS) == false) {
                String strTags = mainObj.getString(APP_INFOS_TAGS);
                StringTokenizer tokenizer = new StringTokenizer(strTags, ",");
                appInfo.m_setTags = new HashSet<String>();
                while(tokenizer.hasMoreElements()) {
                    String strTag = tokenizer.nextToken();
                    appInfo.m_setTags.add(strTag);
                }
            }

            if (mainObj.isNull(APP_INFOS_NOTIFICATION_IDS) == false) {
                String strIds = mainObj.getString(APP_INFOS_NOTIFICATION_IDS);
                StringTokenizer tokenizer = new StringTokenizer(strIds, ",");
                // The saved list replaces any default list, and its order is kept, oldest first.
                appInfo.m_listNotificationIDs = new ArrayList<Integer>();
                while(tokenizer.hasMoreElements()) {
                    String strId = tokenizer.nextToken();
                    appInfo.m_listNotificationIDs.add(Integer.parseInt(strId));
                }
            }

            // Builder and vendor data are parsed last, so an exception in the fields above skips
            // them. The partly filled object is still returned.
            parseAppBuilderInfo(mainObj, appInfo);
            parseAppVendorPushsParamsInfo(mainObj, appInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return appInfo;
    }
    /**
     * Writes into the builder objects appInfo already holds, so m_basicBuilder and
     * m_mapCustomBuilder must be non-null.
     */
    private void parseAppBuilderInfo(JSONObject mainObj, GPushContextPushInfo appInfo) {
        if (mainObj != null) {
            try {
                // Each basic field is applied only when present; otherwise the builder keeps its
                // own default.
                if (mainObj.isNull(APP_INFOS_BASIC_BUILDER_INFO) == false) {
                    JSONObject objBasicBuilder = mainObj.getJSONObject(APP_INFOS_BASIC_BUILDER_INFO);
                    if (objBasicBuilder.isNull(APP_INFOS_BASIC_BUILDER_STATUS_BAR_ICON) == false) {
                        appInfo.m_basicBuilder.setStatusbarIcon(objBasicBuilder.getInt(APP_INFOS_BASIC_BUILDER_STATUS_BAR_ICON));
                    }

                    if (objBasicBuilder.isNull(APP_INFOS_BASIC_BUILDER_DEFAULTS) == false) {
                        appInfo.m_basicBuilder.setNotificationDefaults(objBasicBuilder.getInt(APP_INFOS_BASIC_BUILDER_DEFAULTS));
                    }
                    if (objBasicBuilder.isNull(APP_INFOS_BASIC_BUILDER_FLAGS) == false) {
                        appInfo.m_basicBuilder.setNotificationFlags(objBasicBuilder.getInt(APP_INFOS_BASIC_BUILDER_FLAGS));
                    }

                }

                if (mainObj.isNull(APP_INFOS_CUSTOM_BUILDER_INFOS) == false) {
                    JSONArray objCustomBuilders = mainObj.getJSONArray(APP_INFOS_CUSTOM_BUILDER_INFOS);
                    for (int nIndex = 0; nIndex < objCustomBuilders.length(); nIndex++) {
                        JSONObject objCustomBuilder = objCustomBuilders.getJSONObject(nIndex);
                        GPushCustomNotificationBuilder appCustomBuilder = new GPushCustomNotificationBuilder();

                        if (objCustomBuilder.isNull(APP_INFOS_CUSTOM_BUILDER_STATUS_BAR_ICON) == false) {
                            appCustomBuilder.setStatusbarIcon(objCustomBuilder.getInt(APP_INFOS_CUSTOM_BUILDER_STATUS_BAR_ICON));
                        }

                        if (objCustomBuilder.isNull(APP_INFOS_CUSTOM_BUILDER_FLAGS) == false) {
                            appCustomBuilder.setNotificationFlags(objCustomBuilder.getInt(APP_INFOS_CUSTOM_BUILDER_FLAGS));
                        }
                        if (objCustomBuilder.isNull(APP_INFOS_CUSTOM_BUILDER_DEFAULTS) == false) {
                            appCustomBuilder.setNotificationDefaults(objCustomBuilder.getInt(APP_INFOS_CUSTOM_BUILDER_DEFAULTS));
                        }

                        // The layout is applied only when all four layout IDs are present. Because
                        // generateAppBuilderInfo leaves out zero IDs, a builder with any zero
                        // layout ID comes back without a layout.
                        if (objCustomBuilder.isNull(APP_INFOS_CUSTOM_BUILDER_LAYOUT_ID) == false 
                                && objCustomBuilder.isNull(APP_INFOS_CUSTOM_BUILDER_LAYOUT_ICON_ID) == false
                                && objCustomBuilder.isNull(APP_INFOS_CUSTOM_BUILDER_LAYOUT_TITLE_ID) == false
                                && objCustomBuilder.isNull(APP_INFOS_CUSTOM_BUILDER_LAYOUT_TEXT_ID) == false) {
                            appCustomBuilder.setCustomLayout(objCustomBuilder.getInt(APP_INFOS_CUSTOM_BUILDER_LAYOUT_ID), 
                                    objCustomBuilder.getInt(APP_INFOS_CUSTOM_BUILDER_LAYOUT_ICON_ID),
                                    objCustomBuilder.getInt(APP_INFOS_CUSTOM_BUILDER_LAYOUT_TITLE_ID),
                                    objCustomBuilder.getInt(APP_INFOS_CUSTOM_BUILDER_LAYOUT_TEXT_ID));
                        }
                        if (objCustomBuilder.isNull(APP_INFOS_CUSTOM_BUILDER_SOUND_ID) == false) {
                            appCustomBuilder.setNotificationSound(objCustomBuilder.getInt(APP_INFOS_CUSTOM_BUILDER_SOUND_ID));
                        }
                        if (objCustomBuilder.isNull(APP_INFOS_CUSTOM_BUILDER_LARGE_ICON) == false) {
                            appCustomBuilder.setLargeIcon(objCustomBuilder.getInt(APP_INFOS_CUSTOM_BUILDER_LARGE_ICON));
                        }

                        /** add custom builder.*/
                        if (objCustomBuilder.isNull(APP_INFOS_CUSTOM_BUILDER_ID) == false) {
                            // Builders without an id are discarded, and for a repeated id the last
                            // one wins.
                            int nId = objCustomBuilder.getInt(APP_INFOS_CUSTOM_BUILDER_ID);
                            appInfo.m_mapCustomBuilder.put(nId, appCustomBuilder);
                        }
                    }
                }
            }catch(JSONException e) {
                // A bad entry stops the loop, and the builders read before it are kept.
                e.printStackTrace();
            }


        }
    }

    /**
     * Leaves out values equal to their unset marker, so they read back as defaults: -1 for
     * defaults and 0 for every other field.
     */
    private void generateAppBuilderInfo(JSONObject mainObj, GPushContextPushInfo appInfo) {
        JSONObject objBasicBuilder = null;

        try {
            if (appInfo.m_basicBuilder.getStatusbarIcon() != 0) {

                if (objBasicBuilder == null) {
                    objBasicBuilder = new JSONObject();
                }

                objBasicBuilder.put(APP_INFOS_BASIC_BUILDER_STATUS_BAR_ICON, appInfo.m_basicBuilder.getStatusbarIcon());
            }

            if (-1 != appInfo.m_basicBuilder.getNotificationDefaults()) {

                if (objBasicBuilder == null) {
                    objBasicBuilder = new JSONObject();
                }
                objBasicBuilder.put(APP_INFOS_BASIC_BUILDER_DEFAULTS, appInfo.m_basicBuilder.getNotificationDefaults());
            }

            if (appInfo.m_basicBuilder.getNotificationFlags() != 0) {
                if (objBasicBuilder == null) {
                    objBasicBuilder = new JSONObject();
                }
                objBasicBuilder.put(APP_INFOS_BASIC_BUILDER_FLAGS, appInfo.m_basicBuilder.getNotificationFlags());
            }

            // The basic builder object is written only when at least one of its fields was set.
            if (objBasicBuilder != null) {
                mainObj.put(APP_INFOS_BASIC_BUILDER_INFO, objBasicBuilder);
            }



            // The array is written only when at least one custom builder exists.
            if(appInfo.m_mapCustomBuilder.isEmpty()==false) {
                JSONArray arrayCustomBuilders = new JSONArray();
                for(Map.Entry<Integer, GPushCustomNotificationBuilder> entry : appInfo.m_mapCustomBuilder.entrySet()) {
                    JSONObject objCustomBuilder = new JSONObject();
                    // The id is always written because parseAppBuilderInfo drops builders without
                    // one.
                    objCustomBuilder.put(APP_INFOS_CUSTOM_BUILDER_ID, entry.getKey().intValue());
                    
                    if(entry.getValue().getStatusbarIcon() != 0) {
                        objCustomBuilder.put(APP_INFOS_CUSTOM_BUILDER_STATUS_BAR_ICON, entry.getValue().getStatusbarIcon());
                    }
                    
                    if(-1 != entry.getValue().getNotificationDefaults() ) {
                        objCustomBuilder.put(APP_INFOS_CUSTOM_BUILDER_DEFAULTS, entry.getValue().getNotificationDefaults());
                    }
                    
                    if(entry.getValue().getNotificationFlags() != 0 ) {
                        objCustomBuilder.put(APP_INFOS_CUSTOM_BUILDER_FLAGS, entry.getValue().getNotificationFlags());
                    }
                    
                    if(entry.getValue().getLayoutId() != 0 ) {
                        objCustomBuilder.put(APP_INFOS_CUSTOM_BUILDER_LAYOUT_ID, entry.getValue().getLayoutId());
                    }
                    
                    if(entry.getValue().getLayoutIconId() != 0 ) {
                        objCustomBuilder.put(APP_INFOS_CUSTOM_BUILDER_LAYOUT_ICON_ID, entry.getValue().getLayoutIconId());
                    }
                    
                    if(entry.getValue().getLayoutTitleId() != 0 ) {
                        objCustomBuilder.put(APP_INFOS_CUSTOM_BUILDER_LAYOUT_TITLE_ID, entry.getValue().getLayoutTitleId());
                    }
                    
                    if(entry.getValue().getLayoutTextId() != 0 ) {
                        objCustomBuilder.put(APP_INFOS_CUSTOM_BUILDER_LAYOUT_TEXT_ID, entry.getValue().getLayoutTextId());
                    }
                    
                    if(entry.getValue().getNotificationSound() != 0 ) {
                        objCustomBuilder.put(APP_INFOS_CUSTOM_BUILDER_SOUND_ID, entry.getValue().getNotificationSound());
                    }
                    
                    if(entry.getValue().getLargeIcon() != 0 ) {
                        objCustomBuilder.put(APP_INFOS_CUSTOM_BUILDER_LARGE_ICON, entry.getValue().getLargeIcon());
                    }
                    
                    arrayCustomBuilders.put(objCustomBuilder);
                }
                mainObj.put(APP_INFOS_CUSTOM_BUILDER_INFOS, arrayCustomBuilders);
            }

        }catch(JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Copies every key of the nested object into appInfo's existing vendor map, which must be
     * non-null. Values are read as strings.
     */
    private void parseAppVendorPushsParamsInfo(JSONObject mainObj, GPushContextPushInfo appInfo) {
        try {
            if (null != mainObj && null != appInfo) {
                if (mainObj.isNull(APP_INFOS_VENDOR_PUSHS_PARAMS) == false) {
                    JSONObject objVendorPushsParams = mainObj.getJSONObject(APP_INFOS_VENDOR_PUSHS_PARAMS);
                    if (null != objVendorPushsParams) {
                        try {
                            Iterator<String> keys = objVendorPushsParams.keys();
                            while (keys.hasNext()) {
                                String key = keys.next();
                                String strSdkParams = objVendorPushsParams.getString(key);
                                appInfo.m_mapVendorPushsParams.put(key, strSdkParams);
                            }
                        }catch(JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }catch(JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Does nothing for a null or empty map, so the vendor key is then absent from the file.
     */
    private void generateAppVendorPushsParamsInfo(JSONObject mainObj, GPushContextPushInfo appInfo) {
        if (null != appInfo.m_mapVendorPushsParams && appInfo.m_mapVendorPushsParams.isEmpty()==false) {
            try {
                JSONObject objVendorPushsParams = null;
                for(Map.Entry<String, String> entry : appInfo.m_mapVendorPushsParams.entrySet()) {
                    if (null == objVendorPushsParams) {
                        objVendorPushsParams = new JSONObject();
                    }
                    // Each key and value is copied as a string into one nested object.
                    objVendorPushsParams.put(entry.getKey(), entry.getValue());
                }

                if (null != objVendorPushsParams) {
                    mainObj.put(APP_INFOS_VENDOR_PUSHS_PARAMS, objVendorPushsParams);
                }

            }catch(JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 
     * 生成应用推送信息
     * 
     * @param appInfo
     *            应用推送信息
     * @return 应用推送信息（json格式）
     */
    private JSONObject generateAppPushInfo(GPushContextPushInfo appInfo) {
        // Builds one app's entry. It is the inverse of parseAppPushInfo and must use the same keys
        // and formats.
        JSONObject mainObj = new JSONObject();
        try {

            // The identity fields are always put. In org.json, putting a null value removes the
            // key, so a null field is simply absent.
            mainObj.put(APP_INFOS_APP_ID, appInfo.m_strAppID);
            mainObj.put(APP_INFOS_PACKAGE_NAME, appInfo.m_strPackageName);
            mainObj.put(APP_INFOS_CLASS_NAME, appInfo.m_strClassName);
            mainObj.put(APP_INFOS_VERSION_NO, appInfo.m_strAppVersion);

            // Joins the days with commas and no trailing comma, so {1, 3, 5} gives "1,3,5". The
            // order follows HashSet iteration.
            if (appInfo.m_setPushDays != null && appInfo.m_setPushDays.isEmpty() == false) {
                StringBuffer os = new StringBuffer();
                int nIndex = 0;
                Iterator<Integer> iterator = appInfo.m_setPushDays.iterator();
                while(iterator.hasNext()){
                    Integer day = iterator.next();
                    os.append(Integer.toString(day.intValue()));
                    // nIndex counts the separators appended; only the element at position size-1
                    // gets no comma.
                    if (nIndex != appInfo.m_setPushDays.size() - 1) {
                        nIndex++;
                        os.append(',');
                    }
                }

                mainObj.put(APP_INFOS_PUSH_TIME_DAYS, os.toString());
            }

            generateAppBuilderInfo(mainObj, appInfo);
            generateAppVendorPushsParamsInfo(mainObj, appInfo);
            // Hours, silence times and the cap are always written, even when zero.
            mainObj.put(APP_INFOS_PUSH_TIME_START_HOUR, appInfo.m_nPushStartHour);
            mainObj.put(APP_INFOS_PUSH_TIME_END_HOUR, appInfo.m_nPushEndHour);
            mainObj.put(APP_INFOS_MAX_RESERVED_NOTIFICATIONS, appInfo.m_nMaxReservedNotifications);

            mainObj.put(APP_INFOS_SLIENCE_TIME_START_HOUR, appInfo.m_nSlienceTimeStartHour);
            mainObj.put(APP_INFOS_SLIENCE_TIME_END_HOUR, appInfo.m_nSlienceTimeEndHour);
            mainObj.put(APP_INFOS_SLIENCE_TIME_START_MINUTE, appInfo.m_nSlienceTimeStartMinute);
            mainObj.put(APP_INFOS_SLIENCE_TIME_END_MINUTE, appInfo.m_nSlienceTimeEndMinute);
            // An empty alias is not written, so it reads back as the constructor's default.
            if (appInfo.m_strAlias != null && appInfo.m_strAlias.isEmpty() == false) {
                mainObj.put(APP_INFOS_ALIAS, appInfo.m_strAlias);
            }

            if (appInfo.m_setTags != null && appInfo.m_setTags.isEmpty() == false) {
                StringBuffer os = new StringBuffer();
                int nIndex = 0;

                Iterator<String> iterator = appInfo.m_setTags.iterator();
                while(iterator.hasNext()) {
                    String strTag = iterator.next();
                    os.append(strTag);

                    if (nIndex != appInfo.m_setTags.size() -1) {
                        nIndex++;
                        os.append(',');
                    }
                }
                mainObj.put(APP_INFOS_TAGS, os.toString());
            }

            // IDs keep list order, oldest first, which is the order addNotificationID evicts from.
            if (appInfo.m_listNotificationIDs != null && appInfo.m_listNotificationIDs.isEmpty() == false) {
                StringBuffer os = new StringBuffer();
                int nIndex = 0;

                Iterator<Integer> iterator = appInfo.m_listNotificationIDs.iterator();
                while(iterator.hasNext()){
                    Integer id = iterator.next();
                    os.append(Integer.toString(id.intValue()));
                    if (nIndex != appInfo.m_listNotificationIDs.size() -1) {
                        nIndex++;
                        os.append(',');
                    }
                }
                mainObj.put(APP_INFOS_NOTIFICATION_IDS, os.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mainObj;
    }
}
