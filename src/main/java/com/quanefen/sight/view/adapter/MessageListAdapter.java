/*
 * Backs an expandable chat message list in which each group is a date section and each child is
 * one message. setAddressBookCharacters builds the character lookup and a MessageUtil.
 * setMessageListGroups copies the groups and precomputes per-row render data: sender, quoted
 * character and whether to show the character image, keyed by seqNum for posted messages and by
 * uuid for unsent ones (seqNum <= 0). It also places the read marker. setChatRoom must run before
 * any group header is drawn, because shouldDisplayFirstGroup reads the room's fields. In "tell"
 * rooms it also tracks the partner's read position and moves the marker. getChildView sorts each
 * message into one of four row kinds and hands a view holder plus the precomputed data to a
 * per-kind view setter.
 */
package com.quanefen.sight.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanefen.sight.DataStorage;
import com.quanefen.sight.R;
import com.quanefen.sight.SightApplication;
import com.quanefen.sight.common.ui.app.RoundedCornersLinearLayout;
import com.quanefen.sight.common.ui.app.SightLinkMovementMethod;
import com.quanefen.sight.dto.AddressBookDto;
import com.quanefen.sight.dto.ChatRoomDto;
import com.quanefen.sight.dto.MessageListDto;
import com.quanefen.sight.model.ChatSendModel;
import com.quanefen.sight.model.MessageListModel;
import com.quanefen.sight.view.adapter.viewholder.MessageListOtherViewHolder;
import com.quanefen.sight.view.adapter.viewholder.MessageListSelfViewHolder;
import com.quanefen.sight.view.adapter.viewholder.MessageListSystemViewHolder;
import com.quanefen.sight.view.adapter.viewholder.MessageListTempViewHolder;
import com.quanefen.sight.view.adapter.viewsetter.MessageListOtherRowViewSetter;
import com.quanefen.sight.view.adapter.viewsetter.MessageListSelfRowViewSetter;
import com.quanefen.sight.view.adapter.viewsetter.MessageListSystemRowViewSetter;
import com.quanefen.sight.view.adapter.viewsetter.MessageListTempRowViewSetter;
import com.quanefen.sight.view.util.MessageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.collections4.Predicate;

public class MessageListAdapter extends BaseExpandableListAdapter {

    private final Context context;
    private final MessageListRowListener listRowListener;
    private final SightLinkMovementMethod.LinkMovementListener linkMovementListener;
    private ChatRoomDto.ChatRoom chatRoom;
    private final String chatRoomType;
    private List<MessageListModel.MessageListGroupItem> messageListGroups;

    private final String myCharacterId;
    private MessageUtil messageUtil;
    private AddressBookDto.Character talkPartner;

    /**
     * Latest readSeqNum seen for the talk partner in a "tell" room. Zero means setChatRoom has not
     * recorded one yet, so the first value is stored without rescanning.
     */
    private int talkPartnerReadSeqNum = 0;
    /**
     * Only the self row whose seqNum equals this value gets the read flag; zero leaves every self
     * row without it.
     */
    private int alreadyReadSeqNum = 0;   // Last self message read by talkPartner

    /**
     * Local log cap read from the app defines; shouldDisplayFirstGroup uses it to work out the
     * oldest seqNum that can be kept locally.
     */
    private final int messageSaveLimit;
    /**
     * When true, shouldDisplayFirstGroup treats group 0 as starting at the oldest reachable seqNum
     * instead of at its first message.
     */
    private boolean isFirstMessageHidden;

    /**
     * Render data for posted messages keyed by seqNum, rebuilt from scratch on every
     * setMessageListGroups call.
     */
    private SparseArray<MessageRenderInfo> messageRenderInfoMap = new SparseArray<>();
    /**
     * Render data for unsent messages keyed by their uuid; only quoteOrigin is filled for these.
     */
    private Map<String, MessageRenderInfo> tempMessageRenderInfoMap = new HashMap<>();

    /**
     * Send status per unsent message uuid; setMessageListTempRowView reads .status for every temp
     * row, so the map needs an entry for each such uuid.
     */
    private Map<String, ChatSendModel.ChatSendInfo> tempMessageInfoMap = new HashMap<>();

    /**
     * seqNums of rows whose details are open, toggled by updateShowingDetailsList; it is not
     * cleared when the groups are replaced.
     */
    private List<Integer> showingDetailsList = new ArrayList<>();
    private List<AddressBookDto.Character> addressBookCharacters;

    public MessageListAdapter(final Context context, final MessageListRowListener messageListRowListener, final SightLinkMovementMethod.LinkMovementListener linkMovementListener, final String chatRoomType) {
        this.context = context;
        this.listRowListener = messageListRowListener;
        this.linkMovementListener = linkMovementListener;
        messageListGroups = new ArrayList<>();
        addressBookCharacters = new ArrayList<>();
        this.chatRoomType = chatRoomType;

        // Both values are read once here, so later changes to the app define or the current
        // character are not picked up by this adapter.
        messageSaveLimit = DataStorage.getInstance().getAppDefineInteger("CHAT_LOG_LOCAL_SAVE_MAX");
        myCharacterId = SightApplication.getInstance().getMyCharacterId();
        this.isFirstMessageHidden = false;
    }

    /**
     * Stores the room, used later for header visibility and passed to the self and temp row
     * setters. For "tell" rooms, every participant whose cid differs from myCharacterId is
     * processed. Each such participant updates the partner's read position and may move the read
     * marker.
     */
    public void setChatRoom(final ChatRoomDto.ChatRoom chatRoom) {
        this.chatRoom = chatRoom;
        if (this.chatRoomType.equals("tell")) {
            for (final ChatRoomDto.ChatRoomParticipant participant : chatRoom.character) {
                if (!participant.cid.equals(myCharacterId)) {
                    // The partner is looked up only while still null; if the address book has no
                    // matching cid, find returns null and the lookup is retried on the next call.
                    if (talkPartner == null) {
                        talkPartner = IterableUtils.find(addressBookCharacters, new Predicate<AddressBookDto.Character>() {
                            @Override
                            public boolean evaluate(final AddressBookDto.Character object) {
                                return object.cid.equals(participant.cid);
                            }
                        });
                    }

                    // The previous value is kept so the list is rescanned and redrawn only when a
                    // known position actually changes.
                    int lastLocalReadSeqNum = talkPartnerReadSeqNum;
                    int newReadSeqNum = talkPartnerReadSeqNum = participant.readSeqNum;
                    // Example: the stored value is 10 and the room now reports 12. Scanning in
                    // list order, each self message with seqNum <= 12 overwrites
                    // alreadyReadSeqNum, so the marker ends on the last of them.
                    if (lastLocalReadSeqNum != 0 && lastLocalReadSeqNum != newReadSeqNum) {
                        for (int groupIndex = 0; groupIndex < messageListGroups.size(); groupIndex++) {
                            MessageListModel.MessageListGroupItem messageListGroup = messageListGroups.get(groupIndex);
                            for (int childIndex = 0; childIndex < messageListGroup.messages.size(); childIndex++) {
                                MessageListDto.Message message = messageListGroup.messages.get(childIndex);
                                // Messages carrying user data
                                if (message.type == 2 || message.type == 3 || message.type == 4) {
                                    // Types 2, 3 and 4 are cast to MessageDataUser here and in
                                    // setMessageListGroups, so their data objects must be of that
                                    // kind.
                                    final MessageListDto.MessageDataUser messageData = (MessageListDto.MessageDataUser) message.data;
                                    if (chatRoomType.equals("tell") && message.seqNum <= talkPartnerReadSeqNum && messageData.cid.equals(myCharacterId)) {
                                        alreadyReadSeqNum = message.seqNum;
                                    } else if (groupIndex == messageListGroups.size() - 1 && childIndex == messageListGroups.get(groupIndex).messages.size() - 1 && !messageData.cid.equals(myCharacterId)) {
                                        alreadyReadSeqNum = 0;
                                    }
                                }
                            }
                        }
                        // Redraws only after a real change, so the read flags on self rows
                        // refresh.
                        notifyDataSetChanged();
                    }
                }
            }
        }
    }

    public void setAddressBookCharacters(List<AddressBookDto.Character> addressBookCharacters) {
        // Maps cid to character for MessageUtil; if two entries share a cid, the later one wins
        // because HashMap.put replaces it.
        Map<String, AddressBookDto.Character> accountCharacterIdMap = new HashMap<>();
        for (AddressBookDto.Character character : addressBookCharacters) {
            accountCharacterIdMap.put(character.cid, character);
        }
        messageUtil = new MessageUtil(context, accountCharacterIdMap);
        // The list is kept by reference and searched linearly with IterableUtils.find for senders,
        // quote origins and the talk partner.
        this.addressBookCharacters = addressBookCharacters;

        // 新着メッセージがある場合は、加工したのち再セット
        if (!messageListGroups.isEmpty()) setMessageListGroups(messageListGroups);

    }

    public void setMessageListGroups(final List<MessageListModel.MessageListGroupItem> messageListGroups) {

        // setAddressBookCharacters passes the adapter's own list back in. Clearing it first would
        // empty both sides, so the copy is skipped when the same instance arrives.
        if (this.messageListGroups != messageListGroups) {
            this.messageListGroups.clear();
            this.messageListGroups.addAll(messageListGroups);
        }

        // Both maps are cleared so entries for messages no longer in the list do not survive a
        // refresh.
        messageRenderInfoMap.clear();
        tempMessageRenderInfoMap.clear();

        for (int groupIndex = 0; groupIndex < messageListGroups.size(); groupIndex++) {
            final MessageListModel.MessageListGroupItem messageListGroupItem = messageListGroups.get(groupIndex);
            for (int childIndex = 0; childIndex < messageListGroupItem.messages.size(); childIndex++) {
                final MessageListDto.Message message = messageListGroupItem.messages.get(childIndex);
                // Messages carrying user data
                if (message.type == 2 || message.type == 3 || message.type == 4) {
                    final MessageListDto.MessageDataUser currentMessageData = (MessageListDto.MessageDataUser) message.data;
                    AddressBookDto.Character quoteOrigin = null;
                    if (message.type == 4) {
                        // Type 4 data is also read as MessageDataQuote; quoteOrigin stays null
                        // when no address book entry has the quoted cid.
                        final MessageListDto.MessageDataQuote messageDataQuote = (MessageListDto.MessageDataQuote) message.data;
                        quoteOrigin = IterableUtils.find(addressBookCharacters, new Predicate<AddressBookDto.Character>() {
                            @Override
                            public boolean evaluate(final AddressBookDto.Character object) {
                                return object.cid.equals(messageDataQuote.quoteCid);
                            }
                        });
                    }
                    // seqNum <= 0 marks a message not yet confirmed, so it is keyed by uuid. It
                    // gets only a quote origin; the one-argument constructor leaves sender null
                    // and showCharacterImage false.
                    if (message.seqNum <= 0) {
                        // 仮メッセージ
                        tempMessageRenderInfoMap.put(((MessageListDto.MessageDataUser) message.data).uuid, new MessageRenderInfo(quoteOrigin));
                    } else {
                        // 本番メッセージ
                        AddressBookDto.Character messageSender = null;
                        if (currentMessageData != null) {
                            // messageSender stays null when the sender's cid is not in the address
                            // book; the row setters receive that null.
                            messageSender = IterableUtils.find(addressBookCharacters, new Predicate<AddressBookDto.Character>() {
                                @Override
                                public boolean evaluate(final AddressBookDto.Character object) {
                                    return object.cid.equals(currentMessageData.cid);
                                }
                            });
                        }

                        // Set MessageRenderInfo
                        if (childIndex == 0) {
                            // First child in expandable list view group
                            messageRenderInfoMap.put(message.seqNum, new MessageRenderInfo(messageSender, quoteOrigin, true));
                        } else {
                            // Preceding child in expandable list view group
                            final MessageListDto.Message prevMessage = messageListGroupItem.messages.get(childIndex - 1);
                            // The image flag depends on the previous row. After a system message
                            // (type 1) it is shown; after a user message (types 2 to 4) it is
                            // shown only when the sender changes. After any other type no entry is
                            // stored, so the row falls back to null sender and no image. Example:
                            // senders A, A, B in one group give true, false, true.
                            switch (prevMessage.type) {
                                case 1:
                                    messageRenderInfoMap.put(message.seqNum, new MessageRenderInfo(messageSender, quoteOrigin, true));
                                    break;
                                case 2:
                                case 3:
                                case 4:
                                    final MessageListDto.MessageDataUser prevMessageData = (MessageListDto.MessageDataUser) prevMessage.data;
                                    messageRenderInfoMap.put(message.seqNum, new MessageRenderInfo(messageSender, quoteOrigin, !currentMessageData.cid.equals(prevMessageData.cid)));
                                    break;
                                default:
                                    break;
                            }
                        }

                        // Set the read marker required for the read confirmation
                        if (chatRoomType.equals("tell") && message.seqNum <= talkPartnerReadSeqNum && currentMessageData.cid.equals(myCharacterId)) {
                            // The walk runs in list order, so after the loop the marker holds the
                            // last self message at or below talkPartnerReadSeqNum.
                            alreadyReadSeqNum = message.seqNum;
                        } else if (groupIndex == messageListGroups.size() - 1 && childIndex == messageListGroups.get(groupIndex).messages.size() - 1 && !currentMessageData.cid.equals(myCharacterId)) {
                            // Same reset rule as in setChatRoom: a trailing message from someone
                            // else clears the marker.
                            alreadyReadSeqNum = 0;
                        }
                    }
                }
            }
        }
        // With an empty address book the redraw is skipped; setAddressBookCharacters later re-runs
        // this method and redraws then.
        if (!addressBookCharacters.isEmpty()) notifyDataSetChanged();
    }

    public void setTempMessageInfoMap(final Map<String, ChatSendModel.ChatSendInfo> tempMessageInfoMap) {
        // The caller's map is kept by reference, not copied, so later entries the caller adds are
        // seen on the next draw.
        this.tempMessageInfoMap = tempMessageInfoMap;
    }

    public void isFirstMessageHidden(final boolean isHidden) {
        // Sets the flag used by shouldDisplayFirstGroup; it does not redraw by itself.
        this.isFirstMessageHidden = isHidden;
    }

    /** BaseExpandableListAdapter overrides */
    @Override
    public Object getGroup(final int groupPosition) {
        return messageListGroups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return messageListGroups.size();
    }

    @Override
    public long getGroupId(final int groupPosition) {
        // Ids are positions, which matches hasStableIds returning false.
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, final ViewGroup parent) {
        final MessageListModel.MessageListGroupItem messageListGroupItem = (MessageListModel.MessageListGroupItem) getGroup(groupPosition);
        MessageListGroupViewHolder messageListGroupViewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.header_message_list_group, parent, false);
            messageListGroupViewHolder = new MessageListGroupViewHolder(convertView);
            convertView.setTag(messageListGroupViewHolder);
        } else if (convertView.getTag() == null || !(convertView.getTag() instanceof MessageListGroupViewHolder)) {
            messageListGroupViewHolder = new MessageListGroupViewHolder(convertView);
        } else {
            messageListGroupViewHolder = (MessageListGroupViewHolder) convertView.getTag();
        }

        // An empty date label hides both the header and its boundary line. A non-empty label shows
        // the text and lets shouldDisplayFirstGroup decide whether the header is visible.
        if (messageListGroupItem.dateLabel.isEmpty()) {
            messageListGroupViewHolder.headerView.setVisibility(View.GONE);
            messageListGroupViewHolder.headerBoundaryView.setVisibility(View.GONE);
        } else {
            messageListGroupViewHolder.headerTextView.setText(messageListGroupItem.dateLabel);
            messageListGroupViewHolder.headerView.setVisibility(shouldDisplayFirstGroup(messageListGroupItem, groupPosition) ? View.VISIBLE : View.GONE);
        }
        return convertView;
    }

    /**
     * Only group 0 with messages can be hidden; every other group, or an empty group 0, returns
     * true. chatRoom must be set before this runs. Example: lastChat.seqNum 500 and a save limit
     * of 100 give firstPossibleSeqNum 401. A joinSeqNum of 450 then gives min = max(451, 401) =
     * 451. A first message at 451 gives true; one at 460 gives false because older messages may
     * still exist. Without lastChat, firstPossibleSeqNum is 0 and the join position decides. When
     * isFirstMessageHidden is set, target equals min and the result is always true.
     */
    public boolean shouldDisplayFirstGroup(MessageListModel.MessageListGroupItem messageListGroupItem, int groupPosition) {
        if (groupPosition == 0 && !messageListGroupItem.messages.isEmpty()) {
            int firstPossibleSeqNum = chatRoom.lastChat != null ?
                    ((chatRoom.lastChat.seqNum - this.messageSaveLimit) + 1) : 0;

            int min = Math.max((chatRoom.joinSeqNum + 1), firstPossibleSeqNum);
            int target;
            if (isFirstMessageHidden) {
                target = min;
            } else {
                target = messageListGroupItem.messages.get(0).seqNum;
            }
            return (target <= min);
        }
        return true;
    }

    public boolean isFirstGroupDisplayed() {
        // Returns false for an empty group list instead of calling shouldDisplayFirstGroup.
        return (messageListGroups != null &&
                !messageListGroups.isEmpty() &&
                shouldDisplayFirstGroup(messageListGroups.get(0), 0));
    }

    @Override
    public Object getChild(final int groupPosition, final int childPosition) {
        return messageListGroups.get(groupPosition).messages.get(childPosition);
    }

    @Override
    public int getChildrenCount(final int groupPosition) {
        MessageListModel.MessageListGroupItem messageListGroupItem = (MessageListModel.MessageListGroupItem) getGroup(groupPosition);
        return messageListGroupItem.messages.size();
    }

    @Override
    public long getChildId(final int groupPosition, final int childPosition) {
        return childPosition;
    }

    /**
     * Row kinds must stay within 0 to getChildTypeCount() - 1 so ListView recycles each
     * convertView only into rows of the same kind.
     */
    private static final int MESSAGE_LIST_ROW_TYPE_SYSTEM = 0;
    private static final int MESSAGE_LIST_ROW_TYPE_SELF = 1;
    private static final int MESSAGE_LIST_ROW_TYPE_OTHER = 2;
    private static final int MESSAGE_LIST_ROW_TYPE_TEMP = 3;

    @Override
    public int getChildType(final int groupPosition, final int childPosition) {
        MessageListDto.Message message = (MessageListDto.Message) getChild(groupPosition, childPosition);
        // Any seqNum <= 0 becomes a temp row whatever its type. Posted messages of type 1 are
        // system rows. Every other posted type is cast to user data and sorted by whether its cid
        // is myCharacterId.
        if (message.seqNum > 0) {
            // SystemMessageャ否かの識別後、自分のメッセージか相手のメッセージかで条件分岐
            switch (message.type) {
                case 1:
                    return MESSAGE_LIST_ROW_TYPE_SYSTEM;
                default:
                    MessageListDto.MessageDataUser messageData = (MessageListDto.MessageDataUser) message.data;
                    if (messageData.cid.equals(myCharacterId)) return MESSAGE_LIST_ROW_TYPE_SELF;
                    return MESSAGE_LIST_ROW_TYPE_OTHER;
            }
        } else {
            return MESSAGE_LIST_ROW_TYPE_TEMP;
        }
    }

    @Override
    public int getChildTypeCount() {
        // Must equal the number of row-kind constants above.
        return 4;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild, View convertView, final ViewGroup parent) {
        MessageListDto.Message message = (MessageListDto.Message) getChild(groupPosition, childPosition);
        // The row kind is recomputed from the message, and each setter reinflates when the
        // recycled view's tag holds a different holder type.
        int messageListViewType = getChildType(groupPosition, childPosition);
        switch (messageListViewType) {
            case MESSAGE_LIST_ROW_TYPE_SYSTEM:
                convertView = setMessageListSystemRowView(convertView, parent, message);
                break;
            case MESSAGE_LIST_ROW_TYPE_SELF:
                convertView = setMessageListSelfRowView(convertView, parent, message, groupPosition, childPosition);
                break;
            case MESSAGE_LIST_ROW_TYPE_OTHER:
                convertView = setMessageListOtherRowView(convertView, parent, message, groupPosition, childPosition);
                break;
            case MESSAGE_LIST_ROW_TYPE_TEMP:
                convertView = setMessageListTempRowView(convertView, parent, message, groupPosition, childPosition);
                break;
            default:
                break;
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(final int groupPosition, final int childPosition) {
        return true;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Set up system message row layout
     */
    private View setMessageListSystemRowView(View convertView, final ViewGroup parent, final MessageListDto.Message message) {
        MessageListSystemViewHolder messageListSystemViewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.row_message_list_system, parent, false);
            messageListSystemViewHolder = new MessageListSystemViewHolder(convertView);
            convertView.setTag(messageListSystemViewHolder);
        } else if (convertView.getTag() == null || !(convertView.getTag() instanceof MessageListSystemViewHolder)) {
            messageListSystemViewHolder = new MessageListSystemViewHolder(convertView);
        } else {
            messageListSystemViewHolder = (MessageListSystemViewHolder) convertView.getTag();
        }
        // A new setter is built on every bind and applies the message to the holder's views
        // through setLayout.
        MessageListSystemRowViewSetter messageListSystemRowViewSetter = new MessageListSystemRowViewSetter(context, messageListSystemViewHolder, message, messageUtil, listRowListener);

        messageListSystemRowViewSetter.setLayout();
        return convertView;
    }

    /**
     * Set up user message row layout; constrained to current user
     */
    private View setMessageListSelfRowView(View convertView, final ViewGroup parent, final MessageListDto.Message message, final int groupPosition, final int childPosition) {
        MessageListSelfViewHolder messageListSelfViewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.row_message_list_self, parent, false);
            messageListSelfViewHolder = new MessageListSelfViewHolder(convertView);
            convertView.setTag(messageListSelfViewHolder);
        } else if (convertView.getTag() == null || !(convertView.getTag() instanceof MessageListSelfViewHolder)) {
            messageListSelfViewHolder = new MessageListSelfViewHolder(convertView);
        } else {
            messageListSelfViewHolder = (MessageListSelfViewHolder) convertView.getTag();
        }

        AddressBookDto.Character messageSender = null;
        AddressBookDto.Character quoteOrigin = null;
        boolean showCharacterImage = false;

        // A posted message without an entry in the map, such as one after a row of unhandled type,
        // renders with null sender, null quote and no character image.
        final MessageRenderInfo renderInfo = messageRenderInfoMap.get(message.seqNum);
        if (renderInfo != null) {
            messageSender = renderInfo.messageSender;
            quoteOrigin = renderInfo.quoteOrigin;
            showCharacterImage = renderInfo.showCharacterImage;
        }

        // The read flag is true only for the row matching alreadyReadSeqNum; the details flag is
        // true while the seqNum is in showingDetailsList.
        MessageListSelfRowViewSetter messageListUserRowViewSetter = new MessageListSelfRowViewSetter(
                context,
                listRowListener,
                linkMovementListener,
                messageListSelfViewHolder,
                message,
                messageListGroups.get(groupPosition).dateLabel,
                chatRoom,
                talkPartner,
                talkPartnerReadSeqNum,
                messageSender,
                quoteOrigin,
                showCharacterImage,
                (alreadyReadSeqNum == message.seqNum),
                (showingDetailsList.contains(message.seqNum))
        );

        messageListUserRowViewSetter.setLayout();
        return convertView;
    }

    /**
     * Set up user message row layout; show for user messages if another user
     */
    private View setMessageListOtherRowView(View convertView, final ViewGroup parent, final MessageListDto.Message message, final int groupPosition, final int childPosition) {
        MessageListOtherViewHolder messageListOtherViewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.row_message_list_other, parent, false);
            messageListOtherViewHolder = new MessageListOtherViewHolder(convertView);
            convertView.setTag(messageListOtherViewHolder);
        } else if (convertView.getTag() == null || !(convertView.getTag() instanceof MessageListOtherViewHolder)) {
            messageListOtherViewHolder = new MessageListOtherViewHolder(convertView);
        } else {
            messageListOtherViewHolder = (MessageListOtherViewHolder) convertView.getTag();
        }

        AddressBookDto.Character messageSender = null;
        AddressBookDto.Character quoteOrigin = null;
        boolean showCharacterImage = false;
        // Same lookup as the self row; other rows get no read flag, but do get the room type.
        final MessageRenderInfo renderInfo = messageRenderInfoMap.get(message.seqNum);
        if (renderInfo != null) {
            messageSender = renderInfo.messageSender;
            quoteOrigin = renderInfo.quoteOrigin;
            showCharacterImage = renderInfo.showCharacterImage;
        }

        MessageListOtherRowViewSetter messageListOtherRowViewSetter = new MessageListOtherRowViewSetter(
                context,
                listRowListener,
                linkMovementListener,
                messageListOtherViewHolder,
                this.chatRoomType,
                message,
                messageSender,
                quoteOrigin,
                showCharacterImage,
                showingDetailsList.contains(message.seqNum)
        );

        messageListOtherRowViewSetter.setLayout();

        return convertView;
    }


    /**
     * Set up temporarily view while message is being sent;
     */
    private View setMessageListTempRowView(View convertView, final ViewGroup parent, final MessageListDto.Message message, final int groupPosition, final int childPosition) {
        MessageListTempViewHolder messageListTempViewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.row_message_list_temp, parent, false);
            messageListTempViewHolder = new MessageListTempViewHolder(convertView);
        } else if (convertView.getTag() == null || !(convertView.getTag() instanceof MessageListTempViewHolder)) {
            messageListTempViewHolder = new MessageListTempViewHolder(convertView);
        } else {
            messageListTempViewHolder = (MessageListTempViewHolder) convertView.getTag();
        }

        AddressBookDto.Character quoteOrigin = null;
        // Temp rows are looked up by uuid because they have no positive seqNum yet.
        final MessageRenderInfo renderInfo = tempMessageRenderInfoMap.get(((MessageListDto.MessageDataUser) message.data).uuid);
        if (renderInfo != null) {
            quoteOrigin = renderInfo.quoteOrigin;
        }

        // The send status comes from tempMessageInfoMap via the same uuid.
        MessageListTempRowViewSetter messageListTempRowViewSetter = new MessageListTempRowViewSetter(context, listRowListener, linkMovementListener, messageListTempViewHolder, message, tempMessageInfoMap.get(((MessageListDto.MessageDataUser) message.data).uuid).status, chatRoom, quoteOrigin);

        messageListTempRowViewSetter.setLayout();
        return convertView;
    }

    /** MessageList helper function */

    public int getTotalCount() {
        // Counts one header row per group plus its children; for example, groups of 3 and 2
        // messages give 7.
        int totalCount = 0;
        for (int i = 0; i < getGroupCount(); i++) {
            totalCount += getChildrenCount(i);
            totalCount += 1;
        }
        return totalCount;
    }

    /**
     * Holds the date header views found by id; it extends RecyclerView.ViewHolder only to keep the
     * inflated view.
     */
    private class MessageListGroupViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout headerView;
        private TextView headerTextView;
        private RoundedCornersLinearLayout headerBoundaryView;

        private MessageListGroupViewHolder(final View view) {
            super(view);
            headerView = (RelativeLayout) view.findViewById(R.id.header);
            headerTextView = (TextView) view.findViewById(R.id.txt_header);
            headerBoundaryView = (RoundedCornersLinearLayout) view.findViewById(R.id.boundary_header);
        }
    }

    /**
     * Maps a flat row index, headers included, to its group's date label. Each group spans its
     * message count plus one header row. Example with groups of 3 and 2: indexes 0 to 3 give group
     * 0. Indexes 4 to 6 give group 1, since 4 - 4 = 0 and then 0 - 3 = -3. Index 7 runs past both
     * groups and returns null, as does any index when there are no groups.
     */
    public String getBoundaryDateLabel(final int index) {
        int tempIndex = index;
        for (int i = 0; i < messageListGroups.size(); i++) {
            int dateGroups = messageListGroups.get(i).messages.size() + 1;
            tempIndex -= dateGroups;
            if (tempIndex < 0 || index == 0) {
                return messageListGroups.get(i).dateLabel;
            }
        }
        return null;
    }

    private static class MessageRenderInfo {
        /**
         * Used for posted messages, where all three values are known.
         */
        private MessageRenderInfo(AddressBookDto.Character messageSender, AddressBookDto.Character quoteOrigin, boolean showCharacterImage) {
            this.messageSender = messageSender;
            this.quoteOrigin = quoteOrigin;
            this.showCharacterImage = showCharacterImage;
        }

        private AddressBookDto.Character quoteOrigin;
        private AddressBookDto.Character messageSender;
        private boolean showCharacterImage;

        /**
         * Used for temp rows; messageSender stays null and showCharacterImage false.
         */
        private MessageRenderInfo(AddressBookDto.Character quoteOrigin) {
            this.quoteOrigin = quoteOrigin;
        }
    }

    // Toggles whether the details of the message are shown
    public void updateShowingDetailsList(Integer seqNum) {
        // seqNum is a boxed Integer, so remove(Object) deletes that value rather than the element
        // at that index. The adapter is not redrawn here.
        if (showingDetailsList.contains(seqNum)) {
            showingDetailsList.remove(seqNum);
        } else {
            showingDetailsList.add(seqNum);
        }
    }

    /**
     * Callbacks passed into the system, self, other and temp row setters for the actions those
     * rows offer.
     */
    public interface MessageListRowListener {
        void onClickMessage(final MessageListDto.Message message);
        void onNavigateToMessageInfo(final MessageListDto.Message message, final String targetDate);
        void onCharacterIconClick(final AddressBookDto.Character character);
        void onDeleteLocalTempMessage(final MessageListDto.Message message);
        void onRetrySendMessage(final MessageListDto.Message message);
        void confirmSendMessageResponse(final MessageListDto.Message message);
        void confirmHideMessage(final MessageListDto.Message message);
        void onQuoteMessage(final MessageListDto.Message message);
        void confirmDeleteMessage(final MessageListDto.Message message);
        void onDetectUnregisteredCharacter(final String characterId);
        void onReport(final MessageListDto.Message message);
        void toggleFavoriteStatus(final AddressBookDto.Character character);
        void onToggleBlockStatus(final AddressBookDto.Character character);
    }
}
