/*
 * Pairs a View that shows an AddressBookModel with actions that prepare it and also inherit
 * AddressBookSectionContract.UserActions.
 */
package com.quanefen.sight.contract;

import com.quanefen.sight.model.AddressBookModel;

public interface ScheduleMemberSelectContract {
    interface View extends BaseContract.View {
        void showAddressBook(AddressBookModel addressBook);
    }

    interface UserActions extends BaseContract.UserActions, AddressBookSectionContract.UserActions {
        void prepare();
    }
}
