/*
 * Turns app events, crashes, ANR snapshots and device, app and misc info into record strings. Each
 * one is either appended to a file on a background executor or, when caching is off, posted
 * straight to UploadManager. Ordinary records build up in one current file whose name, record
 * count and first-record time are mirrored in SharedPreferences, so they survive restarts. Error
 * and ANR records each get a fresh file. Once the current file reaches the size or five-minute
 * limit, it joins a comma-separated list of reportable files and a new name replaces it, and each
 * write then asks UploadManager to send what is ready. A delayed thread performs the same rollover
 * when records stop arriving before a limit is hit.
 */
package com.tellanix.glog;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.tellanix.glog.model.AnrInfo;
import com.tellanix.glog.model.AppInfo;
import com.tellanix.glog.model.DeviceInfo;
import com.tellanix.glog.model.MiscInfo;
import com.tellanix.glog.util.ExecutorUtil;
import com.tellanix.glog.util.GLog;
import com.tellanix.glog.util.MD5;
import com.tellanix.glog.util.SPUtils;
import com.tellanix.glog.util.TimeHelper;
import com.tellanix.glog.util.ToString;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class RecordSaver {

    /**
     * SharedPreferences keys for the current ordinary-record file. The constructor uses the
     * presence of the name key to tell a first run from a restart.
     */
    private static final String CUR_RECORD_FILE_FIRST_RECORD_TIMESTAMP =
            "CUR_RECORD_FILE_FIRST_RECORD_TIMESTAMP";
    private static final String CUR_RECORD_FILE_NAME = "CUR_RECORD_FILE_NAME_GLOG";
    private static final String CUR_RECORD_FILE_RECORD_COUNT = "CUR_RECORD_FILE_RECORD_COUNT";

    private DeviceInfo deviceInfo;
    private AnrInfo anrInfo;
    private AppInfo appInfo;
    private MiscInfo miscInfo;
    /**
     * A value of -1 means no counted record is in the current file yet; curRecordFileCanReport
     * skips the age test while this is not positive.
     */
    private long curRecordFileFirstRecordTimeStamp = -1;
    private int curRecordFileRecordCount = 0;
    private String curRecordFileName;
    private static RecordSaver instance;
    private Context context;
    /**
     * Read by startThreadToReport so that a new timer thread is only started when this is false.
     */
    private boolean hasSchedule = false;

    /**
     * Restores the saved file state if a name was stored earlier. Otherwise it creates a UUID name
     * and stores it with count 0 and time -1, so later runs take the restore branch. appInfo is
     * not built here.
     */
    private RecordSaver(Context ct) {
        this.context = ct;
        deviceInfo = new DeviceInfo(ct);
        miscInfo = new MiscInfo(ct);
        anrInfo = new AnrInfo(ct);
        SharedPreferences sp =
                SPUtils.getGAgentSP(ct);
        if (sp.contains(CUR_RECORD_FILE_NAME)) {
            curRecordFileFirstRecordTimeStamp =
                    sp.getLong(CUR_RECORD_FILE_FIRST_RECORD_TIMESTAMP, -1);
            curRecordFileName = sp.getString(CUR_RECORD_FILE_NAME, "");
            curRecordFileRecordCount =
                    sp.getInt(CUR_RECORD_FILE_RECORD_COUNT, 0);
        } else {
            SharedPreferences.Editor editor = sp.edit();
            curRecordFileName = genNewFileName();
            editor.putString(CUR_RECORD_FILE_NAME, curRecordFileName);
            editor.putLong(CUR_RECORD_FILE_FIRST_RECORD_TIMESTAMP, -1);
            editor.putInt(CUR_RECORD_FILE_RECORD_COUNT, 0);
            // commit() writes synchronously, so the new state is on disk before the instance is
            // handed out.
            editor.commit();
        }
    }

    private static final Object lock = new Object();

    /**
     * Double-checked creation: only the Context passed on the first call is kept, and later
     * arguments are ignored.
     */
    static RecordSaver getInstance(Context ct) {
        if (null == instance) {
            synchronized (lock) {
                if (null == instance) {
                    instance = new RecordSaver(ct);
                }
            }
        }
        return instance;
    }

    /**
     * Must be called before any method that reads appInfo (device, app and misc info, and plain
     * events), because the field is otherwise null.
     */
    public void setAppInfo(Map<String, ?> map) {
        appInfo = new AppInfo(context, map);
    }


    /**
     * 异步插入一条记录
     *
     * @param eventType 事件类型
     * @param record    事件
     */
    private void addRecordAsync(final int eventType, final String record) {
        // With caching on, the record goes to a file; with caching off, it is posted at once with
        // an empty file name and never written locally.
        if (GLogConfig.IS_CACHE) {
            ExecutorUtil.execute(new Runnable() {
                @Override
                public void run() {
                    addRecord(eventType, record);
                }
            });
        } else {
            ExecutorUtil.execute(new Runnable() {
                @Override
                public void run() {
                    UploadManager.getInstance(context).doUpload(eventType, "", record);
                }
            });

        }
    }

    /**
     * 插入一条记录，写入对应的记录文件，并视情况触发上传
     *
     * @param eventType 事件类型
     * @param record    事件
     */
    private void addRecord(int eventType, String record) {
        GLog.v("GLog", "addRecord: " + record);
        int recordType = -1;
        File file = null;
        String fileName = null;
        // Event 4 maps to error (1) and event 14 to ANR (2); everything else is ordinary (666).
        // These codes are the same ones UploadManager uses to pick directory and URL.
        switch (eventType) {
            case 4:
                recordType = 1;
                break;
            case 14:
                recordType = 2;
                break;
            default:
                recordType = 666;
        }
        // The regex replacement "\\x27" yields a literal backslash, so each single quote becomes
        // the four characters \x27; for example, it's becomes it\x27s.
        String record2 = record.replaceAll("'", "\\\\x27");

        file = new File(FileHelper.getRecordDir(context), curRecordFileName);
        switch (recordType) {
            case 1: {
                // Each error record gets its own UUID file, so every crash is listed and uploaded
                // on its own.
                fileName = genNewFileName();
                file = new File(FileHelper.getErrorRecordDir(context), fileName);
            }
            break;
            case 2: {
                fileName = genNewFileName();
                file = new File(FileHelper.getAnrRecordDir(context), fileName);
            }
            break;
            case 666: {
                file = new File(FileHelper.getRecordDir(context), curRecordFileName);
            }
            break;
        }

        FileHelper.saveRecord(record2, file);

        // Error and ANR files are marked reportable at once, and the method returns without
        // counting, rolling over or starting uploads.
        if (recordType == 1) {
            finishErrorRecordFile(fileName);
            return;
        }
        if (recordType == 2) {
            finishAnrRecordFile(fileName);
            return;
        }
        // 这些类型只写入文件，不计数也不触发上传
        if (eventType == 2
                || eventType == 3
                || eventType == 5
                || eventType == 6) {
            return;
        }
        // Post-increment: the record that finds the count at 0 stamps the first-record time, then
        // the count becomes 1.
        if (curRecordFileRecordCount++ == 0) {
            curRecordFileFirstRecordTimeStamp = new Date().getTime();
        }
        // At a limit, the file is rolled over; otherwise the count and time are saved and the
        // five-minute timer is armed.
        if (curRecordFileCanReport()) {
            finishCurRecordFileAndCreatNewOne();
        } else {
            saveCurState();
            startThreadToReport();
        }

        // After each counted ordinary record, all three upload kinds are tried; each one returns
        // early if an upload is running or the device is offline.
        UploadManager uploadManager = UploadManager.getInstance(context);
        uploadManager.uploadRecordsIfNeeded();
        uploadManager.uploadErrorRecordsIfNeeded();
        uploadManager.uploadAnrRecordsIfNeeded();
    }

    /**
     * When no timer is pending, a thread sleeps 300000 ms (five minutes). It then queues a
     * rollover of the current file, whatever its size, followed by uploads of all three kinds.
     */
    private void startThreadToReport() {
        if (!hasSchedule) {
            new Thread() {
                @Override
                public void run() {
                    super.run();

                    try {
                        hasSchedule = true;
                        Thread.sleep(300000L);
                        ExecutorUtil.execute(new Runnable() {
                            @Override
                            public void run() {
                                Log.e("timer", "DO UPLOAD!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                                finishCurRecordFileAndCreatNewOne();
                                UploadManager uploadManager = UploadManager.getInstance(context);
                                uploadManager.uploadRecordsIfNeeded();
                                uploadManager.uploadErrorRecordsIfNeeded();
                                uploadManager.uploadAnrRecordsIfNeeded();
                            }
                        });
                        hasSchedule = false;
                    } catch (Exception e) {
                        Log.e("pv exception", e.toString());
                    }
                }
            }.start();
        }
    }

    /**
     * Random UUIDs keep names distinct across the error, ANR and ordinary directories.
     */
    private String genNewFileName() {
        return UUID.randomUUID().toString();
    }

    /**
     * Only the count and first-record time are saved here; the file name is stored when it is
     * created.
     */
    private void saveCurState() {
        SharedPreferences.Editor editor = SPUtils.getEditor(context);
        editor.putLong(CUR_RECORD_FILE_FIRST_RECORD_TIMESTAMP,
                curRecordFileFirstRecordTimeStamp);
        editor.putInt(CUR_RECORD_FILE_RECORD_COUNT, curRecordFileRecordCount);
        editor.commit();
    }

    /**
     * Appends the name to the CAN_REPORT_ERROR_FILES list, adding a comma only when the list is
     * not empty: "a" then "a,b". An empty name is ignored.
     */
    private void finishErrorRecordFile(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return;
        }
        SharedPreferences sp = SPUtils.getGAgentSP(context);
        String canReportErrorFiles = sp.getString("CAN_REPORT_ERROR_FILES", "");
        if (TextUtils.isEmpty(canReportErrorFiles)) {
            canReportErrorFiles += fileName;
        } else {
            canReportErrorFiles += "," + fileName;
        }
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("CAN_REPORT_ERROR_FILES", canReportErrorFiles);
        editor.commit();
    }

    /**
     * Same list building as for errors, but in CAN_REPORT_ANR_FILES.
     */
    private void finishAnrRecordFile(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return;
        }
        SharedPreferences sp = SPUtils.getGAgentSP(context);
        String canReportAnrFiles = sp.getString("CAN_REPORT_ANR_FILES", "");
        if (TextUtils.isEmpty(canReportAnrFiles)) {
            canReportAnrFiles += fileName;
        } else {
            canReportAnrFiles += "," + fileName;
        }
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("CAN_REPORT_ANR_FILES", canReportAnrFiles);
        editor.commit();
    }

    /**
     * Appends the current name to CAN_REPORT_FILES, then resets memory and preferences to a new
     * UUID name, count 0 and time -1. This uses apply(), so the write finishes in the background.
     */
    private void finishCurRecordFileAndCreatNewOne() {
        SharedPreferences sp = SPUtils.getGAgentSP(context);
        String canReportList = sp.getString("CAN_REPORT_FILES", "");
        if (TextUtils.isEmpty(canReportList)) {
            canReportList += "" + curRecordFileName;
        } else {
            canReportList += "," + curRecordFileName;
        }
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("CAN_REPORT_FILES", canReportList);
        curRecordFileRecordCount = 0;
        curRecordFileFirstRecordTimeStamp = -1;
        curRecordFileName = genNewFileName();
        editor.putLong(CUR_RECORD_FILE_FIRST_RECORD_TIMESTAMP, -1);
        editor.putInt(CUR_RECORD_FILE_RECORD_COUNT, 0);
        editor.putString(CUR_RECORD_FILE_NAME, curRecordFileName);
        editor.apply();
    }

    /**
     * Example with MAX_REPORT_SIZE 50: 50 records means true, and so does a first record 300000 ms
     * (five minutes) old or older, even with only 2 records.
     */
    private boolean curRecordFileCanReport() {
        return curRecordFileRecordCount >= GLogConfig.MAX_REPORT_SIZE
                || (curRecordFileFirstRecordTimeStamp > 0 && new Date().getTime()
                - curRecordFileFirstRecordTimeStamp >= 300000L);
    }

    /**
     * The throwable is turned into text first, so both overloads store the same fields.
     */
    void saveError(Throwable errorInfo, long timestamp) {
        saveError(ToString.of(errorInfo), timestamp);
    }

    /**
     * Type 4 sends the record to the error directory; crashmd5 is the MD5 of the same crash text.
     */
    void saveError(String errorInfo, long timestamp) {
        List<Kv> errorKvList = createSystemKv(4, "Error", timestamp);
        errorKvList.add(new Kv("crashinfo", errorInfo));
        errorKvList.add(new Kv("crashmd5", MD5.digest(errorInfo)));
        this.addRecordAsync(4, ToString.of(errorKvList, new ArrayList<Kv>(0)));
    }

    /**
     * Type 1 is not in the uncounted set, so device info counts toward the size limit and can
     * start a rollover.
     */
    void saveDeviceInfo(long timestamp) {
        List<Kv> deviceInfoKv = createSystemKv(1, "DeviceInfo", timestamp);
        this.addRecordAsync(1,
                ToString.of(deviceInfoKv, appInfo.toKvList()));
    }

    void saveDeviceIdServer(String id) {
        appInfo.setDeviceIdServer(id);
    }

    void saveOaid(String oaid) {
        appInfo.setOaidKey(oaid);
    }

    /**
     * setPhoneMd5 runs before toKvList so the new values are in this record. Type 2 is written but
     * not counted.
     */
    void saveAppInfo(long timestamp, String mdVersionId, String profileId, String utmSource) {
        List<Kv> appInfoKv = createSystemKv(2, "AppInfo", timestamp);
        appInfo.setPhoneMd5(mdVersionId, profileId, utmSource);
        this.addRecordAsync(2,
                ToString.of(appInfo.toKvList(), appInfoKv));
    }

    void saveMiscInfo(long timestamp) {
        List<Kv> miscInfoKv = createSystemKv(3, "MiscInfo", timestamp);
        this.addRecordAsync(3,
                ToString.of(miscInfoKv, appInfo.toKvList()));
    }

    /**
     * Writes only when anrInfo returns entries; type 14 sends the record to the ANR directory.
     */
    void saveAnrInfo(long timestamp) {
        List<Kv> anrInfoKv = createSystemKv(14, "AnrInfo", timestamp);
        List<Kv> anrKvList = anrInfo.toKvList();
        if (anrKvList.size() > 0) {
            this.addRecordAsync(14,
                    ToString.of(anrInfoKv, anrKvList));
        }
    }

    /**
     * Shorthand with no duration (-1) and no attributes.
     */
    void save(int type, String eventId, long timestamp, String pageName) {
        save(type, eventId, timestamp, pageName, -1, null);
    }

    void save(int type, String eventId, long timestamp, String pageName, long duration) {
        save(type, eventId, timestamp, pageName, duration, null);
    }

    void save(int type, String eventId, long timestamp, String pageName, Map<String, Object> attrs) {
        save(type, eventId, timestamp, pageName, -1, attrs);
    }

    /**
     * The record is the appInfo pairs plus event_name and each attribute in map iteration order.
     * The type passes through unchanged, so 4 or 14 go to the error or ANR files, and 2, 3, 5 and
     * 6 are written but not counted.
     */
    void save(int type, String additionInfo, long timestamp, String pageName, long duration,
              Map<String, Object> attrs) {
        List<Kv> deviceKv = appInfo.toKvList();
        List<Kv> eventKv = new ArrayList<>();
        eventKv.add(new Kv("event_name", additionInfo));
        if (null != attrs) {
            for (Map.Entry<String, Object> attrItem : attrs.entrySet()) {
                eventKv.add(new Kv(attrItem.getKey(), attrItem.getValue()));
            }
        }
        this.addRecordAsync(type, ToString.of(deviceKv, eventKv));

    }

    /**
     * Calls the builder with no log type and a duration of -1.
     */
    private List<Kv> createSystemKv(int type, String eventId, long timestamp) {
        return createDeviceInfoKv(type, eventId, timestamp, null, -1);
    }

    private List<Kv> createDeviceInfoKv(int type, String eventId, long timestamp,
                                        String logType, long duration) {
        int gappId = GLogConfig.GAPP_ID;
        List<Kv> deviceKv = new ArrayList<Kv>();
        // The same millisecond value gives both the ISO 8601 timestamp and the formatted
        // event_time.
        deviceKv.add(new Kv("timestamp", TimeHelper.getISO8601Timestamp(timestamp)));
        deviceKv.add(new Kv("event_time", TimeHelper.longToTimeString(timestamp)));
        deviceKv.add(new Kv("device_name", DeviceInfo.getDeviceName()));
        deviceKv.add(new Kv("device_cpu", DeviceInfo.getCpuInfo()));
        deviceKv.add(new Kv("device_model", Build.MODEL));
        deviceKv.add(new Kv("device_board", Build.BOARD));
        deviceKv.add(new Kv("device_brand", Build.BRAND));
        deviceKv.add(new Kv("device_manutime", Build.TIME));
        deviceKv.add(new Kv("device_manufacturer", Build.MANUFACTURER));
        deviceKv.add(new Kv("device_manuid", Build.ID));

        deviceKv.add(new Kv("os_name", "Android"));
        deviceKv.add(new Kv("os_version", Build.VERSION.RELEASE));
        // Only element 0 of the country-and-language array is stored.
        deviceKv.add(new Kv("os_country", MiscInfo.getCountryAndLanguage(context)[0]));
        deviceKv.add(new Kv("os_timezone", MiscInfo.getTimeZone(context)));
        return deviceKv;
    }

}
