package com.quanefen.sight.view.util;

/**
 * アドレス帳関連のユーティリティー
 */
public class AddressBookUtil {

    /**
     * アドレス帳イベントリスナ
     */
    public interface AddressBookEventListener {
        /**
         * アドレス帳セクションの状態をセットする。(展開状態/折りたたみ状態)
         * @param categoryIdx	カテゴリー番号
         * @param sectionKey	セクションキー
         * @param status		アドレス帳セクションの状態
         */
        void setAddressBookSection(int categoryIdx, String sectionKey, boolean status);

        /**
         * アドレス帳セクションの表示状態を返す。(展開中/折りたたみ中)
         * @param categoryIdx	カテゴリー番号
         * @param sectionKey	セクションキー
         * @return boolean		アドレス帳セクションの表示状態
         */
        boolean isSectionStatus(int categoryIdx, String sectionKey);
    }
}
