/*
 * Shows one retainer's stored items and the player character's own item locations, and cancels a
 * listing on that retainer. prepare reads the retainer's items on a background Task and shows
 * them. When that finishes it starts loadPcItems(2), and the completion of tab 2 starts tab 3, so
 * the reads run one after another. Each Task is registered with the task manager before it is
 * executed. cancelListing calls the server first and removes the listing from local storage only
 * after the server succeeds.
 */
package com.quanefen.sight.presenter;

import com.quanefen.sight.SightApplication;
import com.quanefen.sight.api.ApiProvider;
import com.quanefen.sight.common.TaskManager;
import com.quanefen.sight.contract.MarketListingRetainerItemsContract;
import com.quanefen.sight.db.Task;
import com.quanefen.sight.db.methods.CharacterWorldMethods;
import com.quanefen.sight.db.methods.ItemMethods;
import com.quanefen.sight.dto.CharacterWorldDto;
import com.quanefen.sight.dto.ItemListDto;
import com.quanefen.sight.dto.common.ObservableFunctions;
import com.quanefen.sight.view.util.ErrorUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;

public class MarketListingRetainerItemsPresenter implements MarketListingRetainerItemsContract.UserActions {
    private final MarketListingRetainerItemsContract.View itemView;
    private final TaskManager taskManager;
    /**
     * Set once in the constructor and never refreshed: true when the character's currentWorld
     * differs from its world field.
     */
    private boolean isWkt;
    private String myCharacterId;

    public MarketListingRetainerItemsPresenter(MarketListingRetainerItemsContract.View itemView, TaskManager taskManager) {
        this.itemView = itemView;
        this.taskManager = taskManager;
        myCharacterId = SightApplication.getInstance().getMyCharacterId();
        CharacterWorldDto dto = CharacterWorldMethods.readCharacterWorld();
        // If currentWorld is null, equals throws a NullPointerException and the presenter is never
        // built.
        this.isWkt = !dto.currentWorld.equals(dto.world);
    }

    @Override
    public void prepare(final String retainerId) {
        Task task = new Task(new Task.Steps<Void, Void, Map<String, List<ItemListDto.FullItem>>>() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public Map<String, List<ItemListDto.FullItem>> doInBackground(Void... params) {
                return ItemMethods.readItems(retainerId);
            }

            @Override
            public void onPostExecute(Map<String, List<ItemListDto.FullItem>> items) {
                // The retainer's items reach the view before any character item read starts,
                // because the next Task is created only here.
                itemView.showRetainerItems(items);

                loadPcItems(2);
            }
        });
        // The Task is handed to the task manager before execute, so the manager holds it for the
        // whole time it runs.
        taskManager.addTask(task);
        task.execute(new Void[0]);
    }

    private void loadPcItems(final int tabIdx) {
        Task task = new Task(new Task.Steps<Void, Void, Map<String, List<ItemListDto.FullItem>>>() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public Map<String, List<ItemListDto.FullItem>> doInBackground(Void... params) {
                List<String> locations = new ArrayList<>();

                // Maps a tab index to storage location names: 2 gives bag and crystal, 3 gives the
                // free chocobo bag plus the paid one for premium users, and 4 gives armoryChest.
                // Any other index leaves the list empty, and readItems is still called with it.
                switch (tabIdx) {
                    case 2:
                        // While isWkt is set, tabs 2 and 3 skip the storage read and the view gets
                        // an empty map for them.
                        if (isWkt) {
                            return new HashMap<>();
                        }
                        locations.add("bag");
                        locations.add("crystal");
                        break;
                    case 3:
                        if (isWkt) {
                            return new HashMap<>();
                        }
                        locations.add("chocoboBagFree");
                        if (SightApplication.getInstance().isPremium()) {
                            locations.add("chocoboBagPaid");
                        }
                        break;
                    case 4:
                        locations.add("armoryChest");
                        break;
                }
                return ItemMethods.readItems(myCharacterId, locations);
            }

            @Override
            public void onPostExecute(Map<String, List<ItemListDto.FullItem>> itemsMap) {
                itemView.showPcItems(tabIdx, itemsMap);
                // Only tab 2 chains onward. Tab 3 does not, so the sequence 2 then 3 ends here.
                if (tabIdx == 2) {
                    loadPcItems(3);
                }
            }
        });
        taskManager.addTask(task);
        task.execute(new Void[0]);
    }

    @Override
    public void cancelListing(final String retainerId, final ItemListDto.FullItem item) {
        // A local class is used so that onRecycle can resubscribe to the same observable through
        // Observer.this.run.
        class Observer {
            public void run(final Observable<Response<Void>> observable) {
                // The overlay stays up until onCompleted or onError hides it.
                itemView.showOverlay(true);
                ObservableFunctions.call(observable, new Subscriber<Void>() {
                    @Override
                    public void onCompleted() {
                        itemView.hideOverlay();
                    }

                    @Override
                    public void onError(Throwable e) {
                        itemView.hideOverlay();
                        itemView.onCancelListingFailed(e, new ErrorUtil.OnErrorListener() {
                            @Override
                            public void onRetry() {
                                // Retry calls cancelListing again, which builds a new observable
                                // from ApiProvider. Recycle instead reruns the existing
                                // observable.
                                cancelListing(retainerId, item);
                            }

                            @Override
                            public void onRecycle() {
                                Observer.this.run(observable);
                            }

                            @Override
                            public void onInternal() {

                            }
                        });
                    }

                    @Override
                    public void onNext(Void aVoid) {
                        // The view hears of the cancel only if the local removal returns true. If
                        // that removal fails, the server-side cancel has still happened but the
                        // view is not told.
                        if (ItemMethods.cancelListing(retainerId, item)) {
                            itemView.onCancelListing(item);
                        }
                    }
                });
            }
        }

        Observer observer = new Observer();
        Observable<Response<Void>> observable
                = ApiProvider.cancelListing(retainerId, item.instanceInfo.itemId);
        observer.run(observable);
    }
}
