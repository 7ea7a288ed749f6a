package com.quanefen.sight.contract;

import com.quanefen.sight.dto.BirthDateDto;
import com.quanefen.sight.model.BillingLimitsModel;

import java.util.List;

/**
 * 年齢認証関連の契約インターフェース。
 */
public interface AgeVerificationContract {

    /**
     * ユーザーが実行する処理のインターフェース。
     */
    interface UserActions extends BaseContract.UserActions {

        /**
         * 課金制限量を取得します。
         */
        void loadBillingLimits();

        /**
         * 生年月日を登録します。
         *
         * @param year  year
         * @param month month
         */
        void registerBirthDate(int year, int month);
    }

    /**
     * ビューのインターフェース。
     */
    interface View extends BaseContract.View {

        /**
         * 課金制限量を設定します。
         *
         * @param billingLimits 課金制限量
         */
        void setBillingLimits(List<BillingLimitsModel.BillingLimits> billingLimits);

        /**
         * コインショップActivityを開始します。
         *
         * @param birthDate 生年月日
         */
        void startCurrencyShopActivity(BirthDateDto.BirthDate birthDate);
    }
}
