/*
 * Gson-mapped carriers for an address book snapshot: an update timestamp plus an AddressBook whose
 * seven lists hold group items, and each group item holds RawCharacter entries. The group item
 * subclasses differ only in what they add to the shared "characters" array: nothing, a "name", or
 * for etc a name with "rid" and "type". Character is a flattened per-character view. Its second
 * constructor starts it from a RawCharacter and a friend flag, and the add methods then append the
 * group names it belongs to. Group pairs a category with a name, and optionally a rid and type.
 */
package com.quanefen.sight.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AddressBookDto implements Serializable {
	/**
	 * Boxed Long, so a snapshot built or parsed without a timestamp carries null, not 0.
	 */
	@SerializedName(value = "updatedAt")						public Long updatedAt;
	@SerializedName(value = "addressBook")							public AddressBookDto.AddressBook addressBook;

	/**
	 * The field names match their JSON keys, so fr, ls and fc appear on the wire exactly as
	 * written. Any list may be null when its key is absent.
	 */
	public static class AddressBook implements Serializable {
		@SerializedName(value = "fr")							public final List<AddressBookDto.AddressBookFriendListGroupItem> fr;
		@SerializedName(value = "ls")							public final List<AddressBookDto.AddressBookLinkshellGroupItem> ls;
		@SerializedName(value = "fc")							public final List<AddressBookDto.AddressBookFreeCompanyGroupItem> fc;
		@SerializedName(value = "etc")							public final List<AddressBookDto.AddressBookEtcGroupItem> etc;
		@SerializedName(value = "blackList")					public final List<AddressBookDto.AddressBookBlackListGroupItem> blackList;
		@SerializedName(value = "blockList")					public final List<AddressBookDto.AddressBookBlockListGroupItem> blockList;
		@SerializedName(value = "favoriteList")					public final List<AddressBookDto.AddressBookFavoriteListGroupItem> favoriteList;

		public AddressBook(List<AddressBookFriendListGroupItem> fr, List<AddressBookLinkshellGroupItem> ls, List<AddressBookFreeCompanyGroupItem> fc, List<AddressBookEtcGroupItem> etc, List<AddressBookBlackListGroupItem> blackList, List<AddressBookBlockListGroupItem> blockList, List<AddressBookFavoriteListGroupItem> favoriteList) {
			this.fr = fr;
			this.ls = ls;
			this.fc = fc;
			this.etc = etc;
			this.blackList = blackList;
			this.blockList = blockList;
			this.favoriteList = favoriteList;
		}
	}

	/**
	 * Base of every group item. Gson also writes superclass fields, so each subclass serializes
	 * its own fields next to "characters" in one flat object.
	 */
	public static abstract class AddressBookGroupItem implements Serializable {
		@SerializedName(value = "characters")					public final List<AddressBookDto.RawCharacter> characters;

		public AddressBookGroupItem(List<RawCharacter> characters) {
			this.characters = characters;
		}
	}

	/**
	 * Adds "name" for group kinds that are labelled. The friend, black, block and favorite list
	 * items extend the unnamed base instead and have no name.
	 */
	public static abstract class AddressBookGroupItemWithName extends AddressBookGroupItem {
		@SerializedName(value = "name")							public final String name;

		public AddressBookGroupItemWithName(String name, List<RawCharacter> characters) {
			super(characters);
			this.name = name;
		}
	}

	public static class AddressBookFriendListGroupItem extends AddressBookGroupItem {
		public AddressBookFriendListGroupItem(List<RawCharacter> characters) {
			super(characters);
		}
	}

	public static class AddressBookLinkshellGroupItem extends AddressBookGroupItemWithName {
		public AddressBookLinkshellGroupItem(String name, List<RawCharacter> characters) {
			super(name, characters);
		}
	}

	public static class AddressBookFreeCompanyGroupItem extends AddressBookGroupItemWithName {
		public AddressBookFreeCompanyGroupItem(String name, List<RawCharacter> characters) {
			super(name, characters);
		}
	}

	/**
	 * Unlike the inherited final name, rid and type are mutable and can be reassigned after
	 * construction.
	 */
	public static class AddressBookEtcGroupItem extends AddressBookGroupItemWithName {
		@SerializedName(value = "rid")							public String rid;
		@SerializedName(value = "type")							public String type;

		public AddressBookEtcGroupItem(String rid, String type, String name, List<RawCharacter> characters) {
			super(name, characters);
			this.rid = rid;
			this.type = type;
		}
	}

	public static class AddressBookBlackListGroupItem extends AddressBookGroupItem {
		public AddressBookBlackListGroupItem(List<RawCharacter> characters) {
			super(characters);
		}
	}

	public static class AddressBookBlockListGroupItem extends AddressBookGroupItem {
		public AddressBookBlockListGroupItem(List<RawCharacter> characters) {
			super(characters);
		}
	}

	public static class AddressBookFavoriteListGroupItem extends AddressBookGroupItem {
		public AddressBookFavoriteListGroupItem(List<RawCharacter> characters) {
			super(characters);
		}
	}

	/**
	 * Character record as it appears inside a group list. It carries identity, portrait and two
	 * flags, but no membership lists and no friend, block or favorite state.
	 */
	public static class RawCharacter implements Serializable {
		@SerializedName(value = "cid")							public final String cid;
		@SerializedName(value = "name")							public final String name;
		@SerializedName(value = "world")						public final String world;
		@SerializedName(value = "portrait")						public final String portrait;
		@SerializedName(value = "isSightUser")					public final Boolean isSightUser;
		@SerializedName(value = "isVisibleOnlineStatus")		public final Boolean isVisibleOnlineStatus;

		public RawCharacter(String cid, String name, String world, String portrait, Boolean isSightUser, Boolean isVisibleOnlineStatus) {
			this.cid = cid;
			this.name = name;
			this.world = world;
			this.portrait = portrait;
			this.isSightUser = isSightUser;
			this.isVisibleOnlineStatus = isVisibleOnlineStatus;
		}
	}

	/**
	 * Merged per-character record. Unlike RawCharacter, it records which fc, ls and etc groups the
	 * character belongs to, plus friend, favorite, block and black-list flags, an include flag and
	 * an online status.
	 */
	public static class Character implements Serializable {
		@SerializedName(value = "cid")							public final String cid;
		@SerializedName(value = "name")							public final String name;
		@SerializedName(value = "world")						public final String world;
		@SerializedName(value = "portrait")						public final String portrait;
		/**
		 * These start as empty lists so the add methods work after the RawCharacter constructor.
		 * The full constructor replaces them with whatever it is given, so a null argument there
		 * makes the matching add method throw NullPointerException.
		 */
		@SerializedName(value = "fc")							public List<String> fc = new ArrayList<>();
		@SerializedName(value = "ls")							public List<String> ls = new ArrayList<>();
		@SerializedName(value = "etc")							public List<String> etc = new ArrayList<>();
		@SerializedName(value = "isFriend")						public final Boolean isFriend;
		@SerializedName(value = "isSightUser")					public final Boolean isSightUser;
		@SerializedName(value = "isVisibleOnlineStatus")		public Boolean isVisibleOnlineStatus;
		@SerializedName(value = "include")						public Boolean include;
		@SerializedName(value = "onlineStatus")					public Integer onlineStatus;
		@SerializedName(value = "isFavorited")					public Boolean isFavorited;
		@SerializedName(value = "isBlocked")					public Boolean isBlocked;
		@SerializedName(value = "isBlackList")					public Boolean isBlackList;

		/**
		 * Parameter order differs from field order: isBlackList, isBlocked and isFavorited come
		 * before isVisibleOnlineStatus, include and onlineStatus. Positional callers must follow
		 * this order.
		 */
		public Character(String cid, String name, String world, String portrait, List<String> fc, List<String> ls, List<String> etc, Boolean isFriend, Boolean isSightUser, Boolean isBlackList, Boolean isBlocked, Boolean isFavorited, Boolean isVisibleOnlineStatus, Boolean include, Integer onlineStatus) {
			this.cid = cid;
			this.name = name;
			this.world = world;
			this.portrait = portrait;
			this.fc = fc;
			this.ls = ls;
			this.etc = etc;
			this.isFriend = isFriend;
			this.isSightUser = isSightUser;
			this.isBlackList = isBlackList;
			this.isBlocked = isBlocked;
			this.isFavorited = isFavorited;
			this.isVisibleOnlineStatus = isVisibleOnlineStatus;
			this.include = include;
			this.onlineStatus = onlineStatus;
		}

		/**
		 * Copies the five shared fields from the raw record and takes isFriend from the caller.
		 * isBlackList, isBlocked, isFavorited and include stay null until they are assigned.
		 */
		public Character(RawCharacter character, Boolean isFriend) {
			this.cid = character.cid;
			this.name = character.name;
			this.world = character.world;
			this.portrait = character.portrait;
			this.isVisibleOnlineStatus = character.isVisibleOnlineStatus;
			this.isFriend = isFriend;
			this.isSightUser = character.isSightUser;
			// Fixed at 3 whatever the source, because the raw record has no online status to copy.
			this.onlineStatus = 3;
		}

		/**
		 * Appends with no duplicate check, so adding the same name twice lists it twice. The same
		 * holds for addLinkshell and addEtc.
		 */
		public void addFreeCompany(String fc) {
			this.fc.add(fc);
		}

		public void addLinkshell(String ls) {
			this.ls.add(ls);
		}

		public void addEtc(String etc) {
			this.etc.add(etc);
		}
	}

	/**
	 * A named group tagged with its category. The two-argument constructor leaves rid and type
	 * null, and the four-argument one fills them.
	 */
	public static class Group implements Serializable {
		@SerializedName(value = "category")						public final String category;
		@SerializedName(value = "name")							public final String name;
		@SerializedName(value = "rid")							public String rid;
		@SerializedName(value = "type")							public String type;

		public Group(String category, String name) {
			this.category = category;
			this.name = name;
		}

		public Group(String category, String name, String rid, String type) {
			this.category = category;
			this.name = name;
			this.rid = rid;
			this.type = type;
		}
	}

	public AddressBookDto(Long updatedAt, AddressBook addressBook) {
		this.updatedAt = updatedAt;
		this.addressBook = addressBook;
	}
}
