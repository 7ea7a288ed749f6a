/*
 * Caches the single text view of a system message row, found once so the adapter can set its text
 * on each reuse.
 */
package com.quanefen.sight.view.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.quanefen.sight.R;

/**
 * メッセージリストで使用するシステムメッセージのViewHolder
 */
public class MessageListSystemViewHolder extends RecyclerView.ViewHolder {

    /** システムメッセージ */
    public TextView systemMessageTextView;

    /**
     * コンストラクタ
     *
     * @param itemView
     */
    public MessageListSystemViewHolder(View itemView) {
        super(itemView);

        systemMessageTextView = (TextView) itemView.findViewById(R.id.txt_system_message);
    }
}
