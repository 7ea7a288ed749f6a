/*
 * Manages record storage under the app's internal files directory: a __glog root with record, anr
 * and error subdirectories created on demand. Records are appended to a file one per line, each
 * prefixed with a comma so files can be concatenated into a JSON array. SharedPreferences keeps
 * the uploadable file names as comma-separated lists, one key per kind. Lookups return only names
 * that still exist on disk, and removal rewrites the list and deletes the file. The kind is an
 * int: 666 normal records, 2 ANR, 1 error. Two small helpers test for a file and read one by path.
 */
package com.tellanix.glog;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.tellanix.glog.util.SPUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class FileHelper {
    static final String GAGENT_DIR = "__glog";
    static final String RECORD_DIR = "record";
    static final String ANR_DIR = "anr";
    static final String ERROR_DIR = "error";

    static final String CAN_REPORT_FILES = "CAN_REPORT_FILES";
    static final String CAN_REPORT_ANR_FILES = "CAN_REPORT_ANR_FILES";
    static final String CAN_REPORT_ERROR_FILES = "CAN_REPORT_ERROR_FILES";

    /**
     * Every directory getter calls mkdirs when the directory is missing. A failed mkdirs is not
     * reported, so the returned directory may not exist.
     */
    private static File getGAgentDir(Context context) {
        File rootDir = new File(context.getFilesDir(), GAGENT_DIR);
        if(!rootDir.exists()) {
            rootDir.mkdirs();
        }
        return rootDir;
    }

    static File getErrorRecordDir(Context context) {
        File dir = new File(getGAgentDir(context), ERROR_DIR);
        if(!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    static File getAnrRecordDir(Context context) {
        File dir = new File(getGAgentDir(context), ANR_DIR);
        if(!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    static File getRecordDir(Context context) {
        File dir = new File(getGAgentDir(context), RECORD_DIR);
        if(!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * dataDir is the record file to append to, not a directory. All cached strings go into one
     * buffer that is written in a single append, each as ",record" plus a newline. For example,
     * ["a","b"] appends ",a\n,b\n". Errors are only printed.
     */
    static void saveRecords(List<String> cashStrings, File dataDir) {
        BufferedWriter writer = null;
        try {

            Log.e("GLog", "new save Records with memory cache records.length: " + cashStrings.size());
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < cashStrings.size(); i++) {
                sb.append(",").append(cashStrings.get(i)).append("\n");
            }
            writer = new BufferedWriter(new FileWriter(dataDir, true));
            writer.write(sb.toString());
            writer.flush();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Appends one ",content" line. An error while closing is ignored.
     */
    static void saveRecord(String content, File dataDir) {
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new FileWriter(dataDir, true));
            writer.write(",");
            writer.write(content);
            writer.newLine();
            writer.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {

                }
            }
        }
    }

    /**
     * Deletes saveDir/fileName if it exists. A failed delete is not reported.
     */
    static void removeRealFile(File saveDir, String fileName) {
        File realFile = new File(saveDir, fileName);
        if(realFile.exists()) {
            realFile.delete();
        }
    }

    /**
     * Keeps only the names whose file exists in the directory for type, in input order. Any type
     * other than 2 or 1 checks the record directory, because file starts there.
     */
    private static List<String> getExistsFileName(int type,List<String> fileNames, Context context){
        List<String> result = new ArrayList<String>();
        for (String string : fileNames) {
            File file = new File(getRecordDir(context), string);
            switch (type) {
                case 666 : {
                    file = new File(getRecordDir(context), string);
                    break;
                }
                case 2 : {
                    file = new File(getAnrRecordDir(context), string);
                    break;
                }
                case 1 : {
                    file = new File(getErrorRecordDir(context), string);
                    break;
                }
                default : {
                    break;
                }
            }
            if(file.exists()){
                result.add(string);
            }
        }
        return result;
    }

    static List<String> getCanUploadExistsFile(Context context, int type){
        return getExistsFileName(type, getCanUploadFileFromSp(context, type), context);
    }

    /**
     * Reads the comma-separated list for type. Types other than 666 and 2 read
     * CAN_REPORT_ERROR_FILES, the initial value. Empty names are dropped, so "a,,b," gives [a, b].
     * A missing or empty value gives an empty list.
     */
    static List<String> getCanUploadFileFromSp(Context context, int type) {
        SharedPreferences sharedPreferences = SPUtils.getGAgentSP(context);
        String fileNames = sharedPreferences.getString(CAN_REPORT_ERROR_FILES, "");
        switch (type) {
            case 666 : {
                fileNames = sharedPreferences.getString(CAN_REPORT_FILES, "");
                break;
            }
            case 2 : {
                fileNames = sharedPreferences.getString(CAN_REPORT_ANR_FILES, "");
                break;
            }
            case 1 : {
                fileNames = sharedPreferences.getString(CAN_REPORT_ERROR_FILES, "");
                break;
            }
            default : {
                break;
            }
        }
        List<String> fileList = new ArrayList<String>();
        if(TextUtils.isEmpty(fileNames)) {
            return fileList;
        }
        String[] names = fileNames.split(",");
        for (String name : names) {
            if(!TextUtils.isEmpty(name)) {
                fileList.add(name);
            }
        }
        return fileList;
    }

    /**
     * Rewrites the stored list first, then deletes the file from the directory for type.
     */
    public static void removeRecordFilesAndClearSp(Context context, int type, String fileName){
        removeFromSp(context, type, fileName);
        File file = null;
        switch (type) {
            case 666 : {
                file = getRecordDir(context);
                break;
            }
            case 2 : {
                file = getAnrRecordDir(context);
                break;
            }
            case 1 : {
                file = getErrorRecordDir(context);
                break;
            }
            default : {
                break;
            }
        }
        FileHelper.removeRealFile(file, fileName);
    }

    private static void removeFromSp(Context context, int type, String fileName) {
        // The list is rebuilt from names whose files still exist, so entries for files already
        // gone are pruned too. List.remove drops only the first occurrence of fileName.
        List<String> fileList = getExistsFileName(type, getCanUploadFileFromSp(context, type), context);
        fileList.remove(fileName);
        SharedPreferences.Editor editor = SPUtils.getGAgentSP(context).edit();
        StringBuilder fileNames = new StringBuilder("");
        // spliter is empty before the first name so the result has no leading comma: [a, b]
        // becomes "a,b".
        String spliter = "";
        for (String name : fileList) {
            fileNames.append(spliter).append(name);
            spliter = ",";
        }
        // An unknown type writes no key, although commit still runs.
        switch (type) {
            case 666 : {
                editor.putString(CAN_REPORT_FILES, fileNames.toString());
                break;
            }
            case 2 : {
                editor.putString(CAN_REPORT_ANR_FILES, fileNames.toString());
                break;
            }
            case 1 : {
                editor.putString(CAN_REPORT_ERROR_FILES, fileNames.toString());
                break;
            }
            default : {
                break;
            }
        }
        // commit writes synchronously and returns whether it succeeded; that result is ignored
        // here.
        editor.commit();
    }

    /**
     * Takes a full path and logs the result at error level in both cases.
     */
    public static boolean isFileExist(String fileName){
        Log.i("FileUtil", "isFileExist, fileName: " + fileName);
        File file = new File(fileName);
        if (!file.exists()) {
            Log.e("FileUtil", "isFileExist, fileName: " + fileName + ", false");
            return false;
        }
        Log.e("FileUtil", "isFileExist, fileName: " + fileName + ", true");
        return true;
    }

    /**
     * Line breaks are dropped, so lines are joined directly. If the file is missing or a read
     * fails, it returns whatever was read before the failure.
     */
    public static String readFile(String path) {
        StringBuilder sb = new StringBuilder();
        try {
            FileInputStream fis = new FileInputStream(path);
            BufferedReader br = new BufferedReader(new InputStreamReader(fis));
            String content;
            while((content = br.readLine()) != null) {
                sb.append(content);
            }
            br.close();
            fis.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Raw-typed list created with room for 11 entries before it has to grow.
     */
    private static List<String> cashStrings = new ArrayList(11);
}
