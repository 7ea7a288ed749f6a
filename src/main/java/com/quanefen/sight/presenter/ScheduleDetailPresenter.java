/*
 * Presenter for a schedule detail screen. It fetches a schedule from the API, stores it locally
 * and renders it from the local copy. Each load then chains into an address-book sync, and from
 * there into the schedule's linked chat room and its member characters. The cached schedule, chat
 * room and member list are shared by these loaders and by later refreshes. Three flags make
 * push-triggered refreshes wait until the first load finishes and queue them while another fetch
 * is running. Each user action runs one API call behind an overlay, and its error dialog can
 * either restart the whole action or rerun the same observable. Local alarm settings are checked
 * against every freshly fetched schedule.
 */
package com.quanefen.sight.presenter;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.quanefen.sight.SightApplication;
import com.quanefen.sight.api.AddressBookService;
import com.quanefen.sight.api.ApiProvider;
import com.quanefen.sight.api.ChatRoomService;
import com.quanefen.sight.api.ScheduleService;
import com.quanefen.sight.common.util.AlarmUtil;
import com.quanefen.sight.common.util.ToastUtil;
import com.quanefen.sight.contract.ScheduleDetailContract;
import com.quanefen.sight.db.dao.app.AddressBookDao;
import com.quanefen.sight.db.methods.AddressBookMethods;
import com.quanefen.sight.db.methods.CharacterMethods;
import com.quanefen.sight.db.methods.ChatRoomMethods;
import com.quanefen.sight.db.methods.NotificationBadgeMethods;
import com.quanefen.sight.db.methods.ScheduleAlarmSettingMethods;
import com.quanefen.sight.db.methods.ScheduleMethods;
import com.quanefen.sight.db.methods.UpdateMethods;
import com.quanefen.sight.dto.AddressBookDto;
import com.quanefen.sight.dto.BlockListDto;
import com.quanefen.sight.dto.CharacterDto;
import com.quanefen.sight.dto.ChatRoomDto;
import com.quanefen.sight.dto.FavoriteListDto;
import com.quanefen.sight.dto.NotificationBadgeDto;
import com.quanefen.sight.dto.ScheduleDto;
import com.quanefen.sight.dto.ScheduleNotificationDto;
import com.quanefen.sight.dto.app.ScheduleAlarm;
import com.quanefen.sight.dto.common.ApiException;
import com.quanefen.sight.dto.common.ObservableFunctions;
import com.quanefen.sight.model.ScheduleAlarmSetting;
import com.quanefen.sight.view.util.ErrorUtil;
import com.quanefen.sight.view.util.ScheduleUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.collections4.Predicate;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;

public class ScheduleDetailPresenter implements ScheduleDetailContract.UserActions {

    private final Context context;
    private final ScheduleDetailContract.View scheduleDetailView;
    private final AddressBookService addressBookService;
    private final ChatRoomService chatRoomService;
    private final ScheduleService scheduleService;

    /**
     * Last schedule read back from the local store; loadShareRoomAndMembers, loadMembers and
     * updateShareRoomAndMembers work from this copy, so it must be refreshed after each save.
     */
    private ScheduleDto.Schedule cachedSchedule;
    /**
     * Chat room shown for the schedule; updateShareRoomAndMembers compares its rid with the
     * schedule's rid to decide whether to reload, and null counts as "no room" there.
     */
    private ChatRoomDto.ChatRoom cachedChatRoom;
    /**
     * Members currently shown, built by loadMembers and extended by loadUnregisteredMembers; later
     * re-renders reread these cids so changed block or favorite state shows up.
     */
    private List<AddressBookDto.Character> cachedMembers = new ArrayList<>();
    /**
     * Set only once the address-book step of loadSchedule has finished, successfully or not;
     * updateScheduleOnPush ignores pushes until then.
     */
    private boolean isInitialized = false;
    /**
     * True while a push-triggered or manual schedule fetch is running; a push that arrives
     * meanwhile is queued instead of starting a second fetch.
     */
    private boolean isUpdating = false;
    /**
     * Records that a push arrived during a running fetch, so that fetch's onCompleted can run
     * updateScheduleOnPush once more.
     */
    private boolean queuePushUpdate = false;

    public ScheduleDetailPresenter(
            Context context,
            ScheduleDetailContract.View scheduleDetailView,
            AddressBookService addressBookService,
            ChatRoomService chatRoomService,
            ScheduleService scheduleService
    ) {
        this.context = context;
        this.scheduleDetailView = scheduleDetailView;
        this.addressBookService = addressBookService;
        this.chatRoomService = chatRoomService;
        this.scheduleService = scheduleService;
    }

    @Override
    public void loadSchedule(final String sid) {
        Observable<Response<ScheduleDto>> observable = ApiProvider.getSchedule(sid, null);
        ObservableFunctions.call(observable, new Subscriber<ScheduleDto>() {
            @Override
            public void onNext(ScheduleDto scheduleDto) {
                if (scheduleDto != null && scheduleDto.schedule != null) {
                    handleScheduleAlarmDialog(scheduleDto.schedule);

                    ScheduleMethods.saveSchedule(scheduleDto);
                }
                // Runs even when the response carried no schedule, so the view shows whatever the
                // local store already holds for this sid.
                loadUpdatedScheduleFromCache(sid);
            }

            @Override
            public void onError(Throwable e) {
                // On a failed fetch the stored copy is still used, so a schedule saved on an
                // earlier visit still shows offline.
                cachedSchedule = ScheduleMethods.readDetailSchedule(sid);
                if (cachedSchedule == null) {
                    scheduleDetailView.handleError();
                } else {
                    scheduleDetailView.showSchedule(cachedSchedule);
                }
                // The chain goes on after a failure too; otherwise isInitialized would never be
                // set and push updates would stay ignored.
                loadAddressBook();
            }

            @Override
            public void onCompleted() {
                loadAddressBook();
            }
        });
    }

    /**
     * Syncs the local address book by passing the last stored update stamp for the "address-book"
     * key. The new stamp and entries are saved before the chat room and member lookups read from
     * the address book.
     */
    private void loadAddressBook() {
        String key = "address-book";
        Observable<Response<AddressBookDto>> observable = ApiProvider.getAddressBook(UpdateMethods.readUpdatedAt(key));
        ObservableFunctions.call(observable, new Subscriber<AddressBookDto>() {
            @Override
            public void onNext(AddressBookDto dto) {
                // A null body leaves both the stamp and the address book untouched, so the next
                // sync asks from the same point.
                if (dto == null) return;

                UpdateMethods.saveUpdatedAt(key, dto.updatedAt);
                AddressBookMethods.saveAddressBook(dto.addressBook);
            }

            @Override
            public void onError(Throwable e) {
                loadShareRoomAndMembers();
                // The flag is set whether or not the sync worked, because member lookups can still
                // fall back to per-character fetches.
                isInitialized = true;
            }

            @Override
            public void onCompleted() {
                loadShareRoomAndMembers();
                isInitialized = true;
            }
        });
    }

    @Override
    public void updateScheduleOnPush(final String sid) {
        if (!isInitialized) {
            return;
        }
        if (isUpdating) {
            Log.d(ScheduleDetailPresenter.class.getSimpleName(), "スケジュール詳細が既に更新中のため、通知から更新を予定。time : " + System.currentTimeMillis());
            queuePushUpdate = true;
            return;
        }

        // The queue flag is cleared here rather than on completion, so a push that arrives during
        // this fetch schedules exactly one more run.
        isUpdating = true;
        queuePushUpdate = false;
        Log.d(ScheduleDetailPresenter.class.getSimpleName(), "通知からスケジュール詳細を更新。time : " + System.currentTimeMillis());

        Observable<Response<ScheduleDto>> observable = ApiProvider.getSchedule(sid, null);
        ObservableFunctions.call(observable, new Subscriber<ScheduleDto>() {
            @Override
            public void onNext(ScheduleDto scheduleDto) {
                // An empty response changes nothing; onCompleted still resets isUpdating and
                // reconciles room and members with the old cache.
                if (scheduleDto == null || scheduleDto.schedule == null) return;

                handleScheduleAlarmDialog(scheduleDto.schedule);

                ScheduleMethods.saveSchedule(scheduleDto);
                cachedSchedule = ScheduleMethods.readDetailSchedule(sid);
                scheduleDetailView.showSchedule(cachedSchedule);
            }

            @Override
            public void onError(Throwable e) {
                // On error the flag is released but a queued push is not replayed and
                // queuePushUpdate stays set; the next successful start clears it.
                isUpdating = false;
            }

            @Override
            public void onCompleted() {
                isUpdating = false;
                if (queuePushUpdate) {
                    Log.d(ScheduleDetailPresenter.class.getSimpleName(), "通知から更新が予定されているため、スケジュール詳細をもう一度更新。time : " + System.currentTimeMillis());
                    // isUpdating was just reset, so this recursive call starts a new fetch instead
                    // of queuing itself again.
                    updateScheduleOnPush(sid);
                }
                updateShareRoomAndMembers();
            }
        });
    }

    @Override
    public void loadUpdatedSchedule(final String sid) {
        Observable<Response<ScheduleDto>> getSchedule = ApiProvider.getSchedule(sid, null);
        class Observer {
            public void run(final Observable<Response<ScheduleDto>> observable) {
                // Setting isUpdating here without checking it makes pushes that arrive during this
                // manual refresh queue behind it.
                isUpdating = true;
                scheduleDetailView.showOverlay(true);
                ObservableFunctions.call(observable, new Subscriber<ScheduleDto>() {
                    @Override
                    public void onNext(ScheduleDto scheduleDto) {
                        if (scheduleDto == null || scheduleDto.schedule == null) return;

                        handleScheduleAlarmDialog(scheduleDto.schedule);

                        ScheduleMethods.saveSchedule(scheduleDto);
                        cachedSchedule = ScheduleMethods.readDetailSchedule(sid);
                        // The view is handed the schedule read back from the local store, not the
                        // response object.
                        scheduleDetailView.showSchedule(cachedSchedule);
                    }

                    @Override
                    public void onError(Throwable e) {
                        isUpdating = false;
                        scheduleDetailView.hideOverlay();
                        scheduleDetailView.showErrorDialog(e, new ErrorUtil.OnErrorListener() {
                            @Override
                            public void onRetry() {
                                loadUpdatedSchedule(sid);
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
                    public void onCompleted() {
                        // The overlay is hidden before any queued push refresh starts; push
                        // refreshes never show it.
                        scheduleDetailView.hideOverlay();
                        isUpdating = false;
                        if (queuePushUpdate) {
                            Log.d(ScheduleDetailPresenter.class.getSimpleName(), "通知から更新が予定されているため、スケジュール詳細をもう一度更新。time : " + System.currentTimeMillis());
                            updateScheduleOnPush(sid);
                        }
                        updateShareRoomAndMembers();
                    }
                });
            }
        }
        new Observer().run(getSchedule);
    }

    @Override
    public void loadUpdatedScheduleFromCache(final String sid) {

        ScheduleDto.Schedule schedule = ScheduleMethods.readDetailSchedule(sid);
        cachedSchedule = schedule;
        if (schedule != null) {
            scheduleDetailView.showSchedule(schedule);
        }
    }

    /**
     * Fetches the chat room with the current time in milliseconds as the second argument. Only the
     * first room of the response is saved, and the view is updated from the stored copy.
     */
    private void loadChatRoom(final String rid) {
        Observable<Response<ChatRoomDto>> observable = ApiProvider.getChatRoom(rid, Calendar.getInstance().getTimeInMillis());
        ObservableFunctions.call(observable, new Subscriber<ChatRoomDto>() {
            @Override
            public void onNext(ChatRoomDto dto) {
                if (dto != null && !dto.room.isEmpty()) {
                    ChatRoomMethods.saveChatRoom(dto.room.get(0));
                }
                // Read back even when the response held no room, so a room saved earlier is still
                // shown.
                cachedChatRoom = ChatRoomMethods.readChatRoom(rid);
                if (cachedChatRoom != null) {
                    updateChatRoom();
                }
            }

            @Override
            public void onError(Throwable e) {
                // Any error other than an ApiException named SERVER_ERROR_API_CHAT_NOT_MEMBER
                // falls back to the stored room; that name deletes the local room and shows
                // nothing.
                boolean shouldRefresh = true;
                if (e instanceof ApiException && ((ApiException) e).error != null) {
                    String errorName = ((ApiException) e).error.name;
                    switch (errorName) {
                        case "SERVER_ERROR_API_CHAT_NOT_MEMBER":
                            shouldRefresh = false;
                            break;
                    }
                }
                if (shouldRefresh) {
                    cachedChatRoom = ChatRoomMethods.readChatRoom(rid);
                    if (cachedChatRoom != null) {
                        updateChatRoom();
                    }
                } else {
                    ChatRoomMethods.deleteChatRoom(rid);
                }
            }

            @Override
            public void onCompleted() {
            }
        });
    }

    /**
     * Picks the character whose icon goes with the room. For "tell" it is each participant whose
     * cid differs from the user's own, and for "party" it is the icon's character only when
     * icon.no is 0 and icon.cid is not empty. Otherwise a party room is shown with no character,
     * and other room types show nothing. Characters missing from the address book are fetched
     * first.
     */
    private void updateChatRoom() {
        switch (cachedChatRoom.type) {
            case "tell":
                for (ChatRoomDto.ChatRoomParticipant participant : cachedChatRoom.character) {
                    // A two-person room has one other participant, so the view normally receives a
                    // single showChatRoom call.
                    if (!participant.cid.equals(SightApplication.getInstance().getMyCharacterId())) {
                        AddressBookDto.Character cachedCharacter = AddressBookMethods.readCharacter(participant.cid);
                        if (cachedCharacter == null) {
                            loadUnregisteredChatRoomMember(participant.cid);
                        } else {
                            scheduleDetailView.showChatRoom(cachedChatRoom, cachedCharacter);
                        }
                    }
                }
                break;

            case "party":
                if (cachedChatRoom.icon.no == 0 && !cachedChatRoom.icon.cid.isEmpty()) {
                    AddressBookDto.Character cachedCharacter = AddressBookMethods.readCharacter(cachedChatRoom.icon.cid);
                    if (cachedCharacter != null) {
                        scheduleDetailView.showChatRoom(cachedChatRoom, cachedCharacter);
                    } else {
                        loadUnregisteredChatRoomMember(cachedChatRoom.icon.cid);
                    }
                } else {
                    scheduleDetailView.showChatRoom(cachedChatRoom, null);
                }
                break;
        }
    }

    /**
     * Fetches one character not in the address book and stores it in both the address book and the
     * character store. The room is then shown with the stored entry, which is null if nothing was
     * saved; on error the room is shown with no character.
     */
    private void loadUnregisteredChatRoomMember(final String cid) {
        Observable<Response<CharacterDto>> observable = ApiProvider.getCharacter(cid, null);
        ObservableFunctions.call(observable, new Subscriber<CharacterDto>() {
            @Override
            public void onNext(CharacterDto dto) {
                if (dto == null || dto.character == null) return;

                AddressBookMethods.saveCharacters(Collections.singletonList(dto.character));
                CharacterMethods.saveCharacters(Collections.singletonList(dto.character));
            }

            @Override
            public void onError(Throwable e) {
                scheduleDetailView.showChatRoom(cachedChatRoom, null);
            }

            @Override
            public void onCompleted() {
                AddressBookDto.Character cachedCharacter = AddressBookMethods.readCharacter(cid);
                scheduleDetailView.showChatRoom(cachedChatRoom, cachedCharacter);
            }
        });
    }

    /**
     * Builds the member list from the schedule's member cids. When every member is already in the
     * address book the sorted list is shown at once; otherwise the missing cids are fetched first
     * and rendering waits for that.
     */
    private void loadMembers() {
        List<String> cids = new ArrayList<>();
        if (cachedSchedule != null) {
            for (ScheduleDto.ScheduleMember member : cachedSchedule.characters) {
                cids.add(member.cid);
            }
        }
        // cachedMembers is replaced, not merged, so members removed from the schedule disappear on
        // the next call.
        cachedMembers = AddressBookMethods.readCharacters(cids);

        List<String> unregisteredMemberIds = new ArrayList<>();
        // For example, with schedule members a, b, c and an address book holding a and c,
        // cachedMembers is [a, c] and b is collected as unregistered.
        for (final ScheduleDto.ScheduleMember character : cachedSchedule.characters) {
            AddressBookDto.Character member = IterableUtils.find(cachedMembers, new Predicate<AddressBookDto.Character>() {
                @Override
                public boolean evaluate(AddressBookDto.Character object) {
                    return object.cid.equals(character.cid);
                }
            });
            if (member == null) {
                unregisteredMemberIds.add(character.cid);
            }
        }
        if (unregisteredMemberIds.isEmpty()) {
            AddressBookDao.sortCharacters(cachedMembers);
            scheduleDetailView.showMembers(cachedMembers);
        } else {
            loadUnregisteredMembers(unregisteredMemberIds);
        }
    }

    /**
     * Requests every missing character and combines the results through ObservableFunctions.zip.
     * Non-null results are saved to both stores. On completion the newly stored entries are
     * appended to cachedMembers, which is re-sorted and shown; on error only the members already
     * cached are shown.
     */
    private void loadUnregisteredMembers(final List<String> unregisteredMemberIds) {
        List<Observable<Response<CharacterDto>>> observableList = new ArrayList<>();
        for (String cid : unregisteredMemberIds) {
            observableList.add(ApiProvider.getCharacter(cid, null));
        }
        ObservableFunctions.zip(observableList, new Subscriber<List<CharacterDto>>() {
            @Override
            public void onNext(List<CharacterDto> dtoList) {
                List<CharacterDto.Character> characters = new ArrayList<>();
                for (CharacterDto characterDto : dtoList) {
                    // Null entries are skipped, so a character that could not be loaded is simply
                    // absent from the final list.
                    if (characterDto != null) {
                        characters.add(characterDto.character);
                    }
                }
                AddressBookMethods.saveCharacters(characters);
                CharacterMethods.saveCharacters(characters);
            }

            @Override
            public void onError(Throwable e) {
                scheduleDetailView.showMembers(cachedMembers);
            }

            @Override
            public void onCompleted() {
                List<AddressBookDto.Character> cachedNewCharacters = AddressBookMethods.readCharacters(unregisteredMemberIds);
                // Continuing the example, [a, c] becomes [a, c, b] here, and sortCharacters then
                // puts it in address-book order.
                cachedMembers.addAll(cachedNewCharacters);
                AddressBookDao.sortCharacters(cachedMembers);
                scheduleDetailView.showMembers(cachedMembers);
            }
        });
    }

    /**
     * Used after the address-book sync and after talk-room errors. It loads the room only for a
     * non-empty rid and the members only when the schedule has members.
     */
    private void loadShareRoomAndMembers() {
        if (cachedSchedule != null && cachedSchedule.rid != null && !cachedSchedule.rid.isEmpty()) {
            loadChatRoom(cachedSchedule.rid);
        }
        if (cachedSchedule != null && !cachedSchedule.characters.isEmpty()) {
            loadMembers();
        }
    }

    /**
     * Reconciles room and members after a refresh without refetching what has not changed. The
     * room reloads only when the schedule's rid differs from the cached room's rid: with no cached
     * room currentRid is "", so any non-empty rid loads, and rid "r2" against a cached "r1" also
     * loads. An empty or null rid clears the room.
     */
    private void updateShareRoomAndMembers() {
        if (cachedSchedule == null) return;

        // トークルーム
        final String currentRid = cachedChatRoom != null ? cachedChatRoom.rid : "";
        if (cachedSchedule.rid != null && !cachedSchedule.rid.equals("")) {
            if (!cachedSchedule.rid.equals(currentRid)) {
                loadChatRoom(cachedSchedule.rid);
            }
        } else {
            cachedChatRoom = null;
            scheduleDetailView.showChatRoom(null, null);
        }

        // メンバー
        boolean updateMembers = false;
        // Only a schedule member missing from cachedMembers triggers loadMembers; a member removed
        // from the schedule alone does not cause a reload here.
        for (final ScheduleDto.ScheduleMember member : cachedSchedule.characters) {
            int idx = IterableUtils.indexOf(cachedMembers, new Predicate<AddressBookDto.Character>() {
                @Override
                public boolean evaluate(AddressBookDto.Character object) {
                    return object.cid.equals(member.cid);
                }
            });
            if (idx == -1) {
                updateMembers = true;
                break;
            }
        }
        if (updateMembers) {
            loadMembers();
        }
    }

    @Override
    public void updateNotificationBadge(String sid) {
        if (NotificationBadgeMethods.isExistId(NotificationBadgeDto.TYPE_SCHEDULE, sid)) {
            NotificationBadgeMethods.decreaseCount(NotificationBadgeDto.TYPE_SCHEDULE, 1);
            NotificationBadgeMethods.removeBadgeId(NotificationBadgeDto.TYPE_SCHEDULE, sid);
        }
    }

    @Override
    public void updateMembers() {
        List<String> cids = new ArrayList<>();
        for (AddressBookDto.Character character : cachedMembers) {
            cids.add(character.cid);
        }
        List<AddressBookDto.Character> cachedCharacters = AddressBookMethods.readCharacters(cids);
        scheduleDetailView.showMembers(cachedCharacters);
    }

    @Override
    public void createTalkRoom(final AddressBookDto.Character character) {
        Observable<Response<ChatRoomDto>> observable = ApiProvider.postChatRoom(
                "tell",
                "",
                new ChatRoomDto.ChatRoomIcon(0, character.cid),
                0,
                Arrays.asList(SightApplication.getInstance().getMyCharacterId(), character.cid)
        );
        class Observer {
            public void run(final Observable<Response<ChatRoomDto>> observable) {
                scheduleDetailView.showOverlay(true);
                ObservableFunctions.call(observable, new Subscriber<ChatRoomDto>() {
                    @Override
                    public void onNext(ChatRoomDto dto) {
                        if (dto != null && !dto.room.isEmpty()) {
                            // The room screen opens only when the local save reports success, so
                            // the opened rid always exists in the local store.
                            if (ChatRoomMethods.saveChatRoom(dto.room.get(0))) {
                                scheduleDetailView.startTalkRoomActivity(dto.room.get(0).rid);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ErrorUtil.handleCreateTalkRoomError(scheduleDetailView, e, new ErrorUtil.OnErrorListener() {
                            @Override
                            public void onRetry() {
                                createTalkRoom(character);
                            }

                            @Override
                            public void onRecycle() {
                                run(observable);
                            }

                            @Override
                            public void onInternal() {}
                        }, new Subscriber<AddressBookDto>() {
                            @Override
                            public void onNext(AddressBookDto dto) {}

                            @Override
                            public void onError(Throwable e) {}

                            @Override
                            public void onCompleted() {
                                loadShareRoomAndMembers();
                            }
                        });
                    }

                    @Override
                    public void onCompleted() {
                        scheduleDetailView.hideOverlay();
                    }
                });
            }
        }
        new Observer().run(observable);
    }

    @Override
    public void setPushNotification(final String sid, final boolean enable) {
        Observable<Response<ScheduleNotificationDto>> observable = ApiProvider.setScheduleNotification(sid, enable);
        class Observer {
            public void run(final Observable<Response<ScheduleNotificationDto>> observable) {
                scheduleDetailView.showOverlay(true);
                ObservableFunctions.call(observable, new Subscriber<ScheduleNotificationDto>() {
                    @Override
                    public void onNext(ScheduleNotificationDto dto) {
                        if (dto == null || dto.schedule == null) return;

                        ScheduleMethods.updateLastViewed(sid, System.currentTimeMillis());
                        scheduleDetailView.updatePushNotification(dto.schedule.pushStatus);
                    }

                    @Override
                    public void onError(Throwable e) {
                        scheduleDetailView.hideOverlay();
                        scheduleDetailView.showErrorDialog(e, new ErrorUtil.OnErrorListener() {
                            @Override
                            public void onRetry() {
                                setPushNotification(sid, enable);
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
                    public void onCompleted() {
                        scheduleDetailView.hideOverlay();
                    }
                });
            }
        }
        new Observer().run(observable);
    }

    @Override
    public void toggleBlockStatus(final AddressBookDto.Character character) {
        Observable<Response<BlockListDto>> observable = character.isBlocked
                ? ApiProvider.deleteBlockList(Collections.singletonList(character.cid))
                : ApiProvider.postBlockList(Collections.singletonList(character.cid));
        class Observer {
            public void run(final Observable<Response<BlockListDto>> observable) {
                scheduleDetailView.showOverlay(true);
                ObservableFunctions.call(observable, new Subscriber<BlockListDto>() {
                    @Override
                    public void onNext(BlockListDto blockListDto) {
                        // For example, blocking cid "x" counts as saved only if the returned
                        // members contain "x", and unblocking "x" counts only if they do not.
                        boolean saved = blockListDto != null &&
                                (!character.isBlocked && blockListDto.members.contains(character.cid)
                                || character.isBlocked && !blockListDto.members.contains(character.cid));
                        // The member list is re-rendered only when the local address-book update
                        // also reports success.
                        boolean shouldUpdateMembers = saved && AddressBookMethods.setBlockStatus(character.cid, !character.isBlocked);

                        if (shouldUpdateMembers) {
                            List<String> cids = new ArrayList<>();
                            for (AddressBookDto.Character member : cachedMembers) {
                                cids.add(member.cid);
                            }
                            List<AddressBookDto.Character> cachedCharacters = AddressBookMethods.readCharacters(cids);
                            scheduleDetailView.showMembers(cachedCharacters);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        scheduleDetailView.hideOverlay();
                        scheduleDetailView.showErrorDialog(e, new ErrorUtil.OnErrorListener() {
                            @Override
                            public void onRetry() {
                                toggleBlockStatus(character);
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
                    public void onCompleted() {
                        scheduleDetailView.hideOverlay();
                    }
                });
            }
        }
        new Observer().run(observable);
    }

    @Override
    public void closeSchedules(final String parentSid, final String targetSid, final List<String> sids, final Boolean close) {
        Observable<Response<ScheduleDto.CloseResult>> observable = ApiProvider.closeSchedules(parentSid, sids, close);
        class Observer {
            public void run(final Observable<Response<ScheduleDto.CloseResult>> observable) {
                scheduleDetailView.showOverlay(true);
                ObservableFunctions.call(observable, new Subscriber<ScheduleDto.CloseResult>() {
                    @Override
                    public void onNext(ScheduleDto.CloseResult closeResult) {
                        if (closeResult != null && closeResult.schedules != null) {
                            ScheduleMethods.updateClosed(closeResult);
                        }
                        // Read back even when the result is empty, so the screen still matches the
                        // local store.
                        cachedSchedule = ScheduleMethods.readDetailSchedule(targetSid);
                        if (cachedSchedule != null) {
                            scheduleDetailView.showSchedule(cachedSchedule);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        scheduleDetailView.hideOverlay();
                        scheduleDetailView.showErrorDialog(e, new ErrorUtil.OnErrorListener() {
                            @Override
                            public void onRetry() {
                                closeSchedules(parentSid, targetSid, sids, close);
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
                    public void onCompleted() {
                        scheduleDetailView.hideOverlay();
                    }
                });
            }
        }
        new Observer().run(observable);
    }

    @Override
    public void cancelSchedules(final String parentSid, final String targetSid, final List<String> sids) {
        Observable<Response<ScheduleDto.CancelResult>> observable = ApiProvider.cancelSchedules(parentSid, sids);
        class Observer {
            public void run(final Observable<Response<ScheduleDto.CancelResult>> observable) {
                scheduleDetailView.showOverlay(true);
                ObservableFunctions.call(observable, new Subscriber<ScheduleDto.CancelResult>() {
                    @Override
                    public void onNext(ScheduleDto.CancelResult cancelResult) {
                        // Everything is skipped when parentSid or the schedule list is missing
                        // from the result, and the screen stays open.
                        if (cancelResult != null && cancelResult.parentSid != null && cancelResult.schedules != null) {
                            // 予定のアラーム設定解除
                            for (ScheduleDto.CanceledInfo info : cancelResult.schedules) {
                                if (ScheduleAlarmSettingMethods.readScheduleAlarmSetting(info.sid) != null) {
                                    ScheduleAlarmSettingMethods.deleteScheduleAlarmSetting(info.sid);
                                    AlarmUtil.cancelScheduleAlarm(context, info.sid);
                                }
                            }
                            ScheduleMethods.updateCanceled(cancelResult);
                            scheduleDetailView.returnToScheduleListActivity(false);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        scheduleDetailView.hideOverlay();
                        scheduleDetailView.showErrorDialog(e, new ErrorUtil.OnErrorListener() {
                            @Override
                            public void onRetry() {
                                cancelSchedules(parentSid, targetSid, sids);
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
                    public void onCompleted() {
                        scheduleDetailView.hideOverlay();
                    }
                });
            }
        }
        new Observer().run(observable);
    }

    @Override
    public void deleteSchedule(final String sid) {
        Observable<Response<Void>> observable = ApiProvider.deleteSchedule(sid);
        class Observer {
            public void run(final Observable<Response<Void>> observable) {
                scheduleDetailView.showOverlay(true);
                ObservableFunctions.call(observable, new Subscriber<Void>() {
                    @Override
                    public void onNext(Void aVoid) {
                        ScheduleAlarmSettingMethods.deleteScheduleAlarmSetting(sid);
                        AlarmUtil.cancelScheduleAlarm(context, sid);
                        scheduleDetailView.returnToScheduleListActivity(true);
                    }

                    @Override
                    public void onError(Throwable e) {
                        scheduleDetailView.hideOverlay();
                        scheduleDetailView.showErrorDialog(e, new ErrorUtil.OnErrorListener() {
                            @Override
                            public void onRetry() {
                                deleteSchedule(sid);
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
                    public void onCompleted() {
                        scheduleDetailView.hideOverlay();
                        if (NotificationBadgeMethods.isExistId(NotificationBadgeDto.TYPE_SCHEDULE, sid)) {
                            NotificationBadgeMethods.decreaseCount(NotificationBadgeDto.TYPE_SCHEDULE, 1);
                            NotificationBadgeMethods.removeBadgeId(NotificationBadgeDto.TYPE_SCHEDULE, sid);
                        }
                    }
                });
            }
        }
        new Observer().run(observable);
    }

    @Override
    public ScheduleAlarmSetting getCurrentScheduleAlarmSetting(String sid) {
        return ScheduleAlarmSettingMethods.readScheduleAlarmSetting(sid);
    }

    @Override
    public void setScheduleAlarmSetting(ScheduleDto.Schedule schedule, ScheduleAlarm scheduleAlarm) {
        ScheduleAlarmSetting scheduleAlarmSetting = new ScheduleAlarmSetting(schedule.sid, ScheduleUtil.calcAlarmFireAt(schedule.startTime, scheduleAlarm.key), scheduleAlarm.key);
        ScheduleAlarmSettingMethods.saveScheduleAlarmSetting(scheduleAlarmSetting);

        AlarmUtil.cancelScheduleAlarm(context, schedule.sid);

        scheduleDetailView.updateAlarmSettingDisplay();
    }

    /**
     * Checks a stored alarm against a freshly fetched schedule. Nothing happens when there is no
     * setting or its fire time is negative. A cancelled schedule loses its alarm, with a dialog
     * for non-hosts. When the start time implied by the stored fire time and key differs from the
     * new start time, the setting is moved or removed and the system alarm is cancelled.
     */
    private void handleScheduleAlarmDialog(ScheduleDto.Schedule schedule) {
        // Local に保存されている該予定のアラーム設定を取得
        ScheduleAlarmSetting scheduleAlarmSetting = ScheduleAlarmSettingMethods.readScheduleAlarmSetting(schedule.sid);

        // 該予定のアラーム設定済みなら
        if (scheduleAlarmSetting != null && scheduleAlarmSetting.fireDateTime >= 0) {
            // The host is the schedule's cid matching the user's own character id; a host never
            // gets these dialogs.
            boolean isHost = schedule.cid.equals(SightApplication.getInstance().getMyCharacterId());
            if (schedule.canceled) {
                // 予定のアラーム設定解除
                ScheduleAlarmSettingMethods.deleteScheduleAlarmSetting(schedule.sid);
                AlarmUtil.cancelScheduleAlarm(context, schedule.sid);
                // アラームキャンセルのダイアログ
                if (!isHost) {
                    scheduleDetailView.setAlarmCanceledDialogByScheduleCanceled(schedule);
                }
            } else {
                // 変更前のスタートタイムを計算
                Long prevStartTime = ScheduleUtil.calcStartTime(scheduleAlarmSetting.fireDateTime, scheduleAlarmSetting.alarmKey);
                // スタートタイムが変更されているか
                if (!schedule.startTime.equals(prevStartTime)) {
                    // The user's own member entry is looked up so a non-host's join value can
                    // decide whether the alarm is kept.
                    final ScheduleDto.ScheduleMember user = IterableUtils.find(schedule.characters, new Predicate<ScheduleDto.ScheduleMember>() {
                        @Override
                        public boolean evaluate(ScheduleDto.ScheduleMember object) {
                            return object.cid.equals(SightApplication.getInstance().getMyCharacterId());
                        }
                    });
                    // 主催者か
                    if (isHost) {
                        // 予定のアラーム設定変更
                        scheduleAlarmSetting.fireDateTime = ScheduleUtil.calcAlarmFireAt(schedule.startTime, scheduleAlarmSetting.alarmKey);
                        ScheduleAlarmSettingMethods.saveScheduleAlarmSetting(scheduleAlarmSetting);
                    } else {
                        // 過ぎてないか
                        boolean isFuture = (schedule.startTime >= Calendar.getInstance().getTimeInMillis() || prevStartTime >= Calendar.getInstance().getTimeInMillis());
                        // A join value of 1 moves the alarm to the new start time; any other value
                        // deletes the setting.
                        if (user.join == 1) {
                            // 予定のアラーム設定更新
                            scheduleAlarmSetting.fireDateTime = ScheduleUtil.calcAlarmFireAt(schedule.startTime, scheduleAlarmSetting.alarmKey);
                            ScheduleAlarmSettingMethods.saveScheduleAlarmSetting(scheduleAlarmSetting);
                            // アラーム変更のダイアログ（予定が過ぎていないときのみ）
                            if (isFuture) scheduleDetailView.setAlarmChangedDialogByTimeChanged(schedule);
                        } else {
                            // 予定のアラーム設定解除
                            ScheduleAlarmSettingMethods.deleteScheduleAlarmSetting(schedule.sid);
                            // アラームキャンセルのダイアログ（予定が過ぎていないときのみ）
                            if (isFuture) scheduleDetailView.setAlarmCanceledDialogByTimeChanged(schedule);
                        }
                    }
                    // 該予定のアラーム設定解除
                    AlarmUtil.cancelScheduleAlarm(context, schedule.sid);
                }
            }
        }
    }

    @Override
    public void setFavoriteStatus(final List<AddressBookDto.Character> characters, final boolean isFavorited) {
        if (characters != null && characters.size() > 0) {
            // キャラクターID
            List<String> charactersId = new ArrayList<>();
            for (AddressBookDto.Character character : characters) {
                charactersId.add(character.cid);
            }

            // お気に入り追加・削除のAPI
            Observable<Response<FavoriteListDto>> observableApi = isFavorited
                    ? ApiProvider.postFavoriteList(charactersId)
                    : ApiProvider.deleteFavoriteList(charactersId);
            class Observer {
                public void run(final Observable<Response<FavoriteListDto>> observable) {
                    scheduleDetailView.showOverlay(true);
                    ObservableFunctions.call(observable, new Subscriber<FavoriteListDto>() {
                        @Override
                        public void onCompleted() {
                            scheduleDetailView.hideOverlay();
                        }

                        @Override
                        public void onError(Throwable e) {
                            scheduleDetailView.hideOverlay();
                            scheduleDetailView.showErrorDialog(e, new ErrorUtil.OnErrorListener() {
                                @Override
                                public void onRetry() {
                                    setFavoriteStatus(characters, isFavorited);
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
                        public void onNext(FavoriteListDto dto) {
                            List<String> updatedIds = new ArrayList<>();
                            if (dto != null) {
                                for (String characterId : charactersId) {
                                    // For example, favoriting "a" and "b" when the response
                                    // members hold only "a" counts "a" alone; for removal, a cid
                                    // counts when it is absent from the response.
                                    boolean shouldUpdate = (isFavorited && dto.members.contains(characterId) || !isFavorited && !dto.members.contains(characterId))
                                            && AddressBookMethods.saveFavoriteStatus(characterId, isFavorited);
                                    if (shouldUpdate) {
                                        updatedIds.add(characterId);
                                    }
                                }
                                if (updatedIds.size() > 0) {
                                    List<String> cids = new ArrayList<>();
                                    for (AddressBookDto.Character character : cachedMembers) {
                                        cids.add(character.cid);
                                    }
                                    List<AddressBookDto.Character> cachedCharacters = AddressBookMethods.readCharacters(cids);
                                    scheduleDetailView.showMembers(cachedCharacters);

                                    if (updatedIds.size() > 0) {
                                        // The toast text is built from the first counted id only,
                                        // even when several characters changed.
                                        scheduleDetailView.showToast(ToastUtil.favoriteToastText(context, updatedIds.get(0), isFavorited), Toast.LENGTH_SHORT);
                                    }
                                }
                            }
                        }

                    });
                }
            }
            new Observer().run(observableApi);
        }
    }

}
