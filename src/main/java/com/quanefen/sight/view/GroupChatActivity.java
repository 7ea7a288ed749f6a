package com.quanefen.sight.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanefen.sight.DataStorage;
import com.quanefen.sight.R;
import com.quanefen.sight.common.ui.app.DrawerMenuItem;
import com.quanefen.sight.common.ui.app.MessageInputArea;
import com.quanefen.sight.common.ui.app.SightDialogBuilder;
import com.quanefen.sight.contract.ChatRoomContract;
import com.quanefen.sight.dto.AddressBookDto;
import com.quanefen.sight.dto.ChatRoomDto;
import com.quanefen.sight.presenter.ChatRoomPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * グループチャット画面
 */
public class GroupChatActivity extends ChatRoomActivity implements ChatRoomContract.View {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(isFinishing()) {
            return;
        }

        setContentView(R.layout.activity_chat_room, R.layout.drawer_group_chat);
        setupViews("party");

        setDrawer(this, R.id.drawer_group_chat);
        setDrawerSettings();

        MessageInputArea messageInputArea = (MessageInputArea) findViewById(R.id.input_message_area);
        messageInputArea.updateView(null);

        chatRoomPresenter = new ChatRoomPresenter(this, rid, this);
        chatRoomPresenter.prepare();
        chatRoomPresenter.updateNotificationBadge();
    }

    @Override
    protected void setDrawerSettings() {
        super.setDrawerSettings();

        DrawerMenuItem participantList = (DrawerMenuItem) findViewById(R.id.menu_participant_list);
        participantList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateToParticipantList();
            }
        });

        DrawerMenuItem groupSettings = (DrawerMenuItem) findViewById(R.id.menu_group_settings);
        groupSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GroupChatActivity.this, ChatGroupSettingsActivity.class);
                intent.putExtra("RID", rid);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_from_right, R.anim.hold);
            }
        });

        DrawerMenuItem leaveGroup = (DrawerMenuItem) findViewById(R.id.menu_leave_group);
        leaveGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLeaveGroupDialog();
            }
        });
    }

    @Override
    public void setChatRoom(ChatRoomDto.ChatRoom chatRoom) {
        super.setChatRoom(chatRoom);

        // グループ名
        setActionBarTitle(chatRoom.name);
        ((TextView) findViewById(R.id.menu_header_title)).setText(chatRoom.name);

        updateGroupIcon();
    }

    @Override
    public void setMembers(List<AddressBookDto.Character> participants) {
        super.setMembers(participants);

        updateGroupIcon();
    }

    private void updateGroupIcon() {
        if (chatRoom == null || chatRoomUtil == null) {
            return;
        }

        ImageView actionBarIcon = getActionBarImage(true);
        chatRoomUtil.setChatGroupIcon(actionBarIcon, chatRoom.icon);
        actionBarIcon.setVisibility(View.VISIBLE);
        chatRoomUtil.setChatGroupIcon((ImageView) findViewById(R.id.menu_header_icon), chatRoom.icon);
    }

    private void navigateToParticipantList() {
        if (chatRoom == null) {
            return;
        }

        ArrayList<String> participantIds = new ArrayList<>();
        for (ChatRoomDto.ChatRoomParticipant participant : chatRoom.character) {
            participantIds.add(participant.cid);
        }

        Intent intent = new Intent(this, ChatGroupParticipantListActivity.class);
        intent.putExtra("RID", rid);
        intent.putExtra("ICON", chatRoom.icon);
        intent.putExtra("PARTICIPANT_IDS", participantIds);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_from_right, R.anim.hold);
    }

    private void showLeaveGroupDialog() {
        SightDialogBuilder dialogBuilder = new SightDialogBuilder(this,
                DataStorage.getInstance().getDialogByTag("Chat_Delete_Party_Confirm"), null);
        dialogBuilder.setMainButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chatRoomPresenter.leaveChatRoom();
            }
        });
        dialogBuilder.show();
    }
}
