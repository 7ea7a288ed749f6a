/*
 * Extends the basic builder with a custom layout and the IDs of its icon, title and text views,
 * plus a large icon and a sound resource, all 0 until set. Parceling writes the three base fields
 * first and then these six in declaration order. readFromParcel reads them back in the same
 * sequence, so both methods must stay in step with the superclass.
 */
package com.ralbelio.pushnotificationservice;

import android.os.Parcel;
import android.os.Parcelable;

public class GPushCustomNotificationBuilder extends GPushBasicNotificationBuilder
{
	// for custom push features
	private int m_nLayoutId = 0;
	private int m_nLayoutIconId = 0;
	private int m_nLayoutTitleId = 0;
	private int m_nLayoutTextId = 0;
	private int m_nLargeIconId = 0;
	private int m_nSoundId = 0;

	public void setCustomLayout(int layoutId,
			int layoutIconId,
			int layoutTitleId,
			int layoutTextId)
	{
		m_nLayoutId = layoutId;
		m_nLayoutIconId = layoutIconId;
		m_nLayoutTitleId = layoutTitleId;
		m_nLayoutTextId = layoutTextId;
	}

	public void setLargeIcon(int largeIconId)
	{
		m_nLargeIconId = largeIconId;
	}

	public void setNotificationSound(int soundId)
	{
		m_nSoundId = soundId;
	}

	public int getLayoutId()
	{
		return m_nLayoutId;
	}

	public int getLayoutIconId()
	{
		return m_nLayoutIconId;
	}

	public int getLayoutTitleId()
	{
		return m_nLayoutTitleId;
	}

	public int getLayoutTextId()
	{
		return m_nLayoutTextId;
	}

	public int getLargeIcon()
	{
		return m_nLargeIconId;
	}

	public int getNotificationSound()
	{
		return m_nSoundId;
	}

	@Override
	public int  describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// The superclass fields must be written first, because readFromParcel calls super before
		// it reads the subclass fields.
		super.writeToParcel(dest, flags);
		dest.writeInt(m_nLayoutId);
		dest.writeInt(m_nLayoutIconId);
		dest.writeInt(m_nLayoutTitleId);
		dest.writeInt(m_nLayoutTextId);
		dest.writeInt(m_nLargeIconId);
		dest.writeInt(m_nSoundId);
	}

	@Override
	protected void readFromParcel(Parcel in)
	{
		super.readFromParcel(in);
		m_nLayoutId = in.readInt();
		m_nLayoutIconId = in.readInt();
		m_nLayoutTitleId = in.readInt();
		m_nLayoutTextId = in.readInt();
		m_nLargeIconId = in.readInt();
		m_nSoundId = in.readInt();
	}

	public static final Parcelable.Creator<GPushCustomNotificationBuilder> CREATOR
	= new Creator<GPushCustomNotificationBuilder>()
	{
		@Override
		public GPushCustomNotificationBuilder createFromParcel(Parcel source)
		{
			// A fresh instance of this type is filled by readFromParcel; the base CREATOR would
			// build only a GPushBasicNotificationBuilder and lose the six extra fields.
			GPushCustomNotificationBuilder customNotificationBuilder = new GPushCustomNotificationBuilder();
			customNotificationBuilder.readFromParcel(source);
			return customNotificationBuilder;
		}

		@Override
		public GPushCustomNotificationBuilder[] newArray(int size)
		{
			return new GPushCustomNotificationBuilder[size];
		}
	};
}
