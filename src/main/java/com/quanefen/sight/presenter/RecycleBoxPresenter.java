/*
 * Shows the current character's recycle box and recycles items from it. loadItems reads the
 * "recycle" items from the local database in a background task. It sorts them newest first, reads
 * the currency stack into gil, counts "bag" items and hands all of it to the view. recycleItem
 * posts to the server and, on success, updates the local database using gil. It then reloads with
 * the recycled item selected. gil is written by loadItems and read by recycleItem, so a load must
 * finish before a recycle.
 */
package com.quanefen.sight.presenter;

import com.quanefen.sight.SightApplication;
import com.quanefen.sight.api.ApiProvider;
import com.quanefen.sight.common.TaskManager;
import com.quanefen.sight.contract.RecycleBoxContract;
import com.quanefen.sight.db.Task;
import com.quanefen.sight.db.methods.ItemMethods;
import com.quanefen.sight.dto.ItemListDto;
import com.quanefen.sight.dto.common.ObservableFunctions;
import com.quanefen.sight.view.util.ErrorUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;

public class RecycleBoxPresenter implements RecycleBoxContract.UserActions {

    private final RecycleBoxContract.View recycleBoxView;
    private final TaskManager taskManager;
    /**
     * Read once in the constructor; the reload after a recycle uses it, while the local update in
     * recycleItem asks the application again.
     */
    private String myCharacterId;
    /**
     * Null until the first loadItems finishes, then the stack of the first currency item.
     */
    private Integer gil;

    public RecycleBoxPresenter(final RecycleBoxContract.View recycleBoxView, final TaskManager taskManager) {
        this.recycleBoxView = recycleBoxView;
        this.taskManager = taskManager;
        this.myCharacterId = SightApplication.getInstance().getMyCharacterId();
    }

    /**
     * アイテムリストを読み込んで描画する
     */
    private void loadItems(final String characterId, final ItemListDto.FullItem selectedItem) {
        Task<Void, Void, List<ItemListDto.FullItem>> task = new Task<>(new Task.Steps<Void, Void, List<ItemListDto.FullItem>>() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public List<ItemListDto.FullItem> doInBackground(final Void... params) {
                // Only this read runs in doInBackground; the currency read and bag count happen in
                // onPostExecute.
                return ItemMethods.readItems(characterId, "recycle");
            }

            @Override
            public void onPostExecute(List<ItemListDto.FullItem> items) {
                // 最新が先頭に来るように更新日時の降順に並べる
                Collections.sort(items, new Comparator<ItemListDto.FullItem>() {
                    @Override
                    public int compare(ItemListDto.FullItem t1, ItemListDto.FullItem t2) {
                        // The operands are swapped for descending order: if t1 was modified before
                        // t2, the result is positive and t1 sorts after t2.
                        return t2.instanceInfo.dateLastModified.compareTo(t1.instanceInfo.dateLastModified);
                    }
                });
                // Takes the first currency item's stack, so the character needs at least one
                // currency item; an empty list throws at get(0).
                List<ItemListDto.FullItem> gilList = ItemMethods.readItems(characterId, "currency");
                gil = gilList.get(0).instanceInfo.stack;
                int bagCount = ItemMethods.countItems(characterId, "bag");
                recycleBoxView.showItems(items, selectedItem, gil, bagCount);
            }
        });

        // The task is registered with the task manager before it starts.
        taskManager.addTask(task);
        task.execute();
    }

    @Override
    public void recycleItem(final ItemListDto.FullItem item) {
        Observable<Response<Void>> observable = ApiProvider.recycleItem(item.instanceInfo.itemId, item.instanceInfo.itemType);
        new Object() {
            public void run(final Observable<Response<Void>> observable) {
                // The presenter hides this overlay only on error or when the local update returns
                // false; on success it moves on to loadItems.
                recycleBoxView.showOverlay(true);
                ObservableFunctions.call(observable, new Subscriber<Void>() {
                    @Override
                    public void onError(final Throwable e) {
                        recycleBoxView.hideOverlay();
                        recycleBoxView.handleError(e, new ErrorUtil.OnErrorListener() {
                            @Override
                            public void onRetry() {
                                recycleItem(item);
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
                        // The boolean from the local update chooses between reloading with the
                        // item selected and just removing the overlay.
                        if (ItemMethods.recycleItem(SightApplication.getInstance().getMyCharacterId(), item, gil)) {
                            loadItems(myCharacterId, item);
                        } else {
                            recycleBoxView.hideOverlay();
                        }
                    }

                    @Override
                    public void onCompleted() {

                    }
                });
            }
        }.run(observable);
    }

    @Override
    public void prepare() {
        // Nothing is selected on the first load.
        loadItems(myCharacterId, null);
    }
}
