/*
 * Gson-mapped list of member identifier strings under the "members" key.
 */
package com.quanefen.sight.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class BlockListDto implements Serializable {
	@SerializedName(value = "members")	public List<String> members;

	public BlockListDto(List<String> members) {
		this.members = members;
	}
}
