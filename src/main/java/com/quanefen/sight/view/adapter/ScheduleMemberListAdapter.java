/*
 * Feeds an expandable list of schedule members grouped by answer status. setMembersAndRefresh
 * swaps in the model's groups and schedule and redraws. getGroupView renders each header with a
 * status label, a member count and an expand arrow. getChildView builds each member row through
 * AddressBookRowViewSetter, then adds a leader mark, a block or blacklist icon, and click and
 * long-click handlers that pass the character to the OnClickListener given at construction.
 * setAnimationFavorite does not redraw by itself, so it should be called before rows are drawn if
 * favorites are to show on them.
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
import com.quanefen.sight.common.ui.app.CharacterMenu;
import com.quanefen.sight.common.ui.app.QUANEFENAppIcon;
import com.quanefen.sight.dto.AddressBookDto;
import com.quanefen.sight.dto.ScheduleDto;
import com.quanefen.sight.model.ScheduleMemberListModel;
import com.quanefen.sight.view.adapter.viewholder.AddressBookViewHolder;
import com.quanefen.sight.view.adapter.viewsetter.AddressBookRowViewSetter;

import java.util.ArrayList;
import java.util.List;

public class ScheduleMemberListAdapter extends BaseExpandableListAdapter {
    
    private final Context context;
    private final OnClickListener listener;
    
    /**
     * Starts empty so that the group count is zero before the first setMembersAndRefresh; after
     * that it is the model's own list, not a copy.
     */
    private List<ScheduleMemberListModel.ScheduleMemberGroupItem> groups;
    
    /**
     * Favorite character cids; null or empty means no row is flagged as a favorite.
     */
    private List<String> animationFavorite;

    /**
     * Null until setMembersAndRefresh runs, which is why getChildView checks it before comparing
     * the leader cid.
     */
    private ScheduleDto.Schedule schedule;
    
    public ScheduleMemberListAdapter(Context context, OnClickListener listener) {
        this.context = context;
        this.listener = listener;

        this.groups = new ArrayList<>();
    }
    
    public void setAnimationFavorite(List<String> animationFavorite) {
        this.animationFavorite = animationFavorite;
    }

    /**
     * members must not be null, since both of its fields are read before the redraw.
     */
    public void setMembersAndRefresh(ScheduleMemberListModel members) {
        this.schedule = members.schedule;

        this.groups = members.groups;
        this.notifyDataSetChanged();
    }
    
    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }
    
    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions, which agrees with hasStableIds returning false.
        return groupPosition;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        
        ScheduleMemberListModel.ScheduleMemberGroupItem group = (ScheduleMemberListModel.ScheduleMemberGroupItem)getGroup(groupPosition);
        
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.header_group_section, parent, false);
        }
        
        RelativeLayout relativeLayout = (RelativeLayout)convertView.findViewById(R.id.view_header);
        // A group with no members hides its header area but still takes a group slot, for example
        // a group of nobody who declined.
        relativeLayout.setVisibility(group.members.isEmpty() ? View.GONE : View.VISIBLE);

        TextView textView = (TextView)convertView.findViewById(R.id.txt_header);

        // 0: 未回答, 1: 参加, 2: 不参加
        switch(group.join) {
            case 0:
                textView.setText(context.getString(R.string.group_wait_answer));
                break;
            case 1:
                textView.setText(context.getString(R.string.group_entry));
                break;
            case 2:
                textView.setText(context.getString(R.string.group_no_entry));
                break;
        }
        
        TextView indicatorCount = (TextView)convertView.findViewById(R.id.txt_count);
        indicatorCount.setText(String.valueOf(group.members.size()));

        QUANEFENAppIcon indicator = (QUANEFENAppIcon)convertView.findViewById(R.id.group_indicator);
        // The arrow points up while the group is expanded and down while it is collapsed, and is
        // redrawn on every bind.
        indicator.setText(isExpanded ? R.string.ICON_app_action_slideup : R.string.ICON_app_action_slidedown);

        return convertView;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // childPosition must be within the group's member list; the list is indexed directly.
        return ((ScheduleMemberListModel.ScheduleMemberGroupItem) this.getGroup(groupPosition)).members.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return ((ScheduleMemberListModel.ScheduleMemberGroupItem) this.getGroup(groupPosition)).members.size();
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        final ScheduleMemberListModel.ScheduleCharacter member = (ScheduleMemberListModel.ScheduleCharacter) getChild(groupPosition, childPosition);

        AddressBookViewHolder viewHolder;

        // The holder is stored in the view's tag so recycled rows skip looking up their views
        // again.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.row_address_book, parent, false);
            viewHolder = new AddressBookViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AddressBookViewHolder)convertView.getTag();
        }

        // Position and group size let the setter style the row by where it sits in its group; the
        // favorite flag comes from a scan of animationFavorite.
        AddressBookRowViewSetter rowViewSetter = new AddressBookRowViewSetter(
                context, member.character, viewHolder, childPosition, getChildrenCount(groupPosition), isAnimationFavorite(member.character.cid));
        rowViewSetter.setLayout();

        // Set to visible or gone on every bind because a recycled row may still carry the previous
        // member's leader mark.
        viewHolder.leaderIcon.setVisibility((this.schedule != null && schedule.cid.equals(member.character.cid)) ? View.VISIBLE : View.GONE);

        setStatusIcon(viewHolder, member.character);

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onCharacterClick(member.character);
            }
        });

        // A fresh menu is built for each bind and captured by the long-click handler, so it always
        // matches the bound character.
        final CharacterMenu menu = new CharacterMenu(context, viewHolder.itemView);
        menu.setup(member.character);

        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                listener.onCharacterLongClick(menu, member.character);
                // Returning true consumes the long press, so no ordinary click is delivered after
                // it.
                return true;
            }
        });

        return convertView;
    }

    /**
     * Linear scan by equals; for example, favorites ["a","b"] with cid "b" returns true on the
     * second pass.
     */
    private boolean isAnimationFavorite(String cid) {
        if (animationFavorite == null || animationFavorite.isEmpty()) {
            return false;
        }
        for (String animation : animationFavorite) {
            if (animation.equals(cid)) {
                return true;
            }
        }
        return false;
    }

    private void setStatusIcon(AddressBookViewHolder viewHolder, AddressBookDto.Character character) {
        // Blocked wins over blacklisted: if both flags are true, the block icon is shown. Either
        // flag dims the row to half opacity.
        if (character.isBlocked || character.isBlackList) {
            viewHolder.statusIcon.setText(character.isBlocked ? R.string.ICON_app_block : R.string.ICON_app_black);
            viewHolder.statusIcon.setVisibility(View.VISIBLE);
            viewHolder.characterView.setAlpha(0.5f);
        } else {
            // Both the icon and the alpha are reset because rows are reused and may still carry a
            // dimmed state.
            viewHolder.statusIcon.setVisibility(View.GONE);
            viewHolder.characterView.setAlpha(1.0f);
        }
    }
    
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }
    
    /**
     * Receives taps on member rows; a long press also passes that row's CharacterMenu, already set
     * up for the character.
     */
    public interface OnClickListener {
        void onCharacterClick(AddressBookDto.Character character);
        void onCharacterLongClick(CharacterMenu characterMenu, AddressBookDto.Character character);
    }
}
