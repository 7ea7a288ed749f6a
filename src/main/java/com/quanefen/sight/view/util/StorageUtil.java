/*
 * Writes a bitmap as a named file in the app's private images directory, compressing at quality
 * 100 and falling back to JPEG when no format is given.
 */
package com.quanefen.sight.view.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class StorageUtil {
    public static void save(Context context, Bitmap bitmap, String filename, Bitmap.CompressFormat fileFormat){
        FileOutputStream fileOutputStream = null;
        try {
            File file = new ContextWrapper(context).getDir("images", Context.MODE_PRIVATE);
            file = new File(file, filename);
            fileOutputStream = new FileOutputStream(file);
            bitmap.compress((fileFormat == null)
                            ? Bitmap.CompressFormat.JPEG
                            : fileFormat,
                    100,
                    fileOutputStream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is closed even after a failure, and a close error is printed too.
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
