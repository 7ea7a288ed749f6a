/*
 * Parses the JSON body of a vendor pass-through message into a message id and a content string.
 */
package com.ralbelio.pushnotificationservice;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GPushVendorPushCommonLogicalHandler {
	
	/**
	 * Defaults of -1 and an empty string remain when the JSON lacks or nulls the matching field.
	 */
	protected static class GPushPassThroughMsg {
		int	m_nMsgID 			= -1;
		String	m_strMsgContents 	= "";
	}
	
	/**
	 * Returns null for null or empty input and for text that is not valid JSON. A msg id that
	 * cannot be read as an int also throws JSONException and yields null.
	 */
	protected static GPushPassThroughMsg parsePassThroughMsg(String msg) {
		if(null == msg || TextUtils.isEmpty(msg))
			return null;
		
		JSONObject jsonobj;
		try {
			jsonobj = new JSONObject(msg);
			GPushPassThroughMsg passthrough = new GPushPassThroughMsg();
			
			if(!jsonobj.isNull(GPushInterface.GPUSH_MSG_ID_PARAM)) {
				passthrough.m_nMsgID = jsonobj.getInt(GPushInterface.GPUSH_MSG_ID_PARAM);
			}
			
			// 此处处理为若为JSONObject，则取原字符串，若为String则取原字符串
			if(!jsonobj.isNull(GPushInterface.GPUSH_USER_DATA_PARAM)) {
				Object data = jsonobj.get(GPushInterface.GPUSH_USER_DATA_PARAM);
				// An object value is re-serialised to text and a string is kept as it is. Any
				// other type, such as a number, leaves the contents empty.
				if(data instanceof JSONObject) {
					passthrough.m_strMsgContents = ((JSONObject)data).toString();
				} else if(data instanceof String) {
					passthrough.m_strMsgContents = (String)data;
				} 
			}

			 
			return passthrough;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}
}
