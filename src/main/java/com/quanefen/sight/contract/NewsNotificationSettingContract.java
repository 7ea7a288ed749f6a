/*
 * Pairs a settings screen that shows a NewsNotificationSettingModel with actions that prepare it
 * and update the setting from a number string plus a list of int refs to remove.
 */
package com.quanefen.sight.contract;

import com.quanefen.sight.model.NewsNotificationSettingModel;

import java.util.List;

public interface NewsNotificationSettingContract {
    interface View extends BaseContract.View {
        void updateDisplay(NewsNotificationSettingModel categories);

        void returnToSettingActivity();
    }

    interface UserActions extends BaseContract.UserActions {
        void prepare();

        void updateNewsNotificationSetting(String number, List<Integer> refsToRemove);
    }
}
