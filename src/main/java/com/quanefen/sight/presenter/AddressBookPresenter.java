/*
 * Drives the address book screen: it fetches the address book from the API, writes it to the local
 * database through AddressBookMethods, then reads it back and hands an AddressBookModel to the
 * view, so the view is fed from local storage rather than from the response itself. Block,
 * favorite and chat room actions follow the same pattern: an API call, a check of the result
 * against the request, a local save, then a redisplay. Each network action wraps its subscriber in
 * a local class, so the error dialog can either restart the action or resubscribe the same
 * observable. Section selections live in a separate AddressBookSectionPresenter, which is reseeded
 * from the database whenever a new address book is saved.
 */
package com.quanefen.sight.presenter;

import android.widget.Toast;

import com.quanefen.sight.SightApplication;
import com.quanefen.sight.api.ApiProvider;
import com.quanefen.sight.common.TaskManager;
import com.quanefen.sight.common.util.SettingUtil;
import com.quanefen.sight.common.util.ToastUtil;
import com.quanefen.sight.contract.AddressBookContract;
import com.quanefen.sight.db.Task;
import com.quanefen.sight.db.methods.AddressBookMethods;
import com.quanefen.sight.db.methods.ChatRoomMethods;
import com.quanefen.sight.db.methods.OnlineCharacterMethods;
import com.quanefen.sight.db.methods.UpdateMethods;
import com.quanefen.sight.dto.AddressBookDto;
import com.quanefen.sight.dto.BlockListDto;
import com.quanefen.sight.dto.ChatRoomDto;
import com.quanefen.sight.dto.FavoriteListDto;
import com.quanefen.sight.dto.OnlineCharactersDto;
import com.quanefen.sight.dto.common.ObservableFunctions;
import com.quanefen.sight.model.AddressBookModel;
import com.quanefen.sight.view.util.ErrorUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.collections4.Predicate;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;

public class AddressBookPresenter implements AddressBookContract.UserActions {

    private final AddressBookContract.View addressBookView;
    /**
     * Holds the in-memory section selection state; it is created here rather than passed in, and
     * it reaches the database through AddressBookMethods.
     */
    private final AddressBookSectionPresenter addressBookSection;
    private final TaskManager taskManager;

    public AddressBookPresenter(AddressBookContract.View addressBookView, TaskManager taskManager) {
        this.addressBookView = addressBookView;
        this.taskManager = taskManager;
        this.addressBookSection = new AddressBookSectionPresenter();
        // Seeds the section state from the database at construction, so getSelection has state to
        // read before any address book has loaded.
        addressBookSection.setAddressBookSection(AddressBookMethods.getSectionStatus());
    }

    /**
     * With update false, a blocking overlay is shown and the address book is requested without a
     * timestamp. With update true, the stored "address-book" timestamp is sent, together with a
     * pending request id from settings when one exists. Completion, or an error that can be
     * tolerated, ends in updateAddressBook, which reads the database and shows the result.
     */
    @Override
    public void loadAddressBook(final boolean update) {
        if (!update) {
            this.addressBookView.showOverlay(true);
        }

        // On a first load updatedAt stays null, which later makes any error end the load; on an
        // update it is whatever UpdateMethods last saved under the "address-book" key.
        final Long updatedAt = update ? UpdateMethods.readUpdatedAt("address-book") : null;
        String requestId = SettingUtil.getAddressBookRequestId();
        // There are three cases: an update with a non-empty request id uses the two-argument call;
        // an update without one uses the timestamp-only call; a first load uses the timestamp-only
        // call with null.
        Observable<Response<AddressBookDto>> observable = update
                ? ((requestId != null && !requestId.isEmpty())
                ? ApiProvider.getAddressBook(requestId, updatedAt)
                : ApiProvider.getAddressBook(updatedAt))
                : ApiProvider.getAddressBook(updatedAt);

        // A fresh subscriber is created on every run so that a recycled request can be resubscribed.
        class Observer {
            /**
             * Runs one subscription. onRecycle calls back into this method with the same
             * observable, while onRetry restarts loadAddressBook from scratch and rereads the
             * timestamp and request id.
             */
            public void run(final Observable<Response<AddressBookDto>> observable) {
                ObservableFunctions.call(observable, new Subscriber<AddressBookDto>() {
                    @Override
                    public void onCompleted() {
                        // The request-id setting is emptied on completion and on error alike,
                        // before anything else happens in either callback.
                        SettingUtil.saveString("address_book_request_id", "");
                        updateAddressBook();
                    }

                    @Override
                    public void onError(Throwable e) {
                        SettingUtil.saveString("address_book_request_id", "");
                        // Only a load with no usable timestamp (null or 0) reports the error. For
                        // example, a first load (null) shows the dialog, while an update with a
                        // stored timestamp of 1500 quietly falls back to showing the cached
                        // address book.
                        if (updatedAt == null || updatedAt == 0) {
                            addressBookView.hideOverlay();
                            addressBookView.showErrorDialog(e, new ErrorUtil.OnErrorListener() {
                                @Override
                                public void onRetry() {
                                    loadAddressBook(update);
                                }
                                @Override
                                public void onInternal() {}
                                @Override
                                public void onRecycle() {
                                    Observer.this.run(observable);
                                }
                            });
                        } else {
                            updateAddressBook();
                        }
                    }

                    @Override
                    public void onNext(AddressBookDto addressBook) {
                        // A null body skips all saving, but onCompleted still redisplays whatever
                        // the database already holds.
                        if (addressBook != null) {
                            // The timestamp is saved before the address book itself, so the next
                            // update request sends this value.
                            UpdateMethods.saveUpdatedAt("address-book", addressBook.updatedAt);
                            AddressBookMethods.saveAddressBook(addressBook.addressBook);
                            // The section state is reread from the database after each save
                            // instead of being kept from construction.
                            addressBookSection.setAddressBookSection(AddressBookMethods.getSectionStatus());
                            // Online status is refreshed only on a first load, not on incremental
                            // updates.
                            if (!update) {
                                addressBookView.updateOnlineCharacter();
                            }
                        }
                    }
                });
            }
        }

        new Observer().run(observable);
    }

    /**
     * Reads the stored address book in a background task, then in onPostExecute hides the overlay
     * and passes the model to the view. This is where the load flow clears the overlay, except
     * when an error dialog is shown.
     */
    private void updateAddressBook() {
        Task task = new Task<>(new Task.Steps<Void, Void, AddressBookModel>() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public AddressBookModel doInBackground(Void... params) {
                return AddressBookMethods.readAddressBook();
            }

            @Override
            public void onPostExecute(AddressBookModel addressBook) {
                addressBookView.hideOverlay();
                addressBookView.showAddressBook(addressBook);
            }
        });

        // The task is registered with the task manager before it is started.
        taskManager.addTask(task);
        task.execute(new Void[0]);
    }

    /**
     * Posts a one-element block list for the character. The block counts as done only if the
     * returned members include that cid and the local database update succeeds; the view then
     * receives a fresh address book and the count of blocked characters.
     */
    @Override
    public void blockCharacter(final AddressBookDto.Character character) {
        List<String> cids = Collections.singletonList(character.cid);
        Observable<Response<BlockListDto>> observable = ApiProvider.postBlockList(cids);

        class Observer {
            public void run(final Observable<Response<BlockListDto>> observable) {
                addressBookView.showOverlay(true);
                ObservableFunctions.call(observable, new Subscriber<BlockListDto>() {
                    @Override
                    public void onCompleted() {
                        addressBookView.hideOverlay();
                    }

                    @Override
                    public void onError(Throwable e) {
                        addressBookView.hideOverlay();
                        addressBookView.showErrorDialog(e, new ErrorUtil.OnErrorListener() {
                            @Override
                            public void onRetry() {
                                blockCharacter(character);
                            }
                            @Override
                            public void onInternal() {}
                            @Override
                            public void onRecycle() {
                                Observer.this.run(observable);
                            }
                        });
                    }

                    @Override
                    public void onNext(BlockListDto blockList) {
                        // A null response, or a members list without the cid, leaves the local
                        // data and the view untouched.
                        boolean success = blockList != null && blockList.members.contains(character.cid);
                        if (success) {
                            success = AddressBookMethods.setBlockStatus(character.cid, true);
                        }
                        if (success) {
                            AddressBookModel addressBookModel = AddressBookMethods.readAddressBook();
                            addressBookView.showAddressBook(addressBookModel);
                            // Counts blocked entries in the freshly read model; for example, five
                            // characters of which two have isBlocked set gives 2.
                            int blockListCount = (int) IterableUtils.countMatches(
                                    addressBookModel.characters,
                                    new Predicate<AddressBookDto.Character>() {
                                        @Override
                                        public boolean evaluate(AddressBookDto.Character object) {
                                            return object.isBlocked;
                                        }
                                    });
                            addressBookView.showBlockListCount(blockListCount);
                        }
                    }
                });
            }
        }

        new Observer().run(observable);
    }

    /**
     * Opens a one-to-one chat room between the current user's character and the given one. The
     * fixed title, empty text, zero system flag and zero unread count are the values this method
     * always sends.
     */
    @Override
    public void createTalkRoom(final AddressBookDto.Character character) {
        final String title = "tell";
        final String text = "";
        final int system = 0;
        final int unread = 0;
        // The icon is built from the unread count and the other character's cid.
        final ChatRoomDto.ChatRoomIcon icon = new ChatRoomDto.ChatRoomIcon(unread, character.cid);
        // There are two members: the user's own character id first, then the target's.
        final List<String> members = Arrays.asList(
                SightApplication.getInstance().getMyCharacterId(), character.cid);

        Observable<Response<ChatRoomDto>> observable = ApiProvider.postChatRoom(title, text, icon, system, members);

        class Observer {
            public void run(final Observable<Response<ChatRoomDto>> observable) {
                addressBookView.showOverlay(true);
                ObservableFunctions.call(observable, new Subscriber<ChatRoomDto>() {
                    @Override
                    public void onCompleted() {
                        addressBookView.hideOverlay();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors go through handleCreateTalkRoomError. It receives the usual retry
                        // and recycle callbacks plus an address book subscriber whose completion
                        // redisplays the address book from the database; that subscriber ignores
                        // its own errors and items.
                        ErrorUtil.handleCreateTalkRoomError(addressBookView, e, new ErrorUtil.OnErrorListener() {
                            @Override
                            public void onRetry() {
                                createTalkRoom(character);
                            }
                            @Override
                            public void onInternal() {
                            }
                            @Override
                            public void onRecycle() {
                                Observer.this.run(observable);
                            }
                        }, new Subscriber<AddressBookDto>() {
                            @Override
                            public void onCompleted() {
                                redisplay();
                            }
                            @Override
                            public void onError(Throwable e) {
                            }
                            @Override
                            public void onNext(AddressBookDto addressBook) {
                            }
                        });
                    }

                    @Override
                    public void onNext(ChatRoomDto chatRoom) {
                        // Only the first returned room is saved and opened. An empty room list or
                        // a null body does nothing beyond hiding the overlay on completion.
                        if (chatRoom != null && !chatRoom.room.isEmpty()) {
                            ChatRoomMethods.saveChatRoom(chatRoom.room.get(0));
                            addressBookView.startTalkRoomActivity(chatRoom.room.get(0).rid);
                        }
                    }
                });
            }
        }

        new Observer().run(observable);
    }

    /**
     * Fetches online statuses, stores them and redisplays the address book. On error it still
     * redisplays, so the view refreshes from whatever the database holds.
     */
    @Override
    public void loadOnlineCaracter() {

        Observable<Response<OnlineCharactersDto>> observable = ApiProvider.getAddressBookOnlineStatus();

        // One subscriber instance is built per call and handed to the local runner class, which
        // offers no retry or recycle path.
        final Subscriber<OnlineCharactersDto> subscriber = new Subscriber<OnlineCharactersDto>() {

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                redisplay();
            }

            @Override
            public void onNext(OnlineCharactersDto onlineCharacters) {
                OnlineCharacterMethods.saveOnlineCharacter(onlineCharacters);
                redisplay();
            }
        };

        class Location {
            public void run(final Observable<Response<OnlineCharactersDto>> observable) {
                ObservableFunctions.call(observable, subscriber);
            }
        }

        new Location().run(observable);
    }

    @Override
    public void redisplayAddressBook() {
        redisplay();
    }

    /**
     * Reads the address book synchronously on the calling thread, unlike updateAddressBook, which
     * uses a background task.
     */
    private void redisplay() {
        AddressBookModel addressBookModel = AddressBookMethods.readAddressBook();
        addressBookView.showAddressBook(addressBookModel);
    }

    /**
     * Both selection methods delegate to the section presenter, which holds the in-memory state.
     */
    @Override
    public boolean getSelection(int selectedId, String characterId) {
        return addressBookSection.getSelection(selectedId, characterId);
    }

    @Override
    public void saveSelection(int selectedId, String characterId, boolean isChecked) {
        addressBookSection.saveSelection(selectedId, characterId, isChecked);
    }

    /**
     * Adds or removes the given characters from the favorite list in one request. Only the ids
     * whose server result and local save both match the requested state are kept.
     */
    @Override
    public void setFavoriteStatus(final List<AddressBookDto.Character> characters, final boolean isFavorited) {

        // Null or empty input returns at once, with no request and no overlay.
        if (characters == null || characters.size() <= 0) {
            return;
        }

        final List<String> members = new ArrayList<>();
        for (AddressBookDto.Character character : characters) {
            members.add(character.cid);
        }
        // isFavorited chooses between posting and deleting the same member list.
        Observable<Response<FavoriteListDto>> observable = isFavorited
                ? ApiProvider.postFavoriteList(members)
                : ApiProvider.deleteFavoriteList(members);

        class Observer {
            public void run(final Observable<Response<FavoriteListDto>> observable) {
                addressBookView.showOverlay(true);
                ObservableFunctions.call(observable, new Subscriber<FavoriteListDto>() {
                    @Override
                    public void onCompleted() {
                        addressBookView.hideOverlay();
                    }

                    @Override
                    public void onError(Throwable e) {
                        addressBookView.hideOverlay();
                        addressBookView.showErrorDialog(e, new ErrorUtil.OnErrorListener() {
                            @Override
                            public void onRetry() {
                                setFavoriteStatus(characters, isFavorited);
                            }

                            @Override
                            public void onInternal() {
                            }

                            @Override
                            public void onRecycle() {
                                Observer.this.run(observable);
                            }
                        });
                    }

                    @Override
                    public void onNext(FavoriteListDto favoriteList) {
                        // Collects the ids confirmed by the server and saved locally; only these
                        // are passed to the view and used for the toast.
                        List<String> updateSuccess = new ArrayList<>();
                        if (favoriteList != null) {
                            for (String id : members) {
                                // When favoriting, an id is done if the returned members contain
                                // it; when unfavoriting, if they no longer do. For example,
                                // unfavoriting [a, b] with returned members [b, c] marks a as done
                                // and b as failed.
                                boolean success = (isFavorited && favoriteList.members.contains(id))
                                        || (!isFavorited && !favoriteList.members.contains(id));
                                // The && short-circuits, so the local save runs only for ids the
                                // server confirmed.
                                success = success && AddressBookMethods.saveFavoriteStatus(id, isFavorited);
                                if (success) {
                                    updateSuccess.add(id);
                                }
                            }
                            // If no id succeeded, nothing is redisplayed and no toast or count is
                            // shown.
                            if (updateSuccess.size() > 0) {
                                AddressBookModel addressBookModel = AddressBookMethods.readAddressBook();
                                addressBookView.showAddressBook(addressBookModel, updateSuccess);
                                if (updateSuccess.size() > 0) {
                                    // The toast text is built from the first successful id only,
                                    // even when several ids changed.
                                    String text = ToastUtil.favoriteToastText(
                                            SightApplication.getInstance().getApplicationContext(), updateSuccess.get(0), isFavorited);
                                    addressBookView.showToast(text, Toast.LENGTH_SHORT);
                                }
                                // The favorite count covers the whole stored address book, not
                                // only the ids changed by this call.
                                int favoriteListCount = (int) IterableUtils.countMatches(
                                        addressBookModel.characters, new Predicate<AddressBookDto.Character>() {
                                            @Override
                                            public boolean evaluate(AddressBookDto.Character object) {
                                                return object.isFavorited;
                                            }
                                        });
                                addressBookView.showFavoriteListCount(favoriteListCount);
                            }
                        }
                    }
                });
            }
        }

        new Observer().run(observable);
    }
}
