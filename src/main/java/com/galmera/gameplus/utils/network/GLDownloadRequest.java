/*
 * Downloads a URL to a file asynchronously on the shared OkHttp client. It writes into a sibling
 * .tmp file and renames that file to the target once the whole body has been copied. Results go to
 * onSuccess and onFailure, which do nothing here and which subclasses can override; both are
 * posted to the main looper so they run on the UI thread. Success always carries code 0 and
 * failure -100, each with null data.
 */
package com.galmera.gameplus.utils.network;

import android.os.Handler;
import android.os.Looper;

import com.galmera.gameplus.utils.log.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class GLDownloadRequest implements OkHttpRequestBase {
    private static final String TAG = "OkHttpGLDownloadRequest";

    private String uri;
    private File file;
    /**
     * OkHttp callbacks run on its own worker threads, so results are posted through this handler
     * to the main looper.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());


    public GLDownloadRequest(String uri, File file)
    {
        this.uri = uri;
        this.file = file;
    }

    protected void onSuccess(int code, Map<?, ?> responseData) {

    }

    protected void onFailure(int code, Map<?, ?> responseData) {

    }

    protected void onSuccessOnUI(final int code, final Map<?, ?> responseData) {

        this.mHandler.post(new Runnable() {
            @Override
            public void run() {
                onSuccess(code, responseData);
            }
        });
    }

    protected void onFailureOnUI(final int code, final Map<?, ?> responseData) {

        this.mHandler.post(new Runnable() {
            @Override
            public void run() {
                onFailure(code, responseData);
            }
        });
    }

    @Override
    public void doRequest() {
        long startTimestamp = System.currentTimeMillis();
        Request request = new Request.Builder()
                .url(uri)
                .addHeader("Connection", "close")
                .build();

        // enqueue returns at once; the callback runs later on an OkHttp thread.
        OkHttpClientInstance.getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                Log.debug(TAG, "download failed");
                // Network errors, such as a timeout or a refused connection, report -100 with no
                // data.
                onFailureOnUI(-100, null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                if(response.body() == null)
                {
                    onFailureOnUI(-100, null);
                    return;
                }

                try (InputStream inputStream = response.body().byteStream())
                {
                    // 先写入临时文件，完成后再重命名为目标文件
                    File tempFile = new File(file.getAbsolutePath() + ".tmp");

                    BufferedInputStream in = new BufferedInputStream(inputStream);
                    // createNewFile leaves any existing .tmp file as it is, and FileOutputStream
                    // then truncates it, so a leftover partial download is overwritten from the
                    // start.
                    tempFile.createNewFile(); // create the file
                    OutputStream out = new FileOutputStream(tempFile);

                    // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = in.read(buffer)) != -1)
                    {
                        out.write(buffer, 0, len);
                    }
                    // The target name is given to the data only after the whole body has been
                    // copied into the temporary file.
                    tempFile.renameTo(file);
                    in.close();
                    out.close();
                    onSuccessOnUI(0, null);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                    Log.debug(TAG, "download failed : " + e.getMessage());
                    // On any exception the partial .tmp file is deleted before the failure is
                    // reported.
                    new File(file.getAbsolutePath() + ".tmp").delete();
                    onFailureOnUI(-100, null);
                }
            }
        });
    }
}
