/*
 * Turns chat message DTOs into display text and character IDs, resolving names through an
 * address-book map given at construction. extractMessage dispatches on the runtime class of
 * message.data: system data goes to getSystemMessage, and stamp, text and quote data go to
 * getUserMessage. Both look names up through getCharacterName, which falls back to an unknown-name
 * text. The static helpers need no instance: one collects the character IDs a message refers to,
 * one finds the highest sequence number, and one maps a server name to its display name from one
 * of two resource databases.
 */
package com.quanefen.sight.view.util;

import android.content.Context;
import android.util.Log;

import com.quanefen.sight.R;
import com.quanefen.sight.SightApplication;
import com.quanefen.sight.common.util.ResourceUtil;
import com.quanefen.sight.db.methods.GameResourceMethods;
import com.quanefen.sight.db.methods.SightResourceMethods;
import com.quanefen.sight.dto.AddressBookDto;
import com.quanefen.sight.dto.MessageListDto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class MessageUtil {
    private final Context context;
    /**
     * Keyed by character ID and used both for display names and for the blocked or blacklist flags
     * that mute a message.
     */
    private final Map<String, AddressBookDto.Character> addressBookCharacterMap;

    public MessageUtil(Context context, Map<String, AddressBookDto.Character> addressBookCharacterMap) {
        this.context = context;
        this.addressBookCharacterMap = addressBookCharacterMap;
    }

    public static List<String> getCidsFromMessage(MessageListDto.Message message) {
        List<String> cids = new ArrayList<>();
        // Dispatch uses the type and subType fields, and message.data is cast to the class they
        // imply, so a mismatched payload throws ClassCastException. Other types or subtypes give
        // an empty list. The list is not deduplicated, so cid and quoteCid may add the same ID
        // twice.
        switch (message.type) {
            case MessageListDto.Message.TYPE_TEXT:
                MessageListDto.MessageDataText directMessage = (MessageListDto.MessageDataText) message.data;
                cids.add(directMessage.cid);
                break;
            case MessageListDto.Message.TYPE_QUOTE:
                MessageListDto.MessageDataQuote quoteMessage = (MessageListDto.MessageDataQuote) message.data;
                cids.add(quoteMessage.cid);
                cids.add(quoteMessage.quoteCid);
                break;
            case MessageListDto.Message.TYPE_SYSTEM:
                switch (message.subType) {
                    case MessageListDto.MessageDataGroupChatCreated.SUBTYPE:
                        MessageListDto.MessageDataGroupChatCreated created = (MessageListDto.MessageDataGroupChatCreated) message.data;
                        cids.add(created.cid);
                        break;
                    case MessageListDto.MessageDataGroupChatMemberAdded.SUBTYPE:
                        MessageListDto.MessageDataGroupChatMemberAdded member_added = (MessageListDto.MessageDataGroupChatMemberAdded) message.data;
                        cids.add(member_added.cid);
                        cids.add(member_added.targetid);
                        break;
                    case MessageListDto.MessageDataGroupChatMemberLeft.SUBTYPE:
                        MessageListDto.MessageDataGroupChatMemberLeft member_left = (MessageListDto.MessageDataGroupChatMemberLeft) message.data;
                        cids.add(member_left.cid);
                        break;
                }
                break;
        }
        return cids;
    }

    /**
     * Returns 0 for a null or empty list. Otherwise it returns the largest seqNum whatever the
     * list order; for example, seqNums 4, 9 and 6 give 9.
     */
    public static int getLastSeqNum(List<MessageListDto.Message> messageList) {
        if (messageList == null || messageList.isEmpty()) {
            return 0;
        }

        // seqNumが最大のメッセージからseqNumを取得
        int lastSeqNum =Collections.max(messageList, new Comparator<MessageListDto.Message>() {
            @Override
            public int compare(MessageListDto.Message o1, MessageListDto.Message o2) {
                return o1.seqNum - o2.seqNum;
            }
        }).seqNum;

        return lastSeqNum;

    }

    public String extractMessage(MessageListDto.Message message) {
        if (message.data != null) {
            // instanceof accepts any subclass of MessageDataSystem, while the user branch compares
            // exact classes, so a subclass of stamp, text or quote data falls through to null. A
            // system class that getSystemMessage does not list also ends as null.
            if (message.data instanceof MessageListDto.MessageDataSystem) {
                // システムメッセージ
                return this.getSystemMessage(message.data);
            } else if (message.data.getClass() == MessageListDto.MessageDataStamp.class
                    || message.data.getClass() == MessageListDto.MessageDataText.class
                    || message.data.getClass() == MessageListDto.MessageDataQuote.class) {
                // ユーザーメッセージ
                return this.getUserMessage(message);
            }
        }

        // 未対応メッセージ
        return null;
    }

    private String getUserMessage(MessageListDto.Message message) {
        String userMessage;

        // All three accepted classes are cast to MessageDataUser, which must be their common
        // supertype for this cast to succeed.
        MessageListDto.MessageDataUser data = (MessageListDto.MessageDataUser) message.data;
        AddressBookDto.Character character = this.addressBookCharacterMap.get(data.cid);
        // Checks run in priority order: deletion or censoring, then a blocked or blacklisted
        // sender, then stamp, then plain text. When both timestamps are set, censoredAt wins and
        // the admin-deleted text is shown.
        if (message.deletedAt != 0 || message.censoredAt != 0) {
            // 削除または非表示メッセージ
            userMessage = context.getString(message.censoredAt != 0 ? R.string.chat_info_deleted_admin : R.string.chat_info_deleted_owner);
        } else if (character != null && (character.isBlocked || character.isBlackList) ) {
            // ブロック・ブラック済みのメッセージ
            userMessage = context.getString(R.string.chat_info_muted);
        } else if (message.data.getClass() == MessageListDto.MessageDataStamp.class) {
            // スタンプコメント

            if (character == null) {
                // This test comes before the own-ID test, so even the user's own stamp shows the
                // unknown-name text when their ID is missing from the map.
                userMessage = ResourceUtil.getString(context, "format_name_unknown", null);
            } else if (data.cid.equals(SightApplication.getInstance().getMyCharacterId())) {
                userMessage = ResourceUtil.getString(context, "chat_info_stamp_own", null);
            } else {
                userMessage = ResourceUtil.getString(context, "chat_info_stamp", Collections.singletonList(character.name));
            }

        } else {
            // 通常のコメント
            userMessage = data.text;
        }
        return userMessage;
    }

    /**
     * Returns null for system data classes not listed here. Each listed event fills its string
     * with the acting character's name, and member-added passes the actor and then the added
     * member as two arguments.
     */
    public String getSystemMessage(MessageListDto.MessageData data) {
        String systemMessage = null;

        if (data.getClass() == MessageListDto.MessageDataGroupChatCreated.class) {
            MessageListDto.MessageDataGroupChatCreated messageData = (MessageListDto.MessageDataGroupChatCreated) data;
            systemMessage = ResourceUtil.getString(context, "log_message_chat_group_start", Collections.singletonList(this.getCharacterName(messageData.cid)));
        } else if (data.getClass() == MessageListDto.MessageDataGroupChatMemberAdded.class) {
            MessageListDto.MessageDataGroupChatMemberAdded messageData = (MessageListDto.MessageDataGroupChatMemberAdded) data;
            systemMessage = ResourceUtil.getString(context, "log_message_chat_group_add", Arrays.asList(this.getCharacterName(messageData.cid), this.getCharacterName(messageData.targetid)));
        } else if (data.getClass() == MessageListDto.MessageDataGroupChatMemberLeft.class) {
            MessageListDto.MessageDataGroupChatMemberLeft messageData = (MessageListDto.MessageDataGroupChatMemberLeft) data;
            systemMessage = ResourceUtil.getString(context, "log_message_chat_group_leave", Collections.singletonList(this.getCharacterName(messageData.cid)));
        } else if (data.getClass() == MessageListDto.MessageDataChatRoomNameChanged.class) {
            MessageListDto.MessageDataChatRoomNameChanged messageData = (MessageListDto.MessageDataChatRoomNameChanged) data;
            systemMessage = ResourceUtil.getString(context, "log_message_chat_group_rename", Collections.singletonList(this.getCharacterName(messageData.cid)));
        } else if (data.getClass() == MessageListDto.MessageDataChatRoomIconChanged.class) {
            MessageListDto.MessageDataChatRoomIconChanged messageData = (MessageListDto.MessageDataChatRoomIconChanged) data;
            systemMessage = ResourceUtil.getString(context, "log_message_chat_group_icon", Collections.singletonList(this.getCharacterName(messageData.cid)));
        } else if (data.getClass() == MessageListDto.MessageDataChatRoomBackgroundChanged.class) {
            MessageListDto.MessageDataChatRoomBackgroundChanged messageData = (MessageListDto.MessageDataChatRoomBackgroundChanged) data;
            systemMessage = ResourceUtil.getString(context, "log_message_chat_group_bg", Collections.singletonList(this.getCharacterName(messageData.cid)));
        }

        return systemMessage;
    }

    private String getCharacterName(final String cid) {
        AddressBookDto.Character character = this.addressBookCharacterMap.get(cid);
        // An ID with no address-book entry gets the format_name_unknown string instead of a name.
        return character != null ? character.name : ResourceUtil.getString(context, "format_name_unknown", null);
    }

    /**
     * サーバー名表示用マッピング
     */
    public static String getServerDisplayName(String serverName) {
        String displayName;
        // Only an exception from the game database switches to the sight database. A game lookup
        // that just lacks the key returns null and goes straight to the final fallback, and an
        // exception from the second lookup is not caught.
        try {
            displayName = GameResourceMethods.readServerDisplayNameDict().get(serverName); // ゲームのDBから取得
        } catch (Exception e) {
            Log.i("", "Get world display name from game db failure. try from sight db");
            displayName = SightResourceMethods.readServerDisplayNameDict().get(serverName); // 失敗時はsightのDBから取得
        }
        // A null or empty display name falls back to the raw serverName, so an unmapped name is
        // returned unchanged.
        return !StringUtils.isEmpty(displayName) ? displayName : serverName;
    }

}
