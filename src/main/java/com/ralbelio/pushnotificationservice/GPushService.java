/*
 * Runs a long-lived Android service that keeps push delivery going for client apps. It sends start
 * requests and bound calls to two collaborators: a per-app context manager that stores settings
 * and notification state, and an MQTT wrapper that talks to the push server. onCreate wires the
 * two together through init, may put the service in the foreground depending on API level, and
 * then replays the stored app registrations. Each start intent is tried in a fixed order: first as
 * a vendor push message, then as a notification click or cancel, then as an app registration.
 * Bound clients use the AIDL stub to change push times, silence windows, aliases, tags and
 * notification builders.
 */
package com.ralbelio.pushnotificationservice;

import android.app.Notification;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GPushService extends Service {
	
	/**
	 * Extra keys read from a registration start intent. A missing or empty value falls back to the
	 * host app's own package, launch activity, app_id string resource or version.
	 */
	public static final String	INTENT_PARAM_APP_ID 				= "appid"			; 
	public static final String	INTENT_PARAM_APP_VERSION 			= "appversion"		;
	public static final String	INTENT_PARAM_CLASS_NAME 			= "classname"		;
	public static final String	INTENT_PARAM_PACKAGE_NAME			= "packagename"		;
	/**
	 * Holds a serializable string map. When it is present and non-empty, registration hands it to
	 * the context manager together with the app info.
	 */
	public static final String	INTENT_PARAM_VENDOR_PUSHS_PARAMS	= "vendor_pushs_params"	; 
	/**
	 * Extra key that carries the foreground notification id from this service to InnerService.
	 */
	private static String FOREGROUND_ID_PARAM = "foreground_id";
	
	/**
	 * Set in onCreate when the API level is 18 to 25, then handed to InnerService through the
	 * intent extra.
	 */
	public static int m_nForegroundID = 0;
    /**
     * Every call forwards to the context manager. setAliasAndTags and unregisterApp also update
     * the server through the MQTT wrapper.
     */
    private final IGPushService.Stub m_binder = new IGPushService.Stub(){

		@Override
		public void setPushTime(GPushContextInfo appinfo, List<String> vendor, int nBegin, int nEnd) throws RemoteException {
			// Vendor ids arrive as decimal strings, so ["1","3","3"] becomes {1, 3}. A non-numeric
			// entry throws NumberFormatException before any time is stored, and a null or empty
			// list passes an empty set.
			Set<Integer> s = new HashSet<Integer>();
			if(null != vendor && !vendor.isEmpty()) {
				for(String i : vendor) {
					s.add(Integer.parseInt(i));
				}
			}
			m_contextPushInfoMgr.setPushTime(appinfo, s, nBegin, nEnd);
		}
		
		@Override
		public void setSilenceTime(GPushContextInfo appinfo, int nFromHour, int nFromMin, int nToHour, int nToMin)
				throws RemoteException {
			m_contextPushInfoMgr.setSilenceTime(appinfo, nFromHour, nFromMin, nToHour, nToMin);
		}
		
		@Override
		public void stopPush(GPushContextInfo appinfo) throws RemoteException {
			m_contextPushInfoMgr.stopPush(appinfo);
		}
		
		@Override
		public void resumePush(GPushContextInfo appinfo) throws RemoteException {
			m_contextPushInfoMgr.resumePush(appinfo);
		}
		
		@Override
		public boolean isPushStopped(GPushContextInfo appinfo) throws RemoteException {
			return m_contextPushInfoMgr.isPushStopped(appinfo);
		}
		
		@Override
		public void setAliasAndTags(GPushContextInfo appinfo, String alias, List<String> tags) throws RemoteException {
			// The values are stored first, then sent to the server. A null alias or null tag list
			// skips the server call for that part, an empty one unbinds, and anything else binds.
			m_contextPushInfoMgr.setAliasAndTags(appinfo, alias, tags);
			if(null != alias) {
				GPushBaseUtility.doPushServiceLogger("into setAliasAndTags.");
				if(alias.isEmpty()) {
					m_mqttWrap.unbindAlias(appinfo);
				} else {
					GPushBaseUtility.doPushServiceLogger("do setAliasAndTags, alias is :" + alias);
					m_mqttWrap.bindAlias(appinfo, alias);
				}
			}
			
			if(null != tags) {
				if(tags.isEmpty()) {
					m_mqttWrap.unbindTags(appinfo);
				} else {
					m_mqttWrap.bindTags(appinfo, tags);
				}
			}
		}
		
		@Override
		public void setLatestNotificationNumber(GPushContextInfo appinfo, int number) throws RemoteException {
			m_contextPushInfoMgr.setLatestNotificationNumber(appinfo, number);
		}
		
		@Override
		public void clearAllNotifications(GPushContextInfo appinfo) throws RemoteException {
			m_contextPushInfoMgr.clearAllNotifications(appinfo);
		}
		
		@Override
		public void clearNotificationById(GPushContextInfo appinfo, int id) throws RemoteException {
			m_contextPushInfoMgr.clearNotificationById(appinfo, id);
		}
		
		@Override
		public void unregisterApp(String appPackageName) throws RemoteException {
			// Unknown package names are ignored. Otherwise the server unregister uses the
			// looked-up info before the stored context is removed.
			GPushContextInfo info = m_contextPushInfoMgr.getContextInfo(appPackageName);
			if(info != null) {
				GPushBaseUtility.doPushServiceLogger("into unregisterApp.");
				m_mqttWrap.appUnregister(info);
				m_contextPushInfoMgr.removeContext(appPackageName);
			}
		}
		
		@Override
		public void setBasicNotificationBuilder(GPushContextInfo appInfo, GPushBasicNotificationBuilder builder) throws RemoteException {
			m_contextPushInfoMgr.setBasicNotificationBuilder(appInfo, builder);
		}
		
		@Override
		public void setCustomNotificationBuilder(GPushContextInfo appInfo, int notificationId, GPushCustomNotificationBuilder builder) throws RemoteException {
			m_contextPushInfoMgr.setCustomNotificationBuilder(appInfo, notificationId, builder);
		}
	};
	
	/**
	 * Both collaborators are created with the service object but are only linked together and
	 * given this Context in init, which runs at the start of onCreate.
	 */
	private GPushContextPushInfoMgr	m_contextPushInfoMgr = new GPushContextPushInfoMgr();
    private GPushMqttInteractiveWrap m_mqttWrap = new GPushMqttInteractiveWrap();
    
    public GPushService() {
        super();

        GPushBaseUtility.doPushServiceLogger("new service obj created. obj is : " + this.toString());
    }
    
    @Override
    public IBinder onBind(Intent intent) {
    	GPushBaseUtility.doPushServiceLogger("current service object is: " + this.toString());
    	GPushBaseUtility.doPushServiceLogger("into push service on bind.");
        // Every binding gets the same stub instance.
        return m_binder;
    }
    
    /**
     * Runs on every onCreate and replays each app saved by the context manager. Apps still
     * installed are registered with the server and have their alias and tags rebound; uninstalled
     * ones are unregistered. A fresh GPushContextInfo is built from the saved fields because
     * register and unregister take that type.
     */
    private void recoveryLastPush() {
    	GPushBaseUtility.doPushServiceLogger("into recover last app push env.");
    	List<GPushContextPushInfo> appPushInfos = m_contextPushInfoMgr.laodAppPushInfos(this);
    	if(null != appPushInfos && !appPushInfos.isEmpty()) {
    		for(GPushContextPushInfo appInfo : appPushInfos) {
    			GPushContextInfo thirdAppInfo = new GPushContextInfo();
    			thirdAppInfo.m_strAppID 			= appInfo.m_strAppID;
    			thirdAppInfo.m_strPackageName 	= appInfo.m_strPackageName;
    			thirdAppInfo.m_strClassName 		= appInfo.m_strClassName;
    			thirdAppInfo.m_strAppVersion	 	= appInfo.m_strAppVersion;
    			
    			if(!GPushBaseUtility.isAppUninstalled(this, appInfo.m_strPackageName)) {
        			m_mqttWrap.appRegister(thirdAppInfo);
        			m_mqttWrap.bindAliasAndTags(appInfo);
    			} else {
    				m_mqttWrap.appUnregister(thirdAppInfo);
    				GPushBaseUtility.doPushServiceLogger("current unregister app id is: " + thirdAppInfo.m_strAppID
        					+ ". app package name is " + thirdAppInfo.m_strPackageName);
    			}
    		}
    	}
    }
    
    @Override
    public void onDestroy() {
    	GPushBaseUtility.doPushServiceLogger("into push service ondestroy.");
        // Drops the server connection first. stopForeground(true) also removes the foreground
        // notification if one was posted.
        m_mqttWrap.disconnectServer();
        
        stopForeground(true);
        
        super.onDestroy();
    }
    
    @Override
    public void onCreate() {
    	 super.onCreate();
         
         // Must run before recoveryLastPush at the end of this method, because recovery loads the
         // saved app infos through the manager that init prepares.
         init();
         
         // Create a service call stop foreground.
         int id = this.hashCode() % 10000;
         int osVersion = android.os.Build.VERSION.SDK_INT;
         GPushBaseUtility.doPushServiceLogger("into push service onCreate, osVersion:" + osVersion);
         // Three paths by API level. Below 18 the service goes foreground with a blank
         // Notification under the hashCode-based id. From 18 to 25 it goes foreground with a
         // generated id that InnerService then also takes before stopping itself. From 26 up it
         // does not go foreground.
         if(osVersion < 18) {
        	 startForeground(id, new Notification());
         } else if(osVersion < 26) {
        	 // The inner service takes the same foreground id and then stops itself.
             GPushBaseUtility.doPushServiceLogger("into inner service start.");
        	 Intent i = new Intent(this, InnerService.class);
        	 
        	 // Generated once and used both for this startForeground and for the intent extra, so
        	 // the service and InnerService share one notification id.
        	 m_nForegroundID = GPushBaseUtility.generateUniqueNotificationID(this);
        	 
        	 i.putExtra(FOREGROUND_ID_PARAM, m_nForegroundID);
        	 startForeground(m_nForegroundID, new Notification());
        	 GPushBaseUtility.doPushServiceLogger(String.format("push service foreground id is: %d", m_nForegroundID));
        	 // Started only after this service is already in the foreground under that id.
        	 this.startService(i);
         } else {
        	 GPushBaseUtility.doPushServiceLogger("current os version >= 26, do not start foregrund service!");
         }
         
         recoveryLastPush();
    }
    
    /**
     * Forwards a click or cancel of one of this service's notifications to the target app's
     * GPushNotificationMonitorReceiver as an explicit broadcast. It copies the original intent,
     * package, message id and notification id, with the ids defaulting to -1. Nothing is sent when
     * the package is missing, the app has no such receiver, or the type is null or empty.
     */
    private void notifyNotificationMonitor(Intent intent) {
        if(intent == null) {
            return;
        }

        String package_name = intent.getStringExtra("package_name");
        if(package_name == null || package_name.isEmpty()) {
            return;
        }

        ComponentName comp = GPushBaseUtility.getReceiverComponentName(this, package_name, "android.intent.action.GPushNotificationMonitorReceiver");
        if(comp==null) {
            GPushBaseUtility.doPushServiceLogger("current app does not register the notification monitor receiver.");
            return;
        }

        GPushBaseUtility.doPushServiceLogger("the package name of sending notification monitor broadcast is " + comp.getPackageName() +
                            ", the class name is:" + comp.getClassName());

        Intent broad = new Intent("android.intent.action.GPushNotificationMonitorReceiver");
        broad.setComponent(comp);

        Intent real_intent = intent.getParcelableExtra("real_intent");
        int msg_id = intent.getIntExtra("msg_id", -1);
        broad.putExtra("real_intent", real_intent);
        broad.putExtra("package_name", package_name);
        broad.putExtra("msg_id", msg_id);
        broad.putExtra("notification_id", intent.getIntExtra("notification_id", -1));

        // Type is checked only after the other extras are copied, so an empty type discards the
        // prepared broadcast.
        String type = intent.getStringExtra("type");
        if(type == null || type.isEmpty()) {
            return;
        }

        broad.putExtra("type", type);
        sendBroadcast(broad);
    }
    
    /**
     * Builds the monitor broadcast for a notification that arrived through a vendor channel,
     * carrying its source, ids and extra map. Nothing is sent when the app has no monitor receiver
     * or the package name is empty.
     */
    private void notifyVendorPushNotificationMonitor(Intent intent) {
        if(intent == null) {
            return;
        }
        
        String package_name = intent.getStringExtra("package_name");

        ComponentName comp = GPushBaseUtility.getReceiverComponentName(this, package_name, "android.intent.action.GPushNotificationMonitorReceiver");
        if(comp == null) {
            GPushBaseUtility.doPushServiceLogger("current app does not register the notification monitor receiver.");
            return;
        }
        
        GPushBaseUtility.doPushServiceLogger("the package name of sending notification monitor broadcast is " + comp.getPackageName() +
                            ", the class name is:" + comp.getClassName());
        
        Intent broad = new Intent("android.intent.action.GPushNotificationMonitorReceiver");
        broad.setComponent(comp);
        
        if(package_name == null || package_name.isEmpty()) {
        	return;
        }
        
        // 下面是将必要的字段进行传递
        broad.putExtra("package_name", package_name);
        broad.putExtra("msg_source", intent.getStringExtra("msg_source"));
        broad.putExtra("msg_id", intent.getIntExtra("msg_id", -1));
        broad.putExtra("notification_id", intent.getIntExtra("notification_id", -1));
        // msg_extra must be a HashMap or null; any other serializable type makes this cast throw
        // ClassCastException.
        broad.putExtra("notification_extra", (HashMap<String, String>)intent.getSerializableExtra("msg_extra"));
        
        String state = intent.getStringExtra("msg_state");
        String type = "notification_received";
        
        // msg_state maps to the receiver's type: msg_clicked becomes click and msg_removed becomes
        // cancel, ignoring case. Anything else, including a null state, becomes
        // notification_received, since comparing from the literal side cannot throw on null.
        if("msg_clicked".equalsIgnoreCase(state)) {
        	// Open this notification message.
        	type = "click";
        } else if("msg_removed".equalsIgnoreCase(state)) {
        	// Clear this notification message.
        	type = "cancel";
        } else {
        	// notification message arrived device.
        	type = "notification_received";
        }
        broad.putExtra("type", type);
        
        sendBroadcast(broad);
    }
    
    /**
     * Delivers a vendor pass-through message to the app's CUSTOM_MSG_RECEIVED receiver. It packs
     * msg_extra as custom_msg_extra and msg_id as custom_msg_id, which is -1 when absent.
     */
    private void notifyVendorPushCustomMsg(Intent intent) {
        if(intent == null) {
            return;
        }
        
        String package_name = intent.getStringExtra("package_name");

        ComponentName comp = GPushBaseUtility.getReceiverComponentName(this, package_name, "gbase.gpush.android.intent.CUSTOM_MSG_RECEIVED");
        if(comp==null) {
            GPushBaseUtility.doPushServiceLogger("current app does not register the custom msg receiver.");
            return;
        }
        
        GPushBaseUtility.doPushServiceLogger("the package name of sending custom msg broadcast is " + comp.getPackageName() +
                            ", the class name is:" + comp.getClassName());
        
        Intent broad = new Intent("gbase.gpush.android.intent.CUSTOM_MSG_RECEIVED");
        broad.setComponent(comp);
        
        Bundle bundle = new Bundle();
        bundle.putString("custom_msg_extra", intent.getStringExtra("msg_extra"));
        bundle.putInt("custom_msg_id", intent.getIntExtra("msg_id", -1));
        bundle.putString("package_name", package_name);
        
        broad.putExtras(bundle);
        sendBroadcast(broad);
    }
    
    /**
     * Claims the intent only when msg_source is non-empty, and the MQTT wrapper sees every such
     * message first. A msg_type of notification_msg, in any case, goes to the notification
     * monitor; any other non-empty type goes to the custom message receiver. An empty msg_type
     * still returns true, so onStartCommand tries no further handler.
     */
    private boolean handleVendorPushMsgCommand(Intent intent) {
    	if(intent == null) 
    		return false;
    	
    	String msgSource = intent.getStringExtra("msg_source");
    	if(msgSource == null || TextUtils.isEmpty(msgSource)) 
    		return false;
    	
    	GPushBaseUtility.doPushServiceLogger(msgSource + " vendor msg is handled.");
    	if(null != m_mqttWrap)
    		m_mqttWrap.handleVendorPushMsg(intent);
    	
    	String msgType = intent.getStringExtra("msg_type");
    	if(msgType == null || TextUtils.isEmpty(msgType))
    		return true;
    	
    	// 如果是通知消息
        if(msgType.equalsIgnoreCase("notification_msg")) {
        	GPushBaseUtility.doPushServiceLogger("onStartCommand handle vendor Notification");
        	
        	notifyVendorPushNotificationMonitor(intent);
        	
        } else {
        	GPushBaseUtility.doPushServiceLogger("onStartCommand handle vendor CustomMsg");
        	notifyVendorPushCustomMsg(intent);
        }
        
        return true;
    }
    
    /**
     * Claims the intent when type is click or cancel, ignoring case: the monitor broadcast is sent
     * first, then the MQTT wrapper records the user action. Any other non-null type still triggers
     * notifyNotificationMonitor but returns false, so onStartCommand goes on to try registration
     * with the same intent.
     */
    private boolean handlePrimalNotificationMsgCommand(Intent intent) {
    	if(intent == null) 
    		return false;
    	
    	String type = intent.getStringExtra("type");
        if(type != null) {
            notifyNotificationMonitor(intent);
            if (type.equalsIgnoreCase("click")) {
            	if (null == m_mqttWrap)
            		return true;
            	
            	GPushBaseUtility.doPushServiceLogger("onStartCommand handle click notification, "
            			+ "current service object is: " + this.toString());
                m_mqttWrap.userClickedNotification(this, intent);
            } else if (type.equalsIgnoreCase("cancel")) {
            	if (null == m_mqttWrap)
            		return true;
            	
            	GPushBaseUtility.doPushServiceLogger("onStartCommand handle cancel notification, "
            			+ "current service object is: " + this.toString());
                m_mqttWrap.userCancelNotification(this, intent);
            } else {
            	return false;
            }
            return true;
        }
        return false;
    }
    
    /**
     * Registers an app, filling each missing extra from the host app: package name from
     * getPackageName, class from that package's launch activity, app id from the app_id string
     * resource and version from GPushBaseUtility. All four must end up non-empty or the method
     * returns false without storing anything. The context is stored with the vendor params when
     * the map is non-empty, otherwise without them, and server registration follows in both cases.
     */
    private boolean handlePrimalPushRegisterCommand(Intent intent) {
    	if(intent == null) 
    		return false;
        
        GPushContextInfo appInfo = new GPushContextInfo();
        appInfo.m_strPackageName = intent.getStringExtra(INTENT_PARAM_PACKAGE_NAME);
        if(null == appInfo.m_strPackageName || appInfo.m_strPackageName.isEmpty())
        	appInfo.m_strPackageName = this.getPackageName();
        
        appInfo.m_strClassName = intent.getStringExtra(INTENT_PARAM_CLASS_NAME);
        if(null == appInfo.m_strClassName || appInfo.m_strClassName.isEmpty()) {
	        // Returns null for a package with no launcher activity; the class name then stays
	        // unset and the check below rejects the registration.
	        Intent intent2 = getPackageManager().getLaunchIntentForPackage(appInfo.m_strPackageName);
	        if(null != intent2) {
	            ComponentName cn = intent2.getComponent();
	            if(null != cn) {
	                appInfo.m_strClassName = cn.getClassName();
	            }
	        }
        }
        
        appInfo.m_strAppID = intent.getStringExtra(INTENT_PARAM_APP_ID);
        if(null == appInfo.m_strAppID || appInfo.m_strAppID.isEmpty()) {
        	// getIdentifier returns 0 when no app_id string exists, which leaves the id unset and
        	// fails the check below.
        	int resId = getResources().getIdentifier("app_id", "string", getPackageName());
        	if(0 != resId) {
	        	String appid = getResources().getString(resId);
	        	appInfo.m_strAppID = appid;
        	}
        }
        
	    appInfo.m_strAppVersion = intent.getStringExtra(INTENT_PARAM_APP_VERSION);
	    if(null == appInfo.m_strAppVersion || appInfo.m_strAppVersion.isEmpty())
	    	appInfo.m_strAppVersion = GPushBaseUtility.getAppVersion(this);
	    
	    HashMap<String, String> params = (HashMap<String, String>)intent.getSerializableExtra(INTENT_PARAM_VENDOR_PUSHS_PARAMS);
	    if(null != params && !params.isEmpty()) {
	    	if(null == appInfo.m_strAppID || appInfo.m_strAppID.isEmpty() || null == appInfo.m_strAppVersion 
	    			|| appInfo.m_strAppVersion.isEmpty() || null == appInfo.m_strPackageName 
	    			|| appInfo.m_strPackageName.isEmpty() || null == appInfo.m_strClassName 
	    			|| appInfo.m_strClassName.isEmpty()) {
	    		return false;
	    	}
	    	
	    	m_contextPushInfoMgr.addContext(appInfo, params);
	    } else {
	    	
	    	if(null == appInfo.m_strAppID || appInfo.m_strAppID.isEmpty() || null == appInfo.m_strAppVersion 
	    			|| appInfo.m_strAppVersion.isEmpty() || null == appInfo.m_strPackageName 
	    			|| appInfo.m_strPackageName.isEmpty() || null == appInfo.m_strClassName 
	    			|| appInfo.m_strClassName.isEmpty()) {
	    		return false;
	    	}
	    	
	    	m_contextPushInfoMgr.addContext(appInfo);
	    }
	    
	    GPushBaseUtility.doPushServiceLogger("onStartCommand handle app register");
	    m_mqttWrap.appRegister(appInfo);
	    return true;
    }
    
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		
		GPushBaseUtility.doPushServiceLogger("into onStartCommand.");
		if(null != intent) {
	        GPushBaseUtility.doPushServiceLogger("onStartCommand intent is not null.");
	        
	        if(!handleVendorPushMsgCommand(intent))
	        	if(!handlePrimalNotificationMsgCommand(intent))
		        	handlePrimalPushRegisterCommand(intent);
		}
		
		return START_STICKY;
	}
	
	@Override
	protected void finalize() {
		GPushBaseUtility.doPushServiceLogger("in service finalize.");
	}
	
    /**
     * Gives the manager this Context, then links the wrapper to the manager and to this Context.
     */
    private void init() {
    	m_contextPushInfoMgr.init(this);
    	m_mqttWrap.SetContextPushInfoMgr(m_contextPushInfoMgr);
    	m_mqttWrap.SetContext(this);
    }
    
    /**
     * Helper service started from onCreate on API 18 to 25. It calls startForeground with the id
     * from the intent extra and then stopSelf, and its onDestroy calls stopForeground(true).
     */
    public static class InnerService extends Service {
    	@Override
        public void onCreate() {
            super.onCreate();
        }

    	@Override
        public IBinder onBind(Intent intent) {
        	return null;
        }

        @Override
        public void onDestroy() {
			stopForeground(true);
        	super.onDestroy();
        }
        
        @Override
    	public int onStartCommand(Intent intent, int flags, int startId) {
    		super.onStartCommand(intent, flags, startId);
    		GPushBaseUtility.doPushServiceLogger("into inner service onStartCommand.");
    		
    		if(null != intent) {
    			// A missing extra gives id 0.
    			int id = intent.getIntExtra(FOREGROUND_ID_PARAM, 0);
    			startForeground(id, new Notification());
    			GPushBaseUtility.doPushServiceLogger(String.format("inner service foreground id is: %d", id));
    		}
    		
    		stopSelf();
    		
    		return START_STICKY;
    	}
    }
}
