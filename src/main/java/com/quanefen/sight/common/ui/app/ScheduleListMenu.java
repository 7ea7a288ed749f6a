package com.quanefen.sight.common.ui.app;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.quanefen.sight.R;
import com.quanefen.sight.SightApplication;
import com.quanefen.sight.dto.AddressBookDto;
import com.quanefen.sight.dto.ScheduleListDto;

/**
 * Popup menu for schedule list layout.
 * - For the leader's own schedule, edit is shown unless the schedule is canceled. Cancel is shown when the
 *   schedule has other members and is not canceled; otherwise delete is shown. The others item is hidden.
 * - Otherwise, edit and cancel items are hidden.
 *
 * Use "schedule_list_menu" menu layout.
 */
public class ScheduleListMenu extends PopupMenu {

    /** Menu item to edit schedule */
    private MenuItem menuItemEdit;
    /** Menu item to cancel schedule */
    private MenuItem menuItemCancel;
    /** Menu item to delete schedule */
    private MenuItem menuItemDelete;
    /** Menu item to show others option */
    private MenuItem menuItemOthers;


    /**
     * Constructor
     *
     * @param context context
     * @param anchor anchor view
     */
    public ScheduleListMenu(Context context, View anchor) {
        super(context, anchor);

        initialize();
    }

    /**
     * Perform common initialization works.
     */
    private void initialize() {
        getMenuInflater().inflate(R.menu.schedule_list_menu, getMenu());

        menuItemEdit = getMenu().findItem(R.id.edit);
        menuItemCancel = getMenu().findItem(R.id.cancel);
        menuItemDelete = getMenu().findItem(R.id.delete);
        menuItemOthers = getMenu().findItem(R.id.others);
    }

    /**
     * Perform common setup for popup menu.
     *
     * @param schedule schedule information
     * @param leader leader information
     */
    public void setup(ScheduleListDto.Schedule schedule, AddressBookDto.Character leader) {
        // A null schedule leaves every item as inflated.
        if (schedule == null) {
            return;
        }
        // A null leader is treated as someone else's schedule.
        if ((leader != null) && leader.cid.equals(SightApplication.getInstance().getMyCharacterId())) {
            // A null join status counts as not solo, so cancel is offered rather than delete. With
            // 1 member delete is shown, with 3 cancel is shown, and a canceled schedule shows only
            // delete, never edit.
            boolean isSolo = (schedule.joinStatus != null) && (schedule.joinStatus.getMemberCount() <= 1);
            menuItemEdit.setVisible(!schedule.canceled);
            menuItemCancel.setVisible(!isSolo && !schedule.canceled);
            menuItemDelete.setVisible(isSolo || schedule.canceled);
            menuItemOthers.setVisible(false);

        } else {
            // Delete and others keep their visibility from the menu layout.
            menuItemEdit.setVisible(false);
            menuItemCancel.setVisible(false);
        }
    }
}
