/*
 * Prepares the share option picker for a schedule: it refreshes the address book from the server,
 * then the chat room list, and finally builds the option groups from the locally stored rooms. The
 * two loads run one after the other, since loadChatRooms starts only from the address book
 * request's terminal callbacks, and each step falls back to stored data when its request fails.
 * The view receives the address book first and the option groups last.
 */
package com.quanefen.sight.presenter;

import android.content.Context;

import com.quanefen.sight.api.ApiProvider;
import com.quanefen.sight.contract.ScheduleShareOptionSelectContract;
import com.quanefen.sight.db.methods.AddressBookMethods;
import com.quanefen.sight.db.methods.ChatRoomMethods;
import com.quanefen.sight.db.methods.UpdateMethods;
import com.quanefen.sight.dto.AddressBookDto;
import com.quanefen.sight.dto.ChatRoomListDto;
import com.quanefen.sight.dto.common.ObservableFunctions;
import com.quanefen.sight.model.AddressBookModel;
import com.quanefen.sight.model.ScheduleShareOptionSelectModel;

import java.util.List;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;

public class ScheduleShareOptionSelectPresenter implements ScheduleShareOptionSelectContract.UserActions {
    private final ScheduleShareOptionSelectContract.View scheduleShareOptionSelectView;

    public ScheduleShareOptionSelectPresenter(ScheduleShareOptionSelectContract.View scheduleShareOptionSelectView) {
        this.scheduleShareOptionSelectView = scheduleShareOptionSelectView;
    }

    /**
     * Builds the choices from the chat rooms in the database, not from a response, so it gives the
     * same result shape after a failed refresh.
     */
    private void showShareOptions(Context context, List<String> targetCharacterIds) {
        List<ChatRoomListDto.ChatRoom> roomModels = ChatRoomMethods.readChatRooms();
        ScheduleShareOptionSelectModel model = new ScheduleShareOptionSelectModel(context, targetCharacterIds, roomModels);
        scheduleShareOptionSelectView.showShareOptionGroups(model.groups);
    }

    @Override
    public void prepare(final Context context, final List<String> cids) {
        // チャットルーム一覧を更新してから選択肢を出す
        // 友達一覧更新
        Observable<Response<AddressBookDto>> observable = ApiProvider.getAddressBook(UpdateMethods.readUpdatedAt("address-book"));
        ObservableFunctions.call(observable, new Subscriber<AddressBookDto>() {
            @Override
            public void onCompleted() {
                // Completion and error both read the stored book and go on to the chat rooms, so a
                // failed refresh still shows options from older data.
                AddressBookModel addressBookModel = AddressBookMethods.readAddressBook();
                scheduleShareOptionSelectView.setAddressBook(addressBookModel);
                loadChatRooms(context, cids);
            }

            @Override
            public void onError(Throwable e) {
                AddressBookModel addressBookModel = AddressBookMethods.readAddressBook();
                scheduleShareOptionSelectView.setAddressBook(addressBookModel);
                loadChatRooms(context, cids);
            }

            @Override
            public void onNext(AddressBookDto addressBookDto) {
                if (addressBookDto != null && addressBookDto.addressBook != null) {
                    // The new update time is saved only together with a non-null book, so a reply
                    // without a book leaves the time used by the next request unchanged.
                    UpdateMethods.saveUpdatedAt("address-book", addressBookDto.updatedAt);
                    AddressBookMethods.saveAddressBook(addressBookDto.addressBook);
                }
            }
        });
    }

    // チャットルーム更新
    private void loadChatRooms(final Context context, final List<String> targetCharacterIds) {
        // Sends the stored chatrooms update time; this method saves rooms but does not store a new
        // update time.
        Observable<Response<ChatRoomListDto>> observable = ApiProvider.getChatRoomList(UpdateMethods.readUpdatedAt("chatrooms"));
        // ローディングを表示しながら更新処理を起動
        new Object() {
            void run(final Observable<Response<ChatRoomListDto>> observable) {
                scheduleShareOptionSelectView.showOverlay(false);
                ObservableFunctions.call(observable, new Subscriber<ChatRoomListDto>() {
                    @Override
                    public void onNext(ChatRoomListDto result) {
                        // An empty room list is not saved, so the stored rooms stay as they were.
                        if (result != null && !result.room.isEmpty()) {
                            ChatRoomMethods.saveChatRooms(result);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are not shown to the user; the overlay is hidden and the options
                        // are built from the stored rooms just as on success.
                        scheduleShareOptionSelectView.hideOverlay();
                        showShareOptions(context, targetCharacterIds);
                    }

                    @Override
                    public void onCompleted() {
                        scheduleShareOptionSelectView.hideOverlay();
                        showShareOptions(context, targetCharacterIds);
                    }
                });
            }
        }.run(observable);
    }
}
