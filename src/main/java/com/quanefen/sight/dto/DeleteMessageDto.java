/*
 * Gson-mapped deletion time, held as a boxed Long that may be null.
 */
package com.quanefen.sight.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DeleteMessageDto implements Serializable {
	@SerializedName(value = "deletedAt")	public Long deletedAt;

	public DeleteMessageDto(Long deletedAt) {
		this.deletedAt = deletedAt;
	}
}
