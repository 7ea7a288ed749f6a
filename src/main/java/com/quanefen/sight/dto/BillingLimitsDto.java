/*
 * Gson-mapped list of age-based charge limits, sent under the "cesaLimit" key with an update
 * timestamp.
 */
package com.quanefen.sight.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class BillingLimitsDto implements Serializable {
	@SerializedName(value = "updatedAt")	public Long updatedAt;
	@SerializedName(value = "cesaLimit")	public List<BillingLimits> cesaLimit;

	/**
	 * One row of the limit table, pairing an age value with its limit.
	 */
	public static class BillingLimits implements Serializable {
		@SerializedName(value = "age")	public Integer age;
		@SerializedName(value = "limit")	public Integer limit;

		public BillingLimits(Integer age, Integer limit) {
			this.age = age;
			this.limit = limit;
		}
	}
}
