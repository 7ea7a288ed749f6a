/*
 * Declares both sides of the chat room screen: UserActions covers loading, sending and resending
 * messages, polling, paging older and newer messages, hiding and deleting messages, blocking,
 * push-notification switches and leaving a group; View covers showing the room, its messages and
 * members, progress bars and network toasts. Both sides also inherit the base and favorite
 * contracts, so implementations supply loading, warning and error-dialog handling and favorite
 * toggling too. Some operations appear on both sides, such as updateMessagesOnPush, and
 * hideMessage and deleteMessage with onHideMessage and onDeleteMessage. sendMessage returns a
 * boolean, while resendMessage returns nothing.
 */
package com.quanefen.sight.contract;

import com.quanefen.sight.dto.AddressBookDto;
import com.quanefen.sight.dto.ChatRoomDto;
import com.quanefen.sight.dto.MessageListDto;
import com.quanefen.sight.dto.request.MessageRequest;
import com.quanefen.sight.model.ChatSendModel;
import com.quanefen.sight.model.MessageListModel;

import java.util.List;

/**
 * チャットルーム関連の契約インターフェース。
 */
public interface ChatRoomContract {

    /**
     * ユーザーが実行する処理のインターフェース。
     */
    interface UserActions extends BaseContract.UserActions, FavoriteContract.UserActions {

        /**
         * チャットルームを読み込みます。
         */
        void prepare();

        /**
         * メッセージを送信します。
         *
         * @param kind    メッセージの種類
         * @param content メッセージの内容
         * @param chatSendInfo 送信中メッセージ
         */
        boolean sendMessage(int kind, int position, MessageRequest.SendMessageData content, ChatSendModel.ChatSendInfo chatSendInfo);

        /**
         * メッセージを再送信します。
         *
         * @param kind    メッセージの種類
         * @param content メッセージの内容
         * @param chatSendInfo 送信中メッセージ
         */
        void resendMessage(int kind, int position, MessageRequest.SendMessageData content, ChatSendModel.ChatSendInfo chatSendInfo);

        /**
         * TALKルームを生成します
         */
        void createTalkRoom(AddressBookDto.Character character);

        /**
         * キャラクターの状態 ブロック <-> 解除を切り替える
         *
         * @param character
         */
        void toggleBlockStatus(AddressBookDto.Character character);

        /**
         * メッセージをポーリングします。
         */
        void startPolling();

        /**
         * メッセージのポーリングを停止します。
         */
        void stopPolling();

        /**
         * 前のメッセージを取得します。
         */
        void loadPrevMessages();
        /**
         * 後のメッセージを取得します。
         */
        void loadNextMessages();

        /**
         * チャットメッセージをサーバーから削除する
         *
         * @param messageId
         */
        void deleteChatSendMessage(String messageId);

        /**
         * 更新カウントを取得する
         *
         * @return
         */
        int getUpdateCount();

        /**
         * メッセージを非表示にする
         */
        void hideMessage(MessageListDto.Message message);

        /**
         * メッセージを削除する
         */
        void deleteMessage(MessageListDto.Message message);

        /**
         * アドレス帳更新
         */
        void refreshAddressBook();

        /**
         * プッシュ通知が来た場合のメッセージリスト更新
         */
        void updateMessagesOnPush();

        /**
         * プッシュ通知の有効或いは無効を設定
         */
        void setPushNotification(boolean checked);

        /**
         * プッシュ通知（バックグラウンド用）の有効或いは無効を設定
         */
        void setPushNotificationOnBackground(boolean checked);

        /**
         * バッジ数更新
         */
        void updateNotificationBadge();

        /**
         * グループチャットから脱退する
         */
        void leaveChatRoom();
    }

    /**
     * ビューのインターフェース。
     */
    interface View extends BaseContract.View, FavoriteContract.View {

        /**
         * チャットルーム情報を表示します。
         *
         * @param chatRoom チャットルーム情報
         */
        void setChatRoom(ChatRoomDto.ChatRoom chatRoom);

        /**
         * メッセージを表示します。
         *
         * @param messages メッセージ
         * @param chatRoomId チャットルームID
         */
        void showMessages(List<MessageListModel.MessageListGroupItem> messages, String chatRoomId);

        /**
         * 参加者を表示します。
         *
         * @param members 参加者
         */
        void setMembers(List<AddressBookDto.Character> members);

        /**
         * TALKルーム画面を開きます。
         *
         * @param chatRoomId
         */
        void startTalkRoomActivity(String chatRoomId);

        /**
         * 前のメッセージの表示を更新する
         */
        void setPrevProgressBarVisibility(int visibility);

        /**
         * 後のメッセージの表示を更新する
         */
        void setNextProgressBarVisibility(int visibility);

        /***
         * ネットワーク状態をトースト表示する
         */
        void showNetworkStatus(int stringId);

        /**
         * メッセージの数を制限する
         */
        void onLimitDisplayTempMessages();

        /**
         * Takes no arguments and returns nothing. Unlike startTalkRoomActivity it carries no chat
         * room ID, so the implementation alone decides which list screen to show.
         */
        void returnToChatRoomList();

        /**
         * 送信中リスト保持する
         */
        void setChatInfoMap(List<ChatSendModel.ChatSendInfo> list);

        /**
         * スケジュールリマインダーがセットされていたら通知を取消する
         */
        void hideScheduleReminder();

        /**
         * プッシュ通知が来た場合のメッセージ表示を更新する
         */
        void updateMessagesOnPush();

        /**
         * プッシュ通知の有効状態
         */
        void updatePushNotification(boolean checked);

        /**
         * メッセージを非表示にする
         */
        void onHideMessage(MessageListDto.Message message);

        /**
         * メッセージを削除する
         */
        void onDeleteMessage(MessageListDto.Message message);

        /**
         * サウンドエフェクト用
         */
        void soundEffectPlayback();

        /**
         * Despite the "is" prefix, this returns nothing and queries nothing. It is a callback: the
         * hidden state of the first message arrives as the checked argument.
         */
        void isFirstMessageHidden(boolean checked);

        /**
         * 新しい参加者が加わった事をチャットメッセージとして表示する
         * @param name
         */
        void showNewParticipantDialog(String name);
    }
}
