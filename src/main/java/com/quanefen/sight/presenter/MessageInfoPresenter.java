/*
 * Presents the info screen for a chat message and its participants. prepare stores the participant
 * ids and reads the characters, the chat room and the parent message from the local database. The
 * later actions work the same way: createTalkRoom opens a one-to-one "tell" room, and the others
 * set block or favorite status. Each sends an API request and, when the server result matches the
 * intended change, updates the database. The participants are then re-read from the stored ids so
 * the view refreshes. Like the market presenter, each request is wrapped in a run method so an
 * error dialog can retry with a new request or resubscribe to the same one.
 */
package com.quanefen.sight.presenter;

import android.widget.Toast;

import com.quanefen.sight.SightApplication;
import com.quanefen.sight.api.AddressBookService;
import com.quanefen.sight.api.ApiProvider;
import com.quanefen.sight.api.ChatRoomService;
import com.quanefen.sight.common.util.ToastUtil;
import com.quanefen.sight.contract.MessageInfoContract;
import com.quanefen.sight.db.methods.AddressBookMethods;
import com.quanefen.sight.db.methods.ChatRoomMethods;
import com.quanefen.sight.db.methods.MessageMethods;
import com.quanefen.sight.dto.AddressBookDto;
import com.quanefen.sight.dto.BlockListDto;
import com.quanefen.sight.dto.ChatRoomDto;
import com.quanefen.sight.dto.FavoriteListDto;
import com.quanefen.sight.dto.MessageListDto;
import com.quanefen.sight.dto.common.ObservableFunctions;
import com.quanefen.sight.view.util.ErrorUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;

public class MessageInfoPresenter implements MessageInfoContract.UserActions {
    /**
     * Replaced by prepare and used by every later refresh; until prepare runs it is an empty list,
     * so refreshes return no characters.
     */
    private List<String> participantIds = new ArrayList<>();
    private final MessageInfoContract.View messageInfoView;
    private final AddressBookService addressBookService;
    private final ChatRoomService chatRoomService;

    public MessageInfoPresenter(MessageInfoContract.View messageInfoView, AddressBookService addressBookService, ChatRoomService chatRoomService) {
        this.messageInfoView = messageInfoView;
        this.addressBookService = addressBookService;
        this.chatRoomService = chatRoomService;
    }

    @Override
    public void prepare(List<String> participantIds, String chatRoomId, int parentSequence) {
        this.participantIds = participantIds;

        final List<AddressBookDto.Character> characterList = AddressBookMethods.readCharacters(participantIds);
        final ChatRoomDto.ChatRoom chatRoom = ChatRoomMethods.readChatRoom(chatRoomId);
        final MessageListDto.Message parentMessage = MessageMethods.readMessage(chatRoomId, parentSequence);

        messageInfoView.setInfo(characterList, chatRoom, parentMessage);
    }

    @Override
    public void createTalkRoom(final AddressBookDto.Character character) {
        // The room members are the current user's character id and the chosen character's cid. The
        // title is empty, the type is 0, and the icon uses number 0 with the chosen character's
        // cid.
        List<String> members = Arrays.asList(SightApplication.getInstance().getMyCharacterId(), character.cid);
        String title = "";
        Integer type = 0;
        Integer number = 0;

        ChatRoomDto.ChatRoomIcon icon = new ChatRoomDto.ChatRoomIcon(number, character.cid);
        final Observable<Response<ChatRoomDto>> observable = ApiProvider.postChatRoom("tell", title, icon, type, members);

        new Object() {
            public void run(final Observable<Response<ChatRoomDto>> observable) {
                messageInfoView.showOverlay(true);

                ObservableFunctions.call(observable, new Subscriber<ChatRoomDto>() {
                    @Override
                    public void onCompleted() {
                        messageInfoView.hideOverlay();
                    }

                    @Override
                    public void onError(final Throwable e) {
                        // Errors go to ErrorUtil.handleCreateTalkRoomError, which also receives a
                        // subscriber for fetching characters. When that fetch completes,
                        // participants are re-read from the database and pushed to the view.
                        ErrorUtil.handleCreateTalkRoomError(messageInfoView, e, new ErrorUtil.OnErrorListener() {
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
                                // do nothing.
                            }
                        }, new Subscriber<AddressBookDto>() {
                            @Override
                            public void onCompleted() {
                                // after character fetched
                                List<AddressBookDto.Character> characterList = AddressBookMethods.readCharacters(participantIds);
                                messageInfoView.updateParticipants(characterList);
                            }

                            @Override
                            public void onError(Throwable e) {
                            }

                            @Override
                            public void onNext(AddressBookDto addressBookDto) {
                                // Do nothing; characters are read from DB on onCompleted
                            }
                        });
                    }

                    @Override
                    public void onNext(ChatRoomDto chatRoomDto) {
                        // A null body or an empty room list does nothing. Otherwise the first room
                        // is saved locally and its rid opens the talk room.
                        if (chatRoomDto == null || chatRoomDto.room.isEmpty())
                            return;

                        ChatRoomMethods.saveChatRoom(chatRoomDto.room.get(0));
                        messageInfoView.startTalkRoomActivity(chatRoomDto.room.get(0).rid);
                    }
                });

            }
        }.run(observable);
    }

    @Override
    public void toggleBlockStatus(final AddressBookDto.Character character) {
        Observable<Response<BlockListDto>> observable;

        // The current isBlocked flag picks the request: a blocked character gets the delete call,
        // any other the post call, each with a single cid.
        if (character.isBlocked) {
            // unBlock
            observable = ApiProvider.deleteBlockList(Collections.singletonList(character.cid));
        } else {
            // block
            observable = ApiProvider.postBlockList(Collections.singletonList(character.cid));
        }

        final Observable<Response<BlockListDto>> finalObservable = observable;
        new Object() {
            public void run(final Observable<Response<BlockListDto>> observable) {
                messageInfoView.showOverlay(true);

                ObservableFunctions.call(observable, new Subscriber<BlockListDto>() {
                    @Override
                    public void onCompleted() {
                        messageInfoView.hideOverlay();
                    }

                    @Override
                    public void onError(Throwable e) {
                        messageInfoView.hideOverlay();
                        messageInfoView.showErrorDialog(e, new ErrorUtil.OnErrorListener() {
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
                    public void onNext(BlockListDto blockListDto) {
                        if (blockListDto == null)
                            return;

                        // check if result is as intended
                        boolean isBlocking = (!character.isBlocked && blockListDto.members.contains(character.cid));
                        boolean isUnBlocking = (character.isBlocked && !blockListDto.members.contains(character.cid));

                        // The local flag changes only when the returned member list matches the
                        // intent; because of short-circuiting, setBlockStatus is not called
                        // otherwise. Example: isBlocked false and members containing cid makes
                        // isBlocking true, so the status is set to true.
                        boolean result = (isBlocking || isUnBlocking) && AddressBookMethods.setBlockStatus(character.cid, !character.isBlocked);

                        if (result) {
                            final List<AddressBookDto.Character> characterList = AddressBookMethods.readCharacters(participantIds);
                            messageInfoView.updateParticipants(characterList);
                        }
                    }
                });
            }
        }.run(finalObservable);
    }

    @Override
    public void setFavoriteStatus(final List<AddressBookDto.Character> characters, final boolean isFavored) {
        // A null or empty list returns early without a request or overlay.
        if (characters == null || characters.size() <= 0)
            return;

        final List<String> charactersId = new ArrayList<>();

        for (AddressBookDto.Character character : characters) {
            charactersId.add(character.cid);
        }

        final Observable<Response<FavoriteListDto>> observable;

        if (isFavored) {
            observable = ApiProvider.postFavoriteList(charactersId);
        } else {
            observable = ApiProvider.deleteFavoriteList(charactersId);
        }

        new Object() {
            public void run(final Observable<Response<FavoriteListDto>> observable) {
                messageInfoView.showOverlay(true);

                ObservableFunctions.call(observable, new Subscriber<FavoriteListDto>() {
                    @Override
                    public void onCompleted() {
                        messageInfoView.hideOverlay();
                    }

                    @Override
                    public void onError(Throwable e) {
                        messageInfoView.hideOverlay();
                        messageInfoView.showErrorDialog(e, new ErrorUtil.OnErrorListener() {
                            @Override
                            public void onRetry() {
                                setFavoriteStatus(characters, isFavored);
                            }

                            @Override
                            public void onRecycle() {
                                run(observable);
                            }

                            @Override
                            public void onInternal() {
                                // Do nothing
                            }
                        });
                    }

                    @Override
                    public void onNext(FavoriteListDto favoriteListDto) {
                        // Collects only ids whose server result matches the request and whose
                        // local save succeeds. Example: favoriting A and B when the returned
                        // members hold only A saves A and skips B.
                        List<String> savedIds = new ArrayList<>();

                        if (favoriteListDto != null) {
                            for (String id : charactersId) {
                                // Check if result is same as intended
                                boolean isFavoriting = (isFavored && favoriteListDto.members.contains(id));
                                boolean isUnFavoriting = (!isFavored && !favoriteListDto.members.contains(id));

                                if ((isFavoriting || isUnFavoriting) && AddressBookMethods.saveFavoriteStatus(id, isFavored)) {
                                    savedIds.add(id);
                                }
                            }

                            // The view refreshes only if at least one id was saved. The toast text
                            // is built from the first saved id and the favorite direction.
                            if (savedIds.size() > 0) {
                                final List<AddressBookDto.Character> characters = AddressBookMethods.readCharacters(participantIds);
                                messageInfoView.updateParticipants(characters);

                                if (savedIds.size() > 0) {
                                    messageInfoView.showToast(ToastUtil.favoriteToastText(SightApplication.getInstance().getApplicationContext(), savedIds.get(0), isFavored), Toast.LENGTH_SHORT);
                                }
                            }
                        }
                    }
                });
            }
        }.run(observable);
    }
}
