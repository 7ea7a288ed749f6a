/*
 * Backs an expandable list for picking a chat room icon, where each group is a labelled section of
 * icons that are either characters or categories. setGroupsAndRefresh loads the sections, and
 * setChatRoomIcon records the current choice so the matching row shows its selected mark. Child
 * rows are split by icon type: character rows load a portrait and match the selection by cid,
 * while category rows match by key only when the selection has no cid. A click builds a new
 * ChatRoomDto.ChatRoomIcon in the same shape and hands it, along with the tapped icon, to the
 * listener.
 */
package com.quanefen.sight.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanefen.sight.R;
import com.quanefen.sight.common.UrlProvider;
import com.quanefen.sight.common.ui.app.QUANEFENAppIcon;
import com.quanefen.sight.common.util.ResourceUtil;
import com.quanefen.sight.dto.ChatRoomDto;
import com.quanefen.sight.model.ChatRoomIconSettingModel;
import com.quanefen.sight.view.adapter.viewholder.ChatRoomIconListViewHolder;
import com.quanefen.sight.view.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class ChatRoomIconSettingAdapter extends BaseExpandableListAdapter {
    private final Context context;
    private final OnChildClickListener listener;

    /**
     * The current selection, or null if none. A character selection has a non-empty cid, and a
     * category selection has an empty cid with no equal to the category key.
     */
    private ChatRoomDto.ChatRoomIcon chatRoomIcon;
    private List<ChatRoomIconSettingModel.ChatRoomIconGroupItem> groups;

    public ChatRoomIconSettingAdapter(Context context, OnChildClickListener listener) {
        this.context = context;
        this.listener = listener;
        // This list belongs to the adapter. Its contents are copied in by setGroupsAndRefresh, so
        // later changes to the caller's list are not seen.
        this.groups = new ArrayList<>();
    }

    /**
     * This does not refresh the list, so set it before setGroupsAndRefresh or refresh afterwards
     * for the selection mark to update.
     */
    public void setChatRoomIcon(ChatRoomDto.ChatRoomIcon chatRoomIcon) {
        this.chatRoomIcon = chatRoomIcon;
    }

    public void setGroupsAndRefresh(List<ChatRoomIconSettingModel.ChatRoomIconGroupItem> groups) {
        this.groups.clear();
        this.groups.addAll(groups);
        notifyDataSetChanged();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions, which is consistent with hasStableIds returning false.
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
        final ChatRoomIconSettingModel.ChatRoomIconGroupItem groupItem = (ChatRoomIconSettingModel.ChatRoomIconGroupItem) getGroup(groupPosition);

        // Headers get no holder tag, so views are looked up again on every call even when
        // convertView is reused.
        if (convertView == null) {
            LayoutInflater infalInflater = LayoutInflater.from(context);
            convertView = infalInflater.inflate(R.layout.header_group_section, parent, false);
        }

        RelativeLayout viewHeader = (RelativeLayout) convertView.findViewById(R.id.view_header);
        // A group with a null label hides its whole header. The indicator shows the slide-up icon
        // while expanded and slide-down while collapsed.
        if (groupItem.label != null) {
            TextView textView = (TextView) convertView.findViewById(R.id.txt_header);
            textView.setText(groupItem.label);

            QUANEFENAppIcon groupIndicator = (QUANEFENAppIcon) convertView.findViewById(R.id.group_indicator);
            groupIndicator.setText(isExpanded ? R.string.ICON_app_action_slideup : R.string.ICON_app_action_slidedown);

            viewHeader.setVisibility(View.VISIBLE);
        }
        else {
            viewHeader.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).icons.get(childPosition);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).icons.size();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChatRoomIconSettingModel.ChatRoomIcon icon = (ChatRoomIconSettingModel.ChatRoomIcon) getChild(groupPosition, childPosition);

        ChatRoomIconListViewHolder viewHolder;
        // This is the standard holder pattern: the holder is stored as the tag on inflation and
        // read back when the view is reused.
        if (convertView == null) {
            LayoutInflater infalInflater = LayoutInflater.from(context);
            convertView = infalInflater.inflate(R.layout.row_chat_room_icon, parent, false);
            viewHolder = new ChatRoomIconListViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ChatRoomIconListViewHolder) convertView.getTag();
        }

        // type 0 is a character icon, any other type a category icon
        if (icon.type == 0) {
            // Items of type 0 must really be CharacterIcon instances, and all other types must be
            // CategoryIcon, or these casts fail.
            setCharacterIcon((ChatRoomIconSettingModel.CharacterIcon) icon, viewHolder);
        }
        else {
            setCategoryIcon((ChatRoomIconSettingModel.CategoryIcon) icon, viewHolder);
        }
        // The divider is hidden on the last child of each group only.
        viewHolder.divider.setVisibility(isLastChild ? View.GONE : View.VISIBLE);

        return convertView;
    }

    private void setCharacterIcon(final ChatRoomIconSettingModel.CharacterIcon characterIcon, final ChatRoomIconListViewHolder viewHolder) {
        viewHolder.iconTextView.setText(characterIcon.name);
        // A null or empty portrait sets the placeholder directly. Either branch replaces the
        // image, so a recycled row never shows the previous portrait.
        if (characterIcon.portrait != null && !characterIcon.portrait.isEmpty()) {
            String url = UrlProvider.getInstance().getCharacterFaceImage(context, characterIcon.portrait);
            ImageUtil.loadImage(context, viewHolder.iconImageView, url, R.drawable.ic_face_none, null);
        }
        else {
            viewHolder.iconImageView.setImageResource(R.drawable.ic_face_none);
        }

        // A null selection or a different cid leaves the mark hidden. A category selection's empty
        // cid never equals a real character cid.
        boolean isSelected = chatRoomIcon != null && characterIcon.cid.equals(chatRoomIcon.cid);
        viewHolder.selectedIcon.setVisibility(isSelected ? View.VISIBLE : View.GONE);

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onIconClick(new ChatRoomDto.ChatRoomIcon(0, characterIcon.cid), characterIcon);
            }
        });
    }

    private void setCategoryIcon(final ChatRoomIconSettingModel.CategoryIcon categoryIcon, ChatRoomIconListViewHolder viewHolder) {
        viewHolder.iconImageView.setImageResource(ResourceUtil.getAttribute(context, categoryIcon.icon.image));
        viewHolder.iconTextView.setText(ResourceUtil.getString(context, categoryIcon.icon.tag, null));

        // Requiring an empty or null cid stops a character selection from marking a category whose
        // key happens to equal that selection's no. For example, after a category with key K is
        // clicked, the selection becomes (K, "") and only that category is marked.
        boolean isSelected = chatRoomIcon != null && (chatRoomIcon.cid == null || chatRoomIcon.cid.isEmpty()) && categoryIcon.icon.key.equals(chatRoomIcon.no);
        viewHolder.selectedIcon.setVisibility(isSelected ? View.VISIBLE : View.GONE);

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onIconClick(new ChatRoomDto.ChatRoomIcon(categoryIcon.icon.key, ""), categoryIcon);
            }
        });
    }

    @Override
    public boolean hasStableIds() {
        // This returns false because the ids come from positions and change whenever the groups
        // are replaced.
        return false;
    }

    public interface OnChildClickListener {
        void onIconClick(ChatRoomDto.ChatRoomIcon chatRoomIcon, ChatRoomIconSettingModel.ChatRoomIcon icon);
    }
}
