/*
 * Fills a system-message row: setLayout turns message.data into display text through the supplied
 * MessageUtil and puts it in the row's text view.
 */
package com.quanefen.sight.view.adapter.viewsetter;

import android.content.Context;

import com.quanefen.sight.dto.MessageListDto;
import com.quanefen.sight.view.adapter.MessageListAdapter;
import com.quanefen.sight.view.adapter.viewholder.MessageListSystemViewHolder;
import com.quanefen.sight.view.util.MessageUtil;

public class MessageListSystemRowViewSetter {

	private final Context context;
	private final MessageListSystemViewHolder viewHolder;
	private final MessageListDto.Message message;
	private final MessageUtil messageUtil;
	private final MessageListAdapter.MessageListRowListener listener;

	public MessageListSystemRowViewSetter(
		Context context,
		MessageListSystemViewHolder viewHolder,
		MessageListDto.Message message,
		MessageUtil messageUtil,
		MessageListAdapter.MessageListRowListener listener) {
		this.context = context;
		this.viewHolder = viewHolder;
		this.message = message;
		this.messageUtil = messageUtil;
		this.listener = listener;
	}

	public void setLayout() {
		// When data is null, the text view is left as it is and no MessageUtil call is made.
		if (message.data != null) {
			viewHolder.systemMessageTextView.setText(messageUtil.getSystemMessage(message.data));
		}
	}
}
