/*
 * Builds the grouped icons offered when choosing a chat room icon. The constructor builds the
 * groups once. The first group has no label and holds whichever of the creator and editor
 * character icons are non-null. Messenger icons from DataStorage are then bucketed by category,
 * and each bucket becomes a group labelled by a string resource keyed by the category's tag. The
 * type field on every icon tells the two icon subclasses apart.
 */
package com.quanefen.sight.model;

import android.content.Context;

import com.quanefen.sight.DataStorage;
import com.quanefen.sight.common.util.ResourceUtil;
import com.quanefen.sight.dto.app.SightMessengerIcon;
import com.quanefen.sight.dto.app.SightMessengerIconCategory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatRoomIconSettingModel implements Serializable {
    /**
     * Kept only so initialize can resolve category labels through ResourceUtil.
     */
    private final Context context;

    /**
     * Stored in ChatRoomIcon.type so a reader can tell a CharacterIcon from a CategoryIcon without
     * instanceof.
     */
    public static final int ICON_TYPE_CHARACTER = 0;
    public static final int ICON_TYPE_CATEGORY = 1;

    public List<ChatRoomIconGroupItem> groups;

    public ChatRoomIconSettingModel(Context context, CharacterIcon creator, CharacterIcon editor) {
        this.context = context;

        initialize(creator, editor);
    }

    public static abstract class ChatRoomIcon implements Serializable {
        public int type;

        public ChatRoomIcon(int type) {
            this.type = type;
        }
    }

    public static class CharacterIcon extends ChatRoomIcon {
        public String cid;
        public String portrait;
        public String name;

        public CharacterIcon(String cid, String name, String portrait) {
            super(ICON_TYPE_CHARACTER);

            this.cid = cid;
            this.name = name;
            this.portrait = portrait;
        }
    }

    public static class CategoryIcon extends ChatRoomIcon {
        public SightMessengerIcon icon;

        public CategoryIcon(SightMessengerIcon icon) {
            super(ICON_TYPE_CATEGORY);

            this.icon = icon;
        }
    }

    public static class ChatRoomIconGroupItem implements Serializable {
        public String label;
        public List<ChatRoomIcon> icons;

        public ChatRoomIconGroupItem(String label, List<ChatRoomIcon> icons) {
            this.label = label;
            this.icons = icons;
        }
    }

    private void initialize(CharacterIcon creator, CharacterIcon editor) {
        this.groups = new ArrayList<>();

        List<ChatRoomIcon> cids = new ArrayList<>();

        if (creator != null) {
            cids.add(creator);
        }
        if (editor != null) {
            cids.add(editor);
        }

        // Added even when both icons are null, so groups always starts with this unlabelled group,
        // possibly with an empty list.
        this.groups.add(new ChatRoomIconGroupItem(null, cids));

        // A HashMap, so the order of the category groups follows hashing and not the order of the
        // stored icons.
        Map<SightMessengerIconCategory, List<ChatRoomIcon>> tmp = new HashMap<>();

        for (SightMessengerIcon icon : DataStorage.getInstance().getMessengerIcons()) {
            // The first icon of a category creates its list; later icons append, keeping source
            // order within each category.
            if (tmp.get(icon.category) == null) {
                tmp.put(icon.category, new ArrayList<ChatRoomIcon>());
            }
            tmp.get(icon.category).add(new CategoryIcon(icon));
        }

        for (Map.Entry<SightMessengerIconCategory, List<ChatRoomIcon>> entry : tmp.entrySet()) {
            // The category's tag is the resource key, and the group takes the bucket list itself
            // as its icons.
            ChatRoomIconSettingModel.ChatRoomIconGroupItem group = new ChatRoomIconSettingModel.ChatRoomIconGroupItem(
                    ResourceUtil.getString(context, entry.getKey().tag, null),
                    entry.getValue()
            );
            this.groups.add(group);
        }

    }
}
