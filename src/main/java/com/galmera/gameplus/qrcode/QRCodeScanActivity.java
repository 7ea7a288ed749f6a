/*
 * Runs a full-screen camera scanner that decodes a QR code, reads a scan type and a codeKey from
 * its query string, and sends the key to a backend. A "pay" code is signed and posted to the
 * confirm-pay URL, and on success the returned order fields go to GHome pay. A "login" code is
 * posted unsigned to the scan-result URL, and on success this activity closes and a login confirm
 * dialog opens with the returned prompt. Failures, the close button and the back key report
 * through GHomeApiBase.doCallback, using the activity and callback held in QRCodeStaticField. The
 * camera starts in onStart, stops in onStop, and the scanner view is released in onDestroy.
 */
package com.galmera.gameplus.qrcode;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zbar.ZBarView;

import com.velrizo.sdk.GHome;
import com.velrizo.sdk.common.BaseActivity;
import com.velrizo.sdk.common.Constants;
import com.velrizo.sdk.common.GHomeApiBase;
import com.galmera.gameplus.GamePlus;
import com.galmera.gameplus.callback.HttpCallback;
import com.galmera.gameplus.config.Config;
import com.galmera.gameplus.utils.EncoderUtil;
import com.galmera.gameplus.utils.ResourceFinder;
import com.galmera.gameplus.utils.SignUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the scanner view's delegate, so decoded text arrives in onScanQRCodeSuccess
 * and camera failures arrive in onScanQRCodeOpenCameraError.
 */
public class QRCodeScanActivity extends BaseActivity implements QRCodeView.Delegate {
    private static final String TAG = QRCodeScanActivity.class.getSimpleName();
    /**
     * Bound in onCreate from the layout as a ZBarView; the lifecycle and scan methods all
     * dereference it, so onCreate must have completed first.
     */
    private QRCodeView mQRCodeView;
    /**
     * Runs on the main looper; it re-arms scanning 500 ms after each decode, and it is cleared
     * when a well-formed login or pay key is found.
     */
    private Handler mHandler;
    /**
     * Holds the value of the first query parameter and is kept across scans, so a later code whose
     * first parameter is empty reuses the previous type.
     */
    private String mScanType;
    /**
     * Read again inside the pay callback, where it goes into the GHOME_CODE_KEY field of the pay
     * extension JSON.
     */
    private String mCodeKey;
    /**
     * Prompt text from the scan-result response, handed to the login confirm dialog with the code
     * key.
     */
    private String mPromote = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window flags are set before super.onCreate so the layout can extend behind the system
        // bars; on API 28 and above the cutout mode also lets content draw into the short-edge
        // notch area.
        if (getWindow() != null) {
            if (getWindow().getDecorView() != null) {
                int systemUI = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                getWindow().getDecorView().setSystemUiVisibility(systemUI);
                if (Build.VERSION.SDK_INT >= 28) {//Android P
                    WindowManager.LayoutParams params = getWindow().getAttributes();
                    //设置显示到刘海区域
                    params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                    getWindow().setAttributes(params);
                }
            }
        }
        super.onCreate(savedInstanceState);
        // Layout and view ids are looked up by name through ResourceFinder instead of generated R
        // constants.
        setContentView(ResourceFinder.getLayoutId(this, "gl_qrcodescan_activity"));

        mQRCodeView = (ZBarView) findViewById(ResourceFinder.getId(this, "zbarview"));
        mQRCodeView.setDelegate(this);
        mQRCodeView.changeToScanQRCodeStyle();
        // Restricts decoding to the visible scan box, so codes elsewhere in the camera frame are
        // ignored.
        mQRCodeView.getScanBoxView().setOnlyDecodeScanBoxArea(true);

        mHandler = new Handler(getMainLooper());
        TextView closeView = (TextView) findViewById(ResourceFinder.getId(this, "btn_close"));
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishes first and then reports cancellation with code -10869640 and an empty
                // qrdata; unlike the back-key path, no respcode entry is sent.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final Map<String, String> params = new HashMap<>();
                        params.put("qrdata", "");
                        finish();
                        GHomeApiBase.doCallback(QRCodeStaticField.qrcodeActivity, QRCodeStaticField.qrcodeCallback, -10869640, "二维码扫描取消", params);
                    }
                });

            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The camera opens on every start and closes in onStop, so returning from the background
        // resumes scanning.
        mQRCodeView.startCamera();
        mQRCodeView.startSpotAndShowRect();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Releases the scanner's resources before the base class tears the activity down.
        mQRCodeView.onDestroy();
        super.onDestroy();
    }

    /**
     * Gives a 200 ms vibration as feedback for a successful decode; it is skipped when no vibrator
     * service is available.
     */
    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(200);
        }
    }

    @Override
    protected void onStop() {
        mQRCodeView.stopCamera();
        super.onStop();
    }

    @Override
    public void onScanQRCodeSuccess(String qrcodeString) {
        Log.i(TAG, "QRCodeScanActivity.onScanQRCodeSuccess() -> qrcodeString : " + qrcodeString + "\n");
        vibrate();

        // Re-arms detection after 500 ms so the next code can be read; a well-formed login or pay
        // key cancels this restart further down.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mQRCodeView.startSpot();
            }
        }, 500);

        // Splits on a literal question mark, so "x?type=login&codeKey=ab" yields "x" and
        // "type=login&codeKey=ab"; text with no question mark yields a single part.
        String[] splitHttp = qrcodeString.split("[?]");
        String scanUrl;
        String params = null;
        // Without a query string the scan is reported as error -10869639 and processing stops,
        // while the delayed restart above still resumes scanning.
        if (splitHttp.length < 2) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final Map<String, String> params = new HashMap<>();
                    params.put("respcode", "");
                    params.put("qrdata", Constants.getErrorMsg(-10869639));
                    GHomeApiBase.doCallback(QRCodeStaticField.qrcodeActivity, QRCodeStaticField.qrcodeCallback, -10869639, Constants.getErrorMsg(-10869639), params);
                }
            });
            return;
        } else {
            scanUrl = splitHttp[0];
            // Parameters are read by position only: the first gives the type and the second must
            // be codeKey. With fewer than two, params stays null and one of the error reports
            // below is sent.
            String[] splitParams = splitHttp[1].split("[&]");
            if (splitParams.length >= 2) {
                if (splitParams[0] != null && !splitParams[0].equals("")) {
                    String[] scanTypeArray = splitParams[0].split("=");
                    // A first parameter with no "=" sets the type to "unknown", which then falls
                    // into the final error report.
                    mScanType = scanTypeArray.length >= 2 ? scanTypeArray[1] : "unknown";
                }
                params = splitParams[1];//codeKey=xx
            }
        }
        // Only "login" and "pay" reach the backend; any other type is reported as error -10869639.
        if ("login".equals(mScanType) || "pay".equals(mScanType)) {
            String[] paramsData = new String[]{};
            if (params != null) {
                paramsData = params.split("=");
            }
            // The key must split into exactly two parts named codeKey: "codeKey=ab" passes, while
            // "codeKey=a=b" or "key=ab" is reported as an error.
            if (paramsData.length == 2 && paramsData[0].equals("codeKey")) {
                mCodeKey = paramsData[1];
                // Removes the pending 500 ms restart so nothing is decoded while the request runs;
                // the failure callbacks call startSpot to resume.
                mHandler.removeCallbacksAndMessages(null);//请求期间不再识别
                //判断是扫码登录还是扫码支付
                if (mScanType.equals("pay")) {

                    // The signed string holds the raw extend value, while the posted body passes
                    // the same value through EncoderUtil.encode.
                    String data = "codeKey=" + mCodeKey + "&qrcodeExtend=" + QRCodeStaticField.qrcodeExtend;
                    String signData = SignUtil.sign(Config.RANDOM_KEY, data);//支付请求需要签名

                    GamePlus.my_doPostRequest(this, this,
                            QRCodeStaticField.getConfirmPayQRCodeUrl(),
                            "codeKey=" + mCodeKey + "&qrcodeExtend=" + EncoderUtil.encode(QRCodeStaticField.qrcodeExtend),
                            signData,
                            new HttpCallback() {
                                @Override
                                public void callback(int code, String msg, Map<?, ?> map) {
                                    // On success the "data" string is parsed as JSON; optString
                                    // returns an empty string for any missing field instead of
                                    // throwing.
                                    if (code == 0) {//成功
                                        try {
                                            String dataStr = (String) map.get("data");
                                            JSONObject data = new JSONObject(dataStr);
                                            String orderId = data.optString("gameOrder");
                                            String areaId = data.optString("areaId");
                                            String productId = data.optString("productId");
                                            final String extend = data.optString("ext");

                                            // The pay call runs on the UI thread with the code key
                                            // and the server's ext wrapped as JSON, and then this
                                            // activity finishes.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    JSONObject extjson = new JSONObject();
                                                    try {
                                                        extjson.put("GHOME_CODE_KEY", mCodeKey);
                                                        extjson.put("GHOME_EXTEND", extend);
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                    GHome.getInstance().pay(QRCodeStaticField.qrcodeActivity, orderId, areaId, productId, extjson.toString(), QRCodeStaticField.qrcodeCallback);
                                                    finish();
                                                }
                                            });
                                        } catch (Exception e) {
                                            // A missing or malformed data field is only printed
                                            // here: no callback is made and scanning is not
                                            // restarted.
                                            e.printStackTrace();
                                        }
                                    } else {
                                        // Resumes scanning, then reports -10869639 with the
                                        // server's code as respcode and that code's looked-up
                                        // message as qrdata.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mQRCodeView.startSpot();
                                                final Map<String, String> params = new HashMap<>();
                                                params.put("respcode", "" + code);
                                                params.put("qrdata", Constants.getErrorMsg(code));
                                                GHomeApiBase.doCallback(QRCodeStaticField.qrcodeActivity, QRCodeStaticField.qrcodeCallback, -10869639, Constants.getErrorMsg(-10869639), params);
                                            }
                                        });
                                    }
                                }
                            });
                } else {
                    // The login request is posted with an empty signature, and it names the
                    // extension field "extend" where the pay request uses "qrcodeExtend".
                    String data = "codeKey=" + mCodeKey + "&extend=" + QRCodeStaticField.qrcodeExtend;
                    String signData = "";


                    GamePlus.my_doPostRequest(this, this,
                            QRCodeStaticField.getQrCodeScanResultUrl(),
                            data,
                            signData,
                            new HttpCallback() {
                                @Override
                                public void callback(int code, String msg, Map<?, ?> map) {
                                    if (code == 0) {
                                        // A success code with a null map produces no callback and
                                        // leaves scanning stopped.
                                        if (map != null) {
                                            try {
                                                String dataStr = (String) map.get("data");
                                                JSONObject data = new JSONObject(dataStr);
                                                mPromote = data.optString("prompt");

                                                if (mScanType.equals("login")) {
                                                    // Finishes without a transition animation, and
                                                    // builds the confirm dialog on the caller's activity
                                                    // from QRCodeStaticField because this activity is
                                                    // closing.
                                                    finish();
                                                    overridePendingTransition(0, 0);
                                                    QRCodeLoginConfirmDialog login_confirm_dialog = new QRCodeLoginConfirmDialog(QRCodeStaticField.qrcodeActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                                                    login_confirm_dialog.setInitData(mPromote, mCodeKey);
                                                    login_confirm_dialog.show();
                                                } else {
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            final Map<String, String> params = new HashMap<>();
                                                            params.put("respcode", "" + code);
                                                            params.put("qrdata", Constants.getErrorMsg(-10869639));
                                                            GHomeApiBase.doCallback(QRCodeStaticField.qrcodeActivity, QRCodeStaticField.qrcodeCallback, -10869639, Constants.getErrorMsg(-10869639), params);
                                                        }
                                                    });
                                                }
                                            } catch (Exception e) {
                                                // Parse errors go to the module's own logger and
                                                // produce no callback.
                                                com.galmera.gameplus.utils.log.Log.error(TAG, e.getMessage());
                                            }
                                        }
                                    } else {
                                        // Resumes scanning and passes the server's msg as qrdata,
                                        // unlike the pay failure, which sends a looked-up error
                                        // text.
                                        mQRCodeView.startSpot();
                                        final Map<String, String> params = new HashMap<>();
                                        params.put("respcode", "" + code);
                                        params.put("qrdata", msg);
                                        GHomeApiBase.doCallback(QRCodeStaticField.qrcodeActivity, QRCodeStaticField.qrcodeCallback, -10869639, Constants.getErrorMsg(-10869639), params);
                                    }

                                }
                            });
                }

            } else {
                // Reached when the type is login or pay but the second parameter is not a
                // well-formed codeKey.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final Map<String, String> params = new HashMap<>();
                        params.put("respcode", "");
                        params.put("qrdata", Constants.getErrorMsg(-10869639));
                        GHomeApiBase.doCallback(QRCodeStaticField.qrcodeActivity, QRCodeStaticField.qrcodeCallback, -10869639, Constants.getErrorMsg(-10869639), params);
                    }
                });
            }
        } else {
            // Reached for any type other than login or pay, including "unknown" and a type that
            // was never set.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final Map<String, String> params = new HashMap<>();
                    params.put("respcode", "");
                    params.put("qrdata", Constants.getErrorMsg(-10869639));
                    GHomeApiBase.doCallback(QRCodeStaticField.qrcodeActivity, QRCodeStaticField.qrcodeCallback, -10869639, Constants.getErrorMsg(-10869639), params);
                }
            });
        }

    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        // A camera open failure only shows a toast asking for the camera permission; no callback
        // is sent to the caller.
        Toast.makeText(this, "请在设置-应用中开启相机权限，以正常使用扫一扫等功能", Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 按下键盘上返回按钮
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key reports -10869640 with its looked-up message and empty respcode and
            // qrdata, then the base class handles the key as usual.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final Map<String, String> params = new HashMap<>();
                    params.put("respcode", "");
                    params.put("qrdata", "");
                    GHomeApiBase.doCallback(QRCodeStaticField.qrcodeActivity, QRCodeStaticField.qrcodeCallback, -10869640, Constants.getErrorMsg(-10869640), params);
                }
            });
        }
        return super.onKeyDown(keyCode, event);
    }
}
