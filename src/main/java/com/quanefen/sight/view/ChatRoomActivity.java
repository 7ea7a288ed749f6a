/*
 * Runs a chat room screen: it wires the message list, input area, stamp selector, notification
 * switch, schedule banner and the reminder and network alerts, and hands every user action to the
 * presenter held in chatRoomPresenter. The presenter answers through the ChatRoomContract.View
 * methods, pushing the room (setChatRoom), the address book (setMembers), pending sends
 * (setChatInfoMap) and message groups (showMessages). Subclasses must assign chatRoomPresenter and
 * call setupViews and setDrawerSettings after inflating their layout, because most listeners
 * dereference those fields without checks. Each send builds a ChatSendInfo keyed by the request
 * uuid, using type 3 for text, 2 for stamps and 4 for quotes, so a pending message can later be
 * rebuilt and resent. Polling follows the lifecycle: resume restarts it, pause and stop end it.
 */
package com.quanefen.sight.view;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.quanefen.sight.DataStorage;
import com.quanefen.sight.R;
import com.quanefen.sight.SightApplication;
import com.quanefen.sight.common.SoundEffect;
import com.quanefen.sight.common.SoundKey;
import com.quanefen.sight.common.ui.app.DrawerMenuItem;
import com.quanefen.sight.common.ui.app.ExpandableGridView;
import com.quanefen.sight.common.ui.app.QUANEFENAppIcon;
import com.quanefen.sight.common.ui.app.LinkPreviewDialog;
import com.quanefen.sight.common.ui.app.LoadingIcon;
import com.quanefen.sight.common.ui.app.MessageInputArea;
import com.quanefen.sight.common.ui.app.NetworkStatusAlert;
import com.quanefen.sight.common.ui.app.ScheduleReminderAlert;
import com.quanefen.sight.common.ui.app.ScrollableListView;
import com.quanefen.sight.common.ui.app.SightDialogBuilder;
import com.quanefen.sight.common.ui.app.SightLinkMovementMethod;
import com.quanefen.sight.common.util.ResourceUtil;
import com.quanefen.sight.common.util.SettingUtil;
import com.quanefen.sight.contract.ChatRoomContract;
import com.quanefen.sight.dto.AddressBookDto;
import com.quanefen.sight.dto.ChatRoomDto;
import com.quanefen.sight.dto.MessageListDto;
import com.quanefen.sight.dto.ScheduleListDto;
import com.quanefen.sight.dto.activity.ScheduleSettingsIntentDto;
import com.quanefen.sight.dto.app.ScheduleCategory;
import com.quanefen.sight.dto.app.SightDialog;
import com.quanefen.sight.dto.app.SightStamp;
import com.quanefen.sight.dto.request.MessageRequest;
import com.quanefen.sight.model.ChatSendModel;
import com.quanefen.sight.model.MessageListModel;
import com.quanefen.sight.view.adapter.MessageListAdapter;
import com.quanefen.sight.view.adapter.StampSelectorViewAdapter;
import com.quanefen.sight.view.adapter.viewholder.ScheduleListViewHolder;
import com.quanefen.sight.view.adapter.viewsetter.ScheduleListRowViewSetter;
import com.quanefen.sight.view.util.AnimationUtil;
import com.quanefen.sight.view.util.CharacterUtil;
import com.quanefen.sight.view.util.ChatRoomUtil;
import com.quanefen.sight.view.util.ImageUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.collections4.Predicate;

/**
 * Implements the presenter's view contract plus the callbacks from list rows, links and stamp
 * cells, so all of these arrive here and are routed to the presenter or to local UI.
 */
public abstract class ChatRoomActivity extends BaseActivity implements ChatRoomContract.View, MessageListAdapter.MessageListRowListener,
    SightLinkMovementMethod.LinkMovementListener, StampSelectorViewAdapter.OnStampClickListener {
  // Views
  protected RelativeLayout actionView;
  /**
   * Floating date label over the message list; it is filled from the top visible row while
   * scrolling and faded out after scrolling stops.
   */
  protected RelativeLayout boundaryDateLabelHeader;
  protected TextView boundaryDateLabelTextView;
  protected ScrollableListView messageListView;
  protected LoadingIcon prevLoadingIcon;
  protected LoadingIcon nextLoadingIcon;
  protected EditText inputMessage;
  /**
   * Its click listener performs the text send and its focus listener pins the list and hides the
   * stamp selector.
   */
  protected MessageInputArea messageInputArea;
  protected ExpandableGridView stampSelectorView;
  /**
   * Looked up lazily on the first stamp click, so it stays null until then; every use outside
   * onStampClick checks for null.
   */
  protected ImageView stampPreview;
  /**
   * Schedule list entry in the drawer; setupViews disables the drawer and setChatRoom enables it,
   * so the entry cannot be used before chatRoom is set.
   */
  protected DrawerMenuItem menuScheduleList;
  protected Switch notificationSwitch;

  // Adapters
  protected MessageListAdapter messageListAdapter;

  // Utils
  protected ChatRoomUtil chatRoomUtil;
  protected CharacterUtil characterUtil;

  // Models
  protected ChatRoomDto.ChatRoom chatRoom;
  /**
   * Replaced by showMessages with the list most recently handed to the adapter.
   */
  protected List<MessageListModel.MessageListGroupItem> messages = new ArrayList<>();
  /**
   * Pending sends keyed by request uuid; setChatInfoMap rebuilds it, and retry and confirm look an
   * entry up by the uuid stored in the temporary message.
   */
  protected Map<String, ChatSendModel.ChatSendInfo> chatSendInfoMap = new HashMap<>();
  /**
   * Null until setMembers first runs; schedule lookups and the network dismiss check read it.
   */
  protected List<AddressBookDto.Character> addressBookCharacters;
  /**
   * Address book entries whose cid matches a room participant, in room order; participants absent
   * from the address book are left out.
   */
  protected List<AddressBookDto.Character> participants = new ArrayList<>();

  // Data
  protected String myCharacterId;
  /**
   * Room id taken from the "RID" intent extra; it is copied into every ChatSendInfo and report
   * intent.
   */
  public String rid;
  List<SightStamp> stamps = new ArrayList<>();

  // Flags
  private boolean isReminderClosed = false;
  /**
   * False until the first onResume, so polling is not restarted on the resume that follows
   * onCreate.
   */
  private boolean isAlreadyLoaded = false;
  /**
   * Tracks onPause and onResume so a network retry does not restart polling while the screen is in
   * the background.
   */
  private boolean isPaused = false;
  private boolean shouldDisplayStampSelector = false;
  /**
   * True only while onScrolling runs, so onAnimationStart refreshes the label unless the animation
   * starts inside that call.
   */
  private boolean scrolling = false;
  /**
   * Set by the presenter and forwarded to the adapter at the start of every showMessages.
   */
  private boolean isFirstMessageHidden;

  // Callbacks
  protected ChatRoomContract.UserActions chatRoomPresenter;
  private InputMethodManager inputMethodManager;
  private LinkPreviewDialog linkPreviewDialog;
  private SoundEffect soundEffect;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // When the base class has already finished the activity, setup is skipped and these fields
    // stay null; onDestroy and onStop check for null because of this.
    if (isFinishing()) {
      return;
    }

    rid = getIntent().getStringExtra("RID");
    inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

    // Routes button presses from the character popups and dialogs to the presenter. The favorite
    // button passes the negation of the character's current flag, so a favorited character becomes
    // unfavorited.
    CharacterUtil.EventListener characterUtilEventListener = new CharacterUtil.EventListener() {
      @Override
      public void onFavoritedDialogButtonClick(AddressBookDto.Character character) {
        chatRoomPresenter.setFavoriteStatus(Collections.singletonList(character), !character.isFavorited);
      }

      @Override
      public void onChatButtonClick(AddressBookDto.Character character) {
        chatRoomPresenter.createTalkRoom(character);
      }

      @Override
      public void onDialogButtonClick(AddressBookDto.Character character) {
        // Closes the stamp selector before the block toggle so it does not stay open over the
        // dialog flow that follows.
        hideStampSelectorView();
        chatRoomPresenter.toggleBlockStatus(character);
      }
    };

    this.characterUtil = new CharacterUtil(this, characterUtilEventListener);
    this.myCharacterId = ((SightApplication) getApplicationContext()).getMyCharacterId();
    this.stamps = DataStorage.getInstance().getChatStamps();

    Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
    AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
    soundEffect = new SoundEffect(this, vibrator, audioManager);
    // Registers the chat receipt sound once so soundEffectPlayback can play it by key.
    soundEffect.addEffect(SoundKey.RECEIPT_SOUND_CHAT_ID);
  }

  @Override
  protected void onResume() {
    super.onResume();
    isPaused = false;
    setDrawerVisibility(false, false);

    if (isAlreadyLoaded) {
      chatRoomPresenter.startPolling();
    } else {
      isAlreadyLoaded = true;
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    isPaused = true;
    chatRoomPresenter.stopPolling();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if( soundEffect != null ){
      soundEffect.soundEffectClose();
    }
  }

  /**
   * Binds the shared chat room views and their listeners; type is passed to the adapter unchanged.
   * Input area and stamp selector are set up first, and the drawer stays disabled until
   * setChatRoom enables it.
   */
  void setupViews(final String type) {
    setMessageInputAreaSettings();
    setStampSelectorSettings();
    setDrawerEnable(false);

    this.boundaryDateLabelHeader = findViewById(R.id.header_boundary_date_label);
    ImageUtil.setBackgroundTint(this, boundaryDateLabelHeader, R.color.colorPrimary);
    this.boundaryDateLabelTextView = this.boundaryDateLabelHeader.findViewById(R.id.txt_header);

    messageListView = findViewById(R.id.expandable_message_list);
    prevLoadingIcon = findViewById(R.id.icon_loading_prev);
    nextLoadingIcon = findViewById(R.id.icon_loading_next);
    messageListAdapter = new MessageListAdapter(this, this, this, type);
    messageListView.setAdapter(messageListAdapter);

    // スイッチ
    notificationSwitch = findViewById(R.id.switch_notification);
    // Consumes ACTION_MOVE so the switch cannot be dragged; only taps reach the click listener.
    notificationSwitch.setOnTouchListener(new View.OnTouchListener() {
      @Override public boolean onTouch(View v, MotionEvent event) {
        final int action = event.getActionMasked();
        return action == MotionEvent.ACTION_MOVE;
      }
    });
    notificationSwitch.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // By now the tap has already flipped the switch. It is flipped back and the new value is
        // sent to the presenter, so the switch changes only when updatePushNotification confirms.
        // Example: the switch is off, a tap makes isChecked true, the switch returns to off and
        // true is requested.
        final boolean isChecked = notificationSwitch.isChecked();
        notificationSwitch.setChecked(!isChecked);
        chatRoomPresenter.setPushNotification(isChecked);
      }
    });

    // The fade starts 1000 ms after the animation begins and hides the header when it ends, so the
    // label stays visible for about a second after the last scroll event.
    final Animation onScrollEndAnimation = AnimationUtils.loadAnimation(getBaseContext(), R.anim.fade_out);
    onScrollEndAnimation.setStartOffset(1000);
    onScrollEndAnimation.setAnimationListener(new Animation.AnimationListener() {
      public void onAnimationStart(Animation animation) {
        if (!scrolling) {
          setBoundaryDateLabelHeader();
        }
      }

      public void onAnimationRepeat(Animation animation) { }

      public void onAnimationEnd(Animation animation) {
        boundaryDateLabelHeader.setVisibility(View.GONE);
      }
    });

    // スクロールのイベントリスナー
    messageListView.setScrollListener(new ScrollableListView.ScrollListener() {

      // Reaching the top asks the presenter for older messages; showMessages later keeps the view
      // position.
      @Override
      public void onScrolledToTop() {
        chatRoomPresenter.loadPrevMessages();
      }

      @Override
      public void onScrolling(float velocity) {
        onScrollEndAnimation.cancel();
        scrolling = true;
        setBoundaryDateLabelHeader();
        boundaryDateLabelHeader.startAnimation(onScrollEndAnimation);
        scrolling = false;
      }

      @Override
      public void onScrollEnd() {
        boundaryDateLabelHeader.startAnimation(onScrollEndAnimation);
      }

      @Override
      public void onScrolledToBottom() {
        boundaryDateLabelHeader.setVisibility(View.GONE);
        chatRoomPresenter.loadNextMessages();
      }
    });

    final NetworkStatusAlert networkStatusAlert = findViewById(R.id.alert_network_status);
    networkStatusAlert.attachListener(new NetworkStatusAlert.OnNetworkChangeListener() {
      // Retry restarts polling only while the screen is in the foreground.
      public void onRetry() {
        if (!isPaused) {
          chatRoomPresenter.startPolling();
        }
      }

      // After the alert is dismissed, the schedule banner and reminder are shown again once the
      // room and a non-empty address book are known and the reminder was not dismissed.
      public void onDismiss() {
        if (!isReminderClosed && chatRoom != null && !addressBookCharacters.isEmpty()) {
          showSchedule(chatRoom.schedule);
        }
      }
    });

    // アクションエリア
    actionView = (RelativeLayout) getLayoutInflater().inflate(R.layout.action_chat_room, null);
    actionView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(ChatRoomActivity.this, ScheduleListActivity.class);
        intent.putExtra("RID", chatRoom.rid);
        intent.putExtra("TAB_IDX", 1);
        
        // Leaves out the own character id, so only the other participants are passed.
        ArrayList<String> participantIds = new ArrayList<>();
        for (final ChatRoomDto.ChatRoomParticipant participant : chatRoom.character) {
          if (!participant.cid.equals(myCharacterId)) {
            participantIds.add(participant.cid);
          }
        }
        intent.putExtra("PARTICIPANT_IDS", participantIds);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_from_right, R.anim.hold);
      }
    });
    setAction(actionView, false);
  }

  /**
   * Shows the date label of the group at the first visible position. Nothing changes when the list
   * has no child views or the adapter returns a null or empty label, so an older label may stay on
   * screen.
   */
  private void setBoundaryDateLabelHeader() {
    final int firstVisiblePosition = messageListView.getFirstVisiblePosition();
    final View topItemView = messageListView.getChildAt(0);

    if (topItemView != null) {
      final String dateString = messageListAdapter.getBoundaryDateLabel(firstVisiblePosition);
      if (dateString != null && !dateString.isEmpty()) {
        boundaryDateLabelTextView.setText(dateString);
        boundaryDateLabelHeader.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * Binds the input field and area; the area's click sends the typed text, and its focus change
   * keeps the list at the bottom or hides the keyboard.
   */
  private void setMessageInputAreaSettings() {
    inputMessage = findViewById(R.id.txt_input_message);
    messageInputArea = findViewById(R.id.input_message_area);

    messageInputArea.addOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Sends are ignored until setChatRoom has stored a room.
        if (chatRoom == null) {
          return;
        }

        final String text = inputMessage.getText().toString();

        // Empty text sends nothing; any other text, including only spaces, is sent as is.
        if (!text.isEmpty()) {
          final MessageRequest.SendTextData data = new MessageRequest.SendTextData(text);
          final ChatSendModel.ChatSendTextData tmpData = new ChatSendModel.ChatSendTextData(myCharacterId ,text);
          // Fields are the room id, a fresh random id, the request's uuid (the key used by
          // chatSendInfoMap), the send time, type 3 with subtype 0, and the local text data used
          // to draw the temporary message.
          final ChatSendModel.ChatSendInfo chatSendInfo = new ChatSendModel.ChatSendInfo(
                      rid,
                      UUID.randomUUID().toString(),
                      data.uuid,
                      System.currentTimeMillis(),
                      3,
                      0,
                      tmpData
          );

          boolean isSend = chatRoomPresenter.sendMessage(3, 0, data,chatSendInfo);
          Log.d("XPTest1",data.uuid);
          Log.d("XPTest1",String.valueOf(chatSendInfo.type));
          // The input is cleared only when the presenter reports the send was accepted, so
          // rejected text stays for another try.
          if (isSend) {
            inputMessage.setText("");
          }
        }
      }
    });

    messageInputArea.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        // If the last visible row is the final row, it is selected again so the list stays at the
        // bottom. Example: 20 rows with the last visible at index 19 gives 19 + 1 >= 20, so row 19
        // is reselected.
        if (hasFocus) {
          final int lastVisiblePosition = messageListView.getLastVisiblePosition();
          if (lastVisiblePosition + 1 >= messageListAdapter.getTotalCount()) {
            messageListView.setSelection(lastVisiblePosition);
          }
          hideStampSelectorView();
        } else {
          // Losing focus hides the soft keyboard attached to the input field.
          inputMethodManager.hideSoftInputFromWindow(inputMessage.getWindowToken(), 0);
        }
      }
    });
  }

  /**
   * Binds the stamp button and grid; the grid closes when it loses focus to anything other than
   * the preview, and hides the preview while it scrolls.
   */
  private void setStampSelectorSettings() {
    final QUANEFENAppIcon stampIcon = findViewById(R.id.btn_chat_stamp);
    stampIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (chatRoom == null) {
          return;
        }

        if ((stampSelectorView.getVisibility() == View.VISIBLE)) {
          hideStampSelectorView();
        } else {
          // When the text field had focus, focus is cleared first and the grid is shown 100 ms
          // later, so the focus change finishes before the grid takes focus.
          int delay = 0;
          if (inputMessage.hasFocus()) {
            inputMessage.clearFocus();
            delay = 100;
          }
          showStampSelectorView(delay);
        }
      }
    });

    stampSelectorView = findViewById(R.id.view_stamp_selector);
    StampSelectorViewAdapter gridViewAdapter = new StampSelectorViewAdapter(ChatRoomActivity.this, stamps, ChatRoomActivity.this);
    stampSelectorView.setAdapter(gridViewAdapter);

    stampSelectorView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View stampSelectorView, boolean groupHasFocus) {
        // Keeps the grid open when focus moved to the stamp preview, which is drawn over the grid.
        if (!groupHasFocus && (stampPreview == null || !stampPreview.hasFocus())) {
          hideStampSelectorView();
        }
      }
    });

    stampSelectorView.setOnScrollListener(new AbsListView.OnScrollListener() {

      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {
        // do nothing
      }

      // The preview is placed at fixed coordinates over one cell, so any scroll hides it rather
      // than leave it over the wrong stamp.
      @Override
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (stampPreview != null) {
          stampPreview.setVisibility(View.GONE);
        }
      }
    });
  }

  private void showStampSelectorView(int delay) {
    // Posts to a Handler on the calling thread's looper; even a delay of 0 runs after the current
    // event finishes. Requesting focus arms the grid's focus-loss listener, which closes the grid
    // later.
    new Handler().postDelayed(new Runnable() {
      @Override public void run() {
        if (stampPreview != null) {
          stampPreview.setVisibility(View.GONE);
        }
        stampSelectorView.setVisibility(View.VISIBLE);
        stampSelectorView.requestFocus();
      }
    }, delay);
  }

  /**
   * Hides the preview and the grid if shown; the null checks allow calls before setup or before
   * the first stamp click.
   */
  private void hideStampSelectorView() {
    if (stampPreview != null && stampPreview.getVisibility() == View.VISIBLE) {
      stampPreview.setVisibility(View.GONE);
    }
    if (stampSelectorView != null && stampSelectorView.getVisibility() == View.VISIBLE) {
      stampSelectorView.setVisibility(View.GONE);
    }
  }

  /**
   * Binds the drawer entries: the schedule list opens without a tab index, and the create icon
   * opens schedule settings for this room.
   */
  protected void setDrawerSettings() {
    menuScheduleList = findViewById(R.id.menu_schedule_list);
    menuScheduleList.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(ChatRoomActivity.this, ScheduleListActivity.class);
        // chatRoom is read without a check; the drawer is enabled only after setChatRoom stores a
        // room.
        intent.putExtra("RID", chatRoom.rid);

        ArrayList<String> participantIds = new ArrayList<>();
        for (final ChatRoomDto.ChatRoomParticipant participant : chatRoom.character) {
          if (!participant.cid.equals(myCharacterId)) {
            participantIds.add(participant.cid);
          }
        }
        intent.putExtra("PARTICIPANT_IDS", participantIds);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_from_right, R.anim.hold);
      }
    });

    final QUANEFENAppIcon createIcon = findViewById(R.id.icon_schedule_create);
    createIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(ChatRoomActivity.this, ScheduleSettingsActivity.class);
        ScheduleSettingsIntentDto scheduleSettingsIntentDto = new ScheduleSettingsIntentDto();
        // Before the room is known, the settings screen gets an empty DTO; after that it gets the
        // room id and the cids of the participants matched in the address book.
        if (chatRoom != null && participants != null) {
          scheduleSettingsIntentDto.chatRoomId = chatRoom.rid;
          ArrayList<String> participantIds = new ArrayList<>();
          for (AddressBookDto.Character addressBookCharacter : participants) {
            participantIds.add(addressBookCharacter.cid);
          }
          scheduleSettingsIntentDto.participantIds = participantIds;
        }
        intent.putExtra(ScheduleSettingsActivity.INTENT_DATA, scheduleSettingsIntentDto);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_from_right, R.anim.hold);
      }
    });
  }

  @Override
  public void setChatRoom(ChatRoomDto.ChatRoom room) {
    chatRoom = room;
    messageListAdapter.setChatRoom(room);
    updatePushNotification(room.pushStatus);

    // 参加者の設定
    participants.clear();
    for (final ChatRoomDto.ChatRoomParticipant participant : room.character) {
      // IterableUtils.find returns the first address book entry with the participant's cid, or
      // null, and null entries are skipped.
      AddressBookDto.Character participantCharacter = IterableUtils.find(addressBookCharacters, new Predicate<AddressBookDto.Character>() {
        @Override
        public boolean evaluate(AddressBookDto.Character object) {
          return object.cid.equals(participant.cid);
        }
      });
      if (participantCharacter != null) {
        participants.add(participantCharacter);
      }
    }

    // アクションの設定
    if (room.waitForJoinSchedules > 0) {
      TextView entryCountView = actionView.findViewById(R.id.txt_entry_count);
      entryCountView.setText(String.valueOf(room.waitForJoinSchedules));
      setActionVisible(true);
    } else {
      setActionVisible(false);
    }

    showSchedule(room.schedule);
    setDrawerEnable(true);
  }

  @Override
  public void setMembers(List<AddressBookDto.Character> characters) {
    addressBookCharacters = characters;
    if (chatRoom != null) {
      participants.clear();
      for (final ChatRoomDto.ChatRoomParticipant participant : chatRoom.character) {
        AddressBookDto.Character participantCharacter = IterableUtils.find(characters, new Predicate<AddressBookDto.Character>() {
          @Override
          public boolean evaluate(AddressBookDto.Character object) {
            return object.cid.equals(participant.cid);
          }
        });
        if (participantCharacter != null) {
          participants.add(participantCharacter);
        }
      }
    }

    // The helper and the adapter both get the new address book, so names and icons come from the
    // latest members.
    chatRoomUtil = new ChatRoomUtil(this, characters);
    messageListAdapter.setAddressBookCharacters(characters);

    if (chatRoom != null && chatRoom.schedule != null) {
      showSchedule(chatRoom.schedule);
    }
  }

  @Override
  public void showMessages(List<MessageListModel.MessageListGroupItem> mMessages, String type) {
    final int firstVisibleIndex = messageListView.getFirstVisiblePosition();
    final int lastVisibleIndex = messageListView.getLastVisiblePosition();
    int prevTotalCount = messageListAdapter.getTotalCount();

    final View topMessageView = messageListView.getChildAt(0);
    int topMessageTopOffset = 0;
    if (topMessageView != null) {
      // The offset is measured from the top padding, so restoring it keeps the same pixel position
      // of the top row.
      topMessageTopOffset = topMessageView.getTop() - messageListView.getPaddingTop();
    }

    // 更新前に表示していた先頭メッセージの、新しいリスト上での位置
    final Integer firstIndex = getUpdatedPosition(mMessages);

    // One-shot listener: the progress bar is hidden at the first layout after the update, and the
    // listener removes itself.
    messageListView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
      @Override
      public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        ChatRoomActivity.this.hideProgressBar();
        messageListView.removeOnLayoutChangeListener(this);
      }
    });

    messageListAdapter.isFirstMessageHidden(isFirstMessageHidden);
    messageListAdapter.setTempMessageInfoMap(chatSendInfoMap);
    messageListAdapter.setMessageListGroups(mMessages);
    // Setting the adapter again resets the list's scroll, which is why every branch below sets a
    // position explicitly.
    messageListView.setAdapter(messageListAdapter);

    // All groups are expanded so every message has a flat position; the counts and positions below
    // depend on this.
    for (int i = 0; i < messageListAdapter.getGroupCount(); i++) {
      messageListView.expandGroup(i);
    }

    int afterTotalCount = messageListAdapter.getTotalCount();

    // When joinSeqNum is at or beyond readSeqNum the list goes to the top, ahead of every other
    // case.
    if (chatRoom.joinSeqNum >= chatRoom.readSeqNum) {
      messageListView.setSelectionFromTop(0, topMessageTopOffset);

    } else if ((type != null && type.equals("self")) ||
        (chatRoomPresenter.getUpdateCount() > 1 && type == null && lastVisibleIndex + 1 >= prevTotalCount)) {
      // 最下部を表示していた場合は末尾までスクロールする
      messageListView.setSelection(firstVisibleIndex + 1);
      // Own sends, and periodic updates after the first while the bottom was visible, scroll to
      // the end. The selection jumps near the old top first, then smooth-scrolls to the new last
      // position.
      messageListView.smoothScrollToPositionFromTop(afterTotalCount, topMessageTopOffset);
    } else if (firstIndex != null) {
      //新着表示用firstIndex取れた時、後は新着表示実行
      // 初回の定期取得時か次の情報を取りに行った時のみpositionを+1
      Integer position = firstIndex;
      // The restored index moves down one row only on the first periodic update or after loading
      // newer messages.
      if ((type == null && chatRoomPresenter.getUpdateCount() == 1) || (type != null && type.equals("next"))) {
        position = position + 1;
      }
      messageListView.setSelectionFromTop(position, topMessageTopOffset);

    } else {
      //前の情報取りに行った時画面のpositionをそのままで
      messageListView.setSelectionFromTop(afterTotalCount - prevTotalCount + firstVisibleIndex, topMessageTopOffset);
    }
    messages = mMessages;
  }

  @Override public void setChatInfoMap(List<ChatSendModel.ChatSendInfo> mChatInfo) {
    // The map is rebuilt from scratch; when two infos share a uuid, the later one wins.
    chatSendInfoMap.clear();

    for (ChatSendModel.ChatSendInfo info : mChatInfo) {
      chatSendInfoMap.put(info.uuid, info);
    }
  }

  @Override
  public void isFirstMessageHidden(boolean isHidden) {
    isFirstMessageHidden = isHidden;
  }

  /**
   * Finds where the old top row sits in the new list, or returns null. It decodes the first
   * visible flat position into a group and child, then counts flat rows in mMessages, where each
   * group is one header row plus its messages.
   */
  private Integer getUpdatedPosition(List<MessageListModel.MessageListGroupItem> mMessages) {
    //最新のfirstIndex取得する
    Integer newFirstIndex = null;
    int firstVisibleIndex = messageListView.getFirstVisiblePosition();
    int firstOffset = firstVisibleIndex;
    // When the first group header is not displayed, one is added to the flat position before
    // decoding.
    if (!messageListAdapter.isFirstGroupDisplayed()) {
      firstOffset += 1;
    }
    long packedPosition = messageListView.getExpandableListPosition(firstOffset);
    int firstGroupIndex = ExpandableListView.getPackedPositionGroup(packedPosition);
    int firstChildIndex = ExpandableListView.getPackedPositionChild(packedPosition);
    int positionType = ExpandableListView.getPackedPositionType(packedPosition);

    try {
      // Header at the top: counts every group before the one with the same dateLabel. Example: a
      // first group of 2 messages gives 2 + 1 = 3, so the method returns 2.
      if (positionType == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
        MessageListModel.MessageListGroupItem group = (MessageListModel.MessageListGroupItem) messageListAdapter.getGroup(firstGroupIndex);
        int selectionIndex = 0;
        for (MessageListModel.MessageListGroupItem item : mMessages) {
          if (item.dateLabel.equals(group.dateLabel)) {
            break;
          }
          selectionIndex = selectionIndex + item.messages.size() + 1;
        }
        newFirstIndex = selectionIndex;

      } else if (positionType == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
        MessageListDto.Message child = (MessageListDto.Message) messageListAdapter.getChild(firstGroupIndex, firstChildIndex);
        int selectionIndex = 0;
        for (MessageListModel.MessageListGroupItem item : mMessages) {
          boolean itemHasChild = false;
          for (MessageListDto.Message message : item.messages) {
            selectionIndex = selectionIndex + 1;

            if (message.seqNum == child.seqNum) {
              itemHasChild = true;
              break;
            }
          }
          if (itemHasChild) {
            break;
          }
          selectionIndex = selectionIndex + 1;
        }
        newFirstIndex = selectionIndex;
      }
    } catch (Exception ignored) {}

    if (newFirstIndex != null) {
      return newFirstIndex - 1;
    } else {
      return null;
    }
  }

  /**
   * Fills the recent schedule banner and then updates the reminder; a null schedule hides the
   * banner. Every caller passes the room's own schedule, which the row setter reads from chatRoom
   * directly.
   */
  private void showSchedule(final ScheduleListDto.Schedule schedule) {
    RelativeLayout scheduleLayout = findViewById(R.id.view_recent_schedule);

    if (schedule != null) {
      // The leader is the address book entry whose cid matches the schedule; it is null when the
      // leader is not in the address book.
      AddressBookDto.Character leaderCharacter = IterableUtils.find(addressBookCharacters, new Predicate<AddressBookDto.Character>() {
        @Override
        public boolean evaluate(AddressBookDto.Character object) {
          return object.cid.equals(schedule.cid);
        }
      });

      ScheduleListViewHolder holder = new ScheduleListViewHolder(scheduleLayout);
      final ScheduleListRowViewSetter rowView = new ScheduleListRowViewSetter(
          ChatRoomActivity.this,
          holder,
          null,
          chatRoom.schedule,
          leaderCharacter,
          myCharacterId,
          true,
          null,
          Calendar.getInstance().getTimeInMillis()
      );
      rowView.setLayout();

      // The banner reuses the schedule list row but hides the start time, alert and repeat icon,
      // and opens the schedule detail on tap without a long-press action.
      holder.startTimeTextView.setVisibility(View.GONE);
      holder.alertView.setVisibility(View.GONE);
      holder.repeatIcon.setVisibility(View.GONE);
      holder.scheduleView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent intent = new Intent(ChatRoomActivity.this, ScheduleDetailActivity.class);
          intent.putExtra("SID", schedule.sid);
          startActivity(intent);
          overridePendingTransition(R.anim.slide_from_right, R.anim.hold);
        }
      });
      holder.scheduleView.setLongClickable(false);

      scheduleLayout.setVisibility(View.VISIBLE);

    } else {
      scheduleLayout.setVisibility(View.GONE);
    }

    showScheduleReminder(schedule);
  }

  private void showScheduleReminder(final ScheduleListDto.Schedule mSchedule) {
    // Shows the reminder only for an upcoming, uncanceled schedule with join equal to 1 that
    // starts within the next seven days, unless it was dismissed. Example: a start three days away
    // is shown; eight days away or already past hides it.
    final long now = System.currentTimeMillis();
    final ScheduleReminderAlert scheduleReminderAlert = findViewById(R.id.alert_schedule_reminder);

    if (!isReminderClosed
        && mSchedule != null
        && !mSchedule.canceled
        && mSchedule.character.join == 1
        && mSchedule.startTime > now
        && mSchedule.startTime < now + TimeUnit.DAYS.toMillis(7)
    ) {
      AddressBookDto.Character leaderCharacter = IterableUtils.find(addressBookCharacters, new Predicate<AddressBookDto.Character>() {
        @Override
        public boolean evaluate(AddressBookDto.Character object) {
          return object.cid.equals(mSchedule.cid);
        }
      });

      // The blocked flag passed to setup is true when the leader is blocked or on the black list.
      scheduleReminderAlert.setup(leaderCharacter != null && (leaderCharacter.isBlocked || leaderCharacter.isBlackList));
      // The leader icon appears only when the schedule's leader is the own character.
      scheduleReminderAlert.setLeaderIconVisibility(leaderCharacter != null && leaderCharacter.cid.equals(myCharacterId) ? View.VISIBLE : View.GONE);
      // The category is the first one whose key equals the schedule's category, or null when none
      // matches.
      scheduleReminderAlert.setCategoryImage(IterableUtils.find(DataStorage.getInstance().getScheduleCategories(), new Predicate<ScheduleCategory>() {
        @Override
        public boolean evaluate(ScheduleCategory object) {
          return object.key == mSchedule.category;
        }
      }));
      scheduleReminderAlert.setTitleText(mSchedule.title);
      scheduleReminderAlert.setTimeText(mSchedule.startTime, mSchedule.endTime);
      scheduleReminderAlert.attachListener(new ScheduleReminderAlert.OnClickListener() {
        @Override public void onScheduleClick() {
          Intent intent = new Intent(ChatRoomActivity.this, ScheduleDetailActivity.class);
          intent.putExtra("SID", mSchedule.sid);
          startActivity(intent);
          overridePendingTransition(R.anim.slide_from_right, R.anim.hold);
        }

        // Dismissal only sets the flag; hiding the alert is left to the alert itself.
        @Override public void onDismiss() {
          isReminderClosed = true;
        }
      });

      scheduleReminderAlert.setVisibility(View.VISIBLE);

    } else {
      scheduleReminderAlert.setVisibility(View.GONE);
    }
  }

  @Override
  public void updatePushNotification(boolean bool) {
    notificationSwitch.setChecked(bool);
  }

  @Override
  public void updateMessagesOnPush() {
    chatRoomPresenter.updateMessagesOnPush();
  }

  @Override
  public void showNewParticipantDialog(final String invitationMessage) {

    final SightDialog sightDialog = DataStorage.getInstance().getDialogByTag("Chat_Tutorial_Push_Setting");

    Map<String, List<String>> format = new HashMap<>();
    format.put("Title", Collections.singletonList(invitationMessage));

    final SightDialogBuilder sightDialogBuilder = new SightDialogBuilder(this, sightDialog, format);

    final LinearLayout linearLayout = sightDialogBuilder.getBottomCustomContainer();
    final LinearLayout customViewLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog202, linearLayout, false);
    final TextView annotationView = customViewLayout.findViewById(R.id.txt_annotation);
    annotationView.setText(R.string.dialog_chat_join_init_notification_setting_sub);

    sightDialogBuilder.setMainButtonClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        chatRoomPresenter.setPushNotificationOnBackground(true);
      }
    });

    sightDialogBuilder.addCustomViewsToBottom(customViewLayout);
    sightDialogBuilder.show();
  }

  @Override
  public void returnToChatRoomList() {
    finish();
    overridePendingTransition(R.anim.hold, R.anim.slide_to_right);
  }

  @Override
  public void startTalkRoomActivity(String chatRoomId) {
    Intent intent = new Intent(ChatRoomActivity.this, TalkRoomActivity.class);
    intent.putExtra("RID", chatRoomId);
    startActivity(intent);
    overridePendingTransition(R.anim.slide_from_right, R.anim.hold);
  }

  /**
   * Shows an enlarged preview of the tapped stamp over the grid area. It is 1.2 times the cell
   * size, centered on the cell in coordinates relative to the stamp layout, and kept 8 px inside
   * the edges.
   */
  @Override
  public void onStampClick(final View view, final SightStamp stamp) {
    FrameLayout parent = findViewById(R.id.layout_stamps);
    Rect parentRect = new Rect();
    parent.getGlobalVisibleRect(parentRect);

    final int parentX = parentRect.left;
    final int parentY = parentRect.top;
    final int parentWidth = parent.getWidth();
    final int parentHeight = parent.getHeight();

    Rect selfRect = new Rect();
    view.getGlobalVisibleRect(selfRect);
    float selfX = selfRect.left - parentX;
    float selfY = selfRect.top - parentY;
    float selfWidth = view.getWidth();
    float selfHeight = view.getHeight();

    float stampSelfWidth = selfWidth * 1.2f;
    float stampSelfHeight = selfHeight * 1.2f;

    float finalX = selfX - (stampSelfWidth - selfWidth) / 2;
    float finalY = selfY - (stampSelfHeight - selfHeight) / 2;

    // Example: a 100 px cell at x 0 gives a 120 px preview at -10, which is moved to 8; in a 500
    // px parent, a cell at 400 gives 390, and 390 + 120 > 492, so it becomes 372.
    if (finalX <= 8) {
      finalX = 8;
    } else if (finalX + stampSelfWidth > parentWidth - 8) {
      finalX = parentWidth - stampSelfWidth - 8;
    }

    // A preview above the top is placed at 8; one running past the bottom is moved to end 8 px
    // above it.
    if (finalY < 0) {
      finalY = 8;
    } else if (finalY + stampSelfHeight > parentHeight) {
      finalY = parentHeight - stampSelfHeight - 8;
    }

    if (stampPreview == null) {
      stampPreview = findViewById(R.id.img_stamp_preview);
    }

    stampPreview.setX(finalX);
    stampPreview.setY(finalY);

    stampPreview.getLayoutParams().width = (int) stampSelfWidth;
    stampPreview.getLayoutParams().height = (int) stampSelfHeight;

    // The bubble background is wrapped before tinting so the white tint applies to this preview
    // and not to the shared drawable.
    Drawable background = ContextCompat.getDrawable(this, R.drawable.bg_message_text);
    background = DrawableCompat.wrap(background);
    DrawableCompat.setTint(background, Color.WHITE);
    stampPreview.setBackground(background);

    stampPreview.setImageDrawable(ContextCompat.getDrawable(ChatRoomActivity.this, ResourceUtil.getAttribute(this, stamp.image)));
    stampPreview.setVisibility(View.VISIBLE);

    // Each press on the preview sends the stamp as type 2 with the stamp key as subtype, so
    // repeated presses send repeated stamps. Release hides the preview and gives focus back to the
    // grid, and returning false leaves the event unconsumed.
    stampPreview.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
          case MotionEvent.ACTION_DOWN:
            final MessageRequest.SendStampData sendMessageData = new MessageRequest.SendStampData();
            final ChatSendModel.ChatSendStampData data = new ChatSendModel.ChatSendStampData(myCharacterId);
            final ChatSendModel.ChatSendInfo chatSendInfo = new ChatSendModel.ChatSendInfo(
              rid,
              UUID.randomUUID().toString(),
                sendMessageData.uuid,
                System.currentTimeMillis(),
                2,
                stamp.key,
                data
            );

            chatRoomPresenter.sendMessage(2, stamp.key, sendMessageData,chatSendInfo);
            break;
          case MotionEvent.ACTION_UP:
            stampPreview.setVisibility(View.GONE);
            stampSelectorView.requestFocus();
            break;
        }
        return false;
      }
    });
  }

  @Override
  public void onQuoteMessage(MessageListDto.Message selectedMessage) {
    if (chatRoom == null) {
      return;
    }
    final MessageRequest.SendQuoteData data = new MessageRequest.SendQuoteData(selectedMessage.seqNum);
    // The cast assumes the selected message holds user data.
    MessageListDto.MessageDataUser messageDataUser = (MessageListDto.MessageDataUser) selectedMessage.data;

    final ChatSendModel.ChatSendQuoteData chatSendQuoteData =
      new ChatSendModel.ChatSendQuoteData(myCharacterId, messageDataUser.text, messageDataUser.cid, selectedMessage.seqNum);

    final ChatSendModel.ChatSendInfo chatSendInfo = new ChatSendModel.ChatSendInfo(
      rid,
      UUID.randomUUID().toString(),
            data.uuid,
            System.currentTimeMillis(),
            4,
            0,
            chatSendQuoteData
    );
    chatRoomPresenter.sendMessage(4, 0, data,chatSendInfo);
  }

  @Override
  public void onCharacterIconClick(AddressBookDto.Character character) {
    // Hides the keyboard as well, so it does not cover the character popup.
    characterUtil.showCharacterPopup(character);
    inputMethodManager.hideSoftInputFromWindow(inputMessage.getWindowToken(), 0);
  }

  @Override
  public void confirmHideMessage(final MessageListDto.Message message) {
    final SightDialog sightDialog = DataStorage.getInstance().getDialogByTag("Chat_Hide_Message_Confirm");

    final SightDialogBuilder sightDialogBuilder = new SightDialogBuilder(this, sightDialog, null);

    sightDialogBuilder.setMainButtonClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        chatRoomPresenter.hideMessage(message);
      }
    });

    sightDialogBuilder.show();
  }

  @Override
  public void onHideMessage(MessageListDto.Message message) {
    // Shows the confirmation text and slides it out after 3000 ms.
    setAnnounceByTag("Chat_Hide_Message_Ok");
    AnimationUtil.slideFromBottomAndFadeOut(this, announce, 3000);
  }

  @Override
  public void confirmDeleteMessage(final MessageListDto.Message message) {
    final SightDialog sightDialog = DataStorage.getInstance().getDialogByTag("Chat_Delete_Message_Confirm");

    final SightDialogBuilder sightDialogBuilder = new SightDialogBuilder(this, sightDialog, null);

    sightDialogBuilder.setMainButtonClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        chatRoomPresenter.deleteMessage(message);
      }
    });

    sightDialogBuilder.show();
  }

  @Override
  public void onDeleteMessage(MessageListDto.Message message) {
    setAnnounceByTag("Chat_Delete_Message_Ok");
    AnimationUtil.slideFromBottomAndFadeOut(this, announce, 3000);
  }

  @Override
  public void onToggleBlockStatus(AddressBookDto.Character character) {
    characterUtil.showCharacterDialog(character);
  }

  @Override
  public void toggleFavoriteStatus(AddressBookDto.Character character) {
    characterUtil.showCharacterDialogFavorited(character);
  }

  @Override
  public void onReport(MessageListDto.Message message) {
    final Intent intent = new Intent(ChatRoomActivity.this, ReportEditActivity.class);
    intent.putExtra("ID", rid);
    intent.putExtra("CHAT_MESSAGE", message);
    startActivityForResult(intent, 0);
    overridePendingTransition(R.anim.slide_from_bottom, R.anim.hold);
  }

  @Override
  public void onNavigateToMessageInfo(MessageListDto.Message selectedMessage, String dateLabel) {
    ArrayList<String> participantIds = new ArrayList<>();
    for (final ChatRoomDto.ChatRoomParticipant participant : chatRoom.character) {
      participantIds.add(participant.cid);
    }

    Intent intent = new Intent(this, MessageInfoActivity.class);
    intent.putExtra("CHAT_ROOM_ID", chatRoom.rid);
    intent.putExtra("PARTICIPANT_IDS", participantIds);
    intent.putExtra("MESSAGE_SEQ_NUM", selectedMessage.seqNum);
    intent.putExtra("MESSAGE_DATE_LABEL", dateLabel);
    startActivity(intent);
    overridePendingTransition(R.anim.slide_from_right, R.anim.hold);
  }

  @Override
  public void hideScheduleReminder() {
    final ScheduleReminderAlert scheduleReminderAlert = findViewById(R.id.alert_schedule_reminder);
    scheduleReminderAlert.setVisibility(View.GONE);
  }

  @Override
  public void showNetworkStatus(final int status) {
    runOnUiThread(new Runnable(){
      @Override
      public void run() {
        final NetworkStatusAlert networkStatusAlert = findViewById(R.id.alert_network_status);
        networkStatusAlert.setNetworkStatus(status);

        if (status == 2) {
          if (!isReminderClosed && chatRoom != null && !addressBookCharacters.isEmpty()) {
            new Handler().postDelayed(new Runnable() {
              @Override
              public void run() {
                showSchedule(chatRoom.schedule);
              }
            }, 3000);
          }
        }
      }
    });
  }

  @Override
  public void setPrevProgressBarVisibility(int visibility) {
    prevLoadingIcon.setVisibility(visibility);
  }

  @Override
  public void setNextProgressBarVisibility(int visibility) {
    nextLoadingIcon.setVisibility(visibility);
  }

  @Override
  public void onLimitDisplayTempMessages() {
    setAnnounceByTag("Chat_Temporary_Request_Over");
    AnimationUtil.slideFromBottomAndFadeOut(this, announce, 3000);
  }

  @Override public void onDeleteLocalTempMessage(MessageListDto.Message message) {
    //仮データを取り除く
    MessageListDto.MessageDataUser messageDataUser = (MessageListDto.MessageDataUser) message.data;
    chatRoomPresenter.deleteChatSendMessage(messageDataUser.uuid);
  }

  /**
   * Rebuilds the request for a pending message from its stored info: type 2 gives a stamp, type 3
   * the stored text, and any other type a quote of the stored seqNum. The stored ChatSendInfo is
   * passed on unchanged.
   */
  @Override public void confirmSendMessageResponse(MessageListDto.Message message) {
    if (chatRoom == null) {
      return;
    }

    //送信仮データを通常版に戻して送信する
    MessageListDto.MessageDataUser messageDataUser = (MessageListDto.MessageDataUser) message.data;
    ChatSendModel.ChatSendInfo chatInfo = chatSendInfoMap.get( messageDataUser.uuid );
    MessageRequest.SendMessageData sendMessageData;
    if( chatInfo.type == 2 ){
      sendMessageData = new MessageRequest.SendStampData();
    } else  if( chatInfo.type == 3 ){
      sendMessageData = new MessageRequest.SendTextData(chatInfo.data.text);
    } else{
      ChatSendModel.ChatSendQuoteData quoteData = (ChatSendModel.ChatSendQuoteData)chatInfo.data;
      sendMessageData = new MessageRequest.SendQuoteData(quoteData.quoteSeqNum);
    }
    chatRoomPresenter.sendMessage(chatInfo.type, chatInfo.subType, sendMessageData,chatInfo);
  }

  /**
   * Same rebuild as the confirmation path, but it goes through the presenter's resend call.
   */
  @Override public void onRetrySendMessage(MessageListDto.Message message) {
    if (chatRoom == null) {
      return;
    }

    //送信仮データを通常版に戻して送信する
    MessageListDto.MessageDataUser messageDataUser = (MessageListDto.MessageDataUser) message.data;
    ChatSendModel.ChatSendInfo chatInfo = chatSendInfoMap.get( messageDataUser.uuid );
    MessageRequest.SendMessageData sendMessageData;
    if( chatInfo.type == 2 ){
      sendMessageData = new MessageRequest.SendStampData();
    } else  if( chatInfo.type == 3 ){
      sendMessageData = new MessageRequest.SendTextData(chatInfo.data.text);
    } else{
      ChatSendModel.ChatSendQuoteData quoteData = (ChatSendModel.ChatSendQuoteData)chatInfo.data;
      sendMessageData = new MessageRequest.SendQuoteData(quoteData.quoteSeqNum);
    }
    chatRoomPresenter.resendMessage(chatInfo.type, chatInfo.subType, sendMessageData,chatInfo);
  }

  @Override public void onClickMessage(MessageListDto.Message message) {
    // Passes the message seqNum to the adapter's list of messages showing details.
    messageListAdapter.updateShowingDetailsList(message.seqNum);
  }

  @Override
  public void onDetectUnregisteredCharacter(String characterId) {
  }

  @Override
  public void soundEffectPlayback() {
    soundEffect.soundEffectPlayback(SoundKey.RECEIPT_SOUND_CHAT_ID);
  }

  @Override
  public void onLinkClick(final String url) {
    final Pattern pattern = Pattern.compile("^http(s)?://(([^/?#]*)\\.)?finalfantasyxiv\\.com(/(.*))?$");
    final boolean isQUANEFENDomein = pattern.matcher(url).find();

    boolean isLinkDialogEnabled = isQUANEFENDomein ?
        SettingUtil.isInternalLinkDialogEnabled() :
        SettingUtil.isExternalLinkDialogEnabled();

    if (isLinkDialogEnabled) {
      showLinkPreviewDialog(url, isQUANEFENDomein);
      return;
    }

    // With the dialog setting off, the link opens directly in whatever app handles ACTION_VIEW.
    Intent intent = new Intent (Intent.ACTION_VIEW, Uri.parse(url));
    startActivity(intent);
  }

  private void showLinkPreviewDialog(final String url, boolean isQUANEFENDomain) {
    // An open preview is dismissed first, so at most one preview dialog is showing.
    if (linkPreviewDialog != null && linkPreviewDialog.isShowing()) {
      linkPreviewDialog.dismiss();
    }

    linkPreviewDialog = new LinkPreviewDialog(this, url, isQUANEFENDomain);
    linkPreviewDialog .show();
  }

  @Override
  protected void onStop() {
    super.onStop();
    if (chatRoomPresenter != null) {
      chatRoomPresenter.stopPolling();
    }
  }
}
