/*
 * Gson-mapped snapshot of a user's currency: coin balances split into free and paid, a list of
 * dated kupoNuts entries, an Integer role and an update timestamp.
 */
package com.quanefen.sight.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class CurrencyStatusDto implements Serializable {
	@SerializedName(value = "updatedAt")	public Long updatedAt;
	@SerializedName(value = "mogCoins")	public MoogleCoins mogCoins;
	/**
	 * Each entry carries only a creation time and an expiry time and no amount field.
	 */
	@SerializedName(value = "kupoNuts")	public List<KupoNut> kupoNuts;
	@SerializedName(value = "role")	public Integer role;

	public static class KupoNut implements Serializable {
		@SerializedName(value = "createdAt")	public Long createdAt;
		@SerializedName(value = "expiredAt")	public Long expiredAt;

		public KupoNut(Long createdAt, Long expiredAt) {
			this.createdAt = createdAt;
			this.expiredAt = expiredAt;
		}
	}

	public static class MoogleCoins implements Serializable {
		@SerializedName(value = "free")	public Integer free;
		@SerializedName(value = "paid")	public Integer paid;

		public MoogleCoins(Integer free, Integer paid) {
			this.free = free;
			this.paid = paid;
		}
	}

	/**
	 * The parameter order, with kupoNuts before mogCoins, differs from the field order.
	 */
	public CurrencyStatusDto(Long updatedAt, List<KupoNut> kupoNuts, MoogleCoins mogCoins, Integer role) {
		this.updatedAt = updatedAt;
		this.kupoNuts = kupoNuts;
		this.mogCoins = mogCoins;
		this.role = role;
	}
}
