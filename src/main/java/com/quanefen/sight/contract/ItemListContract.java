/*
 * Declares the pair of interfaces for an item list screen. UserActions carries requests to load a
 * character's or a retainer's items, process one item, move items and move gil. View receives the
 * resulting item maps, currency lists and errors. Item groups travel as maps from a string key to
 * a list of FullItem, and both nested types build on the BaseContract interfaces.
 */
package com.quanefen.sight.contract;

import com.quanefen.sight.dto.ItemListDto;
import com.quanefen.sight.dto.RetainerListDto;
import com.quanefen.sight.view.util.ErrorUtil;

import java.util.List;
import java.util.Map;

public interface ItemListContract {
    interface View extends BaseContract.View {
        void showPcItems(Map<String, List<ItemListDto.FullItem>> bagItems);

        void showRetainerItems(String characterId, Map<String, List<ItemListDto.FullItem>> retainerItems);

        void setupPcItems(Map<String, List<ItemListDto.FullItem>> bagItems, Map<String, Integer> currency);

        void updateCurrency(String cid, List<ItemListDto.FullItem> currency);

        /**
         * Two-sided form of the currency update: takes a gil amount, plus the source and the
         * destination character ids, each with its own currency list.
         */
        void updateCurrency(Integer gil, String fromCid, List<ItemListDto.FullItem> fromCurrency, String toCid, List<ItemListDto.FullItem> toCurrency);

        void updateItems(String fromCid, String fromStorage, String toCid, String toStorage, List<String> itemIds);

        /**
         * Takes a bag key with two item lists, one from before a change and one from after it.
         */
        void updateBag(String bag, List<ItemListDto.FullItem> itemsBefore, List<ItemListDto.FullItem> itemsAfter);

        void setRetainers(List<RetainerListDto.Retainer> retainers);

        void showAnnounceOnWkt(String text);

        void showMoveGilAnnounceOnWkt(String text);

        void handleItemError(Throwable t, ErrorUtil.OnErrorListener listener, String apiName, String itemName);

        void handleCurrencyError(Throwable t, ErrorUtil.OnErrorListener listener);
    }

    interface UserActions extends BaseContract.UserActions {
        void prepare();

        void loadPcItems(String storageType);

        void loadRetainerItems(String retainerId);

        void loadRestoredItems(String characterId, List<String> itemIds);

        void processItem(String type, String cid, String storage, ItemListDto.FullItem item, Integer deleteType, ItemListDto.Inventory inventory);

        void moveItems(String fromType, String fromCid, String fromStorage, String toType,
                       String toCid, String toStorage, List<String> itemIds);

        void moveGil(ItemListDto.Inventory fromInventory, ItemListDto.Inventory toInventory, Integer quantity);
    }
}
