/*
 * Per-section visibility table: each integer section key maps to names, and each name maps to a
 * visibility Boolean. An add method fills the table and two lookup methods read it.
 */
package com.quanefen.sight.dto;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class AddressBookSectionDto {
	@SerializedName("section")	public Map<Integer, Map<String, Boolean>> section = new HashMap<>();

	/**
	 * Creates the inner map on the first add for a key. A later add with the same name overwrites
	 * the stored value.
	 */
	public void addAddressBookSectionDto(final int sectionKey, final String name, final Boolean isVisible) {
		if (section.containsKey(sectionKey)) {
			Map<String, Boolean> map = section.get(sectionKey);
			map.put(name, isVisible);
			section.put(sectionKey, map);
		} else {
			Map<String, Boolean> map = new HashMap<>();
			map.put(name, isVisible);
			section.put(sectionKey, map);
		}
	}

	/**
	 * Reports only whether an entry exists, so an entry stored as false still returns true here.
	 */
	public boolean isExistence(final int sectionKey, final String name) {
		if (section.containsKey(sectionKey) && section.get(sectionKey).containsKey(name)) {
			return true;
		}
		return false;
	}

	/**
	 * Returns false both for a missing entry and for one stored as false. Use isExistence to tell
	 * the two apart.
	 */
	public boolean isStatus(final int sectionKey, final String name) {
		if (section != null && section.containsKey(sectionKey) && section.get(sectionKey).containsKey(name)) {
			return section.get(sectionKey).get(name);
		}
		return false;
	}
}
