/*
 * Shows address-book characters in a list that switches between a view mode and an edit mode. In
 * view mode, taps and long taps report the character to a listener; in edit mode, with checkboxes
 * shown, they toggle the character in a shared selection list. showCheckbox sets the mode and
 * rebinds every row, and each row's click handler reads the mode back from its checkbox
 * visibility. Blocked or blacklisted characters get a status icon and a dimmed row.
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

public class FavoriteListAdapter extends BaseRecyclerAdapter {
    private final Context context;
    private final OnFavoriteListClickListener onFavoriteListClickListener;

    /**
     * Selection list owned by the caller and changed in place by toggleReleaseStatus, so the
     * caller sees additions and removals directly.
     */
    private final List<AddressBookDto.Character> selectedCharacters;
    /**
     * Edit-mode flag; false until showCheckbox(true) is called.
     */
    private boolean releaseActionEnabled = false;

    public FavoriteListAdapter(
            Context context,
            List<AddressBookDto.Character> selectedCharacters,
            OnFavoriteListClickListener onFavoriteListClickListener
    ) {
        super(new ArrayList<>());
        this.context = context;
        this.selectedCharacters = selectedCharacters;
        this.onFavoriteListClickListener = onFavoriteListClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(context).inflate(R.layout.row_address_book, parent, false);

        return new AddressBookViewHolder(row);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AddressBookViewHolder viewHolder = (AddressBookViewHolder) holder;
        AddressBookDto.Character character = (AddressBookDto.Character) items.get(position);

        new AddressBookRowViewSetter(context, character, viewHolder, position, items.size()).setLayout();
        setStatusIcon(viewHolder, character);

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checkbox is visible only in edit mode, so its visibility stands in for
                // releaseActionEnabled at click time.
                if(viewHolder.checkBox.getVisibility() == View.GONE) {
                    onFavoriteListClickListener.onViewModeCharacterClick(character);
                } else {
                    toggleReleaseStatus(viewHolder, character);
                    onFavoriteListClickListener.onEditModeCharacterClick();
                }
            }
        });

        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if(viewHolder.checkBox.getVisibility() == View.GONE) {
                    onFavoriteListClickListener.onViewModeCharacterLongClick(character);
                } else {
                    toggleReleaseStatus(viewHolder, character);
                    onFavoriteListClickListener.onEditModeCharacterLongClick();
                }
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        });

        // Row clicks drive the toggling, so the checkbox itself ignores touches.
        viewHolder.checkBox.setClickable(false);
        // Checked state is rebuilt from the selection list on every bind and always cleared
        // outside edit mode, so recycled rows do not carry another character's tick.
        viewHolder.checkBox.setChecked(releaseActionEnabled && selectedCharacters.contains(character));
        viewHolder.selectorView.setVisibility(releaseActionEnabled ? View.VISIBLE : View.GONE);
        viewHolder.checkBox.setVisibility(releaseActionEnabled ? View.VISIBLE : View.GONE);
    }

    private void toggleReleaseStatus(AddressBookViewHolder favoriteListViewHolder, AddressBookDto.Character character) {
        // The checkbox state decides between add and remove. In edit mode bind ticks it exactly
        // when the list holds the character, which keeps the two in step and avoids adding a
        // character twice.
        if(!favoriteListViewHolder.checkBox.isChecked()) {
            favoriteListViewHolder.checkBox.setChecked(true);
            selectedCharacters.add(character);
        } else {
            favoriteListViewHolder.checkBox.setChecked(false);
            selectedCharacters.remove(character);
        }
    }

    private void setStatusIcon(AddressBookViewHolder viewHolder, AddressBookDto.Character c) {
        // Blocked takes precedence over blacklisted when both are set; either one halves the row's
        // opacity.
        if(c.isBlocked || c.isBlackList) {
            viewHolder.statusIcon.setText(c.isBlocked ? R.string.ICON_app_block : R.string.ICON_app_black);
            viewHolder.statusIcon.setVisibility(View.VISIBLE);
            viewHolder.characterView.setAlpha(0.5f);
        } else {
            viewHolder.statusIcon.setVisibility(View.GONE);
            viewHolder.characterView.setAlpha(1.0f);
        }
    }

    /**
     * Rebinds all rows so the checkboxes and selectors appear or disappear together; the selection
     * list is left unchanged.
     */
    public void showCheckbox(boolean showCheckbox) {
        this.releaseActionEnabled = showCheckbox;
        notifyDataSetChanged();
    }

    //****************************************************************************************************************//
    //**   interface                                                                                                **//
    //****************************************************************************************************************//
    public interface OnFavoriteListClickListener {
        void onViewModeCharacterClick(AddressBookDto.Character clickedCharacter);
        void onViewModeCharacterLongClick(AddressBookDto.Character longClickedCharacter);
        void onEditModeCharacterClick();
        void onEditModeCharacterLongClick();
    }
}
