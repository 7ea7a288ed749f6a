/*
 * Fills one address-book list row from a character record: loads the face image, sets the
 * character and server names, then sets the social icons and the divider. The friend, FC, LS and
 * favorite marks and the online dot appear only for a Sight user who is not the logged-in
 * character. Otherwise they are hidden, and a non-user row is dimmed to half opacity. The
 * constructors only capture their inputs, and setLayout does all the work.
 */
package com.quanefen.sight.view.adapter.viewsetter;

import android.content.Context;
import android.view.View;

import com.quanefen.sight.R;
import com.quanefen.sight.SightApplication;
import com.quanefen.sight.common.UrlProvider;
import com.quanefen.sight.common.util.ResourceUtil;
import com.quanefen.sight.dto.AddressBookDto;
import com.quanefen.sight.dto.constant.AddressBookConstant;
import com.quanefen.sight.view.adapter.viewholder.AddressBookViewHolder;
import com.quanefen.sight.view.util.AnimationUtil;
import com.quanefen.sight.view.util.ImageUtil;
import com.quanefen.sight.view.util.MessageUtil;

public class AddressBookRowViewSetter {

	private final Context context;
	private final AddressBookDto.Character character;
	private final AddressBookViewHolder viewHolder;
	/**
	 * Together with listSize, decides the divider: with listSize 5, position 4 is the last row and
	 * its divider is GONE, while positions 0 to 3 show it.
	 */
	private final int listPosition;
	private final int listSize;
	/**
	 * The five-argument constructor sets this to false, so the favorite mark then takes its color
	 * with no bounce.
	 */
	private final boolean animationFavorite;

	/**
	 * Starts true and acts as a gate in front of every other online-dot condition.
	 */
	private boolean onlineStatusVisible = true;

	public AddressBookRowViewSetter(
		Context context,
		AddressBookDto.Character character,
		AddressBookViewHolder viewHolder,
		int listPosition,
		int listSize) {
		this.context = context;
		this.character = character;
		this.viewHolder = viewHolder;
		this.listPosition = listPosition;
		this.listSize = listSize;
		this.animationFavorite = false;
	}

	public AddressBookRowViewSetter(
		Context context,
		AddressBookDto.Character character,
		AddressBookViewHolder viewHolder,
		int listPosition,
		int listSize,
		boolean animationFavorite) {
		this.context = context;
		this.character = character;
		this.viewHolder = viewHolder;
		this.listPosition = listPosition;
		this.listSize = listSize;
		this.animationFavorite = animationFavorite;
	}

	public void setLayout() {
		// キャラアイコン表示
		ImageUtil.loadResizedImage(
			context,
			viewHolder.characterImageView,
			UrlProvider.getInstance().getCharacterFaceImage(context, character.portrait),
			ImageUtil.TAG_CHARACTER,
			R.drawable.ic_face_none,
			null);

		// キャラ名表示
		viewHolder.characterNameTextView.setText(character.name);
		// サーバ名表示
		viewHolder.characterWorldNameTextView.setText(MessageUtil.getServerDisplayName(character.world));

		// アイコン表示
		setSocialIcons();

		// 区切り線表示
		viewHolder.divider.setVisibility(listPosition == listSize - 1 ? View.GONE : View.VISIBLE);
	}

	/**
	 * ソーシャルアイコンを表示する
	 */
	private void setSocialIcons() {
		// A row for the logged-in character, or for a character who is not a Sight user, takes the
		// else branch and shows no social marks.
		if (character.isSightUser && !character.cid.equals(SightApplication.getInstance().getMyCharacterId())) {
			// フレンドマーク
			viewHolder.friendIcon.setTextColor(ResourceUtil.getColor(
				context,
				character.isFriend ? "AddressSymbolIconFriendColor" : "AddressSymbolIconDieableColor"));
			// FCマーク
			viewHolder.fcIcon.setTextColor(ResourceUtil.getColor(
				context,
				character.fc != null && !character.fc.isEmpty()
					? "AddressSymbolIconFcColor" : "AddressSymbolIconDieableColor"));
			// LSマーク
			viewHolder.lsIcon.setTextColor(ResourceUtil.getColor(context,
				character.ls != null && !character.ls.isEmpty()
					? "AddressSymbolIconLsColor" : "AddressSymbolIconDieableColor"));
			// お気に入り
			if (animationFavorite) {
				// The favorited and unfavorited cases pass different animation frames and swap the
				// start and end color names for the bounce.
				if (character.isFavorited) {
					// アニメーションをする
					AnimationUtil.AnimationFrame frame = new AnimationUtil.AnimationFrame(0f, 1f, 0.5f, 2f, 1f, 1f);
					AnimationUtil.bounceBase(
						viewHolder.favoIcon,
						context,
						"AddressSymbolIconFavoriteColor",
						"AddressSymbolIconDisableColor",
						400,
						125,
						frame);
				} else {
					// アニメーションをする
					AnimationUtil.AnimationFrame frame = new AnimationUtil.AnimationFrame(0f, 0.5f, 0.5f, 1.5f, 1f, 1f);
					AnimationUtil.bounceBase(
						viewHolder.favoIcon,
						context,
						"AddressSymbolIconDisableColor",
						"AddressSymbolIconFavoriteColor",
						400,
						125,
						frame);
				}
			}
			// This final color is set whether or not a bounce was started above.
			viewHolder.favoIcon.setTextColor(ResourceUtil.getColor(
				context,
				character.isFavorited ? "AddressSymbolIconFavoriteColor" : "AddressSymbolIconDieableColor"));

			viewHolder.setSocialIconsVisibility(View.VISIBLE);

			// オンライン状態
			if (onlineStatusVisible
				&& !character.cid.equals(SightApplication.getInstance().getMyCharacterId())
				&& !character.isBlackList
				&& !character.isBlocked
				&& character.onlineStatus != AddressBookConstant.ONLINE_STATUS_UNKNOWN
				&& (character.onlineStatus != AddressBookConstant.ONLINE_STATUS_LOGOUT || character.isVisibleOnlineStatus)) {
				// The dot shows only if the status is known and the character is neither
				// blacklisted nor blocked. A logged-out status shows only when
				// isVisibleOnlineStatus is set. For example, LOGOUT with isVisibleOnlineStatus
				// false hides the dot. LOGIN is tinted with the online color, and any other shown
				// status with the offline color.
				viewHolder.onlineStatusView.setVisibility(View.VISIBLE);
				ImageUtil.setBackgroundTint(
					context,
					viewHolder.onlineStatusView,
					character.onlineStatus == AddressBookConstant.ONLINE_STATUS_LOGIN
						? ResourceUtil.getAttribute(context, "AddressStatusIconOnlineColor")
						: ResourceUtil.getAttribute(context, "AddressStatusIconOfflineColor"));
			} else {
				viewHolder.onlineStatusView.setVisibility(View.GONE);
			}

			// The alpha is reset to full because the same holder may have shown a dimmed non-user
			// row before.
			viewHolder.characterView.setAlpha(1);
		} else {
			// ソーシャルアイコン全て非表示
			viewHolder.setSocialIconsVisibility(View.GONE);

			// オンライン状態非表示
			viewHolder.onlineStatusView.setVisibility(View.GONE);

			// 透明度
			viewHolder.characterView.setAlpha(character.isSightUser ? 1 : 0.5f);
		}
	}

}
