package com.quanefen.sight.common;

/**
 * アプリケーション("ERROR_CODE")エラーコード総合管理クラス
 *
 * [エラーコード体系]
 * 共通エラーコードは"SERVER_ERROR"、独自エラーコードは"APP_ERROR"を先頭とする。
 *
 * [エラーコード種類]
 * アプリにて共通要素を持つものは、エラーコードの先頭に種類を表す単語を置く。
 *
 * "ANDROID_ERROR_" -> Androidのプラットフォーム依存エラー
 * "APP_ERROR_"     -> アプリ独自のエラー
 * "PAYMENT_"   -> プレミアムプラン支払い/未送信処理のエラー
 * "LOGIN_"     -> ログインIDに依存するエラー
 * "CHARACTER_" -> キャラクター情報に依存するエラー
 * "CHAT_"      -> チャットルーム情報に依存するエラー
 * "MARKET_"    -> マーケット情報に依存するエラー
 * "ITEM_"      -> アイテム情報に依存するエラー
 *
 */
public class AppDefineErrors {

    //****************************************************************
    // サーバサイドで発生するエラーコード
    //****************************************************************


    // アカウント(ログインID)が存在しません。
    public static final String SERVER_ERROR_ACCOUNT_INVALID = "SERVER_ERROR_ACCOUNT_INVALID";

    // チャットルームのメンバーではありません。
    public static final String SERVER_ERROR_API_CHAT_NOT_MEMBER = "SERVER_ERROR_API_CHAT_NOT_MEMBER";

    // サービスにアクセスできません。サービス停止時間を過ぎてから実行してください。
    public static final String SERVER_ERROR_APPSERVER_MAINTENANCE = "SERVER_ERROR_APPSERVER_MAINTENANCE";

    // キャラクターのブロック数が上限に達しています。これ以上ブロックできません。
    public static final String SERVER_ERROR_BLOCK_MEMBER_MAX = "SERVER_ERROR_BLOCK_MEMBER_MAX";

    // キャラクター情報が存在しません。
    public static final String SERVER_ERROR_CHARACTER_EMPTY = "SERVER_ERROR_CHARACTER_EMPTY";

    // 指定された対象のキャラクター情報が存在しません。該当キャラクターが削除された可能性があります。
    public static final String SERVER_ERROR_CHARACTER_DELETED = "SERVER_ERROR_CHARACTER_DELETED";

    // 対象キャラクターの情報が無効です。
    public static final String SERVER_ERROR_CHARACTER_INVALID = "SERVER_ERROR_CHARACTER_INVALID";

    // キャラクター改名チェック終了日以降のため、処理を終了します。
    public static final String SERVER_ERROR_CHARACTER_RENAME = "SERVER_ERROR_CHARACTER_RENAME";

    // 対象キャラクターが削除されました。
    public static final String SERVER_ERROR_CHARACTER_UNUSED = "SERVER_ERROR_CHARACTER_UNUSED";

    // 該当するユーザーを招待に失敗しました。相手チャットルームが存在しません。
    public static final String SERVER_ERROR_CHAT_INVITE_UNKNOWN = "SERVER_ERROR_CHAT_INVITE_UNKNOWN";

    // チャットルームのメンバー数が最大定員に達しました。これ以上追加できません。
    public static final String SERVER_ERROR_CHAT_MEMBER_MAX = "SERVER_ERROR_CHAT_MEMBER_MAX";

    // チャットメッセージが規定の文字数を超えています。
    public static final String SERVER_ERROR_CHAT_MESSAGE_LENGTH_MAX = "SERVER_ERROR_CHAT_MESSAGE_LENGTH_MAX";

    // ゲームにすでにキャラクターとしてログインしています。
    public static final String SERVER_ERROR_CONTROL_PLAYER_LOGIN = "SERVER_ERROR_CONTROL_PLAYER_LOGIN";

    // ゲームの認証が無効です。
    public static final String SERVER_ERROR_GAME_INVALID = "SERVER_ERROR_GAME_INVALID";

    // ゲームサーバがメンテナンス中です。
    public static final String SERVER_ERROR_GAME_MAINTENANCE = "SERVER_ERROR_GAME_MAINTENANCE";

    // アイテムの権限情報が無効です。
    public static final String SERVER_ERROR_ITEM_DISPOSE_INVALID = "SERVER_ERROR_ITEM_DISPOSE_INVALID";

    // 手持ち金額が上限に達しています。
    public static final String SERVER_ERROR_ITEM_GIL_MAX = "SERVER_ERROR_ITEM_GIL_MAX";

    // 手持ち金額が足りません。
    public static final String SERVER_ERROR_ITEM_GIL_SHORT = "SERVER_ERROR_ITEM_GIL_SHORT";

    // レア度が最大のアイテムがすでに存在します。これ以上追加できません。
    public static final String SERVER_ERROR_ITEM_RARE_DUPLICATE = "SERVER_ERROR_ITEM_RARE_DUPLICATE";

    // 指定されたアイテムは売却できません。
    public static final String SERVER_ERROR_ITEM_SELL_INVALID = "SERVER_ERROR_ITEM_SELL_INVALID";

    // アイテム数が上限に達しています。これ以上追加できません。
    public static final String SERVER_ERROR_ITEM_STORAGE_MAX = "SERVER_ERROR_ITEM_STORAGE_MAX";

    // その他のログインにより、ログインが遮断されました。
    public static final String SERVER_ERROR_LOGIN_INTERCEPT_GAME = "SERVER_ERROR_LOGIN_INTERCEPT_GAME";

    // システム内エラーによりログインが遮断されました。
    public static final String SERVER_ERROR_LOGIN_INTERCEPT_UNKNOWN = "SERVER_ERROR_LOGIN_INTERCEPT_UNKNOWN";

    // ログイン中のキャラクターが存在します。
    public static final String SERVER_ERROR_LOGIN_LOGOUT_CONTENT = "SERVER_ERROR_LOGIN_LOGOUT_CONTENT";

    // クライアントからのログイン時に、クライアントのログインが行われていなかった場合のエラー
    public static final String SERVER_ERROR_LOGIN_PLAYING_CONTENT = "SERVER_ERROR_LOGIN_PLAYING_CONTENT";

    // ログイン中の同アカウント作品が存在します。
    public static final String SERVER_ERROR_LOGIN_PLAYING_GAME = "SERVER_ERROR_LOGIN_PLAYING_GAME";

    // 最近売り切れたアイテムと同じアイテムが定型文に登録された可能性があるため、登録できません。
    public static final String SERVER_ERROR_MARKET_ADD_INVALID = "SERVER_ERROR_MARKET_ADD_INVALID";

    // 定型文登録の上限数に達しています。
    public static final String SERVER_ERROR_MARKET_ADD_MAX = "SERVER_ERROR_MARKET_ADD_MAX";

    // 購入しようと試みた商品の在庫数が変化しました。
    public static final String SERVER_ERROR_MARKET_BUY_CACHE_UNEQUAL = "SERVER_ERROR_MARKET_BUY_CACHE_UNEQUAL";

    // 所持しているゴールドが上限に達しているため、商品を購入できません。
    public static final String SERVER_ERROR_MARKET_BUY_CRYSTAL_MAX = "SERVER_ERROR_MARKET_BUY_CRYSTAL_MAX";

    // 自分の出品アイテムは購入できません。
    public static final String SERVER_ERROR_MARKET_BUY_MYSELF = "SERVER_ERROR_MARKET_BUY_MYSELF";

    // 購入処理に失敗しました。
    public static final String SERVER_ERROR_MARKET_BUY_NG = "SERVER_ERROR_MARKET_BUY_NG";

    // 購入しようとしているアイテムと同じレア度のものが、すでに所持アイテムに存在します。
    public static final String SERVER_ERROR_MARKET_BUY_RARE_DUPLICATE = "SERVER_ERROR_MARKET_BUY_RARE_DUPLICATE";

    // 購入処理に失敗しました。対象アイテムが存在しない可能性があります。
    public static final String SERVER_ERROR_MARKET_BUY_UNKNOWN = "SERVER_ERROR_MARKET_BUY_UNKNOWN";

    // 所持・未回収のゴールドが上限に達しているため、商品を購入できません。
    public static final String SERVER_ERROR_MARKET_CANCEL_CRYSTAL_MAX = "SERVER_ERROR_MARKET_CANCEL_CRYSTAL_MAX";

    // 出品取り消したアイテムのレア度と同じレア度のアイテムがすでに所持アイテムに存在します。
    public static final String SERVER_ERROR_MARKET_CANCEL_RARE_DUPLICATE = "SERVER_ERROR_MARKET_CANCEL_RARE_DUPLICATE";

    //  出品取り消し処理に失敗しました。対象アイテムが存在しない可能性があります。
    public static final String SERVER_ERROR_MARKET_STOP_FAILED = "SERVER_ERROR_MARKET_STOP_FAILED";

    // 引用先のメッセージが削除されたため、引用できません。
    public static final String SERVER_ERROR_MESSAGE_QUOTE_DELETED = "SERVER_ERROR_MESSAGE_QUOTE_DELETED";

    // 年齢の二重登録エラー
    public static final String SERVER_ERROR_PAYMENT_AGE_DUPLICATE = "SERVER_ERROR_PAYMENT_AGE_DUPLICATE";

    // 一月に支払える金額の上限に達しています。
    public static final String SERVER_ERROR_PAYMENT_BUY_LIMIT = "SERVER_ERROR_PAYMENT_BUY_LIMIT";

    // Android OSに対する不正な課金を行うことができません。
    public static final String SERVER_ERROR_PAYMENT_RECEIPT_UNDEFINED = "SERVER_ERROR_PAYMENT_RECEIPT_UNDEFIND";

    // 重複処理を行うことができません。
    public static final String SERVER_ERROR_PAYMENT_STATUS_FAILED = "SERVER_ERROR_PAYMENT_STATUS_FAILED";

    // この課金内容はすでにサービスに使用されているため、利用できません。
    public static final String SERVER_ERROR_PAYMENT_USE_UNFINISHED = "SERVER_ERROR_PAYMENT_USE_UNFINISHED";

    // ロールの指定が無効です。
    public static final String SERVER_ERROR_ROLE_INVALID = "SERVER_ERROR_ROLE_INVALID";

    // スケジュールの定員が満員になりました。これ以上参加できません。
    public static final String SERVER_ERROR_SCHEDULE_MEMBER_MAX = "SERVER_ERROR_SCHEDULE_MEMBER_MAX";

    // スケジュールの募集は締め切られています。
    public static final String SERVER_ERROR_SCHEDULE_CLOSED = "SERVER_ERROR_SCHEDULE_CLOSED";

    // 参加しているスケジュールが削除されています。
    public static final String SERVER_ERROR_SCHEDULE_DELETE_JOIN = "SERVER_ERROR_SCHEDULE_DELETE_JOIN";

    // 指定されたスケジュールはすでに削除されています。
    public static final String SERVER_ERROR_SCHEDULE_DELETE_LEADER = "SERVER_ERROR_SCHEDULE_DELETE_LEADER";

    // Public/Privateの変更ができません。
    public static final String SERVER_ERROR_SCHEDULE_SHARE_INVALID = "SERVER_ERROR_SCHEDULE_SHARE_INVALID";

    // スケジュールの編集ができません。スケジュールがキャンセルされています。
    public static final String SERVER_ERROR_SCHEDULE_EDIT_CANCELED = "SERVER_ERROR_SCHEDULE_EDIT_CANCELED";

    // サービス利用時間外です。サービス開始時間を過ぎてから実行してください。
    public static final String SERVER_ERROR_SERVICE_UNAVAILABLE = "SERVER_ERROR_SERVICE_UNAVAILABLE";

    // セッションが無効です。再度ログインしてください。
    public static final String SERVER_ERROR_SESSION_INVALID = "SERVER_ERROR_SESSION_INVALID";

    // セッションが無効です。再度ログインしてください。
    // ※SERVER_ERROR_SESSION_INVALIDと表記は同じ
    public static final String SERVER_ERROR_TOKEN_INVALID = "SERVER_ERROR_TOKEN_INVALID";

    //****************************************************************
    // アプリケーション内で発生するエラーコード
    //****************************************************************

    //****************************************************************
    // プラットフォーム依存
    //****************************************************************

    // Googleのアカウント登録に失敗しました。
    public static final String ANDROID_ERROR_PAYMENT_STORE_ACCOUNT_FAILED = "ANDROID_ERROR_PAYMENT_STORE_ACCOUNT_FAILED";

    // Google Playストアに接続できません。通信環境を確認してください。
    public static final String ANDROID_ERROR_PAYMENT_STORE_CONNECTION_FAILED = "ANDROID_ERROR_PAYMENT_STORE_CONNECTION_FAILED";


    //****************************************************************
    // アプリ内で発生する共通
    //****************************************************************

    // 想定外のエラーが発生しました。
    public static final String APP_ERROR_GENERAL = "APP_ERROR_GENERAL";

    // ネットワークに接続できません。通信環境をご確認ください。
    public static final String APP_ERROR_OFFLINE = "APP_ERROR_OFFLINE";

    // ネットワーク接続がリトライ上限に達しました。通信環境をご確認ください。
    public static final String APP_ERROR_OFFLINE_RETRY = "APP_ERROR_OFFLINE_RETRY";

    // サーバー接続がタイムアウトとなりました。しばらく時間をおいてから実行してください。
    public static final String APP_ERROR_TIMEOUT = "APP_ERROR_TIMEOUT";

    // サーバー接続がタイムアウトとリトライ上限に達しました。しばらく時間をおいてから実行してください。
    public static final String APP_ERROR_TIMEOUT_RETRY = "APP_ERROR_TIMEOUT_RETRY";

    // ホスト名解決もしくは、プロキシ接続エラーが発生しました。
    public static final String APP_ERROR_HOST_UNKNOWN = "APP_ERROR_HOST_UNKNOWN";

    // ダウンロード :: ダウンロードに失敗しました。通信環境をご確認ください。
    public static final String APP_ERROR_DOWNLOAD_FAILED = "APP_ERROR_DOWNLOAD_FAILED";

    // ダウンロード :: ダウンロード時にファイルの整合性が取れません。
    public static final String APP_ERROR_FILE_BROKEN = "APP_ERROR_FILE_BROKEN";

    // ダウンロード :: ダウンロードしたファイルが不正です。
    public static final String APP_ERROR_FILE_INVALID = "APP_ERROR_FILE_INVALID";

    // メモリが十分にありません。
    public static final String APP_ERROR_MEMORY_INSUFFICIENT = "APP_ERROR_MEMORY_INSUFFICIENT";

    //****************************************************************
    // プラットフォーム依存
    //****************************************************************

    // WebViewでの起動ができない場合のエラー
    public static final String APP_ERROR_BOOT_WEBVIEW_NG = "APP_ERROR_BOOT_WEBVIEW_NG";
}
