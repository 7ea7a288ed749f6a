/*
 * Sends a form-encoded POST body on the shared OkHttp client, with the caller's headers plus an
 * X-SIGNATURE header when a signature is given. It maps a JSON reply through
 * JsonUtils.bindDataToModel. Only a reply whose code is exactly "0" reaches onSuccess; every other
 * outcome calls onFailure, with the parsed map when there is one. Both callbacks are posted to the
 * main looper and do nothing until a subclass overrides them. Each outcome except a reply that
 * cannot be bound to a map is reported with its elapsed time through HttpUtil.reportTimeCostNew.
 */
package com.galmera.gameplus.utils.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.galmera.gameplus.log.LogDebugger;
import com.galmera.gameplus.utils.JsonUtils;
import com.galmera.gameplus.utils.StringUtils;
import com.galmera.gameplus.utils.log.Log;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class GLPostRequest implements OkHttpRequestBase {
    private static final String TAG = "OkHttpGLPostRequest";

    private String uri;
    private String postStr;
    private String signStr;
    private Map<String, String> response;
    public final static String POST = "post";

    private Map<String, String> headers;
    private Context context = null;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public GLPostRequest(Context context, Map<String, String> headers, String uri, String postStr, String signStr)
    {
        response = null;
        this.postStr = "";
        this.signStr = "";
        this.context = null;

        this.context = context;
        this.headers = headers;
        this.uri = uri;
        this.postStr = postStr;
        this.signStr = signStr;
    }

    protected void onSuccess(int code, Map<?, ?> data) {

    }

    protected void onFailure(Map<?, ?> data) {

    }

    protected void onSuccessOnUI(final int code, final Map<?, ?> data) {

        this.mHandler.post(new Runnable() {
            @Override
            public void run() {
                onSuccess(code, data);
            }
        });
    }

    protected void onFailureOnUI(final Map<?, ?> data) {

        this.mHandler.post(new Runnable() {
            @Override
            public void run() {
                onFailure(data);
            }
        });
    }

    @Override
    public void doRequest() {
        // The string is sent as given, so postStr must already be form-encoded text such as
        // a=1&b=2.
        RequestBody body = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"), postStr);

        Request.Builder builder = new Request.Builder();
        builder.url(uri);

        builder.post(body);

        builder.headers(getHeaders());
        Request request = builder.build();

        // Declared final so the anonymous callback can read it; elapsed time is measured from just
        // before the call is enqueued.
        final long startTimestamp = System.currentTimeMillis();
        OkHttpClientInstance.getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.debug(TAG, "okhttp request return fail uri: " + uri);
                // Network errors are reported with result 0 and the exception message as the
                // message argument.
                HttpUtil.reportTimeCostNew(context, uri, postStr, "", "", e.getMessage(), startTimestamp, "", 0);
                onFailureOnUI(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String returnString = null;
                if(response.body() != null) {
                    returnString = response.body().string();
                }
                Log.debug(TAG, "HTTP POST:" + uri + ", responseCode" + response.code() + ", Response string:" + returnString);

                // A null body, or text not wrapped in { and }, fails with null data.
                if(returnString == null || !returnString.startsWith("{") || !returnString.endsWith("}"))
                {
                    LogDebugger.exception("response data is not json format.");
                    onFailureOnUI(null);
                    HttpUtil.reportTimeCostNew(context, uri, postStr, "", "", "response data is not json format." , startTimestamp, "", 0);
                    return ;
                }
                Map<?, ?> data = JsonUtils.bindDataToModel(returnString);
                if(data == null)
                {
                    onFailureOnUI(null);
                }
                else
                {
                    String code = (String)data.get("code");
                    // nextAction is not checked here, unlike in GLGetRequest: a missing code, or
                    // any code other than "0", goes to onFailure with the parsed map.
                    if(code == null || !code.equals("0") )
                    {
                        onFailureOnUI(data);
                        HttpUtil.reportTimeCostNew(context, uri, postStr, "", "", "request response fail" , startTimestamp, "", 0);
                    }
                    else
                    {
                        // Only the success path passes the raw reply, the code, the message and
                        // the HTTP status to the report.
                        HttpUtil.reportTimeCostNew(context, uri, postStr, returnString, code, (String)data.get("message"), startTimestamp, response.code()+"", 0);
                        int iCode = 0;
                        if(!StringUtils.isNull(code))
                        {
                            // In this branch code is always "0", so iCode ends as 0 and onSuccess
                            // always receives 0.
                            iCode = Integer.parseInt(code);
                        }
                        onSuccessOnUI(iCode, data);
                    }
                }
            }
        });
    }

    private Headers getHeaders()
    {
        Headers.Builder builder = new Headers.Builder();
        if(headers != null && headers.size() > 0) {
            Iterator<Map.Entry<String, String>> iterator = headers.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> next = iterator.next();
                if (next.getValue() == null)
                    continue;
                // A header name or value that OkHttp rejects is logged and skipped, and the
                // request still goes ahead.
                try {
                    builder.add(next.getKey(), next.getValue());
                } catch (Exception e) {
                    Log.error(TAG, "add header error");
                }
            }
        }
        // The signature is appended after the caller's headers, so it is sent even when the map
        // already holds an X-SIGNATURE entry.
        if (signStr != null)
        {
            builder.add("X-SIGNATURE", signStr);
        }
        Headers headers = builder.build();
        Log.debug(TAG, "headers: " + headers);
        return headers;
    }
}
