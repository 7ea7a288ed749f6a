/*
 * Lists blocked characters using the address-book row layout and view setter. Social icons are
 * hidden, and tapping a row opens the character popup.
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
import com.quanefen.sight.view.util.CharacterUtil;

import java.util.ArrayList;

public class BlackListAdapter extends BaseRecyclerAdapter {
    private final Context context;
    /**
     * Created once in the constructor and shared by every row's click handler.
     */
    private CharacterUtil characterUtil;

    public BlackListAdapter(Context context) {
        super(new ArrayList<Object>());
        this.context = context;
        this.characterUtil = new CharacterUtil(context, null);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.row_address_book, parent, false);
        return new AddressBookViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AddressBookViewHolder addressBookViewHolder = (AddressBookViewHolder) holder;
        final AddressBookDto.Character character = (AddressBookDto.Character) items.get(position);
        // The setter gets the row position and the list size so it can lay out the row for its
        // place in the list.
        AddressBookRowViewSetter setter = new AddressBookRowViewSetter(context, character, addressBookViewHolder, position, items.size());
        setter.setLayout();
        // Must run after setLayout so it overrides whatever visibility the setter gave the social
        // icons.
        addressBookViewHolder.setSocialIconsVisibility(View.GONE);

        addressBookViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler uses the character captured for this bind, so a recycled row opens
                // the popup for its current character.
                characterUtil.showCharacterPopup(character);
            }
        });
    }
}
