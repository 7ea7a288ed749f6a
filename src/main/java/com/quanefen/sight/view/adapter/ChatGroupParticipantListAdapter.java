/*
 * Shows a chat group's participants as address-book rows in a RecyclerView and forwards taps and
 * long presses to the caller's OnClickListener. Each bind reads a Character from the base
 * adapter's items list, draws the row with AddressBookRowViewSetter, and then overlays a blocked
 * or blacklisted status. The row setter also gets a favorite flag, which comes from checking the
 * character's cid against the optional animationFavorite list. A CharacterMenu is built for every
 * bind and passed to the listener on a long press.
 */
package com.quanefen.sight.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quanefen.sight.R;
import com.quanefen.sight.common.ui.app.CharacterMenu;
import com.quanefen.sight.dto.AddressBookDto;
import com.quanefen.sight.view.adapter.viewholder.AddressBookViewHolder;
import com.quanefen.sight.view.adapter.viewsetter.AddressBookRowViewSetter;

import java.util.ArrayList;
import java.util.List;

public class ChatGroupParticipantListAdapter extends BaseRecyclerAdapter {
    private final Context context;
    private final OnClickListener onClickListener;

    /**
     * Character ids flagged as animation favorites. It stays null until setAnimationFavorite is
     * called, and null counts as having no favorites.
     */
    private List<String> animationFavorite;

    public ChatGroupParticipantListAdapter(Context context, OnClickListener onClickListener) {
        super(new ArrayList<>());

        this.context = context;
        this.onClickListener = onClickListener;
    }

    /**
     * Only the reference is swapped and no refresh is triggered, so rows already bound keep their
     * old favorite flag until they are bound again.
     */
    public void setAnimationFavorite(List<String> animationFavorite) {
        this.animationFavorite = animationFavorite;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.row_address_book, parent, false);
        return new AddressBookViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AddressBookViewHolder viewHolder = (AddressBookViewHolder) holder;
        // Every item must be an AddressBookDto.Character, or this cast throws ClassCastException.
        final AddressBookDto.Character character = (AddressBookDto.Character) items.get(position);

        // The setter receives the row position, the total item count and the favorite flag
        // together, and setLayout draws the row from them.
        AddressBookRowViewSetter setter = new AddressBookRowViewSetter(context, character, viewHolder, position, items.size(), isAnimationFavorite(character.cid));
        setter.setLayout();
        // This runs after setLayout so the status overlay and alpha are the last things applied to
        // the row.
        setStatusIcon(viewHolder, character);

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickListener.onCharacterClick(character);
            }
        });

        // A fresh menu is built and set up for this character on each bind, so a recycled row
        // never keeps the previous character's menu.
        final CharacterMenu characterMenu = new CharacterMenu(context, viewHolder.itemView);
        characterMenu.setup(character);
        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onClickListener.onCharacterLongClick(characterMenu, character);
                // Returning true consumes the long press, so the plain click listener does not
                // also fire.
                return true;
            }
        });
    }

    /**
     * Linear scan with equals. A null or empty list, or a cid matching no entry, yields false.
     */
    private boolean isAnimationFavorite(String cid) {
        if (animationFavorite == null || animationFavorite.isEmpty()) {
            return false;
        }
        for (String favorite : animationFavorite) {
            if (favorite.equals(cid)) {
                return true;
            }
        }
        return false;
    }

    private void setStatusIcon(AddressBookViewHolder viewHolder, AddressBookDto.Character character) {
        // Either flag dims the row to half opacity. When both flags are set, the icon text shows
        // the block icon because isBlocked is tested first.
        if (character.isBlocked || character.isBlackList) {
            viewHolder.statusIcon.setText(character.isBlocked ? R.string.ICON_app_block : R.string.ICON_app_black);
            viewHolder.statusIcon.setVisibility(View.VISIBLE);
            viewHolder.characterView.setAlpha((float) 0.5);
        } else {
            // Both the visibility and the alpha must be reset here, because a recycled holder may
            // still carry a dimmed state from an earlier character.
            viewHolder.statusIcon.setVisibility(View.GONE);
            viewHolder.characterView.setAlpha((float) 1.0);
        }
    }

    public interface OnClickListener {
        void onCharacterClick(AddressBookDto.Character character);
        void onCharacterLongClick(CharacterMenu characterMenu, AddressBookDto.Character character);
    }
}
