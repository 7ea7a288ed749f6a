/*
 * Runs an HTTP GET with optional headers on the shared OkHttp client and turns a JSON reply into a
 * map through JsonUtils.bindDataToModel. The reply is sorted by its code and nextAction fields,
 * then handed to onSuccess or onFailure. Both are posted to the main looper, do nothing here, and
 * can be overridden by subclasses. Elapsed time and result are reported through
 * HttpUtil.reportTimeCostNew on the missing-body, unbindable and parsed paths.
 */
package com.galmera.gameplus.utils.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.galmera.gameplus.utils.JsonUtils;
import com.galmera.gameplus.utils.StringUtils;
import com.galmera.gameplus.utils.log.Log;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.Response;

public class GLGetRequest implements OkHttpRequestBase {
    private static final String TAG = "OkHttpGLGetRequest";

    private String uri;
    private Map<String, String> headers;
    private Context context = null;
    /**
     * OkHttp callbacks run off the main thread, so results are posted to the main looper through
     * this handler.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Without a header map, getHeaders builds an empty header set.
     */
    public GLGetRequest(Context context, String uri)
    {
        this.context = context;
        this.uri = uri;
    }

    public GLGetRequest(Context context, Map<String, String> headers, String uri)
    {
        this.context = context;
        this.headers = headers;
        this.uri = uri;
    }

    protected void onSuccess(int code, Map<?, ?> responseData) {

    }

    protected void onFailure(Map<?, ?> responseData) {

    }

    protected void onSuccessOnUI(final int code, final Map<?, ?> responseData) {

        this.mHandler.post(new Runnable() {
            @Override
            public void run() {
                onSuccess(code, responseData);
            }
        });
    }

    protected void onFailureOnUI(final Map<?, ?> responseData) {

        this.mHandler.post(new Runnable() {
            @Override
            public void run() {
                onFailure(responseData);
            }
        });
    }

    @Override
    public void doRequest() {
        long startTimestamp = System.currentTimeMillis();
        Request request = new Request.Builder()
                .url(uri)
                .get()
                .headers(getHeaders())
                .build();

        OkHttpClientInstance.getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.debug(TAG, "连接失败" + e.getLocalizedMessage());
                onFailureOnUI(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A response body can be read only once, so it is read into a string and closed
                // right away, and every later check uses that string.
                String responseString = null;
                if(response.body() != null)
                {
                    responseString = response.body().string();
                    response.body().close();
                }
                Log.debug(TAG, "HTTP POST:" + uri + ", responseCode: " + response.code()+ ", Response string:" + responseString);

                if(response.body() == null || responseString == null)
                {
                    // A missing body is reported with result -2 before the failure callback.
                    HttpUtil.reportTimeCostNew(context, uri, "", "", "", "response is null." , startTimestamp, "", -2);
                    onFailureOnUI(null);
                    return;
                }

                // Only text that starts with { and ends with } is treated as JSON; anything else
                // fails with null data and is not reported.
                if(!responseString.startsWith("{") || !responseString.endsWith("}"))
                {
                    Log.warn(TAG, "response data is not json format.");
                    onFailureOnUI(null);
                }
                else {

                    Map<?, ?> data = JsonUtils.bindDataToModel(responseString);
                    if(null == data)
                    {
                        // -4 marks a reply that looked like JSON but could not be bound to a map.
                        HttpUtil.reportTimeCostNew(context, uri, "", "", "", "response data map is null." , startTimestamp, "", -4);
                        onFailureOnUI(null);
                    }
                    else
                    {
                        String strCode = (String)data.get("code");
                        String nextAction = (String)data.get("nextAction");

                        HttpUtil.reportTimeCostNew(context, uri, "", responseString, strCode, (String)data.get("message"), startTimestamp, response.code() + "", 0);
                        // Failure needs both a code other than "0" and a nextAction that is "0" or
                        // accepted by StringUtils.isNull; code "1001" with nextAction "1" gives
                        // onSuccess(1001, data), while code "1001" with nextAction "0" gives
                        // onFailure(data).
                        if(!"0".equals(strCode) && ("0".equals(nextAction) || StringUtils.isNull(nextAction)))
                        {
                            onFailureOnUI(data);
                        }
                        else
                        {
                            int code = 0;
                            // A code accepted by StringUtils.isNull leaves code at 0; any other
                            // code text is parsed, so "1001" becomes 1001.
                            if(!StringUtils.isNull(strCode))
                                code = Integer.parseInt(strCode);
                            onSuccessOnUI(code, data);
                        }
                    }
                }
                if(response.body() != null)
                    response.body().close();
            }
        });
    }

    /**
     * Copies the caller's headers into an OkHttp Headers object and skips entries whose value is
     * null; a null or empty map gives no headers.
     */
    private Headers getHeaders()
    {
        Headers.Builder builder = new Headers.Builder();
        if(headers != null && headers.size() > 0) {
            Iterator<Map.Entry<String, String>> iterator = headers.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> next = iterator.next();
                if (next.getValue() == null)
                    continue;
                builder.add(next.getKey(), next.getValue());
            }
        }
        return builder.build();
    }
}
