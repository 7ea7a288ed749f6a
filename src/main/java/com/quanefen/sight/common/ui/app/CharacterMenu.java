/*
 * Builds an end-aligned popup menu of actions on a character from a menu resource and handles the
 * chosen action. After construction, setup hides the add or remove item of the favorite pair and
 * of the block pair, whichever does not apply, so one item of each pair remains. The static menu
 * method is separate from any instance: a click handler passes it the selected item id. It then
 * copies the name to the clipboard or opens a dialog through the given CharacterUtil.
 */
package com.quanefen.sight.common.ui.app;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.quanefen.sight.R;
import com.quanefen.sight.common.util.ToastUtil;
import com.quanefen.sight.dto.AddressBookDto;
import com.quanefen.sight.view.util.CharacterUtil;

public class CharacterMenu extends PopupMenu {
    private MenuItem menuItemCopy;
    private MenuItem menuItemFavoriteAdd;
    private MenuItem menuItemFavoriteRemove;
    private MenuItem menuItemBlockAdd;
    private MenuItem menuItemBlockRemove;

    public CharacterMenu(Context context, View anchor) {
        super(context, anchor, Gravity.END);
        initialize();
    }

    /**
     * Add and remove ids share a branch, because the dialog shown depends only on the character,
     * not on which item was picked. The copy branch puts only the character's name on the
     * clipboard and shows a short toast. Any id not listed here is ignored.
     */
    public static void menu(int actionId, AddressBookDto.Character character, Context context, CharacterUtil characterUtil) {
        switch (actionId) {
            case R.id.address_copy:
                ClipboardManager clipBoard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                clipBoard.setPrimaryClip(ClipData.newPlainText("Copied Text", character.name));
                ToastUtil.defaultToast(context, context.getString(R.string.popup_message_copy_clipboard), Toast.LENGTH_SHORT);
                break;
            case R.id.favorite_add:
            case R.id.favorite_remove:
                characterUtil.showCharacterDialogFavorited(character);
                break;
            case R.id.block_add:
            case R.id.block_remove:
                characterUtil.showCharacterDialog(character);
                break;
            default:
                break;
        }
    }

    private void initialize() {
        getMenuInflater().inflate(R.menu.character_menu, getMenu());
        this.menuItemCopy = getMenu().findItem(R.id.address_copy);
        this.menuItemFavoriteAdd = getMenu().findItem(R.id.favorite_add);
        this.menuItemFavoriteRemove = getMenu().findItem(R.id.favorite_remove);
        this.menuItemBlockAdd = getMenu().findItem(R.id.block_add);
        this.menuItemBlockRemove = getMenu().findItem(R.id.block_remove);
    }

    /**
     * Only hides items and never shows them. Calling it again on the same menu with a character in
     * the opposite state can leave both items of a pair hidden.
     */
    public void setup(AddressBookDto.Character character) {
        if (character.isFavorited) {
            this.menuItemFavoriteAdd.setVisible(false);
        } else {
            this.menuItemFavoriteRemove.setVisible(false);
        }

        if (character.isBlocked) {
            this.menuItemBlockAdd.setVisible(false);
        } else {
            this.menuItemBlockRemove.setVisible(false);
        }
    }
}
