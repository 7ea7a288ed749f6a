/*
 * Callback that hands back a check-code result: code, guid, image URL, and vl.
 */
package com.galmera.gameplus.login.model;

public interface CheckCodeCallback {
	public void callback(int code,String guid,String codeUrl,String vl);
}
