package com.quanefen.sight.common.ui.app;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.quanefen.sight.R;
import com.quanefen.sight.SightApplication;
import com.quanefen.sight.dto.AddressBookDto;

import java.util.List;

/**
 * Popup menu for schedule message layout.
 * - For the user's own character, unmute, mute and others items are hidden.
 * - Otherwise, copy is shown unless the character is blocked or black listed. For such a character,
 *   unmute is shown while not in the unmuted list and mute is shown while in it.
 *
 * Use "schedule_message_menu" menu layout.
 */
public class ScheduleMessageMenu extends PopupMenu {

    /** Menu item to copy text */
    private MenuItem menuItemCopy;
    /** Menu item to unmute user */
    private MenuItem menuItemUnmute;
    /** Menu item to mute user */
    private MenuItem menuItemMute;
    /** Menu item to show others option */
    private MenuItem menuItemOthers;


    /**
     * Constructor
     *
     * @param context context
     * @param anchor anchor view
     */
    public ScheduleMessageMenu(Context context, View anchor) {
        super(context, anchor);

        initialize();
    }

    /**
     * Perform common initialization works.
     */
    private void initialize() {
        getMenuInflater().inflate(R.menu.schedule_message_menu, getMenu());

        menuItemCopy = getMenu().findItem(R.id.copy);
        menuItemUnmute = getMenu().findItem(R.id.unmute);
        menuItemMute = getMenu().findItem(R.id.mute);
        menuItemOthers = getMenu().findItem(R.id.others);
    }

    /**
     * Perform common setup for popup menu.
     *
     * @param character character information of the message sender
     * @param unmuteCids list of user CIDs to keep from being muted
     */
    public void setup(AddressBookDto.Character character, List<String> unmuteCids) {
        SightApplication application = SightApplication.getInstance();
        // Character and its cid must not be null. Copy keeps its inflated visibility for the own
        // character.
        if (character.cid.equals(application.getMyCharacterId())) {
            menuItemUnmute.setVisible(false);
            menuItemMute.setVisible(false);
            menuItemOthers.setVisible(false);

        } else {
            menuItemCopy.setVisible(!character.isBlocked && !character.isBlackList);
            // unmuteCids is read only for blocked or black-listed characters, and for them it must
            // not be null. Unmute and mute are never both visible.
            menuItemUnmute.setVisible((character.isBlocked || character.isBlackList) && !unmuteCids.contains(character.cid));
            menuItemMute.setVisible((character.isBlocked || character.isBlackList) && unmuteCids.contains(character.cid));
        }
    }

    /**
     * Set mute status of popup menu. Current status can be one of "mute" or "unmute" status.
     *
     * @param isMuted true in case mute was set
     */
    public void setMute(boolean isMuted) {
        // Exactly one of unmute and mute is shown afterwards, overriding the state chosen by
        // setup.
        menuItemUnmute.setVisible(isMuted);
        menuItemMute.setVisible(!isMuted);
    }
}
