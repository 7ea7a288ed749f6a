/*
 * Shows address-book characters as rows in two modes, chosen at click time by whether the row's
 * checkbox is visible. In view mode, clicks and long clicks pass the character to the listener. In
 * edit mode they toggle the character in or out of the caller's selectedCharacters list, then
 * notify the listener without arguments. showCheckbox switches every row between modes by
 * rebinding, and binding rebuilds each tick from selectedCharacters so recycled rows never keep
 * another row's state.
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
import java.util.List;

public class BlockListAdapter extends BaseRecyclerAdapter {

	private final Context context;
	/**
	 * Supplied by the caller and changed in place by toggleReleaseStatus; the adapter keeps no
	 * copy of its own.
	 */
	private final List<AddressBookDto.Character> selectedCharacters;
	/**
	 * Edit-mode flag; it stays false until showCheckbox(true) is called.
	 */
	private boolean releaseActionEnabled;
	private final OnBlockListClickListener onBlockListClickListener;

	public BlockListAdapter(Context context, List<AddressBookDto.Character> selectedCharacters, OnBlockListClickListener onBlockListClickListener) {
		super(new ArrayList<>());
		this.releaseActionEnabled = false;
		this.context = context;
		this.selectedCharacters = selectedCharacters;
		this.onBlockListClickListener = onBlockListClickListener;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(context).inflate(R.layout.row_address_book, parent, false);
		return new AddressBookViewHolder(v);
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
		final AddressBookViewHolder blockListViewHolder = (AddressBookViewHolder) holder;
		final AddressBookDto.Character character = (AddressBookDto.Character) items.get(position);

		AddressBookRowViewSetter viewSetter = new AddressBookRowViewSetter(context, character, blockListViewHolder, position, items.size());
		viewSetter.setLayout();

		blockListViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Visibility was set at the end of the last bind, so it reflects the mode this row
				// was bound in.
				if (blockListViewHolder.checkBox.getVisibility() == View.GONE) {
					onBlockListClickListener.onViewModeCharacterClick(character);
				} else {
					toggleReleaseStatus(blockListViewHolder, character);
					onBlockListClickListener.onEditModeCharacterClick();
				}
			}
		});
		blockListViewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (blockListViewHolder.checkBox.getVisibility() == View.GONE) {
					onBlockListClickListener.onViewModeCharacterLongClick(character);
				} else {
					toggleReleaseStatus(blockListViewHolder, character);
					onBlockListClickListener.onEditModeCharacterLongClick();
				}
				// Returning true consumes the long press, so the normal click listener does not
				// also fire.
				return true;
			}
		});

		// The checkbox ignores touches, so only row clicks change the selection and the list and
		// tick stay in step.
		blockListViewHolder.checkBox.setClickable(false);
		// Leaving edit mode unticks every row on screen, but selectedCharacters itself is not
		// cleared here.
		blockListViewHolder.checkBox.setChecked(releaseActionEnabled && selectedCharacters.contains(character));
		blockListViewHolder.selectorView.setVisibility(releaseActionEnabled ? View.VISIBLE : View.GONE);
		blockListViewHolder.checkBox.setVisibility(releaseActionEnabled ? View.VISIBLE : View.GONE);
	}

	private void toggleReleaseStatus(AddressBookViewHolder blockListViewHolder, AddressBookDto.Character character) {
		// The direction follows the checkbox, not the list: a ticked box removes the character and
		// an unticked box adds it.
		if (!blockListViewHolder.checkBox.isChecked()) {
			blockListViewHolder.checkBox.setChecked(true);
			selectedCharacters.add(character);
		} else {
			blockListViewHolder.checkBox.setChecked(false);
			selectedCharacters.remove(character);
		}
	}

	public void showCheckbox(boolean show) {
		releaseActionEnabled = show;
		// Rebinds every row so the visibility and tick state pick up the new flag.
		notifyDataSetChanged();
	}

	public interface OnBlockListClickListener {
		void onViewModeCharacterClick(AddressBookDto.Character character);
		void onViewModeCharacterLongClick(AddressBookDto.Character character);
		void onEditModeCharacterClick();
		void onEditModeCharacterLongClick();
	}
}
