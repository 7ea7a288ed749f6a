/*
 * Keeps one MQTT connection to a push server on behalf of several app packages and turns each app
 * request into a JSON message published on that package's topic. Connecting first fetches a
 * newline-separated server list over HTTP(S) from a dispatcher address, then tries each entry in
 * order until one MQTT connect succeeds, subscribing every registered package's topic. Every
 * request goes through publish, which queues the payload and starts a thread that waits for the
 * connected flag before draining the shared queue, so requests made before the connection is up
 * are sent once it is. Incoming messages are parsed in the callback, acknowledged after a
 * one-second delay, dropped if their package and id were seen before, and handed to the message
 * processor as notifications or custom messages. SetContext must be called before connecting,
 * because the dispatcher lookup, client id and user name all read the context.
 */
package com.ralbelio.pushnotificationservice;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttPersistenceException;
import org.eclipse.paho.client.mqttv3.MqttSecurityException;
import org.eclipse.paho.client.mqttv3.MqttUtility;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONException;
import org.json.JSONObject;

public class GPushMqttInteractiveWrap
{
	/**
	 * Fallback dispatcher address, used only when the config file read in queryDispatcherURI
	 * yields null or an empty string.
	 */
	private static final String DISPATCHER_QUERY_PUSH_SERVER_URL = "https://push-dispatch.example/?secure";
	/**
	 * Paho takes the keep-alive in seconds, so 270 means a ping roughly every four and a half
	 * minutes of idle time.
	 */
	private static final int KEEP_ALIVE_INTERVAL = 270;
	/**
	 * Paho connection timeout in seconds, unlike MAX_CONNECT_TIMEOUT, which the HTTP client reads
	 * as milliseconds.
	 */
	private static final int CONNECT_TIME_OUT = 5;
	private static final int MAX_CONNECT_TIMEOUT = 5000;
	/**
	 * Pause in milliseconds between failed attempts of the initial connect thread in
	 * startConnectServerProc.
	 */
	private static final int RETRY_CONNECT_SERVER_INTERVAL = 5000;
	/**
	 * Upper bound in milliseconds of the random wait before each attempt after a lost connection,
	 * so a wait lies anywhere from 0 to just under five minutes.
	 */
	private static final int MAX_LOST_RECONNECT_SERVER_INTERVAL = 300000;
	
	/**
	 * Values written to the "type" field of outgoing payloads; each public request method maps to
	 * exactly one of them.
	 */
	private static final int PUBLISH_REGISTER_TYPE = 1;
	private static final int PUBLISH_UNREGISTER_TYPE = 2;
	private static final int PUBLISH_BIND_TAGS_TYPE = 3;
	private static final int PUBLISH_UNBIND_TAGS_TYPE = 4;
	private static final int PUBLISH_BIND_ALIAS_TYPE = 5;
	private static final int PUBLISH_UNBIND_ALIAS_TYPE = 6;
	private static final int PUBLISH_RECEIVED_MESSAGE_TYPE = 100;
	private static final int PUBLISH_NOTIFICATION_CLICKED_TYPE = 101;
	private static final int PUBLISH_NOTIFICATION_REMOVED_TYPE =102;
	
	/**
	 * Values of the incoming "type" field that messageArrived switches on; a payload without
	 * "type" keeps the default 0 and so takes the notification path.
	 */
	private static final int RECEIVED_SERVER_NOTIFICATION = 0;
	private static final int RECEIVED_SERVER_CUSTOM_MSG = 1;
	private static final int RECEIVED_SERVER_ERROR = -1;

	private MQTTCallbackImpl m_mqttCallback = new MQTTCallbackImpl();
	private GPushMsgProcessor m_msgProcessor = new GPushMsgProcessor();
	private MqttClient m_mqttClient = null;
	private Context m_context = null;
	/**
	 * Package names whose topics this client subscribes; filled only by register and read by
	 * connectServer to resubscribe after each successful connect.
	 */
	private Set<String> m_setRegisteredApp = new HashSet<String>();
	private GPushContextPushInfoMgr m_contextPushInfoMgr = null;
	/**
	 * Pending payloads appended by publish under m_objLockPublish and taken as one batch by
	 * whichever publish thread next gets the lock after the connection is up.
	 */
	private List<PublishInfo> m_listPublishInfos = new ArrayList<PublishInfo>();
	/**
	 * Set only by the four-argument connectServer and cleared by disconnectServer and
	 * connectionLost; publish threads poll it before sending.
	 */
	private boolean m_bIsConnectAccessServer = false;
	/**
	 * Stops startConnectServerProc from starting a second initial connect thread; only
	 * disconnectServer clears it again.
	 */
	private boolean m_bIsStartConnectServerProc = false;
	private Object m_objLockPublish = new Object();
	private Object m_objLockReceivedMsgs = new Object();
	/**
	 * Keys of every message already dispatched, checked in messageArrived to drop redeliveries;
	 * nothing in this class removes entries.
	 */
	private Set<MsgFilterKey> m_setReceivedMsgs = new HashSet<MsgFilterKey>();
	/**
	 * Keys waiting for acknowledgement, added by messageArrived and emptied by the delayed timer
	 * task, both under m_objLockReceivedMsgs.
	 */
	private List<MsgFilterKey> m_listReceivedMsgs = new ArrayList<MsgFilterKey>();
	
	public GPushMqttInteractiveWrap()
	{
		super();		
		if(m_msgProcessor != null)
		{
			m_msgProcessor.setMqttWrap(this);
		}
		
		GPushBaseUtility.doPushServiceLogger("in constructor, current mqtt obj is: " + this.toString());
	}
	
	public void SetContext(Context context)
	{
		m_context = context;
	}
	
	/**
	 * Hands the same manager to the processor so both read the same per-app push info.
	 */
	public void SetContextPushInfoMgr(GPushContextPushInfoMgr contextPushInfoMgr)
	{
		m_contextPushInfoMgr = contextPushInfoMgr;
		if(null != m_msgProcessor)
		{
			m_msgProcessor.setContextPushInfoMgr(contextPushInfoMgr);
		}
	}
	
	/**
	 * The flags are reset only when a client exists and disconnect returns normally; if it throws
	 * MqttException they keep their values.
	 */
	public void disconnectServer()
	{
		try 
		{
			if(m_mqttClient != null)
			{
				m_mqttClient.disconnect();	
				m_bIsConnectAccessServer = false;
				m_bIsStartConnectServerProc = false;
			}			
		} 
		catch (MqttException e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads the dispatcher address from GPushDispatcherInfo.dat in the app's files directory,
	 * falling back to the built-in address on a null or empty read; needs m_context set first.
	 */
	private String queryDispatcherURI()
	{
		String strDispatcherConfigFilePath = m_context.getFilesDir().getPath() + "/GPushDispatcherInfo.dat";
		String strDispatcherURI = GPushBaseUtility.readTxtFile(strDispatcherConfigFilePath);
		if((strDispatcherURI != null) && (!strDispatcherURI.isEmpty()))
		{
			GPushBaseUtility.doPushServiceLogger("dispatcher server is read from config file, the uri is " + strDispatcherURI);
		}
		else
		{
			strDispatcherURI = DISPATCHER_QUERY_PUSH_SERVER_URL;			
		}
		
		return strDispatcherURI;		
	}
	
	private SocketFactory generateSSLFactory()
	{		
		SSLSocketFactory factory = null;  
		try
		{
			GPushX509TrustManager manager =new GPushX509TrustManager();
            
            String protocol = "TLS";
            SSLContext socketContext = SSLContext.getInstance(protocol);
            if(socketContext != null) 
            {
            	socketContext.init(null,new TrustManager[] { manager }, new SecureRandom());
                factory = socketContext.getSocketFactory();
            }
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		return factory;
	}

	public boolean connectServer()
	{
		if(true == m_bIsConnectAccessServer)
		{
			return true;
		}
			
		GPushBaseUtility.doPushServiceLogger("into connect push server.");		
		DefaultHttpClient httpClient = new DefaultHttpClient();
		// Connection timeout in milliseconds for the dispatcher request only; it does not bound
		// the read.
		httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, MAX_CONNECT_TIMEOUT);
		
		boolean bIsConnectSucceed = false;
		String strQueryGatewayURI = queryDispatcherURI();
		HttpGet httpRequest = null;
		try
		{
			// HttpGet throws IllegalArgumentException on a malformed URI, which is caught here so
			// a bad config file value ends the attempt with false.
			httpRequest = new HttpGet(strQueryGatewayURI);
		}
		catch(Exception ex)
		{
			GPushBaseUtility.doPushServiceLogger("dispatcher uri is not valid, the uri is" + strQueryGatewayURI);
			return false;
		}
		
		try 
		{
			// For an https dispatcher, this client's https scheme on port 443 is registered with
			// the factory from GPushSSLTrustAllSocketFactory before the request is sent.
			if(strQueryGatewayURI.startsWith("https"))
			{
				
				GPushBaseUtility.doPushServiceLogger("the dispatcher is using https protocol.");
				ClientConnectionManager clientConnectionMgr = httpClient.getConnectionManager();
				if(null == clientConnectionMgr)
				{
					GPushBaseUtility.doPushServiceLogger("clientConnectionMgr getting failed.");
					return false;
				}
			    SchemeRegistry schemeRegistry = clientConnectionMgr.getSchemeRegistry();    
			    if(null == schemeRegistry)
			    {
			    	GPushBaseUtility.doPushServiceLogger("schemeRegistry getting failed.");
			    	return false;
			    }
			    schemeRegistry.register(    
			    		new Scheme("https", GPushSSLTrustAllSocketFactory.getSocketFactory(), 443));    
			}			
			
			HttpResponse httpResponse = httpClient.execute(httpRequest);			
			if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			{
				HttpEntity httpEntity = httpResponse.getEntity();
				String strEntity =EntityUtils.toString(httpEntity);
				GPushBaseUtility.doPushServiceLogger("will connect push server list is:\n" + strEntity);
				// StringTokenizer treats '\r' and '\n' each as a delimiter and merges runs of
				// them, so "a\r\n\r\nb" yields just "a" and "b" with no empty entries.
				StringTokenizer st = new StringTokenizer(strEntity, "\r\n");
				List<String> listAllPushServer = new ArrayList<String>();
				while (st.hasMoreElements()) 
				{
					listAllPushServer.add(st.nextToken());
				}
				
				// The device id is the MQTT client id for every server attempt and is shared by
				// all registered apps.
				String strClientID = GPushInterface.getDeviceID(m_context);
				for(String strPushServerURI : listAllPushServer) 
				{
					String strURI;
					// A fresh factory is built for each attempt, and the URI scheme depends on
					// whether it could be built.
					SocketFactory sslFactory = generateSSLFactory();
					if(null == sslFactory)
					{
						strURI = "tcp://" + strPushServerURI;
					}
					else
					{
						strURI = "ssl://" + strPushServerURI;
					}
					
					// Each attempt creates a new client in m_mqttClient, so after the loop the
					// field holds the last client tried, connected or not.
					bIsConnectSucceed = connectServer(sslFactory, strURI, strClientID, false);
					if(true == bIsConnectSucceed)
					{
						GPushBaseUtility.doPushServiceLogger("connect push server succeed." + strURI);
						break;
					}
				}
			}
		} 
		catch (ClientProtocolException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
		return bIsConnectSucceed;
	}
	
	/**
	 * Starts at most one background connect loop, which calls connectServer every five seconds
	 * until it succeeds; an interrupt only shortens that pause. The flag is set before the
	 * connected check, so if already connected no thread starts and none will start again until
	 * disconnectServer clears it.
	 */
	private void startConnectServerProc()
	{
		if(false == m_bIsStartConnectServerProc)
		{
			m_bIsStartConnectServerProc = true;

			GPushBaseUtility.doPushServiceLogger("into start connect server proc.");
			if(false == m_bIsConnectAccessServer)
			{
				Thread checkConnectThread = new Thread(new Runnable()
				{				
					@Override
					public void run() 
					{
						boolean bIsConnectSucceed = false;
						do
						{
							bIsConnectSucceed = connectServer();
							if(true == bIsConnectSucceed)
							{
								break;
							}
							try
							{
								Thread.sleep(RETRY_CONNECT_SERVER_INTERVAL);
							} 
							catch (InterruptedException e) 
							{
								e.printStackTrace();
							}					
						}while(false == bIsConnectSucceed);				
					}
				});
				checkConnectThread.start();
			}
		}
	}
	
	/**
	 * Always returns true, since the register request is only queued here, not confirmed.
	 */
	public boolean appRegister(GPushContextInfo contextInfo)
	{		
		startConnectServerProc();
		GPushBaseUtility.doPushServiceLogger("register the app package name is: " + contextInfo.m_strPackageName);
		register(contextInfo);
		return true;
	}
		
	/**
	 * Builds a query-string of platform, OS, SDK, manufacturer, model and network type that is
	 * sent as the MQTT user name on every connect.
	 */
	private String generateUserNameInfo()
	{
		String strUserName = String.format("platform=%s&osVersion=%s&sdkVersion=%s&manufacturer=%s&model=%s&networkType=%s",
				                               "0",
				                               GPushDeviceInfoMgr.getOsVersion(),
				                               "3.2.1.0",
				                               GPushDeviceInfoMgr.getDeviceManufacturer(),
				                               GPushDeviceInfoMgr.getDeviceModel(),
				                               GPushDeviceInfoMgr.GetNetworkType(m_context));
		GPushBaseUtility.doPushServiceLogger("user name info is: " + strUserName);
		return strUserName;
	}
	
	/**
	 * Creates a new client with in-memory persistence and connects with the given clean-session
	 * flag; the no-argument connectServer passes false, so by MQTT rules the broker may keep
	 * subscriptions and queued QoS 1 messages for this client id between connects. The callback is
	 * attached whether or not the connect succeeded, and on success every registered package topic
	 * is subscribed again.
	 */
	public boolean connectServer(SocketFactory sslSockFactory, String strURI, String clientID, boolean clearSession)
	{
		boolean bIsConnectSucceed = false;
		try
		{
			MqttUtility.SetMqttContext(m_context);
			m_mqttClient = new MqttClient(strURI, clientID, new MemoryPersistence());
			
			MqttConnectOptions options = new MqttConnectOptions();
			options.setCleanSession(clearSession);
			options.setKeepAliveInterval(KEEP_ALIVE_INTERVAL);
			options.setConnectionTimeout(CONNECT_TIME_OUT);
			if(null != sslSockFactory)
			{
				options.setSocketFactory(sslSockFactory);
			}
			options.setUserName(generateUserNameInfo());
					
			try 
			{
				m_mqttClient.connect(options);
				bIsConnectSucceed = true;
				GPushBaseUtility.doPushServiceLogger("current connect info is , URI is:" + strURI + " client id is:" + clientID);
			} 
			catch (MqttSecurityException e) 
			{
				bIsConnectSucceed = false;
				e.printStackTrace();
			} 
			catch (MqttException e) 
			{
				bIsConnectSucceed = false;
				e.printStackTrace();
			}
			
			// Publish threads waiting on this flag start sending as soon as it becomes true.
			m_bIsConnectAccessServer = bIsConnectSucceed;
			m_mqttClient.setCallback(m_mqttCallback);			
			if(bIsConnectSucceed)
			{
				// messages for an app come on the topic named by its package
				for(String strPackageName : new ArrayList<String>(m_setRegisteredApp))
				{
					// QoS 1 means at-least-once delivery, which is why messageArrived filters
					// repeated message ids.
					m_mqttClient.subscribe(strPackageName, 1);
				}
			}
		}
		catch(IllegalArgumentException e)
		{
			
			e.printStackTrace();
		}
		catch (MqttPersistenceException e) 
		{
			e.printStackTrace();
		} 
		catch (MqttException e) 
		{
			e.printStackTrace();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return bIsConnectSucceed;
	}
	
	public void userClickedNotification(Context context, Intent intent)
	{
		if(null != m_msgProcessor)
		{
			m_msgProcessor.userClickedNotification(context, intent);
		}
	}
	
	public void userCancelNotification(Context context, Intent intent)
	{
		if(null != m_msgProcessor)
		{
			m_msgProcessor.userCancelNotification(context, intent);
		}
	}
	
	/**
	 * Reports an event for a message shown through a vendor channel. It needs a non-empty
	 * msg_source, a msg_id, a known package and a set manager; msg_state picks the type
	 * case-insensitively, so "MSG_CLICKED" gives 101, and a missing or unknown state gives 100.
	 */
	public void handleVendorPushMsg(Intent intent)
	{
		if(null == intent)
		{
			return;
		}

		String strVendorInfo = intent.getStringExtra("msg_source");
		if((null == strVendorInfo) || (true == TextUtils.isEmpty(strVendorInfo)))
		{
			return;
		}
			
		int nType;
		String strMsgState = intent.getStringExtra("msg_state");
		if("msg_clicked".equalsIgnoreCase(strMsgState))
		{
			nType = PUBLISH_NOTIFICATION_CLICKED_TYPE;
		}
		else if("msg_removed".equalsIgnoreCase(strMsgState))
		{
			nType = PUBLISH_NOTIFICATION_REMOVED_TYPE;
		}
		else
		{
			nType = PUBLISH_RECEIVED_MESSAGE_TYPE;
		}
		
		int nMsgID = intent.getIntExtra("msg_id",-1);
		if(-1 == nMsgID)
		{
			return;
		}

		if(m_contextPushInfoMgr == null)
		{
			return;
		}
		String strPackageName = intent.getStringExtra("package_name");
		if(strPackageName == null)
		{
			return;
		}
		
		GPushContextInfo contextInfo = m_contextPushInfoMgr.getContextInfo(strPackageName);
		if(contextInfo != null)
		{
			publish(contextInfo, nType, String.valueOf(nMsgID));
		}
		
		return;
	}
	
	/**
	 * Adds the package before publishing, so the publish call below sees it as registered and does
	 * not call register again. The topic is subscribed now only if already connected; otherwise
	 * connectServer subscribes it later. The payload is "appVersion=" plus "&key=value" per vendor
	 * parameter, e.g. version 1.0 and one parameter k=v give "appVersion=1.0&k=v".
	 */
	private void register(GPushContextInfo contextInfo)
	{
		if(!m_setRegisteredApp.contains(contextInfo.m_strPackageName))
		{
			m_setRegisteredApp.add(contextInfo.m_strPackageName);
			if(m_bIsConnectAccessServer && (m_mqttClient != null))
			{
				try
				{
					m_mqttClient.subscribe(contextInfo.m_strPackageName, 1);
				}
				catch (MqttException e)
				{
					e.printStackTrace();
				}
			}
		}
	
		String strVendorParams = "";
		String strAppVersionParams = "appVersion=" + contextInfo.m_strAppVersion;
		String strPublishData = "";
			
		if(m_contextPushInfoMgr != null)
		{
			GPushContextPushInfo contextPushInfo = m_contextPushInfoMgr.getContextPushInfo(contextInfo.m_strPackageName);
			if((contextPushInfo != null)&&(contextPushInfo.m_mapVendorPushsParams != null)&&(!contextPushInfo.m_mapVendorPushsParams.isEmpty()))
			{
				Iterator iter = contextPushInfo.m_mapVendorPushsParams.entrySet().iterator();
				while(iter.hasNext())
				{
					Map.Entry element = (Map.Entry)iter.next();
					strVendorParams += "&" + (String)element.getKey() + "=" + (String)element.getValue();
				}
		
				strPublishData = strAppVersionParams + strVendorParams;
				GPushBaseUtility.doPushServiceLogger("adapt the rom vendor sdk, the register info is: " + strPublishData);
			}
			else
			{
				strPublishData = strAppVersionParams;
			}
		}
		else
		{
			strPublishData = strAppVersionParams;
		}
				
		publish(contextInfo, PUBLISH_REGISTER_TYPE, strPublishData);
	}
	
	public void appUnregister(GPushContextInfo contextInfo)
	{		
		startConnectServerProc();
		unregister(contextInfo);
	}
		
	/**
	 * Publishes only the unregister request; the package stays in m_setRegisteredApp and its topic
	 * stays subscribed.
	 */
	public void unregister(GPushContextInfo contextInfo)
	{		
		publish(contextInfo, PUBLISH_UNREGISTER_TYPE, "");
	}

	/**
	 * Serializes a request as JSON with appId, type, a millisecond timestamp and the data string,
	 * e.g. a tag binding becomes type 3 with data "a,b".
	 */
	private String formatPayLoad(GPushContextInfo contextInfo, int nType, String strInfo)
	{
		JSONObject jsObj = new JSONObject();
		try 
		{
			jsObj.put("appId", contextInfo.m_strAppID);
			jsObj.put("type", nType);
			jsObj.put("timestamp", System.currentTimeMillis());
			jsObj.put("data", strInfo);
		} 
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return jsObj.toString();
	}
	
	/**
	 * A null context is ignored. The payload, and so its timestamp, is built at call time, not
	 * send time. Each call starts its own thread that polls the connected flag every 500 ms and
	 * then takes the whole queue, so one thread may send entries queued by others while later
	 * threads find the queue empty. Each payload goes to its package's topic at QoS 1, not
	 * retained.
	 */
	private void publish(GPushContextInfo contextInfo, final int nType, String strData)
	{
		if(contextInfo == null)
		{
			return;
		}

		final String strPublishInfo = formatPayLoad(contextInfo, nType, strData);
		PublishInfo  publishInfo = new PublishInfo();
		publishInfo.m_strPublishInfo = strPublishInfo;
		publishInfo.m_contextInfo = contextInfo;
		
		// The registered check and the queue append happen under one lock, so a register payload
		// is queued ahead of the request that triggered it.
		synchronized(m_objLockPublish)
		{
			// any request other than unregister implies the app must be registered first
			if(nType != PUBLISH_UNREGISTER_TYPE)
			{
				if(!m_setRegisteredApp.contains(contextInfo.m_strPackageName))
				{
					register(contextInfo);
				}
			}
			
			m_listPublishInfos.add(publishInfo);
		}
		
		Thread publishThread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				while(!m_bIsConnectAccessServer)
				{
					try
					{
						Thread.sleep(500);
					} 
					catch (InterruptedException e) 
					{
						e.printStackTrace();
					}					
				}
				
				List<PublishInfo> listDynamicPublishInfo = new ArrayList<PublishInfo>();
				synchronized(m_objLockPublish)
				{
					Iterator<PublishInfo> iterator = m_listPublishInfos.iterator();
					while(iterator.hasNext())    
					{
						PublishInfo publishInfo = (PublishInfo)iterator.next();
						listDynamicPublishInfo.add(publishInfo);
					}
					
					m_listPublishInfos.clear();
				}

				for(PublishInfo publishInfo : listDynamicPublishInfo)
				{
					// String.getBytes uses the platform default charset, which is UTF-8 on
					// Android.
					byte[] payLoadMsg = publishInfo.m_strPublishInfo.getBytes();
					try 
					{
						GPushBaseUtility.doPushServiceLogger("current publish package name is: " + publishInfo.m_contextInfo.m_strPackageName + ", current publish data is: " + publishInfo.m_strPublishInfo);
						// m_mqttClient is read at send time, so the payload goes through whichever
						// client was created last.
						m_mqttClient.publish(publishInfo.m_contextInfo.m_strPackageName, payLoadMsg, 1, false);
					} 
					catch (MqttPersistenceException e) 
					{
						e.printStackTrace();
					} 
					catch (MqttException e) 
					{
						e.printStackTrace();
					}
				}
			}
		});
		publishThread.start();
	}
	
	/**
	 * Builds a minimal context from the push info and sends the alias if non-empty, then the
	 * filtered tags; reconnectServer calls this for every app after a reconnect to restore the
	 * bindings.
	 */
	public void bindAliasAndTags(GPushContextPushInfo contextPushInfo)
	{
		GPushContextInfo contextInfo = new GPushContextInfo();
		contextInfo.m_strPackageName = contextPushInfo.m_strPackageName;
		contextInfo.m_strAppID = contextPushInfo.m_strAppID;
		contextInfo.m_strClassName = contextPushInfo.m_strClassName;
		
		if((contextPushInfo.m_strAlias != null) && (!contextPushInfo.m_strAlias.isEmpty()))
		{			
			bindAlias(contextInfo, contextPushInfo.m_strAlias);
		}
		
		if((contextPushInfo.m_setTags != null) && (!contextPushInfo.m_setTags.isEmpty()))
		{
			List<String> listTags = new ArrayList<String>();
			Set<String> setTagsTmp = GPushInterface.filterValidTags(contextPushInfo.m_setTags);
			for(String strTag : setTagsTmp)
			{
				listTags.add(strTag);
			}

			bindTags(contextInfo, listTags);
		}
	}
	
	/**
	 * Joins the tags with commas and no trailing comma: for ["a","b","c"], nIndex is 0 then 1
	 * after the first two tags, each getting a comma, and equals size-1 = 2 at "c", giving
	 * "a,b,c". An empty list, or a result that is the empty string, sends nothing.
	 */
	public void bindTags(GPushContextInfo contextInfo, List<String> listTags)
	{
		if(listTags.isEmpty())
		{
			return;
		}
		
		String strTags = "";
		int nIndex = 0;
		StringBuffer stringBuffer = new StringBuffer();

		Iterator<String> iter = listTags.iterator();
		while(iter.hasNext())
		{
			String strTagsTmp = iter.next();
			stringBuffer.append(strTagsTmp);
			if(nIndex != listTags.size() - 1)
			{
				nIndex++;
				stringBuffer.append(',');
			}
		}
		
		strTags = stringBuffer.toString();
		if(!strTags.isEmpty())
		{
			publish(contextInfo, PUBLISH_BIND_TAGS_TYPE, strTags);
		}
	}
	
	public void unbindTags(GPushContextInfo contextInfo)
	{
		publish(contextInfo, PUBLISH_UNBIND_TAGS_TYPE, "");
	}
	
	public void bindAlias(GPushContextInfo contextInfo, String strAlias)
	{
		if(strAlias.isEmpty())
		{
			return;
		}
		publish(contextInfo, PUBLISH_BIND_ALIAS_TYPE, strAlias);
	}
	
	public void unbindAlias(GPushContextInfo contextInfo)
	{
		publish(contextInfo, PUBLISH_UNBIND_ALIAS_TYPE, "");
	}
	
	private void confirmMessageReceived(GPushContextInfo contextInfo, int nMsgID)
	{
		publish(contextInfo, PUBLISH_RECEIVED_MESSAGE_TYPE, String.valueOf(nMsgID));
	}
	
	
	/**
	 * The message id is sent as its decimal string in the data field.
	 */
	public void userClickedNotification(GPushContextInfo contextInfo, int nMsgID)
	{
		publish(contextInfo, PUBLISH_NOTIFICATION_CLICKED_TYPE, String.valueOf(nMsgID));
	}
	
	public void userCancelNotification(GPushContextInfo contextInfo,int nMsgID)
	{
		publish(contextInfo, PUBLISH_NOTIFICATION_REMOVED_TYPE, String.valueOf(nMsgID));
	}
	
	/**
	 * Parses a notification payload: "msgId" and the fields of the "msg" object are copied when
	 * present, with title "GPush", description "GPush Info" and openType 0 as defaults when "msg"
	 * lacks them. It is passed on only if the manager knows the package, push is not stopped for
	 * it and the current time is inside its push window. Any JSONException, such as "msg" not
	 * being an object, drops the message after printing the stack trace.
	 */
	private void processNotificationReceived(String strAppPackageName, String strPayLoad)
	{
		if(m_msgProcessor == null)
		{
			return;
		}

		try 
		{
			GPushBaseUtility.doPushServiceLogger("into processNotificationReceived");

			JSONObject jsObject = new JSONObject(strPayLoad);
			GPushNotificationMsgInfo notificationMsgInfo = new GPushNotificationMsgInfo();
			notificationMsgInfo.m_strPackageName = strAppPackageName;

			if(!jsObject.isNull("msgId"))
			{
				notificationMsgInfo.m_nMsgID = jsObject.getInt("msgId");
			}
			
			if(!jsObject.isNull("msg"))
			{
				JSONObject jsMsgObject = jsObject.getJSONObject("msg");

				if(!jsMsgObject.isNull("openType"))
				{
					notificationMsgInfo.m_nOpenType = jsMsgObject.getInt("openType");
				}
				else
				{
					notificationMsgInfo.m_nOpenType = 0;
				}
				
				if(!jsMsgObject.isNull("title"))
				{
					notificationMsgInfo.m_strNotificationTitle = jsMsgObject.getString("title");
				}
				else
				{
					notificationMsgInfo.m_strNotificationTitle = "GPush";
				}
				
				if(!jsMsgObject.isNull("notifBuilderId"))
				{
					notificationMsgInfo.m_nBuilderId = jsMsgObject.getInt("notifBuilderId");
				}
				
				if(!jsMsgObject.isNull("notifBasicStyle"))
				{
					notificationMsgInfo.m_nBasicStyle = jsMsgObject.getInt("notifBasicStyle");
				}
				
				if(!jsMsgObject.isNull("pkgContent"))
				{
					notificationMsgInfo.m_strUri = jsMsgObject.getString("pkgContent");
				}
				
				if(!jsMsgObject.isNull("url"))
				{
					notificationMsgInfo.m_strUrl = jsMsgObject.getString("url");
				}
				
				if(!jsMsgObject.isNull("description"))
				{
					notificationMsgInfo.m_strNotificationContents = jsMsgObject.getString("description");
				}
				else
				{
					notificationMsgInfo.m_strNotificationContents = "GPush Info";
				}
				
				if(!jsMsgObject.isNull("customContent"))
				{
					notificationMsgInfo.m_strNotificationExtra = jsMsgObject.getString("customContent");
				}
			}	

			if(m_contextPushInfoMgr != null)
			{
				GPushBaseUtility.doPushServiceLogger("context push info mgr is ok.");
				GPushContextPushInfo contextPushInfo = m_contextPushInfoMgr.getContextPushInfo(strAppPackageName);
				GPushContextInfo contextInfo = m_contextPushInfoMgr.getContextInfo(strAppPackageName);
				if((contextPushInfo != null)&&(contextInfo != null))
				{
					if((!m_contextPushInfoMgr.isPushStopped(contextInfo))&&(m_contextPushInfoMgr.isInPushTime(contextInfo, null)))
					{
						GPushBaseUtility.doPushServiceLogger("msg processor will process the notification.");
						m_msgProcessor.processNotificationReceived(m_context, contextPushInfo, notificationMsgInfo);
					}
					else
					{
						GPushBaseUtility.doPushServiceLogger("current time is not in the push time.");
					}
				}
				else
				{
					GPushBaseUtility.doPushServiceLogger("the app " + strAppPackageName + " is not register, maybe it is uninstalled.");
				}
			}
			
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Parses a custom message payload with "msgId" and "msg" read at the top level. Unlike
	 * notifications, only the stopped state is checked here, not the push time window.
	 */
	private void processCustomMsgReceived(String strAppPackageName, String strPayLoad)
	{
		if(m_msgProcessor == null)
		{
			return;
		}
		
		try
		{
			JSONObject jsObj = new JSONObject(strPayLoad);
			GPushCustomMsgInfo customMsgInfo = new GPushCustomMsgInfo();
			if(!jsObj.isNull("msgId"))
			{
				customMsgInfo.m_nMsgID = jsObj.getInt("msgId");
			}
			if(!jsObj.isNull("msg"))
			{
				customMsgInfo.m_strMsgExtra = jsObj.getString("msg");
			}
			customMsgInfo.m_strPackageName = strAppPackageName;
			
			if(m_contextPushInfoMgr != null)
			{
				GPushContextPushInfo contextPushInfo = m_contextPushInfoMgr.getContextPushInfo(strAppPackageName);
				GPushContextInfo contextInfo = m_contextPushInfoMgr.getContextInfo(strAppPackageName);
				if((contextPushInfo != null)&&(contextInfo != null))
				{	
					if(!m_contextPushInfoMgr.isPushStopped(contextInfo))
					{
						m_msgProcessor.processCustomMsgReceived(m_context, contextPushInfo, customMsgInfo);
					}	
					else
					{
						GPushBaseUtility.doPushServiceLogger("current push is stopped.");
					}
				}
			}
		} 
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Starts a thread that sleeps a random 0 to 300000 ms and then calls connectServer, repeating
	 * until it succeeds, then rebinds alias and tags for every app the manager lists. The return
	 * value is always false and the caller ignores it.
	 */
	private boolean reconnectServer()
	{
		Thread reconnectThread = new Thread(new Runnable()
		{
			public void run()
			{
				boolean bIsConnectSucceed = false;
				do
				{
					// wait a random delay before each attempt so that clients do not reconnect all at once
					Double nRandomDouble = Math.random() * MAX_LOST_RECONNECT_SERVER_INTERVAL;
					// intValue drops the fraction, e.g. a random 0.5 gives 150000 ms.
					int nRandomInt = nRandomDouble.intValue();
					try 
					{
						Thread.sleep(nRandomInt);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}

					// If another thread has connected in the meantime, connectServer returns true
					// at once and the loop ends.
					bIsConnectSucceed = connectServer();
				}
				while(false == bIsConnectSucceed);
				
				
				if(m_contextPushInfoMgr != null)
				{
					List<GPushContextPushInfo> listAppPushInfos = m_contextPushInfoMgr.getAllAppPushInfos();
					Iterator<GPushContextPushInfo> iter = listAppPushInfos.iterator();
					while(iter.hasNext())
					{
						bindAliasAndTags(iter.next());
					}
				}
			}
		});
		
		reconnectThread.start();
		return false;
	}
	
	/**
	 * Receives Paho events for the current client: a lost connection clears the connected flag, so
	 * new publish threads wait, and starts the randomized reconnect loop.
	 */
	private class MQTTCallbackImpl implements MqttCallback
	{
		@Override
		public void connectionLost(Throwable cause) 
		{
			GPushBaseUtility.doPushServiceLogger("in mqtt connect lost, current mqtt obj is: " + GPushMqttInteractiveWrap.this.toString());
			m_bIsConnectAccessServer = false;
			reconnectServer();						
		}

		@Override
		public void deliveryComplete(IMqttDeliveryToken token) 
		{
			MqttMessage msg = null;
			try 
			{
				msg = token.getMessage();
			} 
			catch (MqttException e) 
			{
				e.printStackTrace();
			}
			
			if(msg != null)
			{
				
				String strPayLoad = new String(msg.getPayload());
				strPayLoad = StringEscapeUtils.unescapeHtml(strPayLoad);
			}		
		}

		/**
		 * The topic is the app package name. The payload is HTML-unescaped before JSON parsing, so
		 * "&quot;" becomes a double quote. A message without "msgId" is dropped before
		 * acknowledgement and dedup, while a bad "type" value is swallowed and leaves type 0.
		 * Because the acknowledgement is queued before the duplicate check, repeated messages are
		 * acknowledged again.
		 */
		@Override
		public void messageArrived(String topic, MqttMessage msg) throws Exception 
		{
			String strPayLoad = new String(msg.getPayload());
			strPayLoad = StringEscapeUtils.unescapeHtml(strPayLoad);
			
			GPushBaseUtility.doPushServiceLogger("in mqtt message Arrived, current mqtt obj is: " + GPushMqttInteractiveWrap.this.toString());
			GPushBaseUtility.doPushServiceLogger("in mqtt message Arrived, topic is:" + topic + ", msg is: " + strPayLoad);
			JSONObject jsObject;
			try
			{
				jsObject = new JSONObject(strPayLoad);
			}
			catch(JSONException e)
			{
				e.printStackTrace();
				return;
			}
			
			int nMsgID = 0;
			int nMsgType = 0;
			
			MsgFilterKey  msgFilterKey = new MsgFilterKey();
			msgFilterKey.m_strPackageName = topic;
			
			try
			{
				if(!jsObject.isNull("msgId"))
				{
					nMsgID = jsObject.getInt("msgId");	
					msgFilterKey.m_nMsgId = nMsgID;
				}
				else
				{
					return;
				}

				if(!jsObject.isNull("type"))
				{
					nMsgType = jsObject.getInt("type");
				}
			}
			catch(JSONException e)
			{
				
			}
		
			
			synchronized(m_objLockReceivedMsgs)
			{
				m_listReceivedMsgs.add(msgFilterKey);
			}
			
			// acknowledge the collected messages to the server after a short delay
			final Timer timer = new Timer();
			// Each arrival schedules its own one-shot timer; the first to fire acknowledges
			// everything collected so far, later ones find the list empty, and cancel ends the
			// timer's thread after its single run.
			timer.schedule(new TimerTask()
			{

				@Override
				public void run() 
				{
					synchronized(m_objLockReceivedMsgs)
					{
						if(m_contextPushInfoMgr != null)
						{
							Iterator iterator = m_listReceivedMsgs.iterator();  
							while(iterator.hasNext())  
							{  
								MsgFilterKey  msgKey = (MsgFilterKey)iterator.next();  
								GPushContextInfo contextInfo = m_contextPushInfoMgr.getContextInfo(msgKey.m_strPackageName);
								if(contextInfo != null)
								{
									confirmMessageReceived(contextInfo, msgKey.m_nMsgId);
								}
							}
						}
						
						m_listReceivedMsgs.clear();
					}	
					timer.cancel();
				}	
			}, 1000);

			// drop messages that were already delivered
			if(m_setReceivedMsgs.contains(msgFilterKey))
			{
				GPushBaseUtility.doPushServiceLogger(String.format("current msg is received before, the msg id is: %d", nMsgID));
				return;
			}
			
			m_setReceivedMsgs.add(msgFilterKey);
			switch(nMsgType)
			{
				case RECEIVED_SERVER_NOTIFICATION:
					processNotificationReceived(topic, strPayLoad);
				break;
				
				case RECEIVED_SERVER_CUSTOM_MSG:
					processCustomMsgReceived(topic, strPayLoad);
				break;
				
				// Error messages are ignored, and any type other than these three matches no case
				// and is dropped after being recorded as received.
				case RECEIVED_SERVER_ERROR:
				break;
			}
		}
	}
	
	/**
	 * Pairs a serialized payload with the context whose package name is the topic to publish it
	 * on.
	 */
	private class PublishInfo
	{
		public String m_strPublishInfo;
		public GPushContextInfo m_contextInfo;
	}
	
	/**
	 * Identifies a received message by package topic and id for dedup; equals compares package
	 * names ignoring case and ids exactly.
	 */
	class MsgFilterKey
	{
		public String m_strPackageName;
		public int m_nMsgId;
		
		@Override
		public int  hashCode()
		{
			// Sums the package name's hash and the id, e.g. hash h and id 7 give h + 7; int
			// overflow wraps, which is harmless for hashing.
			return m_strPackageName.hashCode() + m_nMsgId;
		}
		
		@Override
		public boolean equals(Object o) 
		{
			if(o == null) 
	        {
	            return false;
	        }

	        if(o == this)
	        {
	            return true;
	        }

	        if(!(o instanceof MsgFilterKey))
	        {
	            return false;
	        }

	        MsgFilterKey msgFilterKey = (MsgFilterKey)o;
	        return (msgFilterKey.m_strPackageName.equalsIgnoreCase(this.m_strPackageName) && (msgFilterKey.m_nMsgId == this.m_nMsgId));
		}
	}
}
