/*
 * Gson-mapped login state of a character: a numeric status code, a home world, a current world and
 * a flag.
 */
package com.quanefen.sight.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CharacterWorldDto implements Serializable {
	/**
	 * Named status values to compare against loginStatusCode.
	 */
	public static final int LOGIN_STATUS_LOGOUT = 0;
	public static final int LOGIN_STATUS_MAINTENANCE = 319201;
	public static final int LOGIN_STATUS_LOGOUT_PLAYING_CONTENTS = 319206;
	public static final int LOGIN_STATUS_LOGIN = 319207;
	public static final int LOGIN_STATUS_LOGIN_PLAYING_CONTENTS = 319214;

	/**
	 * A primitive int, so the field is never null. A status left unset or missing from the JSON
	 * reads as 0, which equals LOGIN_STATUS_LOGOUT.
	 */
	@SerializedName(value = "loginStatusCode")	public int loginStatusCode;
	@SerializedName(value = "currentWorld")	public String currentWorld;
	@SerializedName(value = "world")	public String world;
	@SerializedName(value = "getBagFlag")	public Boolean getBagFlag;

	public CharacterWorldDto(int loginStatusCode, Boolean getBagFlag, String world, String currentWorld) {
		this.loginStatusCode = loginStatusCode;
		this.getBagFlag = getBagFlag;
		this.world = world;
		this.currentWorld = currentWorld;
	}
}
