/*
 * File helpers that delete a file (and its parent directory when left empty), rename, and read a
 * whole file as text. Two write helpers overwrite a file under the app's internal files directory,
 * or append log lines under a GGHome folder on external storage on a background executor.
 */
package com.galmera.gameplus.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.tellanix.glog.util.ExecutorUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class FileUtil {
	
	public static void deleteFile(File f){
		if(!f.exists()) return;
		f.delete();
		
		// Runs after the delete, so a directory that held only this file is removed as well; a
		// directory with other entries stays.
		File dir = f.getParentFile();
		if (isDirectoryEmpty(dir))
			dir.delete();
	}
	
	public static void renameFile(File from, File to){
		if (from == null) return;
		if(from.equals(to)) return;
		from.renameTo(to);
	}
	
	public static boolean isDirectoryEmpty(File dir){
		// list() is non-null only for a readable directory, so a plain file or a missing path
		// gives false.
		return dir.exists() && dir.list()!=null && dir.list().length == 0;
	}
	
	public static String readFileAsString(final String path, final String encoding) throws IOException {  
	    final InputStream is = new FileInputStream(path);  
	    int size = 0;  
	    try {  
	        size = is.available();  
	        // The buffer starts at 4096 bytes or more and doubles whenever fewer than 4096 bytes
	        // stay free; a 1000-byte file gets 4096 bytes, leaves 3096 free after the first read,
	        // and so grows to 8192.
	        byte[] stringBytes = new byte[(size < 0x1000) ? 0x1000 : size];  
	        size = 0;  
	        for (int n = -1; (n = is.read(stringBytes, size,  
	                stringBytes.length - size)) > 0;) {  
	            size += n;  
	            if (stringBytes.length - size < 0x1000) {  
	                stringBytes = Arrays.copyOf(stringBytes, stringBytes.length << 1);  
	            }  
	        }  
	        // A null encoding decodes with the platform default charset.
	        if (encoding != null) {  
	            return new String(stringBytes, 0, size, encoding);  
	        }  
	        return new String(stringBytes, 0, size);  
	    } finally {  
	        is.close();  
	    }  
	}
	public static boolean isFileExist(String fileName) {

		Log.i("FileUtil", "isFileExist, fileName: " + fileName);
		File exist = new File(fileName);
		if (!exist.exists()) {
			return false;
		}
		return true;
	}
	
	public static void writeFile(Context context, String fileName, String content) {

		Log.i("FileUtil", "writeFile, fileName: " + fileName + ", content: " + content);
		
		String filePath = context.getFilesDir().getAbsolutePath() + File.separator + fileName;
		File file = new File(filePath);
		
		try {
			if (!file.exists()) {
				file.getParentFile().mkdirs();
				file.createNewFile();
			}
			
			// Opened without append, so each call replaces the earlier contents; the string is
			// written in the platform default charset.
			FileOutputStream fos = new FileOutputStream(filePath);  
			fos.write(content.getBytes());  
	        fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 写入文件
	 */
	public static void writeFileSD(String filePath, final String logContent){

		String logPath  = Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator+"GGHome";
		
		File logDir = new File(logPath);
		if(!logDir.exists()){
			logDir.mkdirs();
		}
		// The directory is created on the caller's thread; only the write runs on the executor, in
		// append mode, one line per call.
		final File logFile = new File(logPath, filePath);

		ExecutorUtil.execute(new Runnable() {
			@Override
			public void run() {
				BufferedWriter bw = null;
				try {
					bw = new BufferedWriter(new FileWriter(logFile, true));
					bw.write(logContent);
					bw.newLine();
					bw.flush();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (bw != null) {
						try {
							bw.close();
						} catch (IOException e) {}
					}
				}
			}
		});
	}
}
