/*
 * Drives an expandable list in which each login account is a group and its characters are the
 * children. For the two restricted role codes read from DataStorage at construction, a group
 * header shows a subscription notice. It also shows an enable-until time, computed from the
 * contract end plus a day offset. A child row shows a character, an empty-account message at
 * position 0, or an invisible placeholder. Its view holder is kept in the view's tag for reuse.
 * Selectable characters forward clicks to the OnClickListener, while out-of-course or renamed ones
 * open a dialog instead.
 */
package com.quanefen.sight.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanefen.sight.DataStorage;
import com.quanefen.sight.R;
import com.quanefen.sight.common.ui.app.SightDialogBuilder;
import com.quanefen.sight.common.util.DateUtil;
import com.quanefen.sight.common.util.ResourceUtil;
import com.quanefen.sight.dto.LoginCharactersDto;
import com.quanefen.sight.dto.app.SightDialog;
import com.quanefen.sight.view.util.ImageUtil;
import com.quanefen.sight.view.util.MessageUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CharacterListAdapter extends BaseExpandableListAdapter {

	/**
	 * Owned by the adapter; setAccountsAndRefresh copies entries into it rather than keeping the
	 * caller's list.
	 */
	private List<LoginCharactersDto.Account> accounts;
	private final Context context;
	private final OnClickListener listener;
	/**
	 * Role code read once from app defines; each header compares account.role against it and
	 * against loginRoleNg.
	 */
	public int loginRoleLimited;
	public int loginRoleNg;

	public CharacterListAdapter(Context context, OnClickListener listener) {
		this.context = context;
		this.listener = listener;
		accounts = new ArrayList<>();
		loginRoleLimited = DataStorage.getInstance().getAppDefineInteger("LOGIN_ROLE_OK_LIMIT");
		loginRoleNg = DataStorage.getInstance().getAppDefineInteger("LOGIN_ROLE_NG");
	}

	/**
	 * Replaces the whole content and then notifies, so the caller's list can change afterwards
	 * without affecting what is shown.
	 */
	public void setAccountsAndRefresh(final List<LoginCharactersDto.Account> accounts) {
		this.accounts.clear();

		this.accounts.addAll(accounts);
		notifyDataSetChanged();
	}

	@Override
	public LoginCharactersDto.Account getGroup(int groupPosition) {
		return accounts.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return accounts.size();
	}

	@Override
	public long getGroupId(final int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, final View convertView, ViewGroup parent) {
		final LoginCharactersDto.Account account = getGroup(groupPosition);
		View v = convertView;

		// A reused group view keeps whatever it showed before, which is why every field below is
		// set on each call.
		if (convertView == null) {
			v = LayoutInflater.from(context).inflate(R.layout.header_account, parent, false);
		}

		((TextView) v.findViewById(R.id.txt_account)).setText(account.accName);

		LinearLayout view = (LinearLayout) v.findViewById(R.id.view_subscription);
		// role must be non-null here, because equals is called on it.
		boolean isSubscription = account.role.equals(loginRoleLimited) || account.role.equals(loginRoleNg);
		view.setVisibility(isSubscription ? View.VISIBLE : View.GONE);

		LinearLayout view1 = (LinearLayout) v.findViewById(R.id.view_time_limit);

		if (account.role.equals(loginRoleLimited) || account.role.equals(loginRoleNg)) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(account.contractEndTime);
			// The enable-until time is contractEndTime moved by xDay calendar days; with xDay 3 it
			// is three days after the contract end, and a negative xDay moves it earlier.
			calendar.add(Calendar.DATE, account.xDay);

			final TextView textView = (TextView) v.findViewById(R.id.txt_time_limit);
			// The resulting time in milliseconds is passed as the single format argument of the
			// string resource.
			textView.setText(ResourceUtil.getString(context, "account_info_app_enable_days", null, Collections.singletonList(calendar.getTimeInMillis())));
			view1.setVisibility(View.VISIBLE);
		} else {
			view1.setVisibility(View.GONE);
		}

		return v;
	}

	@Override
	public LoginCharactersDto.Character getChild(int groupPosition, int childPosition) {
		// characters may contain null entries, which getChildView treats as placeholders.
		return accounts.get(groupPosition).characters.get(childPosition);
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return accounts.get(groupPosition).characters.size();
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

		final LoginCharactersDto.Character character = getChild(groupPosition, childPosition);
		CharacterListViewHolder characterListViewHolder;

		if (convertView == null) {
			final View v = LayoutInflater.from(context).inflate(R.layout.row_character_list, parent, false);
			characterListViewHolder = new CharacterListViewHolder(v);
			// Keeping the holder in the tag lets the else branch reuse it without repeating the
			// findViewById calls.
			v.setTag(characterListViewHolder);
			convertView = v;
		} else {
			characterListViewHolder = (CharacterListViewHolder) convertView.getTag();
		}

		// A null character after the first row is hidden but still takes up space, since INVISIBLE
		// keeps its layout.
		if (childPosition != 0 && character == null) {
			characterListViewHolder.itemView.setVisibility(View.INVISIBLE);
		} else {
			characterListViewHolder.itemView.setVisibility(View.VISIBLE);
		}

		if (character != null) {
			setCharacterView(character, characterListViewHolder);
			characterListViewHolder.emptyAccountTextView.setVisibility(View.GONE);
			characterListViewHolder.characterView.setVisibility(View.VISIBLE);
		} else if (childPosition == 0) {
			characterListViewHolder.emptyAccountTextView.setVisibility(View.VISIBLE);
			characterListViewHolder.characterView.setVisibility(View.GONE);
			characterListViewHolder.itemView.setOnClickListener(null);
			characterListViewHolder.itemView.setClickable(false);
		}

		// Padding is recomputed on every bind, so a recycled last row loses its extra bottom space
		// when it is reused elsewhere.
		int bottomPadding = 0;
		if (isLastChild) {
			bottomPadding = context.getResources().getDimensionPixelOffset(R.dimen.ScheduleListDivider);
		}
		characterListViewHolder.itemView.setPadding(characterListViewHolder.itemView.getPaddingLeft(),
				characterListViewHolder.itemView.getPaddingTop(),
				characterListViewHolder.itemView.getPaddingRight(),
				bottomPadding);

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Extends RecyclerView.ViewHolder only to hold itemView and the looked-up child views; it
	 * lives in the row's tag rather than being managed by a RecyclerView.
	 */
	private class CharacterListViewHolder extends RecyclerView.ViewHolder {
		public TextView emptyAccountTextView;
		public RelativeLayout characterView;
		public ImageView characterImageView;
		public TextView characterNameTextView;
		public TextView worldNameTextView;
		public TextView statusTextView;

		public CharacterListViewHolder(View itemView) {
			super(itemView);

			emptyAccountTextView = (TextView) itemView.findViewById(R.id.txt_empty_account);
			characterView = (RelativeLayout) itemView.findViewById(R.id.view_character);
			characterImageView = (ImageView) itemView.findViewById(R.id.img_character);
			characterNameTextView = (TextView) itemView.findViewById(R.id.txt_character_name);
			worldNameTextView = (TextView) itemView.findViewById(R.id.txt_world_name);
			statusTextView = (TextView) itemView.findViewById(R.id.txt_status);
		}
	}

	private void setCharacterView(final LoginCharactersDto.Character character, CharacterListViewHolder characterListViewHolder) {
		ImageUtil.loadImage(context,
			characterListViewHolder.characterImageView,
			String.format("%s?%d", character.faceUrl, DateUtil.getStartOfHourTime(Calendar.getInstance().getTimeInMillis())),
			R.drawable.ic_face_none,
			null);
		characterListViewHolder.characterNameTextView.setText(character.name);
		characterListViewHolder.worldNameTextView.setText(MessageUtil.getServerDisplayName(character.world));

		// Status 0 is checked first, so a character that is both out of course and renamed shows
		// the out-of-course text and dialog.
		if (character.status == 0 || character.isRenamed) {
			ImageUtil.setBackgroundTint(context, characterListViewHolder.characterView, ResourceUtil.getAttribute(context, "LaunchCharacterSelectBgDisableColor"));
			characterListViewHolder.statusTextView.setText(character.status == 0 ? R.string.character_info_out_of_course : R.string.character_info_rename_flag);
			characterListViewHolder.statusTextView.setVisibility(View.VISIBLE);
			characterListViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog content comes from DataStorage by tag, with the character name
					// supplied as its Title argument.
					final SightDialog sightDialog = DataStorage.getInstance().getDialogByTag(character.status == 0 ? "Boot_CharacterList_Invalid" : "Boot_CharacterList_Rename");

					Map<String, List<String>> arguments = new HashMap<>();
					arguments.put("Title", Collections.singletonList(character.name));

					new SightDialogBuilder(context, sightDialog, arguments).show();
				}
			});
		} else {
			ImageUtil.setBackgroundTint(context, characterListViewHolder.characterView, ResourceUtil.getAttribute(context, "LaunchCharacterSelectBgEnableColor"));
			characterListViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With a null listener, clicking a selectable row does nothing.
					if (listener != null) {
						listener.onCharacterClick(character);
					}
				}
			});
			// The status is hidden explicitly because a recycled row may have shown one for
			// another character.
			characterListViewHolder.statusTextView.setVisibility(View.GONE);
		}
	}

	public interface OnClickListener {
		void onCharacterClick(LoginCharactersDto.Character character);
	}
}
