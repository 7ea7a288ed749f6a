/*
 * Pairs a View that shows share option groups and receives an AddressBookModel with an action
 * prepared from an Android Context and a list of filtered ids.
 */
package com.quanefen.sight.contract;

import android.content.Context;

import com.quanefen.sight.model.AddressBookModel;
import com.quanefen.sight.model.ScheduleShareOptionSelectModel;

import java.util.List;

public interface ScheduleShareOptionSelectContract {
    interface View extends BaseContract.View {
        void showShareOptionGroups(List<ScheduleShareOptionSelectModel.ShareOptionGroupItem> data);

        void setAddressBook(AddressBookModel addressBook);
    }

    interface UserActions extends BaseContract.UserActions {
        void prepare(Context context, List<String> filteredId);
    }
}
