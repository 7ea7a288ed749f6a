/*
 * Per-app push settings and state: identity copied from a GPushContextInfo, vendor push
 * parameters, alias, tags, a basic notification builder, allowed push days and hours, a silence
 * window, and the IDs of shown notifications with their custom builders. Every other constructor
 * runs the no-arg constructor first, which sets the defaults: push not stopped, hours 0 to 23, no
 * day or tag sets, a limit of five reserved notifications, and an empty ID list and builder map.
 */
package com.ralbelio.pushnotificationservice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GPushContextPushInfo
{
	private static final int DEFAULT_MAX_NOTIFICATION_COUNTS = 5;

	public String m_strPackageName;
	public String m_strClassName;
	public String m_strAppID;
	public String m_strAppVersion;

	public String m_strAlias;
	public GPushBasicNotificationBuilder m_basicBuilder = new GPushBasicNotificationBuilder();
	public Map<String, String> m_mapVendorPushsParams = new HashMap<String, String>();
	public boolean m_bIsPushStoped;
	/*
	 * information of app push control: m_setPushDays: the push days.
	 * m_nPushStartHour: a start hour for app push permit time. m_nPushEndHour:
	 * a end hour for app push permit time.
	 */
	public Set<Integer> m_setPushDays;
	public int m_nPushStartHour;
	public int m_nPushEndHour;
	public int m_nMaxReservedNotifications;

	public int m_nSlienceTimeStartHour;
	public int m_nSlienceTimeEndHour;
	public int m_nSlienceTimeStartMinute;
	public int m_nSlienceTimeEndMinute;

	public Set<String> m_setTags;

	public List<Integer> m_listNotificationIDs;
	public Map<Integer, GPushCustomNotificationBuilder> m_mapCustomBuilder;

	public GPushContextPushInfo(GPushContextInfo pPushContextInfo,
			Map<String, String> pVendorPushParams)
	{
		this(pPushContextInfo);
		// Replaces the default empty map with the caller's map object itself, so a null argument
		// leaves the field null.
		m_mapVendorPushsParams = pVendorPushParams;
	}

	public GPushContextPushInfo(GPushContextInfo pPushContextInfo)
	{
		this();
		// A null context info keeps the defaults, including version 0.0.0.0.
		if(null != pPushContextInfo)
		{
			m_strPackageName = pPushContextInfo.m_strPackageName;
			m_strClassName = pPushContextInfo.m_strClassName;
			m_strAppID = pPushContextInfo.m_strAppID;
			m_strAppVersion = pPushContextInfo.m_strAppVersion;
		}
	}

	public GPushContextPushInfo()
	{
		m_strAppVersion = "0.0.0.0";
		m_bIsPushStoped = false;
		m_setPushDays = null;
		m_nPushStartHour = 0;
		m_nPushEndHour = 23;
		m_nMaxReservedNotifications = DEFAULT_MAX_NOTIFICATION_COUNTS;
		m_nSlienceTimeStartHour = 0;
		m_nSlienceTimeEndHour = 0;
		m_nSlienceTimeStartMinute = 0;
		m_nSlienceTimeEndMinute = 0;
		m_setTags = null;

		m_listNotificationIDs = new ArrayList<Integer>();
		m_mapCustomBuilder = new HashMap<Integer, GPushCustomNotificationBuilder>();
	}
}
