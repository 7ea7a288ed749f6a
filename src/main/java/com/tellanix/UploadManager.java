/*
 * Sends stored record files of one kind (0 normal, 1 error, 2 ANR) to a server as one
 * gzip-compressed JSON POST, and deletes them when the server accepts them. Each public trigger
 * calls upload. upload skips the run when an upload is already in progress, the device is offline,
 * or FileHelper lists no existing uploadable files. doUpload then picks the URL by type, streams
 * the body that writeTo builds, and checks the reply. The isUploading flag is shared state: upload
 * sets it before calling doUpload, and doUpload's finally block clears it.
 */
package com.tellanix;

import android.content.Context;

import com.tellanix.util.GLog;
import com.tellanix.util.NetworkChecker;
import com.tellanix.util.Utils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.zip.GZIPOutputStream;

/**
 * Process-wide singleton. The Context given to the first getInstance call is kept and used for
 * every later upload.
 */
public class UploadManager {
    private static UploadManager instance;
    private static final Object lock = new Object();
    /**
     * Read timeout in milliseconds (1 s) for the server's reply after the body is sent.
     */
    private static final int UPLOAD_READ_TIMEOUT = 1000;
    /**
     * Used as the connect timeout (10 s) in doUpload.
     */
    private static final int UPLOAD_WRITE_TIMEOUT = 10000;

    /**
     * Set only in upload and cleared only in doUpload's finally block, so at most one doUpload
     * runs for each set/clear cycle.
     */
    private boolean isUploading;

    private Context context;

    private UploadManager(Context context){
        this.context = context;
    }

    /**
     * Double-checked locking. The outer null check avoids taking the lock once the instance
     * exists. The inner check stops two threads that both saw null from creating two instances.
     * The context argument is ignored after the first call.
     */
    static UploadManager getInstance(Context context){
        if(instance == null){
            synchronized (lock){
                if(instance == null){
                    instance = new UploadManager(context);
                }
            }
        }

        return instance;
    }

    /**
     * Each trigger passes the type code that doUpload and writeTo map to a URL and a directory: 0
     * normal records, 1 errors, 2 ANRs.
     */
    void uploadErrorRecordsIfNeeded(){
        upload(1);
    }

    void uploadRecordsIfNeeded(){
        upload(0);
    }

    void uploadAnrRecordsIfNeeded(){
        upload(2);
    }

    /**
     * Returns early without touching isUploading. Only when at least one file name remains does it
     * set the flag and run doUpload synchronously on the calling thread.
     */
    private void upload(int type){
        if(isUploading){
            return;
        }
        if(NetworkChecker.isOffline(context)){
            return;
        }
        List<String> fileNames = FileHelper.getCanUploadExistsFile(context, type);
        if(fileNames.size() == 0){
            return;
        }

        isUploading = true;
        doUpload(type, fileNames);
    }

    private void doUpload(int type, List<String> fileNames){
        HttpURLConnection connection = null;
        GZIPOutputStream gos = null;
        OutputStreamWriter writer = null;
        BufferedReader reader = null;
        try {
            // The plain upload URL is the default, so a type other than 0, 1 or 2 posts there. The
            // error and ANR URLs append the value returned by Utils.getAppIdFromMetaData.
            URL url  = new URL(TellaNixConfig.UPLOAD_URL);
            switch (type) {
                case 0 : {
                    url  = new URL(TellaNixConfig.UPLOAD_URL);
                    break;
                }
                case 2 : {
                    url  = new URL(TellaNixConfig.UPLOAD_URL_ANR+ Utils.getAppIdFromMetaData(context));
                    break;
                }
                case 1 : {
                    url  = new URL(TellaNixConfig.UPLOAD_ERROR_URL_PREFIX
                            + Utils.getAppIdFromMetaData(context));
                    break;
                }
                default : {
                    break;
                }
            }
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(UPLOAD_WRITE_TIMEOUT);
            connection.setReadTimeout(UPLOAD_READ_TIMEOUT);
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            connection.setRequestProperty("Content-Encoding", "gzip");

            // Characters pass through the OutputStreamWriter into the gzip stream, then through a
            // buffer into the connection, matching the Content-Encoding header.
            gos = new GZIPOutputStream(new BufferedOutputStream(connection.getOutputStream()));
            writer = new OutputStreamWriter(gos);
            writeTo(writer, type, fileNames);
            // The writer must flush its encoded characters into gos before finish writes the gzip
            // trailer. Without finish, the server would receive an incomplete gzip body.
            writer.flush();
            gos.flush();
            gos.finish();
            writer.close();
            gos.close();

            // getResponseCode waits for the reply, bounded by the read timeout.
            int code = connection.getResponseCode();
            if(code == HttpURLConnection.HTTP_OK){
                reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                // Only the first line of the reply is read. Success needs a non-null line that
                // does not contain "no gzip" in any letter case. Only then are the files and their
                // list entries removed; otherwise they stay for a later attempt.
                String result = reader.readLine();
                if(result != null && !result.toLowerCase().contains("no gzip")) {
                    GLog.d("TellaNix", "upload success");
                    FileHelper.removeRecordFilesAndClearSp(context, type, fileNames);
                }else{
                    GLog.d("TellaNix", "upload fail no gzip");
                }
            }else{
                GLog.w("TellaNix", "upload fail:" + connection.getResponseCode());
            }

        }catch (IOException e){
            // Any IOException, including a timeout, is only printed, and the record files are
            // kept.
            e.printStackTrace();
        }finally {
            // Runs on every outcome. Clearing isUploading here lets the next trigger retry after a
            // failure.
            if(connection != null){
                connection.disconnect();
            }
            Utils.closeQuietly(writer);
            Utils.closeQuietly(reader);
            Utils.closeQuietly(gos);
            isUploading = false;
        }
    }

    /**
     * Builds {"detail":[...]} from the files in list order. The first file is written with its
     * leading comma stripped, the other files keep theirs as separators, and ]} follows the last
     * file. Example with files a, b, c: index 0 writes the header and a without its comma, index 1
     * writes ",b", and index 2 writes ",c" then "]}". With a single file, index 0 both opens and
     * closes the array.
     */
    private void writeTo(OutputStreamWriter writer, int type, List<String> fileNames) throws IOException {
        int size = fileNames.size();
        for (int index = 0; index < size; index++) {

            String fileName = fileNames.get(index);
            File file = null;
            switch (type) {
                case 0 : {
                    file = new File(FileHelper.getRecordDir(context), fileName);
                    break;
                }
                case 2 : {
                    file = new File(FileHelper.getAnrRecordDir(context), fileName);
                    break;
                }
                case 1 : {
                    file = new File(FileHelper.getErrorRecordDir(context), fileName);
                    break;
                }
                default : {
                    break;
                }
            }

            if (index == 0) {
                writer.write("{\"detail\":[");
                writeWithoutFirstLineFistChar(writer, file);

                if (size == 1) {
                    writer.write("]}");
                }
            } else if (index == size - 1) {
                write(writer, file);
                writer.write("]}");
            } else {
                write(writer, file);
            }
        }
    }

    // records are stored with a leading comma; the very first one must not have it
    private void writeWithoutFirstLineFistChar(OutputStreamWriter writer, File file) throws IOException {
        FileInputStream inputStream = new FileInputStream(file);
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        String line;
        StringBuilder content = new StringBuilder();
        boolean isFirstLine = true;
        // Only the file's first line loses its first character. Line breaks are not sent, so
        // records in the body are joined only by their commas. The newline copy in content feeds
        // only the debug log.
        while ((line = reader.readLine()) != null) {
            if(isFirstLine) {
                isFirstLine = false;
                line = line.substring(1);
            }
            writer.write(line);
            content.append(line).append('\n');

        }
        GLog.d("TellaNix", "-------------------------");
        GLog.d("TellaNix", content.toString());
        GLog.d("TellaNix", "-------------------------");
        reader.close();
        inputStream.close();
    }

    /**
     * Copies each line without its line break, so the leading commas alone separate records in the
     * JSON array.
     */
    private void write(OutputStreamWriter writer, File file) throws IOException {
        FileInputStream inputStream = new FileInputStream(file);
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        String line;
        while ((line = reader.readLine()) != null) {
            writer.write(line);
        }
        reader.close();
        inputStream.close();
    }
}
