package com.quanefen.sight.contract;

import com.quanefen.sight.dto.AddressBookDto;

import java.util.List;

/**
 * お気に入り関連の契約インターフェース
 */
public interface FavoriteContract {

    /**
     * ユーザーが実行する処理のインターフェース
     */
    interface UserActions extends BaseContract.UserActions {

        /**
         * お気に入り状態を変更する
         *
         * @param characterList キャラクターリスト
         * @param isFavorite お気に入りに登録する場合true、解除する場合false
         */
        void setFavoriteStatus(List<AddressBookDto.Character> characterList, boolean isFavorite);
    }

    /**
     * ビューのインターフェース
     */
    interface View extends BaseContract.View {
    }
}
