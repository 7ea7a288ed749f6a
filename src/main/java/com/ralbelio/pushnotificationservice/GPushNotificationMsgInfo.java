/*
 * Plain holder for one notification message, which GPushMsgProcessor reads to choose the tap
 * action and build the notification broadcast.
 */
package com.ralbelio.pushnotificationservice;

public class GPushNotificationMsgInfo
{
	public static final int DEFAULT_OPEN_NOTIFICATION = 0;
	public static final int OPEN_BROWSER_URL_NOTIFICATION = 1;
	public static final int OPEN_USER_SEND_URI_NOTIFICATION = 2;

	public String m_strNotificationTitle = "";
	public String m_strNotificationContents = "";
	public String m_strNotificationExtra = "";
	public int m_nOpenType = DEFAULT_OPEN_NOTIFICATION;
	public String m_strNotificationType = "";
	public int m_nMsgID = -1;
	public int m_nNotificationID = 0;
	public String m_strUri = "";
	public String m_strUrl = "";
	public String m_strPackageName = "";
	/**
	 * 0 selects the basic builder.
	 */
	public int m_nBuilderId = 0;
	/**
	 * Bit 0 is auto-cancel, bit 1 vibrate and bit 2 sound; the default 7 turns all three on.
	 */
	public int m_nBasicStyle = (0x01 << 0) | (0x01 << 1) | (0x01 << 2);
}
