/*
 * Builds an end-aligned popup menu for a chat room from a menu resource and hides the item that
 * does not fit the room type.
 */
package com.quanefen.sight.common.ui.app;

import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

import com.quanefen.sight.R;
import com.quanefen.sight.dto.ChatRoomListDto;

public class ChatRoomMenu extends PopupMenu {
    private MenuItem menuItemLeave;
    private MenuItem menuItemDelete;
    private MenuItem menuItemOthers;

    public ChatRoomMenu(Context context, View anchor) {
        super(context, anchor, Gravity.END);
        initialize();
    }

    private void initialize() {
        getMenuInflater().inflate(R.menu.chat_room_menu, getMenu());
        this.menuItemLeave = getMenu().findItem(R.id.leave);
        this.menuItemDelete = getMenu().findItem(R.id.delete);
        this.menuItemOthers = getMenu().findItem(R.id.others);
    }

    /**
     * A "tell" room hides leave and a "party" room hides delete; any other type keeps every item.
     * The type must not be null, since a switch on a null string throws.
     */
    public void setup(ChatRoomListDto.ChatRoom chatRoom) {
        switch (chatRoom.type) {
            case "tell":
                this.menuItemLeave.setVisible(false);
                break;
            case "party":
                this.menuItemDelete.setVisible(false);
                break;
        }
    }
}
