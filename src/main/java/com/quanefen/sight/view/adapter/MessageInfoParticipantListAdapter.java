/*
 * Backs a message-info list whose first row is a header showing one message and a participant
 * count, and whose other rows are the chat participants other than the message's sender. setInfo
 * resolves the sender (and, for quotes, the quoted character), removes the sender from the
 * participant list and stores the room and message. The header and row binders read those fields.
 * Adapter position 0 is the header, so row positions are shifted down by one to index the item
 * list. updateParticipants can later swap in a new list, filtered the same way.
 */
package com.quanefen.sight.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanefen.sight.R;
import com.quanefen.sight.common.ui.app.CharacterMenu;
import com.quanefen.sight.common.util.ResourceUtil;
import com.quanefen.sight.dto.AddressBookDto;
import com.quanefen.sight.dto.ChatRoomDto;
import com.quanefen.sight.dto.MessageListDto;
import com.quanefen.sight.view.adapter.viewholder.AddressBookViewHolder;
import com.quanefen.sight.view.adapter.viewholder.MessageListSelfViewHolder;
import com.quanefen.sight.view.adapter.viewsetter.AddressBookRowViewSetter;
import com.quanefen.sight.view.adapter.viewsetter.MessageListSelfRowViewSetter;
import com.quanefen.sight.view.util.ImageUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.collections4.Predicate;

public class MessageInfoParticipantListAdapter extends BaseRecyclerAdapter {

    private final Context context;
    private final OnClickListener onClickListener;
    private final String messageDateLabel;

    /**
     * Rows shown below the header; the sender is removed before the list is stored, and the header
     * count comes from its size.
     */
    private List<AddressBookDto.Character> participants;
    /**
     * Resolved by setInfo only for message types 2, 3 and 4; it stays null until then, so
     * updateParticipants filters nothing before setInfo.
     */
    private AddressBookDto.Character messageSender;
    private AddressBookDto.Character quoteOrigin;
    private ChatRoomDto.ChatRoom chatRoom;
    private MessageListDto.Message message;

    /**
     * The base list starts empty; rows appear only after setInfo or updateParticipants hands over
     * a list.
     */
    public MessageInfoParticipantListAdapter(Context context,
                                             OnClickListener onClickListener,
                                             String messageDateLabel) {
        super(new ArrayList<>());
        this.context = context;
        this.onClickListener = onClickListener;
        this.messageDateLabel = messageDateLabel;
        participants = new ArrayList<>();
    }

    /**
     * Removes only the first entry whose cid matches the sender, then stops, so a duplicate cid
     * would remain. The caller's list is modified in place and then kept as the adapter's items.
     */
    public void updateParticipants(List<AddressBookDto.Character> participants) {
        for (int i = 0; i < participants.size(); i++) {
            if (messageSender != null && participants.get(i).cid.equals(messageSender.cid)) {
                participants.remove(i);
                break;
            }
        }
        this.participants = participants;
        setItemsAndRefresh(participants);
    }

    public void setInfo(List<AddressBookDto.Character> participants,
                        ChatRoomDto.ChatRoom chatRoom,
                        MessageListDto.Message message) {
        // Case 4 has no break, so a quote message sets quoteOrigin and then falls through to
        // resolve the sender. Its data must therefore also cast to MessageDataUser, or a
        // ClassCastException is thrown. Any other type leaves both fields as they were.
        switch (message.type) {
            case 4:
                final MessageListDto.MessageDataQuote messageData = (MessageListDto.MessageDataQuote) message.data;
                quoteOrigin = IterableUtils.find(participants, new Predicate<AddressBookDto.Character>() {
                    @Override
                    public boolean evaluate(AddressBookDto.Character object) {
                        return object.cid.equals(messageData.quoteCid);
                    }
                });
            case 2:
            case 3:
                final MessageListDto.MessageDataUser messageDataUser = (MessageListDto.MessageDataUser) message.data;
                messageSender = IterableUtils.find(participants, new Predicate<AddressBookDto.Character>() {
                    @Override
                    public boolean evaluate(AddressBookDto.Character object) {
                        return object.cid.equals(messageDataUser.cid);
                    }
                });
                break;
        }

        // Removes the first element equal to the sender from the caller's list; if the sender was
        // not found, the null lookup result is what gets removed.
        participants.remove(messageSender);
        this.participants = participants;

        this.chatRoom = chatRoom;
        this.message = message;

        setItemsAndRefresh(participants);
    }

    /**
     * The view type 0 matches getItemViewType's header position; every other type inflates an
     * address-book row.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                View view = LayoutInflater.from(context).inflate(R.layout.header_message_info, parent, false);
                return new MessageInfoHeaderViewHolder(view);
            default:
                View rowView = LayoutInflater.from(context).inflate(R.layout.row_address_book, parent, false);
                return new AddressBookViewHolder(rowView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MessageInfoHeaderViewHolder) {
            onHeaderBindViewHolder((MessageInfoHeaderViewHolder) holder);
        } else if (holder instanceof AddressBookViewHolder) {
            final AddressBookViewHolder addressBookHolder = (AddressBookViewHolder) holder;

            // The header occupies position 0
            position -= 1;
            // For example, adapter position 3 binds items index 2, since index 0 of items sits at
            // adapter position 1.
            onItemBindViewHolder(addressBookHolder, position, (AddressBookDto.Character) items.get(position));
        }
    }

    /**
     * Needs setInfo to have run first, because message.type is read here and a null message would
     * throw.
     */
    private void onHeaderBindViewHolder(final MessageInfoHeaderViewHolder holder) {
        holder.participantListHeaderTextView.setText(ResourceUtil.getString(context, "m047_group_count", Collections.singletonList(String.valueOf(participants.size()))));
        holder.messageHeaderTextView.setText(messageDateLabel);

        final MessageListSelfViewHolder messageHolder = new MessageListSelfViewHolder(holder.messageView);
        // Draws the message into the header with the resolved sender and quoted character.
        new MessageListSelfRowViewSetter(context, null, null, messageHolder, message, messageDateLabel, chatRoom, null, null, messageSender, quoteOrigin, true, false, true).setLayout();

        messageHolder.detailsLayout.setVisibility(View.VISIBLE);

        // Only type 2 messages get the tinted balloon background; other types keep whatever the
        // row setter applied.
        if (message.type == 2) {
            messageHolder.messageLayout.setBackground(ImageUtil.getTintedDrawable(context, R.drawable.bg_message_text, ResourceUtil.getAttribute(context, "ChatBalloonBgStampOpenColor")));
        }
    }

    private void onItemBindViewHolder(final AddressBookViewHolder holder,
                                      final int position,
                                      final AddressBookDto.Character character) {
        // Passes the list size so the row setter knows the row's place among all items.
        new AddressBookRowViewSetter(context, character, holder, position, items.size()).setLayout();
        holder.setSocialIconsVisibility(View.GONE);
        setStatusIcon(holder, character);

        // Looks up this character's room membership by cid; chatRoom must already be set by
        // setInfo, or this throws.
        ChatRoomDto.ChatRoomParticipant chatRoomParticipant = IterableUtils.find(chatRoom.character, new Predicate<ChatRoomDto.ChatRoomParticipant>() {
            @Override
            public boolean evaluate(ChatRoomDto.ChatRoomParticipant object) {
                return object.cid.equals(character.cid);
            }
        });
        setMessageReadStatus(holder, chatRoomParticipant, message);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickListener.onCharacterClick(character);
            }
        });

        // A new menu is built on every bind, so a recycled row never keeps the previous
        // character's menu.
        final CharacterMenu characterMenu = new CharacterMenu(context, holder.itemView);
        characterMenu.setup(character);
        // Returning true consumes the long press, so a normal click does not also fire.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                onClickListener.onCharacterLongClick(characterMenu, character);
                return true;
            }
        });
    }

    /**
     * A blocked character takes precedence over a blacklisted one. The else branch restores full
     * alpha and hides the icon, because recycled holders may still carry the dimmed state.
     */
    private void setStatusIcon(AddressBookViewHolder viewHolder, AddressBookDto.Character character) {
        if (character.isBlocked) {
            viewHolder.statusIcon.setText(R.string.ICON_app_block);
            viewHolder.statusIcon.setVisibility(View.VISIBLE);
            viewHolder.characterView.setAlpha(0.5f);
        } else if (character.isBlackList) {
            viewHolder.statusIcon.setText(R.string.ICON_app_black);
            viewHolder.statusIcon.setVisibility(View.VISIBLE);
            viewHolder.characterView.setAlpha(0.5f);
        } else {
            viewHolder.statusIcon.setVisibility(View.GONE);
            viewHolder.characterView.setAlpha(1.0f);
        }
    }

    /**
     * The icon is shown only for room members. For example, with message seqNum 10: joinSeqNum 12
     * shows the invisible icon, because the member joined after the message. joinSeqNum 5 with
     * readSeqNum 10 shows read, and readSeqNum 9 hides the icon.
     */
    private void setMessageReadStatus(AddressBookViewHolder viewHolder, ChatRoomDto.ChatRoomParticipant chatRoomParticipant, MessageListDto.Message message) {
        if (chatRoomParticipant != null) {
            if (chatRoomParticipant.joinSeqNum >= message.seqNum) {
                viewHolder.alreadyReadIcon.setText(R.string.ICON_app_chat_invisible);
                viewHolder.alreadyReadIcon.setTextColor(ResourceUtil.getColor(context, "CommonIconSubColor"));
                viewHolder.alreadyReadIcon.setVisibility(View.VISIBLE);
            } else {
                if (chatRoomParticipant.readSeqNum >= message.seqNum) {
                    viewHolder.alreadyReadIcon.setText(R.string.ICON_app_chat_read);
                    viewHolder.alreadyReadIcon.setTextColor(ResourceUtil.getColor(context, "ChatSymbolIconReadColor"));
                    viewHolder.alreadyReadIcon.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.alreadyReadIcon.setVisibility(View.GONE);
                }
            }
        } else {
            viewHolder.alreadyReadIcon.setVisibility(View.GONE);
        }
    }

    /**
     * The extra slot is the header, so an empty list still yields one row.
     */
    @Override
    public int getItemCount() {
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    public interface OnClickListener {

        void onCharacterClick(AddressBookDto.Character character);

        void onCharacterLongClick(CharacterMenu characterMenu, AddressBookDto.Character character);
    }

    /**
     * ViewHolder
     */
    private class MessageInfoHeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView messageHeaderTextView;
        private RelativeLayout messageView;
        private TextView participantListHeaderTextView;

        private MessageInfoHeaderViewHolder(View itemView) {
            super(itemView);

            messageHeaderTextView = (TextView) itemView.findViewById(R.id.header_message).findViewById(R.id.txt_header);
            messageView = (RelativeLayout) itemView.findViewById(R.id.view_message);
            participantListHeaderTextView = (TextView) itemView.findViewById(R.id.header_participant_list).findViewById(R.id.txt_header);
        }
    }
}
