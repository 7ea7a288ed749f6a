/*
 * Gson-mapped list of chat rooms with an update timestamp. Its ChatRoom is the base record that
 * ChatRoomDto.ChatRoom extends.
 */
package com.quanefen.sight.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ChatRoomListDto implements Serializable {
	@SerializedName(value = "updatedAt")	public Long updatedAt;
	@SerializedName(value = "room")	public List<ChatRoom> room;

	/**
	 * Base room record. It depends on ChatRoomDto for its icon and participant types and on
	 * MessageListDto for the last message, so these classes must change together.
	 */
	public static class ChatRoom implements Serializable {
		@SerializedName(value = "rid")	public final String rid;
		@SerializedName(value = "type")	public final String type;
		@SerializedName(value = "name")	public final String name;
		@SerializedName(value = "icon")	public final ChatRoomDto.ChatRoomIcon icon;
		@SerializedName(value = "background")	public final Integer background;
		/**
		 * Room-level join and read sequence numbers. Each participant in the character list
		 * carries its own pair as well.
		 */
		@SerializedName(value = "joinSeqNum")	public final Integer joinSeqNum;
		@SerializedName(value = "readSeqNum")	public final Integer readSeqNum;
		@SerializedName(value = "joinedAt")	public final Long joinedAt;
		@SerializedName(value = "pushStatus")	public final Boolean pushStatus;
		@SerializedName(value = "lastChat")	public final MessageListDto.Message lastChat;
		@SerializedName(value = "membersCount")	public final Integer membersCount;
		@SerializedName(value = "character")	public final List<ChatRoomDto.ChatRoomParticipant> character;
		@SerializedName(value = "createdAt")	public final Long createdAt;

		/**
		 * Parameter order must stay in step with the super call in ChatRoomDto.ChatRoom, which
		 * passes these same thirteen values by position.
		 */
		public ChatRoom(String rid, String type, String name, ChatRoomDto.ChatRoomIcon icon, Integer background, Integer joinSeqNum, Integer readSeqNum, Long joinedAt, Boolean pushStatus, MessageListDto.Message lastChat, Integer membersCount, List<ChatRoomDto.ChatRoomParticipant> character, Long createdAt) {
			this.rid = rid;
			this.type = type;
			this.name = name;
			this.icon = icon;
			this.background = background;
			this.joinSeqNum = joinSeqNum;
			this.readSeqNum = readSeqNum;
			this.joinedAt = joinedAt;
			this.pushStatus = pushStatus;
			this.lastChat = lastChat;
			this.membersCount = membersCount;
			this.character = character;
			this.createdAt = createdAt;
		}
	}

	public ChatRoomListDto(Long updatedAt, List<ChatRoom> room) {
		this.updatedAt = updatedAt;
		this.room = room;
	}
}
