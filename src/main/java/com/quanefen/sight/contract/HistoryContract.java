package com.quanefen.sight.contract;

/**
 * 履歴画面関連の契約インターフェース。
 */
public interface HistoryContract {

  /**
   * ユーザーが実行する処理のインターフェース。
   */
  interface UserActions {
    /**
     * 詳細画面から端末保存データを削除する。
     *
     * @param tradeId 取引ID
     */
    void clickDataRemove(String tradeId);
  }

  /**
   * ビューのインターフェース。
   */
  interface View {
    /**
     * Called after the removal started by clickDataRemove has finished.
     */
    void showComplete();
  }
}
