/*
 * Shows who took part in one chat message and lets the user act on each participant. onCreate
 * builds the list, creates the presenter with the address book and chat room services, and gives
 * it the participant ids, room id and message sequence number from the intent. The presenter fills
 * the list back through setInfo and updateParticipants. A tap on a participant opens a
 * CharacterUtil popup, whose buttons call the presenter to open a talk room, toggle the block
 * state or flip the favorite flag. A long press opens a character menu for anyone except the
 * user's own character.
 */
package com.quanefen.sight.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;

import com.quanefen.sight.R;
import com.quanefen.sight.SightApplication;
import com.quanefen.sight.api.AddressBookService;
import com.quanefen.sight.api.ChatRoomService;
import com.quanefen.sight.common.ui.app.CharacterMenu;
import com.quanefen.sight.contract.MessageInfoContract;
import com.quanefen.sight.dto.AddressBookDto;
import com.quanefen.sight.dto.ChatRoomDto;
import com.quanefen.sight.dto.MessageListDto;
import com.quanefen.sight.presenter.MessageInfoPresenter;
import com.quanefen.sight.view.adapter.MessageInfoParticipantListAdapter;
import com.quanefen.sight.view.util.CharacterUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * メッセージ情報画面
 */
public class MessageInfoActivity extends BaseActivity implements
        MessageInfoContract.View,
        MessageInfoParticipantListAdapter.OnClickListener {

    private CharacterUtil characterUtil;
    private MessageInfoContract.UserActions messageInfoPresenter;
    private MessageInfoParticipantListAdapter participantListAdapter;
    private RecyclerView participantListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the base class has already finished this activity, skip all setup.
        if (isFinishing()) {
            return;
        }
        // Views and the adapter are set up before the presenter is created and prepared, so the
        // adapter exists whenever setInfo or updateParticipants arrives.
        setContentView(R.layout.activity_message_info);
        setupViews();
        setActionBarTitle(R.string.m047_title);

        AddressBookService addressBookService = ((SightApplication) getApplication()).getAddressBookService();
        ChatRoomService chatRoomService = ((SightApplication) getApplication()).getChatRoomService();
        this.messageInfoPresenter = new MessageInfoPresenter(this, addressBookService, chatRoomService);
        ArrayList<String> participantIds = getIntent().getStringArrayListExtra("PARTICIPANT_IDS");
        String chatRoomId = getIntent().getStringExtra("CHAT_ROOM_ID");
        // An absent MESSAGE_SEQ_NUM extra falls back to 0.
        int messageSeqNum = getIntent().getIntExtra("MESSAGE_SEQ_NUM", 0);
        this.messageInfoPresenter.prepare(participantIds, chatRoomId, messageSeqNum);

        // The popup's button callbacks only forward to the presenter, so CharacterUtil holds no
        // state about the request it triggers.
        this.characterUtil = new CharacterUtil(this, new CharacterUtil.EventListener() {
            @Override
            public void onChatButtonClick(AddressBookDto.Character character) {
                messageInfoPresenter.createTalkRoom(character);
            }

            @Override
            public void onDialogButtonClick(AddressBookDto.Character character) {
                messageInfoPresenter.toggleBlockStatus(character);
            }

            @Override
            public void onFavoritedDialogButtonClick(AddressBookDto.Character character) {
                // Sends a one-element list and the opposite of the current flag: a character with
                // isFavorited true is asked to become unfavorited.
                messageInfoPresenter.setFavoriteStatus(Collections.singletonList(character), !character.isFavorited);
            }
        });
    }

    void setupViews() {
        this.participantListView = findViewById(R.id.recycler_participant_list);
        this.participantListView.setLayoutManager(new LinearLayoutManager(this));
        // This activity acts as both the context and the click listener; the message date label
        // from the intent is passed straight to the adapter.
        this.participantListAdapter = new MessageInfoParticipantListAdapter(this, this,
                getIntent().getStringExtra("MESSAGE_DATE_LABEL"));
        this.participantListView.setAdapter(this.participantListAdapter);
    }

    // ===================== MessageInfoContract.View ===============================

    @Override
    public void startTalkRoomActivity(String rid) {
        Intent intent = new Intent(this, TalkRoomActivity.class);
        intent.putExtra("RID", rid);
        startActivity(intent);
        // The talk room slides in from the right while this screen holds still underneath.
        overridePendingTransition(R.anim.slide_from_right, R.anim.hold);
    }

    @Override
    public void setInfo(List<AddressBookDto.Character> participants, ChatRoomDto.ChatRoom chatRoom, MessageListDto.Message message) {
        // Hides the progress bar on the first layout after the adapter receives data, then
        // unregisters itself so later relayouts leave the bar alone.
        this.participantListView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                hideProgressBar();
                participantListView.removeOnLayoutChangeListener(this);
            }
        });
        this.participantListAdapter.setInfo(participants, chatRoom, message);
    }

    @Override
    public void updateParticipants(List<AddressBookDto.Character> participants) {
        this.participantListAdapter.updateParticipants(participants);
    }

    // ===================== MessageInfoParticipantListAdapter.OnClickListener ===================================

    @Override
    public void onCharacterClick(AddressBookDto.Character character) {
        this.characterUtil.showCharacterPopup(character);
    }

    @Override
    public void onCharacterLongClick(CharacterMenu menu, final AddressBookDto.Character target) {
        // Compares the participant's cid with the application's own character id. A long press on
        // yourself shows no menu at all.
        boolean isMyself = (target.cid.equals(((SightApplication) getApplication()).getMyCharacterId()));
        if (!isMyself) {
            menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    int itemId = item.getItemId();
                    // The chosen item id, the target and characterUtil go to CharacterMenu.menu,
                    // which handles the item. Returning true marks the click as consumed.
                    CharacterMenu.menu(itemId, target, MessageInfoActivity.this, characterUtil);
                    return true;
                }
            });
            menu.show();
        }
    }
}
