/*
 * Backs the list of a chat group's participants, whose cids are fixed at construction. prepare
 * reads their address-book entries from the local database on a Task. The actions open a
 * one-to-one talk room with a participant, block or unblock one, or change favorites for several.
 * Each action sends one API request under an overlay, checks the server's reply against the
 * intended state, updates the local database only for cids that match, and rereads the
 * participants by participantIds to redraw. Error dialogs offer retry, which rebuilds the request,
 * and recycle, which subscribes to the same observable again.
 */
package com.quanefen.sight.presenter;

import android.widget.Toast;

import com.quanefen.sight.SightApplication;
import com.quanefen.sight.api.ApiProvider;
import com.quanefen.sight.common.TaskManager;
import com.quanefen.sight.common.util.ToastUtil;
import com.quanefen.sight.contract.ChatGroupParticipantListContract;
import com.quanefen.sight.db.Task;
import com.quanefen.sight.db.methods.AddressBookMethods;
import com.quanefen.sight.db.methods.ChatRoomMethods;
import com.quanefen.sight.dto.AddressBookDto;
import com.quanefen.sight.dto.BlockListDto;
import com.quanefen.sight.dto.ChatRoomDto;
import com.quanefen.sight.dto.FavoriteListDto;
import com.quanefen.sight.dto.common.ObservableFunctions;
import com.quanefen.sight.view.util.ErrorUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;

public class ChatGroupParticipantListPresenter implements ChatGroupParticipantListContract.UserActions {
    private final ChatGroupParticipantListContract.View chatGroupParticipantListView;
    private final TaskManager taskManager;
    /**
     * The cids every reload reads from the database; the reference is stored as passed in, and
     * each redraw fetches participants for these ids.
     */
    private final List<String> participantIds;

    public ChatGroupParticipantListPresenter(ChatGroupParticipantListContract.View view, TaskManager taskManager, List<String> participantIds) {
        chatGroupParticipantListView = view;
        this.taskManager = taskManager;
        this.participantIds = participantIds;
    }

    /**
     * Called only from the Task's onPostExecute: it hides the progress bar that onPreExecute
     * showed, then shows the participants.
     */
    private void updateView(List<AddressBookDto.Character> participants) {
        chatGroupParticipantListView.hideProgressBar();
        chatGroupParticipantListView.showParticipants(participants);
    }

    @Override
    public void prepare() {
        // The read runs in doInBackground, away from the view callbacks; the task is added to the
        // TaskManager before execute is called.
        Task task = new Task<Void, Void, List<AddressBookDto.Character>>(new Task.Steps<Void, Void, List<AddressBookDto.Character>>() {
            @Override
            public void onPreExecute() {
                chatGroupParticipantListView.showProgressBar();
            }

            @Override
            public List<AddressBookDto.Character> doInBackground(Void... params) {
                return AddressBookMethods.readCharacters(participantIds);
            }

            @Override
            public void onPostExecute(List<AddressBookDto.Character> result) {
                updateView(result);
            }
        });
        taskManager.addTask(task);
        task.execute(new Void[0]);
    }

    @Override
    public void createTalkRoom(final AddressBookDto.Character character) {
        // Requests a "tell" room with an empty string, an icon built from 0 and the chosen cid, a
        // 0, and two members: the id from getMyCharacterId first, then the chosen character.
        final Observable<Response<ChatRoomDto>> request = ApiProvider.postChatRoom(
                "tell",
                "",
                new ChatRoomDto.ChatRoomIcon(0, character.cid),
                0,
                Arrays.asList(SightApplication.getInstance().getMyCharacterId(), character.cid)
        );
        new Object() {
            public void run(final Observable<Response<ChatRoomDto>> observable) {
                chatGroupParticipantListView.showOverlay(true);
                ObservableFunctions.call(observable, new Subscriber<ChatRoomDto>() {
                    @Override
                    public void onCompleted() {
                        chatGroupParticipantListView.hideOverlay();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Error handling is passed to ErrorUtil.handleCreateTalkRoomError with the
                        // view, the error, the usual retry/recycle listener and a Subscriber for
                        // an AddressBookDto; that subscriber's onCompleted calls prepare, so
                        // participants are reread from the database, while its onError and onNext
                        // do nothing.
                        ErrorUtil.handleCreateTalkRoomError(chatGroupParticipantListView, e, new ErrorUtil.OnErrorListener() {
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
                            public void onCompleted() {
                                prepare();
                            }

                            @Override
                            public void onError(Throwable e) {}

                            @Override
                            public void onNext(AddressBookDto addressBookDto) {}
                        });
                    }

                    @Override
                    public void onNext(ChatRoomDto chatRoomDto) {
                        // Only the first room in the reply is used: it is saved locally before its
                        // rid is handed to startTalkRoomActivity. A null reply or an empty room
                        // list leaves the view where it is.
                        if (chatRoomDto != null && !chatRoomDto.room.isEmpty()) {
                            ChatRoomMethods.saveChatRoom(chatRoomDto.room.get(0));
                            chatGroupParticipantListView.startTalkRoomActivity(chatRoomDto.room.get(0).rid);
                        }
                    }
                });
            }
        }.run(request);
    }

    @Override
    public void toggleBlockStatus(final AddressBookDto.Character character) {
        // A blocked character gets a delete request and an unblocked one a post request, so one
        // call flips the current state.
        final Observable<Response<BlockListDto>> request;
        if (character.isBlocked) {
            request = ApiProvider.deleteBlockList(Collections.singletonList(character.cid));
        } else {
            request = ApiProvider.postBlockList(Collections.singletonList(character.cid));
        }
        new Object() {
            public void run(final Observable<Response<BlockListDto>> observable) {
                // The overlay is cleared in onCompleted, or in onError before the dialog opens.
                chatGroupParticipantListView.showOverlay(true);
                ObservableFunctions.call(observable, new Subscriber<BlockListDto>() {
                    @Override
                    public void onCompleted() {
                        chatGroupParticipantListView.hideOverlay();
                    }

                    @Override
                    public void onError(Throwable e) {
                        chatGroupParticipantListView.hideOverlay();
                        chatGroupParticipantListView.showErrorDialog(e, new ErrorUtil.OnErrorListener() {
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
                    public void onNext(BlockListDto blockListDto) {
                        boolean isSucceeded = false;
                        if (blockListDto != null) {
                            // The server's member list must match the new state: after a post the
                            // cid must be present, and after a delete it must be absent. Example:
                            // isBlocked is false, so a post is sent; if members contain the cid,
                            // setBlockStatus(cid, true) is called, and if the cid is missing
                            // nothing is written and no redraw happens.
                            if (((!character.isBlocked && blockListDto.members.contains(character.cid)) ||
                                    (character.isBlocked && !blockListDto.members.contains(character.cid)))) {
                                isSucceeded = AddressBookMethods.setBlockStatus(character.cid, !character.isBlocked);
                            }
                        }
                        if (isSucceeded) {
                            // Rereads every participant rather than patching one entry, using the
                            // same participantIds as prepare.
                            List<AddressBookDto.Character> participants = AddressBookMethods.readCharacters(participantIds);
                            chatGroupParticipantListView.showParticipants(participants);
                        }
                    }
                });
            }
        }.run(request);
    }

    @Override
    public void setFavoriteStatus(final List<AddressBookDto.Character> characters, final boolean isFavorited) {
        // A null or empty list returns before any request or overlay, so nothing visible happens.
        if (characters == null || characters.size() <= 0) {
            return;
        }
        final List<String> charactersId = new ArrayList<>();
        for (AddressBookDto.Character character : characters) {
            charactersId.add(character.cid);
        }
        final Observable<Response<FavoriteListDto>> request;
        // isFavorited picks the direction: true adds the cids to favorites with a post, and false
        // removes them with a delete.
        if (isFavorited) {
            request = ApiProvider.postFavoriteList(charactersId);
        } else {
            request = ApiProvider.deleteFavoriteList(charactersId);
        }
        new Object() {
            public void run(final Observable<Response<FavoriteListDto>> observable) {
                chatGroupParticipantListView.showOverlay(true);
                ObservableFunctions.call(observable, new Subscriber<FavoriteListDto>() {
                    @Override
                    public void onCompleted() {
                        chatGroupParticipantListView.hideOverlay();
                    }

                    @Override
                    public void onError(Throwable e) {
                        chatGroupParticipantListView.hideOverlay();
                        chatGroupParticipantListView.showErrorDialog(e, new ErrorUtil.OnErrorListener() {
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
                        List<String> updatedCids = new ArrayList<>();
                        if (favoriteListDto != null) {
                            for (String cid : charactersId) {
                                // A cid is saved locally only when the reply agrees with the
                                // target state, and it is kept in updatedCids only if that save
                                // returns true. Example: cids [a, b, c], isFavorited true, members
                                // [a, c]: b is skipped, and if saving c fails, updatedCids is [a].
                                if ((isFavorited && favoriteListDto.members.contains(cid)) || (!isFavorited && !favoriteListDto.members.contains(cid))) {
                                    boolean isSucceeded = AddressBookMethods.saveFavoriteStatus(cid, isFavorited);
                                    if (isSucceeded) {
                                        updatedCids.add(cid);
                                    }
                                }
                            }
                            if (updatedCids.size() > 0) {
                                List<AddressBookDto.Character> participants = AddressBookMethods.readCharacters(participantIds);
                                // The updated cids are passed along with the reread participants,
                                // and the toast text is built from the first of them and the
                                // requested direction.
                                chatGroupParticipantListView.showParticipants(participants, updatedCids);

                                if (updatedCids.size() > 0) {
                                    chatGroupParticipantListView.showToast(ToastUtil.favoriteToastText(SightApplication.getInstance().getApplicationContext(), updatedCids.get(0), isFavorited), Toast.LENGTH_SHORT);
                                }
                            }
                        }
                    }
                });
            }
        }.run(request);
    }
}
