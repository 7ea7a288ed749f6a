/*
 * Lists address-book characters as rows for choosing members while creating a schedule. Each row
 * is laid out by AddressBookRowViewSetter, then given a block indicator, and a tap passes the
 * row's character to OnClickListener. The base adapter starts with an empty list, so rows appear
 * only once items are supplied through BaseRecyclerAdapter.
 */
package com.quanefen.sight.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quanefen.sight.R;
import com.quanefen.sight.dto.AddressBookDto;
import com.quanefen.sight.view.adapter.viewholder.AddressBookViewHolder;
import com.quanefen.sight.view.adapter.viewsetter.AddressBookRowViewSetter;

import java.util.ArrayList;

public class ScheduleCreateMemberListAdapter extends BaseRecyclerAdapter {
    private final Context context;
    private final OnClickListener listener;

    public ScheduleCreateMemberListAdapter(Context context, OnClickListener listener) {
        super(new ArrayList<AddressBookDto.Character>());
        this.context = context;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.row_address_book, parent, false);
        return new AddressBookViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        AddressBookViewHolder viewHolder = (AddressBookViewHolder) holder;
        // items is cast per row, so it must contain only AddressBookDto.Character entries.
        final AddressBookDto.Character character = (AddressBookDto.Character) items.get(position);
        new AddressBookRowViewSetter(context, character, viewHolder, position, items.size())
                .setLayout();
        // The status icon is set after the shared row setter, so this adapter's block styling is
        // applied last.
        setStatusIcon(viewHolder, character);

        // Blocked characters stay clickable, and no filtering happens here.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onCharacterClick(character);
            }
        });
    }

    /**
     * Both branches set visibility and alpha, so a recycled holder never keeps the dimmed look of
     * a previously blocked row.
     */
    private void setStatusIcon(AddressBookViewHolder viewHolder, AddressBookDto.Character character) {
        if (character.isBlocked) {
            viewHolder.statusIcon.setText(R.string.ICON_app_block);
            viewHolder.statusIcon.setVisibility(View.VISIBLE);
            viewHolder.characterView.setAlpha(0.5f);
        } else {
            viewHolder.statusIcon.setVisibility(View.GONE);
            viewHolder.characterView.setAlpha(1.0f);
        }
    }

    public interface OnClickListener {
        void onCharacterClick(AddressBookDto.Character character);
    }
}
