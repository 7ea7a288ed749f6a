/*
 * Manages the on-disk layout of the agent under the app's files directory: a root folder with
 * record, error and anr subfolders, each created on demand. Records are appended to files as
 * comma-prefixed lines. For each upload type, SharedPreferences hold a comma-joined list of file
 * names ready to report. These lists are read back filtered to files that still exist. After
 * upload they are pruned together with the files themselves. The upload type constants from Key
 * choose the folder and the preference key.
 */
package com.tellanix;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tellanix.util.SPUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class FileHelper {
    static final String GAGENT_DIR = "__tellanix";
    static final String RECORD_DIR = "record";
    static final String ERROR_DIR = "error";
    static final String ANR_DIR = "anr";

    /**
     * These are preference keys. Each holds a comma-separated list of report-ready file names for
     * one upload type.
     */
    static final String CAN_REPORT_FILES = "CAN_REPORT_FILES";
    static final String CAN_REPORT_ERROR_FILES = "CAN_REPORT_ERROR_FILES";
    static final String CAN_REPORT_ANR_FILES = "CAN_REPORT_ANR_FILES";

    private static File getGAgentDir(Context context) {
        File dir = new File(context.getFilesDir(), GAGENT_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    static File getErrorRecordDir(Context context) {
        File dir = new File(getGAgentDir(context), ERROR_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    static File getAnrRecordDir(Context context) {
        File dir = new File(getGAgentDir(context), ANR_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    static File getRecordDir(Context context) {
        File dir = new File(getGAgentDir(context), RECORD_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * The file is opened in append mode, and a comma is written before each JSON line. A file
     * holding two records reads ",{..}\n,{..}\n". IO errors are printed and swallowed.
     */
    static void saveRecord(String json, File file) {
        BufferedWriter bufferedWriter = null;
        try {
            bufferedWriter = new BufferedWriter(new FileWriter(file, true));
            bufferedWriter.write(',');
            bufferedWriter.write(json);
            bufferedWriter.newLine();
            bufferedWriter.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Names with no matching file are skipped silently.
     */
    static void removeRealFile(File dir, List<String> fileNameList) {
        File file;
        for (String fileName : fileNameList) {
            file = new File(dir, fileName);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * An unknown type falls back to the record folder, set before the switch.
     */
    private static List<String> getExistsFileName(int type, List<String> readyToReportList, Context context) {
        List<String> fileNameList = new ArrayList<>();
        for (String fileName : readyToReportList) {
            File file = new File(FileHelper.getRecordDir(context), fileName);
            switch (type) {
                case Key.UPLOAD_ANR_RECORD:
                    file = new File(FileHelper.getAnrRecordDir(context), fileName);
                    break;
                case Key.UPLOAD_ERROR_RECORD:
                    file = new File(FileHelper.getErrorRecordDir(context), fileName);
                    break;
                case Key.UPLOAD_RECORD:
                    file = new File(FileHelper.getRecordDir(context), fileName);
                    break;
            }
            // Names whose file has vanished are dropped, so stale preference entries are never
            // returned.
            if (file.exists()) {
                fileNameList.add(fileName);
            }
        }
        return fileNameList;
    }

    static List<String> getCanUploadExistsFile(Context context, int type) {
        List<String> readyToReportList = getCanUploadFileFromSp(context, type);
        return getExistsFileName(type, readyToReportList, context);
    }

    static List<String> getCanUploadFileFromSp(Context context, int type) {
        SharedPreferences fileNameSP = SPUtils.getGAgentSP(context);
        // An unknown type falls back to the error-file list.
        String allCanReportFilesString = fileNameSP.getString(CAN_REPORT_ERROR_FILES, "");
        switch (type) {
            case Key.UPLOAD_ANR_RECORD:
                allCanReportFilesString = fileNameSP.getString(CAN_REPORT_ANR_FILES, "");
                break;
            case Key.UPLOAD_ERROR_RECORD:
                allCanReportFilesString = fileNameSP.getString(CAN_REPORT_ERROR_FILES, "");
                break;
            case Key.UPLOAD_RECORD:
                allCanReportFilesString = fileNameSP.getString(CAN_REPORT_FILES, "");
                break;
        }
        List<String> allCanReportFiles = new ArrayList<>();
        if (TextUtils.isEmpty(allCanReportFilesString)) return allCanReportFiles;
        // Empty pieces from stray or trailing commas are skipped. The string "a,,b," gives [a, b].
        String[] files = allCanReportFilesString.split(",");
        for (String file : files) {
            if (!TextUtils.isEmpty(file)) {
                allCanReportFiles.add(file);
            }
        }
        return allCanReportFiles;
    }

    /**
     * The preference list is pruned before the files are deleted. An unknown type leaves dir null
     * here.
     */
    static void removeRecordFilesAndClearSp(Context context, int type, List<String> fileNameList) {
        removeFromSp(context, type, fileNameList);
        File dir = null;
        switch (type) {
            case Key.UPLOAD_ANR_RECORD:
                dir = FileHelper.getAnrRecordDir(context);
                break;
            case Key.UPLOAD_ERROR_RECORD:
                dir = FileHelper.getErrorRecordDir(context);
                break;
            case Key.UPLOAD_RECORD:
                dir = FileHelper.getRecordDir(context);
                break;
        }
        removeRealFile(dir, fileNameList);
    }

    private static void removeFromSp(Context context, int type, List<String> fileNameList) {

        // The list is rebuilt from files that still exist, minus the given names, so entries for
        // missing files are also dropped from the stored list.
        List<String> allCanReportFiles = getCanUploadExistsFile(context, type);
        allCanReportFiles.removeAll(fileNameList);

        SharedPreferences fileNameSP = SPUtils.getGAgentSP(context);
        SharedPreferences.Editor editor = fileNameSP.edit();
        StringBuilder canReportFiles = new StringBuilder("");
        // The separator starts empty and becomes a comma after the first name, so there is no
        // leading comma. [a, b] becomes "a,b".
        String split = "";
        for (String fileName : allCanReportFiles) {
            canReportFiles.append(split).append(fileName);
            split = ",";
        }
        switch (type) {
            case Key.UPLOAD_ANR_RECORD:
                editor.putString(CAN_REPORT_ANR_FILES, canReportFiles.toString());
                break;
            case Key.UPLOAD_ERROR_RECORD:
                editor.putString(CAN_REPORT_ERROR_FILES, canReportFiles.toString());
                break;
            case Key.UPLOAD_RECORD:
                editor.putString(CAN_REPORT_FILES, canReportFiles.toString());
                break;
        }
        // commit writes synchronously, so the pruned list is stored before the files are deleted.
        editor.commit();
    }
}
