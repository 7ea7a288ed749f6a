/*
 * Converts polymorphic objects to and from a JSON wrapper of the form {"type": tag, "properties":
 * fields}, so a value declared as an abstract type can be restored as its concrete subclass.
 * serialize records a tag for the runtime class via getClassType and lets the Gson context write
 * the fields using that concrete class. deserialize reads the tag back and picks the concrete
 * class through a switch over the same ClassType constants. The two lookups must stay in step: a
 * class that getClassType maps to a short tag but that has no matching case would reach
 * Class.forName with that short tag and fail. Classes absent from both lookups travel under their
 * fully qualified name.
 */
package com.quanefen.sight.db;

import com.quanefen.sight.dto.MessageListDto;
import com.quanefen.sight.model.ChatSendModel;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * 抽象記法オブジェクトのシリアライズ＆デシリアライズを処理するクラス。
 */
public class AbstractClassAdapter<T> implements JsonSerializer<T>, JsonDeserializer<T> {

    /**
     * Short tags written into the "type" member of stored JSON. A stored row keeps the tag it was
     * written with, so changing a value here means old rows no longer match any case in
     * deserialize and fall through to Class.forName, which cannot load a bare short name.
     */
    public static class ClassType {
        /** メッセージテーブルのcontent用 */
        public static final String MESSAGE_DATA_GROUP_CHAT_CREATED = "MessageDataGroupChatCreated";
        public static final String MESSAGE_DATA_GROUP_CHAT_MEMBER_ADDED = "MessageDataGroupChatMemberAdded";
        public static final String MESSAGE_DATA_GROUP_CHAT_MEMBER_LEFT = "MessageDataGroupChatMemberLeft";
        public static final String MESSAGE_DATA_CHATROOM_NAME_CHANGED = "MessageDataChatRoomNameChanged";
        public static final String MESSAGE_DATA_CHATROOM_ICON_CHANGED = "MessageDataChatRoomIconChanged";
        public static final String MESSAGE_DATA_CHATROOM_BACKGROUND_CHANGED = "MessageDataChatRoomBackgroundChanged";
        public static final String MESSAGE_DATA_STAMP = "MessageDataStamp";
        public static final String MESSAGE_DATA_TEXT = "MessageDataText";
        public static final String MESSAGE_DATA_QUOTE = "MessageDataQuote";
        /** チャット送信キューのcontent用 */
        public static final String CHAT_SEND_STAMP_DATA = "ChatSendStampData";
        public static final String CHAT_SEND_TEXT_DATA = "ChatSendTextData";
        public static final String CHAT_SEND_QUOTE_DATA = "ChatSendQuoteData";
    }

    /**
     * 抽象記法オブジェクトをJsonに変換する。<br>
     * {type:(type), properties:(class)}の形式でデータを持つ。<br>
     *
     * @param src 抽象記法オブジェクト
     * @param typeOfSrc src が属する・Type 型
     * @param context シリアライズ・コンテキスト
     */
    @Override
    public JsonElement serialize(T src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject result = new JsonObject();
        // The tag comes from the runtime class, not typeOfSrc, so the concrete subclass is
        // recorded even when the declared type is the abstract base.
        result.add("type", new JsonPrimitive(getClassType(src.getClass())));
        // Serializing with the concrete class writes that subclass's own fields; asking for
        // typeOfSrc instead would send the call back into this adapter when it is registered for
        // that type.
        result.add("properties", context.serialize(src, src.getClass()));
        return result;
    }

    /**
     * Jsonを抽象記法オブジェクトに変換する。<br>
     * {type:(type), properties:(json)}の形式でデータを持つ。<br>
     *
     * @param json シリアライズされたオブジェクト
     * @param typeOfT オブジェクトのJsonElement に対応付けられた・Type 型
     * @param context Shallow なシリアライズ・コンテキスト
     * @return Jsonからデシリアライズされたクラスのインスタンス。
     * @throws JsonParseException デシリアライズのエラー
     */
    @Override
    public T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // The input must be a JSON object holding a "type" string. If "type" is absent, get
        // returns null and getAsString throws a NullPointerException rather than a
        // JsonParseException.
        JsonObject jsonObject = json.getAsJsonObject();
        String type = jsonObject.get("type").getAsString();
        JsonElement element = jsonObject.get("properties");
        try {
            // Each case hands only the "properties" element to the context with a concrete class,
            // so the fields are read by Gson's normal handling for that class and not by this
            // adapter.
            switch (type) {
                case ClassType.MESSAGE_DATA_GROUP_CHAT_CREATED: {
                    return context.deserialize(element, MessageListDto.MessageDataGroupChatCreated.class);
                }
                case ClassType.MESSAGE_DATA_GROUP_CHAT_MEMBER_ADDED: {
                    return context.deserialize(element, MessageListDto.MessageDataGroupChatMemberAdded.class);
                }
                case ClassType.MESSAGE_DATA_GROUP_CHAT_MEMBER_LEFT: {
                    return context.deserialize(element, MessageListDto.MessageDataGroupChatMemberLeft.class);
                }
                case ClassType.MESSAGE_DATA_CHATROOM_NAME_CHANGED: {
                    return context.deserialize(element, MessageListDto.MessageDataChatRoomNameChanged.class);
                }
                case ClassType.MESSAGE_DATA_CHATROOM_ICON_CHANGED: {
                    return context.deserialize(element, MessageListDto.MessageDataChatRoomIconChanged.class);
                }
                case ClassType.MESSAGE_DATA_CHATROOM_BACKGROUND_CHANGED: {
                    return context.deserialize(element, MessageListDto.MessageDataChatRoomBackgroundChanged.class);
                }
                case ClassType.MESSAGE_DATA_STAMP: {
                    return context.deserialize(element, MessageListDto.MessageDataStamp.class);
                }
                case ClassType.MESSAGE_DATA_TEXT: {
                    return context.deserialize(element, MessageListDto.MessageDataText.class);
                }
                case ClassType.MESSAGE_DATA_QUOTE: {
                    return context.deserialize(element, MessageListDto.MessageDataQuote.class);
                }
                case ClassType.CHAT_SEND_STAMP_DATA: {
                    return context.deserialize(element, ChatSendModel.ChatSendStampData.class);
                }
                case ClassType.CHAT_SEND_TEXT_DATA: {
                    return context.deserialize(element, ChatSendModel.ChatSendTextData.class);
                }
                case ClassType.CHAT_SEND_QUOTE_DATA: {
                    return context.deserialize(element, ChatSendModel.ChatSendQuoteData.class);
                }
                // Any tag not listed above is taken as a fully qualified class name. This mirrors
                // getClassType, which returns obj.getName() for unlisted classes, so such objects
                // still load back.
                default: {
                    return context.deserialize(element, Class.forName(type));
                }
            }
        } catch (ClassNotFoundException ex) {
            // The missing class is rethrown as Gson's JsonParseException carrying the tag, so
            // callers handle one exception type for all bad input.
            throw new JsonParseException("Class not found: " + type, ex);
        }
    }

    /**
     * 指定したクラスの、classTypeを取得する。<br>
     *
     * @return 渡したオブジェクトの ClassType を取得する
     */
    private String getClassType(Class<?> obj) {
        // The full binary name is the fallback result. For a nested type, getName uses '$', for
        // example "com.quanefen.sight.dto.MessageListDto$MessageDataText". That string equals the
        // name of MessageListDto.MessageDataText.class, so it is replaced by "MessageDataText"
        // below.
        String objClass = obj.getName();
        String type = objClass;
        if (objClass.equals(MessageListDto.MessageDataGroupChatCreated.class.getName())) {
            type = AbstractClassAdapter.ClassType.MESSAGE_DATA_GROUP_CHAT_CREATED;
        } else if (objClass.equals(MessageListDto.MessageDataGroupChatMemberAdded.class.getName())) {
            type = AbstractClassAdapter.ClassType.MESSAGE_DATA_GROUP_CHAT_MEMBER_ADDED;
        } else if (objClass.equals(MessageListDto.MessageDataGroupChatMemberLeft.class.getName())) {
            type = AbstractClassAdapter.ClassType.MESSAGE_DATA_GROUP_CHAT_MEMBER_LEFT;
        } else if (objClass.equals(MessageListDto.MessageDataChatRoomNameChanged.class.getName())) {
            type = AbstractClassAdapter.ClassType.MESSAGE_DATA_CHATROOM_NAME_CHANGED;
        } else if (objClass.equals(MessageListDto.MessageDataChatRoomIconChanged.class.getName())) {
            type = AbstractClassAdapter.ClassType.MESSAGE_DATA_CHATROOM_ICON_CHANGED;
        } else if (objClass.equals(MessageListDto.MessageDataChatRoomBackgroundChanged.class.getName())) {
            type = AbstractClassAdapter.ClassType.MESSAGE_DATA_CHATROOM_BACKGROUND_CHANGED;
        } else if (objClass.equals(MessageListDto.MessageDataStamp.class.getName())) {
            type = ClassType.MESSAGE_DATA_STAMP;
        } else if (objClass.equals(MessageListDto.MessageDataText.class.getName())) {
            type = ClassType.MESSAGE_DATA_TEXT;
        } else if (objClass.equals(MessageListDto.MessageDataQuote.class.getName())) {
            type = ClassType.MESSAGE_DATA_QUOTE;
        } else if (objClass.equals(ChatSendModel.ChatSendStampData.class.getName())) {
            type = ClassType.CHAT_SEND_STAMP_DATA;
        } else if (objClass.equals(ChatSendModel.ChatSendTextData.class.getName())) {
            type = ClassType.CHAT_SEND_TEXT_DATA;
        } else if (objClass.equals(ChatSendModel.ChatSendQuoteData.class.getName())) {
            type = ClassType.CHAT_SEND_QUOTE_DATA;
        }
        // Returns the short tag for the listed classes, and the unchanged full name for any other
        // class.
        return type;
    }
}
