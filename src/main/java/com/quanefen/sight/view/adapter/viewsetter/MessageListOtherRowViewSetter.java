/*
 * Binds one chat message from another character into a row's view holder: the constructor only
 * stores its inputs, and setLayout must then be called once to fill the row. setLayout first
 * derives the masking flags from the sender, then sets the name, portrait, message body by type,
 * the details line and the listeners, in that order. setMessage sets isUnknownType, which
 * setDetails and the "others" menu read later, so body binding must come before details. After
 * binding, clicks toggle shouldDisplayDetails, and the mute menu flips isMasked by reading which
 * views are currently visible.
 */
package com.quanefen.sight.view.adapter.viewsetter;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.quanefen.sight.DataStorage;
import com.quanefen.sight.R;
import com.quanefen.sight.common.UrlProvider;
import com.quanefen.sight.common.ui.app.ChatMessageMenu;
import com.quanefen.sight.common.ui.app.SightLinkMovementMethod;
import com.quanefen.sight.common.util.ResourceUtil;
import com.quanefen.sight.common.util.ToastUtil;
import com.quanefen.sight.dto.AddressBookDto;
import com.quanefen.sight.dto.MessageListDto;
import com.quanefen.sight.dto.app.SightStamp;
import com.quanefen.sight.view.adapter.MessageListAdapter;
import com.quanefen.sight.view.adapter.viewholder.MessageListOtherViewHolder;
import com.quanefen.sight.view.util.ImageUtil;

import java.util.Collections;

import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.collections4.Predicate;

public class MessageListOtherRowViewSetter {

    private final Context context;
    private final MessageListAdapter.MessageListRowListener listRowListener;
    private final SightLinkMovementMethod.LinkMovementListener linkMovementListener;
    private final MessageListOtherViewHolder viewHolder;
    private final String chatRoomType;
    private final MessageListDto.Message message;
    /**
     * Sender of the message; null means the character is not known, and every view branch then
     * falls back to an "unknown" name or a blank portrait.
     */
    private final AddressBookDto.Character messageSender;
    /**
     * Character whose message was quoted; only read for type 4 rows, and may be null, in which
     * case a fallback name is shown.
     */
    private final AddressBookDto.Character quoteOrigin;
    private final Boolean showCharacterImage;
    /**
     * Whether the time/description block is expanded; starts from the caller's value and is
     * flipped by each click on the message bubble.
     */
    private boolean shouldDisplayDetails;

    /**
     * Created in setListeners and reused by the long-click handler and by
     * toggleBlockedMessageDisplay, so it must exist before any mute toggle runs.
     */
    private ChatMessageMenu chatMessageMenu;
    /**
     * True when the body is hidden behind the mute icon; set from block/blacklist status in
     * setLayout and later flipped locally by the mute menu.
     */
    private boolean isMasked = false;
    private boolean isBlocked = false;
    private boolean isBlackList = false;
    private boolean isFavorited = false;
    /**
     * Set only by setMessage for an unrecognised type; colours the time line as deleted and drops
     * the report entry from the "others" dialog.
     */
    private boolean isUnknownType = false;

    public MessageListOtherRowViewSetter(
            Context context,
            MessageListAdapter.MessageListRowListener listRowListener,
            SightLinkMovementMethod.LinkMovementListener linkMovementListener,
            MessageListOtherViewHolder viewHolder,
            String chatRoomType,
            MessageListDto.Message message,
            AddressBookDto.Character messageSender,
            AddressBookDto.Character quoteOrigin,
            boolean showCharacterImage,
            boolean shouldDisplayDetails) {
        this.context = context;
        this.listRowListener = listRowListener;
        this.linkMovementListener = linkMovementListener;
        this.viewHolder = viewHolder;
        this.chatRoomType = chatRoomType;
        this.message = message;
        this.messageSender = messageSender;
        this.quoteOrigin = quoteOrigin;
        this.showCharacterImage = showCharacterImage;
        this.shouldDisplayDetails = shouldDisplayDetails;

        // An unknown sender is reported at once, with the cid read from the message data as
        // MessageDataUser, so the listener can resolve the character.
        if (messageSender == null) {
            listRowListener.onDetectUnregisteredCharacter(((MessageListDto.MessageDataUser) message.data).cid);
        }
    }

    public void setLayout() {
        // With no sender all four flags keep their false defaults, so an unknown character's
        // message is never masked.
        if (messageSender != null) {
            isBlocked = messageSender.isBlocked;
            isBlackList = messageSender.isBlackList;
            // Blocked and blacklisted are treated alike for display: either one masks the body.
            isMasked = messageSender.isBlocked || messageSender.isBlackList;
            isFavorited = messageSender.isFavorited;
        }

        // The order matters: setMessage sets isUnknownType, which setDetails reads when choosing
        // the time colour.
        setCharacterName();
        setCharacterImage();
        setMessage();
        setDetails();
        setListeners();
    }

    private void setCharacterName() {
        // Only "tell" and "party" are handled; any other room type leaves the name view as it was.
        switch (chatRoomType) {
            case "tell":
                viewHolder.characterNameTextView.setVisibility(View.GONE);
                break;

            case "party":
                String characterName = messageSender != null
                        ? messageSender.name
                        : ResourceUtil.getString(context, "format_name_unknown", null);
                // The name follows the portrait flag, so a row with no portrait gets neither name
                // nor image.
                viewHolder.characterNameTextView.setText(showCharacterImage ? characterName : "");
                viewHolder.characterNameTextView.setVisibility(showCharacterImage ? View.VISIBLE : View.GONE);
                break;
        }
    }

    private void setCharacterImage() {
        if (showCharacterImage) {
            viewHolder.characterImageView.setVisibility(View.VISIBLE);
            // An unknown sender gets the blank face drawable instead of a loaded portrait.
            if (messageSender == null) {
                viewHolder.characterImageView.setImageResource(R.drawable.ic_face_none);
            } else {
                ImageUtil.loadResizedImage(
                        context,
                        viewHolder.characterImageView,
                        UrlProvider.getInstance().getCharacterFaceImage(context, messageSender.portrait),
                        ImageUtil.TAG_CHARACTER,
                        R.drawable.ic_face_none,
                        null
                );
            }
            // The handler runs for every touch event the view receives, not only for a finished
            // tap, and returning false leaves the event unconsumed so normal touch handling goes
            // on.
            viewHolder.characterImageView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (messageSender != null) {
                        listRowListener.onCharacterIconClick(messageSender);
                    }
                    return false;
                }
            });
        } else {
            // INVISIBLE rather than GONE keeps the portrait's space in the layout while hiding it.
            viewHolder.characterImageView.setVisibility(View.INVISIBLE);
        }
    }

    private void setMessage() {
        // Message types: 2 = stamp, 3 = text, 4 = quote
        switch (message.type) {
            case 3:
                setText();
                break;
            case 4:
                setQuote();
                break;
            case 2:
                setStamp();
                break;
            default:
                // The flag is set before setUnknownType so later steps see it.
                isUnknownType = true;
                setUnknownType();
                break;
        }
    }

    private void setStamp() {
        viewHolder.stampImageView.setVisibility(View.VISIBLE);
        viewHolder.messageTextView.setVisibility(View.GONE);
        viewHolder.quoteIcon.setVisibility(View.GONE);

        // Looks up the stamp whose key matches the message subType; find returns null when nothing
        // matches.
        SightStamp stamp = IterableUtils.find(DataStorage.getInstance().getChatStamps(), new Predicate<SightStamp>() {
            @Override
            public boolean evaluate(SightStamp object) {
                return object.key == message.subType;
            }
        });
        if (message.deletedAt == 0 && message.censoredAt == 0) {
            // A missing stamp falls back to the "ChatStampNullImage" theme attribute, which is
            // resolved to a drawable resource id.
            int imagePath = ResourceUtil.getAttribute(context, stamp != null ? stamp.image : "ChatStampNullImage");
            viewHolder.stampImageView.setImageDrawable(ContextCompat.getDrawable(context, imagePath));
            if (!isMasked) {
                Drawable stampDisplayBg = DrawableCompat.wrap(ContextCompat.getDrawable(context, R.drawable.bg_message_text));
                // Tinting with 0 (all ARGB channels zero) makes the bubble fully transparent, so
                // the stamp shows with no balloon behind it.
                DrawableCompat.setTint(stampDisplayBg, 0);
                viewHolder.messageLayout.setBackground(stampDisplayBg);
                viewHolder.messageContent.setVisibility(View.VISIBLE);
                viewHolder.muteIcon.setVisibility(View.GONE);
                viewHolder.messageTextView.setVisibility(View.GONE);
            } else {
                // A masked stamp gets the block balloon colour, its content is hidden and the mute
                // icon is shown.
                viewHolder.messageLayout.setBackground(ImageUtil.getTintedDrawable(context, R.drawable.bg_message_text, ResourceUtil.getAttribute(context, "ChatBalloonBgBlockColor")));
                viewHolder.messageTextView.setTextColor(ResourceUtil.getColor(context, "ChatMessageTxtBlockColor"));
                viewHolder.messageContent.setVisibility(View.GONE);
                viewHolder.muteIcon.setVisibility(View.VISIBLE);
            }
            viewHolder.deleteIcon.setVisibility(View.GONE);
        } else {
            // Deleted or censored stamps get the delete colour and icon, and the stamp image is
            // not set here.
            viewHolder.messageLayout.setBackground(ImageUtil.getTintedDrawable(context, R.drawable.bg_message_text, ResourceUtil.getAttribute(context, "ChatBalloonBgDeleteColor")));
            viewHolder.messageTextView.setTextColor(ResourceUtil.getColor(context, "ChatMessageTxtDeleteColor"));
            viewHolder.messageContent.setVisibility(View.GONE);
            viewHolder.muteIcon.setVisibility(View.GONE);
            viewHolder.deleteIcon.setVisibility(View.VISIBLE);
        }
        viewHolder.unknownIcon.setVisibility(View.GONE);
    }

    private void setText() {
        viewHolder.stampImageView.setVisibility(View.GONE);
        viewHolder.messageTextView.setVisibility(View.VISIBLE);
        viewHolder.quoteIcon.setVisibility(View.GONE);

        // Type 3 data is expected to be MessageDataText.
        MessageListDto.MessageDataText messageData = (MessageListDto.MessageDataText) message.data;
        viewHolder.messageTextView.setText(messageData.text);

        String backgroundColorAttr;
        // Deletion or censorship outranks blocking: for example, a blocked sender's deleted
        // message gets ChatBalloonBgDeleteColor, not the block colour.
        if (message.deletedAt == 0 && message.censoredAt == 0) {
            backgroundColorAttr = !isBlocked && !isBlackList ? "ChatBalloonBgOtherColor" : "ChatBalloonBgBlockColor";
        } else {
            backgroundColorAttr = "ChatBalloonBgDeleteColor";
        }
        viewHolder.messageLayout.setBackground(
                ImageUtil.getTintedDrawable(
                        context,
                        R.drawable.bg_message_text,
                        ResourceUtil.getAttribute(context, backgroundColorAttr)
                )
        );

        String messageTextColorAttr;
        // Text colour uses the same three-way choice as the background, so a live message from a
        // blacklisted sender gets ChatMessageTxtBlockColor.
        if (message.deletedAt == 0 && message.censoredAt == 0) {
            messageTextColorAttr = !isBlocked && !isBlackList ? "ChatMessageTxtBaseColor" : "ChatMessageTxtBlockColor";
        } else {
            messageTextColorAttr = "ChatMessageTxtDeleteColor";
        }
        viewHolder.messageTextView.setTextColor(ResourceUtil.getColor(context, messageTextColorAttr));

        // For a live message the mute icon and content are exact opposites, driven by isMasked;
        // toggleBlockedMessageDisplay later relies on that pairing.
        if (message.deletedAt == 0 && message.censoredAt == 0) {
            viewHolder.muteIcon.setVisibility(isMasked ? View.VISIBLE : View.GONE);
            viewHolder.messageContent.setVisibility(isMasked ? View.GONE : View.VISIBLE);
            viewHolder.deleteIcon.setVisibility(View.GONE);
            viewHolder.unknownIcon.setVisibility(View.GONE);
        } else {
            viewHolder.messageContent.setVisibility(View.GONE);
            viewHolder.muteIcon.setVisibility(View.GONE);
            viewHolder.deleteIcon.setVisibility(View.VISIBLE);
            viewHolder.unknownIcon.setVisibility(View.GONE);
        }
    }

    private void setQuote() {
        viewHolder.stampImageView.setVisibility(View.GONE);
        viewHolder.messageTextView.setVisibility(View.VISIBLE);
        viewHolder.quoteIcon.setVisibility(View.VISIBLE);

        // Type 4 data is expected to be MessageDataQuote; only its text is shown here, and the
        // origin's name goes into the description in setDetails.
        MessageListDto.MessageDataQuote messageData = (MessageListDto.MessageDataQuote) message.data;
        viewHolder.messageTextView.setText(messageData.text);

        String backgroundColorAttr;
        // Same rule as setText, but live unmasked quotes use the quote balloon colour.
        if (message.deletedAt == 0 && message.censoredAt == 0) {
            backgroundColorAttr = !isBlocked && !isBlackList
                    ? "ChatBalloonBgQuoteColor"
                    : "ChatBalloonBgBlockColor";
        } else {
            backgroundColorAttr = "ChatBalloonBgDeleteColor";
        }
        viewHolder.messageLayout.setBackground(
                ImageUtil.getTintedDrawable(
                        context,
                        R.drawable.bg_message_text,
                        ResourceUtil.getAttribute(context, backgroundColorAttr)
                )
        );

        String messageTextColorAttr;
        if (message.deletedAt == 0 && message.censoredAt == 0) {
            messageTextColorAttr = !isBlocked && !isBlackList
                    ? "ChatMessageTxtQuoteColor"
                    : "ChatMessageTxtBlockColor";
        } else {
            messageTextColorAttr = "ChatMessageTxtDeleteColor";
        }
        viewHolder.messageTextView.setTextColor(ResourceUtil.getColor(context, messageTextColorAttr));
        // The quote icon takes the same colour as the text, so it also turns grey when the quote
        // is deleted or blocked.
        viewHolder.quoteIcon.setTextColor(ResourceUtil.getColor(context, messageTextColorAttr));

        // Same visibility rule as setText: deleted or censored shows the delete icon, otherwise
        // isMasked picks between mute icon and content.
        if (message.deletedAt == 0 && message.censoredAt == 0) {
            viewHolder.muteIcon.setVisibility(isMasked ? View.VISIBLE : View.GONE);
            viewHolder.messageContent.setVisibility(isMasked ? View.GONE : View.VISIBLE);
            viewHolder.deleteIcon.setVisibility(View.GONE);
            viewHolder.unknownIcon.setVisibility(View.GONE);
        } else {
            viewHolder.messageContent.setVisibility(View.GONE);
            viewHolder.muteIcon.setVisibility(View.GONE);
            viewHolder.deleteIcon.setVisibility(View.VISIBLE);
            viewHolder.unknownIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Colours unknown types as deleted unless masked, so an unreadable message looks disabled.
     * Stamp and text visibility are left as they were.
     */
    private void setUnknownType() {
        viewHolder.messageLayout.setBackground(
                ImageUtil.getTintedDrawable(
                        context,
                        R.drawable.bg_message_text,
                        ResourceUtil.getAttribute(context, isMasked ? "ChatBalloonBgBlockColor" : "ChatBalloonBgDeleteColor")
                )
        );
        viewHolder.messageTextView.setTextColor(ResourceUtil.getColor(context, isMasked ? "ChatMessageTxtBlockColor" : "ChatMessageTxtDeleteColor"));

        viewHolder.quoteIcon.setVisibility(View.GONE);

        // A live unknown message shows the unknown icon only when not masked; masking takes
        // precedence over it.
        if (message.deletedAt == 0 && message.censoredAt == 0) {
            if (isMasked) {
                viewHolder.muteIcon.setVisibility(View.VISIBLE);
                viewHolder.messageContent.setVisibility(View.GONE);
                viewHolder.deleteIcon.setVisibility(View.GONE);
                viewHolder.unknownIcon.setVisibility(View.GONE);
            } else {
                viewHolder.muteIcon.setVisibility(View.GONE);
                viewHolder.messageContent.setVisibility(View.GONE);
                viewHolder.deleteIcon.setVisibility(View.GONE);
                viewHolder.unknownIcon.setVisibility(View.VISIBLE);
            }
        } else {
            viewHolder.messageContent.setVisibility(View.GONE);
            viewHolder.muteIcon.setVisibility(View.GONE);
            viewHolder.deleteIcon.setVisibility(View.VISIBLE);
            viewHolder.unknownIcon.setVisibility(View.GONE);
        }
    }

    private void setDetails() {
        // The creation time is passed as the single format argument of the receive-time string.
        viewHolder.createTimeTextView.setText(ResourceUtil.getString(context, "format_message_recieve_date_time",
                null, Collections.singletonList(message.createdAt)));

        switch (message.type) {
            case 3:
                // Admin censorship is checked before owner deletion, so a message with both set
                // shows the admin text.
                if (message.censoredAt != 0) {
                    viewHolder.descriptionTextView.setText(R.string.chat_info_deleted_admin);
                    viewHolder.descriptionTextView.setVisibility(View.VISIBLE);
                } else if (message.deletedAt != 0) {
                    viewHolder.descriptionTextView.setText(R.string.chat_info_deleted_owner);
                    viewHolder.descriptionTextView.setVisibility(View.VISIBLE);
                } else {
                    // The muted text is always set but only shown when masked, so the mute menu
                    // can reveal it just by changing visibility.
                    viewHolder.descriptionTextView.setText(R.string.chat_info_muted);
                    if (isMasked) {
                        viewHolder.descriptionTextView.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.descriptionTextView.setVisibility(View.GONE);
                    }
                }
                break;

            case 4:
                // Quotes always show a description line: muted text when masked, else "quoted
                // from" the origin.
                if (message.deletedAt == 0 && message.censoredAt == 0) {
                    if (isMasked) {
                        viewHolder.descriptionTextView.setText(R.string.chat_info_muted);
                    } else {
                        // A null origin uses the localized unknown-name string as the name.
                        String name = quoteOrigin != null
                                ? quoteOrigin.name
                                : ResourceUtil.getString(context, "format_name_unknown", null);
                        viewHolder.descriptionTextView.setText(ResourceUtil.getString(context, "chat_info_quoted",
                                Collections.singletonList(name)));
                    }
                } else {
                    viewHolder.descriptionTextView.setText(
                            message.censoredAt != 0 ? R.string.chat_info_deleted_admin : R.string.chat_info_deleted_owner
                    );
                }
                viewHolder.descriptionTextView.setVisibility(View.VISIBLE);
                break;

            case 2:
                if (message.censoredAt != 0) {
                    viewHolder.descriptionTextView.setText(R.string.chat_info_deleted_admin);
                    viewHolder.descriptionTextView.setVisibility(View.VISIBLE);
                } else if (message.deletedAt != 0) {
                    viewHolder.descriptionTextView.setText(R.string.chat_info_deleted_owner);
                    viewHolder.descriptionTextView.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.descriptionTextView.setText(R.string.chat_info_muted);
                    if (isMasked) {
                        viewHolder.descriptionTextView.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.descriptionTextView.setVisibility(View.GONE);
                    }
                }
                break;

            // Unknown types always show a description: deletion reason, muted, or the unknown-type
            // text.
            default:
                if (message.censoredAt != 0) {
                    viewHolder.descriptionTextView.setText(R.string.chat_info_deleted_admin);
                } else if (message.deletedAt != 0) {
                    viewHolder.descriptionTextView.setText(R.string.chat_info_deleted_owner);
                } else {
                    if (isMasked) {
                        viewHolder.descriptionTextView.setText(R.string.chat_info_muted);
                    } else {
                        viewHolder.descriptionTextView.setText(R.string.chat_format_unknown_type);
                    }
                }
                viewHolder.descriptionTextView.setVisibility(View.VISIBLE);
                break;
        }

        String textColorAttr;
        // Masking wins over every other state. For example, an unknown-type, live, unmasked
        // message gets ChatTimeTxtDeleteColor, while the same message from a blocked sender gets
        // ChatTimeTxtBlockColor.
        if (isMasked) {
            textColorAttr = "ChatTimeTxtBlockColor";
        } else if (message.deletedAt == 0 && message.censoredAt == 0 && !isUnknownType) {
            textColorAttr = "ChatTimeTxtBaseColor";
        } else {
            textColorAttr = "ChatTimeTxtDeleteColor";
        }
        // Description and time share one colour so the details block reads as one unit.
        viewHolder.descriptionTextView.setTextColor(ResourceUtil.getColor(context, textColorAttr));
        viewHolder.createTimeTextView.setTextColor(ResourceUtil.getColor(context, textColorAttr));

        // Runs last so the stamp background chosen there replaces the one set by setStamp.
        displayDetails();
    }

    /**
     * Applies shouldDisplayDetails to the view; used both at bind time and on every bubble click.
     */
    private void displayDetails() {
        // A message of type stamp will have the background colour changed only if it is not deleted, censored or blocked
        if (message.type == 2 && message.deletedAt == 0 && message.censoredAt == 0 && !isBlocked && !isBlackList) {
            if (shouldDisplayDetails) {
                // An expanded live stamp gets a visible balloon; collapsed, it goes back to the
                // transparent tint used in setStamp.
                viewHolder.messageLayout.setBackground(ImageUtil.getTintedDrawable(context, R.drawable.bg_message_text, ResourceUtil.getAttribute(context, "ChatBalloonBgStampOpenColor")));
            } else {
                Drawable stampDisplayBg = DrawableCompat.wrap(ContextCompat.getDrawable(context, R.drawable.bg_message_text));
                DrawableCompat.setTint(stampDisplayBg, 0);
                viewHolder.messageLayout.setBackground(stampDisplayBg);
            }
        }

        viewHolder.detailsLayout.setVisibility(shouldDisplayDetails ? View.VISIBLE : View.GONE);
    }

    private void setListeners() {
        viewHolder.messageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // State is flipped before redrawing so displayDetails sees the new value; the
                // listener is told afterwards.
                shouldDisplayDetails = !shouldDisplayDetails;
                displayDetails();

                listRowListener.onClickMessage(message);
            }
        });

        // A new menu is built on each setLayout, set up for this message and sender.
        chatMessageMenu = new ChatMessageMenu(context, viewHolder.messageLayout);
        chatMessageMenu.setup(message, messageSender);
        viewHolder.messageLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The item listener is set again on each long press, just before the menu is
                // shown.
                chatMessageMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        onOptionsMenuItemClick(item);
                        return true;
                    }
                });
                chatMessageMenu.show();
                // Returning true consumes the long press, so the click toggle above does not also
                // fire.
                return true;
            }
        });

        // Link taps in the message text are handled by SightLinkMovementMethod with the bubble as
        // its anchor and the supplied link listener.
        SightLinkMovementMethod sightLinkMovementMethod = new SightLinkMovementMethod(context, viewHolder.messageLayout, linkMovementListener);
        viewHolder.messageTextView.setMovementMethod(sightLinkMovementMethod);
    }

    /**
     * Dispatches popup menu choices: quote, hide and report go to the row listener, while copy and
     * mute are handled in this class.
     */
    private void onOptionsMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.quote:
                listRowListener.onQuoteMessage(message);
                break;
            case R.id.copy:
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the text as it is currently shown in the text view.
                ClipData clip = ClipData.newPlainText("Copied Text", viewHolder.messageTextView.getText().toString());
                clipboard.setPrimaryClip(clip);
                ToastUtil.defaultToast(context, context.getString(R.string.popup_message_copy_clipboard), Toast.LENGTH_SHORT);
                break;
            // Mute and unmute share one path: it toggles the local display only and calls no
            // listener.
            case R.id.mute:
            case R.id.unmute:
                switch (message.type) {
                    case 3:
                        toggleBlockedMessageDisplay();
                        // For text, the description (already holding the muted string from
                        // setDetails) is shown exactly when the content is hidden.
                        viewHolder.descriptionTextView.setVisibility(viewHolder.messageContent.getVisibility() != View.GONE ? View.GONE : View.VISIBLE);
                        break;
                    case 4:
                        toggleBlockedMessageDisplay();
                        if (viewHolder.messageContent.getVisibility() == View.GONE) {
                            viewHolder.descriptionTextView.setText(R.string.chat_info_muted);
                        } else {
                            // A null quote origin gives an empty name here, unlike setDetails,
                            // which uses the unknown-name string.
                            String name = quoteOrigin != null ? quoteOrigin.name : "";
                            viewHolder.descriptionTextView.setText(ResourceUtil.getString(context, "chat_info_quoted",
                                    Collections.singletonList(name)));
                        }
                        break;
                    case 2:
                        toggleBlockedMessageDisplay();
                        // For stamps, the image and description trade places: content visible
                        // shows the stamp, hidden shows the muted description.
                        if (viewHolder.messageContent.getVisibility() == View.VISIBLE) {
                            viewHolder.stampImageView.setVisibility(View.VISIBLE);
                            viewHolder.descriptionTextView.setVisibility(View.GONE);
                        } else {
                            viewHolder.stampImageView.setVisibility(View.GONE);
                            viewHolder.descriptionTextView.setVisibility(View.VISIBLE);
                        }
                        break;
                }
                break;
            case R.id.hide:
                listRowListener.confirmHideMessage(message);
                break;
            case R.id.others:
                // Live, known-type messages get five entries including report; others get four, so
                // index 3 means report in the first list and cancel in the second.
                CharSequence[] items = (!isUnknownType && message.deletedAt == 0 && message.censoredAt == 0)
                        ? new CharSequence[]{
                        context.getString(R.string.command_address_copy),
                        context.getString(!isFavorited ? R.string.command_address_favorite_add : R.string.command_address_favorite_remove),
                        context.getString(!isBlocked ? R.string.command_block : R.string.command_unblock),
                        context.getString(R.string.command_report_message),
                        context.getString(R.string.common_button_cancel)
                }
                        : new CharSequence[]{
                        context.getString(R.string.command_address_copy),
                        context.getString(!isFavorited ? R.string.command_address_favorite_add : R.string.command_address_favorite_remove),
                        context.getString(!isBlocked ? R.string.command_block : R.string.command_unblock),
                        context.getString(R.string.common_button_cancel)
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel has no case (index 4, or 3 in the short list), so choosing it
                        // runs no action here. Cases 0 to 2 act on the sender.
                        switch (which) {
                            case 0:
                                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                                // Copies the sender's name, not the message text.
                                ClipData clip = ClipData.newPlainText("Copied Text", messageSender.name);
                                clipboard.setPrimaryClip(clip);
                                ToastUtil.defaultToast(context, context.getString(R.string.popup_message_copy_clipboard), Toast.LENGTH_SHORT);
                                break;
                            case 1:
                                listRowListener.toggleFavoriteStatus(messageSender);
                                break;
                            case 2:
                                listRowListener.onToggleBlockStatus(messageSender);
                                break;
                            case 3:
                                // The same test that built the list is repeated, so index 3 only
                                // reports when the list actually holds the report entry.
                                if (!isUnknownType && message.deletedAt == 0 && message.censoredAt == 0) {
                                    listRowListener.onReport(message);
                                }
                                break;
                        }
                    }
                });
                builder.show();
                break;
        }
    }

    private void toggleBlockedMessageDisplay() {
        // The new mask state is derived from the view, not from the flag: visible content becomes
        // masked. For example, content VISIBLE gives isMasked true, content GONE and mute icon
        // VISIBLE.
        isMasked = viewHolder.messageContent.getVisibility() == View.VISIBLE;
        viewHolder.messageContent.setVisibility(isMasked ? View.GONE : View.VISIBLE);
        viewHolder.muteIcon.setVisibility(isMasked ? View.VISIBLE : View.GONE);
        // Keeps the menu's mute/unmute choice in step with what the row now shows.
        chatMessageMenu.setMute(isMasked);
    }

}
