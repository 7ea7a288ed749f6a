/*
 * Turns one chat message JSON object into a MessageListDto.Message, choosing the concrete data
 * class from the numeric type and, for system messages, from the subType. deserialize reads the
 * scalar fields, parses the string-encoded data field into a JSON tree, then dispatches on type.
 * System types go through getSystemMessageData for a second dispatch on subType. A JSON null
 * seqNum yields null instead of a message, and a parse failure inside the dispatch is logged,
 * leaving data null while the other fields are still set.
 */
package com.quanefen.sight.dto;

import android.util.Log;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.lang.reflect.Type;

/**
 * Gson Deserializer for {@link MessageListDto.Message}
 */
public class MessageAdapterFactory implements JsonDeserializer<MessageListDto.Message> {

    /**
     * One parser instance serves every call that parses the string held in the data field.
     */
    private JsonParser parser = new JsonParser();

    @Override
    public MessageListDto.Message deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext deserializationContext)
            throws JsonParseException {

        MessageListDto.MessageData messageData = null;
        MessageListDto.Message message = null;

        JsonObject jsonObject = jsonElement.getAsJsonObject();

        // An explicit JSON null seqNum makes the whole result null, so a list that Gson builds
        // with this deserializer can hold null entries that callers must skip.
        if (jsonObject.get("seqNum") instanceof JsonNull) {
            return null;
        } else {
            // Each of these reads expects a JSON primitive under its key. The three timestamps are
            // read as long and boxed into the Message's Long fields.
            int seqNum = jsonObject.getAsJsonPrimitive("seqNum").getAsInt();
            int type1 = jsonObject.getAsJsonPrimitive("type").getAsInt();
            int subType = jsonObject.getAsJsonPrimitive("subType").getAsInt();
            long createdAt = jsonObject.getAsJsonPrimitive("createdAt").getAsLong();
            long deletedAt = jsonObject.getAsJsonPrimitive("deletedAt").getAsLong();
            long censoredAt = jsonObject.getAsJsonPrimitive("censoredAt").getAsLong();
            String uuid1 = jsonObject.getAsJsonPrimitive("uuid").getAsString();

            // "data" holds a JSON document encoded as a string
            String dataStr = jsonObject.getAsJsonPrimitive("data").getAsString();
            JsonElement dataJson = parser.parse(dataStr);

            // Only JsonParseException is caught. An unknown type, or a data tree that does not fit
            // the chosen class, is logged, and the message is still built below with null data and
            // its other fields intact.
            try {
                switch (type1) {
                    case MessageListDto.Message.TYPE_STAMP:
                        messageData = deserializationContext.deserialize(dataJson, MessageListDto.MessageDataStamp.class);
                        break;

                    case MessageListDto.Message.TYPE_QUOTE:
                        messageData = deserializationContext.deserialize(dataJson, MessageListDto.MessageDataQuote.class);
                        break;

                    case MessageListDto.Message.TYPE_TEXT:
                        messageData = deserializationContext.deserialize(dataJson, MessageListDto.MessageDataText.class);
                        break;

                    case MessageListDto.Message.TYPE_SYSTEM:
                        // System messages need a second dispatch because their data shape depends
                        // on subType. For example, type 1 with subType 102 yields a
                        // MessageDataGroupChatMemberAdded.
                        messageData = getSystemMessageData(deserializationContext, dataJson, subType);
                        break;

                    default:
                        throw new JsonParseException("Invalid type: " + type1);
                }
            } catch (JsonParseException ex) {
                Log.e("MessageAdapterFactory", ex.getMessage());
            }

            message = new MessageListDto.Message(seqNum, type1, subType, messageData, createdAt, deletedAt, censoredAt, uuid1);
        }

        return message;
    }


    /**
     * Maps a system subType to its data class through each class's SUBTYPE constant, 101 to 106.
     * Any other subType falls to default and returns null without an error, unlike an unknown type
     * in deserialize, which is thrown and then logged.
     */
    private MessageListDto.MessageData getSystemMessageData(JsonDeserializationContext deserializationContext, JsonElement dataJson, int subType) {
        MessageListDto.MessageData messageData = null;

        switch (subType) {
            case MessageListDto.MessageDataGroupChatCreated.SUBTYPE:
                messageData = deserializationContext.deserialize(dataJson, MessageListDto.MessageDataGroupChatCreated.class);
                break;

            case MessageListDto.MessageDataGroupChatMemberAdded.SUBTYPE:
                messageData = deserializationContext.deserialize(dataJson, MessageListDto.MessageDataGroupChatMemberAdded.class);
                break;

            case MessageListDto.MessageDataGroupChatMemberLeft.SUBTYPE:
                messageData = deserializationContext.deserialize(dataJson, MessageListDto.MessageDataGroupChatMemberLeft.class);
                break;

            case MessageListDto.MessageDataChatRoomNameChanged.SUBTYPE:
                messageData = deserializationContext.deserialize(dataJson, MessageListDto.MessageDataChatRoomNameChanged.class);
                break;

            case MessageListDto.MessageDataChatRoomIconChanged.SUBTYPE:
                messageData = deserializationContext.deserialize(dataJson, MessageListDto.MessageDataChatRoomIconChanged.class);
                break;

            case MessageListDto.MessageDataChatRoomBackgroundChanged.SUBTYPE:
                messageData = deserializationContext.deserialize(dataJson, MessageListDto.MessageDataChatRoomBackgroundChanged.class);
                break;
            default:
                break;
        }

        return messageData;
    }

}
