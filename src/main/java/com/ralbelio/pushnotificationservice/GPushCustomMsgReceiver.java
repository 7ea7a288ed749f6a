package com.ralbelio.pushnotificationservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * yours push message business logic receiver.
 *
 */
public class GPushCustomMsgReceiver extends BroadcastReceiver
{
	/**
	 * Final so that subclasses override onCustomMsgArrived instead. Messages without an id or for
	 * another package never reach it.
	 */
	@Override
	public final void onReceive(Context pContext, Intent pIntent)
	{
		if(null == pContext ||
				null == pIntent)
		{
			return;
		}

		String packageName = pContext.getPackageName();
		int nMsgID = pIntent.getIntExtra("custom_msg_id",
				-1);
		// -1 marks a missing id, so a message with id -1 is also dropped.
		if(-1 == nMsgID)
		{
			return;
		}
		String strPackageName = pIntent.getStringExtra("package_name");
		// it means it is not your push message at all, if no package name or package name is not yours.
		if(null == strPackageName ||
				!strPackageName.equalsIgnoreCase(packageName))
		{
			return;
		}

		String msgExtra = pIntent.getStringExtra("custom_msg_extra");
		if(null != msgExtra &&
				!msgExtra.isEmpty())
		{
			GPushBaseUtility.doPushServiceLogger("current cusom msg extra is: " +
					msgExtra);
		}

		onCustomMsgArrived(pContext, pIntent);
	}

	/**
	 * Does nothing by default. Subclasses put their handling here.
	 */
	public void onCustomMsgArrived(Context pContext, Intent pIntent)
	{

	}

	protected final String getMsgExtra(Intent pIntent)
	{
		return pIntent.getStringExtra("custom_msg_extra");
	}

	protected final int getMsgId(Intent pIntent)
	{
		// Returns -1 when the extra is missing.
		return pIntent.getIntExtra("custom_msg_id",
				-1);
	}
}
