package com.ralbelio.pushnotificationservice;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;

import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.meizu.cloud.pushsdk.PushManager;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * 应用使用推送的入口：
 * <ol>
 * <li>init 向推送服务（GPushService）注册应用，并按设备厂商注册小米/华为/魅族推送；</li>
 * <li>厂商推送的注册结果与 init 的厂商参数一起作为 vendor_pushs_params 交给推送服务，随注册信息发往推送服务器；</li>
 * <li>别名、标签、通知等设置经 AIDL（IGPushService）交给推送服务。</li>
 * </ol>
 */
public class GPushInterface
{
	/** 厂商推送消息中 GPush 消息 ID 与用户数据的字段名 */
	public static final String GPUSH_MSG_ID_PARAM = "gpush_msg_id";
	public static final String GPUSH_USER_DATA_PARAM = "gpush_user_data";

	/** init 参数：厂商推送的应用信息 */
	public static final String MI_PUSH_APP_ID_PARAM = "mi_push_app_id";
	public static final String MI_PUSH_APP_KEY_PARAM = "mi_push_app_key";
	public static final String MI_PUSH_APP_SECRET_PARAM = "mi_push_app_secret";
	public static final String HUAWEI_PUSH_APP_ID_PARAM = "huawei_push_app_id";
	public static final String HUAWEI_PUSH_APP_SECRET_PARAM = "huawei_push_app_secret";
	public static final String FLYME_PUSH_APP_ID_PARAM = "flyme_push_app_id";
	public static final String FLYME_PUSH_APP_KEY_PARAM = "flyme_push_app_key";
	public static final String FLYME_PUSH_APP_SECRET_PARAM = "flyme_push_app_secret";

	/** 厂商推送的注册结果 */
	private static final String MI_PUSH_REG_ID_PARAM = "mi_push_reg_id";
	private static final String HUAWEI_PUSH_TOKEN_PARAM = "huawei_push_token";
	private static final String FLYME_PUSH_ID_PARAM = "flyme_push_id";

	private static final String PUSH_SERVICE_ACTION = "com.ralbelio.pushnotificationservice.IGPushService";
	private static final String DEVICE_ID_PREFS = "gpush_device";
	private static final String DEVICE_ID_KEY = "device_id";
	private static final int MAX_TAG_LENGTH = 40;

	private static Context m_context = null;
	private static String m_strAppID = null;
	private static final Map<String, String> m_mapVendorPushsParams = new HashMap<String, String>();

	private static IGPushService m_pushService = null;
	private static boolean m_bIsBinding = false;
	private static final List<ServiceCall> m_listPendingCalls = new ArrayList<ServiceCall>();

	private interface ServiceCall
	{
		void call(IGPushService pService) throws RemoteException;
	}

	private static final ServiceConnection m_serviceConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			List<ServiceCall> listCalls;
			synchronized(m_listPendingCalls)
			{
				m_pushService = IGPushService.Stub.asInterface(service);
				listCalls = new ArrayList<ServiceCall>(m_listPendingCalls);
				m_listPendingCalls.clear();
			}
			GPushBaseUtility.doPushServiceLogger("push service connected, pending calls: " + listCalls.size());
			for(ServiceCall call : listCalls)
			{
				invoke(m_pushService, call);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			synchronized(m_listPendingCalls)
			{
				m_pushService = null;
				m_bIsBinding = false;
			}
		}
	};

	/**
	 * 初始化推送
	 * @param pContext 上下文
	 * @param pStrAppID 推送平台分配的应用 ID
	 * @param pMapParams 厂商推送参数（*_PARAM），值为空的项忽略
	 */
	public static void init(Context pContext, String pStrAppID, Map<String, String> pMapParams)
	{
		m_context = pContext.getApplicationContext();
		m_strAppID = pStrAppID;

		synchronized(m_mapVendorPushsParams)
		{
			if(null != pMapParams)
			{
				for(Map.Entry<String, String> entry : pMapParams.entrySet())
				{
					if(!TextUtils.isEmpty(entry.getValue()))
					{
						m_mapVendorPushsParams.put(entry.getKey(), entry.getValue());
					}
				}
			}
		}

		registerVendorPush(m_context);
		startPushService(m_context);
	}

	public static Context getContext()
	{
		return m_context;
	}

	/**
	 * 推送服务所在的包：优先本应用，否则为提供推送服务的其他应用
	 */
	public static String getPushServicePackageName(Context pContext)
	{
		String strPackageName = pContext.getPackageName();
		List<ResolveInfo> listServices = pContext.getPackageManager().queryIntentServices(new Intent(PUSH_SERVICE_ACTION), 0);
		if(null == listServices || listServices.isEmpty())
		{
			return strPackageName;
		}

		for(ResolveInfo info : listServices)
		{
			if(strPackageName.equals(info.serviceInfo.packageName))
			{
				return strPackageName;
			}
		}
		return listServices.get(0).serviceInfo.packageName;
	}

	/**
	 * 设备 ID，作为连接推送服务器的 client id；首次生成后保存
	 */
	public static String getDeviceID(Context pContext)
	{
		SharedPreferences prefs = pContext.getSharedPreferences(DEVICE_ID_PREFS, Context.MODE_PRIVATE);
		String strDeviceID = prefs.getString(DEVICE_ID_KEY, null);
		if(!TextUtils.isEmpty(strDeviceID))
		{
			return strDeviceID;
		}

		String strSeed = Settings.Secure.getString(pContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		if(TextUtils.isEmpty(strSeed))
		{
			strSeed = UUID.randomUUID().toString();
		}
		try
		{
			strDeviceID = GPushBaseUtility.EncoderByMd5(strSeed);
		}
		catch(Exception e)
		{
			strDeviceID = strSeed.replace("-", "");
		}
		prefs.edit().putString(DEVICE_ID_KEY, strDeviceID).commit();
		return strDeviceID;
	}

	/**
	 * 设置别名与标签
	 * @param pStrAlias 别名，null 不修改，空串解除
	 * @param pSetTags 标签，null 不修改，空集合解除；无效的标签被忽略
	 */
	public static void setAliasAndTags(Context pContext, final String pStrAlias, Set<String> pSetTags)
	{
		final GPushContextInfo contextInfo = getContextInfo(pContext);
		final List<String> listTags = (null == pSetTags) ? null : new ArrayList<String>(filterValidTags(pSetTags));
		callPushService(pContext, new ServiceCall()
		{
			@Override
			public void call(IGPushService pService) throws RemoteException
			{
				pService.setAliasAndTags(contextInfo, pStrAlias, listTags);
			}
		});
	}

	/**
	 * 清除一条通知
	 */
	public static void clearNotificationById(Context pContext, final int pNotificationID)
	{
		NotificationManager notificationManager = (NotificationManager)pContext.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(pNotificationID);

		final GPushContextInfo contextInfo = getContextInfo(pContext);
		callPushService(pContext, new ServiceCall()
		{
			@Override
			public void call(IGPushService pService) throws RemoteException
			{
				pService.clearNotificationById(contextInfo, pNotificationID);
			}
		});
	}

	/**
	 * 过滤标签：仅保留由字母、数字、汉字、下划线组成且不超过 40 个字符的标签
	 */
	public static Set<String> filterValidTags(Set<String> pSetTags)
	{
		Set<String> setValidTags = new LinkedHashSet<String>();
		if(null == pSetTags)
		{
			return setValidTags;
		}

		for(String strTag : pSetTags)
		{
			if(isValidTag(strTag))
			{
				setValidTags.add(strTag);
			}
			else
			{
				GPushBaseUtility.doPushServiceLogger("invalid tag is ignored: " + strTag);
			}
		}
		return setValidTags;
	}

	private static boolean isValidTag(String pStrTag)
	{
		if(TextUtils.isEmpty(pStrTag) || pStrTag.length() > MAX_TAG_LENGTH)
		{
			return false;
		}

		for(char c : pStrTag.toCharArray())
		{
			if(!GPushBaseUtility.isAlpha(c) && !GPushBaseUtility.isDigit(c)
					&& !GPushBaseUtility.isChineseChar(c) && c != '_')
			{
				return false;
			}
		}
		return true;
	}

	public static void recievedMiPushRegisterResult(String pStrRegID)
	{
		updateVendorPushParam(MI_PUSH_REG_ID_PARAM, pStrRegID);
	}

	public static void receivedHuaweiPushDeviceToken(String pStrToken)
	{
		updateVendorPushParam(HUAWEI_PUSH_TOKEN_PARAM, pStrToken);
	}

	public static void recievedFlymePushRegisterResult(String pStrPushID)
	{
		updateVendorPushParam(FLYME_PUSH_ID_PARAM, pStrPushID);
	}

	/**
	 * 记下厂商推送的注册结果，并重新向推送服务注册，让推送服务器得知
	 */
	private static void updateVendorPushParam(String pStrKey, String pStrValue)
	{
		if(TextUtils.isEmpty(pStrValue))
		{
			return;
		}

		synchronized(m_mapVendorPushsParams)
		{
			m_mapVendorPushsParams.put(pStrKey, pStrValue);
		}

		if(null != m_context)
		{
			startPushService(m_context);
		}
	}

	private static String getVendorPushParam(String pStrKey)
	{
		synchronized(m_mapVendorPushsParams)
		{
			return m_mapVendorPushsParams.get(pStrKey);
		}
	}

	private static void registerVendorPush(final Context pContext)
	{
		String strManufacturer = GPushDeviceInfoMgr.getDeviceManufacturer();
		GPushBaseUtility.doPushServiceLogger("device manufacturer is: " + strManufacturer);

		if("xiaomi".equalsIgnoreCase(strManufacturer))
		{
			String strAppID = getVendorPushParam(MI_PUSH_APP_ID_PARAM);
			String strAppKey = getVendorPushParam(MI_PUSH_APP_KEY_PARAM);
			if(!TextUtils.isEmpty(strAppID) && !TextUtils.isEmpty(strAppKey))
			{
				MiPushClient.registerPush(pContext, strAppID, strAppKey);
			}
		}
		else if("huawei".equalsIgnoreCase(strManufacturer))
		{
			final String strAppID = getVendorPushParam(HUAWEI_PUSH_APP_ID_PARAM);
			if(!TextUtils.isEmpty(strAppID))
			{
				// 获取 token 为耗时操作，不能在主线程进行
				new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							receivedHuaweiPushDeviceToken(HmsInstanceId.getInstance(pContext).getToken(strAppID, "HCM"));
						}
						catch(ApiException e)
						{
							GPushBaseUtility.doPushServiceLogger("get huawei push token failed: " + e.getMessage());
						}
					}
				}).start();
			}
		}
		else if("meizu".equalsIgnoreCase(strManufacturer))
		{
			String strAppID = getVendorPushParam(FLYME_PUSH_APP_ID_PARAM);
			String strAppKey = getVendorPushParam(FLYME_PUSH_APP_KEY_PARAM);
			if(!TextUtils.isEmpty(strAppID) && !TextUtils.isEmpty(strAppKey))
			{
				PushManager.register(pContext, strAppID, strAppKey);
			}
		}
	}

	private static GPushContextInfo getContextInfo(Context pContext)
	{
		GPushContextInfo contextInfo = new GPushContextInfo();
		contextInfo.m_strPackageName = pContext.getPackageName();
		Intent launchIntent = pContext.getPackageManager().getLaunchIntentForPackage(pContext.getPackageName());
		if(null != launchIntent && null != launchIntent.getComponent())
		{
			contextInfo.m_strClassName = launchIntent.getComponent().getClassName();
		}
		contextInfo.m_strAppID = m_strAppID;
		contextInfo.m_strAppVersion = GPushBaseUtility.getAppVersion(pContext);
		return contextInfo;
	}

	/**
	 * 启动推送服务并注册本应用（注册信息见 GPushService.handlePrimalPushRegisterCommand）
	 */
	private static void startPushService(Context pContext)
	{
		GPushContextInfo contextInfo = getContextInfo(pContext);
		Intent intent = new Intent(PUSH_SERVICE_ACTION);
		intent.setPackage(getPushServicePackageName(pContext));
		intent.putExtra(GPushService.INTENT_PARAM_PACKAGE_NAME, contextInfo.m_strPackageName);
		intent.putExtra(GPushService.INTENT_PARAM_CLASS_NAME, contextInfo.m_strClassName);
		intent.putExtra(GPushService.INTENT_PARAM_APP_ID, contextInfo.m_strAppID);
		intent.putExtra(GPushService.INTENT_PARAM_APP_VERSION, contextInfo.m_strAppVersion);
		synchronized(m_mapVendorPushsParams)
		{
			intent.putExtra(GPushService.INTENT_PARAM_VENDOR_PUSHS_PARAMS, new HashMap<String, String>(m_mapVendorPushsParams));
		}

		GPushBaseUtility.doPushServiceLogger("start push service, app id is: " + contextInfo.m_strAppID);
		pContext.startService(intent);
	}

	/**
	 * 经 AIDL 调用推送服务，尚未绑定时先绑定，绑定后执行
	 */
	private static void callPushService(Context pContext, ServiceCall pCall)
	{
		IGPushService service;
		synchronized(m_listPendingCalls)
		{
			service = m_pushService;
			if(null == service)
			{
				m_listPendingCalls.add(pCall);
				if(!m_bIsBinding)
				{
					Context appContext = pContext.getApplicationContext();
					Intent intent = new Intent(PUSH_SERVICE_ACTION);
					intent.setPackage(getPushServicePackageName(appContext));
					m_bIsBinding = appContext.bindService(intent, m_serviceConnection, Context.BIND_AUTO_CREATE);
				}
				return;
			}
		}
		invoke(service, pCall);
	}

	private static void invoke(IGPushService pService, ServiceCall pCall)
	{
		try
		{
			pCall.call(pService);
		}
		catch(RemoteException e)
		{
			e.printStackTrace();
		}
	}
}
