/*
 * Lists the groups that one address-book character belongs to. getGroups runs once in the
 * constructor and flattens the character into models tagged 1 for friend, 2 for each fc name and 3
 * for each ls name. onBindViewHolder then picks the icon, colour, header and label by that tag.
 * For a friend with fc ["A"] and ls ["B", "C"], the list holds four rows in that order.
 */
package com.quanefen.sight.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanefen.sight.R;
import com.quanefen.sight.common.ui.app.QUANEFENAppIcon;
import com.quanefen.sight.common.util.ResourceUtil;
import com.quanefen.sight.dto.AddressBookDto;
import com.quanefen.sight.model.CharacterAddressBookGroupModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CharacterAddressBookGroupListAdapter extends BaseRecyclerAdapter {

	private final Context context;

	public CharacterAddressBookGroupListAdapter(Context context, AddressBookDto.Character character) {
		super(new ArrayList<>());
		this.context = context;
		// The group list is computed only here, so later changes to the character are not
		// reflected unless the items are replaced.
		setItemsAndRefresh(getGroups(character));
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(context).inflate(R.layout.row_character_address_group_list, parent, false);
		return new CharacterAddressBookGroupViewHolder(v);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		CharacterAddressBookGroupViewHolder characterAddressBookGroupViewHolder = (CharacterAddressBookGroupViewHolder) holder;
		CharacterAddressBookGroupModel model = (CharacterAddressBookGroupModel) items.get(position);

		// Tags with no case leave the row untouched; getGroups only produces 1, 2 and 3.
		switch (model.index) {
			case 1:
				characterAddressBookGroupViewHolder.socialIcon.setText(R.string.ICON_app_friend);
				characterAddressBookGroupViewHolder.socialIcon.setTextColor(ResourceUtil.getColor(context, "AddressSymbolIconFriendColor"));
				characterAddressBookGroupViewHolder.label.setText(R.string.a101_d_friend);
				// Friend rows have no header, and hiding it here also clears a header left visible
				// by a recycled fc or ls row.
				characterAddressBookGroupViewHolder.category.setVisibility(View.GONE);
				break;

			case 2:
				if (model.name != null) {
					characterAddressBookGroupViewHolder.socialIcon.setText(R.string.ICON_app_fc);
					characterAddressBookGroupViewHolder.socialIcon.setTextColor(ResourceUtil.getColor(context, "AddressSymbolIconFcColor"));
					characterAddressBookGroupViewHolder.category.setText(R.string.a101_d_fc_header);
					characterAddressBookGroupViewHolder.category.setVisibility(View.VISIBLE);
					// The group name is passed as the single format argument of the a101_d_fc
					// string resource.
					characterAddressBookGroupViewHolder.label.setText(ResourceUtil.getString(context, "a101_d_fc", Collections.singletonList(model.name)));
				}
				break;

			case 3:
				if (model.name != null) {
					characterAddressBookGroupViewHolder.socialIcon.setText(R.string.ICON_app_ls);
					characterAddressBookGroupViewHolder.socialIcon.setTextColor(ResourceUtil.getColor(context, "AddressSymbolIconLsColor"));
					characterAddressBookGroupViewHolder.category.setText(R.string.a101_d_ls_header);
					characterAddressBookGroupViewHolder.category.setVisibility(View.VISIBLE);
					// Follows the same pattern as the fc case, with the ls icon, colour, header
					// and string.
					characterAddressBookGroupViewHolder.label.setText(ResourceUtil.getString(context, "a101_d_ls", Collections.singletonList(model.name)));
				}
				break;
		}
	}

	private class CharacterAddressBookGroupViewHolder extends RecyclerView.ViewHolder {

		private QUANEFENAppIcon socialIcon;
		private TextView category;
		private TextView label;

		private CharacterAddressBookGroupViewHolder(View itemView) {
			super(itemView);

			socialIcon = (QUANEFENAppIcon) itemView.findViewById(R.id.icon_social);
			category = (TextView) itemView.findViewById(R.id.txt_category);
			label = (TextView) itemView.findViewById(R.id.txt_label);
		}
	}

	/**
	 * Rows come friend first, then fc names, then ls names, each list in its own order. A null or
	 * empty list adds nothing, and a non-friend with no groups yields an empty list.
	 */
	private List<CharacterAddressBookGroupModel> getGroups(AddressBookDto.Character character) {
		List<CharacterAddressBookGroupModel> groups = new ArrayList<>();

		if (character.isFriend) {
			groups.add(new CharacterAddressBookGroupModel(1));
		}

		// The isEmpty check only skips an empty loop; null is the case that has to be guarded
		// before iterating.
		if (character.fc != null && !character.fc.isEmpty()) {
			for (String fc : character.fc) {
				groups.add(new CharacterAddressBookGroupModel(2, fc));
			}
		}

		if (character.ls != null && !character.ls.isEmpty()) {
			for (String ls : character.ls) {
				groups.add(new CharacterAddressBookGroupModel(3, ls));
			}
		}

		return groups;
	}
}
