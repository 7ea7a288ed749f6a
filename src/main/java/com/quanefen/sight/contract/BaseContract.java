package com.quanefen.sight.contract;

import com.quanefen.sight.view.util.ErrorUtil;

import java.util.List;
import java.util.Map;

/**
 * 基本的なビュー／コントローラーの契約インターフェース
 */
public interface BaseContract {

    /**
     * ユーザが実行する処理の基本インターフェース
     */
    interface UserActions {
    }

    /**
     * ビューの基本インターフェース
     */
    interface View {

        /**
         * ローディングビューを表示します。
         */
        void showLoadingView();

        /**
         * ローディングビューを非表示にします。
         */
        void hideLoadingView();

        /**
         * プログレスバーを表示します。
         */
        void showProgressBar();

        /**
         * プログレスバーを非表示にします。
         */
        void hideProgressBar();

        /**
         * Toastを表示します。
         *
         * @param message Toastに表示するメッセージ
         * @param duration Toastの表示時間
         */
        void showToast(String message, int duration);

        /**
         * Warningを表示します。
         *
         * @param message Warningに表示するメッセージ
         * @param onClickListener リトライ用のリスナー
         */
        void showWarning(String message, android.view.View.OnClickListener onClickListener);

        /**
         * Warningを表示します。
         *
         * @param message Warningに表示するメッセージ
         * @param errorMap サーバーが返却したエラーコードのマップ
         * @param onClickListener リトライ用のリスナー
         */
        void showWarning(String message, Map<String, List<String>> errorMap, android.view.View.OnClickListener onClickListener);

        /**
         * Warningを非表示にします。
         */
        void hideWarning();

        /**
         * オーバーレイを表示します。
         *
         * @param shouldAnimate アニメーションする場合はtrue
         */
        void showOverlay(boolean shouldAnimate);

        /**
         * オーバーレイを非表示にします。
         */
        void hideOverlay();

        /**
         * エラーダイアログを表示します。
         *
         * @param throwable エラーコードを抜き出す例外
         * @param onErrorListener ボタンタップ時のリスナー
         */
        void showErrorDialog(Throwable throwable, ErrorUtil.OnErrorListener onErrorListener);

        /**
         * エラーダイアログを表示します。
         *
         * @param throwable エラーコードを抜き出す例外
         */
        void showErrorDialog(Throwable throwable);

        /**
         * エラーダイアログを表示します。
         *
         * @param errorMessage エラーメッセージ
         * @param onErrorListener ボタンタップ時のリスナー
         */
        void showErrorDialog(String errorMessage, ErrorUtil.OnErrorListener onErrorListener);

        /**
         * エラーダイアログを表示します。
         *
         * @param errorMessage エラーメッセージ
         * @param errorList    エラーリスト
         * @param onErrorListener ボタンタップ時のリスナー
         */
        void showErrorDialog(String errorMessage, Map<String,List<String>> errorList, ErrorUtil.OnErrorListener onErrorListener);
    }
}
