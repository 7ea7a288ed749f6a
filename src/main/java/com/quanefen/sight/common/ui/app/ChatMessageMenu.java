/*
 * Builds a popup menu for one chat message and decides which items it shows. The inflated menu
 * holds two groups: items for delivered messages and local items for messages still being sent.
 * setup hides the local group, then trims the delivered group by message type, by whether the
 * sender is the current user, and by deletion, censorship and block state. setupTemp does the
 * reverse: it hides the delivered group and trims the local one by send status. setMute may be
 * called afterwards to show one of the mute and unmute items.
 */
package com.quanefen.sight.common.ui.app;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.quanefen.sight.R;
import com.quanefen.sight.SightApplication;
import com.quanefen.sight.dto.AddressBookDto;
import com.quanefen.sight.dto.MessageListDto;

public class ChatMessageMenu extends PopupMenu {
    private MenuItem menuItemCopy;
    private MenuItem menuItemQuote;
    private MenuItem menuItemMute;
    private MenuItem menuItemUnmute;
    private MenuItem menuItemHide;
    private MenuItem menuItemDelete;
    private MenuItem menuItemOthers;
    private MenuItem menuItemLocalCopy;
    private MenuItem menuItemLocalConfirm;
    private MenuItem menuItemLocalRetry;
    private MenuItem menuItemLocalDelete;

    public ChatMessageMenu(Context context, View anchor) {
        super(context, anchor);
        initialize();
    }

    private void initialize() {
        getMenuInflater().inflate(R.menu.chat_message_menu, getMenu());

        this.menuItemCopy = getMenu().findItem(R.id.copy);
        this.menuItemQuote = getMenu().findItem(R.id.quote);
        this.menuItemUnmute = getMenu().findItem(R.id.unmute);
        this.menuItemMute = getMenu().findItem(R.id.mute);
        this.menuItemHide = getMenu().findItem(R.id.hide);
        this.menuItemDelete = getMenu().findItem(R.id.delete);
        this.menuItemOthers = getMenu().findItem(R.id.others);
        this.menuItemLocalCopy = getMenu().findItem(R.id.local_copy);
        this.menuItemLocalConfirm = getMenu().findItem(R.id.local_confirm);
        this.menuItemLocalRetry = getMenu().findItem(R.id.local_retry);
        this.menuItemLocalDelete = getMenu().findItem(R.id.local_delete);
    }

    public void setup(MessageListDto.Message message, AddressBookDto.Character character) {
        // False hides the local group and leaves the delivered items as inflated. A null message
        // returns here with all of those items still visible.
        setMenuItemsVisibility(false);

        if (message == null) {
            return;
        }

        switch (message.type) {
            case 1:
                // Type 1 keeps the menu as it is
                break;
            case 2:
            case 3:
            case 4:
                if (character != null) {
                    // Messages sent by the current user go to setupSelf and messages from others
                    // go to setupOther. A message with no character takes the reduced
                    // setupNoSender path.
                    if (SightApplication.getInstance().getMyCharacterId().equals(character.cid)) {
                        setupSelf(message);
                    } else {
                        setupOther(message, character);
                    }
                } else {
                    setupNoSender();
                }
                break;
            default:
                setupUnknownType(character);
                break;
        }
    }

    /**
     * Own messages never offer mute, unmute or others. A deleted or censored message also loses
     * copy, quote and delete, and type 2 loses copy and quote. For example, a censored type 2
     * message leaves only hide visible.
     */
    private void setupSelf(MessageListDto.Message message) {
        if (message.deletedAt != 0 || message.censoredAt != 0) {
            this.menuItemCopy.setVisible(false);
            this.menuItemQuote.setVisible(false);
            this.menuItemDelete.setVisible(false);
        }

        if (message.type == 2) {
            this.menuItemCopy.setVisible(false);
            this.menuItemQuote.setVisible(false);
        }

        this.menuItemUnmute.setVisible(false);
        this.menuItemMute.setVisible(false);
        this.menuItemOthers.setVisible(false);
    }

    /**
     * The three branches are checked in order and only one runs, so a deleted message from a
     * blocked character takes the first. A blocked or blacklisted sender keeps unmute, hide and
     * others. Delete is hidden for every message from someone else.
     */
    private void setupOther(MessageListDto.Message message, AddressBookDto.Character character) {
        if (message.deletedAt != 0 || message.censoredAt != 0) {
            this.menuItemCopy.setVisible(false);
            this.menuItemQuote.setVisible(false);
            this.menuItemUnmute.setVisible(false);
            this.menuItemMute.setVisible(false);
        } else if (character.isBlocked || character.isBlackList) {
            this.menuItemCopy.setVisible(false);
            this.menuItemQuote.setVisible(false);
            this.menuItemMute.setVisible(false);
        } else {
            if (message.type == 2) {
                this.menuItemCopy.setVisible(false);
                this.menuItemQuote.setVisible(false);
            }

            this.menuItemUnmute.setVisible(false);
            this.menuItemMute.setVisible(false);
        }

        this.menuItemDelete.setVisible(false);
    }

    /**
     * Message must not be null here, unlike in setup. True hides the delivered group, then
     * sendStatus picks the local items. Status 2 keeps copy and confirm, status 3 keeps copy,
     * retry and delete, and any other value keeps only copy. Type 2 drops local copy in every
     * case, so a type 2 message with another status shows no items at all.
     */
    public void setupTemp(MessageListDto.Message message, int sendStatus) {
        setMenuItemsVisibility(true);

        if (message.type == 2) {
            this.menuItemLocalCopy.setVisible(false);
        }

        if (sendStatus == 2) {
            this.menuItemLocalRetry.setVisible(false);
            this.menuItemLocalDelete.setVisible(false);
        } else if (sendStatus == 3) {
            this.menuItemLocalConfirm.setVisible(false);

        } else {
            this.menuItemLocalConfirm.setVisible(false);
            this.menuItemLocalRetry.setVisible(false);
            this.menuItemLocalDelete.setVisible(false);
        }
    }

    /**
     * Copy and hide are left as the only delivered items. The explicit true calls show them even
     * if they were hidden earlier on this instance.
     */
    private void setupNoSender() {
        this.menuItemQuote.setVisible(false);
        this.menuItemUnmute.setVisible(false);
        this.menuItemMute.setVisible(false);
        this.menuItemDelete.setVisible(false);
        this.menuItemOthers.setVisible(false);

        this.menuItemCopy.setVisible(true);
        this.menuItemHide.setVisible(true);
    }

    /**
     * Unknown types lose copy, quote, delete and both mute items. Others stays only when the
     * sender is known and is not the current user, and hide always stays.
     */
    private void setupUnknownType(AddressBookDto.Character character) {
        if (character == null || SightApplication.getInstance().getMyCharacterId().equals(character.cid)) {
            this.menuItemOthers.setVisible(false);
        }

        this.menuItemCopy.setVisible(false);
        this.menuItemQuote.setVisible(false);
        this.menuItemDelete.setVisible(false);
        this.menuItemUnmute.setVisible(false);
        this.menuItemMute.setVisible(false);
    }

    /**
     * Shows exactly one item of the pair: unmute when isMute is true, mute otherwise. This
     * overrides whatever setup hid.
     */
    public void setMute(boolean isMute) {
        this.menuItemUnmute.setVisible(isMute);
        this.menuItemMute.setVisible(!isMute);
    }

    /**
     * The flag names the group being set up, and the other group is hidden: true hides the
     * delivered items, false hides the local ones. Nothing is made visible here.
     */
    private void setMenuItemsVisibility(boolean isTemp) {
        if (isTemp) {
            this.menuItemCopy.setVisible(false);
            this.menuItemQuote.setVisible(false);
            this.menuItemUnmute.setVisible(false);
            this.menuItemMute.setVisible(false);
            this.menuItemHide.setVisible(false);
            this.menuItemDelete.setVisible(false);
            this.menuItemOthers.setVisible(false);
        } else {
            this.menuItemLocalCopy.setVisible(false);
            this.menuItemLocalConfirm.setVisible(false);
            this.menuItemLocalRetry.setVisible(false);
            this.menuItemLocalDelete.setVisible(false);
        }
    }
}
