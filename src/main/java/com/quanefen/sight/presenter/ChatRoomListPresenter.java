/*
 * Presenter for the chat room list screen: it loads the chat notification badges and the address
 * book, then polls the chat room list API, stores each result in the local database and hands the
 * rooms to the view. Before a list is shown, every character referenced by a room icon or a
 * system-style last chat is looked up in the address book; missing ones trigger an address book
 * refresh and then per-character requests. prepare must run first, and its callbacks start
 * polling. The isUpdating and queuePushUpdate flags keep polling and push-triggered refreshes from
 * overlapping. Leaving a room and toggling a block call the API behind an overlay, with retry from
 * the error dialog.
 */
package com.quanefen.sight.presenter;

import android.util.Log;

import com.quanefen.sight.api.ApiProvider;
import com.quanefen.sight.common.util.SettingUtil;
import com.quanefen.sight.contract.ChatRoomListContract;
import com.quanefen.sight.db.methods.AddressBookMethods;
import com.quanefen.sight.db.methods.CharacterMethods;
import com.quanefen.sight.db.methods.ChatRoomMethods;
import com.quanefen.sight.db.methods.ChatSendMethods;
import com.quanefen.sight.db.methods.MessageMethods;
import com.quanefen.sight.db.methods.NotificationBadgeMethods;
import com.quanefen.sight.db.methods.UpdateMethods;
import com.quanefen.sight.dto.AddressBookDto;
import com.quanefen.sight.dto.BlockListDto;
import com.quanefen.sight.dto.CharacterDto;
import com.quanefen.sight.dto.ChatRoomListDto;
import com.quanefen.sight.dto.MessageListDto;
import com.quanefen.sight.dto.NotificationBadgeDto;
import com.quanefen.sight.dto.common.ApiException;
import com.quanefen.sight.dto.common.ChainObservablesFunctions;
import com.quanefen.sight.dto.common.ObservableFunctions;
import com.quanefen.sight.view.util.ErrorUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.collections4.Predicate;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

public class ChatRoomListPresenter implements ChatRoomListContract.UserActions {

    /**
     * Receives every display call; the presenter keeps no other reference to the UI.
     */
    private final ChatRoomListContract.View chatRoomListView;
    /**
     * Used only by prepare, to run the badge-list request and then the address book request in
     * sequence.
     */
    private ChainObservablesFunctions chainObservablesFunctions;
    /**
     * Latest rooms read from the database; null until the first read, and reused by callbacks that
     * redisplay without rereading.
     */
    private List<ChatRoomListDto.ChatRoom> chatRooms;
    /**
     * Cached address book characters from the database, reloaded after every address book or
     * character save.
     */
    private List<AddressBookDto.Character> addressBookCharacters;
    /**
     * Maps a room id to whether that room's last chat is hidden, so isMessageHidden is not queried
     * again on every refresh.
     */
    private Map<String, Boolean> chatRoomLastChatDeleteMap = new HashMap<>();
    /**
     * Maps a room id to the last-chat sequence number at which its hidden flag was computed; a
     * different number forces a recompute.
     */
    private Map<String, Object> chatRoomLastChatSeqNumMap = new HashMap<>();

    /**
     * Handle of the running poll, kept so stopPolling can unsubscribe it.
     */
    private Subscription subscription;
    /**
     * Makes the first poll result, success or failure, redisplay the list from the database even
     * when the response carries no rooms.
     */
    private boolean isFirstPoll = true;
    private boolean stopPolling = false;
    /**
     * Set once startPolling has run and never cleared; push updates are ignored until then, and
     * prepare shows cached rooms only before then.
     */
    private boolean isInitialized = false;
    /**
     * True while a chat room list request from polling or from a push is in flight.
     */
    private boolean isUpdating = false;
    /**
     * Records a push that arrived while isUpdating was true, so the list is fetched again once the
     * current request ends.
     */
    private boolean queuePushUpdate = false;

    public ChatRoomListPresenter(ChatRoomListContract.View chatRoomListView) {
        this.chatRoomListView = chatRoomListView;
        this.chainObservablesFunctions = new ChainObservablesFunctions();
    }

    /**
     * Reads rooms from the database. If any referenced character is missing from the address book,
     * display is handed to updateAddressBook, and the hidden flags are not refreshed on that path.
     * Otherwise each room's hidden flag is refreshed before the list is shown.
     */
    private void updateChatRooms() {
        chatRooms = ChatRoomMethods.readChatRooms();
        List<String> unregisteredCids = getUnregisteredCids();
        if (!unregisteredCids.isEmpty()) {
            updateAddressBook(unregisteredCids);
        } else {
            for (final ChatRoomListDto.ChatRoom chatRoom : chatRooms) {
                final Object lastChatSeqNum = chatRoom.lastChat != null ? chatRoom.lastChat.seqNum : null;
                // A null entry means the room was never checked. Example: room r1 cached at seqNum
                // 10 now has seqNum 11, so Objects.equals is false and isMessageHidden(r1, 11) is
                // stored. A room with no last chat stores null and false.
                if (chatRoomLastChatDeleteMap.get(chatRoom.rid) == null
                        || !Objects.equals(chatRoomLastChatSeqNumMap.get(chatRoom.rid), lastChatSeqNum)) {
                    chatRoomLastChatSeqNumMap.put(chatRoom.rid, lastChatSeqNum);
                    chatRoomLastChatDeleteMap.put(chatRoom.rid, chatRoom.lastChat != null &&
                            MessageMethods.isMessageHidden(chatRoom.rid, chatRoom.lastChat.seqNum));
                }
            }
            // The map is passed before the list so the rooms render with current hidden flags.
            chatRoomListView.setChatRoomLastChatDeleteMap(chatRoomLastChatDeleteMap);
            chatRoomListView.showChatRoomList(chatRooms);
        }
    }

    /**
     * Collects character ids from non-empty room icon cids, from both the actor and target of a
     * member-added last chat, and from a system last chat. The set drops duplicates: two rooms
     * whose icons share cid "a", which the address book lacks, yield ["a"] once. The result
     * follows HashSet order, not room order.
     */
    private List<String> getUnregisteredCids() {
        Set<String> cids = new HashSet<>();
        final List<String> unregisteredCids = new ArrayList<>();
        for (final ChatRoomListDto.ChatRoom chatRoom : chatRooms) {
            if (chatRoom.icon != null && !chatRoom.icon.cid.isEmpty()) {
                cids.add(chatRoom.icon.cid);
            }
            if (chatRoom.lastChat != null && chatRoom.lastChat.data != null) {
                if (chatRoom.lastChat.data instanceof MessageListDto.MessageDataGroupChatMemberAdded) {
                    final MessageListDto.MessageDataGroupChatMemberAdded messageData
                            = (MessageListDto.MessageDataGroupChatMemberAdded) chatRoom.lastChat.data;
                    cids.add(messageData.cid);
                    cids.add(messageData.targetid);
                } else if (chatRoom.lastChat.data instanceof MessageListDto.MessageDataSystem) {
                    final MessageListDto.MessageDataSystem messageData = (MessageListDto.MessageDataSystem) chatRoom.lastChat.data;
                    cids.add(messageData.cid);
                }
            }
        }
        // Linear search of the address book for each collected id; any id without a match is
        // returned as unregistered.
        for (final String systemMessageCid : cids) {
            final AddressBookDto.Character foundCharacter = IterableUtils.find(addressBookCharacters,
                    new Predicate<AddressBookDto.Character>() {
                        @Override
                        public boolean evaluate(AddressBookDto.Character object) {
                            return object.cid.equals(systemMessageCid);
                        }
                    });
            if (foundCharacter == null) {
                unregisteredCids.add(systemMessageCid);
            }
        }
        return unregisteredCids;
    }

    /**
     * Requests address book changes since the stored "address-book" timestamp, saves them in
     * onNext, then on completion reloads the characters and checks the ids again.
     */
    private void updateAddressBook(final List<String> cids) {
        ObservableFunctions.call(ApiProvider.getAddressBook(
                UpdateMethods.readUpdatedAt("address-book")),
                new Subscriber<AddressBookDto>() {
                    @Override
                    public void onCompleted() {
                        addressBookCharacters = AddressBookMethods.readCharacters();
                        chatRoomListView.setCharacters(addressBookCharacters);
                        loadUnregisteredCharacters(cids);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the list is shown with the characters already loaded, and no
                        // per-character requests are made.
                        chatRoomListView.showChatRoomList(chatRooms);
                    }

                    @Override
                    public void onNext(AddressBookDto addressBook) {
                        if (addressBook != null) {
                            UpdateMethods.saveUpdatedAt(
                                    "address-book", addressBook.updatedAt);
                            AddressBookMethods.saveAddressBook(addressBook.addressBook);
                        }
                    }
                });
    }

    /**
     * Rechecks the ids against the refreshed address book. If every id is now present, the list is
     * shown directly; otherwise characters are requested from the API.
     */
    private void loadUnregisteredCharacters(final List<String> cids) {
        List<String> unregisteredCidsList = new ArrayList<>();
        for (final String cid : cids) {
            boolean isAlreadyRegistered = -1 != IterableUtils.indexOf(addressBookCharacters,
                    new Predicate<AddressBookDto.Character>() {
                        @Override
                        public boolean evaluate(AddressBookDto.Character object) {
                            return object.cid.equals(cid);
                        }
                    });
            if (!isAlreadyRegistered) {
                unregisteredCidsList.add(cid);
            }
        }

        if (unregisteredCidsList.isEmpty()) {
            chatRoomListView.showChatRoomList(chatRooms);
        } else {
            List<Observable<Response<CharacterDto>>> observables = new ArrayList<>();
            for (final String cid : cids) {
                observables.add(ApiProvider.getCharacter(cid, null));
            }
            // The zip delivers all character responses as one list. onNext saves them to both the
            // address book and the character tables, and onCompleted reloads and shows the list.
            ObservableFunctions.zip(observables, new Subscriber<List<CharacterDto>>() {
                @Override
                public void onCompleted() {
                    addressBookCharacters = AddressBookMethods.readCharacters();
                    chatRoomListView.setCharacters(addressBookCharacters);
                    chatRoomListView.showChatRoomList(chatRooms);
                }

                @Override
                public void onError(Throwable e) {
                    chatRoomListView.showChatRoomList(chatRooms);
                }

                @Override
                public void onNext(List<CharacterDto> response) {
                    List<CharacterDto.Character> characters = new ArrayList<>();
                    for (final CharacterDto characterDto : response) {
                        // Null responses are skipped, so one missing character does not block
                        // saving the others.
                        if (characterDto != null) {
                            characters.add(characterDto.character);
                        }
                    }
                    AddressBookMethods.saveCharacters(characters);
                    CharacterMethods.saveCharacters(characters);
                }
            });
        }
    }

    /**
     * Builds the chained step used by prepare. The badge list, when present, is saved as a count
     * and as the chat-type id list, and doOnNext returns true whether or not a list arrived. The
     * address book request then carries the stored request id only when that id is non-null and
     * non-empty.
     */
    private ChainObservablesFunctions.ChainObservablesMethods<NotificationBadgeDto.BadgeList, AddressBookDto> getAddressBookApiMethods() {
        return new ChainObservablesFunctions.ChainObservablesMethods<NotificationBadgeDto.BadgeList, AddressBookDto>() {
            @Override
            public boolean doOnNext(NotificationBadgeDto.BadgeList badgeList) {
                if (badgeList != null) {
                    NotificationBadgeMethods.saveBadgeCount(badgeList);
                    NotificationBadgeMethods.saveBadgeIds(NotificationBadgeDto.TYPE_CHAT, badgeList.idList);
                }
                return true;
            }

            @Override
            public Observable<Response<AddressBookDto>> getNextObservable(NotificationBadgeDto.BadgeList badgeList) {
                final String addressBookRequestId = SettingUtil.getAddressBookRequestId();
                if (addressBookRequestId == null || addressBookRequestId.isEmpty()) {
                    return ApiProvider.getAddressBook(
                            UpdateMethods.readUpdatedAt("address-book"));
                } else {
                    return ApiProvider.getAddressBook(addressBookRequestId,
                            UpdateMethods.readUpdatedAt("address-book"));
                }
            }
        };
    }

    /**
     * チャットルーム一覧画面の初期化を行う。
     */
    @Override
    public void prepare() {
        // Resets both flags so the screen can poll again after a previous stopPolling.
        isFirstPoll = true;
        stopPolling = false;
        chainObservablesFunctions.call(
                ApiProvider.getNotificationBadgeList("chat"),
                getAddressBookApiMethods(),
                new Subscriber<AddressBookDto>() {
                    @Override
                    public void onCompleted() {
                        addressBookCharacters = AddressBookMethods.readCharacters();
                        chatRoomListView.setCharacters(addressBookCharacters);
                        // Before the first polling start, cached rooms are shown at once if there
                        // are any; an empty list is left for the first poll to display.
                        if (!isInitialized) {
                            chatRooms = ChatRoomMethods.readChatRooms();
                            if (!chatRooms.isEmpty()) {
                                chatRoomListView.showChatRoomList(chatRooms);
                            }
                        }
                        // Polling starts after success and failure alike, so an address book error
                        // does not stop chat room updates.
                        startPolling();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Same steps as onCompleted, using whatever address book is already
                        // stored.
                        addressBookCharacters = AddressBookMethods.readCharacters();
                        chatRoomListView.setCharacters(addressBookCharacters);
                        if (!isInitialized) {
                            chatRooms = ChatRoomMethods.readChatRooms();
                            if (!chatRooms.isEmpty()) {
                                chatRoomListView.showChatRoomList(chatRooms);
                            }
                        }
                        startPolling();
                    }

                    @Override
                    public void onNext(AddressBookDto addressBook) {
                        // Saves the timestamp together with the data so the next request asks only
                        // for later changes.
                        if (addressBook != null) {
                            UpdateMethods.saveUpdatedAt(
                                    "address-book", addressBook.updatedAt);
                            AddressBookMethods.saveAddressBook(addressBook.addressBook);
                        }
                    }
                });
    }

    /**
     * 通知によりチャットルーム一覧画面の更新処理を呼ぶ。
     * 初期化前の場合は処理を行わない。
     * 1回のみ実行する。すでに進行中の場合フラグを立てて何もしない。
     */
    @Override
    public void updateChatRoomListOnPush() {
        // Ignored until startPolling has run at least once.
        if (!isInitialized) {
            return;
        }
        if (isUpdating) {
            Log.d("ChatRoomListPresenter", "チャットルーム一覧が既に更新中のため、通知から更新を予定。time : " + System.currentTimeMillis());
            queuePushUpdate = true;
            return;
        }
        // Clears the queued flag because this request covers any push recorded so far.
        isUpdating = true;
        queuePushUpdate = false;
        Log.d("ChatRoomListPresenter", "通知からチャットルーム一覧を更新。time : " + System.currentTimeMillis());
        // Asks for changes since the stored "chatrooms" timestamp.
        ObservableFunctions.call(
                ApiProvider.getChatRoomList(UpdateMethods.readUpdatedAt("chatrooms")),
                new Subscriber<ChatRoomListDto>() {
                    @Override
                    public void onCompleted() {
                        isUpdating = false;
                        // A push received during this request triggers exactly one more run.
                        if (queuePushUpdate) {
                            Log.d("ChatRoomListPresenter", "通知から更新が予定されているため、チャットルーム一覧をもう一度更新。time : " + System.currentTimeMillis());
                            updateChatRoomListOnPush();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the queued flag stays set; it is honored by the next
                        // successful poll or by a later push. The view gets status 0 here and
                        // status 2 on success, with false in both cases on this path.
                        isUpdating = false;
                        chatRoomListView.showNetworkStatus(0, false);
                    }

                    @Override
                    public void onNext(ChatRoomListDto chatRoomList) {
                        if (chatRoomList != null) {
                            UpdateMethods.saveUpdatedAt(
                                    "chatrooms", chatRoomList.updatedAt);
                            if (chatRoomList.room != null) {
                                ChatRoomMethods.saveChatRooms(chatRoomList);
                                updateChatRooms();
                            }
                        }
                        // Runs even for a null response or one without rooms, so the hidden flags
                        // and character checks are refreshed on every successful push update.
                        updateChatRooms();
                        chatRoomListView.showNetworkStatus(2, false);
                    }
                });
    }

    /**
     * チャットルーム一覧APIの定期実行を開始する。
     * 画面から移動済みの場合は開始しない。
     */
    @Override
    public void startPolling() {
        // Marked initialized even when polling is skipped, so push updates still work.
        isInitialized = true;
        if (stopPolling) {
            Log.d("ChatRoomListPresenter", "チャットルーム一覧画面から移動されたため、API定期実行を開始しない。");
            return;
        }
        // The request is built inside getVariableObservable, which reads the "chatrooms" timestamp
        // when it is called and sets isUpdating at that point.
        subscription = ObservableFunctions.poll(
                new ObservableFunctions.VariableObservableMethods<ChatRoomListDto>() {
                    @Override
                    public Observable<Response<ChatRoomListDto>> getVariableObservable() {
                        Log.d("ChatRoomListPresenter", "API定期実行を開始。time : " + System.currentTimeMillis());
                        isUpdating = true;
                        return ApiProvider.getChatRoomList(UpdateMethods.readUpdatedAt("chatrooms"));
                    }
                },
                new Subscriber<ChatRoomListDto>() {
                    @Override
                    public void onError(Throwable e) {
                        isUpdating = false;
                        chatRoomListView.showNetworkStatus(0, true);
                        // A failed first poll still shows the rooms stored in the database.
                        if (isFirstPoll) {
                            updateChatRooms();
                        }
                        isFirstPoll = false;
                        // Only invalid session, token or role errors open a dialog; other failures
                        // only update the network status.
                        if (e instanceof ApiException) {
                            final ApiException apiException = (ApiException) e;
                            if (apiException.error != null) {
                                switch (apiException.error.name) {
                                    case "SERVER_ERROR_SESSION_INVALID":
                                    case "SERVER_ERROR_TOKEN_INVALID":
                                    case "SERVER_ERROR_ROLE_INVALID":
                                        chatRoomListView.showErrorDialog(e);
                                        break;
                                }
                            }
                        }
                    }

                    @Override
                    public void onNext(ChatRoomListDto chatRoomList) {
                        if (chatRoomList != null) {
                            UpdateMethods.saveUpdatedAt(
                                    "chatrooms", chatRoomList.updatedAt);
                            if (chatRoomList.room != null) {
                                ChatRoomMethods.saveChatRooms(chatRoomList);
                                updateChatRooms();
                            }
                        }
                        // Also covers a first response with no rooms, so the screen shows stored
                        // rooms at least once.
                        if (isFirstPoll) {
                            updateChatRooms();
                        }
                        isFirstPoll = false;
                        chatRoomListView.showNetworkStatus(2, true);
                        // Cleared before the queue check; otherwise updateChatRoomListOnPush would
                        // see isUpdating and queue itself again instead of running.
                        isUpdating = false;
                        if (queuePushUpdate) {
                            Log.d("ChatRoomListPresenter", "通知から更新が予定されているため、チャットルーム一覧をもう一度更新。time : " + System.currentTimeMillis());
                            updateChatRoomListOnPush();
                        }
                    }

                    @Override
                    public void onCompleted() {
                    }
                });
    }

    @Override
    public void leaveChatRoom(final ChatRoomListDto.ChatRoom chatRoom) {
        // A local class lets the error dialog's onRecycle resubscribe to the same request through
        // run, while onRetry calls leaveChatRoom and builds a new request.
        class Observer {
            public void run(final Observable<Response<Void>> observable) {
                chatRoomListView.showOverlay(true);
                ObservableFunctions.call(observable, new Subscriber<Void>() {
                    @Override
                    public void onCompleted() {
                        chatRoomListView.hideOverlay();
                        // If the room carried an unread chat badge, the chat count is lowered by
                        // one and the room id is removed from the badge ids.
                        if (NotificationBadgeMethods.isExistId(NotificationBadgeDto.TYPE_CHAT, chatRoom.rid)) {
                            NotificationBadgeMethods.decreaseCount(NotificationBadgeDto.TYPE_CHAT, 1);
                            NotificationBadgeMethods.removeBadgeId(NotificationBadgeDto.TYPE_CHAT, chatRoom.rid);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        chatRoomListView.hideOverlay();
                        chatRoomListView.showErrorDialog(e, new ErrorUtil.OnErrorListener() {
                            @Override
                            public void onRetry() {
                                leaveChatRoom(chatRoom);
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
                        // The list is reloaded, pending send info removed and the list redisplayed
                        // only when the local deletion reports success.
                        if (ChatRoomMethods.deleteChatRoom(chatRoom.rid)) {
                            chatRooms = ChatRoomMethods.readChatRooms();
                            ChatSendMethods.deleteChatSendInfo(chatRoom.rid);
                            chatRoomListView.showChatRoomList(chatRooms);
                        }
                    }
                });
            }
        }

        Observable<Response<Void>> observable = ApiProvider.deleteChatRoom(chatRoom.rid);
        new Observer().run(observable);
    }

    @Override
    public void toggleBlockStatus(final AddressBookDto.Character character) {
        // Same retry structure as in leaveChatRoom: onRecycle reruns this request and onRetry
        // issues a fresh toggle.
        class Observer {
            public void run(final Observable<Response<BlockListDto>> observable) {
                chatRoomListView.showOverlay(true);
                ObservableFunctions.call(observable, new Subscriber<BlockListDto>() {
                    @Override
                    public void onCompleted() {
                        chatRoomListView.hideOverlay();
                    }

                    @Override
                    public void onError(Throwable e) {
                        chatRoomListView.hideOverlay();
                        chatRoomListView.showErrorDialog(e, new ErrorUtil.OnErrorListener() {
                            @Override
                            public void onRetry() {
                                toggleBlockStatus(character);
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
                    public void onNext(BlockListDto response) {
                        boolean isUpdated = false;
                        if (response != null) {
                            // The local flag is flipped only when the returned member list matches
                            // the requested state. Example: an unblocked character whose cid
                            // appears in the post response becomes blocked; if the cid is absent,
                            // nothing changes.
                            if ((!character.isBlocked && response.members.contains(character.cid))
                                    || (character.isBlocked && !response.members.contains(character.cid))) {
                                isUpdated = AddressBookMethods.setBlockStatus(character.cid, !character.isBlocked);
                            }
                        }
                        // The list is redrawn only when the stored block status actually changed.
                        if (isUpdated) {
                            addressBookCharacters = AddressBookMethods.readCharacters();
                            chatRoomListView.setCharacters(addressBookCharacters);
                            chatRoomListView.showChatRoomList(chatRooms);
                        }
                    }
                });
            }
        }
        Observable<Response<BlockListDto>> observable;
        // A blocked character is removed from the block list and an unblocked one is added, each
        // as a one-element list.
        if (character.isBlocked) {
            observable = ApiProvider.deleteBlockList(Collections.singletonList(character.cid));
        } else {
            observable = ApiProvider.postBlockList(Collections.singletonList(character.cid));
        }
        new Observer().run(observable);
    }

    /**
     * ポーリングを中止する。
     * フラグを立て、以降のstartPollingでポーリングを開始しないようにする。
     */
    @Override
    public void stopPolling() {
        // The flag also covers the case where prepare's callbacks have not yet called
        // startPolling, which then returns without polling.
        stopPolling = true;
        // Null until startPolling has subscribed at least once.
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

}
