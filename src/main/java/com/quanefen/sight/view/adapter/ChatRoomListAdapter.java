package com.quanefen.sight.view.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanefen.sight.R;
import com.quanefen.sight.common.ui.app.ChatRoomMenu;
import com.quanefen.sight.common.ui.app.QUANEFENAppIcon;
import com.quanefen.sight.dto.AddressBookDto;
import com.quanefen.sight.dto.ChatRoomListDto;
import com.quanefen.sight.view.util.ChatRoomUtil;
import com.quanefen.sight.view.util.MessageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * チャットルーム一覧のアダプター
 */
public class ChatRoomListAdapter extends BaseRecyclerAdapter {

    private final Context context;
    private final OnChatRoomListClickListener listener;

    private ChatRoomUtil chatRoomUtil;
    private MessageUtil messageUtil;
    /** チャットルームごとの最新メッセージが非表示か */
    private Map<String, Boolean> chatRoomLastChatDeleteMap = new HashMap<>();

    public ChatRoomListAdapter(Context context, OnChatRoomListClickListener listener) {
        super(new ArrayList<>());
        this.context = context;
        this.listener = listener;
        setAddressBookCharacters(new ArrayList<AddressBookDto.Character>());
    }

    /**
     * アドレス帳のキャラクターを設定（名前・アイコン・メッセージの表示に使用）
     *
     * @param characters アドレス帳のキャラクター
     */
    public void setAddressBookCharacters(List<AddressBookDto.Character> characters) {
        Map<String, AddressBookDto.Character> characterMap = new HashMap<>();
        for (AddressBookDto.Character character : characters) {
            characterMap.put(character.cid, character);
        }
        this.chatRoomUtil = new ChatRoomUtil(context, characters);
        this.messageUtil = new MessageUtil(context, characterMap);
        notifyDataSetChanged();
    }

    public void setChatRoomLastChatDeleteMap(Map<String, Boolean> chatRoomLastChatDeleteMap) {
        this.chatRoomLastChatDeleteMap = chatRoomLastChatDeleteMap;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(context).inflate(R.layout.row_chat_room_list, parent, false);
        return new ChatRoomListViewHolder(row);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ChatRoomListViewHolder viewHolder = (ChatRoomListViewHolder) holder;
        final ChatRoomListDto.ChatRoom chatRoom = (ChatRoomListDto.ChatRoom) items.get(position);
        final AddressBookDto.Character talkPartner = chatRoomUtil.getTalkPartner(chatRoom);

        // 名前・アイコン
        switch (chatRoom.type) {
            case "tell":
                chatRoomUtil.setTalkRoomNameAndIcon(viewHolder.nameTextView, viewHolder.iconImageView, chatRoom);
                viewHolder.membersCountTextView.setVisibility(View.GONE);
                break;
            case "party":
                viewHolder.nameTextView.setText(chatRoom.name);
                chatRoomUtil.setChatGroupIcon(viewHolder.iconImageView, chatRoom.icon);
                viewHolder.membersCountTextView.setText(String.valueOf(chatRoom.membersCount));
                viewHolder.membersCountTextView.setVisibility(View.VISIBLE);
                break;
        }

        // ブロック・ブラックリスト
        if (talkPartner != null && (talkPartner.isBlocked || talkPartner.isBlackList)) {
            viewHolder.statusIcon.setText(talkPartner.isBlocked ? R.string.ICON_app_block : R.string.ICON_app_black);
            viewHolder.statusIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.statusIcon.setVisibility(View.GONE);
        }

        // 最新メッセージ
        String message = "";
        if (chatRoom.lastChat != null && !Boolean.TRUE.equals(chatRoomLastChatDeleteMap.get(chatRoom.rid))) {
            message = messageUtil.extractMessage(chatRoom.lastChat);
            if (message == null) {
                message = context.getString(R.string.chat_format_unknown_type);
            }
        }
        viewHolder.messageTextView.setText(message);

        // 更新日時
        Long updatedAt = chatRoom.lastChat != null ? chatRoom.lastChat.createdAt : chatRoom.createdAt;
        viewHolder.dateTextView.setText(updatedAt != null ? ChatRoomUtil.getUpdatedDate(context, updatedAt) : "");

        // 未読
        boolean hasUnread = chatRoom.lastChat != null && chatRoom.readSeqNum != null
                && chatRoom.lastChat.seqNum > chatRoom.readSeqNum;
        viewHolder.unreadIcon.setVisibility(hasUnread ? View.VISIBLE : View.GONE);

        // プッシュ通知OFF
        viewHolder.notificationOffIcon.setVisibility(Boolean.FALSE.equals(chatRoom.pushStatus) ? View.VISIBLE : View.GONE);

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onNavigateToChatRoom(chatRoom);
            }
        });

        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showChatRoomMenu(viewHolder.itemView, chatRoom, talkPartner);
                return true;
            }
        });
    }

    private void showChatRoomMenu(View anchor, final ChatRoomListDto.ChatRoom chatRoom, final AddressBookDto.Character talkPartner) {
        ChatRoomMenu menu = new ChatRoomMenu(context, anchor);
        menu.setup(chatRoom);
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    // 退室・削除
                    case R.id.leave:
                    case R.id.delete:
                        listener.onLeaveChatRoom(chatRoom);
                        break;
                    // その他
                    case R.id.others:
                        showOthersDialog(chatRoom, talkPartner);
                        break;
                }
                return true;
            }
        });
        menu.show();
    }

    private void showOthersDialog(final ChatRoomListDto.ChatRoom chatRoom, final AddressBookDto.Character talkPartner) {
        final List<CharSequence> items = new ArrayList<>();
        if (talkPartner != null) {
            items.add(context.getString(talkPartner.isBlocked ? R.string.command_unblock : R.string.command_block));
        }
        items.add(context.getString(R.string.command_report_chat_room));
        items.add(context.getString(R.string.common_button_cancel));

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setItems(items.toArray(new CharSequence[0]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int index = (talkPartner != null) ? which : which + 1;
                switch (index) {
                    case 0:
                        listener.onToggleBlockStatus(talkPartner);
                        break;
                    case 1:
                        listener.onReport(chatRoom);
                        break;
                }
            }
        });
        builder.show();
    }

    private class ChatRoomListViewHolder extends RecyclerView.ViewHolder {
        private final ImageView iconImageView;
        private final TextView nameTextView;
        private final TextView membersCountTextView;
        private final QUANEFENAppIcon statusIcon;
        private final TextView messageTextView;
        private final TextView dateTextView;
        private final View unreadIcon;
        private final View notificationOffIcon;

        private ChatRoomListViewHolder(View itemView) {
            super(itemView);
            iconImageView = (ImageView) itemView.findViewById(R.id.img_icon);
            nameTextView = (TextView) itemView.findViewById(R.id.txt_name);
            membersCountTextView = (TextView) itemView.findViewById(R.id.txt_members_count);
            statusIcon = (QUANEFENAppIcon) itemView.findViewById(R.id.icon_status);
            messageTextView = (TextView) itemView.findViewById(R.id.txt_message);
            dateTextView = (TextView) itemView.findViewById(R.id.txt_date);
            unreadIcon = itemView.findViewById(R.id.icon_unread);
            notificationOffIcon = itemView.findViewById(R.id.icon_notification_off);
        }
    }

    public interface OnChatRoomListClickListener {
        void onNavigateToChatRoom(ChatRoomListDto.ChatRoom chatRoom);

        void onLeaveChatRoom(ChatRoomListDto.ChatRoom chatRoom);

        void onToggleBlockStatus(AddressBookDto.Character character);

        void onReport(ChatRoomListDto.ChatRoom chatRoom);
    }
}
