package com.ralbelio.pushnotificationservice;

/**
 * Plain holder for a custom message's ID, extra text and target package name.
 */
public class GPushCustomMsgInfo
{
	public int m_nMsgID;
	public String m_strMsgExtra;
	public String m_strPackageName;
}
