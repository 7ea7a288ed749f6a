/*
 * Presents the screen for choosing chat members. It refreshes the address book from the server and
 * then shows the locally stored copy. It can open a one-to-one room with a chosen partner, or add
 * selected contacts to an existing group room. An AddressBookSectionPresenter created in the
 * constructor holds which contact is selected in each section. After each successful address book
 * save it is reloaded from the stored section status. Each network action wraps its request in a
 * local Observer class, so an error dialog can either build a fresh request or resubscribe to the
 * one already built.
 */
package com.quanefen.sight.presenter;

import com.quanefen.sight.SightApplication;
import com.quanefen.sight.api.AddressBookService;
import com.quanefen.sight.api.ApiProvider;
import com.quanefen.sight.api.ChatRoomService;
import com.quanefen.sight.contract.ChatRoomMemberSelectContract;
import com.quanefen.sight.db.methods.AddressBookMethods;
import com.quanefen.sight.db.methods.ChatRoomMethods;
import com.quanefen.sight.db.methods.UpdateMethods;
import com.quanefen.sight.dto.AddressBookDto;
import com.quanefen.sight.dto.ChatRoomDto;
import com.quanefen.sight.dto.common.ObservableFunctions;
import com.quanefen.sight.model.AddressBookModel;
import com.quanefen.sight.view.util.ErrorUtil;

import java.util.Arrays;
import java.util.List;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;

public class ChatRoomMemberSelectPresenter implements ChatRoomMemberSelectContract.UserActions {

    private final ChatRoomMemberSelectContract.View chatRoomMemberSelectView;
    private final ChatRoomService chatRoomService;
    private final AddressBookService addressBookService;
    /**
     * Selection state per section and contact id; getSelection and saveSelection both delegate to
     * it.
     */
    private final AddressBookSectionPresenter addressBookSection;

    public ChatRoomMemberSelectPresenter(ChatRoomMemberSelectContract.View chatRoomMemberSelectView, ChatRoomService chatRoomService, AddressBookService addressBookService) {
        this.chatRoomMemberSelectView = chatRoomMemberSelectView;
        this.chatRoomService = chatRoomService;
        this.addressBookService = addressBookService;

        addressBookSection = new AddressBookSectionPresenter();
        // Loaded from the stored section status at construction, before prepare has refreshed
        // anything.
        addressBookSection.setAddressBookSection(AddressBookMethods.getSectionStatus());
    }

    @Override
    public void prepare() {
        Long addressBookUpdatedAt = Long.valueOf(UpdateMethods.readUpdatedAt("address-book"));

        Observable<Response<AddressBookDto>> addressBook = ApiProvider.getAddressBook(addressBookUpdatedAt);

        ObservableFunctions.call(addressBook, new Subscriber<AddressBookDto>() {
            @Override
            public void onCompleted() {
                // Completion and error both show what is stored locally, so a failed refresh still
                // shows the last saved address book.
                AddressBookModel addressBookModel = AddressBookMethods.readAddressBook();
                chatRoomMemberSelectView.showAddressBook(addressBookModel);
            }

            @Override
            public void onError(Throwable e) {
                AddressBookModel addressBookModel = AddressBookMethods.readAddressBook();
                chatRoomMemberSelectView.showAddressBook(addressBookModel);
            }

            @Override
            public void onNext(AddressBookDto addressBookDto) {
                // A null body is skipped; otherwise the book is saved first, and section status is
                // then reread from storage so selection matches the saved data.
                if (addressBookDto != null) {
                    AddressBookMethods.saveAddressBook(addressBookDto.addressBook);
                    addressBookSection.setAddressBookSection(AddressBookMethods.getSectionStatus());
                }
            }
        });
    }

    @Override
    public void createTalkRoom(final String partner) {
        // Requests a "tell" room with an empty name, the partner as icon and exactly two members:
        // the current user's character id and the partner.
        final Observable<Response<ChatRoomDto>> realObservable1 =
                ApiProvider.postChatRoom("tell", "", new ChatRoomDto.ChatRoomIcon(0, partner), 0, Arrays.asList(SightApplication.getInstance().getMyCharacterId(), partner));

        // A local class lets run call itself with the same observable from inside the error
        // listener.
        class Observer {
            public void run(final Observable<Response<ChatRoomDto>> observable) {
                chatRoomMemberSelectView.showOverlay(true);

                ObservableFunctions.call(observable, new Subscriber<ChatRoomDto>() {
                    @Override
                    public void onCompleted() {
                        chatRoomMemberSelectView.hideOverlay();
                    }

                    @Override
                    public void onError(Throwable e) {
                        ErrorUtil.handleCreateTalkRoomError(chatRoomMemberSelectView, e, new ErrorUtil.OnErrorListener() {
                            @Override
                            public void onRetry() {
                                // onRetry builds a new request through createTalkRoom, while
                                // onRecycle below resubscribes to the observable already built.
                                createTalkRoom(partner);
                            }

                            @Override
                            public void onRecycle() {
                                run(observable);
                            }

                            @Override
                            public void onInternal() {

                            }
                        }, new Subscriber<AddressBookDto>() {
                            // This subscriber, given to the error handler, only redisplays the
                            // stored address book on completion; its error and item callbacks
                            // ignore their input.
                            @Override
                            public void onCompleted() {
                                AddressBookModel addressBookModel = AddressBookMethods.readAddressBook();
                                chatRoomMemberSelectView.showAddressBook(addressBookModel);
                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onNext(AddressBookDto addressBookDto) {

                            }
                        });

                        // Runs for every error, after the error handler has been given its
                        // listener and subscriber.
                        chatRoomMemberSelectView.onCreateTalkRoomError();
                    }

                    @Override
                    public void onNext(ChatRoomDto chatRoomDto) {
                        // Only the first room in the response is saved and opened; a null body or
                        // an empty room list leaves the screen as it is.
                        if (chatRoomDto != null && !chatRoomDto.room.isEmpty()) {
                            ChatRoomMethods.saveChatRoom(chatRoomDto.room.get(0));
                            chatRoomMemberSelectView.startTalkRoomActivity(chatRoomDto.room.get(0).rid);
                        }
                    }
                });
            }
        }
        new Observer().run(realObservable1);
    }

    @Override
    public void addMembersToChatGroup(final String rid, final List<String> cids) {
        final Observable<Response<Void>> realObservable1 =
                ApiProvider.addMembers(rid, cids);

        // Same local-class pattern as createTalkRoom, so onRecycle can resubscribe to the same
        // add-members request.
        class Observer {
            public void run(final Observable<Response<Void>> observable) {
                chatRoomMemberSelectView.showOverlay(true);

                ObservableFunctions.call(observable, new Subscriber<Void>() {
                    @Override
                    public void onCompleted() {
                        chatRoomMemberSelectView.hideOverlay();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The overlay is hidden here because in RxJava onCompleted does not run
                        // after onError.
                        chatRoomMemberSelectView.hideOverlay();
                        chatRoomMemberSelectView.showErrorDialog(e, new ErrorUtil.OnErrorListener() {
                            @Override
                            public void onRetry() {
                                // Retry rebuilds the request with the same rid and cids; recycle
                                // below reuses the existing observable.
                                addMembersToChatGroup(rid, cids);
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
                        // No data from the response is used; receiving the item is enough to go
                        // back to the group chat.
                        chatRoomMemberSelectView.returnToGroupChatActivity();
                    }
                });
            }
        }
        new Observer().run(realObservable1);
    }

    @Override
    public boolean getSelection(int section, String cid) {
        // Reads from addressBookSection, whose state prepare may reload after a successful
        // refresh.
        return addressBookSection.getSelection(section, cid);
    }

    @Override
    public void saveSelection(int section, String cid, boolean isSelect) {
        addressBookSection.saveSelection(section, cid, isSelect);
    }
}
