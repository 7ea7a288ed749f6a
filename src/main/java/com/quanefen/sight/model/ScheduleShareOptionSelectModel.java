/*
 * Builds the grouped choices for where to share a schedule, given the invited members' cids and
 * the user's chat rooms. setup creates three groups whose list positions equal the CATEGORY
 * constants, so those constants also serve as indexes into groups. Group 0 holds the do-not-share
 * option. Group 1 holds the options that cover every invited member. Group 2 holds the other party
 * rooms that contain at least one invited member. ShareOptionParams then records the option the
 * user picks.
 */
package com.quanefen.sight.model;

import android.content.Context;

import com.quanefen.sight.R;
import com.quanefen.sight.dto.ChatRoomDto;
import com.quanefen.sight.dto.ChatRoomListDto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.collections4.Predicate;

public class ScheduleShareOptionSelectModel implements Serializable {
    /**
     * Values 0 to 2 double as indexes into groups, so their order must match the order in which
     * setup adds the groups.
     */
    public static final int CATEGORY_DO_NOT_SHARE = 0;
    public static final int CATEGORY_FULL_AFFILIATION = 1;
    public static final int CATEGORY_PARTIAL_AFFILIATION = 2;

    /**
     * Option types are what ShareOption.type and ShareOptionParams.type hold.
     */
    public static final int OPTION_DO_NOT_SHARE = 3;
    public static final int OPTION_NEW_TALK_ROOM = 4;
    public static final int OPTION_NEW_CHAT_GROUP = 5;
    public static final int OPTION_CURRENT_CHAT_ROOM = 6;

    public List<ShareOptionGroupItem> groups;

    public ScheduleShareOptionSelectModel(Context context, final List<String> invitedMemberCids, List<ChatRoomListDto.ChatRoom> chatRooms) {
        setup(context, invitedMemberCids, chatRooms);
    }

    private void setup(Context context, final List<String> invitedMemberCids, List<ChatRoomListDto.ChatRoom> chatRooms) {
        groups = new ArrayList<>();

        groups.add(new ShareOptionGroupItem(CATEGORY_DO_NOT_SHARE));
        // Labels depend on whether exactly one member is invited: one member gets the talk and
        // all_match headers, and any other count, including zero, gets the group and part_match
        // headers.
        groups.add(new ShareOptionGroupItem(
                CATEGORY_FULL_AFFILIATION,
                invitedMemberCids.size() == 1 ? context.getString(R.string.s027_header_talk) : context.getString(R.string.s027_header_group)));
        groups.add(new ShareOptionGroupItem(
                CATEGORY_PARTIAL_AFFILIATION,
                invitedMemberCids.size() == 1 ? context.getString(R.string.s027_header_all_match) : context.getString(R.string.s027_header_part_match)));

        groups.get(0).addOption(new ShareOption(OPTION_DO_NOT_SHARE));

        // Several invited members get a new chat group option. Exactly one, with a room list,
        // triggers the search for an existing tell room. Zero invited members add nothing to group
        // 1 here.
        if (invitedMemberCids.size() > 1) {
            groups.get(1).addOption(new ShareOption(OPTION_NEW_CHAT_GROUP));
        } else if (invitedMemberCids.size() == 1 && chatRooms != null) {
            assignTalkRoomToShareOptionGroup(chatRooms, invitedMemberCids);
        }

        if (chatRooms != null) {
            for (ChatRoomListDto.ChatRoom chatGroup : chatRooms) {
                // Only party rooms are considered here; tell rooms are handled only by the
                // single-member search above.
                if (chatGroup.type.equals("party")) {
                    assignChatGroupToShareOptionGroup(chatGroup, invitedMemberCids);
                }
            }
        }
    }

    private void assignTalkRoomToShareOptionGroup(List<ChatRoomListDto.ChatRoom> chatRooms, final List<String> invitedMemberCids) {
        // Finds the first tell room whose participants include the one invited cid.
        ChatRoomListDto.ChatRoom talkRoom = IterableUtils.find(chatRooms, new Predicate<ChatRoomListDto.ChatRoom> (){
            @Override
            public boolean evaluate(ChatRoomListDto.ChatRoom object) {
                if (!object.type.equals("tell")) {
                    return false;
                }

                for (ChatRoomDto.ChatRoomParticipant participant : object.character) {
                    if (invitedMemberCids.get(0).equals(participant.cid)) {
                        return true;
                    }
                }

                return false;
            }
        });

        ShareOptionGroupItem shareOptionGroupItem = groups.get(1);

        if (talkRoom != null) {
            // Both counts are 1 because this runs only when exactly one member is invited.
            AffiliatedChatRoom talkRoomParams = new AffiliatedChatRoom(talkRoom, invitedMemberCids.size(), invitedMemberCids.size());
            shareOptionGroupItem.addOption(new ShareOption(OPTION_CURRENT_CHAT_ROOM, talkRoomParams));
        } else {
            // Without such a room, the option is a new talk room addressed to that member's cid.
            shareOptionGroupItem.addOption(new ShareOption(invitedMemberCids.get(0)));
        }
    }

    private void assignChatGroupToShareOptionGroup(ChatRoomListDto.ChatRoom chatGroup, List<String> invitedMemberCids) {
        int invitedMemberCount = getInvitedMemberCount(chatGroup, invitedMemberCids);

        // Party rooms that contain no invited member are not offered.
        if (invitedMemberCount > 0) {
            int categoryIndex = CATEGORY_PARTIAL_AFFILIATION;
            // Full affiliation needs more than one invited member with every one of them in the
            // room. With invited [a,b,c], a room holding a, b and c goes to group 1, while one
            // holding a and c goes to group 2 with a count of 2. With one invited member, every
            // matching room goes to group 2.
            if (invitedMemberCids.size() > 1 && invitedMemberCount == invitedMemberCids.size()) {
                categoryIndex = CATEGORY_FULL_AFFILIATION;
            }
            ShareOptionGroupItem shareOptionGroupItem = groups.get(categoryIndex);

            // allMemberCount is one less than the room's membersCount.
            AffiliatedChatRoom chatGroupParams = new AffiliatedChatRoom(chatGroup, invitedMemberCount, chatGroup.membersCount - 1);
            shareOptionGroupItem.addOption(new ShareOption(OPTION_CURRENT_CHAT_ROOM, chatGroupParams));
        }
    }

    public static int getInvitedMemberCount(ChatRoomListDto.ChatRoom chatRoom, List<String> invitedMemberCids) {
        int invitedMemberCount = 0;
        // A null or empty participant list gives 0. Each cid is counted once per occurrence in
        // invitedMemberCids, so a repeated cid is counted more than once.
        if (chatRoom.character != null && !chatRoom.character.isEmpty()) {
            for (final String cid : invitedMemberCids) {
                boolean isParticipant = IterableUtils.matchesAny(chatRoom.character, new Predicate<ChatRoomDto.ChatRoomParticipant>() {
                    @Override
                    public boolean evaluate(ChatRoomDto.ChatRoomParticipant object) {
                        return object.cid.equals(cid);
                    }
                });
                if (isParticipant) {
                    invitedMemberCount++;
                }
            }
        }
        return invitedMemberCount;
    }

    public static class ShareOptionGroupItem implements Serializable {
        public int type;
        public List<ShareOption> options;
        public String label;

        public ShareOptionGroupItem(int type) {
            this.type = type;
            options = new ArrayList<>();
        }

        public ShareOptionGroupItem(int type, String label) {
            this.type = type;
            this.label = label;
            options = new ArrayList<>();
        }

        public void addOption(ShareOption shareOption) {
            options.add(shareOption);
        }
    }

    public static class ShareOption implements Serializable {
        public int type;
        public AffiliatedChatRoom chatRoom;
        public String talkPartnerId;

        public ShareOption(int type) {
            this.type = type;
        }

        public ShareOption(int type, AffiliatedChatRoom chatRoom) {
            this.type = type;
            this.chatRoom = chatRoom;
        }

        /**
         * A cid-only constructor always means a new talk room with that partner.
         */
        public ShareOption(String talkPartnerId) {
            this.type = OPTION_NEW_TALK_ROOM;
            this.talkPartnerId = talkPartnerId;
        }
    }

    public static class AffiliatedChatRoom implements Serializable {
        public ChatRoomListDto.ChatRoom data;

        public int invitedMemberCount;
        public int allMemberCount;

        public AffiliatedChatRoom(ChatRoomListDto.ChatRoom data, int invitedMemberCount, int allMemberCount) {
            this.data = data;
            this.invitedMemberCount = invitedMemberCount;
            this.allMemberCount = allMemberCount;
        }
    }

    /**
     * Holds the chosen option. Each setter changes type and at most one other field, leaving the
     * remaining field as it was; reset returns to do-not-share and clears both.
     */
    public static class ShareOptionParams implements Serializable {
        public int type;
        public ChatRoomDto.ChatRoomSettings newChatRoomSettings;
        public AffiliatedChatRoom currentChatRoom;

        public ShareOptionParams() {
            this.type = OPTION_DO_NOT_SHARE;
        }

        public void setDoNotShare() {
            this.type = OPTION_DO_NOT_SHARE;
        }

        public void setCurrentChatRoom(AffiliatedChatRoom currentChatRoom) {
            this.type = OPTION_CURRENT_CHAT_ROOM;
            this.currentChatRoom = currentChatRoom;
        }

        public void setNewTalkRoomSetting(String cid) {
            this.type = OPTION_NEW_TALK_ROOM;
            // The new talk room settings are built from the partner's cid alone.
            this.newChatRoomSettings = new ChatRoomDto.ChatRoomSettings("", new ChatRoomDto.ChatRoomIcon(0, cid), 0);
        }

        public void setNewChatGroupSettings(ChatRoomDto.ChatRoomSettings newChatGroupSettings) {
            this.type = OPTION_NEW_CHAT_GROUP;
            this.newChatRoomSettings = newChatGroupSettings;
        }

        public void reset() {
            this.type = OPTION_DO_NOT_SHARE;
            this.currentChatRoom = null;
            this.newChatRoomSettings = null;
        }
    }
}
