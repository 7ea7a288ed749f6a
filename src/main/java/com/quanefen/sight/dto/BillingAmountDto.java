/*
 * Gson-mapped charge amount together with the time it was last updated. Both are boxed and may be
 * null.
 */
package com.quanefen.sight.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BillingAmountDto implements Serializable {
	@SerializedName(value = "updatedAt")	public Long updatedAt;
	@SerializedName(value = "charge")	public Integer charge;

	public BillingAmountDto(Long updatedAt, Integer charge) {
		this.updatedAt = updatedAt;
		this.charge = charge;
	}
}
