/*
 * Sends stored record files, or single records, to HTTP endpoints by POST. The record type picks
 * both the endpoint and the directory: 1 is the error URL plus app id, 2 is the ANR URL plus app
 * id, and anything else is the general URL. upload gets the reportable files from FileHelper and
 * posts them one by one on the caller's thread. A 200 reply makes FileHelper remove the file and
 * clear its list entry. isUploading is set when a batch starts and cleared in the finally block of
 * each doUpload.
 */
package com.tellanix.glog;

import android.content.Context;
import android.util.Log;

import com.tellanix.glog.util.NetworkChecker;
import com.tellanix.glog.util.Utils;
import com.tellanix.util.GLog;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class UploadManager {
    private Context context;
    private boolean isUploading;
    private static UploadManager instance;
    private static final Object lock = new Object();
    /**
     * Timeouts in milliseconds: reads wait 1000 ms, and the write constant of 10000 ms is used as
     * the connect timeout.
     */
    private static final int UPLOAD_READ_TIMEOUT = 1000;
    private static final int UPLOAD_WRITE_TIMEOUT = 1000 * 10;

    /**
     * Posts one stored file, whose body comes from getReportContent. A bad URL leaves url null and
     * the method returns, still passing through finally.
     */
    private void doUpload(int recordType, String fileName) {
        HttpURLConnection connection = null;
        OutputStream os = null;

        try {
            URL url = null;
            if (recordType == 1) {
                try {
                    url = new URL(GLogConfig.UPLOAD_ERROR_URL_PREFIX + Utils.getAppIdFromMetaData(context));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    switch (recordType) {
                        case 2:
                            url = new URL(GLogConfig.UPLOAD_URL_ANR + Utils.getAppIdFromMetaData(context));
                            break;
                        default:
                            url = new URL(GLogConfig.UPLOAD_URL);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (url == null) {
                return;
            }
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(UPLOAD_WRITE_TIMEOUT); // 设置连接超时时间（毫秒）
            connection.setReadTimeout(UPLOAD_READ_TIMEOUT); // 设置读取超时时间（毫秒）
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");

            String reportContent = getReportContent(recordType, fileName);
            GLog.v("GLog","reportContent: "+reportContent);
            os = connection.getOutputStream();
            OutputStreamWriter writer = new OutputStreamWriter(os);
            writer.write(reportContent);
            writer.flush();
            writer.close();

            GLog.w("GLog", "upload returned:" + connection.getResponseCode());
            // Only 200 counts as success; any other code keeps the file and its list entry for a
            // later attempt.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                GLog.d("GLog", "upload success");
                FileHelper.removeRecordFilesAndClearSp(context, recordType, fileName);
            } else {
                GLog.w("GLog", "upload fail code :" + connection.getResponseCode() + "response message: "
                        + connection.getResponseMessage());
            }
            if (os != null) {
                os.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            // Runs on every exit, including the early return and IOException, so the flag is
            // always cleared.
            isUploading = false;
        }
    }


    /**
     * Posts one record without a file, so the buffered text is never read; fileName is only passed
     * to FileHelper after success.
     */
    void doUpload(int recordType, String fileName, String record) {
        HttpURLConnection connection = null;
        OutputStream os = null;

        try {
            URL url = null;
            if (recordType == 1) {
                try {
                    url = new URL(GLogConfig.UPLOAD_ERROR_URL_PREFIX + Utils.getAppIdFromMetaData(context));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    switch (recordType) {
                        case 2:
                            url = new URL(GLogConfig.UPLOAD_URL_ANR + Utils.getAppIdFromMetaData(context));
                            break;
                        default:
                            url = new URL(GLogConfig.UPLOAD_URL);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (url == null) {
                return;
            }
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(UPLOAD_WRITE_TIMEOUT); // 设置连接超时时间（毫秒）
            connection.setReadTimeout((UPLOAD_READ_TIMEOUT)); // 设置读取超时时间（毫秒）
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            os = connection.getOutputStream();
            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(os);
            // A record {"a":1} is sent as [{"a":1}], the same array shape used for file uploads.
            String bodyRecords = "[" + record + "]";
            GLog.v("GLog","uploadRecord: " + bodyRecords);
            // getBytes() encodes with the platform default charset.
            bufferedOutputStream.write(bodyRecords.getBytes());
            bufferedOutputStream.flush();
            bufferedOutputStream.close();
            GLog.w("GLog", "upload returned:" + connection.getResponseCode());
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                GLog.d("GLog", "upload success 200");
                FileHelper.removeRecordFilesAndClearSp(context, recordType, fileName);

            } else {
                GLog.w("GLog", "upload fail:" + connection.getResponseCode());
            }
            if (os != null) {
                os.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            isUploading = false;
        }
    }

    private UploadManager(Context ct) {
        this.context = ct;
    }

    static UploadManager getInstance(Context ct) {
        if (null == instance) {
            synchronized (lock) {
                if (null == instance) {
                    instance = new UploadManager(ct);
                }
            }
        }
        return instance;
    }

    /**
     * The codes 1, 666 and 2 match RecordSaver's error, ordinary and ANR record types.
     */
    void uploadErrorRecordsIfNeeded() {
        upload(1);
    }

    void uploadRecordsIfNeeded() {
        upload(666);
    }

    void uploadAnrRecordsIfNeeded() {
        upload(2);
    }

    private void upload(int recordType) {
        // Returns before reading the file list when another upload is marked running or the device
        // is offline.
        if (isUploading || NetworkChecker.isOffline(context)) {
            Log.e("GLog","UploadManager->upload isUploading|offline return");
            return;
        }
        List<String> canReportFiles = FileHelper.getCanUploadExistsFile(context, recordType);

        // An empty list returns before the flag is set, so the flag stays false.
        if (canReportFiles.size() == 0) {
            return;
        }
        isUploading = true;
        for (String fileName : canReportFiles) {
            doUpload(recordType, fileName);
        }
    }

    /**
     * Builds the file path from the directory that matches the type and the listed name.
     */
    private String getReportContent(int recordType, String fileName) throws IOException {
        File file = null;
        switch (recordType) {
            case 1:
                file = new File(FileHelper.getErrorRecordDir(context), fileName);

                break;
            case 2:
                file = new File(FileHelper.getAnrRecordDir(context), fileName);
                break;
            case 666:
                file = new File(FileHelper.getRecordDir(context), fileName);
                break;
        }
        return writeWithoutFirstLineFistChar(file);
    }

    /**
     * 读取记录文件，去掉第一行的首字符后拼接成JSON数组
     * @param file 记录文件
     * @return 上报内容
     * @throws IOException 读取失败
     */
    private String writeWithoutFirstLineFistChar(File file) throws IOException {
        // Lines are joined without separators, and only the first line loses its first character.
        // Lines Xa and b give [ab], and an empty file gives [].
        FileInputStream in = new FileInputStream(file);
        BufferedReader bf = new BufferedReader(new InputStreamReader(in));
        String lineBuff;
        StringBuilder result = new StringBuilder();
        int lineIndex = 1;
        while ((lineBuff = bf.readLine()) != null) {
            if (lineIndex++==1){
                lineBuff = lineBuff.substring(1);
            }
            result.append(lineBuff);
        }
        GLog.d("GLog","-------------------------111");
        GLog.d("GLog",result.toString());
        GLog.d("GLog","-------------------------222");
        bf.close();
        in.close();
        return "[" + result.toString() + "]";
    }


    /**
     * Copies the file line by line into the writer, dropping line breaks and leaving the writer
     * open.
     */
    private void write(OutputStreamWriter writer, File file) throws IOException {
        FileInputStream in = new FileInputStream(file);
        BufferedReader bf = new BufferedReader(new InputStreamReader(in));
        String lineBuff;
        while ((lineBuff = bf.readLine()) != null) {
            writer.write(lineBuff);
        }
        bf.close();
        in.close();
    }

}
