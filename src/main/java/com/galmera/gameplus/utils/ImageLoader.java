/*
 * Loads an image from a URL into an ImageView on an AsyncTask. Plain images are decoded straight
 * from the HTTP stream. Logo images are first saved to a cache file named by
 * Config.BRAND_FILE_NAME and then decoded from that file. On failure a logo's cache file is
 * deleted and the view cleared, while other images get the "gl_yanzhengma" placeholder. Logo
 * handling needs EnvUtil's context to be set.
 */
package com.galmera.gameplus.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.galmera.gameplus.config.Config;
import com.galmera.gameplus.utils.log.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ImageLoader {

	private static final String TAG = "ImageLoader";
	public static void showImage(Context context, ImageView imageView, String url) {
		new GetBitmapTask(context, imageView, url).execute();
	}

    public static void showImage(Context context, ImageView imageView, String url, boolean isLogo) {
        new GetBitmapTask(context, imageView, url, isLogo).execute();
    }

	/**
	 * doInBackground runs off the main thread and onPostExecute runs on it, so the ImageView is
	 * only changed in onPostExecute.
	 */
	private static class GetBitmapTask extends AsyncTask<Void, Integer, Bitmap> {
		
		private Context context;
		private String url;
		private ImageView imageView;
		private Bitmap bitmap;
		private boolean isLogo = false;

		public GetBitmapTask(Context context, ImageView imageView, String url) {
			this.context = context;
			this.url = url;
			this.imageView = imageView;
		}

        public GetBitmapTask(Context context, ImageView imageView, String url, boolean isLogo) {
            this.context = context;
            this.url = url;
            this.imageView = imageView;
            this.isLogo = isLogo;
        }

		@Override
		protected void onPreExecute() {
			
		}
		
		@Override
		protected Bitmap doInBackground(Void... params) {

		    if (isLogo) {
                bitmap = getLogoBitmap(url);
            } else {
                bitmap = getHttpBitmap(url);
            }

			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			Log.debug(TAG, "GetBitmapTask bitmap");
			if (result != null) {
				imageView.setImageBitmap(result);
			} else {
				Log.error(TAG, "GetBitmapTask bitmap error");
				// Removing the file stops a later logo load, whose download fails, from decoding
				// this same bad copy again.
				if (isLogo) {
				    //  删除logo缓存文件
                    FileUtil.deleteFile(new File(EnvUtil.getApplicationContext().getCacheDir() + File.separator + Config.BRAND_FILE_NAME));
					imageView.setImageDrawable(null);
				} else {
					imageView.setImageDrawable(DrawableHelper.getDrawable(context, "gl_yanzhengma"));
				}
			}
		}

	}

	/**
	 * 加载网络图片
	 */
	private static Bitmap getHttpBitmap(String imageUrl) {
		// URLs that StringUtils.isNull rejects, and malformed URLs, return null, which leads to
		// the placeholder.
		if (StringUtils.isNull(imageUrl)) return null;
		URL url = null;
		Bitmap bitmap = null;
		try {
			Log.debug("graphic url", imageUrl);
			url = new URL(imageUrl);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		if (url == null) return null;

		// Connection, timeout and read failures are caught below and leave bitmap null, and so
		// does data that BitmapFactory cannot decode; all of them reach the placeholder.
		try {
			// 获得连接
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// 设置超时时间为10000毫秒
			conn.setConnectTimeout(10000);
			// Connecting and reading each give up after 10 seconds; a timeout surfaces as an
			// IOException.
			conn.setReadTimeout(10000);
			// 允许读取输入流
			conn.setDoInput(true);
			// 连接
			conn.connect();
			// 得到数据流
			InputStream is = conn.getInputStream();
			// 解析得到图片
			bitmap = BitmapFactory.decodeStream(is);
			// 关闭数据流
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;

	}

    /**
     * 加载logo图片
     */
    private static Bitmap getLogoBitmap(String imageUrl) {
        if (StringUtils.isNull(imageUrl)) return null;
        URL url = null;
        Bitmap bitmap = null;
        try {
            Log.debug("graphic url", imageUrl);
            url = new URL(imageUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        if (url == null) return null;

        // 获得连接
        try {
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // 设置超时时间为10000毫秒
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // 允许读取输入流
            conn.setDoInput(true);
            // 连接
            conn.connect();
            BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
            // 写入缓存文件
            File file = new File(EnvUtil.getApplicationContext().getCacheDir() + File.separator + Config.BRAND_FILE_NAME);
            if (!file.exists()) {
                file.createNewFile();
            }
            // Replaces any earlier cache contents, copying 1024 bytes at a time.
            OutputStream os = new FileOutputStream(file);
            byte[] bytes = new byte[1024];
            int bit_len = 0;
            while ((bit_len = bis.read(bytes)) != -1) {
                os.write(bytes, 0, bit_len);
            }
            bis.close();
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        //  读取缓存文件
        try {
            // Runs even when the download failed, so an earlier cached logo can still be decoded
            // and shown; a missing file leaves the result null.
            InputStream is = new FileInputStream(new File(EnvUtil.getApplicationContext().getCacheDir() + File.separator + Config.BRAND_FILE_NAME));
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;

    }
	
}
