package com.quanefen.sight.common.ui.app;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.quanefen.sight.R;
import com.quanefen.sight.SightApplication;
import com.quanefen.sight.dto.AddressBookDto;

/**
 * Popup menu for schedule detail layout.
 * - For the user's own character, unmute, mute and others items are hidden.
 * - Otherwise, copy is shown unless the leader is blocked or black listed, unmute is shown only in that case,
 *   and mute is hidden.
 *
 * Use "schedule_detail_menu" menu layout.
 */
public class ScheduleDetailMenu extends PopupMenu {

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
    public ScheduleDetailMenu(Context context, View anchor) {
        super(context, anchor);

        initialize();
    }

    /**
     * Perform common initialization works.
     */
    private void initialize() {
        getMenuInflater().inflate(R.menu.schedule_detail_menu, getMenu());

        menuItemCopy = getMenu().findItem(R.id.copy);
        menuItemUnmute = getMenu().findItem(R.id.unmute);
        menuItemMute = getMenu().findItem(R.id.mute);
        menuItemOthers = getMenu().findItem(R.id.others);
    }

    /**
     * Perform common setup for popup menu.
     *
     * @param leader leader information
     */
    public void setup(AddressBookDto.Character leader) {
        SightApplication application = SightApplication.getInstance();
        // Leader and its cid must not be null. Copy keeps its visibility from the menu layout for
        // the own character.
        if (leader.cid.equals(application.getMyCharacterId())) {
            menuItemUnmute.setVisible(false);
            menuItemMute.setVisible(false);
            menuItemOthers.setVisible(false);

        } else {
            // Others keeps its visibility from the menu layout here.
            menuItemCopy.setVisible(!leader.isBlocked && !leader.isBlackList);
            menuItemUnmute.setVisible(leader.isBlocked || leader.isBlackList);
            menuItemMute.setVisible(false);
        }
    }

    /**
     * Set mute status of popup menu. Current status can be one of "mute" or "unmute" status.
     *
     * @param isMuted true in case mute was set
     */
    public void setMute(boolean isMuted) {
        // Exactly one of unmute and mute is shown afterwards, and this overrides whatever setup
        // chose.
        menuItemUnmute.setVisible(isMuted);
        menuItemMute.setVisible(!isMuted);
    }
}
