package com.quanefen.sight.contract;

import com.quanefen.sight.dto.ItemListDto;
import com.quanefen.sight.dto.RetainerListDto;
import com.quanefen.sight.view.util.ErrorUtil;

import java.util.List;
import java.util.Map;

public interface ItemListContract {
    interface View extends BaseContract.View {
        void showPcItems(Map<String, List<ItemListDto.FullItem>> bagItems);

        void showRetainerItems(String retainerId, Map<String, List<ItemListDto.FullItem>> retainers);

        void setupPcItems(Map<String, List<ItemListDto.FullItem>> bagItems, Map<String, Integer> currency);

        void updateCurrency(String bag, List<ItemListDto.FullItem> items);

        void updateCurrency(Integer gil, String bag, List<ItemListDto.FullItem> bagItems, String containerId, List<ItemListDto.FullItem> containerItems);

        void updateItems(String ownerType, String bag, String containerId, String containerType, List<String> itemIds);

        void updateBag(String bag, List<ItemListDto.FullItem> itemsBefore, List<ItemListDto.FullItem> itemsAfter);

        void setRetainers(List<RetainerListDto.Retainer> retainers);

        void showAnnounceOnWkt(String text);

        void showMoveGilAnnounceOnWkt(String text);

        void handleItemError(Throwable t, ErrorUtil.OnErrorListener listener, String apiName, String itemName);

        void handleCurrencyError(Throwable t, ErrorUtil.OnErrorListener listener);
    }

    interface UserActions extends BaseContract.UserActions {
        void prepare();

        void loadPcItems(String worldId);

        void loadRetainerItems(String retainerId);

        void loadRestoredItems(String worldId, List<String> data);

        void processItem(String ownerType, String bag, String containerId, ItemListDto.FullItem item, Integer quantity, ItemListDto.Inventory inventory);

        void moveItems(String fromOwnerType, String toOwnerType, String fromContainerId, String toContainerId,
                       String fromBag, String toBag, List<String> items);

        void moveGil(ItemListDto.Inventory fromInventory, ItemListDto.Inventory toInventory, Integer quantity);
    }
}
