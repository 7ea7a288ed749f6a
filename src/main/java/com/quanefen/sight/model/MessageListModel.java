/*
 * Groups messages under date labels for a sectioned message list. Each message is filed into a
 * LinkedHashMap keyed by its display label, after which messageListGroups is rebuilt from the
 * whole map. Groups keep the order in which their label first appeared, and messages keep arrival
 * order within a group. Messages whose seqNum is not above 0 are filed under the "" key instead of
 * a date.
 */
package com.quanefen.sight.model;

import android.content.Context;

import com.quanefen.sight.common.util.ResourceUtil;
import com.quanefen.sight.dto.MessageListDto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MessageListModel implements Serializable {
    private final Context context;

    public List<MessageListGroupItem> messageListGroups = new ArrayList<>();

    /**
     * Insertion-ordered, so a label keeps its position once created, even if later messages are
     * added to it.
     */
    private Map<String, List<MessageListDto.Message>> dateMessagesMap = new LinkedHashMap<>();

    public MessageListModel(Context context, List<MessageListDto.Message> messageList) {
        this.context = context;
        addMessages(messageList);
    }

    public static class MessageListGroupItem implements Serializable {
        public final String dateLabel;
        public final List<MessageListDto.Message> messages;

        private MessageListGroupItem(String dateLabel, List<MessageListDto.Message> messages) {
            this.dateLabel = dateLabel;
            this.messages = messages;
        }
    }

    private void addMessages(List<MessageListDto.Message> messageList) {
        for (MessageListDto.Message message: messageList) {
            putMessageInMap(message);
        }
        convertToList();
    }

    /**
     * Each single add rebuilds the whole group list from the map.
     */
    public void addMessage(MessageListDto.Message message) {
        putMessageInMap(message);
        convertToList();
    }

    private void putMessageInMap(MessageListDto.Message message) {
        String parsedDate;
        if (message.seqNum > 0) {
            // Normal list message.
            parsedDate = getDisplayDate(message.createdAt);
        } else {
            // Sent Message
            // Set "" so that this will stay at the bottom of the List UI.
            // Hopefully there won't be any date that is supposed to display in ""...
            parsedDate = "";
        }

        // Example: two messages from today both resolve to the same formatted label, so the second
        // is appended to the first one's list.
        if (dateMessagesMap.containsKey(parsedDate)) {
            dateMessagesMap.get(parsedDate).add(message);
        } else {
            dateMessagesMap.put(parsedDate, new ArrayList<>(Collections.singleton(message)));
        }
    }

    private void convertToList() {
        // The new group items share the map's lists, so group lists handed out earlier also see
        // appended messages.
        messageListGroups.clear();
        for (Map.Entry<String, List<MessageListDto.Message>> entry: dateMessagesMap.entrySet()) {
            messageListGroups.add(new MessageListGroupItem(entry.getKey(), entry.getValue()));
        }
    }

    /**
     * Chooses a resource key by comparing the message date with the current date in the default
     * Calendar. Example: today is day 100 of this year. A message on day 99 gets the yesterday
     * key, while day 100 of last year gets the before-this-year key. The year is checked first, so
     * 31 December is never yesterday on 1 January. A date in a later year takes the same-year
     * branch.
     */
    private String getDisplayDate(long milliseconds) {
        Calendar calOrigin = Calendar.getInstance();
        int nowYear = calOrigin.get(Calendar.YEAR);
        int nowDate = calOrigin.get(Calendar.DAY_OF_YEAR);

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(milliseconds);
        int showYear = cal.get(Calendar.YEAR);
        int showDate = cal.get(Calendar.DAY_OF_YEAR);

        String key;
        if (showYear < nowYear) {
            key = "format_message_log_before_this_year";
        } else { // Same year, check date.
            if (showDate == nowDate) {
                key = "format_message_log_today";
            } else if (showDate == nowDate - 1) {
                key = "format_message_log_yesterday";
            } else {
                key = "format_message_log_before_yesterday";
            }
        }

        // The message time in milliseconds is the only format argument handed to the chosen
        // resource string.
        return ResourceUtil.getString(this.context, key, null, Collections.singletonList(milliseconds));
    }


}
