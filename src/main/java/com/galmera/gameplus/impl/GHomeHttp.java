/*
 * Sends HTTP GET, POST and download requests on background executors and turns each reply into a
 * call on one of three callback kinds. Plain requests sort their parameters by lower-cased key,
 * drop empty values, and attach a common header set; a waiting dialog may be shown and hidden
 * around them. postSecurity first runs a handshake: it fetches a public key, sends the
 * RSA-encrypted random key and device id, and stores the returned token. It then sends the
 * parameters 3DES-encrypted with that random key plus an MD5 signature, and decrypts the reply.
 * Config.RANDOM_KEY, Config.TOKEN, the shakeHanding flag and the requestCallback queue are shared
 * static state, so concurrent secure requests wait for a single handshake in flight.
 */
package com.galmera.gameplus.impl;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.text.TextUtils;

import com.galmera.gameplus.callback.AbstractHttpCallback;
import com.galmera.gameplus.callback.Callback;
import com.galmera.gameplus.callback.GetDataCallback;
import com.galmera.gameplus.callback.HttpCallback;
import com.galmera.gameplus.config.Config;
import com.galmera.gameplus.config.Sandbox;
import com.galmera.gameplus.dialog.WaitingDialog;
import com.google.gson.JsonSyntaxException;
import com.galmera.gameplus.utils.EncoderUtil;
import com.galmera.gameplus.utils.GLRequestExecutor;
import com.galmera.gameplus.utils.GLRequestSingleExecutor;
import com.galmera.gameplus.utils.IMEIUtil;
import com.galmera.gameplus.utils.JsonUtils;
import com.galmera.gameplus.utils.ManifestUtil;
import com.galmera.gameplus.utils.RandomUtil;
import com.galmera.gameplus.utils.ResourceFinder;
import com.galmera.gameplus.utils.StringUtils;
import com.galmera.gameplus.utils.gson.GsonUtil;
import com.galmera.gameplus.utils.log.Log;
import com.galmera.gameplus.utils.network.GLDownloadRequest;
import com.galmera.gameplus.utils.network.GLGetRequest;
import com.galmera.gameplus.utils.network.GLPostRequest;
import com.galmera.gameplus.utils.network.Http;
import com.galmera.gameplus.utils.security.DESUtil;
import com.galmera.gameplus.utils.security.MD5Util;
import com.galmera.gameplus.utils.security.RSAUtil;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class GHomeHttp {

    private static String TOKEN = "";
    private static String RAMDOM_KEY = "";
    /**
     * True from the start of a network handshake until onShakeHandCallback runs; while it is set,
     * further handshake calls queue their callback instead of starting a second exchange.
     */
    private static boolean shakeHanding = false;

    /**
     * Callbacks of secure requests that arrived during a running handshake; onShakeHandCallback
     * calls each with the same result and then empties the list.
     */
    private static List<Callback> requestCallback = new LinkedList<Callback>();

    private static String TAG = "GHomeHttp";

    /**
     * Counters read through getResetkeyCount: the first grows on every resetSecureKey call, the
     * second only through reset(), the third on handshake failures and on server code "18"; any
     * error count above zero adds reason=1 to later handshakes.
     */
    private static int resetkey_count = 0;
    private static int resetkey_byuser_count = 0;
    private static int resetkey_byerror_count = 0;

    /**
     * Delegates to Http; the tag passed to the request methods below is not handed to the request
     * objects they build.
     */
    public static void cancel(Object tag) {
        Http.cancel(tag);
    }

    public static void setTimeout(int connectTimeout, int readTimeout) {
        Http.setTimeout(connectTimeout, readTimeout);
    }

    /**
     * Every public post overload funnels into the private eight-argument post; a String body is
     * sent unchanged, a Map body is sorted and joined first, and silence_state is false unless
     * given.
     */
    public static <T> void post(Object tag, Context context, String url, String params, HttpCallback call) {
        post(tag, context, url, null, params, null, call, false);
    }

    public static <T> void post(Object tag, Context context, String url,
                                Map<String, String> headers, Map<String, String> params,
                                AbstractHttpCallback<T> call) {
        post(tag, context, url, headers, params, call, null, false);
    }

    public static void post(Object tag, Context context, String url,
                            Map<String, String> headers, Map<String, String> params,
                            HttpCallback call) {
        post(tag, context, url, headers, params, null, call, false);
    }

    /**
     * With silence_state true no waiting dialog is shown or hidden for the request.
     */
    public static <T> void post(Object tag, Context context, boolean silence_state, String url, String params, HttpCallback call) {
        post(tag, context, url, null, params, null, call, silence_state);
    }

    public static <T> void post(Object tag, Context context, boolean silence_state, String url,
                                Map<String, String> headers, Map<String, String> params,
                                AbstractHttpCallback<T> call) {
        post(tag, context, url, headers, params, call, null, silence_state);
    }

    public static void post(Object tag, Context context, boolean silence_state, String url,
                            Map<String, String> headers, Map<String, String> params,
                            HttpCallback call) {
        post(tag, context, url, headers, params, null, call, silence_state);
    }

    /**
     * Each public postSecurity overload starts with retry 1, which allows one automatic resend
     * after a code "18" failure, and fills exactly one of the three callback slots.
     */
    public static void postSecurity(Object tag, Context context, String url, Map<String, String> params, GetDataCallback call) {
        Log.debug(TAG, "PostSecurity url = " + url);
        postSecurity(tag, context, false, url, params, 1, null, null, call);
    }

    public static void postSecurity(Object tag, Context context, String url, Map<String, String> params, HttpCallback call) {
        Log.debug(TAG, "PostSecurity url = " + url);
        postSecurity(tag, context, false, url, params, 1, null, call, null);
    }

    public static <T> void postSecurity(Object tag, Context context, String url, Map<String, String> params, AbstractHttpCallback<T> call) {
        Log.debug(TAG, "PostSecurity url = " + url);
        postSecurity(tag, context, false, url, params, 1, call, null, null);
    }

    public static void postSecurity(Object tag, Context context, boolean silence_state, String url, Map<String, String> params, GetDataCallback call) {
        Log.debug(TAG, "PostSecurity url = " + url);
        postSecurity(tag, context, silence_state, url, params, 1, null, null, call);
    }

    public static void postSecurity(Object tag, Context context, boolean silence_state, String url, Map<String, String> params, HttpCallback call) {
        Log.debug(TAG, "PostSecurity url = " + url);
        postSecurity(tag, context, silence_state, url, params, 1, null, call, null);
    }

    public static <T> void postSecurity(Object tag, Context context, boolean silence_state, String url, Map<String, String> params, AbstractHttpCallback<T> call) {
        Log.debug(TAG, "PostSecurity url = " + url);
        postSecurity(tag, context, silence_state, url, params, 1, call, null, null);
    }

    /**
     * Saves the download into the app's private file named by filename; success reports code 0
     * with a null state, failure passes the HTTP status code through.
     */
    public static void download(Object tag, final Context context, String url, String filename, final HttpCallback call) {
        File file = new File(context.getFileStreamPath(filename).toString());
        GLDownloadRequest downloadRequest = new GLDownloadRequest(url, file) {
            @Override
            protected void onSuccess(int statusCode, Map<?, ?> state) {
                Log.debug(TAG, "download success!!!!!!!!!!!");
                if (call != null) {
                    call.callback(0, "", null);
                }
            }

            @Override
            protected void onFailure(int statusCode, Map<?, ?> state) {
                Log.debug(TAG, "download failure!!!!!!!!!!!");
                if (call != null) {
                    call.callback(statusCode, "", null);
                }
            }
        };
        GLRequestExecutor.doAsync(downloadRequest);
    }

    /**
     * The two public get overloads differ only in which callback slot they fill; the other one is
     * passed as null.
     */
    public static <T> void get(Object tag, final Context context, String url, Map<String, String> params, final AbstractHttpCallback<T> call) {
        get(tag, context, url, params, call, null);
    }

    public static void get(Object tag, final Context context, String url, Map<String, String> params, final HttpCallback call) {
        get(tag, context, url, params, null, call);
    }

    /**
     * Builds a query string from the sorted parameters, with empty values dropped and values
     * URL-encoded. Example: {B:"2", a:"1", c:""} becomes url + "?a=1&b=2".
     */
    public static <T> void get(Object tag, final Context context, String url,
                               Map<String, String> params, final AbstractHttpCallback<T> objectCallback,
                               final HttpCallback callback) {
        TreeMap<String, String> map = sortParamsMap(params);

        String p = "";

        if (map != null) {
            p = getHttpRequestStr(map);
        }

        // The "?" is added only when at least one parameter survived, so a null or all-empty map
        // leaves the URL unchanged.
        if (p != null && p.length() > 0) {
            url += "?" + p;
        }

        if (!Sandbox.used) {
            WaitingDialog.showUI(context, ResourceFinder.getStyleId(context, Config.loginStyle));
        }

        GLGetRequest getRequest = new GLGetRequest(context, getRequestCommonHeader(context), url) {
            @Override
            protected void onSuccess(int statusCode, Map<?, ?> state) {
                if (!Sandbox.used) {
                    WaitingDialog.hideUI(context);
                }
                // Success still requires the reply's code field to equal the string "0"; anything
                // else is reported as ERROR_SERVER_RETURN.
                onSuccessResponse(statusCode, state, objectCallback, callback);
            }

            @Override
            protected void onFailure(Map<?, ?> state) {
                if (!Sandbox.used) {
                    WaitingDialog.hideUI(context);
                }
                // A failure state without a code field is reported with ERROR_NETWORK_TIMEOUT as
                // the fallback code.
                onFailedResponse(false, state, objectCallback, callback, null, ErrorCodeUtil.ERROR_NETWORK_TIMEOUT);
            }
        };
        GLRequestExecutor.doAsync(getRequest);
    }

    /**
     * Returns a fresh array in the order total resets, user resets, error resets.
     */
    public static int[] getResetkeyCount() {
        return new int[]{resetkey_count, resetkey_byuser_count, resetkey_byerror_count};
    }

    /**
     * Clears the token and makes a new random key, so the next secure request must run a full
     * handshake.
     */
    public static void reset() {
        resetkey_byuser_count++;
        resetSecureKey();
    }

    /**
     * Joins the sorted map into "k=v&k=v" without URL-encoding, unlike get; a null or empty map
     * gives an empty body.
     */
    private static <T> void post(final Object tag, final Context context, final String url,
                                 final Map<String, String> headers, final Map<String, String> params,
                                 final AbstractHttpCallback<T> callback, final HttpCallback call, final boolean silence_state) {
        TreeMap<String, String> map = sortParamsMap(params);

        String p = "";
        if (map != null) {
            p = postMap2Str(map);
        }

        post(tag, context, url, headers, p, callback, call, silence_state);
    }

    /**
     * Core plain POST: the body goes out as given with an empty signature, and the common headers
     * are read at call time, so X-TOKEN is whatever Config.TOKEN holds then.
     */
    private static <T> void post(final Object tag, final Context context, final String url,
                                 final Map<String, String> headers, final String params,
                                 final AbstractHttpCallback<T> callback, final HttpCallback call, final boolean silence_state) {

        Log.debug(TAG, "post url = " + url);

        if (!silence_state && !Sandbox.used) {
            WaitingDialog.showUI(context, ResourceFinder.getStyleId(context, Config.loginStyle));
        }

        GLRequestExecutor.doAsync(new GLPostRequest(context, getRequestCommonHeader(context), url, params, "") {
            @Override
            protected void onSuccess(int statusCode, Map<?, ?> state) {

                if (!silence_state) {
                    WaitingDialog.hideUI(context);
                }

                // The server's code field must be exactly the string "0"; a missing state or code
                // also counts as a server-return failure.
                if (state == null || state.get("code") == null || !("0").equals(state.get("code"))) {
                    onFailedResponse(false, state, callback, call, null, ErrorCodeUtil.ERROR_SERVER_RETURN);
                    return;
                }

                // The typed callback gets the data string parsed to its type only when both exist;
                // otherwise the HttpCallback receives the raw reply map.
                if (state.get("data") != null && callback != null) {
                    handleResponse(statusCode, "", (String) state.get("data"), callback);
                } else if (call != null) {
                    call.callback(statusCode, "", state);
                }
            }

            @Override
            protected void onFailure(Map<?, ?> state) {
                if (!silence_state) {
                    WaitingDialog.hideUI(context);
                }

                onFailedResponse(false, state, callback, call, null, ErrorCodeUtil.ERROR_NETWORK_TIMEOUT);
            }
        });
    }

    /**
     * Same flow as the core post, except that the caller supplies a precomputed signature and the
     * HttpCallback receives the server's message instead of an empty one.
     */
    public static <T> void postSign(final Object tag, final Context context, final String url,
                                    final Map<String, String> headers, final String params, final String sign,
                                    final AbstractHttpCallback<T> callback, final HttpCallback call, final boolean silence_state) {

        Log.debug(TAG, "post url = " + url);

        if (!silence_state && !Sandbox.used) {
            WaitingDialog.showUI(context, ResourceFinder.getStyleId(context, Config.loginStyle));
        }

        GLRequestExecutor.doAsync(new GLPostRequest(context, getRequestCommonHeader(context), url, params, sign) {
            @Override
            protected void onSuccess(int statusCode, Map<?, ?> state) {

                if (!silence_state) {
                    WaitingDialog.hideUI(context);
                }

                if (state == null || state.get("code") == null || !("0").equals(state.get("code"))) {
                    onFailedResponse(false, state, callback, call, null, ErrorCodeUtil.ERROR_SERVER_RETURN);
                    return;
                }

                if (state.get("data") != null && callback != null) {
                    handleResponse(statusCode, "", (String) state.get("data"), callback);
                } else if (call != null) {
                    call.callback(statusCode, (String) state.get("message"), state);
                }
            }

            @Override
            protected void onFailure(Map<?, ?> state) {
                if (!silence_state) {
                    WaitingDialog.hideUI(context);
                }
                onFailedResponse(false, state, callback, call, null, ErrorCodeUtil.ERROR_NETWORK_TIMEOUT);
            }
        });
    }

    /**
     * Secure POST: handshake, then sign and encrypt the parameters, send, and decrypt the reply;
     * retry counts the resends still allowed after a code "18" failure.
     */
    private static <T> void postSecurity(final Object tag, final Context context, final boolean silence_state, final String url, final Map<String, String> params, final int retry, final AbstractHttpCallback<T> callback, final HttpCallback call, final GetDataCallback dataCallback) {

        // params must not be null here, because toString is called on it before any check.
        Log.debug(TAG, "PostSecurity url = " + url + ",params = " + params.toString());

        if (!silence_state && !Sandbox.used) {
            WaitingDialog.showUI(context, ResourceFinder.getStyleId(context, Config.loginStyle));
        }

        // The handshake callback runs at once when a key and token already exist, otherwise after
        // the network exchange or a queued wait.
        handshake(context, new Callback() {
            @Override
            public void callback(Map<?, ?> state) {
                // A failed handshake ends the request here with ERROR_NETWORK_TIMEOUT as the
                // fallback code, and no POST is sent.
                if (state == null || state.get("code") == null || !("0").equals(state.get("code"))) {
                    if (!silence_state) {
                        WaitingDialog.hideUI(context);
                    }

                    onFailedResponse(false, state, callback, call, dataCallback, ErrorCodeUtil.ERROR_NETWORK_TIMEOUT);
                    return;
                }

                TreeMap<String, String> map = sortParamsMap(params);

                String params_post = "";
                String sign_post = "";

                if (map != null) {
                    // The signature is taken over the sorted, unencoded values followed by the
                    // random key, then upper-cased, so the server can check it with the same key.
                    sign_post = sign(Config.RANDOM_KEY, map).toUpperCase();
                    // The body is the URL-encoded query string encrypted with the same random key;
                    // an encryption error leaves it empty.
                    params_post = getHttpPostStr(Config.RANDOM_KEY, map);
                }

                // Headers are built after the handshake so that X-TOKEN carries the token it just
                // stored.
                Map<String, String> head = getRequestCommonHeader(context);

                GLRequestExecutor.doAsync(new GLPostRequest(context, head, url, params_post, sign_post) {
                    @Override
                    protected void onSuccess(int statusCode, Map<?, ?> state) {
                        if (!silence_state) {
                            WaitingDialog.hideUI(context);
                        }

                        // The reply's data is decrypted with the current random key; if decryption
                        // throws, result stays "", which handleResponse turns into
                        // ERROR_SERVER_RETURN for typed callbacks.
                        String data = (String) state.get("data");
                        String message = (String) state.get("message");
                        String result = "";
                        try {
                            result = DESUtil.des3decrypt(data, Config.RANDOM_KEY);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        Log.debug(TAG, "request = " + url + ",response = " + result);

                        onSuccessResponse(statusCode, message, state, result, callback, call, dataCallback);
                    }

                    @Override
                    protected void onFailure(Map<?, ?> state) {
                        if (!silence_state) {
                            WaitingDialog.hideUI(context);
                        }

                        // A false result means the key was reset and one more attempt is allowed
                        if (!onFailedResponse(retry > 0, state, callback, call, dataCallback, ErrorCodeUtil.ERROR_NETWORK_TIMEOUT)) {
                            // Trace: the first attempt has retry 1, so force is true; a code "18"
                            // failure returns false and resends with retry 0. On that resend force
                            // is false, so a second failure goes to the callback. The key was
                            // reset, so the resend handshakes again.
                            postSecurity(tag, context, silence_state, url, params, retry - 1, callback, call, dataCallback);
                        }
                    }
                });
            }
        });
    }

    /**
     * The flag is cleared before any callback runs, so a callback can start a new handshake. The
     * first caller is notified first, then the queued callers in arrival order, all with the same
     * state.
     */
    private static void onShakeHandCallback(Callback callback, Map<?, ?> state) {
        shakeHanding = false;
        callback.callback(state);

        Callback call;
        for (int i = 0; i < requestCallback.size(); i++) {
            call = requestCallback.get(i);
            if (call != null) {
                call.callback(state);
            }
        }

        requestCallback.clear();
    }

    // Fetches the server public key, sends the RSA-encrypted random key and stores the returned token
    private static void handshake(final Context context, final Callback callback) {

        Log.debug(TAG, "handshake");

        // Both arguments are required; a null for either throws IllegalArgumentException before
        // any state changes.
        if (context == null || callback == null) {
            throw new IllegalArgumentException("Parameter is null.");
        }

        // When both a random key and a token exist, the callback gets a synthetic code "0" state
        // at once and no request is sent.
        if (StringUtils.isNull(Config.RANDOM_KEY) || StringUtils.isNull(Config.TOKEN)) {
            Log.debug(TAG, "shakeHanding");
        } else {
            Map<String, String> state = new HashMap<String, String>();
            state.put("code", "0");
            state.put("message", "");
            state.put("data", "{\"token\" : " + Config.TOKEN + "}");
            callback.callback(state);
            return;
        }

        // A handshake is already running, so this caller waits in the queue for its result.
        if (shakeHanding) {
            requestCallback.add(callback);
            return;
        }

        Log.debug(TAG, "shakeHanding now...");

        shakeHanding = true;

        // Starting with a new random key and an empty token means the server receives a key it has
        // not seen before.
        resetSecureKey();

        final Map<String, String> state = new HashMap<String, String>();
        state.put("code", "1");
        state.put("message", "");
        state.put("data", "");

        Log.debug(TAG, "handshake getPublicKey");

        Map<String, String> head = getRequestCommonHeader(context);

        // Step one asks for the server's public key; its headers carry the empty token set just
        // above.
        String url = RequestConstant.getPublickeyUrl();

        GLRequestExecutor.doAsync(new GLPostRequest(context, head, url, "", "") {
            @Override
            protected void onSuccess(int statusCode, Map<?, ?> state) {
                // Any non-"0" reply counts as an error reset and hands that reply to every waiting
                // caller.
                if (state == null || state.get("code") == null || !("0").equals(state.get("code"))) {
                    resetkey_byerror_count++;
                    resetSecureKey();
                    onShakeHandCallback(callback, state);
                    return;
                }

                // The data field holds JSON whose "key" value is the public key used for the RSA
                // step.
                String keykey = (String) state.get("data");
                String key = JsonUtils.getValue(keykey, "key");
                String id = IMEIUtil.getDeviceIdAndroidId(context);
                // The payload has the form randkey=<encoded key>&deviceid=<encoded id>, with
                // "&reason=1" appended once any error reset has been counted; the counter is never
                // lowered here.
                String randkey = "randkey=" + EncoderUtil.encode(Config.RANDOM_KEY);

                String data = randkey + "&deviceid=" + EncoderUtil.encode(id);

                if (resetkey_byerror_count > 0) {
                    data += "&reason=1";
                }

                data = RSAUtil.rsaEncrypt(data, key);

                Log.info("RSA", "keykey " + key);
                Log.info("RSA", "deviceid " + id);

                Map<String, String> head = getRequestCommonHeader(context);

                String url = RequestConstant.getHandShakeUrl();

                // Step two sends the RSA-encrypted payload through GLRequestSingleExecutor, not
                // the GLRequestExecutor used elsewhere in this class.
                GLRequestSingleExecutor.doAsync(new GLPostRequest(context, head, url, data, "") {
                    @Override
                    protected void onSuccess(int statusCode, Map<?, ?> state) {
                        if (state == null || state.get("code") == null || !("0").equals(state.get("code"))) {
                            resetkey_byerror_count++;
                            resetSecureKey();
                            onShakeHandCallback(callback, state);
                            return;
                        }

                        // The reply data is 3DES-encrypted with the random key this client just
                        // sent; its "token" value becomes Config.TOKEN, which later headers send
                        // as X-TOKEN.
                        String data = (String) state.get("data");
                        try {
                            String info = DESUtil.des3decrypt(data, Config.RANDOM_KEY);

                            Config.TOKEN = JsonUtils.getValue(info, "token");

                            Map<String, String> tokenState = new HashMap<String, String>();
                            tokenState.put("code", "0");
                            tokenState.put("message", "");
                            tokenState.put("data", "{\"token\" : " + Config.TOKEN + "}");

                            onShakeHandCallback(callback, state);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Waiting callers are still notified when decryption throws, so none
                            // stays queued.
                            onShakeHandCallback(callback, state);
                        }
                    }

                    @Override
                    protected void onFailure(Map<?, ?> state) {
                        // A network failure in step two resets the key as an error, so the next
                        // secure request starts a fresh handshake.
                        resetkey_byerror_count++;
                        resetSecureKey();
                        onShakeHandCallback(callback, state);
                    }
                });
            }

            @Override
            protected void onFailure(Map<?, ?> state) {
                // Same handling as a rejected reply: an error reset, then every waiting caller
                // receives the failure state.
                resetkey_byerror_count++;
                resetSecureKey();
                onShakeHandCallback(callback, state);
            }
        });
    }

    /**
     * Joins entries in key order as key=encodedValue separated by "&", skipping empty values.
     * Example: {a:"x y", b:""} gives "a=" plus the encoding of "x y".
     */
    private static String getHttpRequestStr(TreeMap<String, String> map) {
        String retStr = "";
        StringBuilder buffer = new StringBuilder();
        String key = null;
        String value = null;

        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (TextUtils.isEmpty(entry.getValue())) {
                continue;
            }

            key = entry.getKey();
            value = entry.getValue();
            buffer.append(key).append("=").append(EncoderUtil.encode(value)).append("&");
        }

        retStr = buffer.toString();
        // Removes the trailing "&"; with no usable entries the result is "".
        if (retStr.length() > 0) {
            retStr = retStr.substring(0, retStr.length() - 1);
        }

        return retStr;
    }

    /**
     * Builds the same encoded query string as getHttpRequestStr and then encrypts it with randkey;
     * on an encryption error it returns "" instead of throwing.
     */
    private static String getHttpPostStr(String randkey, TreeMap<String, String> map) {
        String retStr = "";
        StringBuilder buffer = new StringBuilder();
        String key = null;
        String value = null;

        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (TextUtils.isEmpty(entry.getValue())) {
                continue;
            }
            key = entry.getKey();
            value = entry.getValue();
            buffer.append(key).append("=").append(EncoderUtil.encode(value)).append("&");
        }

        retStr = buffer.toString();
        if (retStr.length() > 0) {
            retStr = retStr.substring(0, retStr.length() - 1);
        }

        try {
            retStr = DESUtil.des3encrypt(retStr, randkey);
        } catch (Exception e) {
            e.printStackTrace();
            retStr = "";
        }

        return retStr;
    }

    /**
     * Returns null for a null or empty map; otherwise keys are lower-cased and empty or null
     * values dropped, so the result can be an empty TreeMap. When two keys differ only in case,
     * the entry the source map yields last wins.
     */
    private static TreeMap<String, String> sortParamsMap(Map<String, String> params) {
        if (params == null || params.size() == 0) {
            return null;
        }

        TreeMap<String, String> map = new TreeMap<String, String>();
        String key = null;
        String value = null;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (TextUtils.isEmpty(entry.getValue())) {
                continue;
            }

            key = entry.getKey().toLowerCase();
            value = entry.getValue();
            map.put(key, value);
        }

        return map;
    }

    /**
     * Emptying the token makes the next handshake call go to the network, because its fast path
     * needs both a key and a token.
     */
    private static void resetSecureKey() {
        resetkey_count++;

        Config.RANDOM_KEY = RandomUtil.getRandomKey();
        Config.TOKEN = "";
    }

    /**
     * Builds key=value pairs in sorted order without URL-encoding, appends the key, lower-cases
     * the whole string and hashes it. Example: {b:"2", a:"1"} with key "K" hashes "a=1&b=2k".
     */
    private static String sign(String key, Map<String, String> params) {

        TreeMap<String, String> map = sortParamsMap(params);

        StringBuilder buffer = new StringBuilder();

        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                buffer.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
            }
        }

        String authStr = buffer.toString();
        if (authStr.length() > 0) {
            authStr = authStr.substring(0, authStr.length() - 1);
        }
        authStr += key;
        authStr = authStr.toLowerCase();
        return MD5Util.md5(authStr);
    }

    /**
     * Example: {B:"2", a:"1"} gives "a=1&b=2"; values are neither encoded nor lower-cased.
     */
    private static String postMap2Str(Map<String, String> params) {

        TreeMap<String, String> map = sortParamsMap(params);

        StringBuilder buffer = new StringBuilder();

        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                buffer.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
            }
        }

        String retStr = buffer.toString();

        return retStr.length() > 0 ? retStr.substring(0, retStr.length() - 1) : retStr;
    }

    /**
     * Values are read from Config on every call, so changes take effect on the next request. If
     * any lookup throws, the headers put so far are still returned. The group and GPOP headers are
     * sent only when non-empty.
     */
    private static Map<String, String> getRequestCommonHeader(Context context) {
        Map<String, String> headers = new HashMap<String, String>();
        try {
            headers.put("X-APP-ID", Config.APP_ID);
            headers.put("X-PLATFORM", "0");
            headers.put("X-CHANNEL", ManifestUtil.getApplicationSuperChannel());
            headers.put("X-APPLICATION-CHANNEL", ManifestUtil.getApplicationChannel());
            headers.put("X-TOKEN", Config.TOKEN);
            headers.put("X-APP-VERSION", Config.APP_VERSION);
            headers.put("X-SDK-VERSION", Config.SDK_VERSION);
            headers.put("X-CHANNEL-INFO", Config.CHANNEL_SDK_VERSION);
            headers.put("X-HTTP-ENGINE", Config.GAME_ENGINE);
            headers.put("X-AREA", Config.AREA_ID);
            headers.put("X-PROMOTERID", Config.PROMOTERID);
            headers.put("HTTP_X_FLOW_ID", Config.FLOW_ID);
            headers.put("X-DEVICEID", IMEIUtil.getDeviceIdAndroidId(context));
            headers.put("X-DeviceType", String.valueOf(getDeviceType(context)));
            if (Config.GROUP_ID != null && Config.GROUP_ID.length() > 0) {
                headers.put("X-GROUPID", Config.GROUP_ID);
            }
            if (Config.GPOP_GUID != null && !Config.GPOP_GUID.equals("")) {
                headers.put("X-GPOP-GUID", Config.GPOP_GUID);
            }
        } catch (Exception e) {
            Log.debug(TAG, "set headers error: " + e.getMessage());
        }
        return headers;
    }

    /**
     * Config.DEVICE_TYPE caches the result, with -1 meaning not yet computed: 1 when
     * checkSimulator reports no gravity sensor, otherwise 0.
     */
    private static int getDeviceType(Context context) {
        if (Config.DEVICE_TYPE != -1) {
            return Config.DEVICE_TYPE;
        }
        Config.DEVICE_TYPE = checkSimulator(context) ? 1 : 0;
        return Config.DEVICE_TYPE;
    }

    private static boolean checkSimulator(Context context) {
        // The only test is whether the device has a default gravity sensor.
        SensorManager sensorMgr = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorMgr.getDefaultSensor(Sensor.TYPE_GRAVITY);
        if (sensor == null) {
            Log.debug(TAG, "checkSimulator true");
            return true;
        }
        Log.debug(TAG, "checkSimulator false");
        return false;
    }

    /**
     * Returns false only when force is set and the code is "18"; then no callback runs, so the
     * caller can resend. Code "18" resets the key even when not forced. Example: state {code:"5"}
     * with no message reports 5 using the fallback code's text.
     */
    private static <T> boolean onFailedResponse(boolean force, Map<?, ?> state, AbstractHttpCallback<T> objectCallback, HttpCallback callback, GetDataCallback dataCallback, String code) {
        if (state == null || state.get("code") == null) {
            onFailedCallback(code, "", objectCallback, callback, dataCallback);
        } else {
            String c = (String) state.get("code");
            if (("18").equals(c)) {
                resetkey_byerror_count++;
                resetSecureKey();

                if (force) {
                    return false;
                }
            }

            String m = (String) state.get("message");

            if (m == null) {
                m = ErrorCodeUtil.getMessageByErrorCode(code, "");
            }

            onFailedCallback(c, m, objectCallback, callback, dataCallback);
        }

        return true;
    }

    /**
     * The first non-null callback wins, in the order typed, HttpCallback, GetDataCallback; code
     * must be a decimal integer string because Integer.valueOf parses it.
     */
    private static <T> void onFailedCallback(String code, String message, AbstractHttpCallback<T> objectCallback, HttpCallback callback, GetDataCallback dataCallback) {
        if (objectCallback != null) {
            objectCallback.callback(Integer.valueOf(code), ErrorCodeUtil.getMessageByErrorCode(code, message), null);
        } else if (callback != null) {
            callback.callback(Integer.valueOf(code), ErrorCodeUtil.getMessageByErrorCode(code, message), null);
        } else if (dataCallback != null) {
            dataCallback.callback(Integer.valueOf(code), ErrorCodeUtil.getMessageByErrorCode(code, message), "");
        }
    }

    /**
     * A non-zero status code replaces the message with the text for that code; the first non-null
     * callback then receives the decrypted result or the raw state.
     */
    private static <T> void onSuccessResponse(int statusCode, String message, Map<?, ?> state, String result, AbstractHttpCallback<T> objectCallback, HttpCallback callback, GetDataCallback dataCallback) {

        if (statusCode != 0) {
            if (message == null) {
                message = "";
            }

            message = ErrorCodeUtil.getMessageByErrorCode("" + statusCode, message);
        }

        if (objectCallback != null) {
            handleResponse(statusCode, message, result, objectCallback);
        } else if (callback != null) {
            callback.callback(statusCode, message, state);
        } else if (dataCallback != null) {
            dataCallback.callback(statusCode, message, result);
        }
    }

    /**
     * Used by get: it applies the same code "0" check and callback choice as the plain post
     * handlers.
     */
    private static <T> void onSuccessResponse(int statusCode, Map<?, ?> state, AbstractHttpCallback<T> objectCallback, HttpCallback callback) {
        if (state == null || state.get("code") == null || !("0").equals(state.get("code"))) {
            onFailedResponse(false, state, objectCallback, callback, null, ErrorCodeUtil.ERROR_SERVER_RETURN);
            return;
        }

        if (state.get("data") != null && objectCallback != null) {
            handleResponse(statusCode, "", (String) state.get("data"), objectCallback);
        } else if (callback != null) {
            callback.callback(statusCode, "", state);
        }
    }

    private static void onGetResponse(String response, HttpCallback call) {

        Log.debug(TAG, "onGetResponse");

        Map<?, ?> objMap = JsonUtils.bindDataToModel(response);

        if (objMap == null) {
            onFailedResponse(false, objMap, null, call, null, ErrorCodeUtil.ERROR_SERVER_RETURN);
        } else if (((String) objMap.get("code")).equals("0")) {
            if (call != null) {
                call.callback(0, "", objMap);
            }
        } else {
            onFailedResponse(false, objMap, null, call, null, ErrorCodeUtil.ERROR_SERVER_RETURN);
        }
    }

    /**
     * A null or blank result goes straight to the typed callback as ERROR_SERVER_RETURN, and
     * nothing is parsed.
     */
    private static <T> void handleResponse(int statusCode, String message, final String result, final AbstractHttpCallback<T> callback) {
        Log.debug(TAG, "result = " + result);

        if (result == null || TextUtils.isEmpty(result.trim())) {
            callback.callback(Integer.parseInt(ErrorCodeUtil.ERROR_SERVER_RETURN), ErrorCodeUtil.getMessageByErrorCode(ErrorCodeUtil.ERROR_SERVER_RETURN, ""), null);
            return;
        }

        try {
            // The target type comes from the callback itself, so the JSON is parsed into whatever
            // type the callback was declared with.
            Type type = callback.getGenericType();

            Object retData = GsonUtil.fromJson(result, type);
            // A parse that yields null is treated like malformed JSON, so it reaches the same
            // error callback; only JsonSyntaxException is caught, and other exceptions propagate.
            if (retData == null) {
                throw new JsonSyntaxException("Error format.");
            }

            callback.callback(statusCode, message, (T) retData);
        } catch (JsonSyntaxException e) {
            Log.error(TAG, e.getMessage());
            e.printStackTrace();
            callback.callback(Integer.valueOf(ErrorCodeUtil.ERROR_SERVER_RETURN), ErrorCodeUtil.getMessageByErrorCode(ErrorCodeUtil.ERROR_SERVER_RETURN, ""), null);
        }
    }

}
