/*
 * Declares the service usage contract. UserActions loads the currency status and the birth date.
 * View shows the status, and opens either a currency shop with a BirthDate or age verification.
 */
package com.quanefen.sight.contract;

import com.quanefen.sight.dto.BirthDateDto;
import com.quanefen.sight.dto.CurrencyStatusDto;

public interface ServiceUsageContract {
    interface View extends BaseContract.View {
        void showCurrencyStatus(CurrencyStatusDto currencyStatus);

        void startCurrencyShopActivity(BirthDateDto.BirthDate birthDate);

        void startAgeVerificationActivity();
    }

    interface UserActions extends BaseContract.UserActions {
        void loadCurrencyStatus();

        void loadBirthDate();
    }
}
