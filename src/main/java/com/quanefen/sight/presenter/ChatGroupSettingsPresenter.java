/*
 * Drives the chat group settings screen by loading existing room or participant data and sending
 * create and update requests for chat rooms. prepare stores the room id and character ids, then
 * picks one of three paths: load a saved room, load the participant characters, or show empty
 * settings. Local loads run as Task objects that are registered with the task manager and then
 * executed, and their results go to the view. Each network action shows an overlay, calls the API
 * through ObservableFunctions.call, saves or updates the room locally on success and navigates. On
 * error the user can retry, which builds a new request, or recycle, which re-subscribes the same
 * observable.
 */
package com.quanefen.sight.presenter;

import com.quanefen.sight.SightApplication;
import com.quanefen.sight.api.ApiProvider;
import com.quanefen.sight.common.TaskManager;
import com.quanefen.sight.contract.ChatGroupSettingsContract;
import com.quanefen.sight.db.Task;
import com.quanefen.sight.db.methods.AddressBookMethods;
import com.quanefen.sight.db.methods.ChatRoomMethods;
import com.quanefen.sight.dto.AddressBookDto;
import com.quanefen.sight.dto.ChatRoomDto;
import com.quanefen.sight.dto.common.ObservableFunctions;
import com.quanefen.sight.model.ChatRoomIconSettingModel;
import com.quanefen.sight.view.util.ErrorUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;

public class ChatGroupSettingsPresenter implements ChatGroupSettingsContract.UserActions {

    private final ChatGroupSettingsContract.View chatGroupSettingsView;
    private final TaskManager taskManager;

    /**
     * Starts empty and is replaced by whatever prepare receives, null included; the talk-room
     * error path reads it to reload participants.
     */
    private List<String> cids = new ArrayList<>();
    private ChatRoomDto.ChatRoom chatRoom;

    private String rid;

    public ChatGroupSettingsPresenter(ChatGroupSettingsContract.View chatGroupSettingsView, TaskManager taskManager) {
        this.chatGroupSettingsView = chatGroupSettingsView;
        this.taskManager = taskManager;
    }

    private void loadParticipants(final List<String> cids) {
        // onPreExecute shows the progress bar, doInBackground reads the characters for the given
        // ids, and onPostExecute hides the bar and passes the list to the view.
        Task task = new Task<>(new Task.Steps<Void, Void, List<AddressBookDto.Character>>() {
            @Override
            public void onPreExecute() {
                chatGroupSettingsView.showProgressBar();
            }

            @Override
            public List<AddressBookDto.Character> doInBackground(Void... params) {
                return AddressBookMethods.readCharacters(cids);
            }

            @Override
            public void onPostExecute(List<AddressBookDto.Character> result) {
                chatGroupSettingsView.hideProgressBar();
                chatGroupSettingsView.showParticipants(result);
            }
        });
        // The task is handed to the task manager before execute starts it, the same order
        // loadChatRoom uses.
        taskManager.addTask(task);
        task.execute(new Void[0]);
    }

    private void loadChatRoom(final String rid) {
        // Same three-step Task shape as loadParticipants, but it reads one room by id and then
        // picks which kind of icon to show.
        Task task = new Task<>(new Task.Steps<Void, Void, ChatRoomDto.ChatRoom>() {
            @Override
            public void onPreExecute() {
                chatGroupSettingsView.showProgressBar();
            }

            @Override
            public ChatRoomDto.ChatRoom doInBackground(Void... params) {
                return ChatRoomMethods.readChatRoom(rid);
            }

            @Override
            public void onPostExecute(ChatRoomDto.ChatRoom result) {
                chatGroupSettingsView.hideProgressBar();
                chatGroupSettingsView.showChatRoom(result);
                // A non-empty icon cid means a character icon, so that character is read and shown
                // with its name and portrait, which fall back to empty strings if no character is
                // found. An empty cid, for example "", means the numeric icon.no is shown as a
                // category icon.
                if (!result.icon.cid.isEmpty()) {
                    AddressBookDto.Character character = AddressBookMethods.readCharacter(result.icon.cid);
                    String name = character != null ? character.name : "";
                    String portrait = character != null ? character.portrait : "";
                    chatGroupSettingsView.showCharacterIcon(
                            new ChatRoomIconSettingModel.CharacterIcon(result.icon.cid, name, portrait)
                    );
                } else {
                    chatGroupSettingsView.showCategoryIcon(result.icon.no);
                }
            }
        });
        taskManager.addTask(task);
        task.execute(new Void[0]);
    }

    @Override
    public void prepare(String rid, List<String> cids) {
        this.rid = rid;
        this.cids = cids;
        // rid takes precedence: prepare("r1", [a, b]) loads only the room, prepare(null, [a, b])
        // loads the two characters, and prepare("", []) shows blank settings.
        if (rid != null && !rid.isEmpty()) {
            loadChatRoom(rid);
        } else if (cids != null && !cids.isEmpty()) {
            loadParticipants(cids);
        } else {
            chatGroupSettingsView.showChatGroupSettings();
        }
    }

    @Override
    public void createTalkRoom(final AddressBookDto.Character character) {
        // Builds a one-to-one "tell" room with an empty name, icon number 0 pointing at the
        // partner's cid, background 0, and two members: the current user's character id and the
        // partner's cid.
        final Observable<Response<ChatRoomDto>> request = ApiProvider.postChatRoom(
                "tell", "", new ChatRoomDto.ChatRoomIcon(0, character.cid), 0,
                Arrays.asList(SightApplication.getInstance().getMyCharacterId(), character.cid));
        // Local class so the same request can be re-subscribed on recycle
        class Observer {
            public void run(final Observable<Response<ChatRoomDto>> observable) {
                chatGroupSettingsView.showOverlay(true);
                ObservableFunctions.call(observable, new Subscriber<ChatRoomDto>() {
                    @Override
                    public void onCompleted() {
                        chatGroupSettingsView.hideOverlay();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors go to ErrorUtil with a listener and an extra subscriber, and that
                        // subscriber's onCompleted reloads the participants from the cids field.
                        ErrorUtil.handleCreateTalkRoomError(chatGroupSettingsView, e, new ErrorUtil.OnErrorListener() {
                            @Override
                            public void onRetry() {
                                // Retry calls createTalkRoom again, so a brand-new request
                                // observable is built.
                                createTalkRoom(character);
                            }

                            @Override
                            public void onRecycle() {
                                // Recycle re-runs the original observable through the same local
                                // class instead of creating a new request.
                                Observer.this.run(observable);
                            }

                            @Override
                            public void onInternal() {
                            }
                        }, new Subscriber<AddressBookDto>() {
                            @Override
                            public void onCompleted() {
                                loadParticipants(cids);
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
                        // Only the first returned room is saved and opened; a null response or an
                        // empty room list leads to no navigation.
                        if (chatRoomDto != null && !chatRoomDto.room.isEmpty()) {
                            ChatRoomMethods.saveChatRoom(chatRoomDto.room.get(0));
                            chatGroupSettingsView.startTalkRoomActivity(chatRoomDto.room.get(0).rid);
                        }
                    }
                });
            }
        }
        // Starts the first attempt; later attempts come only from the retry or recycle callbacks.
        new Observer().run(request);
    }

    @Override
    public void createGroupChat(final String name, final ChatRoomDto.ChatRoomIcon icon, final Integer background, final List<String> members) {
        // Group rooms use the "party" type with the caller's name, icon, background and member
        // list passed through unchanged.
        final Observable<Response<ChatRoomDto>> request = ApiProvider.postChatRoom("party", name, icon, background, members);
        class Observer {
            public void run(final Observable<Response<ChatRoomDto>> observable) {
                chatGroupSettingsView.showOverlay(true);
                ObservableFunctions.call(observable, new Subscriber<ChatRoomDto>() {
                    @Override
                    public void onCompleted() {
                        chatGroupSettingsView.hideOverlay();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The overlay is hidden before the error dialog opens, so the dialog is
                        // not covered while the user chooses retry or recycle.
                        chatGroupSettingsView.hideOverlay();
                        chatGroupSettingsView.showErrorDialog(e, new ErrorUtil.OnErrorListener() {
                            @Override
                            public void onRetry() {
                                // Retry re-enters createGroupChat with the same captured
                                // arguments, which builds and subscribes a fresh request.
                                createGroupChat(name, icon, background, members);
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
                    public void onNext(ChatRoomDto chatRoomDto) {
                        // As with talk rooms, only the first room in the response is stored
                        // locally before the group chat screen opens with its rid.
                        if (chatRoomDto != null && !chatRoomDto.room.isEmpty()) {
                            ChatRoomMethods.saveChatRoom(chatRoomDto.room.get(0));
                            chatGroupSettingsView.startGroupChatActivity(chatRoomDto.room.get(0).rid);
                        }
                    }
                });
            }
        }
        new Observer().run(request);
    }

    @Override
    public void changeSettings(final String rid, final String name, final ChatRoomDto.ChatRoomIcon icon, final Integer background) {
        // The update call returns no body, so its success is only signalled through onNext with a
        // Void value.
        final Observable<Response<Void>> request = ApiProvider.updateChatGroupSettings(rid, name, icon, background);
        class Observer {
            public void run(final Observable<Response<Void>> observable) {
                chatGroupSettingsView.showOverlay(true);
                ObservableFunctions.call(observable, new Subscriber<Void>() {
                    @Override
                    public void onCompleted() {
                        chatGroupSettingsView.hideOverlay();
                    }

                    @Override
                    public void onError(Throwable e) {
                        chatGroupSettingsView.hideOverlay();
                        // Same retry and recycle choice as createGroupChat: retry rebuilds the
                        // update request, recycle re-subscribes this one.
                        chatGroupSettingsView.showErrorDialog(e, new ErrorUtil.OnErrorListener() {
                            @Override
                            public void onRetry() {
                                changeSettings(rid, name, icon, background);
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
                        // Once the server accepts the change, the same values are written to the
                        // local room, and the screen returns to the group chat only if that local
                        // update reports success.
                        if (ChatRoomMethods.updateSettings(rid, name, icon, background)) {
                            chatGroupSettingsView.returnToGroupChatActivity();
                        }
                    }
                });
            }
        }
        new Observer().run(request);
    }
}
