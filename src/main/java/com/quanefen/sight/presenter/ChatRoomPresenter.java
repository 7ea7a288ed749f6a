/*
 * Drives one chat room screen: it loads the address book, the room and its messages through
 * ApiProvider, stores them through the local *Methods DB helpers, and hands the results to the
 * view. The first pass runs as a chain of callbacks: address book, then room, then messages, then
 * updateData, then (when unknown character ids turn up) an address-book refresh, and finally
 * resolveQueuedUpdates. That last step sets isInitialized and starts polling. After that, polling
 * ticks, push notifications, sends and scroll loads all reuse the same pair of chained
 * room/message steps. API callbacks mostly only append to displayMessages and set the queueUpdate*
 * flags. resolveQueuedUpdates then drains those flags in a fixed order and clears the loading
 * flags named by the load type. State such as chatRoom, displayMessages, newMessages,
 * hiddenMessages, isUpdating and the loading flags is shared across all of these asynchronous
 * paths.
 */
package com.quanefen.sight.presenter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.quanefen.sight.DataStorage;
import com.quanefen.sight.SightApplication;
import com.quanefen.sight.api.ApiProvider;
import com.quanefen.sight.common.util.AnalyticsUtil;
import com.quanefen.sight.common.util.ConfigUtil;
import com.quanefen.sight.common.util.ToastUtil;
import com.quanefen.sight.contract.ChatRoomContract;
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
import com.quanefen.sight.dto.ChatNotificationDto;
import com.quanefen.sight.dto.ChatRoomDto;
import com.quanefen.sight.dto.DeleteMessageDto;
import com.quanefen.sight.dto.FavoriteListDto;
import com.quanefen.sight.dto.MessageListDto;
import com.quanefen.sight.dto.NotificationBadgeDto;
import com.quanefen.sight.dto.ScheduleListDto;
import com.quanefen.sight.dto.SendChatDto;
import com.quanefen.sight.dto.common.ApiException;
import com.quanefen.sight.dto.common.ChainObservablesFunctions;
import com.quanefen.sight.dto.common.ObservableFunctions;
import com.quanefen.sight.dto.request.MessageRequest;
import com.quanefen.sight.model.ChatSendModel;
import com.quanefen.sight.model.MessageListModel;
import com.quanefen.sight.view.ChatRoomActivity;
import com.quanefen.sight.view.util.ErrorUtil;
import com.quanefen.sight.view.util.MessageUtil;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeoutException;

import org.apache.commons.collections4.Closure;
import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.collections4.Predicate;

import retrofit2.Response;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;

/*
 * チャットルーム画面のプレゼンター
 * APIからデータを取得してViewに情報を渡す
 *
 * 設計時の気をつけるポイント
 * - チャットの送信、受信などの処理は時系列が混乱しないように処理する
 *   - 各メソッド内でAPIからレスポンスを受け取ったときにすぐに表示用データの配列操作をせず、フラグ操作のみにする
 *   - フラグ操作は基本的にpresenterのみが行う(viewから状態を直接変更されないようにする)
 *
 * 表示用データ
 * - displayMessages
 *   - 表示用のメッセージデータ
 * - tempDisplayMessages
 *   - チャット送信時のUI反映用のデータ
 *   - statusがDONE(送信完了)ではないものをここに保持する
 *
 * フロー
 * initialize() 画面初回アクセス時だけの処理を定義 アドレス帳・チャットルームを読み込む
 * loadInitialAddressBook() アドレス帳をAPIから読み込む
 * loadInitialChatRoom() チャットルームをAPIから読み込む
 * loadInitialMessages() チャットルーム内の未読を含むメッセージをAPIから読み込む
 * updateAddressBook() アドレス帳をAPIから更新する
 * loadUnregisteredCharacters() アドレス帳にいないキャラクターをAPIから取得
 * handleError() エラーハンドリング処理を定義
 * updateMessagesOnPush() 通知を受け取った場合のメッセージ更新メソッド
 * updateNotificationBadge() チャットにおける通知バッジの処理カウントを実行する
 * startPolling() POLLINGを実行する
 * shouldUpdateMembers() チャットルームがメンバー構成が更新するべきか判断する
 * shouldUpdateChatRoom() チャットルームの更新受信があったか判断する
 * shouldUpdateSchedule() チャットルームのスケジュール構成が更新するべきか判断する
 * shouldGetMessagesWhenUpdated() チャットルーム内のメッセージ更新が必要か判断する
 * shouldUpdateSeqNum() メッセージを既読にするべきか判断する
 * refreshAddressBook() アドレス帳を最新の情報に更新
 * getReadSeqNum() 既読SeqNum(最後に読んだメッセージのSeqNum)を取得
 * updateData() チャットルームの更新メソッド シーケンスを起動する
 * updateTempDisplayMessages() 一時的にUIに表示されるデータを更新する
 * resolveQueuedUpdates() 各処理が一度にupdateData()で実行させないように振り分けをする
 * loadPrevMessages() 過去のメッセージを読み込む
 * loadNextMessages() メッセージを新しくするための処理
 * sendMessage() メッセージの送信処理
 * updateMessagesOnSendMessage() メッセージ送信時の更新処理
 */

public class ChatRoomPresenter implements ChatRoomContract.UserActions {
    /** Context */
    private final Context context;

    /** 対話データのID */
    private final String rid;

    /** チャットルーム画面のインスタンス */
    private final ChatRoomContract.View chatRoomView;

    /** チャットルームのjsonデータ */
    private ChatRoomDto.ChatRoom chatRoom;

    /** 画面に表示しているチャットのデータのリスト */
    private List<MessageListDto.Message> displayMessages = new ArrayList<>();

    /** 送信時の表示用チャットデータのリスト */
    private List<ChatSendModel.ChatSendInfo> tempDisplayMessages = new ArrayList<>();

    /** 最後に取得したニューメッセージのリスト */
    private List<MessageListDto.Message> newMessages = new ArrayList<>();

    /** 非表示にしたメッセージのSeqNumのリスト */
    private List<Integer> hiddenMessages = new ArrayList<>();

    /** 端末に保存されているアドレス帳のリスト */
    private List<AddressBookDto.Character> addressBookCharacters;

    /** APIから取得したデータの保存数 */
    private final int messageSaveLimit;

    /** チャットルーム初回読み込みと1度に読み込むデータの取得数 */
    private final int messageResultLimit;

    /** 音声を再生するかどうか */
    private boolean isReadFirst = true;

    /** 最初のロード処理か判断するフラグ */
    private boolean isInitialized = false;

    /** 自動でメッセージを読み込むかを判断するフラグ */
    private boolean shouldAutoLoadMessages = true;

    /** 状態変化で何回POLLING処理を行ったか */
    private int updateCount = 0;

    /** 自分のメッセージを読み込み処理の作動中か判断するフラグ */
    private boolean isLoadingSelfMessages = false;

    /** 過去のデータを読み込み処理の作動中か判断するフラグ */
    private boolean isLoadingPrevMessages = false;

    /** 未来のデータを読み込み処理の作動中か判断するフラグ */
    private boolean isLoadingNextMessages = false;

    /** 過去のメッセージをすべて読み込んだかを判断するフラグ */
    private boolean finishedLoadingPrevMessages = false;

    /** 表示するチャットメンバーの配列を更新するためのフラグ*/
    private boolean queueUpdateMembers = false;

    /** 表示するチャットルームの配列を更新するためのフラグ*/
    private boolean queueUpdateChatRoom = false;

    /** 表示するメッセージの配列を更新するためのフラグ*/
    private boolean queueUpdateMessages = false;

    /** 表示する送信中のメッセージの配列を更新するためのフラグ*/
    private boolean queueUpdateSendChat = false;

    /** チャットルーム内部のデータを更新している処理を判断するフラグ */
    private boolean isUpdating = false;

    /** POLLING処理のサブスクリプション  */
    private Subscription subscription;

    /** メッセージデータの更新を予定しているかを判断するフラグ */
    private boolean queuePushUpdate = false;

    /** 読み込んだデータを判断してから次のデータを読み込むための処理 */
    private ChainObservablesFunctions chainObservablesFunctions;

    /** 一時的にUIに表示される最大数 */
    private final int tempMessageDisplayMax;

    /** 送信中のメッセージの最大数 初期値 */
    private static final int DEFAULT_CHAT_TEMP_REQUEST_MAX = 3;

    /**
     * The four load-type strings are passed into updateData and on to resolveQueuedUpdates. There
     * they pick which loading flag and progress bar to reset once a load has been rendered; null
     * means no flag is reset.
     */
    public static final String LOADING_SELF = "self";

    public static final String LOADING_PREV = "prev";

    public static final String LOADING_NEXT = "next";

    /**
     * The offline variant resets the same flag as LOADING_PREV. It also makes resolveQueuedUpdates
     * skip showNetworkStatus(2), because the data came from the local DB and not from the network.
     */
    public static final String LOADING_PREV_OFFLINE = "prev_offline";

    /**
     * Reads its limits once. Integer.parseInt throws NumberFormatException when the config
     * property is absent or not an integer. The temporary-send cap falls back to
     * DEFAULT_CHAT_TEMP_REQUEST_MAX for zero or negative values, so a configured 0 gives 3 and a
     * configured 5 gives 5.
     */
    public ChatRoomPresenter(Context context, String rid, ChatRoomContract.View chatRoomView) {
        this.context = context;
        this.rid = rid;
        this.chatRoomView = chatRoomView;
        this.chainObservablesFunctions = new ChainObservablesFunctions();
        this.messageResultLimit = Integer.parseInt(ConfigUtil.getProperty("api.message.result.limit"));
        this.messageSaveLimit = DataStorage.getInstance().getAppDefineInteger("CHAT_LOG_LOCAL_SAVE_MAX");

        int tempRequestMax = DataStorage.getInstance().getDownloadDefineInteger("CHAT_TEMPORARY_REQUEST_MAX");
        this.tempMessageDisplayMax = (tempRequestMax <= 0) ? DEFAULT_CHAT_TEMP_REQUEST_MAX : tempRequestMax;
    }

    /**
     * 画面初回アクセス時だけの処理を定義
     */
    private void initialize() {
        // Only the first link of the initial chain is started here. Each later step (room,
        // messages, updateData, polling) is started from the callback of the step before it.
        loadInitialAddressBook();
    }

    /**
     * (初回のみ)アドレス帳をAPIから読み込む
     */
    private void loadInitialAddressBook() {
        // The update time stored under the "address-book" key is sent with the request. onNext
        // stores the response's updatedAt under the same key, so the next request carries the
        // newer value.
        final long addressBookLastUpdateTimestamp = UpdateMethods.readUpdatedAt("address-book");
        Observable<Response<AddressBookDto>> observable = ApiProvider.getAddressBook(addressBookLastUpdateTimestamp);

        // onNext writes the response to the DB before onCompleted reads it back. The screen
        // therefore always renders what is stored locally, whether it came from this response or
        // from an earlier run.
        ObservableFunctions.call(observable, new Subscriber<AddressBookDto>() {
            @Override
            @SuppressWarnings("unchecked")
            public void onCompleted() {
                handleInitialAddressBook();
            }

            @Override
            public void onError(Throwable e) {
                // 端末に保存されているアドレス帳がない場合のみエラーハンドリング処理
                if (!handleInitialAddressBook()) {
                    // A failed request only surfaces as an error when no stored characters exist.
                    // Otherwise the cached address book is shown and the room load continues as if
                    // the request had succeeded.
                    handleError(e);
                }
            }

            @Override
            public void onNext(AddressBookDto addressBookDto) {
                if (addressBookDto != null) {
                    UpdateMethods.saveUpdatedAt("address-book", addressBookDto.updatedAt);
                    AddressBookMethods.saveAddressBook(addressBookDto.addressBook);
                }
            }
        });
    }

    /**
     * (初回のみ)アドレス帳を読み込み
     * @return アドレス帳の存在判定
     */
    @SuppressWarnings("unchecked")
    private boolean handleInitialAddressBook() {
        // 保存済みのアドレス帳のメンバーを画面に表示
        addressBookCharacters = AddressBookMethods.readCharacters();
        // With no stored characters, neither the members nor the room are loaded and false is
        // returned. onError then reports the error, while onCompleted ignores the result.
        if (!addressBookCharacters.isEmpty()) {
            // アドレス帳に保存されたキャラクターがいる場合のみデータを表示
            chatRoomView.setMembers(addressBookCharacters);

            // チャットルームの読み込みを行う
            loadInitialChatRoom();
        }
        return !addressBookCharacters.isEmpty();
    }

    /**
     * (初回のみ)チャットルームをAPIから読み込み
     * (APIにアクセスしてDBを更新して、DBからデータを取得する)
     */
    private void loadInitialChatRoom() {
        // 初回表示時のみAPIからデータを取得して、DB内にデータを保存する
        Long now = Calendar.getInstance().getTimeInMillis();
        // The current time in milliseconds is sent with the room request. The response is saved in
        // onNext and read back from the DB in handleInitialChatRoom.
        Observable<Response<ChatRoomDto>> observable = ApiProvider.getChatRoom(rid, now);

        ObservableFunctions.call(observable, new Subscriber<ChatRoomDto>() {
            @Override
            @SuppressWarnings("unchecked")
            public void onCompleted() {
                handleInitialChatRoom();
            }

            @Override
            public void onError(Throwable e) {
                // 既に退出済みの場合は、ローカルのチャットルームを削除する
                if (e instanceof ApiException && ((ApiException) e).error != null) {
                    ApiException apiException = (ApiException) e;
                    // Only the not-a-member error code is acted on here: the local copy of the
                    // room is deleted and a dialog is shown. After that, handleInitialChatRoom
                    // still runs with whatever the DB now holds.
                    switch (apiException.error.name) {
                        // 既に退出済みの場合
                        case "SERVER_ERROR_API_CHAT_NOT_MEMBER":
                            ChatRoomMethods.deleteChatRoom(rid);
                            chatRoomView.showErrorDialog(apiException);
                            break;

                    }
                }

                // Falls back to the locally stored room when the request fails. handleError runs
                // only if no stored room is found either.
                if (!handleInitialChatRoom()) {
                    handleError(e);
                }
            }

            @Override
            public void onNext(ChatRoomDto chatRoomDto) {
                // Only the first element of the room list is saved; an empty list leaves the DB
                // unchanged.
                if (chatRoomDto != null && !chatRoomDto.room.isEmpty()) {
                    ChatRoomMethods.saveChatRoom(chatRoomDto.room.get(0));
                }
            }
        });
    }

    /**
     * (初回のみ)チャットルーム読み込み後の表示処理
     * @return チャットルームの存在判定
     */
    private boolean handleInitialChatRoom() {
        // APIから取得して保存したデータをDBから読み込む
        chatRoom = ChatRoomMethods.readChatRoom(rid);
        if (chatRoom != null) {
            // chatRoom was assigned just above, so shouldUpdateMembers compares the room with
            // itself. The member-count test therefore passes, and the result depends only on
            // whether every participant cid is present in addressBookCharacters.
            queueUpdateMembers = shouldUpdateMembers(chatRoom);
            queueUpdateChatRoom = true;
            // Messages are fetched only when the read position is past the join position.
            // Otherwise nothing has been read since joining, and the room goes straight to
            // updateData.
            if (chatRoom.readSeqNum > chatRoom.joinSeqNum) {
                // 初回ロード時のメッセージの読み込み
                loadInitialMessages();
            } else {
                // 参加後一度もやり取りを行っていないチャットルームの入室時のメッセージを表示する
                if (chatRoom.type.equals("party")
                        && !chatRoom.pushStatus
                        && MessageMethods.readMessages(rid).isEmpty()) {
                    chatRoomView.showNewParticipantDialog(chatRoom.name);
                }
                // Renders the queued members and room without messages. The resolveQueuedUpdates
                // call at the end of this chain is what sets isInitialized and starts polling.
                updateData(null);
            }
        }
        return chatRoom != null;
    }

    /**
     * (初回のみ)メッセージ読み込み
     */
    private void loadInitialMessages() {
        // 非表示になっているメッセージのリストを取得
        hiddenMessages = MessageMethods.readHiddenMessages(rid);

        // ローカルに保存されているメッセージのseqNumの最小値を取得
        int maxSeqNum = chatRoom.readSeqNum + 1;
        // minSeqNum is the oldest seqNum kept locally and maxSeqNum is an exclusive upper bound
        // one past the read position. Example: lastChat.seqNum 250 and messageSaveLimit 100 give
        // minSeqNum 151; readSeqNum 200 gives maxSeqNum 201.
        int minSeqNum = (chatRoom.lastChat != null) ? chatRoom.lastChat.seqNum - messageSaveLimit + 1 : 0;
        // APIリクエスト必要の判断
        boolean shouldGetNewMessages = false;
        // 隠していない最新のメッセージの次のseqNumを取得するデータの上限にセット
        if (maxSeqNum > minSeqNum) {
            // Walks down from the read position to the first seqNum that is not hidden and still
            // above joinSeqNum, then makes the range end just after it. Example: readSeqNum 200
            // with 200 and 199 hidden stops at 198, so maxSeqNum becomes 199. If every seqNum down
            // to joinSeqNum is hidden, no request is made.
            for (int i = maxSeqNum - 1; i > chatRoom.joinSeqNum; i--) {
                if (!hiddenMessages.contains(i)) {
                    // 隠していないメッセージが存在するとき
                    maxSeqNum = i + 1;
                    shouldGetNewMessages = true;
                    break;
                }
            }
        }

        // APIを読んで未読のメッセージを取得
        if (shouldGetNewMessages) {
            // APIリクエストでの取得の最小値
            int getSeqNumMin = Math.max(chatRoom.joinSeqNum + 1, Math.max(maxSeqNum - messageResultLimit, minSeqNum));
            // The lower bound is the largest of joinSeqNum + 1, maxSeqNum - messageResultLimit and
            // the save floor, so at most messageResultLimit messages are requested. Example: join
            // 10, max 199, limit 50 and floor 151 give max(11, max(149, 151)) = 151, a request for
            // 48 messages.
            int getSeqNumMax = maxSeqNum;
            int saveSeqNumMin = minSeqNum;

            // Requests the half-open range [getSeqNumMin, getSeqNumMax) by passing the start
            // seqNum and a count.
            ObservableFunctions.call(ApiProvider.getMessages(rid, null, getSeqNumMin, getSeqNumMax - getSeqNumMin), new Subscriber<MessageListDto>() {
                @Override
                public void onCompleted() {
                    handleInitialMessages(getSeqNumMin, getSeqNumMax);
                }

                @SuppressWarnings("unchecked")
                @Override
                public void onError(Throwable e) {
                    // Timeout, connection, unknown-host and socket-timeout failures still render
                    // whatever the DB holds for the range. Any other error goes to handleError,
                    // and updateData is not called on that path.
                    if (e instanceof TimeoutException || e instanceof ConnectException || e instanceof UnknownHostException || e instanceof SocketTimeoutException) {
                        // オフライン時
                        handleInitialMessages(getSeqNumMin, getSeqNumMax);
                    } else {
                        // それ以外のエラー
                        handleError(e);
                    }
                }

                @Override
                @SuppressWarnings("unchecked")
                public void onNext(MessageListDto messageDto) {
                    if (messageDto != null && !messageDto.chat.isEmpty()) {
                        // The save floor is passed along with the messages, so storage is told the
                        // oldest seqNum that should be kept for this room.
                        MessageMethods.saveMessages(rid, messageDto.chat, saveSeqNumMin);
                    }
                }
            });

        } else {
            // 読み込むメッセージがない場合
            updateData(null);
        }
    }

    /**
     * Reads the requested range back from the DB rather than using the response, so the same code
     * serves both the online and the offline paths.
     */
    private void handleInitialMessages(int getSeqNumMin, int getSeqNumMax) {
        // newMessages is read again by updateData, which looks for character ids in these messages
        // that are missing from the address book.
        newMessages = MessageMethods.readMessages(rid, getSeqNumMin, getSeqNumMax);
        queueUpdateMessages = true;
        // Inserted at index 0 so the batch sits before anything already in displayMessages,
        // keeping the list in ascending seqNum order.
        displayMessages.addAll(0, newMessages);
        updateData(null);
    }

    private void updateAddressBook(final String loadType, final List<String> characterIds) {
        // Unlike the initial load, this passes 0 and not the stored update time. The response is
        // still saved the same way in onNext.
        Observable<Response<AddressBookDto>> observable = ApiProvider.getAddressBook(0L);
        ObservableFunctions.call(observable, new Subscriber<AddressBookDto>() {
            @Override
            public void onError(Throwable e) {
                // Even on failure the queued flags are resolved, so rendering continues and the
                // loading flags and progress bars are reset.
                resolveQueuedUpdates(loadType);
            }

            @Override
            public void onCompleted() {
                // アドレス帳に登録されていないキャラクターの処理
                addressBookCharacters = AddressBookMethods.readCharacters();
                // addressBookCharacters is reloaded first, so the membership check below sees the
                // characters just saved.
                loadUnregisteredCharacters(loadType, characterIds);
            }

            @Override
            public void onNext(AddressBookDto addressBookDto) {
                if (addressBookDto != null) {
                    UpdateMethods.saveUpdatedAt("address-book", addressBookDto.updatedAt);
                    AddressBookMethods.saveAddressBook(addressBookDto.addressBook);
                }
            }
        });
    }

    /**
     * アドレス帳に登録されていないキャラクターがいる場合にキャラクターを取得する
     */
    private void loadUnregisteredCharacters(final String loadType, List<String> characterIds) {
        boolean isCharacterRegistered;
        final List<String> unregisteredCharacterIds = new ArrayList<>();

        // Collects every requested cid that has no address-book entry, skipping empty ids.
        // IterableUtils.indexOf returns -1 when no element matches the predicate.
        for (final String cid : characterIds) {
            // アドレス帳に登録されているかの判定
            isCharacterRegistered = IterableUtils.indexOf(addressBookCharacters, new Predicate<AddressBookDto.Character>() {
                @Override
                public boolean evaluate(AddressBookDto.Character character) {
                    return (character.cid.equals(cid));
                }
            }) != -1;
            if (!isCharacterRegistered && !cid.isEmpty()) {
                unregisteredCharacterIds.add(cid);
            }
        }

        // When every id is already known, no character request is made and the queued updates are
        // rendered directly.
        if (unregisteredCharacterIds.isEmpty()) {
            // 最終的にデータを表示する処理の実行
            resolveQueuedUpdates(loadType);
        } else {
            List<Observable<Response<CharacterDto>>> observables = new ArrayList<>();
            // Once at least one id is missing, a request is built for every id in characterIds,
            // not only the missing ones. The responses are then zipped into one list.
            for (String cid : characterIds) {
                observables.add(ApiProvider.getCharacter(cid, null));
            }
            ObservableFunctions.zip(observables, new Subscriber<List<CharacterDto>>() {
                @Override
                public void onError(Throwable e) {
                    resolveQueuedUpdates(loadType);
                }

                @Override
                public void onCompleted() {
                    addressBookCharacters = AddressBookMethods.readCharacters();
                    // 最終的にデータを表示する処理の実行
                    resolveQueuedUpdates(loadType);
                }

                @Override
                public void onNext(List<CharacterDto> characterDtoArray) {
                    // Null entries in the zipped list are skipped. The remaining characters are
                    // written to both the address-book and the character tables before onCompleted
                    // reloads the address book.
                    List<CharacterDto.Character> characters = new ArrayList<>();
                    for (CharacterDto characterDto : characterDtoArray) {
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
     * エラー表示処理用メソッド
     * @param error エラー
     */
    private void handleError(Throwable error) {
        // Runs for every error: the network status view is set to 0 and the schedule reminder is
        // hidden. A dialog is added only for the four listed server error names; other errors and
        // non-API exceptions show no dialog here.
        chatRoomView.showNetworkStatus(0);
        chatRoomView.hideScheduleReminder();

        // リクエストの維持ができない原因のエラーの場合エラーダイヤログを表示
        if (error instanceof ApiException) {
            ApiException apiException = (ApiException) error;
            if (apiException.error != null) {
                String errorCode = apiException.error.name;
                switch (errorCode) {
                    case "SERVER_ERROR_SESSION_INVALID":
                    case "SERVER_ERROR_MESSAGE_QUOTE_DELETED":
                    case "SERVER_ERROR_TOKEN_INVALID":
                    case "SERVER_ERROR_ROLE_INVALID":
                        chatRoomView.showErrorDialog(error);
                }
            }
        }
    }

    /**
     * 通知を受け取った場合のメッセージ更新メソッド
     */
    @Override
    public void updateMessagesOnPush() {
        // Pushes that arrive before the first load finishes are dropped. Once polling starts, it
        // fetches the same data anyway.
        if (!isInitialized) {
            return;
        }
        // すでに更新処理が起動している場合、通知からの更新をキューに入れる
        if (isUpdating) {
            Log.d("ChatRoomPresenter", "チャットルームが既に更新中のため、通知から更新を予定。time : " + System.currentTimeMillis());
            // The flag is picked up by resolveQueuedUpdates, which calls this method again after
            // the running update has rendered. Any number of pushes during one update therefore
            // collapse into a single rerun.
            queuePushUpdate = true;
            return;
        }

        // isUpdating is set before the request is built, so a push arriving while this update runs
        // takes the queuing branch above.
        isUpdating = true;
        queuePushUpdate = false;
        // updateCount is shared with the polling path. getChatRoomApiMethods treats the pass where
        // it equals 1 as the first update after initialization.
        updateCount += 1;
        // APIを起動
        Log.d("ChatRoomPresenter", "通知からチャットルームを更新。time : " + System.currentTimeMillis());
        // Chains three requests: the room, then (if the room step's doOnNext returns true) the
        // messages after getReadSeqNum, then (if the message step's doOnNext returns true) the
        // read-position update. Passing null as the load type means no loading flag is targeted,
        // unless a self-message load is in progress.
        chainObservablesFunctions.call(ApiProvider.getChatRoom(rid, Calendar.getInstance().getTimeInMillis()), getChatRoomApiMethods(), getMessagesApiMethods(null), new Subscriber<Void>() {
            @Override
            public void onCompleted() {
                // Clears isUpdating before updateData, so a push that arrives during rendering
                // starts a new update instead of being queued.
                isUpdating = false;
                updateData(null);
            }

            @Override
            public void onError(Throwable e) {
                // isUpdating is cleared on failure too. Without that, every later push would be
                // queued and never run.
                handleError(e);
                isUpdating = false;
                chatRoomView.hideProgressBar();
            }

            @Override
            public void onNext(Void aVoid) {
                chatRoomView.showNetworkStatus(2);
            }
        });
    }

    /**
     * チャットにおける通知バッジの処理カウントを実行する
     */
    @Override
    public void updateNotificationBadge() {
        // チャットのバッジ数をカウントダウンする
        if (NotificationBadgeMethods.isExistId(NotificationBadgeDto.TYPE_CHAT, rid)) {
            // Decreases the chat badge count by one and forgets this room's badge id. The
            // existence check keeps the count from being decreased twice for the same room.
            NotificationBadgeMethods.decreaseCount(NotificationBadgeDto.TYPE_CHAT, 1);
            NotificationBadgeMethods.removeBadgeId(NotificationBadgeDto.TYPE_CHAT, rid);
        }
    }

    /**
     * POLLINGの処理を開始する
     */
    @Override
    public void startPolling() {
        // 初期状態でデータの取得処理が入っていない場合に初期処理を入れる
        if (!isInitialized) {
            // Before the first load, this only starts initialization and returns.
            // resolveQueuedUpdates calls startPolling again after setting isInitialized, which is
            // when polling really begins.
            this.initialize();
            return;
        }
        // The factory builds a fresh room request on every tick. It returns null, after stopping
        // the subscription, once the current activity is no longer a ChatRoomActivity.
        subscription = chainObservablesFunctions.poll(new ObservableFunctions.VariableObservableMethods<ChatRoomDto>() {
            @Override
            public Observable<Response<ChatRoomDto>> getVariableObservable() {
                // チャットルーム画面にいない状態の場合は、POLLINGを停止
                if (!(SightApplication.getInstance().getCurrentActivity() instanceof ChatRoomActivity)) {
                    stopPolling();
                    return null;
                }

                Log.d("ChatRoomPresenter", "API定期実行を開始。time : " + System.currentTimeMillis());
                // Each tick marks an update as running and counts it, the same as a push-driven
                // update.
                isUpdating = true;
                updateCount += 1;
                return ApiProvider.getChatRoom(rid, Calendar.getInstance().getTimeInMillis());
            }
        }, getChatRoomApiMethods(), getMessagesApiMethods(null), new Observer<Void>() {
            // The end of a tick mirrors the push path: clear isUpdating, then apply the queued
            // flags through updateData.
            @Override
            public void onCompleted() {
                isUpdating = false;
                updateData(null);
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(Void aVoid) {
                chatRoomView.showNetworkStatus(2);
            }
        }, new Subscriber<Void>() {
            // Failures are handled like a failed push update: the error is reported, isUpdating is
            // cleared and the progress bar is hidden.
            @Override
            public void onError(Throwable e) {
                handleError(e);
                isUpdating = false;
                chatRoomView.hideProgressBar();
            }

            @Override
            public void onNext(Void aVoid) {
                chatRoomView.showNetworkStatus(2);
            }

            @Override
            public void onCompleted() {
            }
        });
    }

    /**
     * チャットルームをAPIから取得する際のメソッド
     * @return チャットルーム取得の処理
     */
    private ChainObservablesFunctions.ChainObservablesMethods<ChatRoomDto, MessageListDto> getChatRoomApiMethods() {
        // The room step saves and shows the room only when shouldUpdateChatRoom sees a change.
        // When the member set changed, showing the room is deferred to resolveQueuedUpdates so
        // that members and room render together; otherwise the room is shown immediately.
        return new ChainObservablesFunctions.ChainObservablesMethods<ChatRoomDto, MessageListDto>() {
            // チャットルームを取得し、メッセージを続けて取得するか判断する
            @Override
            public boolean doOnNext(ChatRoomDto chatRoomDto) {
                if (chatRoomDto != null && !chatRoomDto.room.isEmpty()) {

                    // shouldUpdateMembers runs before chatRoom is replaced, so here it compares
                    // the stored room with the new one.
                    if (shouldUpdateChatRoom(chatRoomDto.room.get(0))) {
                        queueUpdateMembers = shouldUpdateMembers(chatRoomDto.room.get(0));
                        ChatRoomMethods.saveChatRoom(chatRoomDto.room.get(0));
                        chatRoom = ChatRoomMethods.readChatRoom(rid);
                        if (queueUpdateMembers) {
                            queueUpdateChatRoom = true;
                        } else {
                            chatRoomView.setChatRoom(chatRoom);
                        }
                    }
                    // メッセージを取得するか判断する
                    boolean canGetMessages = false;
                    // Messages are fetched only when the room has a last message, the user is
                    // viewing the newest messages (shouldAutoLoadMessages) and there are messages
                    // past both the join and read positions.
                    if (chatRoom != null
                            && chatRoom.lastChat != null
                            && shouldAutoLoadMessages
                            && shouldGetMessagesWhenUpdated()) {
                        canGetMessages = true;
                    }
                    // メッセージを取得しない場合は、先にチャットルームのデータを表示する
                    if (queueUpdateMembers && !canGetMessages) {
                        // When no message request follows, the message step will not call
                        // updateData, so a queued member change is rendered here.
                        updateData(null);
                    }

                    // 初回処理のみ各セクションのビューの表示判定のセット
                    if (updateCount == 1
                            && chatRoom != null
                            // 読み込む未読メッセージがない場合
                            && ((chatRoom.lastChat == null || chatRoom.joinSeqNum >= chatRoom.readSeqNum)
                            // 全てのメッセージが非表示になっている場合
                            || isAllMessageHidden())) {
                        // On the first update pass, when there is nothing unread to load or every
                        // message since joining is hidden, the view is drawn once with just the
                        // pending sends. Otherwise the message step draws it.
                        updateViewDisplay(null);
                    }
                    return canGetMessages;
                }
                return false;
            }

            // Runs only after doOnNext returned true. It fetches everything after getReadSeqNum,
            // with no explicit range or count.
            @Override
            public Observable<Response<MessageListDto>> getNextObservable(ChatRoomDto chatRoomDto) {
                // チャットルーム取得の処理が成功してから未読分と新規の差分のメッセージを取得する
                return ApiProvider.getMessages(rid, getReadSeqNum(), null, null);
            }
        };
    }

    /**
     * メッセージをAPIから取得する際のメソッド
     * @return メッセージ取得の処理
     */
    private ChainObservablesFunctions.ChainObservablesMethods<MessageListDto, Void> getMessagesApiMethods(final String loadType) {
        return new ChainObservablesFunctions.ChainObservablesMethods<MessageListDto, Void>() {
            // メッセージを順次取得し、取得後に既読をつける
            @Override
            public boolean doOnNext(MessageListDto messageDto) {
                // An empty or null response returns false, so no read-position update is sent.
                if (messageDto != null && !messageDto.chat.isEmpty()) {
                    int saveSeqNumMin = (chatRoom.lastChat != null) ? chatRoom.lastChat.seqNum - messageSaveLimit + 1 : 0;
                    // At most messageResultLimit messages from the response are saved. Example: 80
                    // returned with a limit of 50 saves the first 50.
                    MessageMethods.saveMessages(rid, messageDto.chat.subList(0, messageResultLimit < messageDto.chat.size() ? messageResultLimit : messageDto.chat.size()), saveSeqNumMin);
                    // getReadSeqNum is evaluated before this batch is appended, so it still points
                    // at the last displayed (or hidden) message. The read therefore returns
                    // exactly the messages after it.
                    newMessages = MessageMethods.readMessages(rid, getReadSeqNum());
                    boolean shouldCallNotification = false;
                    // The sound is played only when some message in the batch is not type 1, is
                    // neither deleted nor censored, and was not sent by the current character.
                    // Messages that are not type 1 are cast to MessageDataUser.
                    for (MessageListDto.Message message : newMessages) {
                        if (message.type != 1) {
                            MessageListDto.MessageDataUser messageData = (MessageListDto.MessageDataUser) message.data;
                            // 削除・検閲されたメッセージと自分のメッセージでは効果音を鳴らさない
                            if (message.deletedAt == 0
                                    && message.censoredAt == 0
                                    && !messageData.cid.equals(SightApplication.getInstance().getMyCharacterId())) {
                                shouldCallNotification = true;
                            }
                        }
                    }

                    // isReadFirst suppresses the sound for the first batch after this presenter is
                    // created and is cleared after every batch, so only later batches can play it.
                    if (shouldCallNotification && !isReadFirst) {
                        chatRoomView.soundEffectPlayback();
                    }

                    isReadFirst = false;

                    // Appended at the end because this step only fetches messages newer than the
                    // last displayed one.
                    displayMessages.addAll(newMessages);

                    // 取得した自分のメッセージは送信中のデータから削除する
                    if (loadType != null && (loadType.equals(LOADING_SELF) || loadType.equals(LOADING_NEXT))) {
                        // For self and next loads, each own message with a uuid removes its
                        // pending send record. The temporary bubble then disappears when the real
                        // message arrives, and updateViewDisplay rebuilds the list without it.
                        IterableUtils.forEach(newMessages, new Closure<MessageListDto.Message>() {
                            @Override
                            public void execute(MessageListDto.Message message) {
                                // uuidがないメッセージは除外
                                if (message.uuid.isEmpty()) {
                                    return;
                                }
                                if (message.data instanceof MessageListDto.MessageDataUser
                                        && ((MessageListDto.MessageDataUser) message.data).cid.equals(SightApplication.getInstance().getMyCharacterId())) {
                                    ChatSendMethods.deleteChatSendInfo(rid, message.uuid);
                                }
                            }
                        });
                    }

                    // The flag ensures updateData renders the new batch and scans newMessages for
                    // unknown character ids.
                    queueUpdateMessages = true;

                    // A null load type is replaced by LOADING_SELF while isLoadingSelfMessages is
                    // set, so a poll landing during a send still clears that flag. Afterwards,
                    // auto-loading stays on only if more than one message is displayed and the
                    // last one has reached lastChat.seqNum.
                    updateData(loadType != null || !isLoadingSelfMessages ? loadType : LOADING_SELF);

                    // 最新のメッセージまで表示している場合は自動メッセージ読み込みを有効化
                    shouldAutoLoadMessages = displayMessages.size() > 1 && displayMessages.get(displayMessages.size() - 1).seqNum >= chatRoom.lastChat.seqNum;
                    // seqNumを更新するかの判定
                    return shouldUpdateSeqNum();
                }
                // Returning false stops the chain before the read-position request.
                return false;
            }

            @Override
            public Observable<Response<Void>> getNextObservable(MessageListDto messageDto) {
                // Marks as read up to the newest displayed seqNum, which is the last element of
                // the ascending displayMessages list.
                return ApiProvider.updateSeqNum(rid, displayMessages.get(displayMessages.size() - 1).seqNum);
            }
        };
    }

    private boolean isAllMessageHidden() {
        List<Integer> messageHiddenList = MessageMethods.readHiddenMessages(rid, chatRoom.joinSeqNum);
        // Counts the hidden messages after joinSeqNum against the number of messages since
        // joining. Example: join 10 and last 15 give 5 messages, so 5 or more hidden returns true.
        // lastChat must be non-null; the caller's short-circuit guarantees this.
        return messageHiddenList.size() >= chatRoom.lastChat.seqNum - chatRoom.joinSeqNum;
    }

    /**
     * チャットルームのメンバー構成が更新するべきか判断するメソッド
     * @param updatedChatRoom 更新されたチャットルーム
     * @return 判断結果
     */
    private boolean shouldUpdateMembers(ChatRoomDto.ChatRoom updatedChatRoom) {
        // membersCount is compared with equals, so boxed values of the same count match. Any
        // differing count, or no current room, means the members must be refreshed.
        if (chatRoom == null || !chatRoom.membersCount.equals(updatedChatRoom.membersCount)) {
            return true;
        } else {
            // Even with the same count, one participant missing from addressBookCharacters forces
            // a member refresh. That refresh lets updateData fetch the unknown character.
            for (final ChatRoomDto.ChatRoomParticipant member : updatedChatRoom.character) {
                if (IterableUtils.indexOf(addressBookCharacters, new Predicate<AddressBookDto.Character>() {
                    @Override
                    public boolean evaluate(AddressBookDto.Character object) {
                        return object.cid.equals(member.cid);
                    }
                }) == -1) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * チャットルームの更新受信があったか判断するメソッド
     * @param updatedChatRoom 最新のチャットルームのデータ
     * @return true:更新されている、false:更新されていない
     */
    private boolean shouldUpdateChatRoom(ChatRoomDto.ChatRoom updatedChatRoom) {
        // A missing local room counts as changed. Otherwise, any difference in the read position,
        // the last message, the member count, name, background, icon, push setting, pending
        // schedules or schedule triggers a save. A change to lastChat counts only when the new
        // value is non-null.
        return chatRoom == null
                || !chatRoom.readSeqNum.equals(updatedChatRoom.readSeqNum)
                || ((chatRoom.lastChat == null && updatedChatRoom.lastChat != null) || (chatRoom.lastChat != null && updatedChatRoom.lastChat != null && chatRoom.lastChat.seqNum != updatedChatRoom.lastChat.seqNum))
                || !updatedChatRoom.membersCount.equals(chatRoom.membersCount)
                || !chatRoom.name.equals(updatedChatRoom.name)
                || !chatRoom.background.equals(updatedChatRoom.background)
                || !chatRoom.icon.no.equals(updatedChatRoom.icon.no)
                || !chatRoom.icon.cid.equals(updatedChatRoom.icon.cid)
                || !chatRoom.pushStatus.equals(updatedChatRoom.pushStatus)
                || !chatRoom.waitForJoinSchedules.equals(updatedChatRoom.waitForJoinSchedules)
                || shouldUpdateSchedule(updatedChatRoom.schedule);
    }

    /**
     * チャットルームのスケジュールの更新受信があったか判断するメソッド
     * @param updatedSchedule 最新のスケジュールのデータ
     * @return 更新されているか否かの判断
     */
    private boolean shouldUpdateSchedule(ScheduleListDto.Schedule updatedSchedule) {
        // Two absent schedules are equal. When exactly one is present it is a change. When both
        // are present, title, times, own join and role, and the yes/no join counts are compared.
        return (chatRoom.schedule != null || updatedSchedule != null)
                && (chatRoom.schedule == null
                || updatedSchedule == null
                || !chatRoom.schedule.title.equals(updatedSchedule.title)
                || !chatRoom.schedule.startTime.equals(updatedSchedule.startTime)
                || !chatRoom.schedule.endTime.equals(updatedSchedule.endTime)
                || !chatRoom.schedule.character.join.equals(updatedSchedule.character.join)
                || !chatRoom.schedule.character.role.equals(updatedSchedule.character.role)
                || !chatRoom.schedule.joinStatus.yes.equals(updatedSchedule.joinStatus.yes)
                || !chatRoom.schedule.joinStatus.no.equals(updatedSchedule.joinStatus.no)
        );
    }

    /**
     * 更新時にメッセージを取得する必要があるか判断する
     * @return 判断
     */
    private boolean shouldGetMessagesWhenUpdated() {
        // Dereferences lastChat, so callers check it first. Both conditions must hold: the newest
        // message is past the join position and past what is already read or displayed.
        return chatRoom.joinSeqNum < chatRoom.lastChat.seqNum && getReadSeqNum() < chatRoom.lastChat.seqNum;
    }

    /**
     * メッセージを既読にするかの判断メソッド
     * @return seqNumを更新するかの判定
     */
    private boolean shouldUpdateSeqNum() {
        // アドレス帳が読み込まれていない場合は、ブロック判定をしない
        if (addressBookCharacters.isEmpty()) {
            // Without address-book data the block check cannot be made, so the read position is
            // always updated.
            return true;
        }

        // ブロックユーザーがいる場合、既読にしない
        if (chatRoom != null && chatRoom.type.equals("tell")) {
            // チャットしているキャラクターがブロックリストにいる場合は、既読にしない
            for (final ChatRoomDto.ChatRoomParticipant participant : chatRoom.character) {
                // In a one-to-one room, the first other participant found in the address book
                // decides the result: blocked or blacklisted returns false, anything else returns
                // true. Participants with no entry are skipped.
                if (!participant.cid.equals(SightApplication.getInstance().getMyCharacterId())) {
                    AddressBookDto.Character activeCharacter = IterableUtils.find(addressBookCharacters, new Predicate<AddressBookDto.Character>() {
                        @Override
                        public boolean evaluate(AddressBookDto.Character character) {
                            return character.cid.equals(participant.cid);
                        }
                    });
                    if (activeCharacter != null) {
                        if (activeCharacter.isBlocked || activeCharacter.isBlackList) {
                            return false;
                        }
                        else {
                            // ブロックキャラクターのチェックが終わった場合
                            return true;
                        }
                    }
                }
            }
        }
        // それ以外の場合は既読にする
        return true;
    }

    /**
     * アドレス帳を最新の情報に更新
     */
    @Override
    public void refreshAddressBook() {
        // Reloads from the DB and pushes the list to the view, with no request. It picks up
        // address-book changes made elsewhere.
        addressBookCharacters = AddressBookMethods.readCharacters();
        chatRoomView.setMembers(addressBookCharacters);
    }

    /**
     * 既読SeqNum(最後に読んだメッセージのSeqNum)を取得
     * @return 取得したSeqNum
     */
    private int getReadSeqNum() {
        // Feeds both the message request after a room update and the range start in the message
        // step. The result is the seqNum after which messages still need fetching.
        int readSeqNum;
        // 表示しているメッセージがない場合は、チャットルームの既読SeqNumを取得
        if (displayMessages.isEmpty()) {
            // With nothing displayed, the result is the room's read position, raised to just below
            // the save floor. Example: last 250, limit 100, read 120 gives max(120, 150) = 150.
            int minSeqNum = (chatRoom.lastChat != null) ? chatRoom.lastChat.seqNum - messageSaveLimit : 0;
            readSeqNum = Math.max(chatRoom.readSeqNum, minSeqNum);
        } else {
            // 表示している最後のメッセージのseqNumを取得
            readSeqNum = displayMessages.get(displayMessages.size() - 1).seqNum;
            // When hidden messages exist, the result moves up to the newest hidden seqNum.
            // Example: last displayed 198 with 199 and 200 hidden gives 200, so hidden trailing
            // messages are not requested again.
            if (!hiddenMessages.isEmpty()) {
                // 隠しているメッセージのseqNumの最大値と比較
                int readSqeNumMax = Collections.max(hiddenMessages, new Comparator<Integer>() {
                    @Override
                    public int compare(Integer o1, Integer o2) {
                        return o1.compareTo(o2);
                    }
                });
                readSeqNum = Math.max(readSeqNum, readSqeNumMax);
            }
        }
        return readSeqNum;
    }

    private void updateData(final String loadType) {
        // The set removes duplicates when the same cid appears both among the participants and in
        // several messages.
        final Set<String> queuedCharacterIds = new HashSet<>();
        // Participants are checked only when a member update is queued. Message cids, from
        // MessageUtil.getCidsFromMessage, are checked only when a message update is queued.
        if (queueUpdateMembers) {
            for (final ChatRoomDto.ChatRoomParticipant participant : chatRoom.character) {
                AddressBookDto.Character addressBookCharacter = IterableUtils.find(addressBookCharacters, new Predicate<AddressBookDto.Character>() {
                    @Override
                    public boolean evaluate(AddressBookDto.Character object) {
                        return object.cid.equals(participant.cid);
                    }
                });
                if (addressBookCharacter == null) {
                    queuedCharacterIds.add(participant.cid);
                }
            }
        }

        if (queueUpdateMessages) {
            for (MessageListDto.Message newMessage : newMessages) {
                // メッセージに含まれるcidがアドレス帳にあるか判断
                List<String> characterIds = MessageUtil.getCidsFromMessage(newMessage);
                for (final String characterId : characterIds) {
                    AddressBookDto.Character addressBookCharacter = IterableUtils.find(addressBookCharacters, new Predicate<AddressBookDto.Character>() {
                        @Override
                        public boolean evaluate(AddressBookDto.Character object) {
                            return object.cid.equals(characterId);
                        }
                    });
                    if (addressBookCharacter == null) {
                        queuedCharacterIds.add(characterId);
                    }
                }
            }
        }

        /*
            チャットルームが初回処理の場合、送信中のメッセージのステータスを初期化する
         */
        if (!isInitialized) {
            // Only on the first pass the pending-send statuses in the DB are reset, and a redraw
            // of the pending sends is queued.
            ChatSendMethods.updateInitialChatSendStatus(rid);
            queueUpdateSendChat = true;
        }

        // With no unknown ids, rendering happens right away. Otherwise the address book is
        // refreshed first, and every outcome of that refresh ends in resolveQueuedUpdates with the
        // same load type.
        if (queuedCharacterIds.isEmpty()) {
            resolveQueuedUpdates(loadType);
        } else {
            final List<String> finalQueuedCharacterIds = new ArrayList<>(queuedCharacterIds);
            updateAddressBook(loadType, finalQueuedCharacterIds);
        }
    }

    private void updateTempDisplayMessages() {
        // 送信が完了したデータをDBから削除する
        ChatSendMethods.deleteChatSendInfo(rid, 0);
        // Reloads what remains after the cleanup, so tempDisplayMessages always matches the DB at
        // the time of drawing.
        tempDisplayMessages = ChatSendMethods.readChatSendInfo(rid);
    }

    /**
     * The single place where queued flags are turned into view calls. The order is members, room,
     * messages, a queued push rerun, loading-flag reset, network status, and then the one-time
     * start of polling.
     */
    private void resolveQueuedUpdates(final String loadType) {
        // チャットメンバーの表示
        if (queueUpdateMembers) {
            chatRoomView.setMembers(addressBookCharacters);
            queueUpdateMembers = false;
        }

        // チャットルームの表示
        if (queueUpdateChatRoom) {
            chatRoomView.setChatRoom(chatRoom);
            queueUpdateChatRoom = false;
        }

        // メッセージの表示
        if (queueUpdateMessages || queueUpdateSendChat) {
            // Both message flags share one redraw, because updateViewDisplay draws real and
            // pending messages together.
            updateViewDisplay(loadType);
            queueUpdateMessages = false;
            queueUpdateSendChat = false;
        }

        // メッセージの通知の作動
        // 通知が連続で起動されたときのチェック
        if (queuePushUpdate) {
            Log.d("ChatRoomPresenter", "通知から更新が予定されているため、チャットルームをもう一度更新。time : " + System.currentTimeMillis());
            // The rerun starts before this pass resets its loading flags. updateMessagesOnPush
            // sets isUpdating itself, so the rerun cannot queue itself again.
            updateMessagesOnPush();
        }

        // Each load type resets only its own busy flag and progress bar. Null and unknown strings
        // reset nothing.
        if (loadType != null) {
            switch (loadType) {
                case LOADING_SELF:
                    isLoadingSelfMessages = false;
                    break;
                case LOADING_PREV_OFFLINE:
                case LOADING_PREV:
                    isLoadingPrevMessages = false;
                    chatRoomView.setPrevProgressBarVisibility(View.GONE);
                    break;
                case LOADING_NEXT:
                    isLoadingNextMessages = false;
                    chatRoomView.setNextProgressBarVisibility(View.GONE);
                    break;
            }
        }

        // Status 2 is shown after initialization for every pass except an offline
        // previous-messages load.
        if (isInitialized && !(loadType != null && loadType.equals(LOADING_PREV_OFFLINE))) {
            chatRoomView.showNetworkStatus(2);
        }

        // 初回処理の完了後にPOLLINGを開始する
        if (!isInitialized) {
            // isInitialized must be set before startPolling. Otherwise startPolling would take its
            // not-initialized branch and run initialize again.
            isInitialized = true;
            startPolling();
        }
    }

    /**
     * 過去のメッセージを読み込むためのメソッド
     */
    @Override
    public void loadPrevMessages() {
        // Once the oldest available messages have been reached, later scroll-to-top calls return
        // without a request.
        if (finishedLoadingPrevMessages) {
            return;
        }

        int minSeqNum = 0;
        int maxSeqNum = 0;
        boolean shouldLoad = false;

        // Same save floor as in loadInitialMessages: lastChat.seqNum - messageSaveLimit + 1, or 0
        // without a last message.
        int saveSeqNumMin = (chatRoom.lastChat != null) ? chatRoom.lastChat.seqNum - messageSaveLimit + 1 : 0;

        if (!displayMessages.isEmpty()) {
            // Starts from the oldest displayed seqNum and walks down past hidden messages.
            // Example: oldest 160, floor 151 and 159 hidden: 159 is skipped, 158 is found, so
            // maxSeqNum becomes 159. If the oldest displayed message is at or below the floor,
            // nothing is loaded.
            maxSeqNum = displayMessages.get(0).seqNum;
            if (maxSeqNum > saveSeqNumMin) {
                for (int i = displayMessages.get(0).seqNum - 1; i > chatRoom.joinSeqNum; i--) {
                    if (!hiddenMessages.contains(i)) {
                        // 隠していないメッセージが存在するとき
                        maxSeqNum = i + 1;
                        shouldLoad = true;
                        break;
                    }
                }
            }
        }

        // The busy flag prevents a second overlapping request while the user keeps scrolling. It
        // is cleared by resolveQueuedUpdates or by the failure branches below.
        if (shouldLoad && !isLoadingPrevMessages) {
            isLoadingPrevMessages = true;
            chatRoomView.setPrevProgressBarVisibility(View.VISIBLE);
            // Same bounds as the initial load. Example: join 10, max 159, limit 50 and floor 151
            // give max(11, max(109, 151)) = 151, a request for 8 messages.
            minSeqNum = Math.max(chatRoom.joinSeqNum + 1, Math.max(maxSeqNum - messageResultLimit, saveSeqNumMin));

            final int finalMinSeqNum = minSeqNum;
            final int finalMaxSeqNum = maxSeqNum;
            final int finalMinSaveSeqNum = saveSeqNumMin;
            ObservableFunctions.call(ApiProvider.getMessages(rid, null, minSeqNum, maxSeqNum - minSeqNum), new Subscriber<MessageListDto>() {
                @Override
                public void onCompleted() {
                    // The messages were already inserted in onNext, so this only queues the
                    // redraw. The LOADING_PREV pass then clears the busy flag and the progress
                    // bar.
                    queueUpdateMessages = true;
                    updateData(LOADING_PREV);
                }

                @Override
                public void onError(Throwable e) {
                    // When offline, messages are read from the DB for the same range and the
                    // offline load type is used, which leaves the network status unchanged.
                    if (e instanceof TimeoutException || e instanceof ConnectException || e instanceof UnknownHostException || e instanceof SocketTimeoutException) {
                        // オフライン時はローカルから読み込み処理を行う
                        newMessages = MessageMethods.readMessages(rid, finalMinSeqNum, finalMaxSeqNum);
                        if (!newMessages.isEmpty()) {
                            displayMessages.addAll(0, newMessages);

                            queueUpdateMessages = true;
                            updateData(LOADING_PREV_OFFLINE);
                        } else {
                            // With nothing stored locally, updateData is not called, so the busy
                            // flag and progress bar are reset here directly.
                            isLoadingPrevMessages = false;
                            chatRoomView.setPrevProgressBarVisibility(View.GONE);
                        }
                    } else {
                        // Other errors reset the loading state before showing the dialog. Both
                        // retry actions call loadPrevMessages again, which recomputes the range.
                        isLoadingPrevMessages = false;
                        chatRoomView.setPrevProgressBarVisibility(View.GONE);
                        chatRoomView.showErrorDialog(e, new ErrorUtil.OnErrorListener() {
                            @Override
                            public void onRetry() {
                                loadPrevMessages();
                            }

                            @Override
                            public void onRecycle() {
                                loadPrevMessages();
                            }

                            @Override
                            public void onInternal() {
                            }
                        });
                    }
                }

                @Override
                public void onNext(MessageListDto messageDto) {
                    if (messageDto != null && !messageDto.chat.isEmpty()) {
                        // Sorted ascending so that get(0) below is the smallest returned seqNum.
                        Collections.sort(messageDto.chat, new Comparator<MessageListDto.Message>() {
                            @Override
                            public int compare(MessageListDto.Message msg1, MessageListDto.Message msg2) {
                                return msg1.seqNum - msg2.seqNum;
                            }
                        });
                        // The end is reached when this request already started at the save floor,
                        // or when the server did not return the requested first seqNum. Example:
                        // min 151 equal to floor 151 ends it; requesting 101 and getting 105 first
                        // also ends it.
                        if (finalMinSeqNum == finalMinSaveSeqNum || finalMinSeqNum != messageDto.chat.get(0).seqNum) {
                            finishedLoadingPrevMessages = true;
                        }

                        // The response is saved and then the range is read back from the DB, so
                        // the displayed batch matches local storage. Inserting at index 0 keeps
                        // ascending order.
                        MessageMethods.saveMessages(rid, messageDto.chat, finalMinSaveSeqNum);
                        newMessages = MessageMethods.readMessages(rid, finalMinSeqNum, finalMaxSeqNum);
                        displayMessages.addAll(0, newMessages);
                    } else {
                        // An empty response also ends loading in this direction.
                        finishedLoadingPrevMessages = true;
                    }
                }
            });
        }
    }

    /**
     * メッセージを新しくするための処理
     */
    @Override
    public void loadNextMessages() {
        // Runs only while auto-loading is off (the user is not at the newest messages) and no next
        // load is in progress.
        if (shouldAutoLoadMessages || isLoadingNextMessages) {
            return;
        }

        isLoadingNextMessages = true;
        chatRoomView.setNextProgressBarVisibility(View.VISIBLE);

        // Assumes displayMessages is not empty. The range starts right after the newest displayed
        // message.
        int minSeqNum = displayMessages.get(displayMessages.size() - 1).seqNum + 1;
        // 最新のメッセージまで表示している場合は読み込まない
        if (minSeqNum > chatRoom.lastChat.seqNum) {
            // Already at the newest message: the busy state is undone and no request is made.
            isLoadingNextMessages = false;
            chatRoomView.setNextProgressBarVisibility(View.GONE);
            return;
        }

        // Requests at most messageResultLimit messages and never past lastChat. Example: last 250,
        // min 240 and limit 50 give min(50, 11) = 11.
        int limit = Math.min(messageResultLimit, chatRoom.lastChat.seqNum - minSeqNum + 1);
        // The message step with LOADING_NEXT appends the batch and calls updateData. That call
        // clears isLoadingNextMessages and may re-enable auto-loading.
        chainObservablesFunctions.call(ApiProvider.getMessages(rid, null, minSeqNum, limit), getMessagesApiMethods(LOADING_NEXT), new Subscriber<Void>() {
            @Override
            public void onCompleted() {
                // updateData()はAPIのchain処理内で実行
            }

            @Override
            public void onError(Throwable e) {
                isLoadingNextMessages = false;
                chatRoomView.setNextProgressBarVisibility(View.GONE);
                chatRoomView.showErrorDialog(e, new ErrorUtil.OnErrorListener() {
                    @Override
                    public void onRetry() {
                        loadNextMessages();
                    }

                    @Override
                    public void onRecycle() {
                        loadNextMessages();
                    }

                    @Override
                    public void onInternal() {
                    }
                });
            }

            @Override
            public void onNext(Void aVoid) {
            }
        });
    }

    /**
     * メッセージの送信処理
     * @param type メッセージのタイプ
     * @param subType スタンプのタイプ
     * @param messageRequest APIのリクエスト内容
     * @param chatSendInfo 送信中のチャットを保持するモデル
     * @return 送信可能のステータス
     */
    @Override
    public boolean sendMessage(final int type, final int subType, final MessageRequest.SendMessageData messageRequest, final ChatSendModel.ChatSendInfo chatSendInfo) {
        // 送信中
        chatSendInfo.status = 1;
        // 既にDBに保存されている場合は更新する
        if (ChatSendMethods.readChatSendInfo(rid, chatSendInfo.uuid) != null) {
            // A record already stored under this uuid, as on a resend, is updated in place and
            // does not count against the cap.
            ChatSendMethods.updateChatSendInfo(chatSendInfo);
        } else {
            // 送信可能数以上にメッセージの送信を行おうとしている場合
            if (ChatSendMethods.countChatSendInfo(rid) >= tempMessageDisplayMax) {
                // New sends are refused once the pending records reach tempMessageDisplayMax. With
                // the default 3, a fourth pending send returns false without touching the DB or
                // the network.
                chatRoomView.onLimitDisplayTempMessages();
                return false;
            }
            // The pending record is saved before the request, so updateViewDisplay can show the
            // bubble immediately.
            ChatSendMethods.saveChatSendInfo(chatSendInfo);
        }

        // 送信中のメッセージを画面に表示する
        updateViewDisplay(LOADING_SELF);
        // The record's requestId is sent with the post. resendMessage replaces it before sending
        // again.
        Observable<Response<SendChatDto>> observable = ApiProvider.postMessage(rid, type, subType, messageRequest, chatSendInfo.requestId);
        ObservableFunctions.call(observable, new Subscriber<SendChatDto>() {
            @Override
            public void onCompleted() {
                String eventName;
                List<String> eventOptions = null;

                // The analytics event is chosen from the type: 2 reports a stamp event with the
                // subType as its option, 3 a text event, and anything else a quote event.
                if (type == 2) {
                    eventName = "Chat_Send_Stamp";
                    eventOptions = Collections.singletonList(String.valueOf(subType));
                } else if (type == 3) {
                    eventName = "Chat_Send_Text";
                } else {
                    eventName = "Chat_Send_Quote";
                }

                AnalyticsUtil.sendEvent(context, eventName, eventOptions);
            }

            @Override
            public void onError(Throwable e) {
                if (e instanceof TimeoutException || e instanceof ConnectException || e instanceof UnknownHostException || e instanceof SocketTimeoutException) {
                    // 再送信可能
                    chatSendInfo.status = 2;
                    // Network-level failures keep the record as resendable (status 2) rather than
                    // failed.
                    ChatSendMethods.updateChatSendInfo(chatSendInfo);
                } else {
                    // 送信失敗
                    chatSendInfo.status = 3;
                    // Other failures default to status 3. Timeout error names turn this back into
                    // status 2, the over-length error offers a dialog whose internal action drops
                    // the pending record, and a deleted quote drops it immediately.
                    if (e instanceof ApiException && ((ApiException) e).error != null) {
                        ApiException apiException = (ApiException) e;
                        switch (apiException.error.name) {
                            case "APP_ERROR_TIMEOUT_RETRY":
                            case "APP_ERROR_TIMEOUT":
                                chatSendInfo.status = 2;
                                break;
                            case "SERVER_ERROR_CHAT_MESSAGE_LENGTH_MAX":
                                chatRoomView.showErrorDialog(apiException, new ErrorUtil.OnErrorListener() {
                                    @Override
                                    public void onRetry() {
                                    }

                                    @Override
                                    public void onRecycle() {
                                    }

                                    @Override
                                    public void onInternal() {
                                        // 送信しようとしているメッセージを削除する
                                        ChatSendMethods.deleteChatSendInfo(rid, chatSendInfo.uuid);
                                        queueUpdateSendChat = true;
                                        updateViewDisplay(LOADING_SELF);
                                    }
                                });
                                break;
                            case "SERVER_ERROR_MESSAGE_QUOTE_DELETED":
                                // 引用元のメッセージが削除されているため、送信中のデータを削除する
                                ChatSendMethods.deleteChatSendInfo(rid, chatSendInfo.uuid);
                                break;
                        }
                    }

                    // 送信ステータスを保存
                    ChatSendMethods.updateChatSendInfo(chatSendInfo);
                }

                // Every failure path redraws the pending sends. handleError runs only for status
                // 3, so resendable failures show no error dialog.
                queueUpdateSendChat = true;
                // 送信失敗の状態時
                if (chatSendInfo.status == 3) {
                    handleError(e);
                }

                updateViewDisplay(LOADING_SELF);
            }

            @Override
            public void onNext(SendChatDto sendChatDto) {
                // 送信成功時のseqNumとステータスを保存する
                chatSendInfo.seqNum = sendChatDto.seqNum;
                // Status 0 is the value updateTempDisplayMessages passes to deleteChatSendInfo.
                // The record stays visible until the next redraw, or until the fetched message
                // removes it by uuid.
                chatSendInfo.status = 0;
                ChatSendMethods.updateChatSendInfo(chatSendInfo);

                // 送信後のメッセージを取得して表示を更新する
                updateMessagesOnSendMessage();
                // ローカルのチャットルームにも既読SeqNumを更新する
                ChatRoomMethods.updateReadSeqNum(rid, sendChatDto.seqNum);
            }
        });

        return true;
    }

    /**
     * メッセージ送信時の更新処理
     */
    private void updateMessagesOnSendMessage() {
        // The flags are set before the fetch. isLoadingSelfMessages keeps self-load handling
        // active even if a poll delivers the new message first.
        queueUpdateSendChat = true;
        // 自分の送ったメッセージを読み込み中にする
        isLoadingSelfMessages = true;
        // 表示しているチャットルームにメッセージを表示
        queueUpdateMessages = true;
        // ここのseqNumの値を元にメッセージを取得する
        final int readSeqNum = displayMessages.isEmpty() ? chatRoom.joinSeqNum : displayMessages.get(displayMessages.size() - 1).seqNum;
        // Fetches after the newest displayed seqNum, or after joinSeqNum when nothing is
        // displayed. LOADING_SELF makes the message step delete the pending records of own
        // messages.
        chainObservablesFunctions.call(ApiProvider.getMessages(rid, readSeqNum, null, null), getMessagesApiMethods(LOADING_SELF), new Subscriber<Void>() {
            @Override
            public void onCompleted() {
                // isUpdating is cleared here as on the other update paths, then the queued flags
                // are applied.
                isUpdating = false;
                updateData(null);
            }

            @Override
            public void onError(Throwable e) {
                handleError(e);
            }

            @Override
            public void onNext(Void aVoid) {
            }
        });
    }

    /**
     * Works on a copy so the pending-send items never enter displayMessages. They are added after
     * the real messages, and MessageListModel groups the combined list for the view.
     */
    private void updateViewDisplay(String loadType) {
        List<MessageListDto.Message> newDisplayMessages = new ArrayList<>(displayMessages);
        // Reloads the pending sends from the DB before drawing, so any record deleted by a
        // callback is already gone.
        updateTempDisplayMessages();
        for (ChatSendModel.ChatSendInfo chatSendInfo : tempDisplayMessages) {
            newDisplayMessages.add(chatSendInfo.toMessageObj());
        }
        MessageListModel messageListModel = new MessageListModel(context, newDisplayMessages);
        // 先頭のメッセージが非表示かどうかを渡す
        chatRoomView.isFirstMessageHidden(isFirstMessageHidden());

        chatRoomView.setChatInfoMap(tempDisplayMessages);
        chatRoomView.showMessages(messageListModel.messageListGroups, loadType);
    }

    /**
     * 先頭のメッセージが非表示になっているかの判定のメソッド
     * @return 非表示の判定
     */
    private boolean isFirstMessageHidden() {
        // Computes the lowest seqNum that can appear on screen: the larger of joinSeqNum + 1 and
        // the save floor. Example: join 10, last 250 and limit 100 give max(11, 151) = 151.
        int saveSeqNumMin = (chatRoom.lastChat != null) ? chatRoom.lastChat.seqNum - messageSaveLimit + 1 : 0;
        int lastReadSeqNum = Math.max(chatRoom.joinSeqNum + 1, saveSeqNumMin);

        List<Integer> hiddenMessageList = MessageMethods.readHiddenMessages(rid, lastReadSeqNum);
        if (hiddenMessageList.isEmpty()) {
            return false;
        } else {
            // True only when the first hidden seqNum returned at or after that start equals the
            // start itself.
            return hiddenMessageList.get(0).equals(lastReadSeqNum);
        }
    }

    @Override
    public void hideMessage(final MessageListDto.Message message) {
        // Nothing changes unless the DB update succeeds.
        if (MessageMethods.hideMessage(rid, message)) {
            displayMessages.remove(message);
            // hiddenMessages is reloaded so getReadSeqNum and the previous-message scan skip the
            // newly hidden seqNum.
            hiddenMessages = MessageMethods.readHiddenMessages(rid);
            updateViewDisplay(null);
            chatRoomView.onHideMessage(message);
        }
    }

    @Override
    public void deleteMessage(final MessageListDto.Message message) {
        // The local Request class lets onRecycle re-run the same observable, while onRetry calls
        // deleteMessage and builds a new request. Each run shows the overlay again.
        Observable<Response<DeleteMessageDto>> deleteObservable = ApiProvider.deleteMessage(rid, message.seqNum);
        // 同じリクエストを再実行できるようにする
        class Request {
            public void run(final Observable<Response<DeleteMessageDto>> observable) {
                chatRoomView.showOverlay(true);
                ObservableFunctions.call(observable, new Subscriber<DeleteMessageDto>() {
                    @Override
                    public void onCompleted() {
                        chatRoomView.hideOverlay();
                    }

                    @Override
                    public void onError(Throwable e) {
                        chatRoomView.hideOverlay();
                        chatRoomView.showErrorDialog(e, new ErrorUtil.OnErrorListener() {
                            @Override
                            public void onRetry() {
                                deleteMessage(message);
                            }

                            @Override
                            public void onRecycle() {
                                Request.this.run(observable);
                            }

                            @Override
                            public void onInternal() {
                            }
                        });
                    }

                    @Override
                    public void onNext(DeleteMessageDto deleteMessageDto) {
                        if (deleteMessageDto != null) {
                            // The local row is updated first. Only on success is deletedAt copied
                            // onto the passed message before redrawing and notifying the view.
                            if (MessageMethods.deleteMessage(rid, message.seqNum, deleteMessageDto.deletedAt)) {
                                message.deletedAt = deleteMessageDto.deletedAt;
                                updateViewDisplay(null);
                                chatRoomView.onDeleteMessage(message);
                            }
                        }
                    }
                });
            }
        }
        new Request().run(deleteObservable);
    }

    /*
    *  アクションメニューの処理メソッド
     */

    /**
     * チャットルーム画面から退出する
     */
    @Override
    public void leaveChatRoom() {
        // On success, onNext deletes the local room and its pending sends and returns to the room
        // list. onCompleted then hides the overlay and decreases this room's badge if one is
        // counted.
        Observable<Response<Void>> leaveObservable = ApiProvider.deleteChatRoom(rid);
        class Request {
            public void run(final Observable<Response<Void>> observable) {
                chatRoomView.showOverlay(true);
                ObservableFunctions.call(observable, new Subscriber<Void>() {
                    @Override
                    public void onCompleted() {
                        chatRoomView.hideOverlay();
                        // 退出したチャットルームの通知バッジをカウントダウンする
                        if (NotificationBadgeMethods.isExistId(NotificationBadgeDto.TYPE_CHAT, rid)) {
                            NotificationBadgeMethods.decreaseCount(NotificationBadgeDto.TYPE_CHAT, 1);
                            NotificationBadgeMethods.removeBadgeId(NotificationBadgeDto.TYPE_CHAT, rid);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        chatRoomView.hideOverlay();
                        chatRoomView.showErrorDialog(e, new ErrorUtil.OnErrorListener() {
                            @Override
                            public void onRetry() {
                                leaveChatRoom();
                            }

                            @Override
                            public void onRecycle() {
                                Request.this.run(observable);
                            }

                            @Override
                            public void onInternal() {
                            }
                        });
                    }

                    @Override
                    public void onNext(Void v) {
                        if (ChatRoomMethods.deleteChatRoom(rid)) {
                            // チャットを退出した場合は、送信中のデータを削除する
                            ChatSendMethods.deleteChatSendInfo(rid);
                            chatRoomView.returnToChatRoomList();
                        }
                    }
                });
            }
        }
        new Request().run(leaveObservable);
    }

    /**
     * チャットルームのプッシュ通知の設定メソッド
     * @param status プッシュ通知のステータス
     */
    @Override
    public void setPushNotification(final boolean status) {
        // Follows the same retry pattern as deleteMessage. The view receives the server's
        // pushStatus, not the requested value.
        Observable<Response<ChatNotificationDto>> notificationObservable = ApiProvider.setChatNotification(rid, status);
        class Request {
            public void run(final Observable<Response<ChatNotificationDto>> observable) {
                chatRoomView.showOverlay(true);
                ObservableFunctions.call(observable, new Subscriber<ChatNotificationDto>() {
                    @Override
                    public void onCompleted() {
                        chatRoomView.hideOverlay();
                    }

                    @Override
                    public void onError(Throwable e) {
                        chatRoomView.hideOverlay();
                        chatRoomView.showErrorDialog(e, new ErrorUtil.OnErrorListener() {
                            @Override
                            public void onRetry() {
                                setPushNotification(status);
                            }

                            @Override
                            public void onRecycle() {
                                Request.this.run(observable);
                            }

                            @Override
                            public void onInternal() {
                            }
                        });
                    }

                    @Override
                    public void onNext(ChatNotificationDto chatNotificationDto) {
                        if (chatNotificationDto != null) {
                            chatRoomView.updatePushNotification(chatNotificationDto.pushStatus);
                        }
                    }
                });
            }
        }
        new Request().run(notificationObservable);
    }

    /**
     * チャットルームのバックグラウンドのプッシュ通知の設定メソッド
     * @param status プッシュ通知のステータス
     */
    @Override
    public void setPushNotificationOnBackground(final boolean status) {
        // Differs from setPushNotification only in not showing the overlay on the first run. The
        // overlay is shown when the request is re-run from onRecycle.
        Observable<Response<ChatNotificationDto>> notificationObservable = ApiProvider.setChatNotification(rid, status);
        class Request {
            public void run(final Observable<Response<ChatNotificationDto>> observable) {
                ObservableFunctions.call(observable, new Subscriber<ChatNotificationDto>() {
                    @Override
                    public void onCompleted() {
                        chatRoomView.hideOverlay();
                    }

                    @Override
                    public void onError(Throwable e) {
                        chatRoomView.hideOverlay();
                        chatRoomView.showErrorDialog(e, new ErrorUtil.OnErrorListener() {
                            @Override
                            public void onRetry() {
                                setPushNotification(status);
                            }

                            @Override
                            @SuppressWarnings("unchecked")
                            public void onRecycle() {
                                chatRoomView.showOverlay(true);
                                Request.this.run(observable);
                            }

                            @Override
                            public void onInternal() {
                            }
                        });
                    }

                    @Override
                    public void onNext(ChatNotificationDto chatNotificationDto) {
                        if (chatNotificationDto != null) {
                            chatRoomView.updatePushNotification(chatNotificationDto.pushStatus);
                        }
                    }
                });
            }
        }
        new Request().run(notificationObservable);
    }

    /**
     * ブロック状態を切り替えるメソッド
     * @param addressBookCharacter 対象のキャラクター
     */
    @Override
    public void toggleBlockStatus(final AddressBookDto.Character addressBookCharacter) {
        // The request is chosen from the character's current isBlocked value: a blocked character
        // is removed from the block list, any other is added.
        Observable<Response<BlockListDto>> blockObservable = (addressBookCharacter.isBlocked)
                ? ApiProvider.deleteBlockList(Collections.singletonList(addressBookCharacter.cid))
                : ApiProvider.postBlockList(Collections.singletonList(addressBookCharacter.cid));

        class Request {
            public void run(final Observable<Response<BlockListDto>> observable) {
                chatRoomView.showOverlay(true);
                ObservableFunctions.call(observable, new Subscriber<BlockListDto>() {
                    @Override
                    public void onCompleted() {
                        chatRoomView.hideOverlay();
                    }

                    @Override
                    public void onError(Throwable e) {
                        chatRoomView.hideOverlay();
                        chatRoomView.showErrorDialog(e, new ErrorUtil.OnErrorListener() {
                            @Override
                            public void onRetry() {
                                toggleBlockStatus(addressBookCharacter);
                            }

                            @Override
                            public void onRecycle() {
                                Request.this.run(observable);
                            }

                            @Override
                            public void onInternal() {
                            }
                        });
                    }

                    @Override
                    public void onNext(BlockListDto blockListDto) {
                        boolean hasUpdated = false;
                        // APIの結果がブロック状態の切り替えと一致する場合のみローカルを更新する
                        if (blockListDto != null) {
                            // Local state changes only when the returned member list matches the
                            // intended new state. Example: not blocked and the response contains
                            // the cid, so the cid is stored as blocked.
                            if ((!addressBookCharacter.isBlocked && blockListDto.members.contains(addressBookCharacter.cid))
                                    || (addressBookCharacter.isBlocked && !blockListDto.members.contains(addressBookCharacter.cid))) {
                                hasUpdated = AddressBookMethods.setBlockStatus(addressBookCharacter.cid, !addressBookCharacter.isBlocked);
                            }
                        }
                        if (hasUpdated) {
                            // The address book is reloaded and pushed to the view only when the DB
                            // write reported a change.
                            addressBookCharacters = AddressBookMethods.readCharacters();
                            chatRoomView.setMembers(addressBookCharacters);
                        }
                    }
                });
            }
        }
        new Request().run(blockObservable);
    }

    /**
     * キャラクターとの個別チャットルームを作成するメソッド
     * @param addressBookCharacter 会話するキャラクター
     */
    @Override
    public void createTalkRoom(final AddressBookDto.Character addressBookCharacter) {
        Integer roomIcon = 0;
        // Creates a "tell" room with an empty name whose members are the current character and the
        // target, using roomIcon for both icon arguments.
        final Observable<Response<ChatRoomDto>> talkRoomObservable = ApiProvider.postChatRoom("tell", "", new ChatRoomDto.ChatRoomIcon(roomIcon, addressBookCharacter.cid), roomIcon, Arrays.asList(SightApplication.getInstance().getMyCharacterId(), addressBookCharacter.cid));
        class Request {
            public void run(final Observable<Response<ChatRoomDto>> observable) {
                chatRoomView.showOverlay(true);
                ObservableFunctions.call(observable, new Subscriber<ChatRoomDto>() {
                    @Override
                    public void onCompleted() {
                        chatRoomView.hideOverlay();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures are passed to ErrorUtil.handleCreateTalkRoomError with retry
                        // callbacks and an address-book subscriber whose callbacks do nothing.
                        ErrorUtil.handleCreateTalkRoomError(chatRoomView, e, new ErrorUtil.OnErrorListener() {
                            @Override
                            public void onRetry() {
                                createTalkRoom(addressBookCharacter);
                            }

                            @Override
                            @SuppressWarnings("unchecked")
                            public void onRecycle() {
                                Request.this.run(observable);
                            }

                            @Override
                            public void onInternal() {
                            }
                        }, new Subscriber<AddressBookDto>() {
                            @Override
                            public void onCompleted() {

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
                    @SuppressWarnings("unchecked")
                    public void onNext(ChatRoomDto chatRoomDto) {
                        // The first returned room is saved locally before opening it, so the next
                        // screen can read it from the DB.
                        if (chatRoomDto != null && !chatRoomDto.room.isEmpty()) {
                            ChatRoomMethods.saveChatRoom(chatRoomDto.room.get(0));
                            chatRoomView.startTalkRoomActivity(chatRoomDto.room.get(0).rid);
                        }
                    }
                });
            }
        }
        new Request().run(talkRoomObservable);
    }

    /**
     * 送信中のメッセージを削除してUIを更新する
     */
    @Override
    public void deleteChatSendMessage(String uuid) {
        // Removes one pending send by uuid and redraws; the network is not involved.
        ChatSendMethods.deleteChatSendInfo(rid, uuid);
        updateViewDisplay(null);
    }

    /**
     * メッセージを再送信する
     * @param type 送信メッセージのタイプ
     * @param subType 送信メッセージのスタンプタイプ
     * @param messageRequest APIのリクエスト内容
     * @param chatSendInfo 送信中のチャットを保持するモデル
     */
    @Override
    public void resendMessage(int type, int subType, MessageRequest.SendMessageData messageRequest, ChatSendModel.ChatSendInfo chatSendInfo) {
        // DBに現在保存しているメッセージを削除
        ChatSendMethods.deleteChatSendInfo(rid, chatSendInfo.uuid);
        // 再度画面上に入れるメッセージのリクエストのID生成
        chatSendInfo.requestId = UUID.randomUUID().toString();
        // The old record is deleted and saved again with a new requestId and the request's uuid.
        // sendMessage then finds it by uuid, takes its update branch and skips the pending-send
        // cap.
        chatSendInfo.uuid = messageRequest.uuid;
        ChatSendMethods.saveChatSendInfo(chatSendInfo);
        sendMessage(type, subType, messageRequest, chatSendInfo);
    }

    /**
     * チャットルームで必要なデータを事前に通信取得する
     */
    @Override
    public void prepare() {
        // Starts the same initial chain as startPolling does before initialization.
        initialize();
    }

    @Override
    public int getUpdateCount() {
        // Reports how many push and poll update passes have started.
        return updateCount;
    }

    /**
     * POLLING処理を停止する
     */
    @Override
    public void stopPolling() {
        // subscription stays null until polling has started once, so calling this earlier does
        // nothing.
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    /**
     * お気に入り状態切り替え
     * @param addressBookCharacters 対象のキャラクター一覧
     * @param isFavorited お気にいりのON・OFF判定
     */
    @Override
    public void setFavoriteStatus(final List<AddressBookDto.Character> addressBookCharacters, final boolean isFavorited) {
        // A null or empty list returns without a request.
        if (addressBookCharacters == null || addressBookCharacters.size() <= 0) {
            return;
        }
        // Favoriteステータスの変更
        final List<String> charactersId = new ArrayList<>();
        for (AddressBookDto.Character character : addressBookCharacters) {
            charactersId.add(character.cid);
        }

        // isFavorited chooses between adding the ids to the favorite list and removing them from
        // it.
        Observable<Response<FavoriteListDto>> favoriteObservable = isFavorited ? ApiProvider.postFavoriteList(charactersId) : ApiProvider.deleteFavoriteList(charactersId);

        class Request {
            public void run(final Observable<Response<FavoriteListDto>> observable) {
                chatRoomView.showOverlay(true);
                ObservableFunctions.call(observable, new Subscriber<FavoriteListDto>() {
                    @Override
                    public void onCompleted() {
                        chatRoomView.hideOverlay();
                    }

                    @Override
                    public void onError(Throwable e) {
                        chatRoomView.hideOverlay();
                        chatRoomView.showErrorDialog(e, new ErrorUtil.OnErrorListener() {
                            @Override
                            public void onRetry() {
                                setFavoriteStatus(addressBookCharacters, isFavorited);
                            }

                            @Override
                            public void onRecycle() {
                                Request.this.run(observable);
                            }

                            @Override
                            public void onInternal() {
                            }
                        });
                    }

                    @Override
                    public void onNext(FavoriteListDto favoriteListDto) {
                        boolean hasUpdated;
                        String characterName = "";
                        List<String> successUpdatedList = new ArrayList<>();
                        if (favoriteListDto != null) {
                            // APIの結果がリクエストと一致するキャラクターのみローカルに保存する
                            for (String characterId : charactersId) {
                                // Each requested id is stored only when its presence in the
                                // returned members matches the request. Example: adding with the
                                // id present in the response saves it as a favorite.
                                if (isFavorited && favoriteListDto.members.contains(characterId) || !isFavorited && !favoriteListDto.members.contains(characterId)) {
                                    hasUpdated = AddressBookMethods.saveFavoriteStatus(characterId, isFavorited);
                                    if (hasUpdated) {
                                        successUpdatedList.add(characterId);
                                    }
                                }
                            }
                            // ローカルのアドレス帳に表示上の変更があった場合のみ
                            if (successUpdatedList.size() > 0) {
                                // The qualified field name is needed because the method parameter
                                // of the same name shadows the field.
                                ChatRoomPresenter.this.addressBookCharacters = AddressBookMethods.readCharacters();
                                chatRoomView.setMembers(ChatRoomPresenter.this.addressBookCharacters);
                                // 先頭のキャラクターでトーストを表示
                                if (successUpdatedList.size() > 0) {
                                    // The first successfully updated id is passed to
                                    // ToastUtil.favoriteToastText together with the new state.
                                    characterName = successUpdatedList.get(0);
                                    chatRoomView.showToast(ToastUtil.favoriteToastText(context, characterName, isFavorited), Toast.LENGTH_SHORT);
                                }
                            }
                        }
                    }
                });
            }
        }
        new Request().run(favoriteObservable);
    }
}
