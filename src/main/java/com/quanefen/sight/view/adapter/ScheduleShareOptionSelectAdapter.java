/*
 * Drives an expandable list where the user picks how a schedule is shared: not at all, in an
 * existing chat room, in a new one-to-one talk room, or in a new chat group. Groups arrive through
 * setGroupsAndRefresh, each holding ShareOption children. getChildView inflates or reuses one row
 * layout, shows the sub-view for the option's type, then binds it. The choice lives in one
 * ShareOptionParams object that every row reads to set its radio button. A tap changes that
 * object, redraws all rows and notifies the listener. setAddressBook must run before chat room or
 * talk partner rows are drawn, because they use the ChatRoomUtil it creates.
 */
package com.quanefen.sight.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanefen.sight.R;
import com.quanefen.sight.common.ui.app.QUANEFENAppIcon;
import com.quanefen.sight.common.util.ResourceUtil;
import com.quanefen.sight.model.AddressBookModel;
import com.quanefen.sight.model.ScheduleShareOptionSelectModel;
import com.quanefen.sight.view.util.ChatRoomUtil;
import com.quanefen.sight.view.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class ScheduleShareOptionSelectAdapter extends BaseExpandableListAdapter {

    public interface OnCheckChangedListener {

        void onSelectShareOption(ScheduleShareOptionSelectModel.ShareOptionParams shareOptionParams);

        void onUpdateNewChatRoomSettings();

    }

    private final Context context;

    private final OnCheckChangedListener listener;

    /**
     * Number of members invited to the schedule; a party room whose counts both equal this gets
     * the best colours.
     */
    private final int invitedMemberCount;

    /**
     * Shared selection state: rows only read it while binding, and the click handlers change it in
     * place.
     */
    private ScheduleShareOptionSelectModel.ShareOptionParams shareOptionParams;

    private List<ScheduleShareOptionSelectModel.ShareOptionGroupItem> groups;

    /**
     * Null until setAddressBook runs, yet the chat room, talk room and configured new group rows
     * all call it.
     */
    private ChatRoomUtil chatRoomUtil;

    public ScheduleShareOptionSelectAdapter(Context context, OnCheckChangedListener listener, int invitedMemberCount, ScheduleShareOptionSelectModel.ShareOptionParams shareOptionParams) {
        super();
        this.context = context;
        this.listener = listener;
        this.invitedMemberCount = invitedMemberCount;
        this.shareOptionParams = shareOptionParams;
        this.groups = new ArrayList<>();
    }

    public void setAddressBook(AddressBookModel addressBook) {
        // A null address book gives a ChatRoomUtil over an empty character list rather than
        // leaving it unset.
        this.chatRoomUtil = new ChatRoomUtil(context, addressBook == null ? new ArrayList<>() : addressBook.characters);
    }

    public void setGroupsAndRefresh(List<ScheduleShareOptionSelectModel.ShareOptionGroupItem> groups) {
        // The list is stored as given and read directly by getGroupCount and getChildrenCount, so
        // it must not be null, and later edits to it are not announced to the view.
        this.groups = groups;
        notifyDataSetChanged();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return this.groups.get(groupPosition)
                .options.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent){
        // The cast assumes every group's options list holds ShareOption entries.
        final ScheduleShareOptionSelectModel.ShareOption child = (ScheduleShareOptionSelectModel.ShareOption) getChild(groupPosition, childPosition);
        View view = convertView;

        if (view == null) {
            view = LayoutInflater.from(this.context).inflate(R.layout.row_schedule_share_option, parent, false);
        }

        // Visibility is reset first because a recycled row may still show the sub-view of another
        // option type.
        setChildViewVisibility(view, child);

        // 3: do not share, 4: new talk room, 5: new chat group, 6: current chat room
        switch (child.type) {
            case 3: setDoNotShareView(view); break;
            case 6: setCurrentChatRoomView(view, child.chatRoom); break;
            case 4: setNewTalkRoomView(view, child.talkPartnerId); break;
            case 5: setNewChatGroupView(view); break;
        }

        // The divider is hidden under the last child, so each group ends without a line.
        view.findViewById(R.id.divider)
                .setVisibility(isLastChild ? View.GONE : View.VISIBLE);

        return view;
    }

    private void setChildViewVisibility(View view, ScheduleShareOptionSelectModel.ShareOption child) {
        view.findViewById(R.id.view_do_not_share)
                .setVisibility(child.type == 3 ? View.VISIBLE : View.GONE);
        // Types 6 and 4 share one sub-view. For example, a type 4 row shows view_current_chat_room
        // and hides the other two sub-views.
        view.findViewById(R.id.view_current_chat_room)
                .setVisibility(child.type == 6 || child.type == 4 ?
                        View.VISIBLE : View.GONE);
        view.findViewById(R.id.view_new_chat_group)
                .setVisibility(child.type == 5 ? View.VISIBLE : View.GONE);
    }

    private void setDoNotShareView(View view) {
        ((RadioButton) view.findViewById(R.id.btn_radio)).setChecked(shareOptionParams.type == 3);
        // Each selecting handler first updates shareOptionParams, then redraws every row so each
        // radio button reads it again and the old choice unchecks, and only then passes the same
        // params object to the listener.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareOptionParams.setDoNotShare();
                notifyDataSetChanged();
                listener.onSelectShareOption(shareOptionParams);
            }
        });
    }

    /**
     * Several type 6 rows can exist, so the radio is checked only on the row whose rid matches the
     * selected room's rid.
     */
    private void setCurrentChatRoomView(View view, final ScheduleShareOptionSelectModel.AffiliatedChatRoom chatRoom) {
        ((RadioButton) view.findViewById(R.id.btn_radio))
                .setChecked(shareOptionParams.type == 6
                                && shareOptionParams.currentChatRoom != null
                                && shareOptionParams.currentChatRoom.data.rid.equals(chatRoom.data.rid));

        TextView chatRoomNameView = ((TextView) view.findViewById(R.id.txt_current_chat_room_name));
        ImageView chatRoomIconView = ((ImageView) view.findViewById(R.id.img_current_chat_room_icon));
        LinearLayout participantCountView = (LinearLayout) view.findViewById(R.id.view_participant_count);

        // Only "tell" and "party" rooms get a name, icon and count set here; other room types get
        // none.
        switch (chatRoom.data.type) {
            case "tell": {
                // A one-to-one room takes its name and icon from ChatRoomUtil and hides the member
                // count, which only group rooms show.
                chatRoomUtil.setTalkRoomNameAndIcon(chatRoomNameView, chatRoomIconView, chatRoom.data);
                participantCountView.setVisibility(View.GONE);
                break;
            }
            case "party": {
                chatRoomNameView.setText(chatRoom.data.name);
                chatRoomUtil.setChatGroupIcon(chatRoomIconView, chatRoom.data.icon);

                View participantCountBackground = view.findViewById(R.id.bg_participant_count);

                TextView participantCountView2 = (TextView) view.findViewById(R.id.txt_participant_count);
                // Shown as invited over total; a room with 2 of its 5 members invited reads "2 /
                // 5".
                participantCountView2.setText(String.format("%s / %s", chatRoom.invitedMemberCount, chatRoom.allMemberCount));
                QUANEFENAppIcon participantCountIconView = (QUANEFENAppIcon) view.findViewById(R.id.icon_participant_count);

                // The best colour needs both tests: every room member is invited, and that count
                // equals the schedule's own invite count. With 3 invited, a room at 3 / 3 is Best.
                // A room at 2 / 3 is Better, and so is 3 / 3 when the schedule invites 4.
                ImageUtil.setBackgroundTint(context, participantCountBackground,
                        ResourceUtil.getAttribute(context, (chatRoom.invitedMemberCount == chatRoom.allMemberCount
                                        && chatRoom.invitedMemberCount == invitedMemberCount ?
                                        "ScheduleShareroomBgBestColor" : "ScheduleShareroomBgBetterColor"))
                );

                // Uses the same test as the background, so the icon and the background always
                // switch together.
                participantCountIconView.setTextColor(ResourceUtil.getColor(context,
                        (chatRoom.invitedMemberCount == chatRoom.allMemberCount
                                        && chatRoom.invitedMemberCount == invitedMemberCount ?
                                        "ScheduleShareroomIconBestColor" : "ScheduleShareroomIconBetterColor")));
                participantCountView.setVisibility(View.VISIBLE);
                break;
            }
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the whole AffiliatedChatRoom, whose rid then decides which type 6 row
                // binds as checked.
                shareOptionParams.setCurrentChatRoom(chatRoom);
                notifyDataSetChanged();
                listener.onSelectShareOption(shareOptionParams);
            }
        });
    }

    /**
     * The radio here tests only the type, not the partner id.
     */
    private void setNewTalkRoomView(View view, final String talkPartnerId) {
        ((RadioButton) view.findViewById(R.id.btn_radio)).setChecked(shareOptionParams.type == 4);

        TextView chatRoomNameView = ((TextView) view.findViewById(R.id.txt_current_chat_room_name));
        ImageView chatRoomIconView = ((ImageView) view.findViewById(R.id.img_current_chat_room_icon));
        LinearLayout participantCountView = (LinearLayout) view.findViewById(R.id.view_participant_count);

        // Name and icon are derived from the partner id rather than from a room object.
        chatRoomUtil.setTalkRoomNameAndIcon(chatRoomNameView, chatRoomIconView, talkPartnerId);
        participantCountView.setVisibility(View.GONE);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareOptionParams.setNewTalkRoomSetting(talkPartnerId);
                notifyDataSetChanged();
                listener.onSelectShareOption(shareOptionParams);
            }
        });
    }

    private void setNewChatGroupView(View view) {
        ((RadioButton) view.findViewById(R.id.btn_radio)).setChecked(shareOptionParams.type == 5);

        // A non-null newChatRoomSettings switches the arrow from ICON_app_action_next to
        // ICON_app_drawer_setting and reveals the configured group name and icon.
        boolean isSetNewChatRoomSettings = shareOptionParams.newChatRoomSettings != null;

        QUANEFENAppIcon navigationArrowView = (QUANEFENAppIcon) view.findViewById(R.id.icon_navigation);
        navigationArrowView.setText(isSetNewChatRoomSettings ?
                R.string.ICON_app_drawer_setting : R.string.ICON_app_action_next);

        LinearLayout chatGroupSettings = (LinearLayout) view.findViewById(R.id.view_chat_group_settings);
        chatGroupSettings.setVisibility(isSetNewChatRoomSettings ? View.VISIBLE : View.GONE);
        if (isSetNewChatRoomSettings) {
            // This branch runs only when the settings exist, so the reads of newChatRoomSettings
            // below cannot meet null.
            ImageUtil.setBackgroundTint(context, chatGroupSettings, ResourceUtil.getAttribute(context, "SectionBgBaseColor"));
            ImageView newChatRoomIconView = (ImageView) view.findViewById(R.id.img_new_chat_room_icon);
            TextView newChatRoomNameView = (TextView) view.findViewById(R.id.txt_new_chat_room_name);
            chatRoomUtil.setChatGroupIcon(newChatRoomIconView, shareOptionParams.newChatRoomSettings.icon);
            newChatRoomNameView.setText(shareOptionParams.newChatRoomSettings.name);
        }

        // Unlike the other rows, a tap neither changes shareOptionParams nor redraws. It only asks
        // the listener to edit the new group settings, so this radio turns on only after something
        // else sets type 5 and the list is redrawn.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onUpdateNewChatRoomSettings();
            }
        });
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return this.groups.get(groupPosition)
                .options
                .size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Positions serve as ids and hasStableIds returns false, so ids carry no meaning across
        // data changes.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        ScheduleShareOptionSelectModel.ShareOptionGroupItem group = (ScheduleShareOptionSelectModel.ShareOptionGroupItem) getGroup(groupPosition);
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(this.context).inflate(R.layout.header_group_section, parent, false);
        }

        RelativeLayout viewHeader = (RelativeLayout) view.findViewById(R.id.view_header);

        // Group type 0 has no header; types 1 and 2 show it only when they have options
        switch (group.type) {
            case 0:
                viewHeader.setVisibility(View.GONE);
                break;
            case 1:
            case 2:
                if (group.options == null || group.options.isEmpty()) {
                    viewHeader.setVisibility(View.GONE);
                    break;
                }
                viewHeader.setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.txt_header)).setText(group.label);
                break;
        }
        return view;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child reports selectable, while taps themselves are handled by the click listener
        // each row gets during binding.
        return true;
    }

}
