/*
 * Loads the blocked characters from the local database in a background task and passes the list to
 * the view when the task finishes. The task is registered with the task manager before it is
 * executed, as in AddressBookPresenter.
 */
package com.quanefen.sight.presenter;

import com.quanefen.sight.common.TaskManager;
import com.quanefen.sight.contract.BlackListContract;
import com.quanefen.sight.db.Task;
import com.quanefen.sight.db.methods.AddressBookMethods;
import com.quanefen.sight.dto.AddressBookDto;

import java.util.List;

public class BlackListPresenter implements BlackListContract.UserActions {

    private final BlackListContract.View blackListView;
    private final TaskManager taskManager;

    public BlackListPresenter(BlackListContract.View blackListView, TaskManager taskManager) {
        this.blackListView = blackListView;
        this.taskManager = taskManager;
    }

    /**
     * Each call starts a new read, so calling it again refreshes the list; it makes no network
     * request and shows no overlay.
     */
    @Override
    public void prepare() {
        Task task = new Task<>(new Task.Steps<Void, Void, List<AddressBookDto.Character>>() {

            @Override
            public void onPreExecute() {
            }

            @Override
            public List<AddressBookDto.Character> doInBackground(Void... params) {
                List<AddressBookDto.Character> characters = AddressBookMethods.readBlackList();
                return characters;
            }

            @Override
            public void onPostExecute(List<AddressBookDto.Character> blackList) {
                blackListView.showBlackList(blackList);
            }
        });

        taskManager.addTask(task);
        task.execute(new Void[0]);
    }

}
