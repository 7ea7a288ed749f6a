/*
 * Confirms a check-code entry with its guid, code text, image URL, and vl.
 */
package com.galmera.gameplus.login.model;

public interface ConfirmInterface {
	public void confirm(String guid, String checkCode, String checkCodeUrl, String vl);
}
