/*
 * Gson-mapped chat room payloads. ChatRoom extends the list-level room from ChatRoomListDto with
 * schedule data. ChatRoomSettings, ChatRoomParticipant and ChatRoomIcon are defined here and
 * shared with ChatRoomListDto. Every nested field is final and set only through constructors.
 */
package com.quanefen.sight.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ChatRoomDto implements Serializable {
	@SerializedName(value = "updatedAt")	public Long updatedAt;
	@SerializedName(value = "room")	public List<ChatRoom> room;

	/**
	 * This nested name shadows ChatRoomListDto.ChatRoom, so inside ChatRoomDto the bare name
	 * ChatRoom means this subclass. Gson writes the inherited fields and these two fields in one
	 * flat object.
	 */
	public static class ChatRoom extends ChatRoomListDto.ChatRoom {
		@SerializedName(value = "waitForJoinSchedules")	public final Integer waitForJoinSchedules;
		@SerializedName(value = "schedule")	public final ScheduleListDto.Schedule schedule;

		/**
		 * Passes the first thirteen arguments straight through to the superclass. Reordering the
		 * parameters of either constructor means updating this super call as well.
		 */
		public ChatRoom(String rid, String type, String name, ChatRoomIcon icon, Integer background, Integer joinSeqNum, Integer readSeqNum, Long joinedAt, Boolean pushStatus, MessageListDto.Message lastChat, Integer membersCount, List<ChatRoomParticipant> character, Long createdAt, Integer waitForJoinSchedules, ScheduleListDto.Schedule schedule) {
			super(rid, type, name, icon, background, joinSeqNum, readSeqNum, joinedAt, pushStatus, lastChat, membersCount, character, createdAt);
			this.waitForJoinSchedules = waitForJoinSchedules;
			this.schedule = schedule;
		}
	}

	/**
	 * Holds only the editable room attributes, name, icon and background, separate from the full
	 * room record.
	 */
	public static class ChatRoomSettings implements Serializable {
		@SerializedName(value = "name")	public final String name;
		@SerializedName(value = "icon")	public final ChatRoomIcon icon;
		@SerializedName(value = "background")	public final Integer background;

		public ChatRoomSettings(String name, ChatRoomIcon icon, Integer background) {
			this.name = name;
			this.icon = icon;
			this.background = background;
		}
	}

	/**
	 * Per-member sequence numbers. They sit next to the room-level joinSeqNum and readSeqNum held
	 * on ChatRoomListDto.ChatRoom.
	 */
	public static class ChatRoomParticipant implements Serializable {
		@SerializedName(value = "cid")	public final String cid;
		@SerializedName(value = "joinSeqNum")	public final Integer joinSeqNum;
		@SerializedName(value = "readSeqNum")	public final Integer readSeqNum;

		public ChatRoomParticipant(String cid, Integer joinSeqNum, Integer readSeqNum) {
			this.cid = cid;
			this.joinSeqNum = joinSeqNum;
			this.readSeqNum = readSeqNum;
		}
	}

	/**
	 * Icon given by an Integer number and a character id string.
	 */
	public static class ChatRoomIcon implements Serializable {
		@SerializedName(value = "no")	public final Integer no;
		@SerializedName(value = "cid")	public final String cid;

		public ChatRoomIcon(Integer no, String cid) {
			this.no = no;
			this.cid = cid;
		}
	}

	public ChatRoomDto(Long updatedAt, List<ChatRoom> room) {
		this.updatedAt = updatedAt;
		this.room = room;
	}

	/**
	 * Leaves updatedAt null. Use the two-argument constructor when a timestamp is needed.
	 */
	public ChatRoomDto(List<ChatRoom> room) {
		this.room = room;
	}
}
