package com.quanefen.sight.db;

import com.quanefen.sight.db.methods.ChatRoomMethods;
import com.quanefen.sight.db.methods.ChatSendMethods;
import com.quanefen.sight.db.methods.MessageMethods;
import com.quanefen.sight.dto.ChatRoomDto;
import com.quanefen.sight.dto.ChatRoomListDto;
import com.quanefen.sight.dto.MessageListDto;
import com.quanefen.sight.model.ChatSendModel;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ChatDaoTest extends AppDbTestBase {

    /** A chat message as the api sends it: its data is a JSON document in a string. */
    private static String message(int seqNum, int type, String data) {
        return "{'seqNum':" + seqNum + ",'type':" + type + ",'subType':0,'data':'" + data.replace("'", "\\'")
                + "','createdAt':" + seqNum * 100 + ",'deletedAt':0,'censoredAt':0,'uuid':'u" + seqNum + "'}";
    }

    @Test
    public void chatRoomsMessagesAndSendQueueAreStoredAndReadBack() {
        String rooms = "{'updatedAt':1,'room':[{'rid':'r1','type':'group','name':'Party','icon':{'no':1,'cid':'c1'},"
                + "'background':2,'joinSeqNum':1,'readSeqNum':1,'joinedAt':100,'pushStatus':true,"
                + "'lastChat':" + message(2, 3, "{'cid':'c1','text':'hello','uuid':'u2'}") + ",'membersCount':2,"
                + "'character':[{'cid':'c1','joinSeqNum':1,'readSeqNum':1},{'cid':'c2','joinSeqNum':1,'readSeqNum':0}],"
                + "'createdAt':100}]}";
        ChatRoomMethods.saveChatRooms(api(rooms, ChatRoomListDto.class));

        ChatRoomListDto.ChatRoom room = ChatRoomMethods.readChatRooms().get(0);
        assertEquals("Party", room.name);
        assertEquals(2, room.character.size());
        assertEquals("hello", ((MessageListDto.MessageDataText) room.lastChat.data).text);

        // the read position the app has reached survives the next room list from the api
        assertTrue(ChatRoomMethods.updateReadSeqNum("r1", 2));
        ChatRoomMethods.saveChatRooms(api(rooms, ChatRoomListDto.class));
        ChatRoomDto.ChatRoom detail = ChatRoomMethods.readChatRoom("r1");
        assertEquals(2, (int) detail.readSeqNum);
        assertEquals("c1", detail.icon.cid);

        MessageListDto messages = api("{'chat':[" + message(1, 2, "{'cid':'c2','uuid':'u1'}") + ","
                + message(2, 3, "{'cid':'c1','text':'hello','uuid':'u2'}") + "]}", MessageListDto.class);
        MessageMethods.saveMessages("r1", messages.chat, 1);
        List<MessageListDto.Message> stored = MessageMethods.readMessages("r1", 1, 3);
        assertEquals(2, stored.size());
        assertEquals("c2", ((MessageListDto.MessageDataStamp) stored.get(0).data).cid);
        assertEquals("hello", ((MessageListDto.MessageDataText) stored.get(1).data).text);

        // a message still being sent when the room is opened again counts as failed
        assertTrue(ChatSendMethods.saveChatSendInfo(new ChatSendModel.ChatSendInfo("r1", "req1", "u9",
                ChatSendModel.CHAT_SEND_STATUS_SEND, 300L, 3, 0, new ChatSendModel.ChatSendTextData("c1", "pending"))));
        assertEquals(1, (int) ChatSendMethods.updateInitialChatSendStatus("r1"));
        ChatSendModel.ChatSendInfo queued = ChatSendMethods.readChatSendInfo("r1", "u9");
        assertEquals(ChatSendModel.CHAT_SEND_STATUS_NG, queued.status);
        assertEquals("pending", ((ChatSendModel.ChatSendTextData) queued.data).text);
        assertEquals(1, ChatSendMethods.countChatSendInfo("r1"));
    }

    @Test
    public void savingARoomsMessagesKeepsTheOtherRooms() {
        MessageListDto first = api("{'chat':[" + message(1, 3, "{'cid':'c1','text':'a','uuid':'u1'}") + "]}", MessageListDto.class);
        MessageListDto other = api("{'chat':[" + message(10, 3, "{'cid':'c2','text':'b','uuid':'u10'}") + "]}", MessageListDto.class);
        MessageMethods.saveMessages("r1", first.chat, 1);
        MessageMethods.saveMessages("r2", other.chat, 10);
        assertEquals(1, MessageMethods.readMessages("r1", 1, 2).size());
    }
}
