package com.quanefen.sight.common.webview;

/**
 * アナリティクスタグクラス
 */
public class AnalyticsTags {

    // エラーコード
    public static final String ERROR_DIALOG_CODE = "Error_Dialog_Code";
    // スタンプ送信インデックス
    public static final String CHAT_SEND_STAMP = "Chat_Send_Stamp";
    // 定型文送信インデックス
    public static final String CHAT_SEND_QUOTE = "Chat_Send_Quote";
    // テキスト送信
    public static final String CHAT_SEND_TEXT = "Chat_Send_Text";
    // ポイント所持数
    public static final String POINT_GET_NUM = "Point_Get_Num";
    // コイン所持数
    public static final String COIN_GET_NUM = "Coin_Get_Num";
    // ポイントマーケット購入（ポイント）
    public static final String POINT_PAID_MARKET_BUY = "Point_Paid_Market_Buy";
    // ポイントマーケット購入（コイン）
    public static final String COIN_PAID_MARKET_BUY = "Coin_Paid_Market_Buy";
    // ポイントマーケット出品（ポイント）
    public static final String POINT_PAID_MARKET_SELL_ADD = "Point_Paid_Market_Sell_Add";
    // ポイントマーケット出品（コイン）
    public static final String COIN_PAID_MARKET_SELL_ADD = "Coin_Paid_Market_Sell_Add";
    // ポイントマーケット出品内容変更（ポイント）
    public static final String POINT_PAID_MARKET_SELL_CHANGE = "Point_Paid_Market_Sell_Change";
    // ポイントマーケット出品内容変更（コイン）
    public static final String COIN_PAID_MARKET_SELL_CHANGE = "Coin_Paid_Market_Sell_Change";

    /**
     * クラスを初期化します。
     */
    public AnalyticsTags() {
    }
}
