package com.quanefen.sight.contract;

import com.quanefen.sight.dto.AddressBookDto;

import java.util.List;

/**
 * 参加者一覧関連の契約インターフェース。
 */
public interface ChatGroupParticipantListContract {

    /**
     * ユーザーが実行する処理のインターフェース。
     */
    interface UserActions extends BaseContract.UserActions, FavoriteContract.UserActions {

        /**
         * ブロックリストを設定します
         */
        void prepare();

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
    }

    /**
     * ビューのインターフェース。
     */
    interface View extends BaseContract.View, FavoriteContract.View {

        /**
         * 参加者を表示します。
         *
         * @param participants 参加者
         */
        void showParticipants(List<AddressBookDto.Character> participants);

        /**
         * ブロックリスト設定済みの参加者を表示します。
         *
         * @param participants 参加者
         * @param blockList    ブロックリスト
         */
        void showParticipants(
                List<AddressBookDto.Character> participants,
                List<String> blockList);

        /**
         * TALKルーム画面を開きます。
         *
         * @param chatRoomId
         */
        void startTalkRoomActivity(String chatRoomId);
    }
}
