package com.quanefen.sight.contract;

import com.quanefen.sight.dto.CurrencyHistoryDto;

import java.util.List;

/**
 * コイン取引履歴関連の契約インターフェース
 */
public interface CurrencyHistoryContract {

    /**
     * ユーザーが実行する処理のインターフェース
     */
    interface UserActions extends BaseContract.UserActions {

        /**
         * コイン取引履歴を取得する
         *
         * @param page 取得するページ番号
         */
        void loadCurrencyHistory(int page);
    }

    /**
     * ビューのインターフェース
     */
    interface View extends BaseContract.View {

        /**
         * コイン取引履歴一覧を表示する
         *
         * @param currencyHistoryList コイン取引履歴一覧
         * @param page 取得したページ数
         */
        void showCurrencyHistory(List<CurrencyHistoryDto.CurrencyHistory> currencyHistoryList, int page);

        /**
         * エラーを表示する
         *
         * @param errorCode
         */
        void showError(int errorCode);
    }
}
