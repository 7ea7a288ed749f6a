/*
 * Shows the members of a group chat in a list, with the group icon and a member count in the
 * action bar. onCreate reads the room ID, icon and participant IDs from the Intent, builds the
 * list adapter, then creates the presenter with those IDs and calls prepare(). The presenter
 * reports back through the View methods (showParticipants, startTalkRoomActivity). Taps and long
 * presses on rows come in through the adapter listener. Popup buttons go through CharacterUtil to
 * the presenter. The action-bar button opens the member selection screen for a result.
 */
package com.quanefen.sight.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.quanefen.sight.R;
import com.quanefen.sight.SightApplication;
import com.quanefen.sight.common.TaskManager;
import com.quanefen.sight.common.ui.app.CharacterMenu;
import com.quanefen.sight.common.ui.app.QUANEFENAppIcon;
import com.quanefen.sight.common.util.ResourceUtil;
import com.quanefen.sight.contract.ChatGroupParticipantListContract;
import com.quanefen.sight.dto.AddressBookDto;
import com.quanefen.sight.dto.ChatRoomDto;
import com.quanefen.sight.presenter.ChatGroupParticipantListPresenter;
import com.quanefen.sight.view.adapter.ChatGroupParticipantListAdapter;
import com.quanefen.sight.view.util.CharacterUtil;
import com.quanefen.sight.view.util.ChatRoomUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChatGroupParticipantListActivity extends BaseActivity implements ChatGroupParticipantListContract.View, ChatGroupParticipantListAdapter.OnClickListener {

	//region init

	private RecyclerView recyclerView;
	private ChatGroupParticipantListAdapter chatGroupParticipantListAdapter;

	private ChatGroupParticipantListContract.UserActions chatGroupParticipantListPresenter;
	private CharacterUtil characterUtil;

	/**
	 * Room ID from the RID extra; it is forwarded unchanged to the member selection screen.
	 */
	private String rid;
	private ChatRoomDto.ChatRoomIcon icon;
	/**
	 * IDs from PARTICIPANT_IDS; they go to the presenter and are passed to member selection as
	 * REQUIRED_CIDS.
	 */
	private ArrayList<String> participantIds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// If finish() has already been requested, for example during super.onCreate, stop here so
		// no layout, presenter or listeners are set up for a closing screen.
		if (isFinishing()) return;

		setContentView(R.layout.activity_chat_group_partipant_list);

		// 画面内変数
		setupViews();

		// パラメータ取得
		this.rid = getIntent().getStringExtra("RID");
		// This icon is drawn in the action bar by showParticipants and forwarded to member
		// selection as CHAT_ROOM_ICON.
		this.icon = (ChatRoomDto.ChatRoomIcon) getIntent().getSerializableExtra("ICON");
		this.participantIds = getIntent().getStringArrayListExtra("PARTICIPANT_IDS");

		setActionBar();

		// TaskManager
		this.taskManager = new TaskManager();

		// プレゼンター設定
		chatGroupParticipantListPresenter = new ChatGroupParticipantListPresenter(this, taskManager, participantIds);
		chatGroupParticipantListPresenter.prepare();
		// Routes the character popup's buttons to the presenter, so the popup never changes chat,
		// block or favorite state itself.
		characterUtil = new CharacterUtil(this, new CharacterUtil.EventListener() {
			@Override
			public void onChatButtonClick(AddressBookDto.Character character) {
				chatGroupParticipantListPresenter.createTalkRoom(character);
			}

			@Override
			public void onDialogButtonClick(AddressBookDto.Character character) {
				chatGroupParticipantListPresenter.toggleBlockStatus(character);
			}

			@Override
			public void onFavoritedDialogButtonClick(AddressBookDto.Character character) {
				// Sends the opposite of the current flag, so a favorited character (isFavorited
				// true) is sent with false and is unfavorited.
				chatGroupParticipantListPresenter.setFavoriteStatus(Collections.singletonList(character), !character.isFavorited);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any cancel result from member selection also closes this list, with a slide-to-right
		// exit; other result codes are ignored.
		if (resultCode == RESULT_CANCELED) {
			finish();
			overridePendingTransition(R.anim.hold, R.anim.slide_to_right);
		}
	}

	void setupViews() {
		// ListView RecyclerView
		recyclerView = (RecyclerView) findViewById(R.id.recycler_participant_list);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		// The activity is both context and row click listener, so taps arrive at onCharacterClick
		// and onCharacterLongClick.
		chatGroupParticipantListAdapter = new ChatGroupParticipantListAdapter(this, this);
		recyclerView.setAdapter(chatGroupParticipantListAdapter);
	}

	private void setActionBar() {
		QUANEFENAppIcon button = (QUANEFENAppIcon) getLayoutInflater().inflate(R.layout.actionbar_menu_icon, actionBar, false);
		button.setText(R.string.ICON_app_group_add);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent(ChatGroupParticipantListActivity.this, ChatRoomMemberSelectActivity.class);
				i.putExtra("RID", rid);
				i.putExtra("CHAT_ROOM_ICON", icon);
				i.putExtra("REQUIRED_CIDS", participantIds);
				startActivityForResult(i, 0);
				overridePendingTransition(R.anim.slide_from_right, R.anim.hold);
			}
		});
		setAction(button);
	}
	//endregion

	//region ChatGroupParticipantListContract.View

	@Override
	public void showParticipants(List<AddressBookDto.Character> participants) {
		// An empty animation list means no row plays the favorite animation.
		showParticipants(participants, new ArrayList<>());
	}

	@Override
	public void showParticipants(List<AddressBookDto.Character> participants, List<String> animationFavorite) {
		// The animation list is set before the items so that the refresh in setItemsAndRefresh
		// already sees it.
		chatGroupParticipantListAdapter.setAnimationFavorite(animationFavorite);
		chatGroupParticipantListAdapter.setItemsAndRefresh(participants);
		ImageView chatGroupIcon = getActionBarImage(true);
		new ChatRoomUtil(this, participants).setChatGroupIcon(chatGroupIcon, icon);
		chatGroupIcon.setVisibility(View.VISIBLE);
		// The member count fills the m044_title format; for example, 4 participants pass the
		// single argument "4".
		setActionBarTitle(ResourceUtil.getString(this, "m044_title", Collections.singletonList(String.valueOf(participants.size()))));
	}
	//endregion

	//region ChatGroupParticipantListAdapter.OnClickListener

	@Override
	public void onCharacterClick(AddressBookDto.Character character) {
		characterUtil.showCharacterPopup(character);
	}

	@Override
	public void onCharacterLongClick(CharacterMenu menu, final AddressBookDto.Character target) {
		// 自分以外かどうかチェック
		String myCid = ((SightApplication) getApplication()).getMyCharacterId();
		// The user's own row gets no context menu: the method returns before a listener is
		// attached or the menu is shown.
		if (target.cid.equals(myCid)) return;

		menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				CharacterMenu.menu(item.getItemId(), target, ChatGroupParticipantListActivity.this, characterUtil);
				// Returning true marks every menu item click as handled once CharacterMenu.menu
				// has acted on it.
				return true;
			}
		});
		menu.show();
	}
	//endregion

	//region TalkRoomActivity 遷移

	@Override
	public void startTalkRoomActivity(String rid) {
		Intent i = new Intent(this, TalkRoomActivity.class);
		i.putExtra("RID", rid);
		startActivity(i);
		overridePendingTransition(R.anim.slide_from_right, R.anim.hold);
	}
	//endregion
}
