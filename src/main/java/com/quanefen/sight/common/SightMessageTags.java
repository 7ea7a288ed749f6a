package com.quanefen.sight.common;

/**
 * メッセージ文言を選択する用のタグ定義です。
 */
public class SightMessageTags {

    //
    // 共通
    //
    // APP_COMMON ////////////////////////////////////////////////
    /** 共通:編集破棄確認ダイアログ */
    public static final String APP_COMMON_EDITCLEAR_CONFIRM = "App_Common_EditClear_Cofnrim";
    /** 共通:URLプレビュー確認（内部URL） */
    public static final String APP_COMMON_URL_CONFIRM_INTERNAL = "App_Common_Url_Confirm_Internal";
    /** 共通:URLプレビュー確認（外部URL） */
    public static final String APP_COMMON_URL_CONFIRM_EXTERNAL = "App_Common_Url_Confirm_External";

    // WEBVIEW ////////////////////////////////////////////////////
    /** 共通:WebView HTTPエラー */
    public static final String WEBVIEW_HTTPERROR_COMMON = "Webview_HttpError_Common";

    /** 共通:WebView HTTPエラー（LDST） */
    public static final String WEBVIEW_HTTPERROR_LDST = "Webview_HttpError_LDST";

    //
    // ブート画面
    //
    // BOOT ////////////////////////////////////////////////////
    /** ブート:ダウンロード時のディスク容量ダイアログ */
    public static final String BOOT_DOWNLOAD_DISK_ERROR = "Boot_Download_Disk_Error";

    /** ブート:ゲームデータダウンロード確認ダイアログ */
    public static final String BOOT_DOWNLOAD_CONFIRM = "Boot_Download_Confirm";

    /** ブート:ゲームデータダウンロードNG */
    public static final String BOOT_DOWNLOAD_NG = "Boot_Download_Ng";

    /** ブート:ゲームデータ解凍エラー */
    public static final String BOOT_DOWNLOAD_UNZIP_ERROR = "Boot_Download_Unzip_Error";

    /** ブート:ダウンロードファイル不正ダイアログ */
    public static final String BOOT_DOWNLOAD_FILE_INVALID = "Boot_Download_File_Invalid";

    /** ブート:規約同意アップデート */
    public static final String BOOT_UPDATE_TERMS = "Boot_Update_Terms";

    /** ブート:AndroidOSバージョンアップ依頼 */
    public static final String BOOT_UPDATE_ANDROID = "Boot_Update_Android";

    /** ブート:WebViewバージョンエラー */
    public static final String BOOT_WEBVIEW_NG = "Boot_WebView_Ng";

    /** ブート:内部/外部どちらでプレイするか確認メッセージ */
    public static final String BOOT_PLAYER_CONFIRM = "Boot_Player_Confirm";

    /** ブート:キャラクターリストが取得できなかった場合のメッセージ */
    public static final String BOOT_CHARACTERLIST_BLANK = "Boot_CharacterList_Blank";

    /** ブート:キャラクターリストからアカウント存在しないエラー */
    public static final String BOOT_CHARACTERLIST_ACCOUNT_BLANK = "Boot_CharacterList_Account_Blank";

    /** ブート:キャラクターリスト無効 */
    public static final String BOOT_CHARACTERLIST_INVALID = "Boot_CharacterList_Invalid";

    /** キャラクターリストから上書き確認 */
    public static final String BOOT_CHARACTERLIST_OVERWRITE = "Boot_CharacterList_Overwrite";

    /** キャラクターリストから名前変更確認 */
    public static final String BOOT_CHARACTERLIST_RENAME = "Boot_CharacterList_Rename";

    //
    // ホーム
    //
    // HOME ////////////////////////////////////////////////////

    // HOMEMENU
    /** ホームメニュー:ゲーム運営停止ダイアログ */
    public static final String HOME_MENU_NG_GAME_SUSPEND = "Home_Menu_Ng_Game_Suspend";

    // NOTIFICATION
    /** ホーム:ニュース/お知らせリスト更新 */
    public static final String HOME_NOTIFICATION_UPDATE_LIST = "Home_Notification_Update_List";

    // PAYMENT
    /** ホーム:二次決済中断メッセージ */
    public static final String HOME_PAYMENT_PROCESS_FAILED = "Home_Payment_Process_Failed";

    /** ホーム:決済ボーナスメッセージ */
    public static final String HOME_PAYMENT_BONUS_1 = "Home_Payment_Bonus_1";

    /** ホーム:決済ボーナスメッセージ */
    public static final String HOME_PAYMENT_BONUS_2 = "Home_Payment_Bonus_2";

    //
    // ゲーム画面
    //
    // GAME ////////////////////////////////////////////////////
    /** ゲーム:ログインキック確認ダイアログ */
    public static final String GAME_LOGINKICK_CONFIRM = "Game_LoginKick_Confirm";

    /** ゲーム:ログインキックローディングエラーメッセージ */
    public static final String GAME_LOGINKICK_LOADING = "Game_LoginKick_Loading";

    /** ゲーム:ログインキックローディングエラーメッセージ（backend） */
    public static final String GAME_LOGINKICK_LOADING_BACKEND = "Game_LoginKick_Loading_Backend";

    /** ゲーム:ログインキックローディングタイムアウト */
    public static final String GAME_LOGINKICK_TIMEOUT = "Game_LoginKick_Timeout";

    /** ゲーム:ログインNGステータス変換ダイアログ */
    public static final String GAME_LOGIN_NG_STATUS_CHANGE = "Game_Login_Ng_Status_Change";

    /** ゲーム:ログインNG アプリアップデート */
    public static final String GAME_LOGIN_NG_UPDATE_APP = "Game_Login_Ng_Update_App";

    /** ゲーム:ログインNG zipアップデート */
    public static final String GAME_LOGIN_NG_UPDATE_ZIP = "Game_Login_Ng_Update_Zip";

    //
    // コンフィグ
    //
    // CONFIG ////////////////////////////////////////////////////

    // DATAREFRESH
    /** コンフィグ:データ更新:キャラクター変更・削除確認ダイアログ */
    public static final String CONFIG_DATAREFRESH_CHARACTER_CONFIRM = "Config_DataRefresh_Character_Confirm";

    /** コンフィグ:データ更新:キャラクター変更上限ダイアログ */
    public static final String CONFIG_DATAREFRESH_NG_LIMIT = "Config_DataRefresh_Ng_Limit";

    /** コンフィグ:データ更新:zipアップデートダイアログ */
    public static final String CONFIG_DATAREFRESH_ZIP_CONFIRM= "Config_DataRefresh_Zip_Confirm";


    // GAMECONFIG
    /** コンフィグ:言語変更:変更確認ダイアログ */
    public static final String CONFIG_LANGUAGE_CONFIRM = "Config_Language_Confirm";

    /** コンフィグ:テーマ変更:変更確認ダイアログ */
    public static final String CONFIG_THEME_CONFIRM = "Config_Theme_Confirm";

    // USERCONFIG
    /** コンフィグ:オンラインステータス確認ダイアログ */
    public static final String CONFIG_ONLINE_STATUS_CONFIRM = "Config_OnlineStatus_Confirm";

    // URLPREVIEW
    /** URLプレビュー確認（内部URL） */
    public static final String CONFIG_URLPREVIEW_CONFIRM_INTERNAL = "Config_UrlPreview_Confirm_Internal";

    /** URLプレビュー確認（外部URL） */
    public static final String CONFIG_URLPREVIEW_CONFIRM_EXTERNAL = "Config_UrlPreview_Confirm_External";

    //
    // チャット
    //
    // CHAT ////////////////////////////////////////////////////

    /** チャット:作成時の空入力エラー */
    public static final String CHAT_MAKE_NG_EMPTY = "Chat_Make_Ng_Empty";

    /** チャット:一時リクエスト上限確認アラートダイアログ */
    public static final String CHAT_TEMPORARY_REQUEST_OVER = "Chat_Temporary_Request_Over";

    /** チャット:リスト空のメッセージダイアログ */
    public static final String CHAT_LIST_BLANK = "Chat_List_Blank";

    /** チャット:トーク削除確認ダイアログ */
    public static final String CHAT_DELETE_TALK_CONFIRM = "Chat_Delete_Talk_Confirm";

    /** チャット:「パーティチャット」削除確認ダイアログ */
    public static final String CHAT_DELETE_PARTY_CONFIRM = "Chat_Delete_Party_Confirm";

    /** チャット:メッセージ削除確認ダイアログ（長押し） */
    public static final String CHAT_DELETE_MESSAGE_CONFIRM = "Chat_Delete_Message_Confirm";

    /** チャット:メッセージ削除完了ダイアログ（長押し） */
    public static final String CHAT_DELETE_MESSAGE_OK = "Chat_Delete_Message_Ok";

    /** チャット:メッセージ非表示確認ダイアログ（長押し） */
    public static final String CHAT_HIDE_MESSAGE_CONFIRM = "Chat_Hide_Message_Confirm";

    /** チャット:メッセージ非表示完了ダイアログ（長押し） */
    public static final String CHAT_HIDE_MESSAGE_OK = "Chat_Hide_Message_Ok";

    /** チャットチュートリアル:プッシュ通知設定案内 */
    public static final String CHAT_TUTORIAL_PUSH_SETTING = "Chat_Tutorial_Push_Setting";

    //
    // スケジュール
    //
    // SCHEDULE ////////////////////////////////////////////////////

    /** スケジュール:削除確認アラートダイアログ */
    public static final String SCHEDULE_DELETE_CONFIRM = "Schedule_Delete_Confirm";

    /** スケジュール:アラーム削除確認アラートダイアログ（変更時） */
    public static final String SCHEDULE_ALARM_DELETE_CONFIRM_CHANGED = "Schedule_Alarm_Delete_Confirm_Changed";
    /** スケジュール:アラーム削除確認アラートダイアログ（キャンセル時） */
    public static final String SCHEDULE_ALARM_DELETE_CONFIRM_CANCELED = "Schedule_Alarm_Delete_Confirm_Canceled";
    /** スケジュール:アラーム更新確認アラートダイアログ（変更時） */
    public static final String SCHEDULE_ALARM_UPDATE_CONFIRM_CHANGED = "Schedule_Alarm_Update_Confirm_Changed";
    /** スケジュール:詳細表示キャンセルアラートダイアログ */
    public static final String SCHEDULE_DETAILS_CANCEL_CONFIRM = "Schedule_Details_Cancel_Confirm";
    /** スケジュール:クローズ確認アラートダイアログ（繰り返し）*/
    public static final String SCHEDULE_REPEAT_CLOSE_CONFIRM = "Schedule_Repeat_CloseOn_Confirm";
    /** スケジュール:再開確認アラートダイアログ（繰り返し）*/
    public static final String SCHEDULE_REPEAT_REOPEN_CONFIRM = "Schedule_Repeat_CloseOff_Confirm";
    /** スケジュール:クローズ確認アラートダイアログ*/
    public static final String SCHEDULE_DETAILS_CLOSE_CONFIRM = "Schedule_Details_CloseOn_Confirm";
    /** スケジュール:再開確認アラートダイアログ*/
    public static final String SCHEDULE_DETAILS_REOPEN_CONFIRM = "Schedule_Details_CloseOff_Confirm";
    /** スケジュール:リアクション:クローズ不可アラートダイアログ */
    public static final String SCHEDULE_REACTION_NG_CLOSE = "Schedule_Reaction_Ng_Close";
    /** スケジュール:繰り返しキャンセル確認アラートダイアログ */
    public static final String SCHEDULE_REPEAT_CANCEL_CONFIRM = "Schedule_Repeat_Cancel_Confirm";
    /** スケジュール:繰り返し設定戻しアラートダイアログ */
    public static final String SCHEDULE_REPEAT_SETTING_RESET_CONFIRM = "Schedule_Repeat_Setting_Reset_Confirm";
    /** スケジュール:繰り返し編集確認アラートダイアログ */
    public static final String SCHEDULE_REPEAT_EDIT_CONFIRM = "Schedule_Repeat_Edit_Confirm";
    /** スケジュール:繰り返し単一編集確認アラートダイアログ */
    public static final String SCHEDULE_REPEAT_EDIT_SINGLE_CONFIRM = "Schedule_Repeat_Edit_Single_Confirm";
    /** スケジュール:リストが空メッセージ */
    public static final String SCHEDULE_LIST_BLANK = "Schedule_List_Blank";
    /** スケジュール:詳細が取得できなかった場合のメッセージ */
    public static final String SCHEDULE_DETAILS_BLANK = "Schedule_Details_Blank";
    /** スケジュール:作成時の空入力エラー */
    public static final String SCHEDULE_MAKE_NG_EMPTY = "Schedule_Make_Ng_Empty";

    /** スケジュール:共有メンバー空エラー*/
    public static final String SCHEDULE_SHARE_NG_MEMBER_NULL = "Schedule_Share_Ng_Member_Null";
    /** スケジュール:共有トークルーム不一致エラー*/
    public static final String SCHEDULE_SHARE_NG_TALK_MISSMATCH = "Schedule_Share_Ng_Talk_Missmatch";
    /** スケジュール:共有トークルーム登録数超えエラー*/
    public static final String SCHEDULE_SHARE_NG_TALK_OVER = "Schedule_Share_Ng_Talk_Over";
    /** スケジュール:共有グループ所属不一致エラー*/
    public static final String SCHEDULE_SHARE_NG_GROUP_MISSMATCH = "Schedule_Share_Ng_Group_Missmatch";

    //
    // アドレス帳
    //
    // ADDRESS ////////////////////////////////////////////////////
    /** アドレス帳:アドレス帳データ更新確認ダイアログ */
    public static final String ADDRESS_UPDATE_CONFIRM = "Address_Update_Confirm";

    /** アドレス帳:全体が空メッセージダイアログ */
    public static final String ADDRESS_ALL_BLANK = "Address_All_Blank";

    /** アドレス帳:フレンドフォルダが空メッセージダイアログ */
    public static final String ADDRESS_FRIEND_BLANK = "Address_Friend_Blank";

    /** アドレス帳:お気に入りフォルダが空メッセージダイアログ */
    public static final String ADDRESS_FAVORITE_BLANK = "Address_Favorite_Blank";

    /** アドレス帳:お気に入り登録確認ダイアログ */
    public static final String ADDRESS_FAVORITE_ADD_CONFIRM = "Address_Favorite_Add_Confirm";

    /** アドレス帳:お気に入り解除確認ダイアログ */
    public static final String ADDRESS_FAVORITE_DELETE_CONFIRM = "Address_Favorite_Remove_Confirm";

    /** アドレス帳:フリーカンパニーフォルダが空メッセージダイアログ */
    public static final String ADDRESS_FREECOMPANY_BLANK = "Address_FreeCompany_Blank";

    /** アドレス帳:リンクシェルフォルダが空メッセージダイアログ */
    public static final String ADDRESS_LINKSHELL_BLANK = "Address_LinkShell_Blank";

    /** アドレス帳:その他フォルダが空メッセージダイアログ */
    public static final String ADDRESS_OTHER_BLANK = "Address_Other_Blank";

    /** アドレス帳:ブラックリストフォルダが空メッセージダイアログ */
    public static final String ADDRESS_BLACK_BLANK = "Address_Black_Blank";

    /** アドレス帳:キャラクター情報取得エラーメッセージダイアログ */
    public static final String ADDRESS_CHARACTERDATA_ERROR = "Address_CharacterData_Error";

    /** アドレス帳:抽出フォルダが空メッセージダイアログ */
    public static final String ADDRESS_FILTER_BLANK = "Address_Filter_Blank";

    /** アドレス帳:キャラクター情報が削除されたの旨のメッセージダイアログ */
    public static final String ADDRESS_CHARACTERDATA_DELETED = "Address_CharacterData_Deleted";

    /** アドレス帳:ブロック登録確認ダイアログ */
    public static final String ADDRESS_BLOCK_ADD_CONFIRM = "Address_Block_Add_Confirm";

    /** アドレス帳:ブロック解除確認ダイアログ */
    public static final String ADDRESS_BLOCK_DELETE_CONFIRM = "Address_Block_Delete_Confirm";

    /** アドレス帳:ブロックリストフォルダが空メッセージダイアログ */
    public static final String ADDRESS_BLOCK_BLANK = "Address_Block_Blank";

    //
    // リテーナー画面
    //
    // RETAINER ////////////////////////////////////////////////////
    /** リテーナー:名前変更不可ダイアログ */
    public static final String RETAINER_NG_RENAME = "Retainer_Ng_Rename";

    /** リテーナー:リテーナーリストが空メッセージダイアログ */
    public static final String RETAINER_LIST_BLANK = "Retainer_List_Blank";

    //
    // アイテムリスト画面
    //
    // ITEM ////////////////////////////////////////////////////
    /** アイテム:移動完了メッセージ（単数） */
    public static final String ITEM_MOVE_ONE_OK = "Item_Move_One_Ok";

    /** アイテム:移動完了メッセージ（複数） */
    public static final String ITEM_MOVE_PLURAL_OK = "Item_Move_Plural_Ok";

    /** アイテム:移動先が空の場合のメッセージ */
    public static final String ITEM_MOVE_TARGET_EMPTY = "Item_Move_Target_Empty";

    /** アイテム:移動権限不正メッセージ */
    public static final String ITEM_MOVE_ROLE_INVALID = "Item_Move_Role_Invalid";

    /** アイテム:売却完了メッセージ */
    public static final String ITEM_SELL_OK = "Item_Sell_Ok";

    /** アイテム:売却NGメッセージ（リテーナー） */
    public static final String ITEM_SELL_NG_WKT_RETAINER = "Item_Sell_Ng_Wkt_Retainer";

    /** アイテム:買い戻し完了メッセージ */
    public static final String ITEM_BUYBACK_BUY_OK = "Item_Buyback_Buy_Ok";

    /** アイテム:買い戻し取得完了メッセージ */
    public static final String ITEM_BUYBACK_GET_OK = "Item_Buyback_Get_Ok";

    /** アイテム:破棄完了メッセージ */
    public static final String ITEM_DELETE_OK = "Item_Delete_Ok";

    /** アイテム:破棄NGメッセージ（リテーナー） */
    public static final String ITEM_DELETE_NG_WKT_RETAINER = "Item_Delete_Ng_Wkt_Retainer";

    /** アイテム:ギル移動完了メッセージ（移動元） */
    public static final String ITEM_GILMOVE_FROM_OK = "Item_GilMove_From_Ok";

    /** アイテム:ギル移動完了メッセージ（移動先） */
    public static final String ITEM_GILMOVE_TO_OK = "Item_GilMove_To_Ok";

    /** アイテム:ギル移動NGメッセージ（リテーナー） */
    public static final String ITEM_GILMOVE_NG_WKT_RETAINER = "Item_GilMove_Ng_Wkt_Retainer";

    /** アイテム:所持データ更新確認メッセージ */
    public static final String ITEM_POSSESSION_DATA_UPDATE = "Item_Search_Confirm_Connect";

    /** アイテム:所持データ更新確認メッセージ（リテーナー） */
    public static final String ITEM_POSSESSION_DATA_UPDATE_RETAINER = "Item_Search_Confirm_Retainer";

    /** アイテム:レアアイテム重複メッセージ */
    public static final String ITEM_COMMON_RARE_DUPLICATE = "Item_Common_Rare_Duplicate";

    /** アイテム:ギル入力が空である場合のメッセージ */
    public static final String ITEM_GIL_BLANK = "Item_Gil_Blank";

    /** アイテム:リテーナーアイテムが空の場合のメッセージ */
    public static final String ITEM_LIST_RETAINER_BLANK = "Item_List_Retainer_Blank";

    /** アイテム:ACアイテムが空の場合のメッセージ */
    public static final String ITEM_LIST_AC_BLANK = "Item_List_AC_Blank";

    /** アイテム:チョコボアイテムが空の場合のメッセージ */
    public static final String ITEM_LIST_CHOCOBO_BLANK = "Item_List_Chocobo_Blank";

    /** アイテム:チョコボ2（フリー）アイテムが空の場合のメッセージ */
    public static final String ITEM_LIST_CHOCOBO2_FREE_BLANK = "Item_List_Chocobo2_Free_Blank";

    /** アイテム:装備中メッセージ */
    public static final String ITEM_COMMON_EQUIPPED = "Item_Common_Equipped";

    /** アイテム:破棄不可メッセージ */
    public static final String ITEM_COMMON_DISPOSE_INVALID = "Item_Common_Dispose_Invalid";

    /** アイテム:アイテムリストが空の場合のメッセージ */
    public static final String ITEM_LIST_BLANK = "Item_List_Blank";

    /** アイテム:ギル上限メッセージ */
    public static final String ITEM_COMMON_GIL_MAX = "Item_Common_Gil_Max";

    /** アイテム:ギル不足メッセージ */
    public static final String ITEM_COMMON_GIL_SHORT = "Item_Common_Gil_Short";

    /** アイテム:倉庫アイテム上限メッセージ */
    public static final String ITEM_COMMON_STORAGE_MAX = "Item_Common_Storage_Max";

    /** アイテム:売却禁止アイテムメッセージ */
    public static final String ITEM_COMMON_SELL_INVALID = "Item_Common_Sell_Invalid";

    /** アイテム:買い戻しリスト空メッセージ */
    public static final String ITEM_BUYBACK_BLANK = "Item_Buyback_Blank";

    /** アイテム:被リテーナー操作不可NGメッセージ */
    public static final String ITEM_MOVE_NG_WKT_TO_RETAINER = "Item_Move_Ng_Wkt_to_Retainer";

    /** アイテム:被リテーナー操作不可NGメッセージ */
    public static final String ITEM_MOVE_NG_WKT_FROM_RETAINER = "Item_Move_Ng_Wkt_from_Retainer";

    /** アイテム:検索結果が空の場合のメッセージ */
    public static final String ITEM_SEARCH_BLANK = "Item_Search_Blank";

    /** アイテム:カテゴリーが空の場合のメッセージ */
    public static final String ITEM_LIST_CATEGORY_BLANK = "Item_List_Category_Blank";

    //
    // マーケットリスト画面
    //
    // MARKET ////////////////////////////////////////////////////

    /** マーケット:メッセージ */
    public static final String MARKET_ADD_PAYCOIN_CONFIRM = "Market_Add_PayCoin_Confirm";

    /** マーケット:メッセージ */
    public static final String MARKET_ADD_PAYPOINT_CONFIRM = "Market_Add_PayPoint_Confirm";

    /** マーケット:メッセージ */
    public static final String MARKET_ADD_PAYNONE = "Market_Add_PayNone";

    /** マーケット:メッセージ */
    public static final String MARKET_ADD_NG_RARE = "Market_Add_Ng_Rare";

    /** マーケット:メッセージ */
    public static final String MARKET_ADD_NG_RARE_INBAG = "Market_Add_Ng_Rare_InBag";

    /** マーケット:メッセージ */
    public static final String MARKET_ADD_NG_BIND = "Market_Add_Ng_Bind";

    /** マーケット:メッセージ */
    public static final String MARKET_ADD_NG_DISABLE = "Market_Add_Ng_Disable";

    /** マーケット:メッセージ */
    public static final String MARKET_ADD_NG_OVER = "Market_Add_Ng_Over";

    /** マーケット:メッセージ */
    public static final String MARKET_ADD_OK = "Market_Add_Ok";

    /** マーケット:メッセージ */
    public static final String MARKET_ADD_CAUTION_SELECT = "Market_Add_Caution_Select";

    /** マーケット:メッセージ */
    public static final String MARKET_BUY_PAYCOIN_CONFIRM = "Market_Buy_PayCoin_Confirm";

    /** マーケット:メッセージ */
    public static final String MARKET_BUY_PAYPOINT_CONFIRM = "Market_Buy_PayPoint_Confirm";

    /** マーケット:メッセージ */
    public static final String MARKET_BUY_PAYNONE = "Market_Buy_PayNone";

    /** マーケット:メッセージ */
    public static final String MARKET_BUY_OK = "Market_Buy_Ok";

    /** マーケット:メッセージ */
    public static final String MARKET_BUY_CRYSTAL_MAX = "Market_Buy_Crystal_Max";

    /** マーケット:メッセージ */
    public static final String MARKET_BUY_NG_WORLD_DIFFERENT = "Market_Buy_Ng_World_Different";

    /** マーケット:メッセージ */
    public static final String MARKET_BUY_NG_READONLY = "Market_Buy_Ng_ReadOnly";

    /** マーケット:メッセージ */
    public static final String MARKET_CHANGE_PAYCOIN_CONFIRM = "Market_Change_PayCoin_Confirm";

    /** マーケット:メッセージ */
    public static final String MARKET_CHANGE_PAYPOINT_CONFIRM = "Market_Change_PayPoint_Confirm";

    /** マーケット:メッセージ */
    public static final String MARKET_CHANGE_PAYNONE = "Market_Change_PayNone";

    /** マーケット:メッセージ */
    public static final String MARKET_CHANGE_OK = "Market_Change_Ok";

    /** マーケット:メッセージ */
    public static final String MARKET_CHANGE_NG_NOTFORSALE = "Market_Change_Ng_NotforSale";

    /** マーケット:メッセージ */
    public static final String MARKET_CANCEL_CONFIRM = "Market_Cancel_Confirm";

    /** マーケット:メッセージ */
    public static final String MARKET_CANCEL_OK = "Market_Cancel_Ok";

    /** マーケット:メッセージ */
    public static final String MARKET_SEARCH_NG = "Market_Search_Ng";

    /** マーケット:ログインキック確認 */
    public static final String MARKET_BUY_LOGIN_KICK_CONFIRM = "MarketBuy_LoginKick_Confirm";

    /** マーケット:ログインNG（コンテンツ外） */
    public static final String MARKET_BUY_LOGIN_NG_OUT_CONTENTS = "MarketBuy_Login_Ng_OutContents";

    /** マーケット:ログインNG（コンテンツ内） */
    public static final String MARKET_BUY_LOGIN_NG_IN_CONTENTS = "MarketBuy_Login_Ng_InContents";

    /** マーケット:リストメッセージ */
    public static final String MARKET_SALESHISTORY_BLANK = "Market_SalesHistory_Blank";

    /** マーケット:リストメッセージ */
    public static final String MARKET_MARKETHISTORY_BLANK = "Market_MarketHistory_Blank";

    /** マーケット:リストメッセージ */
    public static final String MARKET_MARKETHISTORY_NG = "Market_MarketHistory_Ng";

    /** マーケット:販売開始完了メッセージ */
    public static final String MARKET_SELL_LIST_START_OK = "Market_SellList_Start_Ok";

    /** マーケット:販売停止完了メッセージ */
    public static final String MARKET_SELL_LIST_STOP_OK = "Market_SellList_Stop_Ok";

    /** マーケット:出品リストNGメッセージ */
    public static final String MARKET_EXHIBITLIST_NG = "Market_ExhibitList_Ng";

    /** マーケット:出品リストが空メッセージ */
    public static final String MARKET_EXHIBITLIST_BLANK = "Market_ExhibitList_Blank";

    /** マーケット:販売リストNGメッセージ（プレイヤーバッグ） */
    public static final String MARKET_SELLLIST_NG_WKT_PLAYERBAG = "Market_SellList_Ng_Wkt_PlayerBag";

    /** マーケット:販売リストNGメッセージ（チョコボバッグ） */
    public static final String MARKET_SELLLIST_NG_WKT_CHOCOBOBAG = "Market_SellList_Ng_Wkt_ChocoboBag";

    /** マーケット:販売設定不正メッセージ */
    public static final String MARKET_SELL_SETTING_INVALID = "Market_Sell_Setting_Invalid";

    /** マーケット:販売出品リストが空メッセージ */
    public static final String MARKET_SELL_EXHIBITLIST_BLANK = "Market_Sell_ExhibitList_Blank";

    /** マーケット:販売出品リストNGメッセージ */
    public static final String MARKET_SELL_EXHIBITLIST_NG = "Market_Sell_ExhibitList_Ng";

    /** マーケット:販売リストが空メッセージ */
    public static final String MARKET_SELL_LIST_BLANK = "Market_SellList_Blank";

    /** マーケット:販売設定変更なしメッセージ */
    public static final String MARKET_SELL_SETTING_NOCHANGE = "Market_Sell_Setting_NoChange";

    /** マーケット:検索結果が空メッセージ */
    public static final String MARKET_SEARCH_BLANK = "Market_Search_Blank";

    /** マーケット:メッセージ */
    public static final String MARKET_KEYWORDSEARCH_GUIDE = "Market_KeywordSearch_Guide";

    /** マーケット:メッセージ */
    public static final String MARKET_KEYWORDSEARCH_BLANK = "Market_KeywordSearch_Blank";
    //
    // 課金
    //
    // PAYMENT ////////////////////////////////////////////////////
    /** 課金:ショップアイテムリストが空メッセージ */
    public static final String PAYMENT_ITEMLIST_BLANK = "Payment_ItemList_Blank";

    /** 課金:ポイント/コイン履歴メッセージ */
    public static final String PAYMENT_POINTHISTORY_BLANK = "Payment_PointHistory_Blank";

    /** 課金:ポイント/コイン履歴メッセージ */
    public static final String PAYMENT_POINTHISTORY_NG = "Payment_PointHistory_Ng";

    /** 課金:メダル付与履歴メッセージ */
    public static final String PAYMENT_MEDALADDHISTORY_BLANK = "Payment_MedalAddHistory_Blank";

    /** 課金:メダル付与履歴メッセージ */
    public static final String PAYMENT_MEDALADDHISTORY_NG = "Payment_MedalAddHistory_Ng";

    /** 課金:メダル利用履歴メッセージ */
    public static final String PAYMENT_MEDALUSEHISTORY_BLANK = "Payment_MedalUseHistory_Blank";

    /** 課金:メダル利用履歴メッセージ */
    public static final String PAYMENT_MEDALUSEHISTORY_NG = "Payment_MedalUseHistory_Ng";

    /** 課金:購入上限NGメッセージ */
    public static final String PAYMENT_BUY_NG_LIMIT = "Payment_Buy_Ng_Limit";

    /** 課金:年齢確認OKモーダル */
    public static final String PAYMENT_AGECHECK_CONFIRM = "Payment_AgeCheck_Confirm";

    /** 課金:年齢確認NGモーダル */
    public static final String PAYMENT_AGECHECK_INVALID = "Payment_AgeCheck_Invalid";

    /** 課金:購入確定メッセージ */
    public static final String PAYMENT_BUY_CONFIRM = "Payment_Buy_Confirm";

    /** 課金:購入完了メッセージ */
    public static final String PAYMENT_BUY_COMPLETE = "Payment_Buy_Complete";

    /** 課金:ゲーム運営停止中メッセージ */
    public static final String PAYMENT_BUY_NG_GAME_SUSPEND = "Payment_Buy_Ng_Game_Suspend";

    /** 課金:ポイント情報メッセージ */
    public static final String PAYMENT_INFO_POINT = "Payment_InfoPoint";

    /** 課金:ポイント持ち数情報メッセージ */
    public static final String PAYMENT_INFO_LIMIT = "Payment_InfoLimit";

    /** 課金:コイン情報メッセージ */
    public static final String PAYMENT_INFO_COIN = "Payment_InfoCoin";

    /** 課金:プラン情報メッセージ */
    public static final String PAYMENT_INFO_PLAN = "Payment_InfoPlan";

    /** 二次決済:二次決済実行中メッセージ */
    public static final String PAYMENT_PROCESS_UNFINISHED = "Payment_Process_Unfinished";

    /** 二次決済:二次決済中断メッセージ */
    public static final String PAYMENT_PROCESS_FAILED = "Payment_Process_Failed";

    //
    // 通報
    //
    // REPORT ////////////////////////////////////////////////////
    /** 通報:違反報告ダイアログ（本文空） */
    public static final String REPORT_SUBMIT_NG_REQUIRE_EMPTY = "Report_Submit_Ng_Require_Empty";

    /** 通報:違反報告ダイアログ（送信完了） */
    public static final String REPORT_SUBMIT_OK = "Report_Submit_Ok";


    //
    // ユーザー設定
    //
    // USERCONFIG ////////////////////////////////////////////////////
    /** ユーザー設定:オンラインステータス設定確認ダイアログ */
    public static final String ONLINE_STATUS_ANNOUNCE = "Update_OnlineStatus_Setting_Confirm";

    /** ユーザー設定:オンラインステータス「発信中」設定ダイアログ */
    public static final String ONLINE_STATUS_ANNOUNCE_ON = "Update_OnlineStatus_Setting_On";

    /** ユーザー設定:オンラインステータス「停止中」設定ダイアログ */
    public static final String ONLINE_STATUS_ANNOUNCE_OFF = "Update_OnlineStatus_Setting_Off";

}
