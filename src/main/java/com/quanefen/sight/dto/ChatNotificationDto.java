/*
 * Gson-mapped push-notification on/off flag. It is a boxed Boolean and may be null.
 */
package com.quanefen.sight.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ChatNotificationDto implements Serializable {
	@SerializedName(value = "pushStatus")	public Boolean pushStatus;

	public ChatNotificationDto(Boolean pushStatus) {
		this.pushStatus = pushStatus;
	}
}
