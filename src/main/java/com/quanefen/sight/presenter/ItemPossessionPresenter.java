/*
 * Builds a per-storage breakdown of how many copies of one catalog item the player holds, covering
 * the bag, armory chest, chocobo bag, buyback and each retainer, from locally cached item rows,
 * and refreshes that cache from the API. showItemPossession is the common end point: it reads
 * counts, acquisition dates and rows through ItemMethods and RetainerMethods, gives each storage a
 * status, and passes the finished list to the view. loadItems and loadRetainerItems fetch fresh
 * data, save it with a timestamp, then call showItemPossession again. The mode flag turns cached
 * storages into refresh candidates, and characterWorldCheck links a finished item fetch to a
 * follow-up character-world fetch that ends the view's processing state. setItemPossessionData
 * must run before firstShowItemPossession, because catalogId and myCharacterId are otherwise
 * unset.
 */
package com.quanefen.sight.presenter;

import android.content.Context;
import android.content.res.Resources;

import com.quanefen.sight.DataStorage;
import com.quanefen.sight.R;
import com.quanefen.sight.SightApplication;
import com.quanefen.sight.api.ApiProvider;
import com.quanefen.sight.common.util.ResourceUtil;
import com.quanefen.sight.contract.ItemPossessionContract;
import com.quanefen.sight.db.methods.CharacterWorldMethods;
import com.quanefen.sight.db.methods.ItemMethods;
import com.quanefen.sight.db.methods.RetainerMethods;
import com.quanefen.sight.dto.CharacterWorldDto;
import com.quanefen.sight.dto.ItemListDto;
import com.quanefen.sight.dto.ItemPossessionDto;
import com.quanefen.sight.dto.RetainerListDto;
import com.quanefen.sight.dto.app.DefineError;
import com.quanefen.sight.dto.common.ApiException;
import com.quanefen.sight.dto.common.ObservableFunctions;
import com.quanefen.sight.model.ItemStatus;
import com.quanefen.sight.view.util.ErrorUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;

public class ItemPossessionPresenter implements ItemPossessionContract.UserActions {
    private final ItemPossessionContract.View itemPossessionView;
    /**
     * Catalog id used to filter cached rows in readCatalogIdItems and stamped on every ItemDetail
     * built here.
     */
    private int catalogId;
    private String myCharacterId;
    /**
     * When true, storages that already have cached counts get STORAGE_STATUS_REFRESH instead of
     * STORAGE_STATUS_DATELATEST; browseModeCheck may switch it off.
     */
    private boolean mode;
    protected Context context;

    /**
     * Set only by gameLogoutloadItems; while true, a successful loadItems also runs
     * characterWorldUpload. It is cleared when that upload succeeds or when its retries run out.
     */
    private boolean characterWorldCheck = false;
    /**
     * Counts failed getCharacterWorlds attempts in characterWorldUpload and is reset to 0 when the
     * retries are used up.
     */
    private int characterWorldRetry = 0;

    public ItemPossessionPresenter(ItemPossessionContract.View itemPossessionView, Context context) {
        this.itemPossessionView = itemPossessionView;
        this.context = context;
    }

    @Override
    public void setItemPossessionData(int catalogId, String myCharacterId, boolean mode) {
        this.catalogId = catalogId;
        this.myCharacterId = myCharacterId;
        this.mode = mode;
    }

    @Override
    public void setItemPossessionMode(boolean mode) {
        this.mode = mode;
    }

    @Override
    public void firstShowItemPossession() {
        if(mode) {
            browseModeCheck();
        } else {
            showItemPossession();
        }
    }

    /**
     * Mode is dropped and the view told setGameLoginOut only when a stored character world exists
     * with loginStatusCode 0 and getBagFlag false; a missing record or any other code leaves mode
     * as it is.
     */
    protected void browseModeCheck() {
        CharacterWorldDto characterWorldDto = CharacterWorldMethods.readCharacterWorld();
        if(characterWorldDto != null) {
            if(characterWorldDto.loginStatusCode == 0) {
                if (!characterWorldDto.getBagFlag) {
                    mode = false;
                    itemPossessionView.setGameLoginOut();
                }
            }
        }
        showItemPossession();
    }

    protected void showItemPossession() {
        ItemPossessionDto itemPossessionDto = new ItemPossessionDto();

        // まずデフォルトでは取得ボタンを表示しない
        // 取得済みかどうかチェック
        Map<String, Integer> itemStorageResultMap = ItemMethods.countItems(myCharacterId);
        // Status shared by the four character storages: DATELATEST by default, UNKNOWN when the
        // count map is null or empty, and REFRESH when counts exist and mode is on. The chocobo
        // bag may later override it.
        int status = ItemPossessionDto.STORAGE_STATUS_DATELATEST;
        if(itemStorageResultMap == null || itemStorageResultMap.size() <= 0) {
            // 取得ボタンを表示する
            status = ItemPossessionDto.STORAGE_STATUS_UNKNOWN;
        } else {
            if(mode) {
                status = ItemPossessionDto.STORAGE_STATUS_REFRESH;
            }
        }
        Long itemAcquisitionDate;
        // This Long date is shared by the four character storages and later unboxed to compare
        // against each retainer's date.
        itemAcquisitionDate = ItemMethods.readItemAcquisitionDate(myCharacterId);
        itemPossessionDto.bag = new ItemPossessionDto.ItemDetail(this.catalogId, myCharacterId,
                R.string.ICON_storage_character_bag,
                getResourceText("storage_name_bag"),
                status,
                itemAcquisitionDate);

        itemPossessionDto.armoryChest = new ItemPossessionDto.ItemDetail(this.catalogId, myCharacterId,
                R.string.ICON_storage_character_ac,
                getResourceText("storage_name_armory"),
                status,
                itemAcquisitionDate);

        itemPossessionDto.chocoboBag = new ItemPossessionDto.ItemDetail(this.catalogId, myCharacterId,
                R.string.ICON_storage_chocobo,
                getResourceText("storage_name_chocobo_bag_all"),
                getChocoboStatus(status),
                itemAcquisitionDate);

        itemPossessionDto.recycle = new ItemPossessionDto.ItemDetail(this.catalogId, myCharacterId,
                R.string.ICON_storage_character_buyback,
                getResourceText("storage_name_buyback"),
                status,
                itemAcquisitionDate);

        Long retainerAcquisitionDate;

        // Each cached row is routed by storageType: "bag" and "crystal" to the bag, "armoryChest"
        // and "equipment" to the armory chest, both chocobo bag types to one chocobo entry, and
        // "recycle" to buyback. Any other type is not counted for the character.
        List<ItemListDto.CacheItem> itemList = ItemMethods.readCatalogIdItems(myCharacterId, this.catalogId);
        for (ItemListDto.CacheItem dbItem : itemList) {
            switch (dbItem.storageType) {
                case "bag":
                case "crystal":
                    addItemCount(itemPossessionDto.bag, dbItem);
                    break;
                case "armoryChest":
                case "equipment":
                    addItemCount(itemPossessionDto.armoryChest, dbItem);
                    break;
                case "chocoboBagPaid":
                case "chocoboBagFree":
                    addItemCount(itemPossessionDto.chocoboBag, dbItem);
                    break;
                case "recycle":
                    addItemCount(itemPossessionDto.recycle, dbItem);
                    break;
            }
        }

        itemPossessionDto.retainer = new ArrayList<>();
        List<RetainerListDto.Retainer> retainerList = RetainerMethods.readRetainers();
        int counter = 0;
        if (!retainerList.isEmpty()) {
            for (RetainerListDto.Retainer retainer : retainerList) {
                Resources resources = context.getResources();
                // The icon resource is looked up by name with a 1-based suffix, so the first
                // retainer uses "ICON_storage_retainer1"; Android's getIdentifier returns 0 when
                // no such resource exists.
                int retainerIcon= resources.getIdentifier("ICON_storage_retainer" + (counter + 1), "string", context.getPackageName());

                // 取得済みかどうかチェック
                itemStorageResultMap = ItemMethods.countItems(retainer.retainerId);
                retainerAcquisitionDate = ItemMethods.readItemAcquisitionDate(retainer.retainerId);

                // Retainer status precedence: a renamed retainer wins outright, then UNKNOWN when
                // it has no cached counts, then REFRESH when the character's data is newer or mode
                // is on. Example: character date 2000 ms and retainer date 1500 ms gives REFRESH
                // even with mode off.
                status = ItemPossessionDto.STORAGE_STATUS_DATELATEST;
                if(retainer.isRenamed) {
                    status = ItemPossessionDto.STORAGE_STATUS_RETAINER_RENAME;
                } else if(itemStorageResultMap == null || itemStorageResultMap.size() <= 0) {
                    status = ItemPossessionDto.STORAGE_STATUS_UNKNOWN;
                } else {
                    if(itemAcquisitionDate > retainerAcquisitionDate || mode) {
                        status = ItemPossessionDto.STORAGE_STATUS_REFRESH;
                    }
                }

                ItemPossessionDto.ItemDetail itemRetainerDetail = new ItemPossessionDto.ItemDetail(this.catalogId, retainer.retainerId,
                        retainerIcon,
                        retainer.retainerName,
                        status,
                        retainerAcquisitionDate);
                // All of the retainer's remaining rows, whatever their storage type, are pooled
                // into this single retainer entry.
                itemList = ItemMethods.readCatalogIdItems(retainer.retainerId, this.catalogId);
                for (ItemListDto.CacheItem dbItem : itemList) {
                    // 出品中のアイテムは追加しない
                    if (!"listing".equals(dbItem.storageType)) {
                        addItemCount(itemRetainerDetail, dbItem);
                    }
                }
                // Inserting at counter is the same as appending, because counter always equals the
                // list's current size.
                itemPossessionDto.retainer.add(counter, itemRetainerDetail);

                counter++;
            }
        } else {
            // 雇用したリテイナーがいない場合は空白データを追加して参考にする
            itemPossessionDto.retainer.add(new ItemPossessionDto.ItemDetail(this.catalogId, myCharacterId,
                    R.string.ICON_storage_retainer,
                    getResourceText("storage_name_retainer_bag"),
                    ItemPossessionDto.STORAGE_STATUS_NON_RETAINER,
                    0L));
        }

        // The view receives whatever ordering getItemPossessionList builds from the filled DTO.
        itemPossessionView.showItemPossessionList(itemPossessionDto.getItemPossessionList());
    }

    /**
     * Masterpiece is checked first, so a masterpiece row with hq 1 counts only as masterpiece;
     * rows whose hq is neither 0 nor 1 add nothing. The same detail object is mutated and
     * returned.
     */
    private ItemPossessionDto.ItemDetail addItemCount(ItemPossessionDto.ItemDetail itemDetail, ItemListDto.CacheItem dbItem) {
        if (dbItem.masterpiece == 1) {
            itemDetail.addStackMasterpiece(dbItem.stack);
        } else if(dbItem.hq == 0) {
            itemDetail.addStackNq(dbItem.stack);
        } else if(dbItem.hq == 1) {
            itemDetail.addStackHq(dbItem.stack);
        }
        return itemDetail;
    }

    /**
     * Overrides the passed status with NON_CHOCOBO only when a saved ItemStatus exists and its
     * displayBuddy is false; the flag is written by loadItems.
     */
    private int getChocoboStatus(int status) {
        ItemStatus itemStatus = ItemMethods.readStatus(myCharacterId);
        if(itemStatus != null) {
            if(!itemStatus.displayBuddy) {
                status = ItemPossessionDto.STORAGE_STATUS_NON_CHOCOBO;
            }
        }
        return status;
    }

    private String getResourceText(String resourceName) {
        return ResourceUtil.getString(context, resourceName, null);
    }

    @Override
    public void loadRetainerItems(final String characterId) {
        Observable<Response<ItemListDto>> o0 = ApiProvider.getRetainerItems(characterId);
        class Observer {
            public void run(final Observable<Response<ItemListDto>> o) {
                itemPossessionView.showOverlay(true);
                ObservableFunctions.call(o, new Subscriber<ItemListDto>() {
                    @Override
                    public void onNext(ItemListDto itemListDto) {
                        if (itemListDto != null) {
                            ItemMethods.saveItems(characterId, itemListDto);
                            ItemMethods.readItems(characterId);

                            // 取得日時保存
                            ItemMethods.saveItemAcquisitionDate(characterId, true, Calendar.getInstance().getTimeInMillis());
                            showItemPossession();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        itemPossessionView.hideOverlay();
                        itemPossessionView.showErrorDialog(e, new ErrorUtil.OnErrorListener() {
                            @Override
                            public void onRetry() {
                                loadRetainerItems(characterId);
                            }

                            @Override
                            public void onRecycle() {
                                run(o);
                            }

                            @Override
                            public void onInternal() {

                            }
                        });
                    }

                    @Override
                    public void onCompleted() {
                        itemPossessionView.hideOverlay();
                    }
                });
            }
        }
        new Observer().run(o0);
    }

    //所持者の所持品取得
    @Override
        public void loadItems() {
            // Cached items are deleted through deleteItems(null) before the request is sent, not
            // after it succeeds.
            ItemMethods.deleteItems(null);

            Observable<Response<ItemListDto>> o0 = ApiProvider.getCharacterItems();
            class Observer {
                public void run(final Observable<Response<ItemListDto>> o) {
                    ObservableFunctions.callLong(o, new Subscriber<ItemListDto>() {
                        @Override
                        public void onNext(ItemListDto itemListDto) {
                            if(itemListDto != null) {
                                // The chocobo bag is marked displayable only when both the free
                                // and paid chocobo fields are present; getChocoboStatus reads this
                                // saved flag.
                                boolean displayBuddy = (itemListDto.chocoboBagFree != null) && (itemListDto.chocoboBagPaid != null);

                                // Status, items and date are saved under the application's
                                // character id, not the myCharacterId field that
                                // showItemPossession reads.
                                ItemMethods.saveStatus(SightApplication.getInstance().getMyCharacterId(),displayBuddy);
                                ItemMethods.saveItems(SightApplication.getInstance().getMyCharacterId(), itemListDto);

                                // 取得日時保存
                                ItemMethods.saveItemAcquisitionDate(SightApplication.getInstance().getMyCharacterId(), false, Calendar.getInstance().getTimeInMillis());

                                // ゲームログアウトした場合通信完了後にキャラクターワールド情報を取得してデータ同期状態を解除する
                                characterWorldUpload();
                                itemPossessionView.hideGameLoginDialog();

                                // リスト表示
                                showItemPossession();
                            }
                        }

                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            // onRetry re-checks the login state and shows the login dialog with
                            // false, while onRecycle resubscribes the same request.
                            itemPossessionView.handleItemsError(e, new ErrorUtil.OnErrorListener() {
                                @Override
                                public void onRetry() {
                                    checkLoginStatus();
                                    itemPossessionView.showGameLoginDialog(false);
                                }

                                @Override
                                public void onRecycle() {
                                    run(o);
                                }

                                @Override
                                public void onInternal() {
                                }
                            });
                        }
                    });
                }
            }
            new Observer().run(o0);
        }

    //キャラクターワールドチェックを有効にして所持品取得に進む
    @Override
    public void gameLogoutloadItems() {
        // Setting the flag before loadItems makes its success path also refresh the character
        // world.
        characterWorldCheck = true;
        loadItems();
    }


    //ゲームログアウトした場合通信完了後にキャラクターワールド情報を取得してデータ同期状態を解除する
    private void characterWorldUpload() {
        // On error this method calls itself with a new request. With the counter starting at 0 and
        // the test <= 5, up to seven requests are made before the counter is reset and processing
        // is ended anyway.
        if(characterWorldCheck) {
            Observable<Response<CharacterWorldDto>> o1 = ApiProvider.getCharacterWorlds();
            class Observer {
                public void run(final Observable<Response<CharacterWorldDto>> o) {
                    ObservableFunctions.call(o, new Subscriber<CharacterWorldDto>() {
                        @Override
                        public void onNext(CharacterWorldDto characterWorldDto) {
                            if (characterWorldDto != null) {
                                CharacterWorldMethods.saveCharacterWorld(characterWorldDto);
                            }

                            // The flag is cleared and processing ended even when the response body
                            // is null.
                            characterWorldCheck = false;
                            itemPossessionView.setProcessingOut();
                        }

                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            if(characterWorldRetry <= 5) {
                                characterWorldRetry  += 1;
                                characterWorldUpload();
                            } else {
                                characterWorldRetry = 0;
                                characterWorldCheck = false;
                                itemPossessionView.setProcessingOut();
                            }
                        }
                    });
                }
            }
            new Observer().run(o1);
        }
    }


    @Override
    public void checkLoginStatus() {
        Observable<Response<CharacterWorldDto>> o1 = ApiProvider.getCharacterWorlds();
        class Observer {
            public void run(final Observable<Response<CharacterWorldDto>> o) {
                ObservableFunctions.call(o, new Subscriber<CharacterWorldDto>() {
                    @Override
                    public void onNext(CharacterWorldDto characterWorldDto) {
                        if(characterWorldDto != null) {
                            // The stored record must be read before saveCharacterWorld overwrites
                            // it, or the world comparison would always match.
                            CharacterWorldDto currentWorldDto = CharacterWorldMethods.readCharacterWorld();

                            CharacterWorldMethods.saveCharacterWorld(characterWorldDto);
                            if(characterWorldDto.currentWorld.equals(currentWorldDto.currentWorld)) {
                                if (characterWorldDto.loginStatusCode == 0) {
                                    if (characterWorldDto.getBagFlag) {
                                        itemPossessionView.setGameLoginOut();
                                        loadItems();
                                    }
                                }
                                else {
                                    itemPossessionView.hideGameLoginDialog();
                                    // The login status code is mapped to an app-defined error, so
                                    // handleException can treat it like an API failure.
                                    DefineError defineError = DataStorage.getInstance().getAppDefineError(characterWorldDto.loginStatusCode);
                                    ApiException apiException = new ApiException(defineError);
                                    handleException(apiException, new ErrorUtil.OnErrorListener() {
                                        @Override
                                        public void onRetry() {
                                            checkLoginStatus();
                                        }

                                        @Override
                                        public void onRecycle() {
                                            run(o);
                                        }

                                        @Override
                                        public void onInternal() {
                                        }
                                    });
                                }
                            } else {
                                //ワールドが変更されたのでエラーダイアログを表示
                                itemPossessionView.showCurrentWorldChangedErrorDialog();
                            }
                        }
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        itemPossessionView.hideGameLoginDialog();
                        handleException(e, new ErrorUtil.OnErrorListener() {
                            @Override
                            public void onRetry() {
                                checkLoginStatus();
                            }

                            @Override
                            public void onRecycle() {
                                run(o);
                            }

                            @Override
                            public void onInternal() {
                            }
                        });
                    }
                });
            }
        }
        new Observer().run(o1);
    }

    /**
     * An ApiException named SERVER_ERROR_LOGIN_PLAYING_GAME shows the confirm-logout dialog, and
     * the listener goes unused in that case. Any other error, including one with a null error
     * field, shows the standard error dialog with the listener.
     */
    private void handleException(Throwable e, ErrorUtil.OnErrorListener onErrorListener) {
        if (e instanceof ApiException && ((ApiException) e).error != null) {
            ApiException apiException = (ApiException) e;
            String errCode = apiException.error.name;
            switch (errCode) {
                case "SERVER_ERROR_LOGIN_PLAYING_GAME":
                    itemPossessionView.showConfirmGameLogoutDialog();
                    break;
                default:
                    itemPossessionView.showErrorDialog(e, onErrorListener);
                    break;
            }
        } else {
            itemPossessionView.showErrorDialog(e, onErrorListener);
        }
    }
}
