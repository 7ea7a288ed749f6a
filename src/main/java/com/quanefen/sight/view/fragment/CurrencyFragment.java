/*
 * Lets the user move gil between a base inventory and a target inventory. The fields giver and
 * recipient each point at one of those two objects, and toggleDirection swaps them while switching
 * the direction icon and button label between withdraw and deposit. The gil input is clamped to
 * the giver's gil on each edit and on each swap, and the transfer button sends the parsed amount
 * to the host through OnClickListener.onMoveGil. Drawing waits for three flags, as in the other
 * pages: the views are ready, the page is shown, and setBaseInventory has been called. setup reads
 * targetInventory, so setTargetInventory has to be called before setBaseInventory. The host
 * reports results through updateCurrency and the showAnnounce overloads.
 */
package com.quanefen.sight.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanefen.sight.DataStorage;
import com.quanefen.sight.R;
import com.quanefen.sight.SightApplication;
import com.quanefen.sight.common.ui.app.Announce;
import com.quanefen.sight.common.ui.app.Announce111;
import com.quanefen.sight.common.ui.app.Announce112;
import com.quanefen.sight.common.ui.app.CommandButton;
import com.quanefen.sight.common.ui.app.QUANEFENAppIcon;
import com.quanefen.sight.common.ui.app.TextInput;
import com.quanefen.sight.common.util.ItemUtil;
import com.quanefen.sight.common.util.ResourceUtil;
import com.quanefen.sight.db.methods.CharacterWorldMethods;
import com.quanefen.sight.dto.CharacterWorldDto;
import com.quanefen.sight.dto.ItemListDto;
import com.quanefen.sight.dto.app.SightAnnounce;
import com.quanefen.sight.dto.common.ApiException;
import com.quanefen.sight.view.util.AnimationUtil;
import com.quanefen.sight.view.util.ImageUtil;

public class CurrencyFragment extends Fragment {

	private ItemListDto.Inventory baseInventory;
	private ItemListDto.Inventory targetInventory;
	/**
	 * giver and recipient point at the same objects as baseInventory and targetInventory, so gil
	 * written through them is what showCurrency displays.
	 */
	private ItemListDto.Inventory giver;
	private ItemListDto.Inventory recipient;

	private TextInput gilInput;
	private LinearLayout footer;
	private CommandButton transferButton;
	private QUANEFENAppIcon directionButton;

	private LinearLayout announceView;
	private Announce announce;
	private Announce111 announce111;
	private Announce112 announce112;
	private OnClickListener listener;

	private boolean isFragmentInitialized = false;
	private boolean isFragmentDisplayed = false;
	private boolean isDataInitialized = false;

	/**
	 * Implemented by the host, which carries out the transfer and is expected to report back
	 * through updateCurrency or showAnnounce.
	 */
	public interface OnClickListener {
		void onMoveGil(ItemListDto.Inventory giver, ItemListDto.Inventory recipient, int gil);
	}

	public static CurrencyFragment newInstance(OnClickListener listener) {
		CurrencyFragment fragment = new CurrencyFragment();
		fragment.listener = listener;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_currency, container, false);
	}

	@Override
	public void onStart() {
		super.onStart();

		directionButton = (QUANEFENAppIcon) getView().findViewById(R.id.btn_direction);

		gilInput = (TextInput) getView().findViewById(R.id.input_gil);
		gilInput.setSelectAllOnFocus(true);
		ImageUtil.setBackgroundTint(getContext(), gilInput, ResourceUtil.getAttribute(getContext(), "ItemCommonBgInputColor"));
		gilInput.setOnTextChangedListener(new TextInput.OnTextChangedListener() {

			@Override
			public void onTextChanged(String text) {}

			@Override
			public void afterTextChanged(Editable s) {
				String text = s.toString();

				if (!text.isEmpty()) {
					try {
						// The text is parsed as a long so large typed numbers don't overflow
						// before clamping; text that won't parse is left as is because the
						// exception is swallowed.
						long inputGil = Long.valueOf(text);
						long gil = inputGil;

						// Example: the giver holds 500 and the user types 800, so gil becomes 500
						// and the field is rewritten to "500" with the cursor at the end.
						if (giver != null && inputGil > giver.gil.intValue()) {
							gil = giver.gil.intValue();
						}

						String adjustedGil = String.valueOf(gil);
						// The string check also rewrites a number typed with leading zeros, so
						// "007" becomes "7" even though its value is unchanged.
						if (gil != inputGil || !adjustedGil.equals(text)) {
							gilInput.setText(adjustedGil);
							gilInput.setSelection(adjustedGil.length());
						}
					} catch (Exception e) {}
				}

				// The button is judged on the raw typed text: it needs some text, not exactly "0",
				// and a premium user.
				transferButton.enable(!text.isEmpty() && !text.equals(String.valueOf(0)) && SightApplication.getInstance().isPremium());
			}
		});

		announceView = (LinearLayout) getView().findViewById(R.id.view_announce_currency);
		announce = (Announce) getView().findViewById(R.id.announce_currency);
		announce111 = (Announce111) getView().findViewById(R.id.announce111);
		announce112 = (Announce112) getView().findViewById(R.id.announce112);

		footer = (LinearLayout) getView().findViewById(R.id.footer);

		transferButton = (CommandButton) getView().findViewById(R.id.btn_transfer);

		String text = gilInput.getText();
		// Sets the button's first state from whatever the input already holds, using the same rule
		// as the text listener.
		transferButton.enable(!text.isEmpty() && !text.equals(String.valueOf(0)) && SightApplication.getInstance().isPremium());

		directionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				toggleDirection();
			}
		});

		isFragmentInitialized = true;
		setup();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleUser) {
		super.setUserVisibleHint(isVisibleUser);
		if (isVisibleUser && !isFragmentDisplayed) {
			isFragmentDisplayed = true;
			setup();
		}
	}

	private void setup() {
		if (!isFragmentInitialized || !isFragmentDisplayed || !isDataInitialized) return;
		if (getActivity() == null || getActivity().isFinishing() || isRemoving() || isDetached() || !isAdded()) return;

		// setBaseInventory has just set the giver to the base inventory, so the icon and label are
		// reset to the withdraw direction to match.
		directionButton.setText(R.string.ICON_item_transfer_down);
		transferButton.setActionIcon(R.string.ICON_item_transfer_down);
		transferButton.setCommandText(R.string.i003_button_withdraw_gil);

		// The input starts filled with the giver's full gil.
		gilInput.setText(String.valueOf(giver.gil));

		QUANEFENAppIcon baseIcon = (QUANEFENAppIcon) getView().findViewById(R.id.icon_base_character);
		baseIcon.setText(baseInventory.icon.intValue());
		TextView baseName = (TextView) getView().findViewById(R.id.txt_base_character);
		baseName.setText((baseInventory.name));
		QUANEFENAppIcon targetIcon = (QUANEFENAppIcon) getView().findViewById(R.id.icon_target_character);
		targetIcon.setText(targetInventory.icon.intValue());
		TextView targetName = (TextView) getView().findViewById(R.id.txt_target_character);
		targetName.setText(targetInventory.name);

		// Passing the current values back in reuses updateCurrency to clamp the input and draw
		// both gil labels.
		updateCurrency(giver.gil, recipient.gil);

		LinearLayout transferWrapper = (LinearLayout) getView().findViewById(R.id.view_transfer);
		// When the base character is the user's own character, the transfer controls, the target
		// character and the footer are all hidden.
		transferWrapper.setVisibility(baseInventory.characterId.equals(SightApplication.getInstance().getMyCharacterId()) ? View.GONE : View.VISIBLE);

		RelativeLayout targetCharacterWrapper = (RelativeLayout) getView().findViewById(R.id.view_target_character);
		targetCharacterWrapper.setVisibility(baseInventory.characterId.equals(SightApplication.getInstance().getMyCharacterId()) ? View.GONE : View.VISIBLE);

		CommandButton transfer = (CommandButton) getView().findViewById(R.id.btn_transfer);
		transfer.setListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listener != null && !gilInput.getText().isEmpty() && !gilInput.getText().equals(String.valueOf(0))) {
					try {
						// A value that is too big for int or not numeric throws here, is
						// swallowed, and nothing is sent.
						int gil = Integer.parseInt(gilInput.getText());
						listener.onMoveGil(giver, recipient, gil);
					} catch (Exception e) {}
				}
			}
		});

		CharacterWorldDto characterWorld = CharacterWorldMethods.readCharacterWorld();
		// Transfer stays disabled unless the character's current world equals its world, whatever
		// the input holds.
		transfer.enable(characterWorld.currentWorld.equals(characterWorld.world));

		footer.setVisibility(!baseInventory.characterId.equals(SightApplication.getInstance().getMyCharacterId()) ? View.VISIBLE : View.GONE);
	}

	private void toggleDirection() {
		// Flips giver and recipient between the two inventories and updates both the direction
		// icon and the button's icon and label to match.
		if (giver.equals(baseInventory)) {
			giver = targetInventory;
			recipient = baseInventory;

			directionButton.setText(R.string.ICON_item_transfer_up);
			transferButton.setActionIcon(R.string.ICON_item_transfer_up);
			transferButton.setCommandText(R.string.i003_button_deposit_gil);
		} else {
			giver = baseInventory;
			recipient = targetInventory;

			directionButton.setText(R.string.ICON_item_transfer_down);
			transferButton.setActionIcon(R.string.ICON_item_transfer_down);
			transferButton.setCommandText(R.string.i003_button_withdraw_gil);
		}

		// The new giver may hold less gil. Example: the input shows 800 and the new giver has 300,
		// so it becomes "300"; an empty input becomes "0".
		try {
			String quantityText = gilInput.getText();

			if (quantityText.isEmpty()) {
				gilInput.setText(String.valueOf(0));
			} else {
				int quantity = Integer.parseInt(quantityText);

				if (giver.gil.intValue() < quantity) {
					gilInput.setText(String.valueOf(giver.gil));
				}
			}
		} catch (Exception e) {}
	}

	/**
	 * The arguments follow the current direction: the first goes to whichever inventory is giving
	 * now. Because giver and recipient are the base and target objects, showCurrency sees the new
	 * values.
	 */
	public void updateCurrency(Integer giverGil, Integer recipientGil) {
		giver.gil = giverGil;
		recipient.gil = recipientGil;

		try {
			String quantityText = gilInput.getText();

			if (quantityText.isEmpty()) {
				gilInput.setText(String.valueOf(0));
			} else {
				int quantity = Integer.parseInt(quantityText);

				if (giver.gil.intValue() < quantity) {
					gilInput.setText(String.valueOf(giver.gil));
				}
			}
		} catch (Exception e) {}

		showCurrency();
	}

	public void showCurrency() {
		TextView baseGil = (TextView) getView().findViewById(R.id.txt_base_character_gil);
		// A null gil shows an empty label instead of a formatted amount.
		baseGil.setText(baseInventory.gil != null ? ItemUtil.displayGil(getContext(), baseInventory.gil.intValue()) : "");
		TextView targetGil = (TextView) getView().findViewById(R.id.txt_target_character_gil);
		targetGil.setText(targetInventory.gil != null ? ItemUtil.displayGil(getContext(), targetInventory.gil.intValue()) : "");
	}

	/**
	 * The success message depends on the direction: giving from the base uses
	 * "Item_GilMove_From_Ok" with announce111, otherwise "Item_GilMove_To_Ok" with announce112.
	 * Both get the target and then the base inventory.
	 */
	public void showAnnounce(Integer gil) {
		SightAnnounce announceItem;
		if (giver.equals(baseInventory)) {
			announceItem = DataStorage.getInstance().getAnnounceByTag("Item_GilMove_From_Ok");
			announce111.setup(gil, targetInventory, baseInventory);
			announce111.setVisibility(View.VISIBLE);
			announce112.setVisibility(View.GONE);
		} else {
			announceItem = DataStorage.getInstance().getAnnounceByTag("Item_GilMove_To_Ok");
			announce112.setup(gil, targetInventory, baseInventory);
			announce111.setVisibility(View.GONE);
			announce112.setVisibility(View.VISIBLE);
		}

		announce.setAnnounce(announceItem);

		AnimationUtil.slideFromBottomAndFadeOut(getContext(), announceView, 3000);
	}

	public void showAnnounce(ApiException exception) {
		// The message is looked up by the exception's error code value, and neither transfer
		// detail view is shown.
		SightAnnounce announceItem = DataStorage.getInstance().getAnnounceByErrorCode(exception.error.value);

		announce.setAnnounce(announceItem);

		announce111.setVisibility(View.GONE);
		announce112.setVisibility(View.GONE);

		AnimationUtil.slideFromBottomAndFadeOut(getContext(), announceView, 3000);
	}

	/**
	 * Shows a plain message looked up by tag, with both transfer detail views hidden.
	 */
	public void showAnnounce(String tag) {
		announce111.setVisibility(View.GONE);
		announce112.setVisibility(View.GONE);

		SightAnnounce announceItem = DataStorage.getInstance().getAnnounceByTag(tag);

		announce.setAnnounce(announceItem);

		AnimationUtil.slideFromBottomAndFadeOut(getContext(), announceView, 3000);
	}

	/**
	 * Resets the direction to base giving to target, marks the data ready and may trigger setup.
	 */
	public void setBaseInventory(ItemListDto.Inventory inventory) {
		this.baseInventory = inventory;

		this.giver = baseInventory;
		this.recipient = targetInventory;

		isDataInitialized = true;
		setup();
	}

	/**
	 * Does not trigger setup, so it has to come before setBaseInventory for setup to find a
	 * target.
	 */
	public void setTargetInventory(ItemListDto.Inventory inventory) {
		this.targetInventory = inventory;

		this.recipient = targetInventory;
	}

	/**
	 * The host forwards its touch events here so the input can react to them.
	 */
	public void onTouch(MotionEvent event) {
		gilInput.verifyTouch(event);
	}
}
