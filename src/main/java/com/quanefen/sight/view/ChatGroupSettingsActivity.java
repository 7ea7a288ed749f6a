/*
 * Edits a group chat's name and icon, and shows its members. The same screen covers three cases,
 * chosen by the Intent extras and by which View callback the presenter calls. showChatRoom saves
 * changes to an existing room. showParticipants creates a new group from the given participant
 * IDs. showChatGroupSettings just closes and returns the entered settings. Icon choice is
 * delegated to ChatRoomIconSettingActivity, whose cancel result updates currentChatRoomIcon. The
 * overridden finish() always returns RESULT_CANCELED carrying the name, icon, background and the
 * finishPrevActivity flag to the calling screen.
 */
package com.quanefen.sight.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanefen.sight.DataStorage;
import com.quanefen.sight.R;
import com.quanefen.sight.SightApplication;
import com.quanefen.sight.common.TaskManager;
import com.quanefen.sight.common.UrlProvider;
import com.quanefen.sight.common.ui.app.CharacterMenu;
import com.quanefen.sight.common.ui.app.Footer;
import com.quanefen.sight.common.ui.app.GroupSectionHeader;
import com.quanefen.sight.common.ui.app.SightDialogBuilder;
import com.quanefen.sight.common.ui.app.TextInput;
import com.quanefen.sight.common.util.ResourceUtil;
import com.quanefen.sight.contract.ChatGroupSettingsContract;
import com.quanefen.sight.dto.AddressBookDto;
import com.quanefen.sight.dto.ChatRoomDto;
import com.quanefen.sight.dto.LoginCharacterDto;
import com.quanefen.sight.dto.app.SightDialog;
import com.quanefen.sight.dto.app.SightMessengerIcon;
import com.quanefen.sight.model.ChatRoomIconSettingModel;
import com.quanefen.sight.presenter.ChatGroupSettingsPresenter;
import com.quanefen.sight.view.adapter.ChatGroupParticipantListAdapter;
import com.quanefen.sight.view.util.CharacterUtil;
import com.quanefen.sight.view.util.ImageUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.collections4.Predicate;

public class ChatGroupSettingsActivity extends BaseActivity implements ChatGroupSettingsContract.View, ChatGroupParticipantListAdapter.OnClickListener {

	//region init

	private ChatGroupSettingsContract.UserActions chatGroupSettingsPresenter;
	private CharacterUtil characterUtil;

	/**
	 * Null when no existing room is given; setupViews then shows the member list (if IDs are
	 * present) and fills a default group name.
	 */
	private String rid;

	private List<String> participantIds;
	private RecyclerView recyclerView;
	private ChatGroupParticipantListAdapter chatGroupParticipantListAdapter;

	/**
	 * Optional settings from the caller; when present, its name takes priority over any generated
	 * default group name.
	 */
	private ChatRoomDto.ChatRoomSettings chatRoomSettings;
	private String scheduleName;
	/**
	 * Sent back as FINISH_PREV_ACTIVITY in finish(); only the paths that leave for another screen
	 * or confirm settings set it to true.
	 */
	private boolean finishPrevActivity = false;
	private TextInput inputName;
	private LinearLayout selectorIcon;
	private Footer footer;

	//region 現在選択されているIcon
	private ChatRoomDto.ChatRoomIcon baseChatRoomIcon = new ChatRoomDto.ChatRoomIcon(0, "");
	/**
	 * The icon the user currently has selected; it is sent to the icon picker, used in
	 * changeSettings and createGroupChat, and returned by finish().
	 */
	private ChatRoomDto.ChatRoomIcon currentChatRoomIcon = new ChatRoomDto.ChatRoomIcon(0, "");
	/**
	 * Stays 0 here, but is still passed with every save, create and finish result.
	 */
	private int chatRoomBackground = 0;
	//endregion

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// If finish() has already been requested, nothing is set up; finish() below still works
		// because it checks inputName for null.
		if (isFinishing()) return;

		setContentView(R.layout.activity_chat_group_settings);

		this.rid = getIntent().getStringExtra("RID");
		this.participantIds = getIntent().getStringArrayListExtra("PARTICIPANT_IDS");
		this.chatRoomSettings = (ChatRoomDto.ChatRoomSettings) getIntent().getSerializableExtra("CHAT_ROOM_SETTINGS");
		this.scheduleName = getIntent().getStringExtra("SCHEDULE_NAME");

		// Must run after the extras are read, because which sections are shown and what default
		// name is filled depend on rid, participantIds, scheduleName and chatRoomSettings.
		setupViews();

		// A schedule name switches the title to the schedule variant; otherwise the plain group
		// settings title is used.
		setActionBarTitle(scheduleName != null ? R.string.s029_title : R.string.m022_title);

		// TaskManager
		this.taskManager = new TaskManager();

		chatGroupSettingsPresenter = new ChatGroupSettingsPresenter(this, taskManager);
		chatGroupSettingsPresenter.prepare(rid, participantIds);
		characterUtil = new CharacterUtil(this, null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_CANCELED) {
			// Acitivy判定
			if (data == null) {
				// 規定しているパラメータが存在しないので終わり
				return;
			}

			String activityName = data.getStringExtra("ACTIVITY_NAME");

			// Only a cancel result naming ChatRoomIconSettingActivity is acted on; any other name
			// falls through the switch and changes nothing.
			switch (activityName) {
				case "ChatRoomIconSettingActivity":
					ChatRoomDto.ChatRoomIcon newIcon = (ChatRoomDto.ChatRoomIcon) data.getSerializableExtra("ICON_DATA");
					ChatRoomIconSettingModel.ChatRoomIcon newSchedule = (ChatRoomIconSettingModel.ChatRoomIcon) data.getSerializableExtra("ICON_SETTING");

					onUpdateIcon(newIcon, newSchedule);
					break;
			}
		}
	}

	void setupViews() {

		selectorIcon = (LinearLayout) findViewById(R.id.selector_icon);

		inputName = (TextInput)findViewById(R.id.txt_input_name);
		inputName.setHint(R.string.m022_group_name_label);

		// 文字数制限
		int maxLengthName = DataStorage.getInstance().getAppDefineInteger("CHAT_MAXLENGTH_NAME");
		// The same limit later decides whether the schedule-based default name fits.
		inputName.setMaxLength(maxLengthName);

		// 参加者一覧をセット
		if (rid == null && participantIds != null) {
			// ListView RecyclerView

			recyclerView = (RecyclerView) findViewById(R.id.recycler_participant_list);
			recyclerView.setLayoutManager(new LinearLayoutManager(this));
			chatGroupParticipantListAdapter = new ChatGroupParticipantListAdapter(this, this);
			recyclerView.setAdapter(chatGroupParticipantListAdapter);

			GroupSectionHeader groupSectionHeader = (GroupSectionHeader) findViewById(R.id.header_participant_list);
			groupSectionHeader.setText(getString(R.string.m022_group_count));
			// The count fills the m022_group_count format; for example, 3 IDs pass "3".
			groupSectionHeader.setText(ResourceUtil.getString(this, "m022_group_count", Collections.singletonList(String.valueOf(participantIds.size()))));
		} else {
			RelativeLayout listParticipants = (RelativeLayout) findViewById(R.id.view_participant_list);
			listParticipants.setVisibility(View.GONE);
		}

		// グループ名のデフォルト設定
		if (rid == null && scheduleName != null) {
			String scheduleGroupName = ResourceUtil.getString(this, "format_group_name_for_schedule", Collections.singletonList(scheduleName));

			// グループ名は以下の優先順位でセットする
			//   1. チャットルーム設定を引き継ぐ場合
			//   2. 'スケジュール名グループ'
			//   3. 2が文字数制限を超える場合はスケジュール名
			String groupName = chatRoomSettings != null ? chatRoomSettings.name :
					scheduleGroupName.length() > maxLengthName ? scheduleName : scheduleGroupName;
			inputName.setText(groupName);
		} else if (rid == null) {
			// Without a schedule, the default name is built from the user's first name unless
			// caller settings supply one.
			String groupName = chatRoomSettings != null ? chatRoomSettings.name :
					ResourceUtil.getString(this, "format_group_name_default", Collections.singletonList(((SightApplication) getApplicationContext()).getMyCharacter().getFirstName()));
			inputName.setText(groupName);
		}

		footer = (Footer)findViewById(R.id.footer);
	}
	//endregion

	//region ChatGroupSettingsContract.View

	@Override
	public void showChatRoom(final ChatRoomDto.ChatRoom chatRoom) {
		this.baseChatRoomIcon = chatRoom.icon;
		// Both the original and current icon start as the room's icon, so the picker first sees
		// them as equal.
		this.currentChatRoomIcon = chatRoom.icon;
		final TextInput inputName = (TextInput)findViewById(R.id.txt_input_name);

		inputName.setText(chatRoom.name);

		footer.setButtonLabel(scheduleName != null ? R.string.s029_button_create : R.string.common_button_done);
		footer.setButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 未入力チェック
				if (inputName.getText().isEmpty()) {
					SightDialog sightDialog = DataStorage.getInstance().getDialogByTag("Chat_Make_Ng_Empty");
					new SightDialogBuilder(ChatGroupSettingsActivity.this, sightDialog, null).show();
					return;
				}

				// グループチャットIDが決まっているので、更新する
				chatGroupSettingsPresenter.changeSettings(chatRoom.rid,
						inputName.getText(), currentChatRoomIcon, chatRoomBackground);
			}
		});
	}

	@Override
	public void showCharacterIcon(final ChatRoomIconSettingModel.CharacterIcon icon) {
		ImageView imgIcon = (ImageView)findViewById(R.id.img_icon);
		TextView txtIcon = (TextView)findViewById(R.id.txt_icon);

		if (icon.portrait != null && !icon.portrait.isEmpty()) {
			ImageUtil.loadImage(this, imgIcon, UrlProvider.getInstance().getCharacterFaceImage(this, icon.portrait), R.drawable.ic_face_none, null);
		} else {
			imgIcon.setImageResource(R.drawable.ic_face_none);
		}
		txtIcon.setText(icon.name);

		// The listener is attached only once, so later calls refresh the image and name but keep
		// the first listener and the icon it captured.
		if (!selectorIcon.hasOnClickListeners()) {
			selectorIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					startChatRoomIconSettingActivity(icon);
				}
			});
		}
	}

	@Override
	public void showCategoryIcon(final int iconNo) {
		ImageView imgIcon = (ImageView)findViewById(R.id.img_icon);
		TextView txtIcon = (TextView)findViewById(R.id.txt_icon);

		// アイコン情報検索
		SightMessengerIcon sightMessengerIcon = IterableUtils.find(DataStorage.getInstance().getMessengerIcons(), new Predicate<SightMessengerIcon>() {
			@Override
			public boolean evaluate(SightMessengerIcon m) {
				return m.key == iconNo;
			}
		});

		if (sightMessengerIcon != null) {
			imgIcon.setImageResource(ResourceUtil.getAttribute(this, sightMessengerIcon.image));
			txtIcon.setText(ResourceUtil.getString(this, sightMessengerIcon.tag, null));
		}

		// Unlike showCharacterIcon, this always replaces the listener and opens the picker with no
		// creator icon.
		selectorIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startChatRoomIconSettingActivity(null);
			}
		});
	}

	@Override
	public void showParticipants(List<AddressBookDto.Character> participants) {
		// Relies on the adapter built in setupViews, which exists only when rid was null and
		// participant IDs were given.
		chatGroupParticipantListAdapter.setItemsAndRefresh(participants);
		final TextInput inputName = (TextInput)findViewById(R.id.txt_input_name);

		// 参加者ID一覧
		final ArrayList<String> participantIds = new ArrayList<>();
		for (AddressBookDto.Character c : participants) {
			participantIds.add(c.cid);
		}

		// アイコン関係
		final LoginCharacterDto.Character myCharacter = ((SightApplication) getApplicationContext()).getMyCharacter();
		showCharacterIcon(new ChatRoomIconSettingModel.CharacterIcon(myCharacter.cid, myCharacter.name ,myCharacter.portrait));

		this.baseChatRoomIcon = new ChatRoomDto.ChatRoomIcon(0, myCharacter.cid);
		// A new group starts with the user's own character as both the original and current icon.
		this.currentChatRoomIcon = new ChatRoomDto.ChatRoomIcon(0, myCharacter.cid);

		footer.setButtonLabel(R.string.m022_button_create);
		footer.setButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 未入力チェック
				if (inputName.getText().isEmpty()) {
					SightDialog sightDialog = DataStorage.getInstance().getDialogByTag("Chat_Make_Ng_Empty");
					new SightDialogBuilder(ChatGroupSettingsActivity.this, sightDialog, null).show();
					return;
				}

				// Creates the group with the shown participants; the presenter then navigates
				// through startTalkRoomActivity or startGroupChatActivity.
				chatGroupSettingsPresenter.createGroupChat(inputName.getText(), currentChatRoomIcon, chatRoomBackground, participantIds);
			}
		});
	}

	@Override
	public void showChatGroupSettings() {
		// In this case nothing is saved here; confirming only closes the screen so the caller can
		// read the settings returned by finish().
		hideProgressBar();

		// アイコン関係
		final LoginCharacterDto.Character myCharacter = ((SightApplication) getApplicationContext()).getMyCharacter();
		showCharacterIcon(new ChatRoomIconSettingModel.CharacterIcon(myCharacter.cid, myCharacter.name ,myCharacter.portrait));

		this.baseChatRoomIcon = new ChatRoomDto.ChatRoomIcon(0, myCharacter.cid);
		this.currentChatRoomIcon = new ChatRoomDto.ChatRoomIcon(0, myCharacter.cid);

		footer.setButtonLabel(scheduleName != null ? R.string.s029_button_create : R.string.common_button_done);
		footer.setButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				if (inputName.getText().isEmpty()) {
					SightDialog sightDialog = DataStorage.getInstance().getDialogByTag("Chat_Make_Ng_Empty");
					new SightDialogBuilder(ChatGroupSettingsActivity.this, sightDialog, null).show();
					return;
				}

				// 前のActivityに戻ってもらう
				finishPrevActivity = true;
				finish();
				overridePendingTransition(R.anim.hold, R.anim.slide_to_right);
			}
		});
	}
	//endregion

	//region ChatRoomIconSettingActivity 遷移

	private void startChatRoomIconSettingActivity(ChatRoomIconSettingModel.CharacterIcon creator) {
		Intent i = new Intent(this, ChatRoomIconSettingActivity.class);
		// The picker receives both the original and the current icon, so it can compare the user's
		// choice with where they started.
		i.putExtra("BASE_CHAT_ROOM_ICON", baseChatRoomIcon);                 // 元のアイコン
		i.putExtra("CURRENT_CHAT_ROOM_ICON", currentChatRoomIcon);           // 現在ユーザーが設定しているアイコン
		i.putExtra("CREATOR_ICON", creator);
		startActivityForResult(i, 0);
		overridePendingTransition(R.anim.slide_from_right, R.anim.hold);
	}

	//endregion

	//region TalkRoomActivity 遷移

	@Override
	public void startTalkRoomActivity(String rid) {
		Intent i = new Intent(this, TalkRoomActivity.class);
		i.putExtra("RID", rid);
		startActivity(i);
		// The flag must be set before finish() runs, because finish() copies it into the result at
		// that moment.
		finishPrevActivity = true;
		finish();
		overridePendingTransition(R.anim.slide_from_right, R.anim.hold);
	}

	//endregion

	//region GroupChatActivity

	@Override
	public void startGroupChatActivity(String rid) {
		Intent i = new Intent(this, GroupChatActivity.class);
		i.putExtra("RID", rid);
		startActivity(i);
		finishPrevActivity = true;
		finish();
		overridePendingTransition(R.anim.slide_from_right, R.anim.hold);
	}

	@Override
	public void returnToGroupChatActivity() {
		// The flag is not set here, so the caller gets whatever value it already had (false unless
		// set earlier).
		finish();
		overridePendingTransition(R.anim.hold, R.anim.slide_to_right);
	}

	//endregion

	//region ChatRoomIconSettingActivity

	private void onUpdateIcon(ChatRoomDto.ChatRoomIcon newIcon, ChatRoomIconSettingModel.ChatRoomIcon newIconSetting) {
		// The stored icon is always replaced, but the displayed image changes only when display
		// settings come back too.
		this.currentChatRoomIcon = newIcon;

		if (newIconSetting != null) {

			// 0: キャラクターアイコン
			if (newIconSetting.type == 0) {
				// Type 0 marks a character icon; any other type is handled as a category icon,
				// shown by its key.
				showCharacterIcon((ChatRoomIconSettingModel.CharacterIcon)newIconSetting);
			} else {
				showCategoryIcon(((ChatRoomIconSettingModel.CategoryIcon)newIconSetting).icon.key);
			}
		}
	}
	//endregion

	//region ChatGroupParticipantListAdapter.OnClickListener

	@Override
	public void onCharacterClick(AddressBookDto.Character character) {
		characterUtil.showCharacterPopup(character);
	}

	@Override
	public void onCharacterLongClick(CharacterMenu menu, AddressBookDto.Character target) {
		// noop
	}
	//endregion

	//region finish オーバーライド

	@Override
	public void finish() {

		Intent i = new Intent();
		// Every exit, including the back button, returns RESULT_CANCELED with these extras, so
		// callers read the settings from a cancel result.
		i.putExtra("FINISH_PREV_ACTIVITY", finishPrevActivity);

		String name = null;
		if (inputName != null) {
			name = inputName.getText();
		}
		i.putExtra("CHAT_ROOM_SETTINGS", new ChatRoomDto.ChatRoomSettings(name, currentChatRoomIcon, chatRoomBackground));
		setResult(RESULT_CANCELED, i);
		super.finish();
	}
	//endregion

	//region EditText フォーカス

	private float touchX;
	private float touchY;

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// クリック開始
				touchX = event.getX();
				touchY = event.getY();
				break;
			case MotionEvent.ACTION_UP:
				// クリック終了
				float dx = Math.abs(event.getX() - touchX);
				float dy = Math.abs(event.getY() - touchY);

				// Counts as a tap only when the finger moved less than 10 px on both axes; for
				// example, down at (100,200) and up at (105,207) gives dx 5 and dy 7, so
				// verifyTouch runs, while up at (100,215) gives dy 15, so it does not.
				if (dx < 10.0f && dy < 10.0f) {
					// ボタンかどうかの判定を行い、ボタンであればフォーカスを行わない
					// ※スクロールがある一覧など、OnFocusChangeLisnternerでは検知できない場所の機能
					inputName.verifyTouch(event);
				}

				break;
		}
		// The event is always passed on, so the tap check never blocks normal touch handling.
		return super.dispatchTouchEvent(event);
	}
	//endregion
}
