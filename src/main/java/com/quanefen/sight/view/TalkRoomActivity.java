/*
 * Runs a one-to-one chat room whose drawer offers the partner's profile popup, group creation,
 * deletion and block toggling, while the message input stays hidden. After onCreate builds the
 * views and drawer, ChatRoomPresenter drives the screen by calling setChatRoom and setMembers.
 * Each of those passes every participant whose cid differs from the application's own character id
 * to updateTalkRoom. updateTalkRoom refreshes the block label and shows or hides three drawer
 * sections from that partner's block and blacklist flags. The drawer's confirm dialogs send leave
 * and block requests back to the same presenter.
 */
package com.quanefen.sight.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanefen.sight.DataStorage;
import com.quanefen.sight.R;
import com.quanefen.sight.SightApplication;
import com.quanefen.sight.common.UrlProvider;
import com.quanefen.sight.common.ui.app.DrawerMenuItem;
import com.quanefen.sight.common.ui.app.QUANEFENAppIcon;
import com.quanefen.sight.common.ui.app.MessageInputArea;
import com.quanefen.sight.common.ui.app.SightDialogBuilder;
import com.quanefen.sight.contract.ChatRoomContract;
import com.quanefen.sight.dto.AddressBookDto;
import com.quanefen.sight.dto.ChatRoomDto;
import com.quanefen.sight.dto.app.SightDialog;
import com.quanefen.sight.presenter.ChatRoomPresenter;
import com.quanefen.sight.view.util.CharacterUtil;
import com.quanefen.sight.view.util.ImageUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TalkRoomActivity extends ChatRoomActivity implements ChatRoomContract.View {

    private LinearLayout scheduleListView;
    private LinearLayout createGroupView;
    private LinearLayout notificationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The super call may already have finished the activity, so no views or presenter are set
        // up in that case.
        if(isFinishing()) {
            return;
        }

        setContentView(R.layout.activity_chat_room, R.layout.drawer_talk_room);
        setupViews("tell");

        // Views.
        scheduleListView = (LinearLayout) findViewById(R.id.view_schedule_list);
        createGroupView = (LinearLayout) findViewById(R.id.view_create_group);
        notificationView = (LinearLayout) findViewById(R.id.view_notification);

        setDrawer(this, R.id.drawer_talk_room);
        setDrawerSettings();

        MessageInputArea messageInputArea = (MessageInputArea) findViewById(R.id.input_message_area);
        messageInputArea.setVisibility(View.GONE);

        // The presenter is created after the drawer and views exist because its callbacks, such as
        // setChatRoom and setMembers, look those views up.
        chatRoomPresenter = new ChatRoomPresenter(this, rid, this);
        chatRoomPresenter.prepare();
        chatRoomPresenter.updateNotificationBadge();
    }

    @Override
    protected void setDrawerSettings() {
        super.setDrawerSettings();

        QUANEFENAppIcon characterIcon = (QUANEFENAppIcon) findViewById(R.id.icon_character);
        characterIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The partner is computed on each click, not cached, so it reflects whatever
                // chatRoom and participants hold at that moment; a null partner makes the click do
                // nothing.
                AddressBookDto.Character partner = CharacterUtil.getTalkPartner(chatRoom, participants);
                if (partner != null) {
                    characterUtil.showCharacterPopup(partner);
                }
            }
        });

        DrawerMenuItem createGroup = (DrawerMenuItem) findViewById(R.id.menu_create_group);
        createGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateToChatRoomMemberSelect();
            }
        });

        DrawerMenuItem deleteTalkRoom = (DrawerMenuItem) findViewById(R.id.menu_delete_talk_room);
        deleteTalkRoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteTalkRoomDialog();
            }
        });

        RelativeLayout toggleBlock = (RelativeLayout) findViewById(R.id.menu_toggle_block);
        toggleBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddressBookDto.Character partner = CharacterUtil.getTalkPartner(chatRoom, participants);
                if (partner != null) {
                    showToggleBlockDialog(partner);
                }
            }
        });
    }

    @Override
    public void setChatRoom(ChatRoomDto.ChatRoom chatRoom) {
        // Captured before the super call, which may assign this.chatRoom, so the header image,
        // title and action bar are filled only on the first call.
        boolean isThisFirstSetting = (this.chatRoom == null);
        super.setChatRoom(chatRoom);

        if (isThisFirstSetting) {
            // Every participant except the user's own character is treated as the partner; with
            // more than one such participant, each one in turn overwrites the header, so the last
            // one is shown.
            for (AddressBookDto.Character participant : participants) {
                if (!participant.cid.equals(((SightApplication)getApplicationContext()).getMyCharacterId())) {
                    ImageUtil.loadImage(this, (ImageView) findViewById(R.id.menu_header_icon),
                            UrlProvider.getInstance().getCharacterFaceImage(this, participant.portrait),
                            R.drawable.ic_face_none, null);
                    setActionBarTitle(participant.name);
                    ((TextView) findViewById(R.id.menu_header_title)).setText(participant.name);
                    updateTalkRoom(participant);
                }
            }
        }
    }

    @Override
    public void setMembers(List<AddressBookDto.Character> participants) {
        super.setMembers(participants);

        // Iterates the field this.participants as it stands after super.setMembers, not the
        // argument.
        for (AddressBookDto.Character participant : this.participants) {
            if (!participant.cid.equals(((SightApplication)getApplicationContext()).getMyCharacterId())) {
                updateTalkRoom(participant);
            }
        }
    }

    /**
     * The three sections are visible only when the partner is neither blocked nor blacklisted. For
     * example, isBlocked false and isBlackList true hides all three, while the label still reads
     * the block text.
     */
    private void updateTalkRoom(AddressBookDto.Character partner) {
        MessageInputArea messageInputArea = (MessageInputArea) findViewById(R.id.input_message_area);
        messageInputArea.updateView(partner);

        TextView blockText = (TextView) findViewById(R.id.txt_toggle_block);
        blockText.setText(partner.isBlocked ? R.string.m032_button_unblock : R.string.m032_button_block);

        scheduleListView.setVisibility(!partner.isBlocked && !partner.isBlackList ? View.VISIBLE : View.GONE);
        createGroupView.setVisibility(!partner.isBlocked && !partner.isBlackList ? View.VISIBLE : View.GONE);
        notificationView.setVisibility(!partner.isBlocked && !partner.isBlackList ? View.VISIBLE : View.GONE);
    }

    /**
     * The last participant whose cid differs from the user's own becomes the required member; if
     * none does, partnerCid stays null.
     */
    private void navigateToChatRoomMemberSelect() {
        String partnerCid = null;
        for (AddressBookDto.Character participant : participants) {
            if (!participant.cid.equals(((SightApplication)getApplicationContext()).getMyCharacterId())) {
                partnerCid = participant.cid;
            }
        }

        Intent intent = new Intent(this, ChatRoomMemberSelectActivity.class);
        // The extra is wrapped in an ArrayList so it is stored as a serializable list;
        // Collections.singletonList alone is not passed as the extra.
        intent.putExtra("REQUIRED_CIDS", new ArrayList(Collections.singletonList(partnerCid)));
        this.startActivity(intent);
        this.overridePendingTransition(R.anim.slide_from_right, R.anim.hold);
    }

    /**
     * The dialog content comes from DataStorage by tag, and confirming it asks the presenter to
     * leave the room.
     */
    private void showDeleteTalkRoomDialog() {
        SightDialogBuilder dialogBuilder = new SightDialogBuilder(this,
                DataStorage.getInstance().getDialogByTag("Chat_Delete_Talk_Confirm"), null);
        dialogBuilder.setMainButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chatRoomPresenter.leaveChatRoom();
            }
        });
        dialogBuilder.show();
    }

    /**
     * The dialog tag follows the partner's current state, delete-confirm when already blocked and
     * add-confirm otherwise, and the partner's name fills the "Title" argument.
     */
    private void showToggleBlockDialog(final AddressBookDto.Character partner) {
        if (partner != null) {
            SightDialog dialog = DataStorage.getInstance().getDialogByTag(partner.isBlocked ?
                    "Address_Block_Delete_Confirm" : "Address_Block_Add_Confirm");
            Map<String, List<String>> arguments = new HashMap<>();
            arguments.put("Title", Collections.singletonList(partner.name));
            SightDialogBuilder dialogBuilder = new SightDialogBuilder(this, dialog, arguments);
            dialogBuilder.setMainButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chatRoomPresenter.toggleBlockStatus(partner);
                    setDrawerVisibility(false, true);
                }
            });
            dialogBuilder.show();
        }
    }
}
