/*
 * Renders one temporary chat message into a MessageListTempViewHolder row and wires its
 * interactions. The constructor only stores the data, and nothing reaches the views until
 * setLayout runs. setLayout fills the status icons, the message body, the details captions and the
 * listeners, in that order. The int status (1, 2, 3) drives both the icon choice and the timeout
 * or error caption, while message.type (3 text, 4 quote, 2 stamp) selects how the body looks. Icon
 * taps and long-press menu choices pass the stored message to the MessageListRowListener, except
 * copy, which the class handles itself.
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
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.quanefen.sight.DataStorage;
import com.quanefen.sight.R;
import com.quanefen.sight.common.ui.app.ChatMessageMenu;
import com.quanefen.sight.common.ui.app.SightLinkMovementMethod;
import com.quanefen.sight.common.util.ResourceUtil;
import com.quanefen.sight.common.util.ToastUtil;
import com.quanefen.sight.dto.AddressBookDto;
import com.quanefen.sight.dto.ChatRoomDto;
import com.quanefen.sight.dto.MessageListDto;
import com.quanefen.sight.dto.app.SightStamp;
import com.quanefen.sight.view.adapter.MessageListAdapter;
import com.quanefen.sight.view.adapter.viewholder.MessageListTempViewHolder;
import com.quanefen.sight.view.util.ImageUtil;

import java.util.Collections;

import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.collections4.Predicate;

/**
 * ChatBalloon(Temporary)のViewSetter.
 */
@SuppressWarnings("FieldCanBeLocal")
public class MessageListTempRowViewSetter {
    /**
     * Stampのキーで使用するクラス.
     */
    private class StampKeyPredicate implements Predicate<SightStamp> {
        /**
         * Matches a stamp when its key equals the enclosing instance's message.subType, so it
         * reads the message field and can only be used after the constructor has run.
         */
        @Override
        public boolean evaluate(SightStamp object) {
            return object.key == message.subType;
        }
    }
    /** Context. */
    private final Context context;
    /** リストイベントリスナー. */
    private final MessageListAdapter.MessageListRowListener listRowListener;
    /** リンクイベントリスナー. */
    private final SightLinkMovementMethod.LinkMovementListener linkMovementListener;
    /** ViewHolder. */
    private final MessageListTempViewHolder viewHolder;
    /** 管理TEMP会話発言(ログのメッセージ). */
    private final MessageListDto.Message message;
    /** メッセージヘッダに表示するステータス. */
    private final int status;
    /** チャットルーム. */
    private final ChatRoomDto.ChatRoom chatRoom;
    /** 引用元表示. */
    private final AddressBookDto.Character quoteOrigin;
    /** メッセージメニュー. */
    private ChatMessageMenu chatMessageMenu;

    /**
     * コンストラクタではデータをセットし、コンテンツ設定はsetLayoutで行う.
     *
     * @param context Context.
     * @param listRowListener リストイベントリスナー.
     * @param linkMovementListener リンクイベントリスナー.
     * @param viewHolder ViewHolder.
     * @param message 表示対象のメッセージ.
     * @param status 表示対象の状態.
     * @param chatRoom チャットルーム.
     * @param quoteOrigin 引用元キャラクター(引用の場合のみ).
     */
    public MessageListTempRowViewSetter(Context context,
                                        MessageListAdapter.MessageListRowListener listRowListener,
                                        SightLinkMovementMethod.LinkMovementListener linkMovementListener,
                                        MessageListTempViewHolder viewHolder,
                                        MessageListDto.Message message,
                                        int status,
                                        ChatRoomDto.ChatRoom chatRoom,
                                        AddressBookDto.Character quoteOrigin) {
        // Only stores references, with no view work. quoteOrigin may be null, and setDetails then
        // falls back to an empty name.
        this.context = context;
        this.listRowListener = listRowListener;
        this.linkMovementListener = linkMovementListener;
        this.viewHolder = viewHolder;
        this.message = message;
        this.status = status;
        this.chatRoom = chatRoom;
        this.quoteOrigin = quoteOrigin;
    }

    /**
     * コンテンツ設定.
     */
    public void setLayout() {
        // Each step sets only some views, and default branches leave views as they are, so a
        // holder that was bound before keeps those earlier values wherever a branch changes
        // nothing.
        setStatusImage();
        setMessage();
        setDetails();
        setListeners();
    }

    /**
     * メッセージ前についているステータス表示を設定.
     */
    private void setStatusImage() {
        // The container is always shown, but the three icons inside it are switched only for
        // statuses 1 to 3.
        this.viewHolder.statusIconLayout.setVisibility(View.VISIBLE);

        switch (this.status) {
            case 1:
                // 送信中.
                this.viewHolder.sendChatIcon.setVisibility(View.VISIBLE);
                this.viewHolder.sendChatTimeoutIcon.setVisibility(View.GONE);
                this.viewHolder.sendChatNgIcon.setVisibility(View.GONE);
                break;
            case 2:
                // 送信タイムアウト.
                this.viewHolder.sendChatIcon.setVisibility(View.GONE);
                this.viewHolder.sendChatTimeoutIcon.setVisibility(View.VISIBLE);
                this.viewHolder.sendChatNgIcon.setVisibility(View.GONE);
                break;
            case 3:
                // 送信エラー.
                this.viewHolder.sendChatIcon.setVisibility(View.GONE);
                this.viewHolder.sendChatTimeoutIcon.setVisibility(View.GONE);
                this.viewHolder.sendChatNgIcon.setVisibility(View.VISIBLE);
                break;
            // For example, status 0 keeps whatever icon visibility an earlier setLayout on this
            // holder left behind.
            default:
                // アイコンの表示は変更しない.
                break;
        }
    }

    /**
     * メッセージ表示.
     *
     */
    private void setMessage() {
        // Typeに応じてリソースを分けるから.
        switch (this.message.type) {
            // A text message hides the stamp and quote icon and draws the text on the
            // base-coloured balloon. message.data must be a MessageDataText, or the cast throws
            // ClassCastException.
            case 3:
                // テキスト.
                this.viewHolder.stampImageView.setVisibility(View.GONE);
                this.viewHolder.messageTextView.setVisibility(View.VISIBLE);
                this.viewHolder.quoteIcon.setVisibility(View.GONE);

                MessageListDto.MessageDataText messageDataText = (MessageListDto.MessageDataText) this.message.data;
                this.viewHolder.messageTextView.setText(messageDataText.text);
                this.viewHolder.messageTextView.setTextColor(ResourceUtil.getColor(this.context, "ChatMessageTxtBaseColor"));
                Drawable baseDrawable = ImageUtil.getTintedDrawable(this.context, R.drawable.bg_message_text,
                        ResourceUtil.getAttribute(this.context, "ChatBalloonBgMineColor"));
                this.viewHolder.messageLayout.setBackground(baseDrawable);
                this.viewHolder.messageContent.setVisibility(View.VISIBLE);
                break;
            case 4:
                // 引用.
                this.viewHolder.stampImageView.setVisibility(View.GONE);
                this.viewHolder.messageTextView.setVisibility(View.VISIBLE);
                this.viewHolder.quoteIcon.setVisibility(View.VISIBLE);

                // A quote uses the same balloon drawable but with quote text and background
                // colours and a visible quote icon. message.data must be a MessageDataQuote.
                MessageListDto.MessageDataQuote messageQuote = (MessageListDto.MessageDataQuote) this.message.data;
                this.viewHolder.messageTextView.setText(messageQuote.text);
                this.viewHolder.messageTextView.setTextColor(ResourceUtil.getColor(this.context, "ChatMessageTxtQuoteColor"));
                Drawable quoteDrawable = ImageUtil.getTintedDrawable(this.context, R.drawable.bg_message_text,
                        ResourceUtil.getAttribute(this.context, "ChatBalloonBgQuoteColor"));
                this.viewHolder.messageLayout.setBackground(quoteDrawable);
                this.viewHolder.messageContent.setVisibility(View.VISIBLE);
                break;
            case 2:
                // スタンプ.
                this.viewHolder.stampImageView.setVisibility(View.VISIBLE);
                this.viewHolder.messageTextView.setVisibility(View.GONE);
                this.viewHolder.quoteIcon.setVisibility(View.GONE);
                // Takes the first stamp in DataStorage whose key matches subType, or null if none
                // matches or the list is empty.
                SightStamp stampData = IterableUtils.find(DataStorage.getInstance().getChatStamps(),
                        new StampKeyPredicate());
                // The stamp's image value, turned into a string, is used as an attribute name to
                // resolve the drawable resource id. When no stamp matched, the
                // "ChatStampNullImage" attribute is used instead, so a missing stamp still shows
                // an image.
                int chatImageId = ResourceUtil.getAttribute(this.context,
                        stampData != null ? String.valueOf(stampData.image) : "ChatStampNullImage");
                this.viewHolder.stampImageView.setImageDrawable(ContextCompat.getDrawable(this.context, chatImageId));
                // A stamp being sent (status 1) gets a transparent balloon. Every other status
                // gets the tinted stamp background.
                if (this.status == 1) {
                    // 送信中の背景は透明にしておく.
                    Drawable transDrawable =
                            DrawableCompat.wrap(ContextCompat.getDrawable(this.context, R.drawable.bg_message_text));
                    DrawableCompat.setTint(transDrawable, Color.TRANSPARENT);
                    this.viewHolder.messageLayout.setBackground(transDrawable);
                } else {
                    this.viewHolder.messageLayout.setBackground(ImageUtil.getTintedDrawable(this.context, R.drawable.bg_message_text,
                            ResourceUtil.getAttribute(this.context, "ChatBalloonBgStampOpenColor")));
                }
                this.viewHolder.messageContent.setVisibility(View.VISIBLE);
                break;
            // Any other type leaves the text, stamp, quote icon, background and content visibility
            // as they were.
            default:
                break;
        }
    }

    /**
     * 発言内容の機能要素的な情報.
     */
    private void setDetails() {
        // ステータス的な情報を表示
        String messageId = "";
        // Only timeout (2) and error (3) produce a caption. For example, status 2 picks
        // "chat_info_send_timeout", and createdAt fills its single argument.
        switch (this.status) {
            case 2:
                messageId = "chat_info_send_timeout";
                break;
            case 3:
                messageId = "chat_info_send_error";
                break;
            default:
                break;
        }
        // An empty key means there is no caption, so the whole details area is hidden instead of
        // showing blank text.
        if (!messageId.isEmpty()) {
            this.viewHolder.createTimeTextView.setText(
                    ResourceUtil.getString(this.context, messageId, null,
                            Collections.singletonList(this.message.createdAt)));
            this.viewHolder.detailsLayout.setVisibility(View.VISIBLE);
        } else {
            this.viewHolder.detailsLayout.setVisibility(View.GONE);
        }

        // 引用による表示
        if (this.message.type == 4) {
            // If quoteOrigin is null the quoted caption is still shown, with an empty string as
            // the name.
            String quoteOriginText = "";

            if (this.quoteOrigin != null) {
                quoteOriginText = this.quoteOrigin.name;
            }

            this.viewHolder.descriptionTextView.setText(
                    ResourceUtil.getString(this.context, "chat_info_quoted",
                            Collections.singletonList(quoteOriginText)));
            this.viewHolder.descriptionTextView.setVisibility(View.VISIBLE);
        } else {
            // Non-quote messages hide the description, so a description from an earlier quote bind
            // does not stay visible.
            this.viewHolder.descriptionTextView.setVisibility(View.GONE);
        }
    }

    /**
     * 各種イベント系の設定.
     */
    private void setListeners() {
        // タイムアウト時のエラーアイコン.
        this.viewHolder.sendChatTimeoutIcon.setOnClickListener(new View.OnClickListener() {
            // The timeout icon asks the listener to confirm the send response. A null listener
            // makes the tap do nothing.
            @Override
            public void onClick(View v) {
                if (listRowListener != null) {
                    listRowListener.confirmSendMessageResponse(message);
                }
            }
        });

        // リトライ時のエラーアイコン
        this.viewHolder.sendChatNgIcon.setOnClickListener(new View.OnClickListener() {
            // The error icon asks the listener to resend the same message object.
            @Override
            public void onClick(View v) {
                if (listRowListener != null) {
                    listRowListener.onRetrySendMessage(message);
                }
            }
        });

        if (this.message != null) {
            // A new menu is built on each setLayout, anchored to the balloon and set up from this
            // message and its status, so the entries it offers follow the current status.
            this.chatMessageMenu = new ChatMessageMenu(this.context, this.viewHolder.messageLayout);
            this.chatMessageMenu.setupTemp(message, this.status);

            // 長押しでメッセージメニューを表示.
            this.viewHolder.messageLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The item handler is set again on every long press and only then is the menu
                    // shown. Each choice is sent to onOptionsMenuItemClick.
                    chatMessageMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            onOptionsMenuItemClick(item);
                            return true;
                        }
                    });
                    chatMessageMenu.show();
                    // Returning true consumes the long press, so no regular click fires after it.
                    return true;
                }
            });

            // Lets links in the message text respond to touches. Link events go to
            // linkMovementListener, with the balloon passed as the related view.
            SightLinkMovementMethod linkMovementMethod = new SightLinkMovementMethod(this.context,
                    this.viewHolder.messageLayout, this.linkMovementListener);
            this.viewHolder.messageTextView.setMovementMethod(linkMovementMethod);
        }
    }

    /**
     * メッセージの長押しによるポップアップメニューのメニュークリック時の処理.
     *
     * @param item MenuItem.
     */
    private void onOptionsMenuItemClick(MenuItem item) {
        // The menu item ids map to the same listener calls as the icons, plus copy and delete.
        // Unknown ids are ignored.
        switch (item.getItemId()) {
            case R.id.local_confirm:
                // 応答の確認.
                if (this.listRowListener != null) {
                    this.listRowListener.confirmSendMessageResponse(this.message);
                }
                break;
            case R.id.local_retry:
                // 再送信
                if (this.listRowListener != null) {
                    this.listRowListener.onRetrySendMessage(this.message);
                }
                break;
            case R.id.local_copy:
                // クリップボードにコピー.
                ClipboardManager clipboard =
                        (ClipboardManager) this.context.getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies whatever the text view currently holds. For a stamp message setMessage
                // never sets that text, so the copied value is text left from an earlier bind, or
                // empty.
                ClipData clip = ClipData.newPlainText("Copied Text", this.viewHolder.messageTextView.getText().toString());
                clipboard.setPrimaryClip(clip);
                // Confirms the copy with a short toast using the clipboard message string.
                ToastUtil.defaultToast(this.context, this.context.getString(R.string.popup_message_copy_clipboard), Toast.LENGTH_SHORT);
                break;
            case R.id.local_delete:
                // ローカルの一時メッセージを削除.
                if (this.listRowListener != null) {
                    // Asks the listener to remove the locally held temporary message. This class
                    // never changes its own views to reflect that.
                    this.listRowListener.onDeleteLocalTempMessage(this.message);
                }
                break;
            default:
                break;
        }
    }
}
