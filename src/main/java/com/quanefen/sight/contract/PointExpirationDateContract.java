/*
 * Pairs a screen that shows expiration dates from a CurrencyStatusDto with an action that loads
 * that status.
 */
package com.quanefen.sight.contract;

import com.quanefen.sight.dto.CurrencyStatusDto;

public interface PointExpirationDateContract {
    interface View extends BaseContract.View {
        void showExpirationDates(CurrencyStatusDto currencyStatus);
    }

    interface UserActions extends BaseContract.UserActions {
        void loadCurrencyStatus();
    }
}
