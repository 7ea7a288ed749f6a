/*
 * Drives the item screen for the signed-in character and its retainers. prepare first sets isOnWkt
 * from the stored character world, then starts a fixed chain. initPcItems reads bag, crystal and
 * currency items. loadRetainers then fetches and stores the retainer list, and
 * loadPcArmoryChestItems finally reads equipment and armory chest items. The user actions (loading
 * retainer items, moving items or gil, discarding or selling) call the server first. On success
 * they update local storage through ItemMethods and refresh only the affected parts of the view.
 * While isOnWkt is true, item and gil moves that cross between the character and a retainer are
 * refused before any request. Discarding or selling retainer items is refused as well.
 */
package com.quanefen.sight.presenter;

import com.quanefen.sight.SightApplication;
import com.quanefen.sight.api.ApiProvider;
import com.quanefen.sight.common.TaskManager;
import com.quanefen.sight.contract.ItemListContract;
import com.quanefen.sight.db.Task;
import com.quanefen.sight.db.methods.CharacterWorldMethods;
import com.quanefen.sight.db.methods.ItemMethods;
import com.quanefen.sight.db.methods.RetainerMethods;
import com.quanefen.sight.dto.CharacterWorldDto;
import com.quanefen.sight.dto.ItemListDto;
import com.quanefen.sight.dto.ProcessItemDto;
import com.quanefen.sight.dto.RetainerListDto;
import com.quanefen.sight.dto.common.ObservableFunctions;
import com.quanefen.sight.view.util.ErrorUtil;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;

public class ItemListPresenter implements ItemListContract.UserActions {
    private final ItemListContract.View itemListView;
    private final TaskManager taskManager;

    /**
     * Set only by loadWtkStatus. It is false until prepare runs, so actions called before that are
     * never blocked.
     */
    private boolean isOnWkt;

    public ItemListPresenter(ItemListContract.View itemListView, TaskManager taskManager) {
        this.itemListView = itemListView;
        this.taskManager = taskManager;
    }

    private void initPcItems() {
        final String myCharacterId = SightApplication.getInstance().getMyCharacterId();
        Task<Void, Void, Map<String, List<ItemListDto.FullItem>>> refreshTask = new Task<>(new Task.Steps<Void, Void, Map<String, List<ItemListDto.FullItem>>>() {
            @Override
            public void onPreExecute() {}

            @Override
            public Map<String, List<ItemListDto.FullItem>> doInBackground(Void... params) {
                // Reads the three character storages in a single storage query on the background
                // thread.
                return ItemMethods.readItems(myCharacterId, Arrays.asList("bag", "crystal", "currency"));
            }

            @Override
            public void onPostExecute(Map<String, List<ItemListDto.FullItem>> itemsMap) {
                // The per-container counts are read in onPostExecute, not in the background step,
                // and are handed to the view together with the items.
                Map<String, Integer> containerTypes = ItemMethods.countItems(myCharacterId);
                itemListView.setupPcItems(itemsMap, containerTypes);
                // Retainers are requested only after the character's items are set up, giving the
                // order setup, then retainers, then armory chest.
                loadRetainers();
            }
        });
        taskManager.addTask(refreshTask);
        refreshTask.execute();
    }

    @Override
    public void loadPcItems(final String storageType) {
        final String myCharacterId = SightApplication.getInstance().getMyCharacterId();
        Task<Void, Void, List<ItemListDto.FullItem>> refreshTask = new Task<>(new Task.Steps<Void, Void, List<ItemListDto.FullItem>>() {
            @Override
            public void onPreExecute() {}

            @Override
            public List<ItemListDto.FullItem> doInBackground(Void... params) {
                return ItemMethods.readItems(myCharacterId, storageType);
            }

            @Override
            public void onPostExecute(List<ItemListDto.FullItem> items) {
                // Wraps the single list in a map keyed by storageType, so showPcItems gets the
                // same map shape used by loadPcArmoryChestItems.
                Map<String, List<ItemListDto.FullItem>> itemsMap = new HashMap<>();
                itemsMap.put(storageType, items);
                itemListView.showPcItems(itemsMap);
            }
        });
        taskManager.addTask(refreshTask);
        refreshTask.execute();
    }

    @Override
    public void loadRetainerItems(final String characterId) {
        // The retainer's items are fetched from the server on every call. The shown data is always
        // the copy reread from storage after saving.
        final Observable<Response<ItemListDto>> observable = ApiProvider.getRetainerItems(characterId);
        new Object() {
            public void run(final Observable<Response<ItemListDto>> observable) {
                itemListView.showOverlay(true);
                ObservableFunctions.call(observable, new Subscriber<ItemListDto>() {
                    @Override
                    public void onCompleted() {
                        itemListView.hideOverlay();
                    }

                    @Override
                    public void onError(Throwable e) {
                        itemListView.hideOverlay();
                        itemListView.showErrorDialog(e, new ErrorUtil.OnErrorListener() {
                            @Override
                            public void onRetry() {
                                loadRetainerItems(characterId);
                            }

                            @Override
                            public void onRecycle() {
                                run(observable);
                            }

                            @Override
                            public void onInternal() {}
                        });
                    }

                    @Override
                    public void onNext(ItemListDto itemListDto) {
                        if(itemListDto != null) {
                            ItemMethods.saveItems(characterId, itemListDto);
                            // Saving, rereading and stamping the acquisition time all happen in
                            // onNext before the view is updated. A null reply skips all of them.
                            Map<String, List<ItemListDto.FullItem>> retainerItems = ItemMethods.readItems(characterId);
                            // The timestamp is the current time in milliseconds.
                            ItemMethods.saveItemAcquisitionDate(characterId, true, Calendar.getInstance().getTimeInMillis());
                            itemListView.showRetainerItems(characterId, retainerItems);
                        }
                    }
                });
            }
        }.run(observable);
    }

    /**
     * There is no overlay and no retry here. Both completion and error read the stored retainers
     * and continue to the armory chest load, so a failed request still shows previously stored
     * retainers and finishes the chain.
     */
    private void loadRetainers() {
        final Observable<Response<RetainerListDto>> observable = ApiProvider.getRetainers();
        ObservableFunctions.call(observable, new Subscriber<RetainerListDto>() {
            @Override
            public void onCompleted() {
                List<RetainerListDto.Retainer> retainerList = RetainerMethods.readRetainers();
                itemListView.setRetainers(retainerList);
                loadPcArmoryChestItems();
            }

            @Override
            public void onError(Throwable e) {
                itemListView.showErrorDialog(e);

                List<RetainerListDto.Retainer> retainerList = RetainerMethods.readRetainers();
                itemListView.setRetainers(retainerList);
                loadPcArmoryChestItems();
            }

            @Override
            public void onNext(RetainerListDto retainerListDto) {
                // A null reply or a null retainer list leaves stored retainers untouched, and
                // onCompleted then shows whatever was already stored.
                if(retainerListDto != null && retainerListDto.retainer != null) {
                    RetainerMethods.saveRetainers(retainerListDto.retainer);
                }
            }
        });
    }

    private void loadPcArmoryChestItems() {
        final String myCharacterId = SightApplication.getInstance().getMyCharacterId();
        Task<Void, Void, Map<String, List<ItemListDto.FullItem>>> refreshTask = new Task<>(new Task.Steps<Void, Void, Map<String, List<ItemListDto.FullItem>>>() {
            @Override
            public void onPreExecute() {}

            @Override
            public Map<String, List<ItemListDto.FullItem>> doInBackground(Void... params) {
                // The last step of the prepare chain. It reads the equipment and armory chest
                // storages, which the earlier steps do not cover.
                return ItemMethods.readItems(myCharacterId, Arrays.asList("equipment", "armoryChest"));
            }

            @Override
            public void onPostExecute(Map<String, List<ItemListDto.FullItem>> items) {
                itemListView.showPcItems(items);
            }
        });
        taskManager.addTask(refreshTask);
        refreshTask.execute();
    }

    @Override
    public void moveItems(final String fromType, final String fromCid, final String fromStorage, final String toType, final String toCid, final String toStorage, final List<String> itemIds) {
        // ＷＴＣ中の、Retainerとのアイテム移動を禁止
        if (isOnWkt) {
            // While isOnWkt is true, a move is blocked when exactly one side is a retainer. For
            // example, fromType "retainer" with toType "character" shows the from-retainer notice
            // and returns without a request, whereas retainer to retainer is allowed.
            if (fromType.equals("retainer")) {
                if (!toType.equals("retainer")) {
                    itemListView.showAnnounceOnWkt("Item_Move_Ng_Wkt_from_Retainer");
                    return;
                }
            } else {
                if (toType.equals("retainer")) {
                    itemListView.showAnnounceOnWkt("Item_Move_Ng_Wkt_to_Retainer");
                    return;
                }
            }
        }

        final Observable<Response<Void>> observable = ApiProvider.moveItems(fromType, fromCid, fromStorage, toType, toCid, toStorage, itemIds);
        new Object() {
            public void run(final Observable<Response<Void>> observable) {
                itemListView.showOverlay(true);
                ObservableFunctions.call(observable, new Subscriber<Void>() {
                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable e) {
                        itemListView.hideOverlay();
                        // The destination cid and storage are passed along with the error, so the
                        // handler knows where the items were headed.
                        itemListView.handleItemError(e, new ErrorUtil.OnErrorListener() {
                            @Override
                            public void onRetry() {
                                moveItems(fromType, fromCid, fromStorage, toType, toCid, toStorage, itemIds);
                            }

                            @Override
                            public void onRecycle() {
                                run(observable);
                            }

                            @Override
                            public void onInternal() {

                            }
                        }, toCid, toStorage);
                    }

                    @Override
                    public void onNext(Void aVoid) {
                        // The items are moved in local storage first. The view is told about the
                        // move only if that local move returns true.
                        if (ItemMethods.moveItems(itemIds, toCid, toStorage)) {
                            itemListView.updateItems(fromCid, fromStorage, toCid, toStorage, itemIds);
                        }
                    }
                });
            }
        }.run(observable);
    }

    @Override
    public void moveGil(final ItemListDto.Inventory giver, final ItemListDto.Inventory recipient, final Integer gil) {
        String currentCharacterId = SightApplication.getInstance().getMyCharacterId();

        // ＷＴＣ中の、キャラクターとRetainer間のGil移動を禁止
        String fromType = giver.characterId.equals(currentCharacterId) ? "character" : "retainer";
        String toType = recipient.characterId.equals(currentCharacterId) ? "character" : "retainer";
        // Each side counts as "character" when its id equals the signed-in character's id, and
        // otherwise as "retainer". Giving from the character to a retainer makes the types differ
        // and is refused while isOnWkt is true. A move between two retainers is not refused.
        if(isOnWkt && !fromType.equals(toType)) {
            itemListView.showMoveGilAnnounceOnWkt("Item_GilMove_Ng_Wkt_Retainer");
            return;
        }

        final Observable<Response<Void>> observable = ApiProvider.moveGil(fromType, giver.characterId, toType, recipient.characterId, gil);
        new Object() {
            public void run(final Observable<Response<Void>> observable) {
                itemListView.showOverlay(true);
                ObservableFunctions.call(observable, new Subscriber<Void>() {
                    @Override
                    public void onCompleted() {
                        itemListView.hideOverlay();
                    }

                    @Override
                    public void onError(Throwable e) {
                        itemListView.hideOverlay();
                        itemListView.handleCurrencyError(e, new ErrorUtil.OnErrorListener() {
                            @Override
                            public void onRetry() {
                                moveGil(giver, recipient, gil);
                            }

                            @Override
                            public void onRecycle() {
                                run(observable);
                            }

                            @Override
                            public void onInternal() {

                            }
                        });
                    }

                    @Override
                    public void onNext(Void aVoid) {
                        // New balances come from the gil values in the Inventory objects the
                        // caller passed in, not from storage. For example, moving 100 from 500 to
                        // 20 stores 400 and 120.
                        Integer giverGil = giver.gil - gil;
                        Integer recipientGil = recipient.gil + gil;
                        // Only when the local balances are saved are both characters' currency
                        // lists reread and sent to the view with the amount moved.
                        if (ItemMethods.moveGil(giver.characterId, giverGil, recipient.characterId, recipientGil)) {
                            List<ItemListDto.FullItem> giverCurrency = ItemMethods.readItems(giver.characterId, "currency");
                            List<ItemListDto.FullItem> recipientCurrency = ItemMethods.readItems(recipient.characterId, "currency");
                            itemListView.updateCurrency(gil, giver.characterId, giverCurrency, recipient.characterId, recipientCurrency);
                        }
                    }
                });
            }
        }.run(observable);
    }

    @Override
    public void processItem(final String type, final String cid, final String storage, final ItemListDto.FullItem item, final Integer deleteType, final ItemListDto.Inventory inventory) {
        // ＷＴＣ中の、Retainerアイテム破棄・売却を禁止
        if(isOnWkt && type.equals("retainer")) {
            // The notice key depends on deleteType: DELETE_TYPE_DISCARD picks the delete message,
            // and any other value picks the sell message.
            itemListView.showAnnounceOnWkt(deleteType.intValue() == ProcessItemDto.DELETE_TYPE_DISCARD ? "Item_Delete_Ng_Wkt_Retainer" : "Item_Sell_Ng_Wkt_Retainer");
            return;
        }

        // Only the item's instance itemId and the delete type identify the item to the server.
        final Observable<Response<ProcessItemDto>> observable = ApiProvider.processItem(type, cid, storage, item.instanceInfo.itemId, deleteType);
        new Object() {
            public void run(final Observable<Response<ProcessItemDto>> observable) {
                itemListView.showOverlay(true);
                ObservableFunctions.call(observable, new Subscriber<ProcessItemDto>() {
                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable e) {
                        itemListView.hideOverlay();
                        itemListView.handleItemError(e, new ErrorUtil.OnErrorListener() {
                            @Override
                            public void onRetry() {
                                processItem(type, cid, storage, item, deleteType, inventory);
                            }

                            @Override
                            public void onRecycle() {
                                run(observable);
                            }

                            @Override
                            public void onInternal() {

                            }
                        }, cid, storage);
                    }

                    @Override
                    public void onNext(ProcessItemDto processItemDto) {
                        // A reply without a recycle field changes nothing locally or in the view.
                        if(processItemDto != null && processItemDto.recycle != null) {
                            if (ItemMethods.processItem(processItemDto, item, deleteType, inventory)) {
                                // Passes null as the destination because the item leaves this
                                // storage instead of moving to another.
                                itemListView.updateItems(cid, storage, null, null, Collections.singletonList(item.instanceInfo.itemId));

                                // Only a sale changes currency, so only then is the currency of
                                // the inventory's character reread and shown.
                                if (deleteType.intValue() == ProcessItemDto.DELETE_TYPE_SELL) {
                                    List<ItemListDto.FullItem> currency = ItemMethods.readItems(inventory.characterId, "currency");
                                    itemListView.updateCurrency(inventory.characterId, currency);
                                }
                            }
                        }
                    }
                });
            }
        }.run(observable);
    }

    @Override
    public void loadRestoredItems(final String characterId, final List<String> itemIds) {
        // The overlay is shown in onPreExecute and hidden in onPostExecute. Unlike the other
        // tasks, this one is started without being added to the task manager.
        Task<Void, Void, List<ItemListDto.FullItem>> task = new Task<>(new Task.Steps<Void, Void, List<ItemListDto.FullItem>>() {
            @Override
            public void onPreExecute() {
                itemListView.showOverlay(true);
            }

            @Override
            public List<ItemListDto.FullItem> doInBackground(Void... params) {
                // Looks items up by their ids alone. The character's currency is read separately
                // afterwards for the bag update.
                return ItemMethods.readItems(itemIds);
            }

            @Override
            public void onPostExecute(List<ItemListDto.FullItem> items) {
                itemListView.hideOverlay();

                List<ItemListDto.FullItem> currency = ItemMethods.readItems(characterId, "currency");
                itemListView.updateBag(characterId, items, currency);
            }
        });
        task.execute();
    }

    private void loadWtkStatus() {
        CharacterWorldDto characterWorldDto = CharacterWorldMethods.readCharacterWorld();
        // isOnWkt is true when the stored character's currentWorld differs from its world. For
        // example, currentWorld "A" with world "B" gives true.
        isOnWkt = !(characterWorldDto.currentWorld.equals(characterWorldDto.world));
    }

    @Override
    public void prepare() {
        // The world status is set before the item chain starts, so the restrictions in moveItems,
        // moveGil and processItem use it.
        loadWtkStatus();
        initPcItems();
    }
}
