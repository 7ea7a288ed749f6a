/*
 * Parcelable identity of a client app: package name, class name, app ID and version, where the
 * version defaults to 0.0.0.0. Both equality and hashing look only at the package name, which must
 * be non-null, and equals ignores its case.
 */
package com.ralbelio.pushnotificationservice;

import android.os.Parcel;
import android.os.Parcelable;

public class GPushContextInfo implements Parcelable
{
	public String m_strPackageName;
	public String m_strClassName;
	public String m_strAppID;
	public String m_strAppVersion = "0.0.0.0";

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeString(m_strPackageName);
		out.writeString(m_strClassName);
		out.writeString(m_strAppID);
		out.writeString(m_strAppVersion);
	}

	@Override
	public int hashCode()
	{
		return m_strPackageName.hashCode();
	}

	@Override
	public boolean equals(Object object)
	{
		if(null == object)
		{
			return false;
		}
		if(object == this)
		{
			return true;
		}

		if(!(object instanceof GPushContextInfo))
		{
			return false;
		}

		GPushContextInfo curContextInfo = (GPushContextInfo)object;
		if(curContextInfo.m_strPackageName.equalsIgnoreCase(this.m_strPackageName))
		{
			return true;
		}

		return false;
	}

	public static final Parcelable.Creator<GPushContextInfo> CREATOR
	= new Creator<GPushContextInfo>()
			{
		@Override
		public GPushContextInfo createFromParcel(Parcel source)
		{
			GPushContextInfo pushContextInfo = new GPushContextInfo();
			pushContextInfo.m_strPackageName = source.readString();
			pushContextInfo.m_strClassName = source.readString();
			pushContextInfo.m_strAppID = source.readString();
			// Fields are read in write order; a version written as null comes back as null, not
			// 0.0.0.0.
			pushContextInfo.m_strAppVersion = source.readString();
			return pushContextInfo;
		}

		@Override
		public GPushContextInfo[] newArray(int size)
		{
			return new GPushContextInfo[size];
		}
			};
}
