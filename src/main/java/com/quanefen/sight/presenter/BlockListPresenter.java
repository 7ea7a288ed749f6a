/*
 * Shows the block list kept in the local database and unblocks one or several characters through
 * the API, keeping local block flags in step with the server. prepare reads the list on a Task
 * registered with the TaskManager. Each release subscribes to a delete request under an overlay
 * and writes the new status locally only for cids the reply no longer lists. It then rereads and
 * redraws the whole list. Error dialogs offer retry, which starts again from the public method,
 * and recycle, which subscribes to the same observable again.
 */
package com.quanefen.sight.presenter;

import com.quanefen.sight.api.ApiProvider;
import com.quanefen.sight.common.TaskManager;
import com.quanefen.sight.contract.BlockListContract;
import com.quanefen.sight.db.Task;
import com.quanefen.sight.db.methods.AddressBookMethods;
import com.quanefen.sight.dto.AddressBookDto;
import com.quanefen.sight.dto.BlockListDto;
import com.quanefen.sight.dto.common.ObservableFunctions;
import com.quanefen.sight.view.util.ErrorUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;

public class BlockListPresenter implements BlockListContract.UserActions {
    private final BlockListContract.View blockListView;
    private final TaskManager taskManager;

    public BlockListPresenter(BlockListContract.View view, TaskManager taskManager) {
        this.blockListView = view;
        this.taskManager = taskManager;
    }

    @Override
    public void prepare() {
        // The database read runs in doInBackground, and only its result reaches the view, in
        // onPostExecute; onPreExecute has nothing to do here.
        Task task = new Task<Void, Void, List<AddressBookDto.Character>>(new Task.Steps<Void, Void, List<AddressBookDto.Character>>() {
            @Override
            public void onPreExecute() {}

            @Override
            public List<AddressBookDto.Character> doInBackground(Void... voids) {
                return AddressBookMethods.readBlockList();
            }

            @Override
            public void onPostExecute(List<AddressBookDto.Character> characters) {
                blockListView.showBlockList(characters);
            }
        });
        taskManager.addTask(task);
        task.execute(new Void[0]);
    }

    @Override
    public void releaseCharacter(final AddressBookDto.Character character) {
        // Built once, outside the anonymous object, so onRecycle can subscribe to this same
        // observable again; onRetry instead calls releaseCharacter, which asks ApiProvider for a
        // request anew.
        final Observable<Response<BlockListDto>> request = ApiProvider.deleteBlockList(Collections.singletonList(character.cid));
        // The anonymous object only gives the subscription a named run method that the error
        // listener can call back into.
        new Object() {
            public void run(final Observable<Response<BlockListDto>> observable) {
                // Raised before subscribing and cleared in onCompleted or in onError, whichever
                // ends the stream.
                blockListView.showOverlay(true);
                ObservableFunctions.call(observable, new Subscriber<BlockListDto>() {
                    @Override
                    public void onCompleted() {
                        blockListView.hideOverlay();
                    }

                    @Override
                    public void onError(Throwable e) {
                        blockListView.hideOverlay();
                        blockListView.showErrorDialog(e, new ErrorUtil.OnErrorListener() {
                            @Override
                            public void onRetry() {
                                releaseCharacter(character);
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
                        boolean isSucceeded;
                        // True only when a reply arrived, its members no longer hold this cid, and
                        // setBlockStatus then returns true; because of short-circuiting, the
                        // database is not touched while the server still lists the character.
                        isSucceeded = !(blockListDto == null || blockListDto.members.contains(character.cid)) && AddressBookMethods.setBlockStatus(character.cid, false);
                        if (isSucceeded) {
                            // The whole list is reread rather than one row removed, so the view
                            // matches what the database now holds.
                            List<AddressBookDto.Character> blockList = AddressBookMethods.readBlockList();
                            blockListView.showBlockList(blockList);
                        }
                    }
                });
            }
        }.run(request);
    }

    @Override
    public void releaseCharacters(final List<AddressBookDto.Character> characters) {
        final List<String> cids = new ArrayList<>();
        for (AddressBookDto.Character character : characters) {
            cids.add(character.cid);
        }
        final Observable<Response<BlockListDto>> request = ApiProvider.deleteBlockList(cids);
        new Object() {
            public void run(final Observable<Response<BlockListDto>> observable) {
                blockListView.showOverlay(true);
                ObservableFunctions.call(observable, new Subscriber<BlockListDto>() {
                    @Override
                    public void onCompleted() {
                        blockListView.hideOverlay();
                    }

                    @Override
                    public void onError(Throwable e) {
                        blockListView.hideOverlay();
                        blockListView.showErrorDialog(e, new ErrorUtil.OnErrorListener() {
                            @Override
                            public void onRetry() {
                                releaseCharacters(characters);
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
                        int updateCounter = 0;
                        if (blockListDto != null) {
                            List<String> releasedCids = new ArrayList<>();
                            // Keeps only the cids the server no longer lists. Example: cids [a, b,
                            // c] with members [b] gives releasedCids [a, c], and
                            // setBlockStatus([a, c], false) returns the count stored in
                            // updateCounter.
                            for (String cid : cids) {
                                if (!blockListDto.members.contains(cid)) {
                                    releasedCids.add(cid);
                                }
                            }
                            if (!releasedCids.isEmpty()) {
                                updateCounter = AddressBookMethods.setBlockStatus(releasedCids, false);
                            }
                        }
                        // Stays 0 for a null reply or when nothing was released; any positive
                        // count, even from a partial release, redraws the list.
                        if (updateCounter > 0) {
                            List<AddressBookDto.Character> blockList = AddressBookMethods.readBlockList();
                            blockListView.showBlockList(blockList);
                        }
                    }
                });
            }
        }.run(request);
    }
}
