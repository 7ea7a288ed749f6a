/*
 * Declares the item possession screen contract. UserActions toggles a possession mode, records
 * per-position possession data, loads items and a world's retainer items, and checks login status.
 * View shows the resulting ItemDetail list, handles errors and shows the game login dialogs.
 */
package com.quanefen.sight.contract;

import com.quanefen.sight.dto.ItemPossessionDto;
import com.quanefen.sight.view.util.ErrorUtil;

import java.util.List;

public interface ItemPossessionContract {
    interface View extends BaseContract.View {
        void showItemPossessionList(List<ItemPossessionDto.ItemDetail> listings);

        void handleItemsError(Throwable t, ErrorUtil.OnErrorListener listener);

        void showGameLoginDialog(Boolean isItemPossession);

        void hideGameLoginDialog();

        void showConfirmGameLogoutDialog();

        void showCurrentWorldChangedErrorDialog();

        void setProcessingOut();

        void setGameLoginOut();
    }

    interface UserActions extends BaseContract.UserActions {
        void setItemPossessionMode(boolean isCheck);

        /**
         * Identifies an entry by its int position and a string type, together with the possession
         * flag.
         */
        void setItemPossessionData(int position, String type, boolean isItemPossession);

        void loadItems();

        void checkLoginStatus();

        void loadRetainerItems(final String worldId);

        void firstShowItemPossession();

        void gameLogoutloadItems();

    }
}
