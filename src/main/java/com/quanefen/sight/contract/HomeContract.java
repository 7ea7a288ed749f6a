package com.quanefen.sight.contract;

import com.quanefen.sight.dto.BirthDateDto;
import com.quanefen.sight.dto.CharacterWorldDto;
import com.quanefen.sight.dto.CurrencyStatusDto;
import com.quanefen.sight.dto.NewsNotificationDto;
import com.quanefen.sight.dto.NotificationBadgeDto;
import com.quanefen.sight.dto.OnlineCharactersDto;
import com.quanefen.sight.dto.common.ApiException;
import com.quanefen.sight.dto.external.LodestoneNews;
import com.quanefen.sight.view.util.ErrorUtil;

import java.util.List;

/**
 * ホーム画面関連の契約インターフェース。
 */
public interface HomeContract {

    /**
     * ユーザーが実行する処理のインターフェース。
     */
    interface UserActions extends BaseContract.UserActions {

        /**
         * ログイン状態の確認
         */
        void checkLoginStatus();

        /**
         * 画面の初期化を行います。
         */
        void prepare();

        /**
         * ZIPのバージョン確認を行います。
         */
        void checkZipVersion();

        /**
         * スマホアプリのバージョン確認を行います。
         */
        void checkAppVersion();

        /**
         * キャラクターのワールド情報を読み込みます。
         */
        void loadCharacterWorlds();

        /**
         * アイテムを読み込みます。
         */
        void loadItems();

        /**
         * 生年月日登録情報の取得を行います。
         */
        void loadBirthDate();

        /**
         * オンラインキャラクターを読み込みします
         */
        void loadOnlineCharacter(boolean forceReload);

        /**
         * オンラインステータスの設定を行います
         */
        void setVisibleOnlineStatus(int visibleOnlineStatus);

        /**
         * 通知バッジ状況取得
         */
        void getNotificationBadgeCount();

        /**
         * プッシュ通知により更新があったバッジを更新する
         */
        void updateNotificationBadgesOnPush();

        /**
         * プッシュ通知によりお知らせが来た場合に通知の有無とリスト内容の更新
         */
        void updateNewsNotificationOnPush();
    }

    /**
     * ビューのインターフェース。
     */
    interface View extends BaseContract.View {

        /**
         * バージョン確認の結果を処理します。
         *
         * @param type バージョンチェック種別
         */
        void handleVersionCheckResult(String type, boolean requiresUpdate);

        /**
         * バージョンチェック失敗ダイアログを出す
         */
        void showVersionCheckFailedDialog();

        /**
         * コイン所持状況を表示します。
         */
        void showCurrencyStatus(CurrencyStatusDto currencyStatusDto);

        /**
         * ログインワールドの状態を表示します。
         *
         * @param characterWorldDto
         * @param loginTime
         */
        void showLoginWorldStatus(CharacterWorldDto characterWorldDto, long loginTime);

        /**
         * ロードストーンのお知らせ表示を更新します。
         *
         * @param lodestoneNews
         */
        void updateLodestoneNews(LodestoneNews.Info lodestoneNews);

        /**
         * オンライン状態の告知を表示します。
         */
        void showAnnounceOnlineStatus();

        /**
         * ゲームログインダイアログを閉じます。
         */
        void hideGameLoginDialog();

        /**
         * ログインステータス情報の更新
         */
        void onLoginStatusChanged(CharacterWorldDto characterWorldDto, long loginTime);

        /**
         * ログイン状態取得時のエラー
         *
         * @param loginStatusCode
         */
        void handleLoadLoginStatusError(int loginStatusCode, long loadTime);

        /**
         * お知らせの更新アイコンを設定します。
         */
        void setNewsUpdateIcon(int status);

        /**
         * 各種通知バッジ更新する
         * @param badges
         */
        void setNotificationBadges(NotificationBadgeDto.BadgeCount badges);

        /**
         * プッシュ通知により更新があったバッジを更新する
         */
        void updateNotificationBadgesOnPush();

        /**
         * 支払い処理が失敗した際の処理
         */
        void handlePaymentProcessFailed(BirthDateDto birthDate);

        /**
         * 支払い処理失敗を表示するダイアログ
         */
        void showPaymentProcessFailedDialog();

        /**
         * お知らせ通知のダイアログ表示
         */
        void showNewsNotificationsDialog(List<NewsNotificationDto> newLodestoneList);

        /**
         * プッシュ通知によりお知らせが来た場合に通知の有無とリスト内容の更新
         */
        void updateNewsNotificationOnPush();

        /**
         * アイテム取得結果を処理します。
         */
        void handleItemsResult(boolean displayBuddy);

        /**
         * アイテム取得エラーを処理します。
         */
        void handleItemsError(Throwable throwable, ErrorUtil.OnErrorListener onErrorListener);

        /**
         * ビジビリティを切り替えた後の処理
         */
        void showVisibleOnlineStatus(int visibleOnlineStatus);

        /**
         * オンラインキャラクターを表示します。
         */
        void showOnlineCharacter(OnlineCharactersDto onlineCharacters);

        /**
         * ネットワーク状態をトースト表示する
         */
        void showNetworkStatus(int stringId);

        /**
         * ゲームログインダイアログを表示します。
         *
         * @param autoLogin
         */
        void showGameLoginDialog(Boolean autoLogin);

        /**
         * ゲームログアウトの確認ダイアログを表示します。
         */
        void showConfirmGameLogoutDialog();

        /**
         * ログアウトさせないためのダイアログ
         * @param exception
         * @param onErrorListener
         */
        void showDisallowGameLogoutDialog(ApiException exception, ErrorUtil.OnErrorListener onErrorListener);

        /**
         * 獲得通知ダイアログを表示します。
         * @param amount
         */
        void showAcquireKupoNutsDialog(int amount);
    }
}
