/*
 * Presents the address book for choosing schedule members: prepare reads the address book on a
 * background Task registered with the TaskManager and hands the result to the view. Per-section
 * item selections are kept by an AddressBookSectionPresenter, whose section state is seeded from
 * stored section status at construction and read again after each load.
 */
package com.quanefen.sight.presenter;

import com.quanefen.sight.common.TaskManager;
import com.quanefen.sight.contract.ScheduleMemberSelectContract;
import com.quanefen.sight.db.Task;
import com.quanefen.sight.db.methods.AddressBookMethods;
import com.quanefen.sight.model.AddressBookModel;

public class ScheduleMemberSelectPresenter implements ScheduleMemberSelectContract.UserActions {
    private final ScheduleMemberSelectContract.View scheduleMemberSelectView;

    private final TaskManager taskManager;
    private final AddressBookSectionPresenter addressBookSection;

    public ScheduleMemberSelectPresenter(ScheduleMemberSelectContract.View view, TaskManager taskManager) {
        scheduleMemberSelectView = view;
        this.taskManager = taskManager;
        addressBookSection = new AddressBookSectionPresenter();
        // Seeding here lets getSelection and saveSelection work before prepare's load has
        // finished.
        addressBookSection.setAddressBookSection(AddressBookMethods.getSectionStatus());
    }

    @Override
    public void prepare() {
        Task<Void, Void, AddressBookModel> loadAddressBook = new Task<>(new Task.Steps<Void, Void, AddressBookModel>() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public AddressBookModel doInBackground(Void... params) {
                return AddressBookMethods.readAddressBook();
            }

            @Override
            public void onPostExecute(AddressBookModel result) {
                scheduleMemberSelectView.showAddressBook(result);
                // Section status is read again after the view is given the fresh address book.
                addressBookSection.setAddressBookSection(AddressBookMethods.getSectionStatus());
            }
        });
        // The task is handed to the TaskManager before it starts executing.
        taskManager.addTask(loadAddressBook);
        loadAddressBook.execute();
    }

    @Override
    public boolean getSelection(int sectionIndex, String itemId) {
        // Selection state lives in addressBookSection; this presenter only forwards calls to it.
        return addressBookSection.getSelection(sectionIndex, itemId);
    }

    @Override
    public void saveSelection(int sectionIndex, String itemId, boolean selection) {
        addressBookSection.saveSelection(sectionIndex, itemId, selection);
    }
}
