/*
 * Drives a schedule's member list screen by fetching the schedule from the API, saving it locally,
 * then building the view from local storage by joining the schedule's member ids with stored
 * address-book characters. Each user action (opening a one-to-one chat, toggling a block, setting
 * favorites) builds an API observable and passes it to the run method of an anonymous object, so
 * an error dialog's recycle option can resubscribe that same observable while retry rebuilds the
 * request from scratch. Block and favorite results are checked against the server's returned
 * member list and written locally before the view is refreshed. scheduleId is shared state set by
 * loadSchedule and read by later refreshes, so loadSchedule is expected to run first.
 */
package com.quanefen.sight.presenter;

import android.widget.Toast;

import com.quanefen.sight.SightApplication;
import com.quanefen.sight.api.AddressBookService;
import com.quanefen.sight.api.ApiProvider;
import com.quanefen.sight.api.ChatRoomService;
import com.quanefen.sight.api.ScheduleService;
import com.quanefen.sight.common.util.ToastUtil;
import com.quanefen.sight.contract.ScheduleMemberListContract;
import com.quanefen.sight.db.methods.AddressBookMethods;
import com.quanefen.sight.db.methods.ChatRoomMethods;
import com.quanefen.sight.db.methods.ScheduleMethods;
import com.quanefen.sight.dto.AddressBookDto;
import com.quanefen.sight.dto.BlockListDto;
import com.quanefen.sight.dto.ChatRoomDto;
import com.quanefen.sight.dto.FavoriteListDto;
import com.quanefen.sight.dto.ScheduleDto;
import com.quanefen.sight.dto.common.ObservableFunctions;
import com.quanefen.sight.model.ScheduleMemberListModel;
import com.quanefen.sight.view.util.ErrorUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;

public class ScheduleMemberListPresenter implements ScheduleMemberListContract.UserActions {
    private final ScheduleMemberListContract.View scheduleMemberListView;

    private final AddressBookService addressBookService;
    private final ChatRoomService chatRoomService;
    private final ScheduleService scheduleService;
    /**
     * Assigned only in loadSchedule; toggleBlockStatus, setFavoriteStatus and the createTalkRoom
     * error path read it to refresh or reload the same schedule.
     */
    private String scheduleId;
    /**
     * Passed to the view on every refresh but only assigned, to a new empty list, after a
     * successful favorite change, so it is null until then.
     */
    private List<String> animationFavorite;

    public ScheduleMemberListPresenter(
            ScheduleMemberListContract.View view,
            AddressBookService addressBookService,
            ChatRoomService chatRoomService,
            ScheduleService scheduleService) {
        this.scheduleMemberListView = view;
        this.addressBookService = addressBookService;
        this.chatRoomService = chatRoomService;
        this.scheduleService = scheduleService;
    }

    @Override
    public void loadSchedule(final String sid) {
        // Remembered before the request so later actions can refresh this same schedule even if
        // this load fails.
        this.scheduleId = sid;
        final Observable<Response<ScheduleDto>> observable = ApiProvider.getSchedule(sid, null);
        // The anonymous object gives the request a named run method that onRecycle can call again
        // with the same observable, showing the progress bar again without building a new request.
        new Object() {
            public void run(final Observable<Response<ScheduleDto>> observer) {
                ScheduleMemberListPresenter.this.scheduleMemberListView.showProgressBar();
                ObservableFunctions.call(observer, new Subscriber<ScheduleDto>() {
                    @Override
                    public void onCompleted() {
                        // The view is built from what storage holds for sid rather than from the
                        // onNext value, so a response that was not saved still shows any earlier
                        // stored copy.
                        ScheduleMemberListPresenter.this.updateView(sid, false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A locally stored copy is shown even when the request fails; the error
                        // dialog appears only when nothing is stored for sid, because updateView
                        // then returns false.
                        if (!ScheduleMemberListPresenter.this.updateView(sid, false)) {
                            ScheduleMemberListPresenter.this.scheduleMemberListView.showErrorDialog(e, new ErrorUtil.OnErrorListener() {
                                @Override
                                public void onRetry() {
                                    // Retry goes back through loadSchedule and builds a fresh
                                    // observable, unlike onRecycle below, which resubscribes the
                                    // existing one.
                                    ScheduleMemberListPresenter.this.loadSchedule(sid);
                                }

                                @Override
                                public void onRecycle() {
                                    run(observer);
                                }

                                @Override
                                public void onInternal() {
                                }
                            });
                        }
                    }

                    @Override
                    public void onNext(ScheduleDto res) {
                        // Only responses carrying a schedule are saved; anything else leaves
                        // storage unchanged, and onCompleted then shows the older copy or nothing.
                        if (res != null && res.schedule != null) {
                            ScheduleMethods.saveSchedule(res);
                        }
                    }
                });
            }
        }.run(observable);
    }

    /**
     * Reads the stored schedule, collects its member cids in schedule order and loads the matching
     * address-book characters into one model. For example, a schedule with members "a" and "b"
     * yields readCharacters(["a", "b"]). hide true calls updateMembers, as used after block and
     * favorite changes; false calls showMembers, as on load. Returns false when no schedule is
     * stored for sid, leaving the caller to decide what to show.
     */
    private boolean updateView(String sid, boolean hide) {
        ScheduleDto.Schedule schedule = ScheduleMethods.readDetailSchedule(sid);
        if (schedule != null) {
            List<String> characters = new ArrayList<>();
            for (ScheduleDto.ScheduleMember user : schedule.characters) {
                characters.add(user.cid);
            }
            List<AddressBookDto.Character> members = AddressBookMethods.readCharacters(characters);
            ScheduleMemberListModel model = new ScheduleMemberListModel(schedule, members);
            if (hide) {
                this.scheduleMemberListView.updateMembers(model, this.animationFavorite);
            } else {
                this.scheduleMemberListView.showMembers(model, this.animationFavorite);
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void createTalkRoom(final AddressBookDto.Character user) {
        // Requests a "tell" room with an empty name, an icon built from the other user's cid, and
        // exactly two members: the current user's character id and the target's cid.
        final Observable<Response<ChatRoomDto>> observable =
                ApiProvider.postChatRoom("tell", "", new ChatRoomDto.ChatRoomIcon(0, user.cid), 0, Arrays.asList(SightApplication.getInstance().getMyCharacterId(), user.cid));
        new Object() {
            public void run(final Observable<Response<ChatRoomDto>> observer) {
                ScheduleMemberListPresenter.this.scheduleMemberListView.showOverlay(true);
                ObservableFunctions.call(observer, new Subscriber<ChatRoomDto>() {
                    @Override
                    public void onCompleted() {
                        ScheduleMemberListPresenter.this.scheduleMemberListView.hideOverlay();
                    }

                    @Override
                    public void onError(final Throwable e) {
                        // Error handling is delegated to ErrorUtil; the extra subscriber's
                        // onCompleted reloads the schedule from the server using the stored
                        // scheduleId, while its errors and values are ignored.
                        ErrorUtil.handleCreateTalkRoomError(ScheduleMemberListPresenter.this.scheduleMemberListView,
                                e,
                                new ErrorUtil.OnErrorListener() {
                                    @Override
                                    public void onRetry() {
                                        ScheduleMemberListPresenter.this.createTalkRoom(user);
                                    }

                                    @Override
                                    public void onRecycle() {
                                        run(observer);
                                    }

                                    @Override
                                    public void onInternal() {
                                    }
                                },
                                new Subscriber<AddressBookDto>() {
                                    @Override
                                    public void onCompleted() {
                                        loadSchedule(ScheduleMemberListPresenter.this.scheduleId);
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                    }

                                    @Override
                                    public void onNext(AddressBookDto res) {
                                    }
                                });
                    }

                    @Override
                    public void onNext(ChatRoomDto res) {
                        // Only the first returned room is saved and opened; an empty room list
                        // leaves the screen as it was, apart from the overlay being hidden on
                        // completion.
                        if (res != null && !res.room.isEmpty()) {
                            ChatRoomMethods.saveChatRoom(res.room.get(0));
                            ScheduleMemberListPresenter.this.scheduleMemberListView.startTalkRoomActivity(res.room.get(0).rid);
                        }
                    }
                });
            }
        }.run(observable);
    }

    @Override
    public void toggleBlockStatus(final AddressBookDto.Character character) {
        final Observable<Response<BlockListDto>> observable;
        // The current isBlocked flag decides the direction: a blocked character is removed from
        // the block list, otherwise it is added.
        if (character.isBlocked) {
            observable = ApiProvider.deleteBlockList(Collections.singletonList(character.cid));
        } else {
            observable = ApiProvider.postBlockList(Collections.singletonList(character.cid));
        }
        new Object() {
            public void run(final Observable<Response<BlockListDto>> observer) {
                ScheduleMemberListPresenter.this.scheduleMemberListView.showOverlay(true);
                ObservableFunctions.call(observer, new Subscriber<BlockListDto>() {
                    @Override
                    public void onCompleted() {
                        ScheduleMemberListPresenter.this.scheduleMemberListView.hideOverlay();
                    }

                    @Override
                    public void onError(final Throwable e) {
                        // The overlay is hidden here too because onCompleted is not called after
                        // onError.
                        ScheduleMemberListPresenter.this.scheduleMemberListView.hideOverlay();
                        ScheduleMemberListPresenter.this.scheduleMemberListView.showErrorDialog(e, new ErrorUtil.OnErrorListener() {
                            @Override
                            public void onRetry() {
                                ScheduleMemberListPresenter.this.toggleBlockStatus(character);
                            }

                            @Override
                            public void onRecycle() {
                                run(observer);
                            }

                            @Override
                            public void onInternal() {
                            }
                        });
                    }

                    @Override
                    public void onNext(BlockListDto res) {
                        boolean requestSucceed;
                        if (res == null) {
                            requestSucceed = false;
                        } else if (!character.isBlocked && res.members.contains(character.cid) || character.isBlocked && !res.members.contains(character.cid)) {
                            requestSucceed = AddressBookMethods.setBlockStatus(character.cid, !character.isBlocked);
                        } else {
                            requestSucceed = false;
                        }
                        if (requestSucceed) {
                            updateView(scheduleId, true);
                        }
                    }
                });
            }
        }.run(observable);
    }

    @Override
    public void setFavoriteStatus(final List<AddressBookDto.Character> characters, final boolean favorite) {
        // A null list returns at once, and an empty list also sends no request, so neither one
        // shows the overlay.
        if (characters == null) {
            return;
        }
        if (characters.size() > 0) {
            List<String> cids = new ArrayList<>();
            for (AddressBookDto.Character character : characters) {
                cids.add(character.cid);
            }
            final Observable<Response<FavoriteListDto>> observable;
            if (favorite) {
                observable = ApiProvider.postFavoriteList(cids);
            } else {
                observable = ApiProvider.deleteFavoriteList(cids);
            }
            new Object() {
                public void run(final Observable<Response<FavoriteListDto>> observer) {
                    ScheduleMemberListPresenter.this.scheduleMemberListView.showOverlay(true);
                    ObservableFunctions.call(observer, new Subscriber<FavoriteListDto>() {
                        @Override
                        public void onCompleted() {
                            ScheduleMemberListPresenter.this.scheduleMemberListView.hideOverlay();
                        }

                        @Override
                        public void onError(final Throwable e) {
                            ScheduleMemberListPresenter.this.scheduleMemberListView.hideOverlay();
                            ScheduleMemberListPresenter.this.scheduleMemberListView.showErrorDialog(e, new ErrorUtil.OnErrorListener() {
                                @Override
                                public void onRetry() {
                                    ScheduleMemberListPresenter.this.setFavoriteStatus(characters, favorite);
                                }

                                @Override
                                public void onRecycle() {
                                    run(observer);
                                }

                                @Override
                                public void onInternal() {
                                }
                            });
                        }

                        @Override
                        public void onNext(FavoriteListDto res) {
                            // Collects the cids whose server state matches the request and whose
                            // local save succeeded. For example, favoriting ["a", "b"] with a
                            // response listing only "a" saves and collects just "a".
                            List<String> newFavorite = new ArrayList<>();
                            if (res != null) {
                                for (String cid : cids) {
                                    if ((favorite && res.members.contains(cid) || !favorite && !res.members.contains(cid)) && AddressBookMethods.saveFavoriteStatus(cid, favorite)) {
                                        newFavorite.add(cid);
                                    }
                                }
                                // No refresh or toast happens unless at least one cid was
                                // confirmed and saved.
                                if (newFavorite.size() > 0) {
                                    updateView(scheduleId, true);
                                    if (newFavorite.size() > 0) {
                                        // The toast text is built from the first confirmed cid
                                        // only, even when several changed.
                                        ScheduleMemberListPresenter.this.scheduleMemberListView.showToast(ToastUtil.favoriteToastText(SightApplication.getInstance().getApplicationContext(), newFavorite.get(0), favorite), Toast.LENGTH_SHORT);
                                    }
                                    // Reset after updateView, so the refresh just above still
                                    // passed the previous value of animationFavorite.
                                    animationFavorite = new ArrayList<>();
                                }
                            }
                        }
                    });
                }
            }.run(observable);
        }
    }
}
