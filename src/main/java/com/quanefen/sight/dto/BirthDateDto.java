/*
 * Gson-mapped birth year and month, both kept as strings, with an update timestamp.
 */
package com.quanefen.sight.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BirthDateDto implements Serializable {
	@SerializedName(value = "updatedAt")	public Long updatedAt;
	@SerializedName(value = "birth")	public BirthDate birth;

	public static class BirthDate implements Serializable {
		@SerializedName(value = "month")	public String month;
		@SerializedName(value = "year")	public String year;

		/**
		 * The constructor takes year first and month second, the reverse of the field order.
		 * Swapping the arguments would silently store them in the wrong fields.
		 */
		public BirthDate(String year, String month) {
			this.year = year;
			this.month = month;
		}
	}

	public BirthDateDto(Long updatedAt, BirthDate birth) {
		this.updatedAt = updatedAt;
		this.birth = birth;
	}
}
