/*
 * Shows a list of character portraits, with a status icon laid over blocked or black-listed
 * characters. Each portrait is loaded from the face-image URL built from the character's portrait
 * field, with ic_face_none passed as the fallback drawable. The list starts empty, so items are
 * supplied through the base adapter after construction.
 */
package com.quanefen.sight.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quanefen.sight.R;
import com.quanefen.sight.common.UrlProvider;
import com.quanefen.sight.common.ui.app.QUANEFENAppIcon;
import com.quanefen.sight.dto.AddressBookDto;
import com.quanefen.sight.view.util.ImageUtil;

import java.util.ArrayList;

public class CharacterIconListAdapter extends BaseRecyclerAdapter {

	private final Context context;

	public CharacterIconListAdapter(Context context) {
		super(new ArrayList<>());
		this.context = context;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(context).inflate(R.layout.row_character_icon_list, parent, false);
		return new CharacterIconListViewHolder(v);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		CharacterIconListViewHolder characterIconViewHolder = (CharacterIconListViewHolder) holder;
		AddressBookDto.Character character = (AddressBookDto.Character) items.get(position);

		// Every bind starts a new load, so a recycled holder's previous portrait is replaced.
		ImageUtil.loadImage(context,
			characterIconViewHolder.characterImageView,
			UrlProvider.getInstance().getCharacterFaceImage(context, character.portrait),
			R.drawable.ic_face_none,
			null);

		// Blocked takes precedence over black-listed, so a character with both flags shows only
		// the block icon.
		if (character.isBlocked) {
			characterIconViewHolder.statusIcon.setText(R.string.ICON_app_block);
			characterIconViewHolder.statusIcon.setVisibility(View.VISIBLE);
		} else if (character.isBlackList) {
			characterIconViewHolder.statusIcon.setText(R.string.ICON_app_black);
			characterIconViewHolder.statusIcon.setVisibility(View.VISIBLE);
		} else {
			// The icon is hidden on every bind because a recycled holder may still show an earlier
			// row's icon.
			characterIconViewHolder.statusIcon.setVisibility(View.GONE);
		}
	}

	private class CharacterIconListViewHolder extends RecyclerView.ViewHolder {

		private QUANEFENAppIcon statusIcon;
		private ImageView characterImageView;

		private CharacterIconListViewHolder(View itemView) {
			super(itemView);

			statusIcon = (QUANEFENAppIcon) itemView.findViewById(R.id.icon_status);
			characterImageView = (ImageView) itemView.findViewById(R.id.img_character);
		}
	}
}
