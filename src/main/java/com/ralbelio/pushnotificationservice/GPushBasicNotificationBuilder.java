/*
 * Parcelable holder for three notification settings: flags, defaults (starting as
 * Notification.DEFAULT_ALL) and a status bar icon resource ID. writeToParcel and readFromParcel
 * handle these fields in the same order. CREATOR rebuilds an instance through readFromParcel,
 * which a subclass can override to read its extra fields after these three.
 */
package com.ralbelio.pushnotificationservice;

import android.app.Notification;
import android.os.Parcel;
import android.os.Parcelable;

public class GPushBasicNotificationBuilder implements Parcelable
{
	private int m_nFlags = 0;
	private int m_nDefaults = Notification.DEFAULT_ALL;
	private int m_nStatusbarIcon = 0;

	public void setNotificationFlags(int notificationFlags)
	{
		m_nFlags = notificationFlags;
	}

	public void setNotificationDefaults(int notificationDefaults)
	{
		m_nDefaults = notificationDefaults;
	}

	public void setStatusbarIcon(int iconId)
	{
		m_nStatusbarIcon = iconId;
	}

	public int getNotificationFlags()
	{
		return m_nFlags;
	}

	public int getNotificationDefaults()
	{
		return m_nDefaults;
	}

	public int getStatusbarIcon()
	{
		return m_nStatusbarIcon;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(m_nFlags);
		dest.writeInt(m_nDefaults);
		dest.writeInt(m_nStatusbarIcon);
	}

	protected void readFromParcel(Parcel in)
	{
		m_nFlags = in.readInt();
		m_nDefaults = in.readInt();
		m_nStatusbarIcon = in.readInt();
	}

	/**
	 * Values are read back in write order: flags, defaults, icon. Changing one side without the
	 * other shifts every field.
	 */
	public static final Parcelable.Creator<GPushBasicNotificationBuilder> CREATOR
	= new Creator<GPushBasicNotificationBuilder>()
	{
		@Override
		public GPushBasicNotificationBuilder createFromParcel(Parcel source)
		{
			GPushBasicNotificationBuilder instance = new GPushBasicNotificationBuilder();
			instance.readFromParcel(source);
			return instance;
		}

		@Override
		public GPushBasicNotificationBuilder[] newArray(int size)
		{
			return new GPushBasicNotificationBuilder[size];
		}
	};
}
