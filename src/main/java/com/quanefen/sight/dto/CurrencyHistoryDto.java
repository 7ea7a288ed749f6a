/*
 * Gson-mapped currency history list with an update timestamp. Each entry holds a type name, an
 * amount and a creation time. The constants give string names for currency and usage types and
 * integer history types. This class does not read any of them itself.
 */
package com.quanefen.sight.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class CurrencyHistoryDto implements Serializable {
	/**
	 * String identifiers for the two currency kinds.
	 */
	public static final String CURRENCY_TYPE_COIN = "mog-coins";
	public static final String CURRENCY_TYPE_POINT = "kupo-nuts";

	/**
	 * String identifiers for usage categories.
	 */
	public static final String USAGE_TYPE_BONUS = "bonus";
	public static final String USAGE_TYPE_APOLOGY = "apology";
	public static final String USAGE_TYPE_PURCHASE = "purchase";
	public static final String USAGE_TYPE_MARKET_SELL = "marketSell";
	public static final String USAGE_TYPE_MARKET_BUY = "marketBuy";

	/**
	 * Integer history categories numbered 1 to 3.
	 */
	public static final int HISTORY_TYPE_POINT_SPENT = 1;
	public static final int HISTORY_TYPE_COIN_RECEIVED = 2;
	public static final int HISTORY_TYPE_COIN_SPENT = 3;

	@SerializedName(value = "updatedAt")	public Long updatedAt;
	@SerializedName(value = "history")	public List<CurrencyHistory> history;

	public static class CurrencyHistory implements Serializable {
		@SerializedName(value = "amount")	public Integer amount;
		@SerializedName(value = "createdAt")	public Long createdAt;
		/**
		 * A free-form string here. Nothing in this class checks it against the USAGE_TYPE
		 * constants.
		 */
		@SerializedName(value = "typeName")	public String typeName;

		/**
		 * The constructor takes typeName first, while amount and createdAt follow in field order.
		 */
		public CurrencyHistory(String typeName, Integer amount, Long createdAt) {
			this.typeName = typeName;
			this.amount = amount;
			this.createdAt = createdAt;
		}
	}

	public CurrencyHistoryDto(Long updatedAt, List<CurrencyHistory> history) {
		this.updatedAt = updatedAt;
		this.history = history;
	}
}
