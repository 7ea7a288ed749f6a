/*
 * Declares the message info contract, with both nested interfaces also extending their
 * FavoriteContract counterparts. UserActions is prepared with participant ids, a chat room id and
 * an int option, toggles a character's block status and creates a talk room. View gets the
 * participants, chat room and message, opens a talk room by id and refreshes the participants.
 */
package com.quanefen.sight.contract;

import com.quanefen.sight.dto.AddressBookDto;
import com.quanefen.sight.dto.ChatRoomDto;
import com.quanefen.sight.dto.MessageListDto;

import java.util.List;

public interface MessageInfoContract {
    interface View extends BaseContract.View, FavoriteContract.View {
        void setInfo(List<AddressBookDto.Character> chatRoomParticipants, ChatRoomDto.ChatRoom chatRoom,
                     MessageListDto.Message message);

        void startTalkRoomActivity(String id);

        void updateParticipants(List<AddressBookDto.Character> participants);
    }

    interface UserActions extends BaseContract.UserActions, FavoriteContract.UserActions {
        void prepare(List<String> participantIds, String chatRoomId, int option);

        void toggleBlockStatus(AddressBookDto.Character character);

        void createTalkRoom(AddressBookDto.Character character);
    }
}
