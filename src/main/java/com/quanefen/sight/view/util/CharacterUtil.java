/*
 * Builds the character popup and the block and favorite confirmation dialogs for address book
 * characters, and finds the partner of a one-to-one chat room. The constructor sizes the popup
 * once from screen width and density. showCharacterPopup then inflates the layout, fills in image,
 * name, world, online status and group list, wires the buttons through setCharacterPopupMenu,
 * shows the window and dims what lies behind it with dimBackground. Button and dialog actions go
 * to the optional EventListener; with a null listener the chat button is disabled and dialog
 * buttons fire no callback. Across these methods, the user's own character and blocked or
 * blacklisted ones get no status badge and no chat.
 */
package com.quanefen.sight.view.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanefen.sight.DataStorage;
import com.quanefen.sight.R;
import com.quanefen.sight.SightApplication;
import com.quanefen.sight.common.UrlProvider;
import com.quanefen.sight.common.ui.app.QUANEFENAppIcon;
import com.quanefen.sight.common.ui.app.RoundedCornersLinearLayout;
import com.quanefen.sight.common.ui.app.SightDialogBuilder;
import com.quanefen.sight.common.util.ResourceUtil;
import com.quanefen.sight.db.methods.AddressBookMethods;
import com.quanefen.sight.dto.AddressBookDto;
import com.quanefen.sight.dto.ChatRoomDto;
import com.quanefen.sight.dto.ChatRoomListDto;
import com.quanefen.sight.dto.app.SightDialog;
import com.quanefen.sight.dto.constant.AddressBookConstant;
import com.quanefen.sight.view.CharacterActivity;
import com.quanefen.sight.view.adapter.CharacterAddressBookGroupListAdapter;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.collections4.Predicate;

public class CharacterUtil {

    // Event listener
    public interface EventListener {
        /**
         * Called when the chat button is tapped while enabled; this class does not dismiss the
         * popup afterwards.
         */
        void onChatButtonClick(AddressBookDto.Character character);

        /**
         * Called from the main button of the block dialog; the character's isBlocked value at
         * dialog time tells whether adding or removing was confirmed.
         */
        void onDialogButtonClick(AddressBookDto.Character character);

        /**
         * Called from the main button of the favorite dialog; isFavorited at dialog time tells
         * whether adding or removing was confirmed.
         */
        void onFavoritedDialogButtonClick(AddressBookDto.Character character);
    }

    /**
     * Popup size caps in dp, converted to pixels in setCharacterPopupDimensions.
     */
    private static final int MAX_CHARACTER_POPUP_WIDTH = 320;
    private static final int MAX_CHARACTER_POPUP_HEIGHT = 500;
    /**
     * Share of the screen width the popup aims for before the caps apply.
     */
    private static final double CHARACTER_POPUP_SCREEN_WIDTH_RATIO = 0.73;

    private final Context context;
    private final EventListener listener;
    /**
     * False disables the chat button for every character this instance shows; the two-argument
     * constructor sets it to true.
     */
    private final boolean shouldEnableChat;
    /**
     * Pixel size computed once at construction and truncated to int when applied to the window.
     */
    private double characterPopupWidth;
    private double characterPopupHeight;

    /**
     * Constructors
     *
     * @param context  Context.
     * @param listener Event listener.
     */
    public CharacterUtil(Context context, EventListener listener) {
        this.context = context;
        this.listener = listener;
        this.shouldEnableChat = true;
        setCharacterPopupDimensions();
    }

    public CharacterUtil(Context context, EventListener listener, boolean shouldEnableChat) {
        this.context = context;
        this.listener = listener;
        this.shouldEnableChat = shouldEnableChat;
        setCharacterPopupDimensions();
    }

    /**
     * Get talk partner of chat room.
     *
     * @param chatRoom   Chat room.
     * @param characters Character list.
     * @return Talk partner.
     */
    public static AddressBookDto.Character getTalkPartner(final ChatRoomListDto.ChatRoom chatRoom,
            final List<AddressBookDto.Character> characters) {
        AddressBookDto.Character talkPartner = null;
        if (chatRoom != null && characters != null) {
            // Only "tell" rooms have a single partner; any other room type, or a null room or
            // list, gives null.
            if (chatRoom.type.equals("tell")) {
                for (final ChatRoomDto.ChatRoomParticipant participant : chatRoom.character) {
                    // Every participant other than the current user is looked up, so with several
                    // such participants the last lookup decides the result, and a cid missing from
                    // characters gives null even if an earlier one matched.
                    if (!participant.cid.equals(SightApplication
                            .getInstance().getMyCharacterId())) {
                        // Set talk partner
                        talkPartner = IterableUtils.find(characters, new Predicate<AddressBookDto.Character>() {
                            @Override
                            public boolean evaluate(AddressBookDto.Character object) {
                                return object.cid.equals(participant.cid);
                            }
                        });
                    }
                }
            }
        }
        return talkPartner;
    }

    /**
     * Set character popup dimensions.
     */
    private void setCharacterPopupDimensions() {
        // Get density
        final float DENSITY = context.getResources().getDisplayMetrics().density;
        // Get dimensions
        final float MAX_WIDTH = MAX_CHARACTER_POPUP_WIDTH * DENSITY + 0.5f;
        // Adding 0.5 rounds the dp-to-pixel conversion; at density 2 the caps become 640.5 by
        // 1000.5 pixels.
        final float MAX_HEIGHT = MAX_CHARACTER_POPUP_HEIGHT * DENSITY + 0.5f;
        double width = context.getResources().getDisplayMetrics().widthPixels
                * CHARACTER_POPUP_SCREEN_WIDTH_RATIO;
        // Height keeps the 320:500 cap ratio, so width exceeds its cap exactly when height does
        // and clamping keeps the shape: a 720-pixel-wide screen at density 2 gives 525.6 by about
        // 821.0, under both caps, while 1080 pixels gives 788.4 by about 1231.5, clamped to 640.5
        // by 1000.5.
        double height = MAX_HEIGHT / MAX_WIDTH * width;
        // Dimensions cannot exceed maximum values
        characterPopupWidth = width > MAX_WIDTH ? MAX_WIDTH : width;
        characterPopupHeight = height > MAX_HEIGHT ? MAX_HEIGHT : height;
    }

    /**
     * Show character popup.
     *
     * @param character Character.
     */
    public void showCharacterPopup(final AddressBookDto.Character character) {
        // Create popup window
        final PopupWindow popupWindow = new PopupWindow(context);
        // Inflated without a parent so the PopupWindow can own it; the status row below appears
        // only for blocked or blacklisted characters, and the blocked text wins when both flags
        // are set.
        final View popupView = LayoutInflater.from(context).inflate(R.layout.popup_menu_character, null);
        // Set status (if blocked/blacklisted)
        if (character.isBlocked || character.isBlackList) {
            ((TextView) popupView.findViewById(R.id.txt_status)).setText(character.isBlocked
                    ? R.string.a101_e_blocklist
                    : R.string.a101_e_blacklist);
            ((LinearLayout) popupView.findViewById(R.id.view_status)).setVisibility(View.VISIBLE);
        }
        // Set character image
        final ImageView imgCharacter = (ImageView) popupView.findViewById(R.id.img_character);
        final FrameLayout viewImageFrame = (FrameLayout) popupView
                .findViewById(R.id.img_character_frame);
        // Loads the full-body portrait with pic_portrait_none as fallback; only a successful load
        // blurs the details area, 250 ms later, with radius 25 and the frame scaled by half, so a
        // failed load leaves it unblurred.
        ImageUtil.loadImage(context, imgCharacter, UrlProvider.getInstance()
                .getCharacterBodyImage(context, character.portrait), R.drawable.pic_portrait_none, new ImageUtil.OnImageLoadListener() {
            @Override
            public void onSuccess() {
                // Blur image when loaded successfully
                final RelativeLayout viewDetails = (RelativeLayout) popupView.findViewById(R.id.view_details);
                viewDetails.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        final float BLUR_RADIUS = 25f;
                        final double SCALE_FACTOR = 0.5;
                        ImageUtil.blurView(context, viewImageFrame, viewDetails, BLUR_RADIUS, SCALE_FACTOR);
                    }
                }, 250);
            }

            @Override
            public void onError() {
                // Nothing
            }
        });
        // Set character name
        ((TextView) popupView.findViewById(R.id.txt_character_name)).setText(character.name);
        // Set world name
        ((TextView) popupView.findViewById(R.id.txt_world_name))
                .setText(MessageUtil.getServerDisplayName(character.world));
        // Character status
        RoundedCornersLinearLayout layoutCharacterStatus =
                (RoundedCornersLinearLayout) popupView.findViewById(R.id.view_character_status);
        // The status badge is shown only for other users' characters that are neither blocked nor
        // blacklisted; in every other case it is hidden.
        if (!character.cid.equals(SightApplication.getInstance().getMyCharacterId())
                && !character.isBlackList && !character.isBlocked) {
            layoutCharacterStatus.setVisibility(View.VISIBLE);

            RoundedCornersLinearLayout layoutCharacterStatusIconBackground =
                    (RoundedCornersLinearLayout) popupView.findViewById(R.id.layout_character_status);
            QUANEFENAppIcon iconCharacterStatus =
                    (QUANEFENAppIcon) popupView.findViewById(R.id.icon_character_status);
            TextView txtCharacterStatus =
                    (TextView) popupView.findViewById(R.id.txt_character_status);
            // Status 3 is unknown; status 2 is offline, shown as unknown when hidden
            if (character.onlineStatus == AddressBookConstant.ONLINE_STATUS_UNKNOWN
                    || (character.onlineStatus == AddressBookConstant.ONLINE_STATUS_LOGOUT
                    && !character.isVisibleOnlineStatus)) {
                // The unknown state shows the icon over the unknown colors; a logged-out character
                // with isVisibleOnlineStatus false lands here rather than in offline.
                layoutCharacterStatusIconBackground.setVisibility(View.VISIBLE);
                iconCharacterStatus.setVisibility(View.VISIBLE);

                ImageUtil.setBackgroundTint(context,
                        layoutCharacterStatus, ResourceUtil.getAttribute(
                                context, "PopupCharacterStatusBgUnknownColor"));
                ImageUtil.setBackgroundTint(context,
                        layoutCharacterStatusIconBackground, ResourceUtil.getAttribute(
                                context, "PopupCharacterStatusIconBgUnknownColor"));
                txtCharacterStatus.setText(ResourceUtil.getString(
                        context, "online_status_unknown", null));
                txtCharacterStatus.setTextColor(
                        ResourceUtil.getColor(context, "PopupCharacterStatusTxtBaseColor"));
            } else {
                // Known states hide the icon but keep its background visible so it can carry the
                // online or offline tint.
                layoutCharacterStatusIconBackground.setVisibility(View.VISIBLE);
                iconCharacterStatus.setVisibility(View.GONE);

                // Only ONLINE_STATUS_LOGIN counts as online; any other value not caught above,
                // such as a logout with visible status, gets the offline colors and text.
                if (character.onlineStatus == AddressBookConstant.ONLINE_STATUS_LOGIN) {
                    ImageUtil.setBackgroundTint(context,
                            layoutCharacterStatus, ResourceUtil.getAttribute(
                                    context, "PopupCharacterStatusBgOnlineColor"));
                    ImageUtil.setBackgroundTint(context,
                            layoutCharacterStatusIconBackground, ResourceUtil.getAttribute(
                                    context, "PopupCharacterStatusIconBgOnlineColor"));
                    txtCharacterStatus.setText(ResourceUtil.getString(
                            context, "online_status_online", null));
                    txtCharacterStatus.setTextColor(
                            ResourceUtil.getColor(context, "PopupCharacterStatusTxtBaseColor"));
                } else {
                    ImageUtil.setBackgroundTint(context,
                            layoutCharacterStatus, ResourceUtil.getAttribute(
                                    context, "PopupCharacterStatusBgOfflineColor"));
                    ImageUtil.setBackgroundTint(context,
                            layoutCharacterStatusIconBackground, ResourceUtil.getAttribute(
                                    context, "PopupCharacterStatusIconBgOfflineColor"));
                    txtCharacterStatus.setText(ResourceUtil.getString(
                            context, "online_status_offline", null));
                    txtCharacterStatus.setTextColor(
                            ResourceUtil.getColor(context, "PopupCharacterStatusTxtBaseColor"));
                }
            }
        } else {
            layoutCharacterStatus.setVisibility(View.GONE);
        }
        // Address book group list
        RecyclerView recyclerGroupList =
                (RecyclerView) popupView.findViewById(R.id.recycler_address_book_group_list);
        recyclerGroupList.setLayoutManager(new LinearLayoutManager(context));
        // The adapter is given the whole character and builds the list rows from it.
        recyclerGroupList.setAdapter(new CharacterAddressBookGroupListAdapter(context, character));
        // Set pop-up window
        popupWindow.setContentView(popupView);
        // Sizes were fixed at construction and are truncated here, so 640.5 becomes 640.
        popupWindow.setWidth((int) characterPopupWidth);
        popupWindow.setHeight((int) characterPopupHeight);
        // Set character popup menu buttons
        setCharacterPopupMenu(popupWindow, popupView, character);
        // Outside touch and focus let a tap outside or the back key close the popup; the empty
        // BitmapDrawable gives a non-null background, which decides the branch dimBackground
        // takes.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable(context.getResources(), (Bitmap) null));
        popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
        // Must come after showAtLocation, because the content view has a parent in the popup
        // window only once it is shown.
        dimBackground(popupWindow);
    }

    /**
     * Wires the two popup buttons. Chat is greyed out when it is turned off for this instance,
     * there is no listener, the character is the user's own, isSightUser is false, it is blocked
     * or blacklisted, or it is not a friend and its fc, ls and etc lists are all empty.
     */
    private void setCharacterPopupMenu(
            final PopupWindow popupWindow, final View popupView, final AddressBookDto.Character character) {

        LinearLayout characterButton = (LinearLayout) popupView.findViewById(R.id.btn_character);
        LinearLayout chatButton = (LinearLayout) popupView.findViewById(R.id.btn_chat);
        if (!shouldEnableChat || listener == null
                || character.cid.equals(SightApplication.getInstance().getMyCharacterId())
                || !character.isSightUser || character.isBlocked || character.isBlackList
                || (!character.isFriend && character.fc.isEmpty() && character.ls.isEmpty() && character.etc.isEmpty())) {
            // A disabled view gets no clicks, so the listener set below never runs in these cases;
            // alpha 0.5 shows the state.
            chatButton.setEnabled(false);
            chatButton.setAlpha(0.5f);
        }

        characterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Requires context to be an Activity for the transition cast; the detail screen
                // gets the cid under "CID", and the popup is dismissed only after it is started.
                Intent intent = new Intent(context, CharacterActivity.class);
                intent.putExtra("CID", character.cid);
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.slide_from_bottom, R.anim.hold);
                popupWindow.dismiss();
            }
        });

        chatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup stays open here; closing it or opening the chat is up to the listener.
                if (listener != null) {
                    listener.onChatButtonClick(character);
                }
            }
        });
    }

    /**
     * Dim pop-up background.
     *
     * @param popupWindow PopupWindow.
     */
    private void dimBackground(PopupWindow popupWindow) {
        // Climbs from the content view to the view holding the popup's window layout params. A
        // background adds one wrapping container and Android M and later add one more level, so
        // the climb is zero to two parents.
        View container;
        if (popupWindow.getBackground() == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                container = (View) popupWindow.getContentView().getParent();
            } else {
                container = popupWindow.getContentView();
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                container = (View) popupWindow.getContentView().getParent().getParent();
            } else {
                container = (View) popupWindow.getContentView().getParent();
            }
        }
        Context context = popupWindow.getContentView().getContext();
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams)
                container.getLayoutParams();
        // FLAG_DIM_BEHIND with dimAmount 0.5 darkens the screen behind by half; updateViewLayout
        // applies it to the window already shown.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.dimAmount = 0.5f;
        windowManager.updateViewLayout(container, layoutParams);
    }

    /**
     * Show character block dialog.
     *
     * @param character Character.
     */
    public void showCharacterDialog(final AddressBookDto.Character character) {
        // Get dialog type
        String dialogType = character.isBlocked
                ? "Address_Block_Delete_Confirm" : "Address_Block_Add_Confirm";
        // Create dialog
        SightDialog dialog = DataStorage.getInstance().getDialogByTag(dialogType);
        // The dialog tag follows isBlocked at call time, so a blocked character gets the removal
        // confirmation and any other gets the add one; "Title" passes the character name to the
        // builder.
        Map<String, List<String>> params = new HashMap<>();
        params.put("Title",
                Collections.singletonList(character.name));
        SightDialogBuilder builder = new SightDialogBuilder(context, dialog, params);
        builder.setMainButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The block state is not changed here; the listener receives the same character
                // and performs the action.
                if (listener != null) {
                    listener.onDialogButtonClick(character);
                }
            }
        });
        builder.show();
    }

    /**
     * Show character favorite dialog.
     *
     * @param character Character.
     */
    public void showCharacterDialogFavorited(final AddressBookDto.Character character) {
        // Get dialog type
        String dialogType = character.isFavorited
                ? "Address_Favorite_Remove_Confirm" : "Address_Favorite_Add_Confirm";
        // Create dialog
        SightDialog dialog = DataStorage.getInstance().getDialogByTag(dialogType);
        Map<String, List<String>> params = new HashMap<>();
        // MessageSub gets two values in order, the current favorite count and the
        // ADDRESS_FAVORITE_MAX app setting, for example "12" and "50"; the tag follows isFavorited
        // the same way the block dialog follows isBlocked.
        params.put("MessageSub",
                Arrays.asList(String.valueOf(AddressBookMethods.getFavoriteListCount()),
                        String.valueOf(DataStorage.getInstance()
                                .getAppDefineInteger("ADDRESS_FAVORITE_MAX"))));
        SightDialogBuilder builder = new SightDialogBuilder(context, dialog, params);
        builder.setMainButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As with blocking, the favorite state change is left to the listener.
                if (listener != null) {
                    listener.onFavoritedDialogButtonClick(character);
                }
            }
        });
        builder.show();
    }
}
