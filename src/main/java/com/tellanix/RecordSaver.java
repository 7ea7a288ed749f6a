/*
 * Turns each analytics event into one serialized record and writes it to a file on a background
 * executor. Enough state is kept in shared preferences to resume the current file after a restart.
 * Ordinary records collect in one current file. When that file holds enough records, or its first
 * record is old enough, its name is added to a comma-separated list of files ready to report and a
 * new file is started. Each error or ANR record gets a file of its own, and that file's name goes
 * straight into a separate list.
 */
package com.tellanix;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.tellanix.model.AnrInfo;
import com.tellanix.model.AppInfo;
import com.tellanix.model.DeviceInfo;
import com.tellanix.model.MiscInfo;
import com.tellanix.util.ExecutorUtil;
import com.tellanix.util.GLog;
import com.tellanix.util.MD5;
import com.tellanix.util.SPUtils;
import com.tellanix.util.ToString;
import com.tellanix.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class RecordSaver {
    /**
     * Created lazily; the context passed on the first getInstance call is the one every later
     * caller shares.
     */
    private static RecordSaver instance;
    private static final Object lock = new Object();
    private AppInfo appInfo;
    private DeviceInfo deviceInfo;
    private MiscInfo miscInfo;
    private Context context;
    /**
     * -1 means no counted record has reached the current file yet, which keeps the age test from
     * rolling a file that has none.
     */
    private long curRecordFileFirstRecordTimeStamp = -1L;
    private int curRecordFileRecordCount = 0;
    private String curRecordFileName;

    private static final String CUR_RECORD_FILE_FIRST_RECORD_TIMESTAMP = "CUR_RECORD_FILE_FIRST_RECORD_TIMESTAMP";
    private static final String CUR_RECORD_FILE_RECORD_COUNT = "CUR_RECORD_FILE_RECORD_COUNT";
    private static final String CUR_RECORD_FILE_NAME = "CUR_RECORD_FILE_NAME";
    private AnrInfo anrInfo;

    /**
     * The outer test skips the lock once the instance exists. The inner test stops two first
     * callers racing in from building two instances.
     */
    static RecordSaver getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new RecordSaver(context);
                }
            }
        }
        return instance;
    }

    private RecordSaver(Context ctx) {
        this.context = ctx;
        appInfo = new AppInfo(ctx);
        deviceInfo = new DeviceInfo(ctx);
        miscInfo = new MiscInfo(ctx);
        anrInfo = new AnrInfo(ctx);

        SharedPreferences preferences = SPUtils.getGAgentSP(ctx);
        // A stored file name means a file is being resumed, so its saved count and first timestamp
        // are restored. Otherwise a new UUID file is started and its empty state is committed at
        // once, so the next start resumes it.
        if (preferences.contains(CUR_RECORD_FILE_NAME)) {
            //load from file
            curRecordFileFirstRecordTimeStamp = preferences.getLong(CUR_RECORD_FILE_FIRST_RECORD_TIMESTAMP, -1L);
            curRecordFileName = preferences.getString(CUR_RECORD_FILE_NAME, "");
            curRecordFileRecordCount = preferences.getInt(CUR_RECORD_FILE_RECORD_COUNT, 0);
        } else {
            //create record file
            SharedPreferences.Editor editor = preferences.edit();
            curRecordFileName = genNewFileName();
            editor.putString(CUR_RECORD_FILE_NAME, curRecordFileName);
            editor.putLong(CUR_RECORD_FILE_FIRST_RECORD_TIMESTAMP, -1L);
            editor.putInt(CUR_RECORD_FILE_RECORD_COUNT, 0);
            editor.commit();
        }
    }

    /**
     * Runs addRecord on ExecutorUtil, so callers, including UI callbacks, do not wait for file or
     * preference I/O.
     */
    private void addRecordAsync(final int type, final String content) {
        ExecutorUtil.execute(new Runnable() {
            @Override
            public void run() {
                addRecord(type, content);
            }
        });
    }

    private void addRecord(int type, String content) {
        GLog.v("TellaNix", "addRecord: " + content);
        int target = 0;
        // errors and ANRs each go to their own file
        switch (type) {
            case 4:
                target = 1;
                break;
            case 14:
                target = 2;
                break;
            default:
                target = 0;
                break;
        }

        // Each single quote becomes the four characters \x27. The doubled backslashes survive both
        // Java literal and regex replacement escaping, so the stored text has no single quotes.
        String newContent = content.replaceAll("'", "\\\\x27");

        String fileName = null;

        // Replaced in each branch below, since target can only be 0, 1 or 2.
        File f = new File(FileHelper.getRecordDir(context), curRecordFileName);
        switch (target) {
            case 0: {
                fileName = curRecordFileName;
                f = new File(FileHelper.getRecordDir(context), fileName);
                break;
            }
            case 1: {
                // A new UUID per error, so two errors never share a file.
                fileName = genNewFileName();
                f = new File(FileHelper.getErrorRecordDir(context), fileName);
                break;
            }
            case 2: {
                fileName = genNewFileName();
                f = new File(FileHelper.getAnrRecordDir(context), fileName);
                break;
            }
        }
        FileHelper.saveRecord(newContent, f);

        // An error or ANR file is complete after one record. It is listed for reporting, and the
        // counting and upload steps below are skipped.
        if (target == 1) {
            finishErrorRecordFile(fileName);
            return;
        } else if (target == 2) {
            finishAnrRecordFile(fileName);
            return;
        }

        // these record types are not counted towards the current file
        switch (type) {
            case 2:
            case 3:
            case 5:
            case 6:
                return;
        }

        // Post-increment means the test sees the old count, so the timestamp is set just when the
        // first counted record arrives; count 0 becomes 1 and stamps the file.
        if (curRecordFileRecordCount++ == 0) {
            curRecordFileFirstRecordTimeStamp = new Date().getTime();
        }

        // A full or old file is rolled at once. Otherwise the new count and timestamp are
        // persisted and the timer is armed, so a quiet app still reports.
        if (curRecordFileCanReport()) {
            finishCurRecordFileAndCreatNewOne();
        } else {
            saveCurState();
            startThreadToReport();
        }

        // Runs after each counted record, whichever branch was taken, and checks all three lists.
        UploadManager uploadManager = UploadManager.getInstance(context);
        uploadManager.uploadRecordsIfNeeded();
        uploadManager.uploadErrorRecordsIfNeeded();
        uploadManager.uploadAnrRecordsIfNeeded();
    }


    private boolean hasSchedule = false;

    /**
     * A timer thread starts only while the flag is clear. The thread sleeps 300 seconds, queues a
     * roll of whatever file is current plus an upload check on the executor, and then clears the
     * flag.
     */
    private void startThreadToReport() {

        if (!hasSchedule) {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        hasSchedule = true;
                        Thread.sleep(300 * 1000);
                        ExecutorUtil.execute(new Runnable() {
                            @Override
                            public void run() {

                                Log.e("timer", "DO UPLOAD!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                                // Rolls the current file without checking its count, so records
                                // written since the last roll become reportable even below the
                                // size limit.
                                finishCurRecordFileAndCreatNewOne();

                                UploadManager uploadManager = UploadManager.getInstance(context);
                                uploadManager.uploadRecordsIfNeeded();
                                uploadManager.uploadErrorRecordsIfNeeded();
                                uploadManager.uploadAnrRecordsIfNeeded();
                            }
                        });
                        hasSchedule = false;

                    } catch (Exception ex) {
                        Log.e("pv exception", ex.toString());
                    }
                }
            }.start();
        }
    }

    private String genNewFileName() {
        return UUID.randomUUID().toString();
    }

    /**
     * Only the count and the first timestamp are written; the file name was stored when the file
     * was created.
     */
    private void saveCurState() {
        SharedPreferences.Editor preferences = SPUtils.getEditor(context);
        preferences.putLong(CUR_RECORD_FILE_FIRST_RECORD_TIMESTAMP, curRecordFileFirstRecordTimeStamp);
        preferences.putInt(CUR_RECORD_FILE_RECORD_COUNT, curRecordFileRecordCount);
        preferences.commit();
    }

    /**
     * Adds the name to the comma-separated CAN_REPORT_ERROR_FILES list, so an existing "a" plus
     * "b" gives "a,b". An empty name is ignored.
     */
    private void finishErrorRecordFile(String fileName) {
        if (TextUtils.isEmpty(fileName))
            return;

        SharedPreferences preferences = SPUtils.getGAgentSP(context);
        String canReportFiles = preferences.getString("CAN_REPORT_ERROR_FILES", "");
        if (TextUtils.isEmpty(canReportFiles)) {
            canReportFiles += fileName;
        } else {
            canReportFiles += "," + fileName;
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("CAN_REPORT_ERROR_FILES", canReportFiles);
        editor.commit();
    }

    private void finishAnrRecordFile(String fileName) {
        if (TextUtils.isEmpty((fileName)))
            return;
        SharedPreferences preferences = SPUtils.getGAgentSP(context);
        String canReportFiles = preferences.getString("CAN_REPORT_ANR_FILES", "");
        if (TextUtils.isEmpty(canReportFiles)) {
            canReportFiles += fileName;
        } else {
            canReportFiles += "," + fileName;
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("CAN_REPORT_ANR_FILES", canReportFiles);
        editor.commit();
    }

    /**
     * The finished name is added to CAN_REPORT_FILES before curRecordFileName is replaced. The
     * list and the new empty file state are then saved in a single commit.
     */
    private void finishCurRecordFileAndCreatNewOne() {
        SharedPreferences preferences = SPUtils.getGAgentSP(context);
        String canReportFiles = preferences.getString("CAN_REPORT_FILES", "");
        if (TextUtils.isEmpty(canReportFiles)) {
            canReportFiles += curRecordFileName;
        } else {
            canReportFiles += "," + curRecordFileName;
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("CAN_REPORT_FILES", canReportFiles);

        //create new file
        curRecordFileRecordCount = 0;
        curRecordFileFirstRecordTimeStamp = -1;
        curRecordFileName = genNewFileName();
        editor.putLong(CUR_RECORD_FILE_FIRST_RECORD_TIMESTAMP, -1L);
        editor.putInt(CUR_RECORD_FILE_RECORD_COUNT, 0);
        editor.putString(CUR_RECORD_FILE_NAME, curRecordFileName);
        editor.commit();
    }

    /**
     * True when the count reaches TellaNixConfig.MAX_REPORT_SIZE, or when a first record exists
     * and at least 300000 ms have passed since it. For example, a first record at 1000000 with the
     * clock now at 1300000 rolls the file.
     */
    private boolean curRecordFileCanReport() {
        return curRecordFileRecordCount >= TellaNixConfig.MAX_REPORT_SIZE
                ||
                (curRecordFileFirstRecordTimeStamp > 0 && (new Date().getTime() - curRecordFileFirstRecordTimeStamp >= 300000L));
    }

    void saveError(Throwable throwable, long timestamp) {
        saveError(ToString.of(throwable), timestamp);
    }

    /**
     * Adds the message and MD5.digest of it as crashinfo and crashmd5 after the system fields. It
     * is written as type 4, so it lands in its own error file.
     */
    void saveError(String errorMsg, long timestamp) {

        List<Kv> systemKv = createSystemKv(4, "Error", timestamp);
        Kv errorMsgKv = new Kv("crashinfo", errorMsg);
        systemKv.add(errorMsgKv);
        Kv crashmd5Kv = new Kv("crashmd5", MD5.digest(errorMsg));
        systemKv.add(crashmd5Kv);
        addRecordAsync(4, ToString.of(systemKv, null));
    }

    void saveDeviceInfo(long timestamp) {
        List<Kv> systemKv = createSystemKv(1, "DeviceInfo", timestamp);
        addRecordAsync(1, ToString.of(systemKv, deviceInfo.toKvList()));
    }

    void saveAppInfo(long timestamp) {
        List<Kv> systemKv = createSystemKv(2, "AppInfo", timestamp);
        addRecordAsync(2, ToString.of(systemKv, appInfo.toKvList()));
    }

    void saveMiscInfo(long timestamp) {
        List<Kv> systemKv = createSystemKv(3, "MiscInfo", timestamp);
        addRecordAsync(3, ToString.of(systemKv, miscInfo.toKvList()));
    }

    /**
     * Nothing is written when anrInfo gives no fields.
     */
    void saveAnrInfo(long timestamp) {
        List<Kv> systemKv = createSystemKv(14, "AnrInfo", timestamp);
        List<Kv> datas = anrInfo.toKvList();
        if (datas.size() > 0) {
            addRecordAsync(14, ToString.of(systemKv, datas));
        }
    }

    /**
     * A duration of -1 means none; createSystemKv leaves out the duration field for any negative
     * value.
     */
    void save(int eventType, String eventName, long timestamp, String desc) {
        save(eventType, eventName, timestamp, desc, -1L, null);
    }

    void save(int eventType, String eventName, long timestamp, String desc, long duration) {
        save(eventType, eventName, timestamp, desc, duration, null);
    }

    void save(int eventType, String eventName, long timestamp, String desc, Map<String, String> data) {
        save(eventType, eventName, timestamp, desc, -1L, data);
    }

    void save(int eventType, String eventName, long timestamp, String desc, long duration, Map<String, String> data) {
        List<Kv> systemKv = createSystemKv(eventType, eventName, timestamp, desc, duration);
        List<Kv> dataKv = new ArrayList<>();
        if (data != null) {
            for (Map.Entry<String, String> entry : data.entrySet()) {
                dataKv.add(new Kv(entry.getKey(), entry.getValue()));
            }
        }
        addRecordAsync(eventType, ToString.of(systemKv, dataKv));
    }

    private List<Kv> createSystemKv(int eventType, String eventName, long timestamp) {
        return createSystemKv(eventType, eventName, timestamp, null, -1L);
    }

    /**
     * Controller and page are read here, on the caller's thread, so they show the state when the
     * event was reported, not when the record is written. Each record gets a new UUID as rguid.
     * rappId is always included, even when neither config nor metadata supplies it, but gappId
     * only when one of them does.
     */
    private List<Kv> createSystemKv(int eventType, String eventName, long timestamp, String desc, long duration) {
        List<Kv> result = new ArrayList<>(10);
        result.add(0, new Kv("eventType", eventType));
        result.add(new Kv("eventName", eventName));
        result.add(new Kv("timestamp", timestamp));
        result.add(new Kv("level", TellaNix.isDebug() ? 1 : 0));
        result.add(new Kv("deviceId", deviceInfo.device_id));
        result.add(new Kv("rguid", genNewFileName()));
        result.add(new Kv("platform", "android"));

        String rappId = TellaNixConfig.RAPP_ID;
        if (TextUtils.isEmpty(rappId)) {
            rappId = Utils.getAppIdFromMetaData(context);
        }
        result.add(new Kv("rappId", rappId));

        String gappId = TellaNixConfig.GAPP_ID;
        if (TextUtils.isEmpty(gappId)) {
            gappId = Utils.getGAppIdFromMetaData(context);
        }
        if (!TextUtils.isEmpty(gappId)) {
            result.add(new Kv("gappId", gappId));
        }
        result.add(new Kv("appInfoId", appInfo.getMD5()));
        result.add(new Kv("miscInfoId", miscInfo.getMD5()));
        DurationManager durationManager = DurationManager.getInstance();
        result.add(new Kv("controller", durationManager.getCurrentController()));
        result.add(new Kv("page", durationManager.getCurrentPage()));
        if (duration >= 0L)
            result.add(new Kv("duration", duration));
        if (!TextUtils.isEmpty(desc))
            result.add(new Kv("desc", desc));
        return result;
    }


}
