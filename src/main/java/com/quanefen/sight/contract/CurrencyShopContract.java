/*
 * Declares the coin shop screen's contract. UserActions prepares the screen, loads the billing
 * amount, starts a purchase and finishes pending payments, either all of an Inventory at once or
 * one Purchase with its PurchaseInfo and product. View shows the products with a currency flag,
 * billing-limit and purchase-limit dialogs, the coin balance and the completed purchase. It can
 * also show dialogs about pending purchases found in an Inventory.
 */
package com.quanefen.sight.contract;

import com.quanefen.sight.dto.CurrencyStatusDto;
import com.quanefen.sight.dto.FinishPurchaseDto;
import com.quanefen.sight.model.BillingLimitsModel;
import com.quanefen.sight.model.ProductListModel;
import com.quanefen.sight.model.PurchaseInfo;
import com.quanefen.sight.service.util.IabHelper;
import com.quanefen.sight.service.util.Inventory;
import com.quanefen.sight.service.util.Purchase;

import java.util.List;

public interface CurrencyShopContract {

  interface UserActions extends BaseContract.UserActions {

    /**
     * 画面の初期化を行います。
     */
    void prepare();

    /**
     * Hands the IabHelper out to callers instead of wrapping each billing call in a UserActions
     * method.
     */
    IabHelper getIabHelper();

    /**
     * 未処理の購入情報を処理する
     */
    void finishPayments(final Inventory inventory);

    /**
     * 購入処理を終了します。
     *
     * @param purchase
     * @param purchaseInfo
     * @param uiProduct
     */
    void finishPayment(final Purchase purchase, final PurchaseInfo purchaseInfo, ProductListModel.UIProduct uiProduct);

    /**
     * コイン所持容量を取得します。
     */
    void loadBillingAmount();

    /**
     * Takes the same UIProduct type that showProducts lists and finishPayment receives, so a
     * product picked from the shown list can be passed through unchanged.
     */
    void purchase(ProductListModel.UIProduct uiProduct);

    void dispose();
  }

  /**
   * showExistingPurchasesDialog and showUnprocessedPurchaseDialog take exactly the arguments of
   * finishPayments and finishPayment, so a confirmed dialog can hand its arguments straight back
   * to UserActions.
   */
  interface View extends BaseContract.View {

    /**
     * ProductListを表示します。
     *
     * @param products ProductList
     */
    void showProducts(List<ProductListModel.UIProduct> products, boolean isCurrencySight);

    /**
     * 課金上限金額設定を表示します。
     *
     * @param deposit
     */
    void showBillingLimitsDialog(int deposit);

    /**
     * コイン所持上限
     */
    void showPurchaseLimitDialog();

    /**
     * 課金制限量を設定します。
     *
     * @param billingLimits 課金制限量
     */
    void setBillingLimits(List<BillingLimitsModel.BillingLimits> billingLimits);

    /**
     * 精算完了時の処理
     */
    void onPurchaseComplete(FinishPurchaseDto result);

    /**
     * 未処理の購入があったことをユーザーに知らせます。
     *
     * @param inventory
     */
    void showExistingPurchasesDialog(final Inventory inventory);

    /**
     * 未処理の購入を処理しますか?というダイアログを表示します。
     *
     * @param purchase
     * @param purchaseInfo
     * @param uiProduct
     */
    void showUnprocessedPurchaseDialog(final Purchase purchase, final PurchaseInfo purchaseInfo, ProductListModel.UIProduct uiProduct);

    /**
     * コイン所持数を表示します。
     *
     * @param coins MoogleCoinsDto。
     */
    void showCurrencyStatus(CurrencyStatusDto.MoogleCoins coins);
  }
}
