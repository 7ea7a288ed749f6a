/*
 * Manages the user's favorite characters. prepare reads the favorite list from local storage on a
 * background Task, registered with the TaskManager, and gives it to the view. setFavoriteStatus
 * sends the chosen character ids to the server to add or remove them as favorites. It then saves
 * locally only the ids the server's reply confirms and redisplays the list. createTalkRoom asks
 * the server for a "tell" chat room with one character, stores the first room returned and opens
 * it. Each network call shows an overlay before subscribing. On error the view can retry, which
 * rebuilds the request, or recycle, which resubscribes the same observable.
 */
package com.quanefen.sight.presenter;

import com.quanefen.sight.SightApplication;
import com.quanefen.sight.api.ApiProvider;
import com.quanefen.sight.common.TaskManager;
import com.quanefen.sight.contract.FavoriteListContract;
import com.quanefen.sight.db.Task;
import com.quanefen.sight.db.methods.AddressBookMethods;
import com.quanefen.sight.db.methods.ChatRoomMethods;
import com.quanefen.sight.dto.AddressBookDto;
import com.quanefen.sight.dto.ChatRoomDto;
import com.quanefen.sight.dto.FavoriteListDto;
import com.quanefen.sight.dto.common.ObservableFunctions;
import com.quanefen.sight.view.util.ErrorUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;

public class FavoriteListPresenter implements FavoriteListContract.UserActions {
    private final FavoriteListContract.View favoriteListView;
    private final TaskManager taskManager;

    /**
     * Size of the list read by the latest prepare. It stays at its previous value, 0 at first,
     * when the read returns null.
     */
    private long favoriteCount = 0;

    public FavoriteListPresenter(FavoriteListContract.View favoriteListView, TaskManager taskManager) {
        this.favoriteListView = favoriteListView;
        this.taskManager = taskManager;
    }

    @Override
    public void prepare() {
        Task<Void, Void, List<AddressBookDto.Character>> refreshTask = new Task<>(new Task.Steps<Void, Void, List<AddressBookDto.Character>>() {
            @Override
            public void onPreExecute() {}

            @Override
            public List<AddressBookDto.Character> doInBackground(Void... params) {
                // Runs in doInBackground, so the storage read is kept out of onPostExecute, where
                // the view is updated.
                List<AddressBookDto.Character> addressBook = AddressBookMethods.readFavoriteList();
                // A null result leaves favoriteCount unchanged, but the null is still returned and
                // passed to showFavoriteList.
                if (addressBook != null) {
                    favoriteCount = addressBook.size();
                }
                return addressBook;
            }

            @Override
            public void onPostExecute(List<AddressBookDto.Character> addressBook) {
                favoriteListView.showFavoriteList(addressBook);
            }
        });
        // The task is registered with the task manager before it is started.
        taskManager.addTask(refreshTask);
        refreshTask.execute();
    }

    @Override
    public void setFavoriteStatus(final List<AddressBookDto.Character> characters, final boolean isFavorited) {
        // A null or empty selection sends no request, shows no overlay and changes nothing.
        if(characters != null && characters.size() > 0) {
            // Collects one cid per character, in the order given, as the request body for both the
            // add and the remove call.
            final List<String> charactersId = new ArrayList<>();
            for(AddressBookDto.Character character : characters) {
                charactersId.add(character.cid);
            }

            final Observable<Response<FavoriteListDto>> observable;
            // true builds a POST that adds the ids to the favorites, and false builds a DELETE
            // that removes them.
            if (isFavorited) {
                observable = ApiProvider.postFavoriteList(charactersId);
            } else {
                observable = ApiProvider.deleteFavoriteList(charactersId);
            }

            // The anonymous object gives the request a named run method. onRecycle can then
            // resubscribe this same observable, while onRetry calls setFavoriteStatus again and
            // rebuilds both the id list and the observable.
            new Object() {
                public void run(final Observable<Response<FavoriteListDto>> observable) {
                    favoriteListView.showOverlay(true);
                    ObservableFunctions.call(observable, new Subscriber<FavoriteListDto>() {
                        @Override
                        public void onCompleted() {
                            favoriteListView.hideOverlay();
                        }

                        @Override
                        public void onError(Throwable e) {
                            favoriteListView.hideOverlay();
                            favoriteListView.showErrorDialog(e, new ErrorUtil.OnErrorListener() {
                                @Override
                                public void onRetry() {
                                    setFavoriteStatus(characters, isFavorited);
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
                        public void onNext(FavoriteListDto favoriteListDto) {
                            List<String> updateTargetIds = new ArrayList<>();
                            // members is treated as the server's resulting favorite list. When
                            // adding, only ids now in it are saved as favorited, and when
                            // removing, only ids now missing from it. For example, adding [a, b]
                            // with members [a, c] saves only a.
                            if (favoriteListDto != null) {
                                for (String charactersId : charactersId) {
                                    if (isFavorited && favoriteListDto.members.contains(charactersId)) {
                                        updateTargetIds.add(charactersId);
                                    } else if (!isFavorited && !favoriteListDto.members.contains(charactersId)) {
                                        updateTargetIds.add(charactersId);
                                    }
                                }

                                // If no id is confirmed, local storage is not written and the view
                                // is not refreshed.
                                if (updateTargetIds.size() > 0) {
                                    AddressBookMethods.saveFavoriteStatus(updateTargetIds, isFavorited);

                                    // Rereads the whole favorite list from storage instead of
                                    // patching the shown one, so the view matches what was just
                                    // saved.
                                    List<AddressBookDto.Character> addressBook = AddressBookMethods.readFavoriteList();
                                    favoriteListView.showFavoriteList(addressBook);
                                }
                            }
                        }
                    });
                }
            }.run(observable);
        }
    }

    @Override
    public void createTalkRoom(final AddressBookDto.Character character) {
        // A one-to-one room is requested with an empty group id and a translation flag of 0. The
        // icon is built from that flag and the partner's cid.
        String chatGroupId = "";
        Integer premTranslationFlg = 0;
        ChatRoomDto.ChatRoomIcon icon = new ChatRoomDto.ChatRoomIcon(premTranslationFlg, character.cid);
        // Members are the signed-in character's id followed by the partner's id.
        List<String> members = Arrays.asList(SightApplication.getInstance().getMyCharacterId(), character.cid);
        final Observable<Response<ChatRoomDto>> observable = ApiProvider.postChatRoom("tell", chatGroupId, icon, premTranslationFlg, members);
        new Object() {
            public void run(final Observable<Response<ChatRoomDto>> observable) {
                favoriteListView.showOverlay(true);
                ObservableFunctions.call(observable, new Subscriber<ChatRoomDto>() {
                    @Override
                    public void onCompleted() {
                        favoriteListView.hideOverlay();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // ErrorUtil.handleCreateTalkRoomError handles both the dialog and the
                        // retry/recycle listener. It is also given an AddressBookDto subscriber,
                        // whose only effect is on completion.
                        ErrorUtil.handleCreateTalkRoomError(favoriteListView, e, new ErrorUtil.OnErrorListener() {
                            @Override
                            public void onRetry() {
                                createTalkRoom(character);
                            }

                            @Override
                            public void onRecycle() {
                                run(observable);
                            }

                            @Override
                            public void onInternal() {

                            }
                        }, new Subscriber<AddressBookDto>() {
                            // On completion the favorite list is read from storage again and
                            // redisplayed. The error and item callbacks of this subscriber do
                            // nothing.
                            @Override
                            public void onCompleted() {
                                List<AddressBookDto.Character> addressBook = AddressBookMethods.readFavoriteList();
                                favoriteListView.showFavoriteList(addressBook);
                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onNext(AddressBookDto addressBookDto) {

                            }
                        });
                    }

                    @Override
                    public void onNext(ChatRoomDto chatRoomDto) {
                        // A null reply or an empty room list opens nothing. Only the first room is
                        // used even if several come back.
                        if (chatRoomDto != null && !chatRoomDto.room.isEmpty()) {
                            // The room is saved locally before the view is asked to open it by its
                            // rid.
                            ChatRoomMethods.saveChatRoom(chatRoomDto.room.get(0));
                            favoriteListView.startTalkRoomActivity(chatRoomDto.room.get(0).rid);
                        }
                    }
                });
            }
        }.run(observable);
    }
}
