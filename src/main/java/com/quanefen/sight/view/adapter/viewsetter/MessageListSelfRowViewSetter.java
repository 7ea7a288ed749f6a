/*
 * Binds one row for a message on the user's own side of the chat list. setLayout runs four steps
 * in a fixed order: the icon, the message body by type, the details area, and the click handlers.
 * setMessage must run before setDetails, because setUnknownType sets isUnknownType, which
 * setDetails and the click handler read. displayDetails runs last in setDetails, so it can replace
 * the stamp background chosen in setMessage. Each click flips shouldDisplayDetails, and
 * displayDetails reapplies that flag to the row.
 */
package com.quanefen.sight.view.adapter.viewsetter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.quanefen.sight.DataStorage;
import com.quanefen.sight.R;
import com.quanefen.sight.SightApplication;
import com.quanefen.sight.common.UrlProvider;
import com.quanefen.sight.common.ui.app.ChatMessageMenu;
import com.quanefen.sight.common.ui.app.SightLinkMovementMethod;
import com.quanefen.sight.common.util.ResourceUtil;
import com.quanefen.sight.common.util.ToastUtil;
import com.quanefen.sight.dto.AddressBookDto;
import com.quanefen.sight.dto.ChatRoomDto;
import com.quanefen.sight.dto.LoginCharacterDto;
import com.quanefen.sight.dto.MessageListDto;
import com.quanefen.sight.dto.app.SightStamp;
import com.quanefen.sight.view.adapter.MessageListAdapter;
import com.quanefen.sight.view.adapter.viewholder.MessageListSelfViewHolder;
import com.quanefen.sight.view.util.ImageUtil;

import java.util.Collections;

import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.collections4.Predicate;

public class MessageListSelfRowViewSetter {

	private final Context context;
	private final MessageListAdapter.MessageListRowListener listRowListener;
	private final SightLinkMovementMethod.LinkMovementListener linkMovementListener;
	private final MessageListSelfViewHolder viewHolder;
	private final MessageListDto.Message message;
	private final String dateLabel;
	private final ChatRoomDto.ChatRoom chatRoom;
	private final AddressBookDto.Character talkPartner;
	/**
	 * A null value means the partner's read position is unknown, and the read icon is then hidden.
	 */
	private final Integer talkPartnerReadSeqNum;
	private final AddressBookDto.Character messageSender;
	private final AddressBookDto.Character quoteOrigin;
	private final boolean showCharacterImage;
	private final boolean showAlreadyReadLine;

	private ChatMessageMenu chatMessageMenu;
	/**
	 * Not final: the click listener flips it, and displayDetails reads it on each call.
	 */
	private boolean shouldDisplayDetails;
	/**
	 * Set to true only by setUnknownType, and only when the message is neither deleted nor
	 * censored.
	 */
	private boolean isUnknownType = false;

	public MessageListSelfRowViewSetter(
		Context context,
		MessageListAdapter.MessageListRowListener listRowListener,
		SightLinkMovementMethod.LinkMovementListener linkMovementListener,
		MessageListSelfViewHolder viewHolder,
		MessageListDto.Message message,
		String dateLabel,
		ChatRoomDto.ChatRoom chatRoom,
		AddressBookDto.Character talkPartner,
		Integer talkPartnerReadSeqNum,
		AddressBookDto.Character messageSender,
		AddressBookDto.Character quoteOrigin,
		boolean showCharacterImage,
		boolean showAlreadyReadLine,
		boolean shouldDisplayDetails) {
		this.context = context;
		this.listRowListener = listRowListener;
		this.linkMovementListener = linkMovementListener;
		this.viewHolder = viewHolder;
		this.message = message;
		this.dateLabel = dateLabel;
		this.chatRoom = chatRoom;
		this.talkPartner = talkPartner;
		this.talkPartnerReadSeqNum = talkPartnerReadSeqNum;
		this.messageSender = messageSender;
		this.quoteOrigin = quoteOrigin;
		this.showCharacterImage = showCharacterImage;
		this.showAlreadyReadLine = showAlreadyReadLine;
		this.shouldDisplayDetails = shouldDisplayDetails;
	}

	/**
	 * Keep this order: setDetails and setListeners depend on the isUnknownType flag that
	 * setMessage may set.
	 */
	public void setLayout() {
		setCharacterImage();
		setMessage();
		setDetails();
		setListeners();
	}

	/**
	 * メッセージアイコンを表示します
	 */
	private void setCharacterImage() {
		if (showCharacterImage) {
			viewHolder.characterImageView.setVisibility(View.VISIBLE);
			// With no sender, the logged-in character's own face is loaded with loadImage instead
			// of the resized loader, and no touch listener is attached.
			if (messageSender == null) {
				LoginCharacterDto.Character myCharacter = SightApplication.getInstance().getMyCharacter();
				ImageUtil.loadImage(
					context,
					viewHolder.characterImageView,
					UrlProvider.getInstance().getCharacterFaceImage(context, myCharacter.portrait),
					R.drawable.ic_face_none,
					null);
			} else {
				ImageUtil.loadResizedImage(
					context,
					viewHolder.characterImageView,
					UrlProvider.getInstance().getCharacterFaceImage(context, messageSender.portrait),
					ImageUtil.TAG_CHARACTER,
					R.drawable.ic_face_none,
					null);
				if (listRowListener != null) {
					// The listener fires on touch events on the icon. It returns false, so the
					// events are not consumed and the view's other handling still runs.
					viewHolder.characterImageView.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							listRowListener.onCharacterIconClick(messageSender);
							return false;
						}
					});
				}
			}
		} else {
			// INVISIBLE rather than GONE keeps the icon's space in the row layout.
			viewHolder.characterImageView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * メッセージを表示します
	 */
	private void setMessage() {
		// Any type other than 2, 3 or 4 goes to setUnknownType.
		switch (message.type) {
			// テキスト
			case 3:
				viewHolder.quoteIcon.setVisibility(View.GONE);
				// This cast assumes that a type 3 message always carries MessageDataText.
				MessageListDto.MessageDataText messageDataText = (MessageListDto.MessageDataText) message.data;

				viewHolder.messageTextView.setText(messageDataText.text);
				viewHolder.messageTextView.setTextColor(
					ResourceUtil.getColor(context, "ChatMessageTxtBaseColor"));

				// 背景色
				Drawable drawable = ImageUtil.getTintedDrawable(
					context,
					R.drawable.bg_message_text,
					ResourceUtil.getAttribute(
						context,
						message.deletedAt == 0 && message.censoredAt == 0
							? "ChatBalloonBgMineColor" : "ChatBalloonBgDeleteColor"));
				viewHolder.messageLayout.setBackground(drawable);

				// A message counts as removed when deletedAt or censoredAt is non-zero. A removed
				// message hides its body, shows the delete icon and uses the delete balloon color.
				viewHolder.messageContent.setVisibility(
					message.deletedAt == 0 && message.censoredAt == 0
						? View.VISIBLE : View.GONE);
				viewHolder.stampImageView.setVisibility(View.GONE);
				viewHolder.messageTextView.setVisibility(View.VISIBLE);
				viewHolder.deleteIcon.setVisibility(
					message.deletedAt == 0 && message.censoredAt == 0
						? View.GONE : View.VISIBLE);
				viewHolder.unknownIcon.setVisibility(View.GONE);
				break;
			// スタンプ
			case 2:
				viewHolder.quoteIcon.setVisibility(View.GONE);
				// IterableUtils.find returns the first stamp whose key equals message.subType, or
				// null if none matches. In that case the ChatStampNullImage attribute is used
				// instead.
				final SightStamp stamp = IterableUtils.find(
					DataStorage.getInstance().getChatStamps(),
					new Predicate<SightStamp>() {
						@Override
						public boolean evaluate(SightStamp object) {
							return object.key == message.subType;
						}
					});

				if (message.deletedAt == 0 && message.censoredAt == 0) {
					Drawable wrapDrawable = DrawableCompat.wrap(
						ContextCompat.getDrawable(context, R.drawable.bg_message_text));
					// The transparent tint lets a stamp show with no colored balloon behind it.
					DrawableCompat.setTint(wrapDrawable, Color.TRANSPARENT);
					viewHolder.messageLayout.setBackground(wrapDrawable);
					// The stamp's image is a theme attribute name, resolved here to the drawable
					// resource that is shown.
					int attribute = ResourceUtil.getAttribute(
						context, stamp != null ? stamp.image : "ChatStampNullImage");
					viewHolder.stampImageView.setImageDrawable(ContextCompat.getDrawable(context, attribute));
					viewHolder.messageContent.setVisibility(View.VISIBLE);
					viewHolder.stampImageView.setVisibility(View.VISIBLE);
					viewHolder.messageTextView.setVisibility(View.GONE);
					viewHolder.deleteIcon.setVisibility(View.GONE);
				} else {
					// 背景色
					Drawable drawableMsg = ImageUtil.getTintedDrawable(
						context,
						R.drawable.bg_message_text,
						ResourceUtil.getAttribute(context, "ChatBalloonBgDeleteColor"));
					viewHolder.messageLayout.setBackground(drawableMsg);
					viewHolder.messageContent.setVisibility(View.GONE);
					viewHolder.deleteIcon.setVisibility(View.VISIBLE);
				}

				break;
			// 引用
			case 4:
				viewHolder.stampImageView.setVisibility(View.GONE);
				viewHolder.messageTextView.setVisibility(View.VISIBLE);
				viewHolder.quoteIcon.setVisibility(View.VISIBLE);
				// This cast assumes that a type 4 message always carries MessageDataQuote.
				MessageListDto.MessageDataQuote data = (MessageListDto.MessageDataQuote) message.data;
				viewHolder.messageTextView.setText(data.text);
				viewHolder.messageTextView.setTextColor(
					ResourceUtil.getColor(context, "ChatMessageTxtQuoteColor"));

				// 背景色
				Drawable drawableMsg = ImageUtil.getTintedDrawable(
					context,
					R.drawable.bg_message_text,
					ResourceUtil.getAttribute(
						context,
						message.deletedAt == 0 && message.censoredAt == 0
							? "ChatBalloonBgQuoteColor" : "ChatBalloonBgDeleteColor"));
				viewHolder.messageLayout.setBackground(drawableMsg);

				viewHolder.messageContent.setVisibility(
					message.deletedAt == 0 && message.censoredAt == 0
						? View.VISIBLE : View.GONE);
				viewHolder.deleteIcon.setVisibility(
					message.deletedAt == 0 && message.censoredAt == 0
						? View.GONE : View.VISIBLE);
				viewHolder.unknownIcon.setVisibility(View.GONE);
				break;
			default:
				setUnknownType();
				break;
		}
	}

	/**
	 * 不明なタイプのメッセージを表示します
	 */
	private void setUnknownType() {
		// Only a visible message is flagged as unknown. A removed message of unknown type shows
		// the delete icon instead of the unknown icon.
		if (message.deletedAt == 0 && message.censoredAt == 0) {
			isUnknownType = true;
		}
		// 背景色
		Drawable drawable = ImageUtil.getTintedDrawable(
			context,
			R.drawable.bg_message_text,
			ResourceUtil.getAttribute(context, "ChatBalloonBgDeleteColor"));
		viewHolder.messageLayout.setBackground(drawable);
		viewHolder.messageContent.setVisibility(View.GONE);
		viewHolder.deleteIcon.setVisibility(isUnknownType ? View.GONE : View.VISIBLE);
		viewHolder.unknownIcon.setVisibility(isUnknownType ? View.VISIBLE : View.GONE);
	}

	/**
	 * その他情報の表示をします
	 */
	private void setDetails() {
		// 送信日時を表示
		viewHolder.createTimeTextView.setText(
			ResourceUtil.getString(
				context,
				"format_message_recieve_date_time",
				null,
				Collections.singletonList(message.createdAt)));

		// 特殊なメッセージの表示を行う
		if (message.deletedAt != 0 || message.censoredAt != 0) {
			// 削除されてるメッセージ
			viewHolder.descriptionTextView.setText(
				message.censoredAt != 0
					? R.string.chat_info_deleted_admin
					: R.string.chat_info_deleted_owner);
			// When both deletedAt and censoredAt are set, the censored text is the one shown,
			// because censoredAt is tested first.
			viewHolder.descriptionTextView.setVisibility(View.VISIBLE);
		} else if (isUnknownType) {
			// 不明なメッセージタイプ
			viewHolder.descriptionTextView.setText(R.string.chat_format_unknown_type);
			viewHolder.descriptionTextView.setVisibility(View.VISIBLE);
		} else if (message.type == 4) {
			// 引用メッセージ
			String name = quoteOrigin != null
				? quoteOrigin.name
				: ResourceUtil.getString(context, "format_name_unknown", null);
			// If the quoted character is not known, the format_name_unknown string is used in
			// place of a name.
			viewHolder.descriptionTextView.setText(
				ResourceUtil.getString(context, "chat_info_quoted", Collections.singletonList(name)));
			viewHolder.descriptionTextView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.descriptionTextView.setVisibility(View.GONE);
		}

		// Read marks apply only to tell rooms. The read icon shows only when the message is not
		// removed and talkPartnerReadSeqNum is at least seqNum. For example, a read position of 10
		// shows the icon for seqNum 9 and hides it for seqNum 12.
		if (chatRoom.type.equals("tell")) {
			// 既読表示
			if (showAlreadyReadLine) {
				// talkPartner's portrait is read here, so a tell row that shows the read line
				// needs a non-null partner.
				ImageUtil.loadImage(
					context,
					viewHolder.partnerImageView,
					UrlProvider.getInstance().getCharacterFaceImage(context, talkPartner.portrait),
					R.drawable.ic_face_none,
					null);
				viewHolder.alreadyReadLine.setVisibility(View.VISIBLE);
			} else {
				viewHolder.alreadyReadLine.setVisibility(View.GONE);
			}
			// 既読アイコンを表示
			viewHolder.alreadyReadIcon.setVisibility(
				(message.deletedAt != 0 || message.censoredAt != 0)
					|| (talkPartnerReadSeqNum == null || talkPartnerReadSeqNum < message.seqNum)
					? View.GONE : View.VISIBLE);
		} else {
			viewHolder.alreadyReadIcon.setVisibility(View.GONE);
		}

		// This runs last, so the stamp background it picks replaces the one set in setMessage.
		displayDetails();
	}

	/**
	 * 詳細をフラグに従って表示します
	 */
	private void displayDetails() {
		// Only a visible stamp changes its background here: the open color when details are shown,
		// transparent otherwise. Other types keep the background from setMessage.
		if (message.type == 2 && (message.deletedAt == 0 && message.censoredAt == 0)) {
			if (shouldDisplayDetails) {
				viewHolder.messageLayout.setBackground(
					ImageUtil.getTintedDrawable(
						context,
						R.drawable.bg_message_text,
						ResourceUtil.getAttribute(context, "ChatBalloonBgStampOpenColor")));
			} else {
				Drawable wrapDrawable = DrawableCompat.wrap(
					ContextCompat.getDrawable(context, R.drawable.bg_message_text));
				DrawableCompat.setTint(wrapDrawable, Color.TRANSPARENT);
				viewHolder.messageLayout.setBackground(wrapDrawable);
			}
		}
		// The details area follows the flag for every message type.
		viewHolder.detailsLayout.setVisibility(shouldDisplayDetails ? View.VISIBLE : View.GONE);
	}

	/**
	 * リスナーの設定を行います
	 */
	private void setListeners() {
		viewHolder.messageLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is flipped before the room type is checked, so it changes on every
				// click, even where displayDetails is not called. For room types other than tell
				// and party, the flip is all that happens.
				shouldDisplayDetails = !shouldDisplayDetails;
				switch (chatRoom.type) {
					case "tell":
						displayDetails();
						listRowListener.onClickMessage(message);
						break;
					case "party":
						// ステッカーや削除されていないメッセージのみ選択可能にする
						if (isUnknownType
							|| (message.deletedAt != 0 || message.censoredAt != 0)) {
							displayDetails();
							listRowListener.onClickMessage(message);
						} else {
							// メッセージ詳細画面に遷移させる
							if (listRowListener != null) {
								// A normal party message opens the message info screen and passes
								// along the row's date label, instead of toggling details in
								// place.
								listRowListener.onNavigateToMessageInfo(message, dateLabel);
							}
						}
						break;
				}
			}
		});

		// The long-press menu is set up only when a listener, the message and its sender are all
		// present. Otherwise a long press has no handler here.
		if (listRowListener != null && message != null && messageSender != null) {
			chatMessageMenu = new ChatMessageMenu(context, viewHolder.messageLayout);
			chatMessageMenu.setup(message, messageSender);
			viewHolder.messageLayout.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					// The item listener is attached again on every long press, before the menu is
					// shown.
					chatMessageMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							onOptionsMenuItemClick(item);
							// Returning true marks the menu item as handled.
							return true;
						}
					});
					chatMessageMenu.show();
					return true;
				}
			});
		}

		// A new link movement method is bound on every layout pass, so taps on links in the text
		// go to linkMovementListener.
		SightLinkMovementMethod linkMovementMethod =
			new SightLinkMovementMethod(context, viewHolder.messageLayout, linkMovementListener);
		viewHolder.messageTextView.setMovementMethod(linkMovementMethod);
	}

	/**
	 * メッセージオプションのメニューを選択した時のメソッドです
	 *
	 * @param item 選択されたメニュー
	 */
	private void onOptionsMenuItemClick(MenuItem item) {
		// Hide, delete and quote pass the message to the listener and do nothing if there is none.
		// Copy works without a listener.
		switch (item.getItemId()) {
			case R.id.hide:
				if (listRowListener != null) {
					listRowListener.confirmHideMessage(message);
				}
				break;
			case R.id.delete:
				if (listRowListener != null) {
					listRowListener.confirmDeleteMessage(message);
				}
				break;
			case R.id.quote:
				if (listRowListener != null) {
					listRowListener.onQuoteMessage(message);
				}
				break;
			case R.id.copy:
				ClipboardManager clipboard =
					(ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
				// Copies the text view's current text as plain text under the label Copied Text,
				// then shows a short toast.
				ClipData clip = ClipData.newPlainText(
					"Copied Text", viewHolder.messageTextView.getText().toString());
				clipboard.setPrimaryClip(clip);
				ToastUtil.defaultToast(
					context, context.getString(R.string.popup_message_copy_clipboard), Toast.LENGTH_SHORT);
				break;
			default:
				break;
		}
	}
}
