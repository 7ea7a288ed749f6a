/*
 * Shows the user's chat rooms in a RecyclerView and routes row actions to other screens or to a
 * presenter. The presenter is made in onCreate, prepared in each onResume and has its polling
 * stopped in onPause and onStop. It calls back into showChatRoomList, setCharacters,
 * setChatRoomLastChatDeleteMap and showNetworkStatus to update the adapter and alerts. Row clicks
 * from the adapter either open a chat, report or create screen for a result, or show a confirm
 * dialog whose main button calls the presenter. The isPaused flag keeps a network retry from
 * running while the screen is in the background, and inTransition keeps the create button from
 * opening the member picker twice.
 */
package com.quanefen.sight.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quanefen.sight.DataStorage;
import com.quanefen.sight.R;
import com.quanefen.sight.common.UrlProvider;
import com.quanefen.sight.common.ui.app.QUANEFENAppIcon;
import com.quanefen.sight.common.ui.app.NetworkStatusAlert;
import com.quanefen.sight.common.ui.app.SightDialogBuilder;
import com.quanefen.sight.contract.ChatRoomListContract;
import com.quanefen.sight.dto.AddressBookDto;
import com.quanefen.sight.dto.ChatRoomDto;
import com.quanefen.sight.dto.ChatRoomListDto;
import com.quanefen.sight.presenter.ChatRoomListPresenter;
import com.quanefen.sight.view.adapter.ChatRoomListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatRoomListActivity extends BaseActivity implements ChatRoomListContract.View, ChatRoomListAdapter.OnChatRoomListClickListener {
    private RecyclerView recyclerView;
    private ChatRoomListAdapter chatRoomListAdapter;
    private ChatRoomListContract.UserActions chatRoomListPresenter;

    /**
     * Read by the network-alert retry callback, which may fire after onPause.
     */
    private boolean isPaused = false;
    private QUANEFENAppIcon chatRoomCreateIcon;
    /**
     * Set when the create icon opens the member picker and cleared only in onActivityResult, so
     * repeated taps before a result start just one picker.
     */
    private boolean inTransition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }

        // Views
        setContentView(R.layout.activity_chat_room_list);
        setupViews();
        setActionBar();
        // Made after the views exist, since it calls back into them.
        chatRoomListPresenter = new ChatRoomListPresenter(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
        chatRoomListPresenter.stopPolling();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
        // Called on every resume, including the first after onCreate, so the list is refreshed
        // each time the screen returns.
        chatRoomListPresenter.prepare();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any child returning code 0 clears the guard, not only the member picker; a child
        // returning another code leaves create taps blocked.
        if (resultCode == 0) {
            inTransition = false;
        }
    }

    void setupViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_chat_room_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        chatRoomListAdapter = new ChatRoomListAdapter(this, this);
        recyclerView.setAdapter(chatRoomListAdapter);
    }

    @Override
    public void onNavigateToChatRoom(ChatRoomListDto.ChatRoom chatRoom) {
        // Room types other than party and tell are ignored, so clicking them does nothing.
        switch (chatRoom.type) {
            case "party":
                // These ids are collected but not passed to the group chat screen, which gets only
                // the room id.
                List<String> cids = new ArrayList<>();
                for (ChatRoomDto.ChatRoomParticipant participant : chatRoom.character) {
                    cids.add(participant.cid);
                }
                Intent intent = new Intent(this, GroupChatActivity.class);
                intent.putExtra("RID", chatRoom.rid);
                startActivityForResult(intent, 0);
                overridePendingTransition(R.anim.slide_from_right, R.anim.hold);
                break;
            case "tell":
                intent = new Intent(this, TalkRoomActivity.class);
                intent.putExtra("RID", chatRoom.rid);
                // A tell room must list at least one participant, since the first one is taken as
                // the other party.
                intent.putExtra("PARTICIPANT_ID", chatRoom.character.get(0).cid);
                startActivityForResult(intent, 0);
                overridePendingTransition(R.anim.slide_from_right, R.anim.hold);
                break;
        }
    }

    @Override
    public void onLeaveChatRoom(final ChatRoomListDto.ChatRoom chatRoom) {
        // Any type other than tell, such as party, gets the party delete wording.
        String dialogTag = chatRoom.type.equals("tell") ? "Chat_Delete_Talk_Confirm" : "Chat_Delete_Party_Confirm";
        SightDialogBuilder builder = new SightDialogBuilder(this, DataStorage.getInstance().getDialogByTag(dialogTag), null);
        builder.setMainButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chatRoomListPresenter.leaveChatRoom(chatRoom);
            }
        });
        builder.show();
    }

    @Override
    public void onToggleBlockStatus(final AddressBookDto.Character character) {
        // The dialog confirms the opposite of the current state: a blocked character gets the
        // unblock prompt, and the name fills the Title variable.
        String dialogTag = character.isBlocked ? "Address_Block_Delete_Confirm" : "Address_Block_Add_Confirm";
        Map<String, List<String>> replaceVariables = new HashMap<>();
        replaceVariables.put("Title", Collections.singletonList(character.name));
        SightDialogBuilder builder = new SightDialogBuilder(this, DataStorage.getInstance().getDialogByTag(dialogTag), replaceVariables);
        builder.setMainButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chatRoomListPresenter.toggleBlockStatus(character);
            }
        });
        builder.show();
    }

    @Override
    public void onReport(ChatRoomListDto.ChatRoom chatRoom) {
        Intent intent = new Intent(this, ReportEditActivity.class);
        intent.putExtra("ID", chatRoom.rid);
        intent.putExtra("CHAT_ROOM", chatRoom);
        startActivityForResult(intent, 0);
        overridePendingTransition(R.anim.slide_from_bottom, R.anim.hold);
    }

    @Override
    public void showChatRoomList(List<ChatRoomListDto.ChatRoom> chatRoomList) {
        // RecyclerViewの高さを取得したタイミングでプログレスを非表示に
        recyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                hideProgressBar();
                recyclerView.removeOnLayoutChangeListener(this);
            }
        });

        // リスト更新
        chatRoomListAdapter.setItemsAndRefresh(chatRoomList);

        // 部屋一覧が空の場合
        if (chatRoomList.isEmpty()) {
            Map<String, List<String>> replaceVariables = new HashMap<>();
            replaceVariables.put("ButtonAction", Collections.singletonList(getString(R.string.LANG_lodestone)));
            showWarning("Chat_List_Blank", replaceVariables, null);
        } else {
            hideWarning();
        }
    }

    @Override
    public void setCharacters(List<AddressBookDto.Character> characters) {
        chatRoomListAdapter.setAddressBookCharacters(characters);
    }

    @Override
    public void setChatRoomLastChatDeleteMap(Map<String, Boolean> chatRoomLastChatDeleteMap) {
        chatRoomListAdapter.setChatRoomLastChatDeleteMap(chatRoomLastChatDeleteMap);
    }

    @Override
    public void updateChatRoomListOnPush() {
        chatRoomListPresenter.updateChatRoomListOnPush();
    }

    @Override
    public void showNetworkStatus(int statusType, final boolean resumePolling) {
        NetworkStatusAlert alert = (NetworkStatusAlert) findViewById(R.id.alert_network_status);
        alert.setNetworkStatus(statusType);
        // A new listener is attached on every call; the alert's handling of earlier listeners is
        // not visible here.
        alert.attachListener(new NetworkStatusAlert.OnNetworkChangeListener() {
            @Override
            public void onRetry() {
                // A retry while paused is dropped; otherwise resumePolling chooses between
                // restarting polling and a single refresh.
                if (!isPaused) {
                    if (resumePolling) {
                        chatRoomListPresenter.startPolling();
                    } else {
                        chatRoomListPresenter.updateChatRoomListOnPush();
                    }
                }
            }

            @Override
            public void onDismiss() {
            }
        });
    }

    private void setActionBar() {
        // Action Bar
        setActionBarTitle(R.string.m011_title);

        // Browser
        final String guideLink = UrlProvider.getInstance().getAppGuideWebView(this);
        // A long press on the title opens the app guide in the shared web view, and a short tap
        // scrolls the list back to the top.
        setActionBarTitleLongClick(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                getCommonWebView().show(guideLink, "guide");
                return true;
            }
        });

        setActionBarTitleClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerView.scrollToPosition(0);
            }
        });

        // 部屋作成
        chatRoomCreateIcon = (QUANEFENAppIcon) getLayoutInflater().inflate(R.layout.actionbar_menu_icon, actionBar, false);
        chatRoomCreateIcon.setText(R.string.ICON_app_chat_add);
        chatRoomCreateIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!inTransition) {
                    inTransition = true;
                    Intent intent = new Intent(ChatRoomListActivity.this, ChatRoomMemberSelectActivity.class);
                    startActivityForResult(intent, 0);
                    overridePendingTransition(R.anim.slide_from_right, R.anim.hold);
                }
            }
        });
        setAction(chatRoomCreateIcon);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The null check covers a finish during onCreate, which returns before the presenter is
        // made.
        if (chatRoomListPresenter != null) {
            chatRoomListPresenter.stopPolling();
        }
    }
}
