/*
 * Gson-mapped character profile with an update timestamp. Character holds identity fields and
 * nests Skill entries, a GrandCompany and a FreeCompany, and the FreeCompany nests a three-part
 * crest. Every nested field is final and set only through constructors.
 */
package com.quanefen.sight.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class CharacterDto implements Serializable {
	@SerializedName(value = "updatedAt")	public Long updatedAt;
	@SerializedName(value = "character")	public Character character;

	public CharacterDto(Long updatedAt, Character character) {
		this.updatedAt = updatedAt;
		this.character = character;
	}

	public static class Character implements Serializable {
		@SerializedName(value = "cid")	public final String cid;
		/**
		 * A second identifier stored next to cid. The constructor takes it as its last argument,
		 * not beside cid.
		 */
		@SerializedName(value = "lodestonecid")	public final String lodestonecid;
		@SerializedName(value = "name")	public final String name;
		@SerializedName(value = "world")	public final String world;
		@SerializedName(value = "portrait")	public final String portrait;
		/**
		 * Each Skill pairs a string code with an Integer level.
		 */
		@SerializedName(value = "skills")	public final List<Skill> skills;
		@SerializedName(value = "gc")	public final GrandCompany gc;
		@SerializedName(value = "fc")	public final FreeCompany fc;
		@SerializedName(value = "classJob")	public final String classJob;
		/**
		 * List of strings mapped under "jobStone". The separate classJob field is a single string.
		 */
		@SerializedName(value = "jobStone")	public final List<String> jobStone;

		public Character(String cid, String name, String world, String portrait, List<Skill> skills, GrandCompany gc, FreeCompany fc, String classJob, List<String> jobStone, String lodestonecid) {
			this.cid = cid;
			this.name = name;
			this.world = world;
			this.portrait = portrait;
			this.skills = skills;
			this.gc = gc;
			this.fc = fc;
			this.classJob = classJob;
			this.jobStone = jobStone;
			this.lodestonecid = lodestonecid;
		}
	}

	public static class Skill implements Serializable {
		@SerializedName(value = "code")	public final String code;
		@SerializedName(value = "level")	public final Integer level;

		public Skill(String code, Integer level) {
			this.code = code;
			this.level = level;
		}
	}

	public static class GrandCompany implements Serializable {
		/**
		 * Long identifier and Integer rank, both boxed and so possibly null.
		 */
		@SerializedName(value = "gcid")	public final Long gcid;
		@SerializedName(value = "gcRank")	public final Integer gcRank;

		public GrandCompany(Long gcid, Integer gcRank) {
			this.gcid = gcid;
			this.gcRank = gcRank;
		}
	}

	public static class FreeCompany implements Serializable {
		@SerializedName(value = "name")	public final String name;
		@SerializedName(value = "abbr")	public final String abbr;
		/**
		 * Nested crest object built from three string parts: base, frame and symbol.
		 */
		@SerializedName(value = "crest")	public final FreeCompanyCrest crest;

		public FreeCompany(String name, String abbr, FreeCompanyCrest crest) {
			this.name = name;
			this.abbr = abbr;
			this.crest = crest;
		}
	}

	public static class FreeCompanyCrest implements Serializable {
		@SerializedName(value = "base")	public final String base;
		@SerializedName(value = "frame")	public final String frame;
		@SerializedName(value = "symbol")	public final String symbol;

		public FreeCompanyCrest(String base, String frame, String symbol) {
			this.base = base;
			this.frame = frame;
			this.symbol = symbol;
		}
	}
}
