/*
 * Declares the recycle box contract. UserActions prepares the screen and recycles one item. View
 * shows the items with a selected item, a gil amount and a count, or handles an error.
 */
package com.quanefen.sight.contract;

import com.quanefen.sight.dto.ItemListDto;
import com.quanefen.sight.view.util.ErrorUtil;

import java.util.List;

public interface RecycleBoxContract {
    interface View extends BaseContract.View {
        void showItems(List<ItemListDto.FullItem> items, ItemListDto.FullItem selectedItem,
                       int gil, int count);

        void handleError(Throwable t, ErrorUtil.OnErrorListener listener);
    }

    interface UserActions extends BaseContract.UserActions {
        void prepare();

        void recycleItem(ItemListDto.FullItem item);
    }
}
