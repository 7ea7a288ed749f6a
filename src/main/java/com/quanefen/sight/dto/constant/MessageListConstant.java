/*
 * Integer codes for messages in three groups: four data types (1 to 4), six system subtypes (101
 * to 106) and four view types (0 to 3). The subtype range starts at 101, so no subtype value
 * equals a data type value.
 */
package com.quanefen.sight.dto.constant;

public class MessageListConstant {
    public static final int DATA_TYPE_SYSTEM = 1;
    public static final int DATA_TYPE_STAMP = 2;
    public static final int DATA_TYPE_TEXT = 3;
    public static final int DATA_TYPE_QUOTE = 4;

    public static final int DATA_SUBTYPE_SYSTEM_GROUP_CHAT_CREATED = 101;
    public static final int DATA_SUBTYPE_SYSTEM_GROUP_CHAT_MEMBER_ADDED = 102;
    public static final int DATA_SUBTYPE_SYSTEM_GROUP_CHAT_MEMBER_LEFT = 103;
    public static final int DATA_SUBTYPE_SYSTEM_CHAT_ROOM_NAME_CHANGED = 104;
    public static final int DATA_SUBTYPE_SYSTEM_CHAT_ROOM_ICON_CHANGED = 105;
    public static final int DATA_SUBTYPE_SYSTEM_CHAT_ROOM_BACKGROUND_CHANGED = 106;

    /**
     * View types are declared out of numeric order, with SYSTEM at 0 and TEMP at 3, and the four
     * values 0 to 3 are all distinct.
     */
    public static final int VIEW_TYPE_SELF = 1;
    public static final int VIEW_TYPE_OTHER = 2;
    public static final int VIEW_TYPE_SYSTEM = 0;
    public static final int VIEW_TYPE_TEMP = 3;
}
