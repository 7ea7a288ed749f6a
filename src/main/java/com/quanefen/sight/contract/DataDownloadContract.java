package com.quanefen.sight.contract;

import com.quanefen.sight.dto.LoginCharacterDto;
import com.quanefen.sight.model.ResourceDownloadParams;
import com.velrizo.sdk.common.IGHomeApi;

/**
 * 初回起動時のデータダウンロード処理を提供します。
 */
public interface DataDownloadContract {

    /**
     * ユーザーが実行する処理のインターフェース。
     */
    interface UserActions extends BaseContract.UserActions {

        /**
         * 初回起動時のチェックを実行します。
         */
        void setup();

        /**
         * リソースのダウンロードを開始します。
         */
        void startResourceDownload(ResourceDownloadParams params);

        /**
         * 端末トークンの更新を開始します。
         *
         * @param gameToken ゲーム取得時のgameToken
         */
        void updateToken(String gameToken);

        /**
         * 住所録を読み込みます。
         */
        void loadAddressBook();

        /**
         * キャラクターを読み込みます。
         */
        void loadCharacter();
    }

    /**
     * ビューのインターフェース。
     */
    interface View extends BaseContract.View {

        /**
         * ログインを開始します。
         */
        void commenceLogin();

        /**
         * ゲーム用トークンを取得するためにログインします。
         */
        void gHomeLogin(final IGHomeApi.Callback callback);

        /**
         * キャラクター選択Activityを開始します。
         */
        void selectCharacter();

        /**
         * 次の画面を開始します。
         */
        void startNextActivity();

        /**
         * リソースのダウンロードを開始します。
         */
        void startResourceDownload(ResourceDownloadParams resourceDownloadParams);

        /**
         * リソースのダウンロード及び更新の完了を通知します。
         */
        void onUpdateComplete();

        /**
         * ダウンロードの進捗状況を表示します。
         *
         * @param progress  ダウンロードの進捗
         * @param totalSize リソースの合計サイズ
         */
        void setDownloadProgress(int progress, int totalSize);

        /**
         * ダウンロードの進捗バー自体の非表示／表示を切り替えます。
         *
         * @param visibility View.VISIBLEまたはView.GONE
         */
        void setDownloadViewVisibility(int visibility);

        /**
         * アプリの更新の進捗状況を表示します。
         *
         * @param progress アプリ更新の進捗状況。
         */
        void setUpdateProgress(int progress);

        /**
         * キャラクターを表示します。
         *
         * @param dto キャラクター
         */
        void showCharacter(LoginCharacterDto dto);
    }
}
