/*
 * Bridges a game's calls to a login, payment and configuration SDK on Android, recording an
 * analytics event for every API call. Most public methods follow the same path: log, send the
 * event through gLogPost, reject a null activity, then post a matching protected *UI method to the
 * activity's UI thread, which hands off to GamePlus. Results come back through doCallback, which
 * maps the message by error code and runs the caller's callback on the UI thread. QR scanning
 * shares the static fields of QRCodeStaticField with the camera-permission result handler, linked
 * by request code 99.
 */
package com.velrizo.sdk.common;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.widget.Toast;

import com.galmera.gameplus.GamePlus;
import com.galmera.gameplus.callback.ConfigurationCallback;
import com.galmera.gameplus.callback.ErrorCallback;
import com.galmera.gameplus.callback.GetDataCallback;
import com.galmera.gameplus.callback.HttpCallback;
import com.galmera.gameplus.callback.ResultCallback;
import com.galmera.gameplus.config.Config;
import com.galmera.gameplus.impl.AlertAndToastUtil;
import com.galmera.gameplus.impl.ErrorCodeUtil;
import com.galmera.gameplus.login.LoginData;
import com.galmera.gameplus.login.ui.BindPhoneDialog;
import com.galmera.gameplus.login.ui.ShowBindedPhoneDialog;
import com.galmera.gameplus.qrcode.QRCodeScanActivity;
import com.galmera.gameplus.qrcode.QRCodeStaticField;
import com.galmera.gameplus.utils.IMEIUtil;
import com.galmera.gameplus.utils.ManifestUtil;
import com.galmera.gameplus.utils.PermissionMgrHelper;
import com.galmera.gameplus.utils.ResourceFinder;
import com.galmera.gameplus.utils.SharedPreferencesUtil;
import com.galmera.gameplus.utils.log.Log;
import com.tellanix.glog.GLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses must supply initializeUI, loginUI, logoutUI and payUI; the other *UI methods are
 * defaults that subclasses may override. Every *UI method reached through a public method runs on
 * the activity's UI thread, so overrides may touch views.
 */
public abstract class GHomeApiBase implements IGHomeApi
{
	private static final String TAG = "GHomeApiBase";
	/**
	 * Both are set in the constructor; GHOME_SDK_API_CALL is the event id that every public method
	 * in this class passes to gLogPost.
	 */
	protected final String GHOME_SDK_API_CALL;
    protected final String GHOME_SDK_LIFECYCLE_CALL;

	public GHomeApiBase()
	{
        this.GHOME_SDK_API_CALL = "GHomeApiCall";
        this.GHOME_SDK_LIFECYCLE_CALL = "lifeCycle";
	}

	/**
	 * These short-named lifecycle hooks do nothing here, while the on* hooks below only log;
	 * subclasses override whichever set their host activity forwards.
	 */
	@Override
	public void create(Activity activity) {

	}

	@Override
	public void start(Activity activity) {

	}

	@Override
	public void resume(Activity activity) {

	}

	@Override
	public void pause(Activity activity) {

	}

	@Override
	public void stop(Activity activity) {

	}

	@Override
	public void restart(Activity activity) {

	}

	@Override
	public void destroy(Activity activity) {

	}

	@Override
	public void onCreate( Activity activity)
	{
		Log.debug(TAG, "GHomeApiBase.onCreate()");
	}

	@Override
	public void onPause( Activity activity)
	{
		Log.debug(TAG, "GHomeApiBase.onPause()");
	}

	@Override
	public void onResume( Activity activity)
	{
		Log.debug(TAG, "GHomeApiBase.onResume()");
	}

	@Override
	public void onStop( Activity activity)
	{
		Log.debug(TAG, "GHomeApiBase.onStop()");
	}

	@Override
	public void onStart( Activity activity)
	{
		Log.debug(TAG, "GHomeApiBase.onStart()");
	}

	@Override
	public void onRestart( Activity activity)
	{
		Log.debug(TAG, "GHomeApiBase.onRestart()");
	}

	@Override
	public void onDestroy( Activity activity)
	{
		Log.debug(TAG, "GHomeApiBase.onDestroy()");
	}

	@Override
	public void onNewIntent( Activity activity, Intent intent)
	{
		Log.debug(TAG, "GHomeApiBase.onNewIntent()");
	}

	@Override
	public void onSaveInstanceState( Activity activity, Bundle outState)
	{
		Log.debug(TAG, "GHomeApiBase.onSaveInstanceState()");
	}

	@Override
	public void onRestoreInstanceState( Activity activity, Bundle savedInstanceState)
	{
		Log.debug(TAG, "GHomeApiBase.onRestoreInstanceState()");
	}

	/**
	 * Returning false leaves the key event unconsumed, so the activity's own handling still runs.
	 */
	@Override
	public boolean onKeyUp( Activity activity, int keyCode, KeyEvent event)
	{
		return false;
	}

	@Override
	public boolean onKeyDown( Activity activity, int keyCode, KeyEvent event)
	{
		return false;
	}

	@Override
	public void onBackPressed( Activity activity)
	{
		Log.debug(TAG, "GHomeApiBase.onBackPressed()");
	}

	@Override
	public void onConfigurationChanged( Activity activity, Configuration configuration)
	{
		Log.debug(TAG, "GHomeApiBase.onConfigurationChanged()");
	}

	/**
	 * This overload gets no activity and only logs.
	 */
	@Override
	public void onNewIntent(  Intent intent)
	{
		Log.debug(TAG, "GHomeApiBase.onNewIntent()");
	}

	@Override
	public void onActivityResult( Activity activity, int requestCode, int resultCode, Intent data)
	{
		Log.debug(TAG, "GHomeApiBase.onActivityResult()");
		// Forwarded so that screens GamePlus started for a result can receive it.
		GamePlus.my_onActivityResult(activity, requestCode, resultCode, data);
	}

	/**
	 * 获取设备唯一标识
	 */
    @Override
    public String getGHomeDeviceId(Activity activity) {
        Log.debug(TAG, "GHomeApiBase.getGHomeDeviceId()");
        // The analytics event is sent before the id is read, so it is recorded even if the lookup
        // fails.
        gLogPost(activity, GHOME_SDK_API_CALL, "getGHomeDeviceId");
        return IMEIUtil.getDeviceIdAndroidId(activity);
    }

    /**
     *
     * description:在activity中复写该方法实现监听权限的回调
     *
     */
    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        android.util.Log.d(TAG, "GHomeApiBase.onRequestPermissionsResult()");

        // 99: 相机权限请求码
        if (requestCode == 99) {
            // Android returns an empty grantResults array when the request is interrupted, so the
            // length check sends that case to the toast branch as well.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                QRCodeStaticField.qrcodeActivity.startActivity(new Intent(QRCodeStaticField.qrcodeActivity, QRCodeScanActivity.class));
            } else {
                Toast.makeText(QRCodeStaticField.qrcodeActivity, "请在设置-应用中开启相机权限，以正常使用扫一扫等功能", Toast.LENGTH_SHORT).show();
            }
        }
    }

	@Override
	public void kickOff(Activity activity) {
		Log.debug(TAG, "GHomeApiBase.kickOff()");
        // Only logs and records the event; nothing else is done here.
        gLogPost(activity, GHOME_SDK_API_CALL, "kickOff");

	}

	@Override
	public void setGameEngine(String gameEngine) {
		Log.debug(TAG, "GHomeApiBase.setGameEngine() -> gameEngine=" + gameEngine);
		GamePlus.my_setGameEngine(gameEngine);

		Log.debug(TAG, "GHomeApiBase.setGameEngine() -> end");
	}

	@Override
	public void setReleaseEnvironment(boolean value) {
		Log.debug(TAG, "GHomeApiBase.setReleaseEnvironment() -> release=" + value);
		GamePlus.my_setReleaseEnvironment(value);

		Log.debug(TAG, "GHomeApiBase.setReleaseEnvironment() -> end");
	}

	@Override
	public void showFloatIcon(Activity activity, final boolean isShow, final int position) {
		Log.debug(TAG, "GHomeApiBase.showFloatIcon() ->  activity="+activity+" show="+isShow+" position="+position);
		// Values are turned into strings, so show=true, position=2 is logged as
		// {"show":"true","position":"2"}.
		Map<String, String> params = new HashMap<String, String>();
		params.put("show", "" + isShow);
		params.put("position", "" + position);
    	gLogPost(activity, GHOME_SDK_API_CALL, "showFloatIcon", getJsonParams(params, "{}"));

		// With no activity the event is still logged but no UI work is posted; there is no
		// callback to notify.
		if (activity == null) {
			return;
		}

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showFloatIconUI(activity, isShow, position);
			}
		});
	}

	/**
	 * The base version only logs; subclasses override it to draw or hide the icon.
	 */
	protected void showFloatIconUI(Activity activity, boolean isShow, int position) {
		Log.debug(TAG, "GHomeApiBase.showFloatIconUI() ->show="+isShow+" position="+position);
	}

	@Override
	public void initialize(final Activity activity, final String appId, final Callback callback) {
		Log.debug(TAG, "GHomeApiBase.initialize() ->  activity="+activity+" gameId="+appId+" callback="+callback);
		Map<String, String> map = new HashMap<>();
		map.put("gameId", appId);
		gLogPost(activity, GHOME_SDK_API_CALL, "initialize", getJsonParams(map, "{}"));

		// A null activity ends the call at once: the callback, if given, receives the
		// parameter-error code with its mapped message and an empty map, on the caller's thread.
		if (activity == null) {
			if (callback != null) {
				callback.callback(Integer.parseInt(ErrorCodeUtil.ERROR_PARAMS_ERROR), ErrorCodeUtil.getMessageByErrorCode(ErrorCodeUtil.ERROR_PARAMS_ERROR, ""), new HashMap<String, String>());
			}
			return;
		}

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				initializeUI(activity, appId, callback);
			}
		});
	}

	protected abstract void initializeUI(Activity activity, String appId, Callback callback);

	@Override
	public void getAreaConfig(final Activity activity, final Callback callback) {
		Log.debug(TAG, "GHomeApiBase.getAreaConfig() ->  activity=" + activity + " callback=" + callback);
		// getJsonParams(null, "{}") yields "{}", so the event carries an empty JSON object.
		gLogPost(activity, GHOME_SDK_API_CALL, "getAreaConfig", getJsonParams(null, "{}"));

		if (activity == null) {
			if (callback != null) {
				callback.callback(Integer.parseInt(ErrorCodeUtil.ERROR_PARAMS_ERROR), ErrorCodeUtil.getMessageByErrorCode(ErrorCodeUtil.ERROR_PARAMS_ERROR, ""), new HashMap<String, String>());
			}
			return;
		}

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				getAreaConfigUI(activity, callback);
			}
		});
	}

	protected void getAreaConfigUI(final Activity activity, final Callback callback) {
		Log.debug(TAG, "GHomeApiBase.getAreaConfigUI()");
		// The raw configuration JSON string is wrapped under the key "data" and sent through
		// doCallback, so the caller sees it on the UI thread with a message mapped from the code.
		GamePlus.my_getAreaConfiguration(this, activity, new ConfigurationCallback() {
			@Override
			public void callback(int code, String msg, String configJsonString) {
				Map<String, String> data = new HashMap<String, String>();
				data.put("data", configJsonString);
				doCallback(activity, callback, code, msg, data);
			}
		});
	}

	@Override
	public void getProductConfig(final Activity activity, final Callback callback) {
		Log.debug(TAG, "GHomeApiBase.getProductConfig() ->  activity=" + activity + " callback=" + callback);
		gLogPost(activity, GHOME_SDK_API_CALL, "getProductConfig");

		if (activity == null) {
			if (callback != null) {
				callback.callback(Integer.parseInt(ErrorCodeUtil.ERROR_PARAMS_ERROR), ErrorCodeUtil.getMessageByErrorCode(ErrorCodeUtil.ERROR_PARAMS_ERROR, ""), new HashMap<String, String>());
			}
			return;
		}

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				getProductConfigUI(activity, callback);
			}
		});
	}

	protected void getProductConfigUI(final Activity activity, final Callback callback) {
		Log.debug(TAG, "GHomeApiBase.getProductConfigUI()");
		// Same wrapping as getAreaConfigUI: the runtime data string goes under "data" in the
		// result map.
		GamePlus.my_getProductConfiguration(this, activity, new GetDataCallback() {
			@Override
			public void callback(int code, String msg, String runTimejsonDataString) {
				// 回调
				Map<String, String> data = new HashMap<String, String>();
				data.put("data", runTimejsonDataString);
				doCallback(activity, callback, code, msg, data);
			}
		});
	}

	@Override
	@Deprecated
	public void loginArea(Activity activity, final String param) {
		Log.debug(TAG, "GHomeApiBase.loginArea() ->  activity="+activity+" areaId="+param);
		Map<String, String> map = new HashMap<>();
		map.put("areaId", param);
		gLogPost(activity, GHOME_SDK_API_CALL, "loginArea", getJsonParams(map, "{}"));

		// This overload has no callback, so a null activity just ends the call silently.
		if (activity == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loginAreaUI(activity, param);
			}
		});
	}

	protected void loginAreaUI(Activity activity, String param) {
		Log.debug(TAG, "GHomeApiBase.loginAreaUI() -> areaId=" + param);

		// Area selection is passed straight to GamePlus; any result is not reported back from
		// here.
		GamePlus.my_setGameArea(this, activity, param);

		Log.debug(TAG, "GHomeApiBase.loginAreaUI() -> end");
	}

	@Override
	public void loginArea(Activity activity, String param1, String param2) {
		Log.debug(TAG, "GHomeApiBase.loginArea() ->  activity="+activity+" areaId="+param1+" groupId="+param2);

		Map<String, String> map = new HashMap<>();
		map.put("areaId", param1);
		map.put("groupId", param2);
		gLogPost(activity, GHOME_SDK_API_CALL, "loginArea", getJsonParams(map, "{}"));

		// As in the single-argument form, a null activity returns silently after the event is
		// logged.
		if (activity == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loginAreaUI(activity, param1, param2);
			}
		});
	}

	protected void loginAreaUI(Activity activity, String param1, String param2) {
		Log.debug(TAG, "GHomeApiBase.loginAreaUI() -> areaId=" + param1 + " groupId=" + param2);

		GamePlus.my_setGameArea(this, activity, param1, param2);

		Log.debug(TAG, "GHomeApiBase.loginAreaUI() -> end");
	}

	@Override
	public void login(final Activity activity, final Callback callback) {
		Log.debug(TAG, "GHomeApiBase.login() ->  activity="+activity+" callback="+callback);
		gLogPost(activity, GHOME_SDK_API_CALL, "login", getJsonParams(null, "{}"));

		// Same null guard as initialize; loginUI itself is supplied by the subclass.
		if (activity == null) {
			if (callback != null) {
				callback.callback(Integer.parseInt(ErrorCodeUtil.ERROR_PARAMS_ERROR), ErrorCodeUtil.getMessageByErrorCode(ErrorCodeUtil.ERROR_PARAMS_ERROR, ""), new HashMap<String, String>());
			}
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loginUI(activity, callback);
			}
		});
	}

	@Override
	public void scanQRCode( final Activity activity, final String param, final Callback callback) {
		Log.debug(TAG, "GHomeApiBase.scanQRCode() -> activity="+activity+"extend="+param+" callback="+callback);

		// Unlike most calls, the extend parameter is not included in the event payload.
		gLogPost(activity, GHOME_SDK_API_CALL, "scanQRCode");

		// With a null activity the call returns without ever invoking the callback.
		if (activity == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				scanQRCodeUI(activity, param, callback);
			}
		});
	}

	protected void scanQRCodeUI( final Activity activity, final String param, final Callback callback) {
		Log.debug(TAG, "GHomeApiBase.scanQRCodeUI() ->activity=" + activity + " callback=" + callback);
		// A token check runs before any scanning; only code 0 lets the scan start.
		GamePlus.my_scanLoginPayCheckToken(GHomeApiBase.this, activity, new ErrorCallback() {
			@Override
			public void callback(int code, String msg) {
                if (code == 0) {
					// These static fields must be set before the scanner starts or the permission
					// is requested, because the scan screen and onRequestPermissionsResult read
					// them later instead of taking arguments.
					QRCodeStaticField.qrcodeCallback = callback;
					QRCodeStaticField.qrcodeActivity = activity;
					QRCodeStaticField.qrcodeExtend = param;
					if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
							!= PackageManager.PERMISSION_GRANTED) {
						// Request code 99 must match the value checked in
						// onRequestPermissionsResult, or the scan will not start after the user
						// grants the camera.
						PermissionMgrHelper.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 99);
					} else {
						QRCodeStaticField.qrcodeActivity.startActivity(new Intent(activity, QRCodeScanActivity.class));
					}
				} else {
					// Any non-zero check result is reported with the fixed code -10869607 and the
					// check's message, called directly rather than through doCallback.
					callback.callback(-10869607, msg, new HashMap<String, String>(0));
                }
			}
		});
	}

	@Override
	public void changeThirdBindPhone( final Activity activity, final String param, final Callback callback) {
		Log.debug(TAG, "GHomeApiBase.changeThirdBindPhone() ->activity=" + activity + " callback=" + callback);
		gLogPost(activity, GHOME_SDK_API_CALL, "changeThirdBindPhone");
		// Runs on the caller's thread with no null-activity guard. The first branch shows the
		// bound-phone dialog straight away; otherwise the saved phone decides between binding and
		// showing.
		if (LoginData.getLoginInfo(activity) != null) {
			if (LoginData.getLoginInfo(activity).getIsSndaidThird() == 0) {
				ShowBindedPhoneDialog showPhoneDialog = new ShowBindedPhoneDialog(activity, ResourceFinder.getStyleId(activity, "gl_app_theme_light"), new ResultCallback() {
					@Override
					public void callback(int code, String msg, Map<String, String> data) {
						android.util.Log.i(TAG,"ShowBindPhoneDialog callback: code = "+code+", msg = "+msg);
						callback.callback(code,msg,new HashMap<String, String>());
					}
				});
				showPhoneDialog.show();
			} else {
				// 查询有无绑定的手机号
				String userPhone = SharedPreferencesUtil.getSharedPreferencesValue(activity, "gl_bindphone", "");
				if (userPhone.equals("")) {
					//显示绑定弹框
					BindPhoneDialog bindPhoneDialog = new BindPhoneDialog(activity, ResourceFinder.getStyleId(activity, "gl_app_theme_light"),
							new ResultCallback() {
								@Override
								public void callback(int code, String msg, Map<String, String> data) {
									android.util.Log.i(TAG,"changeThirdBindPhone BindPhoneDialog callback: code = "+code+", msg"+msg);
									callback.callback(code,msg,new HashMap<String, String>(0));
								}
							});
					bindPhoneDialog.show();
				} else {
					//如果有绑定的手机号，则显示已绑定的手机号
					ShowBindedPhoneDialog showPhoneDialog = new ShowBindedPhoneDialog(activity, ResourceFinder.getStyleId(activity, "gl_app_theme_light"), new ResultCallback() {
						@Override
						public void callback(int code, String msg, Map<String, String> data) {
							android.util.Log.i(TAG,"ShowBindPhoneDialog callback: code = "+code+", msg = "+msg);
							callback.callback(code,msg,new HashMap<String, String>(0));
						}
					});
					showPhoneDialog.show();
				}
			}
		} else {
			// With no stored login info the callback gets -10869607 and a log-in prompt message,
			// called directly.
			callback.callback(-10869607,"请先登录",new HashMap<String, String>());
		}
	}

	@Override
	public void getAgreementContent( final Activity activity, final String param, final Callback callback) {
		Log.debug(TAG, "GHomeApiBase.getAgreementContent() ->activity=" + activity + " callback=" + callback);
		Map<String, String> map = new HashMap<>();
		map.put("appId", param);
		gLogPost(activity, GHOME_SDK_API_CALL, "getAgreementContent", getJsonParams(map, "{}"));

		// The content is fetched immediately on the calling thread's path; only the final callback
		// is posted through doCallback.
		GamePlus.getAgreementContent(this, activity, param, new HttpCallback() {
			@Override
			public void callback(int code, String msg, Map<?, ?> httpresult) {
				Map<String, String> data = new HashMap<>();
				// Defaults from Config are put first, so the caller always gets both keys even
				// when the request fails.
				data.put("servicerAgreement", Config.AGREEMENT_CONTENT_FIRST);
				data.put("privacyPolicy", Config.AGREEMENT_CONTENT_SECOND);
				if (code == 0) {
					if (null != httpresult && null != httpresult.get("data")) {
						String datarets = (String) httpresult.get("data");
						// Both keys are read before either is put, so if either is absent the
						// JSONException leaves both defaults in place.
						try {
							JSONObject urlContent = new JSONObject(datarets);
							String content_first_agreement = (String) urlContent.get("servicerAgreement");//注意key的一致性
							String content_second_agreement = (String) urlContent.get("privacyPolicy");//注意key的一致性
							data.put("servicerAgreement", content_first_agreement);
							data.put("privacyPolicy", content_second_agreement);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				doCallback(activity, callback, code, msg, data);
			}
		});
	}

    @Override
    public void getAgreement( final Activity activity, final String param, final Callback callback) {
        Log.debug(TAG, "GHomeApiBase.getAgreement() ->activity=" + activity + " callback=" + callback);
		Map<String, String> map = new HashMap<>();
		map.put("appId", param);
		gLogPost(activity, GHOME_SDK_API_CALL, "getAgreement", getJsonParams(map, "{}"));

        GamePlus.getAgreementUrl(this, activity, param, new HttpCallback() {//url
            @Override
            public void callback(int code, String msg, Map<?, ?> httpresult) {
				// Default URLs are put first and are overwritten only when code is 0 and both keys
				// parse.
				Map<String, String> data=new HashMap<String, String>();
				data.put("serviceAgreementUrl", "http://agreement.example/service");
				data.put("privacyPolicyUrl","http://agreement.example/privacy");//默认值
				if (code == 0) {
					String datarets = (String) httpresult.get("data");
					try {
						JSONObject urlContent = new JSONObject(datarets);
						// The response key servicerAgreementUrl is returned to the caller under
						// serviceAgreementUrl.
						String content_first_agreement = (String) urlContent.get("servicerAgreementUrl");
						String content_second_agreement = (String) urlContent.get("privacyPolicyUrl");
						data.put("serviceAgreementUrl", content_first_agreement);
						data.put("privacyPolicyUrl", content_second_agreement);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				doCallback(activity, callback, code, msg, data);
            }
        });
    }

	@Override
	public String getApplicationChannel() {
		Log.debug(TAG, "GHomeApiBase.getApplicationChannel()");
		return ManifestUtil.getApplicationChannel();
	}

	@Override
	public String getApplicationChannel(Context context) {
		Log.debug(TAG, "GHomeApiBase.getApplicationChannel(Context context)");
		return ManifestUtil.getApplicationChannel();
	}

	@Override
	public String getApplicationSuperChannel() {
		Log.debug(TAG, "GHomeApiBase.getApplicationSuperChannel()");
		return ManifestUtil.getApplicationSuperChannel();
	}

	@Override
	public String getApplicationSuperChannel(Context context) {
		Log.debug(TAG, "GHomeApiBase.getApplicationSuperChannel(Context context)");
		// This overload passes the context on to ManifestUtil.
		return ManifestUtil.getApplicationSuperChannel(context);
	}

	protected abstract void loginUI(Activity activity, Callback callback);

	@Override
	public void logout(final Activity activity, final Callback callback) {
		Log.debug(TAG, "GHomeApiBase.logout() ->  activity="+activity+" callback="+callback);
		// Same null guard as login; logoutUI is supplied by the subclass.
		gLogPost(activity, GHOME_SDK_API_CALL, "logout", getJsonParams(null, "{}"));

		if (activity == null) {
			if (callback != null) {
				callback.callback(Integer.parseInt(ErrorCodeUtil.ERROR_PARAMS_ERROR), ErrorCodeUtil.getMessageByErrorCode(ErrorCodeUtil.ERROR_PARAMS_ERROR, ""), new HashMap<String, String>());
			}
			return;
		}

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				logoutUI(activity, callback);
			}
		});
	}

	protected abstract void logoutUI(Activity activity, Callback callback);

	@Override
	public void switchAccount(final Activity activity, final Callback callback) {
		Log.debug(TAG, "GHomeApiBase.switchAccount() ->  activity="+activity+" callback="+callback);
		gLogPost(activity, GHOME_SDK_API_CALL, "switchAccount");

		if (activity == null) {
			if (callback != null) {
				callback.callback(Integer.parseInt(ErrorCodeUtil.ERROR_PARAMS_ERROR), ErrorCodeUtil.getMessageByErrorCode(ErrorCodeUtil.ERROR_PARAMS_ERROR, ""), new HashMap<String, String>());
			}
			return;
		}

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				switchAccountUI(activity, callback);
			}
		});
	}

	protected void switchAccountUI(final Activity activity, final Callback callback) {
		Log.debug(TAG, "GHomeApiBase.switchAccountUI() -> ");

		// Logout's result is ignored: login starts whatever code logout returns, and only login's
		// result reaches the caller. Because login is the public method, it logs its own event and
		// posts loginUI to the UI thread again.
		logout(activity, new Callback() {
			@Override
			public void callback(int code, String msg, Map<String, String> data) {
				login(activity, callback);

				Log.debug(TAG, "GHomeApiBase.switchAccountUI() -> end");
			}
		});
	}

	@Override
	public void getTicket(final Activity activity, final String param1, final String param2, final Callback callback) {
		// Both ticket parameters are logged to the debug log but not put into the event payload.
		Log.debug(TAG, "GHomeApiBase.getTicket() ->  activity="+activity+" appId="+param1+" areaId="+param2+" callback="+callback);
		gLogPost(activity, GHOME_SDK_API_CALL, "getTicket");

		if (activity == null) {
			if (callback != null) {
				callback.callback(Integer.parseInt(ErrorCodeUtil.ERROR_PARAMS_ERROR), ErrorCodeUtil.getMessageByErrorCode(ErrorCodeUtil.ERROR_PARAMS_ERROR, ""), new HashMap<String, String>());
			}
			return;
		}

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				getTicketUI(activity, param1, param2, callback);
			}
		});
	}

	protected void getTicketUI( final Activity activity, final String param1, final String param2, final Callback callback) {
		Log.debug(TAG, "GHomeApiBase.getTicketUI() ->appId=" + param1 + " areaId=" + param2);
		// GamePlus's result map is passed through unchanged, with its message remapped by
		// doCallback.
		GamePlus.my_getTicket(this, activity, param1, param2, new ResultCallback() {
			@Override
			public void callback(int code, String msg, Map<String, String> data) {
				doCallback(activity, callback, code, msg, data);

				Log.debug(TAG, "GHomeApiBase.getTicketUI() -> end");
			}
		});
	}

	@Override
	public void pay(final Activity activity, final String orderId, final String areaId, final String productId,  final String extend, final Callback callback) {
		Log.debug(TAG, "GHomeApiBase.pay() -> activity="+activity+" orderId="+orderId+" areaId="+areaId+" productId="+productId+" extend="+extend+" callback="+callback);
		Map<String, String> map = new HashMap<>();
		map.put("orderId", orderId);
		map.put("areaId", areaId);
		map.put("productId", productId);
		map.put("extend", extend);
		gLogPost(activity, GHOME_SDK_API_CALL, "pay", getJsonParams(map, "{}"));

		if (activity == null) {
			if (callback != null) {
				// This guard uses a code written as a literal string and parsed, with the message
				// looked up by that same string, rather than the parameter-error constant used
				// elsewhere.
				callback.callback(Integer.parseInt("-10869612"), ErrorCodeUtil.getMessageByErrorCode("-10869612", ""), new HashMap<String, String>());
			}
			return;
		}

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The overload without a group passes null as groupId, so payUI implementations
				// must accept a null group.
				payUI(activity, null, orderId, areaId, productId, extend, callback);
			}
		});
	}

	@Override
	public void pay(final Activity activity, final String groupId, final String orderId, final String areaId, final String productId, final String extend, final Callback callback) {
		Log.debug(TAG, "GHomeApiBase.pay() -> activity="+activity+", groupId="+groupId+", orderId="+orderId+", areaId="+areaId+" productId="+productId+" extend="+extend+" callback="+callback);
		Map<String, String> map = new HashMap<>();
		map.put("groupId", groupId);
		map.put("orderId", orderId);
		map.put("areaId", areaId);
		map.put("productId", productId);
		map.put("extend", extend);
		gLogPost(activity, GHOME_SDK_API_CALL, "pay", getJsonParams(map, "{}"));

		if (activity == null) {
			if (callback != null) {
				callback.callback(Integer.parseInt("-10869612"), ErrorCodeUtil.getMessageByErrorCode("-10869612", ""), new HashMap<String, String>());
			}
			return;
		}

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				payUI(activity, groupId, orderId, areaId, productId, extend, callback);
			}
		});
	}

	protected abstract void payUI(Activity activity, String groupId, String orderId, String areaId, String productId, String extend, Callback callback);

	/**
	 * The three gameBooster methods only log in this class; nothing shown here calls them.
	 */
	public void gameBooster_initial(Activity activity,Map<String, String> params,Callback callback) {
		Log.debug(TAG, "GHomeApiBase.gameBooster_initial()");

	}

	public void gameBooster_extend(Activity activity,int command,Map<String, String> param) {
		Log.debug(TAG, "GHomeApiBase.gameBooster_extend()");

	}

	public void gameBooster_destroy(Activity activity) {
		Log.debug(TAG, "GHomeApiBase.gameBooster_destroy()");
	}

	/**
	 * Result of the report is only logged, never passed to a caller. Values reach GamePlus in the
	 * order role name, role level, type code ("1" create, "2" level-up), zone id, as doExtendUI
	 * maps them.
	 */
	protected void reportRole(final Activity activity,String type,String levelUpName,String levelUpLevel,String levelUpType) {
		Log.debug(TAG, "GHomeApiBase.reportRole() ->activity="+activity+" callback="+null);
		gLogPost(activity, GHOME_SDK_API_CALL, "reportRole");

//		type：1（创建角色数据上报） 2（角色升级上报）levelUpName(区服ID)
//		levelUpType(角色名称) levelUpLevel(角色等级)
		GamePlus.my_reportRole(GHomeApiBase.this,activity, levelUpType,levelUpLevel,type,levelUpName, new ResultCallback() {
			@Override
			public void callback(int code, String msg, Map<String, String> data) {
				if (code == 0) {
					Log.debug(TAG,"角色信息上报成功");
				} else {
					Log.debug(TAG,"角色信息上报失败："+msg);
				}
			}
		});
	}

	@Override
	public void doExtend(final Activity activity, final int command, final Map<String, String> param, final Callback callback) {
		Log.debug(TAG, "GHomeApiBase.doExtend() -> activity="+activity+" command="+command+" params="+param+" callback="+callback);

		Map<String, String> extendParams = new HashMap<String, String>();
		// The command becomes a string and is overlaid on the caller's data JSON for the event, so
		// data {"roleLevel":"10"} with command 1003 logs {"roleLevel":"10","command":"1003"}.
		extendParams.put("command", "" + command);

		String data = "{}";
		// Without a data entry the base is "{}"; if data is not valid JSON, getJsonParams returns
		// "" and the event carries an empty api_params.
		if (param != null && param.get("data") != null) {
			data = param.get("data");
		}
		gLogPost(activity, GHOME_SDK_API_CALL, "doExtend", getJsonParams(extendParams, data));

		if (activity == null) {
			if (callback != null) {
				callback.callback(Integer.parseInt(ErrorCodeUtil.ERROR_PARAMS_ERROR), ErrorCodeUtil.getMessageByErrorCode(ErrorCodeUtil.ERROR_PARAMS_ERROR, ""), new HashMap<String, String>());
			}
			return;
		}

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				doExtendUI(activity, command, param, callback);
			}
		});
	}

	protected void doExtendUI(final Activity activity, final int command, final Map<String, String> param, final Callback callback) {
		Log.debug(TAG, "GHomeApiBase.doExtendUI() ->command=" + command + " params=" + param + " callback=" + callback);
		// Every reply from this method echoes the command under doExtendRequestCommand.
		Map<String, String> ret = new HashMap<String, String>() ;
		ret.put("doExtendRequestCommand", String.valueOf(command));

		// 1003: 角色信息上报
		if (command==1003) {
			// A null param map is answered with error -10869612 and its message from Constants.
			if (param==null) {
				doCallback(activity,callback,-10869612, Constants.getErrorMsg(-10869612),ret);
			} else {
				// Any exception thrown while reading or parsing the data entry is caught and
				// answered with the same error code.
				try {
					String paramData = param.get("data");
					JSONObject paramObjecct = new JSONObject(paramData);
					String levelUpName = paramObjecct.optString("zoneId");  //区服ID
					String levelUpLevel = paramObjecct.optString("roleLevel");  //角色等级
					String levelUpType = paramObjecct.optString("roleName");  //角色名称
					// optString yields "" for a missing key, which matches neither branch below,
					// so no report is sent yet the callback still reports success.
					String type= paramObjecct.optString("submitType");  //操作类型 1.createRole(角色创建)  2.levelUp(角色升级)
					if (type != null) {
						// "levelUp" maps to type "2" and "createRole" to type "1"; any other value
						// sends nothing.
						if (type.equals("levelUp")) {
							reportRole(activity,"2",levelUpName,levelUpLevel,levelUpType);
						} else if (type.equals("createRole")) {
							reportRole(activity,"1",levelUpName,levelUpLevel,levelUpType);
						}
					}

					// Success is reported once parsing succeeds; the outcome of reportRole arrives
					// later and is only logged.
					doCallback(activity,callback,0, "角色上报成功",ret);
				} catch (Exception e) {
					doCallback(activity,callback,-10869612, Constants.getErrorMsg(-10869612),ret);
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Like doCallback, but the message is mapped by ErrorCodeUtil and shown to the user, with a
	 * display type chosen from the code, before the callback is posted. With no activity nothing
	 * is shown and the callback runs at once with data as given, possibly null.
	 */
	protected static void doToastAndCallback( Activity activity,  final Callback callback, final int code, String msg, final Map<String, String> data)
	{
		Log.debug(TAG, "GHomeApiBase.doToastAndCallback() -> code=" + code + " msg=" + msg + " data=" + data);

		final String newmsg = ErrorCodeUtil.getMessageByErrorCode("" + code, msg);
		if (activity != null) {
			AlertAndToastUtil.showMessage(activity, newmsg, ErrorCodeUtil.getTypeByErrorCode("" + code));

			activity.runOnUiThread(new Runnable() {
				public void run() {	
					if (callback != null) {
						callback.callback(code, newmsg, data == null ? new HashMap<String, String>() : data);
					}
				}
			});
		} else {
			if (callback != null) {
				callback.callback(code, newmsg, data);
			}
		}
	}

	/**
	 * Shared reply path for this class: the message is remapped from the code by GamePlus. With an
	 * activity the callback runs on its UI thread and null data becomes an empty map; without one
	 * it runs synchronously and data is passed as given.
	 */
	public static void doCallback( Activity activity,  final Callback callback, final int code, String msg, final Map<String, String> data)
	{
		Log.debug(TAG, "GHomeApiBase.doCallback() -> activity=" + activity + " callback=" + callback + "code=" + code + " msg=" + msg + " data=" + data);

		final String newmsg = GamePlus.my_getMessageByErrorCode("" + code, msg);
		if (activity != null) {

			activity.runOnUiThread(new Runnable() {
				public void run() {	
					if (callback != null) {
						callback.callback(code, newmsg, data == null ? new HashMap<String, String>() : data);
					}
				}
			});
		} else {
			if (callback != null) {
				callback.callback(code, newmsg, data);
			}
		}
	}


	/**
	 * Sends an event whose map holds only the method name; the overload below adds the JSON
	 * payload under api_params.
	 */
	public void gLogPost(Activity activity, String eventId, String method) {
        Map<String, Object> params = new HashMap<>();
        params.put("method", method);
        GLog.onEvent(activity, eventId, params);
    }

    public void gLogPost(Activity activity, String eventId, String method, String data) {
        Map<String, Object> params = new HashMap<>();
        params.put("method", method);
        params.put("api_params", data);
        GLog.onEvent(activity, eventId, params);
    }

    /**
     * Starts from strDefaultJson and puts each map entry on top, so map values win on duplicate
     * keys; e.g. {"gameId":"7"} over "{}" gives {"gameId":"7"}. On Android a null map value
     * removes that key instead of storing it.
     */
    public static String getJsonParams(Map<String, String> params, String strDefaultJson) {
        try {
            JSONObject json = new JSONObject(strDefaultJson);
            if (params != null) {
                Iterator iter = params.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    json.put((String) entry.getKey(), entry.getValue());
                }
            }
            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only when strDefaultJson cannot be parsed, so callers get an empty string rather
        // than JSON.
        return "";
    }

}
