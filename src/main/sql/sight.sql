-- sight.sqlite: the master data the app ships in its assets (db/sight.sqlite).
-- The build makes the asset with:  sqlite3 target/assets/db/sight.sqlite < src/main/sql/sight.sql
-- SplashActivity copies it into the app's databases at first start (DatabaseHelper.copyFromAssets);
-- it is opened with no password and only read, by db/dao/sight/* through SightResourceMethods and DataStorage.
--
-- Texts: the text columns (dialog titles and messages, buttons, warnings, announces, category and alarm
-- names) hold names of Android string resources (res/values*/strings.xml), so every language comes from the
-- app's resources, not from this file. ResourceUtil.getString looks a name up; a value with "{..}" or
-- "[..]" in it is used as it is instead: each "{..}" takes the next value the code passes, "[x:y]" is
-- the string resource X_y. Images are theme attribute names (ResourceUtil.getAttribute); warning icons are
-- string resources of the app's icon font (ICON_*).
-- Servers: every URL points at this machine's stand-ins (HTTP 127.0.0.1:18081, HTTPS 127.0.0.1:18443).

BEGIN TRANSACTION;

-- =====================================================================================================
-- SightAppStringDefine: named strings (ConstantsDao.getAppDefineStrings, DataStorage.getAppDefineString;
-- also joined by SightWarningDao for warning patterns and action buttons)
-- =====================================================================================================
CREATE TABLE SightAppStringDefine (
    Key         INTEGER PRIMARY KEY,
    DefineName  TEXT,
    DefineValue TEXT
);
INSERT INTO SightAppStringDefine (Key, DefineName, DefineValue) VALUES
    -- app web pages opened in CommonWebView (UrlProvider returns them as they are)
    (1,  'WEBVIEW_APP_GUIDE_TOP',           'https://127.0.0.1:18443/app-web/guide/'),
    (2,  'GUIDE_APP_SERVICE_PLAN',          'https://127.0.0.1:18443/app-web/guide/service-plan/'),
    (3,  'WEBVIEW_APP_QA_TOP',              'https://127.0.0.1:18443/app-web/qa/'),
    (4,  'WEBVIEW_APP_ABOUT_ANDROID_C',     'https://127.0.0.1:18443/app-web/about/android/cn/'),
    (5,  'WEBVIEW_LAW_TRANSACTION',         'https://127.0.0.1:18443/lodestone/law/transaction/'),
    -- templates filled in by ResourceUtil.getString: each {..} takes the next value the code passes
    -- (UrlProvider: LAW_SETTLEMENT <- LANG_lodestone; EDB_NQ/HQ <- LANG_lodestone, item id, lodestone version;
    --  IMG_CHARACTER_* <- portrait, image update time; IMG_FC_ICON <- crest id; LINK_LDST_EDB_* <- item id;
    --  LINK_LDST_CHARACTER <- lodestone character id); "[lang:lodestone]" is the string resource LANG_lodestone
    (6,  'WEBVIEW_LAW_SETTLEMENT',          'https://127.0.0.1:18443/lodestone/{lang}/law/settlement/'),
    (7,  'WEBVIEW_EDB_NQ',                  'http://127.0.0.1:18081/lodestone/{lang}/db/item/{item}/?version={version}'),
    (8,  'WEBVIEW_EDB_HQ',                  'http://127.0.0.1:18081/lodestone/{lang}/db/item/{item}/?hq=1&version={version}'),
    (9,  'LINK_LDST_TOP',                   'http://127.0.0.1:18081/lodestone/[lang:lodestone]/'),
    (10, 'LINK_LDST_EDB_NQ',                'http://127.0.0.1:18081/lodestone/db/item/{item}/'),
    (11, 'LINK_LDST_EDB_HQ',                'http://127.0.0.1:18081/lodestone/db/item/{item}/?hq=1'),
    (12, 'LINK_LDST_CHARACTER',             'http://127.0.0.1:18081/lodestone/character/{cid}/'),
    (13, 'IMG_CHARACTER_BODY',              'http://127.0.0.1:18081/img/character/{portrait}/body.jpg?{updated}'),
    (14, 'IMG_CHARACTER_FACE',              'http://127.0.0.1:18081/img/character/{portrait}/face.jpg?{updated}'),
    (15, 'IMG_FC_ICON',                     'http://127.0.0.1:18081/img/fc/{crest}.png'),
    -- item icons: UrlProvider appends "/" + md5 of the icon file name
    (16, 'IMG_ITEM_ICON',                   'http://127.0.0.1:18081/cdn1/item-icon'),
    -- links opened in the browser
    (17, 'LINK_XIV_TOP',                    'http://127.0.0.1:18081/game/'),
    (18, 'LINK_LDST_GUIDE_TOP',             'http://127.0.0.1:18081/lodestone/playguide/'),
    (19, 'LINK_LDST_EDB_TOP',               'http://127.0.0.1:18081/lodestone/db/'),
    (20, 'LINK_LDST_NEWS',                  'http://127.0.0.1:18081/lodestone/news/'),
    (21, 'LINK_MOGSTATION',                 'http://127.0.0.1:18081/mogstation/'),
    (22, 'LINK_XIV_SUPPORT',                'http://127.0.0.1:18081/support/'),
    -- Lodestone news page (NewsActivity web view)
    (23, 'WEBVIEW_LDST_NEWS',               'http://127.0.0.1:18081/lodestone/news/'),
    -- JSON read by HomePresenter through HttpsURLConnection, hence the HTTPS stand-in port
    (24, 'API_LDST_NEWS',                   'https://127.0.0.1:18443/lodestone/news/api/latest.json'),
    (25, 'API_ITEM_EDB',                    'https://127.0.0.1:18443/lodestone/db/api/version.json?t={time}'),
    -- news push languages (NewsNotificationSettingActivity; sent to news-notification/setting)
    (26, 'OPTION_NOTIFICATION_LANGUAGE_JP', 'jp'),
    (27, 'OPTION_NOTIFICATION_LANGUAGE_NA', 'na'),
    (28, 'OPTION_NOTIFICATION_LANGUAGE_EU', 'eu'),
    (29, 'OPTION_NOTIFICATION_LANGUAGE_DE', 'de'),
    (30, 'OPTION_NOTIFICATION_LANGUAGE_FR', 'fr'),
    -- SightWarning.Pattern values (SightWarningDao joins DefineName LIKE 'WARNING_PATTERN%')
    (31, 'WARNING_PATTERN_BLANK',           'blank'),
    (32, 'WARNING_PATTERN_ERROR',           'error'),
    -- SightWarning.ButtonAction rows: string resource of the action button label
    (33, 'WARNING_ACTION_LODESTONE',        'warning_action_lodestone'),
    (34, 'WARNING_ACTION_RETRY',            'warning_action_retry');

-- =====================================================================================================
-- SightAppIntDefine: named integers (ConstantsDao.getAppDefineIntegers, DataStorage.getAppDefineInteger(s))
-- =====================================================================================================
CREATE TABLE SightAppIntDefine (
    Key         INTEGER PRIMARY KEY,
    DefineName  TEXT,
    DefineValue INTEGER
);
INSERT INTO SightAppIntDefine (Key, DefineName, DefineValue) VALUES
    -- login roles as the server sends them (LoginCharacterDto.role, CurrencyStatusDto.role):
    -- 0 = no access, 1 = free plan (no define looked up), 2 = premium plan, 3 = limited (no game subscription)
    (1,  'LOGIN_ROLE_NG',                  0),
    (2,  'LOGIN_ROLE_OK_PREMIUM',          2),
    (3,  'LOGIN_ROLE_OK_LIMIT',            3),
    -- chat message types (must equal MessageListDto.Message.TYPE_*)
    (4,  'CHAT_LOG_TYPE_SYSTEM',           1),
    (5,  'CHAT_LOG_TYPE_STAMP',            2),
    (6,  'CHAT_LOG_TYPE_TEXT',             3),
    (7,  'CHAT_LOG_TYPE_QUOTE',            4),
    -- payment currency of market fees (kupo nuts = point, coins = coin)
    (8,  'PAYMENT_USE_TYPE_POINT',         1),
    (9,  'PAYMENT_USE_TYPE_COIN',          2),
    -- kupo nuts that can be held
    (10, 'PAYMENT_POINT_MAX',              90),
    (11, 'PAYMENT_POINT_MAX_ROLE_NORMAL',  30),
    (12, 'PAYMENT_POINT_MAX_ROLE_PREMIUM', 90),
    -- report target types of a schedule report (ReportEditActivity menu ids)
    (13, 'REPORT_SCHEDULE_TYPE_TITLE',     1),
    (14, 'REPORT_SCHEDULE_TYPE_DETAIL',    2),
    -- retainer status of usable retainers (t_retainer.status)
    (15, 'RETAINER_STATUS_ENABLE',         1),
    -- intervals in minutes (HOME_CHECK_LODESTONE_VERSION in seconds)
    (16, 'HOME_CHECK_LODESTONE_UPDATE',    60),
    (17, 'HOME_CHECK_LODESTONE_VERSION',   3600),
    (18, 'HOME_CHECK_LOGIN_STATUS_AUTO',   5),
    (19, 'HOME_CHECK_LOGIN_STATUS_MANUAL', 1),
    (20, 'HOME_NOTIFICATION_ACTIVE_LIMIT', 10080),
    (21, 'ONLINE_STATUS_LOCAL_LIMIT',      10),
    (22, 'ONLINE_STATUS_REFRESH_LIMIT',    1),
    (23, 'OPTION_DATA_REFRESH_LIMIT',      30),
    -- counts and lengths
    (24, 'ADDRESS_FAVORITE_MAX',           50),
    (25, 'CHAT_LOG_LOCAL_SAVE_MAX',        500),
    (26, 'CHAT_MAXLENGTH_NAME',            20),
    (27, 'HOME_UPDATE_BADGE_MAX',          99),
    (28, 'SCHEDULE_UPDATE_BADGE_MAX',      99),
    (29, 'REPORT_TEXTFIELD_LIMIT',         500),
    (30, 'SCHEDULE_MAXLENGTH_NAME',        30),
    (31, 'SCHEDULE_MAXLENGTH_DETAIL',      1000),
    (32, 'SCHEDULE_MAXLENGTH_MESSAGE',     200),
    (33, 'SCHEDULE_REPEAT_MAX',            10);

-- =====================================================================================================
-- SightAppErrorDefine: errors (ConstantsDao.getAppDefineErrors, DataStorage.getAppDefineError by code or name;
-- also joined by SightMessageDao). DefineValue is the error code: the "error.code" of an API error body
-- {"status": .., "error": {"code": N}} and CharacterWorldDto.loginStatusCode. Codes by group:
-- 1xxx login and session, 2xxx character, 3xxx chat, 4xxx schedule, 5xxx items, 6xxx market, 7xxx payment,
-- 9xxx raised by the app itself (never sent by a server).
-- Pattern = what the main button of the error dialog does (ErrorUtil.setDialogButtons):
--   boot = restart from the splash screen, token = drop the app token and restart, retry = onRetry,
--   recycle = onRecycle (reload the screen), internal = onInternal (just close), home = back to the home screen
-- =====================================================================================================
CREATE TABLE SightAppErrorDefine (
    Key         INTEGER PRIMARY KEY,
    DefineName  TEXT,
    DefineValue INTEGER,
    Pattern     TEXT
);
INSERT INTO SightAppErrorDefine (Key, DefineName, DefineValue, Pattern) VALUES
    (1,  'SERVER_ERROR_SESSION_INVALID',                  1001, 'token'),
    (2,  'SERVER_ERROR_TOKEN_INVALID',                    1002, 'token'),
    (3,  'SERVER_ERROR_ROLE_INVALID',                     1003, 'token'),
    (4,  'SERVER_ERROR_ACCOUNT_INVALID',                  1004, 'token'),
    (5,  'SERVER_ERROR_APPSERVER_MAINTENANCE',            1005, 'token'),
    (6,  'SERVER_ERROR_SERVICE_UNAVAILABLE',              1006, 'boot'),
    (7,  'SERVER_ERROR_COMMON_EXTERNAL',                  1007, 'retry'),
    (8,  'SERVER_ERROR_GAME_INVALID',                     1101, 'token'),
    (9,  'SERVER_ERROR_GAME_MAINTENANCE',                 319201, 'home'),
    (10, 'SERVER_ERROR_CONTROL_PLAYER_LOGIN',             1103, 'token'),
    (11, 'SERVER_ERROR_LOGIN_PLAYING_GAME',               319207, 'home'),
    (12, 'SERVER_ERROR_LOGIN_PLAYING_CONTENT',            319214, 'home'),
    (13, 'SERVER_ERROR_LOGIN_LOGOUT_CONTENT',             319206, 'home'),
    (14, 'SERVER_ERROR_LOGIN_INTERCEPT_GAME',             1107, 'token'),
    (15, 'SERVER_ERROR_LOGIN_INTERCEPT_UNKNOWN',          1108, 'token'),
    (16, 'SERVER_ERROR_CHARACTER_EMPTY',                  2001, 'recycle'),
    (17, 'SERVER_ERROR_CHARACTER_DELETED',                2002, 'recycle'),
    (18, 'SERVER_ERROR_CHARACTER_INVALID',                2003, 'recycle'),
    (19, 'SERVER_ERROR_CHARACTER_RENAME',                 2004, 'token'),
    (20, 'SERVER_ERROR_CHARACTER_UNUSED',                 2005, 'token'),
    (21, 'SERVER_ERROR_BLOCK_MEMBER_MAX',                 2006, 'internal'),
    (22, 'SERVER_ERROR_API_CHAT_NOT_MEMBER',              3001, 'home'),
    (23, 'SERVER_ERROR_CHAT_INVITE_UNKNOWN',              3002, 'recycle'),
    (24, 'SERVER_ERROR_CHAT_MEMBER_MAX',                  3003, 'internal'),
    (25, 'SERVER_ERROR_CHAT_MESSAGE_LENGTH_MAX',          3004, 'internal'),
    (26, 'SERVER_ERROR_MESSAGE_QUOTE_DELETED',            3005, 'internal'),
    (27, 'SERVER_ERROR_SCHEDULE_MEMBER_MAX',              4001, 'recycle'),
    (28, 'SERVER_ERROR_SCHEDULE_CLOSED',                  4002, 'recycle'),
    (29, 'SERVER_ERROR_SCHEDULE_DELETE_JOIN',             4003, 'recycle'),
    (30, 'SERVER_ERROR_SCHEDULE_DELETE_LEADER',           4004, 'recycle'),
    (31, 'SERVER_ERROR_SCHEDULE_SHARE_INVALID',           4005, 'internal'),
    (32, 'SERVER_ERROR_SCHEDULE_EDIT_CANCELED',           4006, 'recycle'),
    (33, 'SERVER_ERROR_ITEM_DISPOSE_INVALID',             5001, 'recycle'),
    (34, 'SERVER_ERROR_ITEM_GIL_MAX',                     5002, 'recycle'),
    (35, 'SERVER_ERROR_ITEM_GIL_SHORT',                   5003, 'recycle'),
    (36, 'SERVER_ERROR_ITEM_RARE_DUPLICATE',              5004, 'recycle'),
    (37, 'SERVER_ERROR_ITEM_SELL_INVALID',                5005, 'recycle'),
    (38, 'SERVER_ERROR_ITEM_STORAGE_MAX',                 5006, 'recycle'),
    (39, 'SERVER_ERROR_MARKET_ADD_INVALID',               6001, 'internal'),
    (40, 'SERVER_ERROR_MARKET_ADD_MAX',                   6002, 'internal'),
    (41, 'SERVER_ERROR_MARKET_BUY_CACHE_UNEQUAL',         6003, 'recycle'),
    (42, 'SERVER_ERROR_MARKET_BUY_CRYSTAL_MAX',           6004, 'internal'),
    (43, 'SERVER_ERROR_MARKET_BUY_MYSELF',                6005, 'internal'),
    (44, 'SERVER_ERROR_MARKET_BUY_NG',                    6006, 'recycle'),
    (45, 'SERVER_ERROR_MARKET_BUY_RARE_DUPLICATE',        6007, 'internal'),
    (46, 'SERVER_ERROR_MARKET_BUY_UNKNOWN',               6008, 'recycle'),
    (47, 'SERVER_ERROR_MARKET_CANCEL_CRYSTAL_MAX',        6009, 'internal'),
    (48, 'SERVER_ERROR_MARKET_CANCEL_RARE_DUPLICATE',     6010, 'internal'),
    (49, 'SERVER_ERROR_MARKET_STOP_FAILED',               6011, 'recycle'),
    (50, 'SERVER_ERROR_PAYMENT_AGE_DUPLICATE',            7001, 'internal'),
    (51, 'SERVER_ERROR_PAYMENT_BUY_LIMIT',                7002, 'internal'),
    (52, 'SERVER_ERROR_PAYMENT_RECEIPT_UNDEFIND',         7003, 'internal'),
    (53, 'SERVER_ERROR_PAYMENT_STATUS_FAILED',            7004, 'internal'),
    (54, 'SERVER_ERROR_PAYMENT_USE_UNFINISHED',           7005, 'internal'),
    (55, 'APP_ERROR_GENERAL',                             9001, 'boot'),
    (56, 'APP_ERROR_OFFLINE',                             9002, 'recycle'),
    (57, 'APP_ERROR_OFFLINE_RETRY',                       9003, 'retry'),
    (58, 'APP_ERROR_TIMEOUT',                             9004, 'recycle'),
    (59, 'APP_ERROR_TIMEOUT_RETRY',                       9005, 'retry'),
    (60, 'APP_ERROR_HOST_UNKNOWN',                        9006, 'retry'),
    (61, 'APP_ERROR_DOWNLOAD_FAILED',                     9007, 'retry'),
    (62, 'APP_ERROR_FILE_BROKEN',                         9008, 'retry'),
    (63, 'APP_ERROR_FILE_INVALID',                        9009, 'retry'),
    (64, 'APP_ERROR_MEMORY_INSUFFICIENT',                 9010, 'retry'),
    (65, 'APP_ERROR_BOOT_WEBVIEW_NG',                     9011, 'boot'),
    (66, 'ANDROID_ERROR_PAYMENT_STORE_ACCOUNT_FAILED',    9101, 'internal'),
    (67, 'ANDROID_ERROR_PAYMENT_STORE_CONNECTION_FAILED', 9102, 'retry');

-- =====================================================================================================
-- SightMessage: which dialog, warning or announce a tag or an error shows (SightMessageDao.findAll, which
-- LEFT JOINs SightAppErrorDefine on ErrorCode = DefineValue). Message = Key of the row in SightDialog
-- (Pattern dialog), SightWarning (warning) or SightAnnounce (announce); the keys are the same numbers here:
-- 1xxx dialogs, 2xxx warnings, 3xxx announces, 4xxx error dialogs, 5xxx error announces.
-- Tags are the ones the code looks up (common/SightMessageTags.java lists them all).
-- =====================================================================================================
CREATE TABLE SightMessage (
    Key       INTEGER PRIMARY KEY,
    ErrorCode INTEGER,
    Tag       TEXT,
    Pattern   TEXT,
    Message   INTEGER
);
INSERT INTO SightMessage (Key, ErrorCode, Tag, Pattern, Message) VALUES
    -- dialogs: common
    (1001, NULL, 'App_Common_EditClear_Cofnrim',                  'dialog',   1001),
    (1002, NULL, 'App_Common_Url_Confirm_Internal',               'dialog',   1002),
    (1003, NULL, 'App_Common_Url_Confirm_External',               'dialog',   1003),
    -- dialogs: boot and character select
    (1004, NULL, 'Boot_Download_Disk_Error',                      'dialog',   1004),
    (1005, NULL, 'Boot_Download_Confirm',                         'dialog',   1005),
    (1006, NULL, 'Boot_Download_Ng',                              'dialog',   1006),
    (1007, NULL, 'Boot_Download_Unzip_Error',                     'dialog',   1007),
    (1008, NULL, 'Boot_Download_File_Invalid',                    'dialog',   1008),
    (1009, NULL, 'Boot_Update_Terms',                             'dialog',   1009),
    (1010, NULL, 'Boot_Update_Android',                           'dialog',   1010),
    (1011, NULL, 'Boot_WebView_Ng',                               'dialog',   1011),
    (1012, NULL, 'Boot_Player_Confirm',                           'dialog',   1012),
    (1013, NULL, 'Boot_CharacterList_Invalid',                    'dialog',   1013),
    (1014, NULL, 'Boot_CharacterList_Overwrite',                  'dialog',   1014),
    (1015, NULL, 'Boot_CharacterList_Rename',                     'dialog',   1015),
    -- dialogs: home
    (1016, NULL, 'Home_Menu_Ng_Game_Suspend',                     'dialog',   1016),
    (1017, NULL, 'Home_Notification_Update_List',                 'dialog',   1017),
    (1018, NULL, 'Home_Payment_Process_Failed',                   'dialog',   1018),
    (1019, NULL, 'Home_Payment_Bonus_1',                          'dialog',   1019),
    (1020, NULL, 'Home_Payment_Bonus_2',                          'dialog',   1020),
    -- dialogs: game login
    (1021, NULL, 'Game_LoginKick_Confirm',                        'dialog',   1021),
    (1022, NULL, 'Game_LoginKick_Loading',                        'dialog',   1022),
    (1023, NULL, 'Game_LoginKick_Loading_Backend',                'dialog',   1023),
    (1024, NULL, 'Game_LoginKick_Timeout',                        'dialog',   1024),
    (1025, NULL, 'Game_Login_Ng_Status_Change',                   'dialog',   1025),
    (1026, NULL, 'Game_Login_Ng_Update_App',                      'dialog',   1026),
    (1027, NULL, 'Game_Login_Ng_Update_Zip',                      'dialog',   1027),
    (1028, NULL, 'MarketBuy_LoginKick_Confirm',                   'dialog',   1028),
    (1029, NULL, 'MarketBuy_Login_Ng_OutContents',                'dialog',   1029),
    (1030, NULL, 'MarketBuy_Login_Ng_InContents',                 'dialog',   1030),
    -- dialogs: settings
    (1031, NULL, 'Config_DataRefresh_Character_Confirm',          'dialog',   1031),
    (1032, NULL, 'Config_DataRefresh_Ng_Limit',                   'dialog',   1032),
    (1033, NULL, 'Config_DataRefresh_Zip_Confirm',                'dialog',   1033),
    (1034, NULL, 'Config_Language_Confirm',                       'dialog',   1034),
    (1035, NULL, 'Config_Theme_Confirm',                          'dialog',   1035),
    (1036, NULL, 'Config_OnlineStatus_Confirm',                   'dialog',   1036),
    (1037, NULL, 'Config_UrlPreview_Confirm_Internal',            'dialog',   1037),
    (1038, NULL, 'Config_UrlPreview_Confirm_External',            'dialog',   1038),
    (1039, NULL, 'Update_OnlineStatus_Setting_Confirm',           'dialog',   1039),
    (1040, NULL, 'Update_OnlineStatus_Setting_On',                'dialog',   1040),
    (1041, NULL, 'Update_OnlineStatus_Setting_Off',               'dialog',   1041),
    -- dialogs: chat
    (1042, NULL, 'Chat_Make_Ng_Empty',                            'dialog',   1042),
    (1043, NULL, 'Chat_Delete_Talk_Confirm',                      'dialog',   1043),
    (1044, NULL, 'Chat_Delete_Party_Confirm',                     'dialog',   1044),
    (1045, NULL, 'Chat_Delete_Message_Confirm',                   'dialog',   1045),
    (1046, NULL, 'Chat_Hide_Message_Confirm',                     'dialog',   1046),
    (1047, NULL, 'Chat_Tutorial_Push_Setting',                    'dialog',   1047),
    -- dialogs: schedule
    (1048, NULL, 'Schedule_Delete_Confirm',                       'dialog',   1048),
    (1049, NULL, 'Schedule_Alarm_Delete_Confirm_Changed',         'dialog',   1049),
    (1050, NULL, 'Schedule_Alarm_Delete_Confirm_Canceled',        'dialog',   1050),
    (1051, NULL, 'Schedule_Alarm_Update_Confirm_Changed',         'dialog',   1051),
    (1052, NULL, 'Schedule_Details_Cancel_Confirm',               'dialog',   1052),
    (1053, NULL, 'Schedule_Details_CloseOn_Confirm',              'dialog',   1053),
    (1054, NULL, 'Schedule_Details_CloseOff_Confirm',             'dialog',   1054),
    (1055, NULL, 'Schedule_Repeat_CloseOn_Confirm',               'dialog',   1055),
    (1056, NULL, 'Schedule_Repeat_CloseOff_Confirm',              'dialog',   1056),
    (1057, NULL, 'Schedule_Reaction_Ng_Close',                    'dialog',   1057),
    (1058, NULL, 'Schedule_Repeat_Cancel_Confirm',                'dialog',   1058),
    (1059, NULL, 'Schedule_Repeat_Setting_Reset_Confirm',         'dialog',   1059),
    (1060, NULL, 'Schedule_Repeat_Edit_Confirm',                  'dialog',   1060),
    (1061, NULL, 'Schedule_Repeat_Edit_Single_Confirm',           'dialog',   1061),
    (1062, NULL, 'Schedule_Make_Ng_Empty',                        'dialog',   1062),
    (1063, NULL, 'Schedule_Share_Ng_Member_Null',                 'dialog',   1063),
    (1064, NULL, 'Schedule_Share_Ng_Talk_Missmatch',              'dialog',   1064),
    (1065, NULL, 'Schedule_Share_Ng_Talk_Over',                   'dialog',   1065),
    (1066, NULL, 'Schedule_Share_Ng_Group_Missmatch',             'dialog',   1066),
    -- dialogs: address book
    (1067, NULL, 'Address_Update_Confirm',                        'dialog',   1067),
    (1068, NULL, 'Address_Favorite_Add_Confirm',                  'dialog',   1068),
    (1069, NULL, 'Address_Favorite_Remove_Confirm',               'dialog',   1069),
    (1070, NULL, 'Address_Block_Add_Confirm',                     'dialog',   1070),
    (1071, NULL, 'Address_Block_Delete_Confirm',                  'dialog',   1071),
    -- dialogs: items
    (1072, NULL, 'Retainer_Ng_Rename',                            'dialog',   1072),
    (1073, NULL, 'Item_Move_Target_Empty',                        'dialog',   1073),
    (1074, NULL, 'Item_Move_Role_Invalid',                        'dialog',   1074),
    (1075, NULL, 'Item_Search_Confirm_Connect',                   'dialog',   1075),
    (1076, NULL, 'Item_Search_Confirm_Retainer',                  'dialog',   1076),
    -- dialogs: market
    (1077, NULL, 'Market_Add_PayCoin_Confirm',                    'dialog',   1077),
    (1078, NULL, 'Market_Add_PayPoint_Confirm',                   'dialog',   1078),
    (1079, NULL, 'Market_Add_PayNone',                            'dialog',   1079),
    (1080, NULL, 'Market_Buy_PayCoin_Confirm',                    'dialog',   1080),
    (1081, NULL, 'Market_Buy_PayPoint_Confirm',                   'dialog',   1081),
    (1082, NULL, 'Market_Buy_PayNone',                            'dialog',   1082),
    (1083, NULL, 'Market_Buy_Ng_World_Different',                 'dialog',   1083),
    (1084, NULL, 'Market_Buy_Ng_ReadOnly',                        'dialog',   1084),
    (1085, NULL, 'Market_Change_PayCoin_Confirm',                 'dialog',   1085),
    (1086, NULL, 'Market_Change_PayPoint_Confirm',                'dialog',   1086),
    (1087, NULL, 'Market_Change_PayNone',                         'dialog',   1087),
    (1088, NULL, 'Market_Cancel_Confirm',                         'dialog',   1088),
    -- dialogs: payment
    (1089, NULL, 'Payment_AgeCheck_Confirm',                      'dialog',   1089),
    (1090, NULL, 'Payment_AgeCheck_Invalid',                      'dialog',   1090),
    (1091, NULL, 'Payment_Buy_Confirm',                           'dialog',   1091),
    (1092, NULL, 'Payment_Buy_Ng_Game_Suspend',                   'dialog',   1092),
    (1093, NULL, 'Payment_Buy_Ng_Limit',                          'dialog',   1093),
    (1094, NULL, 'Payment_InfoCoin',                              'dialog',   1094),
    (1095, NULL, 'Payment_InfoLimit',                             'dialog',   1095),
    (1096, NULL, 'Payment_InfoPlan',                              'dialog',   1096),
    (1097, NULL, 'Payment_InfoPoint',                             'dialog',   1097),
    (1098, NULL, 'Payment_Process_Failed',                        'dialog',   1098),
    (1099, NULL, 'Payment_Process_Unfinished',                    'dialog',   1099),
    -- dialogs: report
    (1100, NULL, 'Report_Submit_Ng_Require_Empty',                'dialog',   1100),
    (1101, NULL, 'Report_Submit_Ok',                              'dialog',   1101),
    -- warnings: common
    (2001, NULL, 'Webview_HttpError_Common',                      'warning',  2001),
    (2002, NULL, 'Webview_HttpError_LDST',                        'warning',  2002),
    -- warnings: boot and character select
    (2003, NULL, 'Boot_CharacterList_Blank',                      'warning',  2003),
    (2004, NULL, 'Boot_CharacterList_Account_Blank',              'warning',  2004),
    -- warnings: chat
    (2005, NULL, 'Chat_List_Blank',                               'warning',  2005),
    -- warnings: schedule
    (2006, NULL, 'Schedule_List_Blank',                           'warning',  2006),
    (2007, NULL, 'Schedule_Details_Blank',                        'warning',  2007),
    -- warnings: address book
    (2008, NULL, 'Address_All_Blank',                             'warning',  2008),
    (2009, NULL, 'Address_Friend_Blank',                          'warning',  2009),
    (2010, NULL, 'Address_Favorite_Blank',                        'warning',  2010),
    (2011, NULL, 'Address_FreeCompany_Blank',                     'warning',  2011),
    (2012, NULL, 'Address_LinkShell_Blank',                       'warning',  2012),
    (2013, NULL, 'Address_Other_Blank',                           'warning',  2013),
    (2014, NULL, 'Address_Black_Blank',                           'warning',  2014),
    (2015, NULL, 'Address_Block_Blank',                           'warning',  2015),
    (2016, NULL, 'Address_Filter_Blank',                          'warning',  2016),
    (2017, NULL, 'Address_CharacterData_Error',                   'warning',  2017),
    (2018, NULL, 'Address_CharacterData_Deleted',                 'warning',  2018),
    -- warnings: items
    (2019, NULL, 'Retainer_List_Blank',                           'warning',  2019),
    (2020, NULL, 'Item_List_Blank',                               'warning',  2020),
    (2021, NULL, 'Item_List_Retainer_Blank',                      'warning',  2021),
    (2022, NULL, 'Item_List_AC_Blank',                            'warning',  2022),
    (2023, NULL, 'Item_List_Chocobo_Blank',                       'warning',  2023),
    (2024, NULL, 'Item_List_Chocobo2_Free_Blank',                 'warning',  2024),
    (2025, NULL, 'Item_List_Category_Blank',                      'warning',  2025),
    (2026, NULL, 'Item_Search_Blank',                             'warning',  2026),
    (2027, NULL, 'Item_Buyback_Blank',                            'warning',  2027),
    -- warnings: market
    (2028, NULL, 'Market_SellList_Blank',                         'warning',  2028),
    (2029, NULL, 'Market_SellList_Ng_Wkt_PlayerBag',              'warning',  2029),
    (2030, NULL, 'Market_SellList_Ng_Wkt_ChocoboBag',             'warning',  2030),
    (2031, NULL, 'Market_SalesHistory_Blank',                     'warning',  2031),
    (2032, NULL, 'Market_MarketHistory_Blank',                    'warning',  2032),
    (2033, NULL, 'Market_MarketHistory_Ng',                       'warning',  2033),
    (2034, NULL, 'Market_ExhibitList_Blank',                      'warning',  2034),
    (2035, NULL, 'Market_ExhibitList_Ng',                         'warning',  2035),
    (2036, NULL, 'Market_Sell_ExhibitList_Blank',                 'warning',  2036),
    (2037, NULL, 'Market_Sell_ExhibitList_Ng',                    'warning',  2037),
    (2038, NULL, 'Market_Search_Blank',                           'warning',  2038),
    (2039, NULL, 'Market_Search_Ng',                              'warning',  2039),
    (2040, NULL, 'Market_KeywordSearch_Guide',                    'warning',  2040),
    (2041, NULL, 'Market_KeywordSearch_Blank',                    'warning',  2041),
    -- warnings: payment
    (2042, NULL, 'Payment_ItemList_Blank',                        'warning',  2042),
    (2043, NULL, 'Payment_PointHistory_Blank',                    'warning',  2043),
    (2044, NULL, 'Payment_PointHistory_Ng',                       'warning',  2044),
    (2045, NULL, 'Payment_MedalAddHistory_Blank',                 'warning',  2045),
    (2046, NULL, 'Payment_MedalAddHistory_Ng',                    'warning',  2046),
    (2047, NULL, 'Payment_MedalUseHistory_Blank',                 'warning',  2047),
    (2048, NULL, 'Payment_MedalUseHistory_Ng',                    'warning',  2048),
    -- announces: chat
    (3001, NULL, 'Chat_Temporary_Request_Over',                   'announce', 3001),
    (3002, NULL, 'Chat_Delete_Message_Ok',                        'announce', 3002),
    (3003, NULL, 'Chat_Hide_Message_Ok',                          'announce', 3003),
    -- announces: items
    (3004, NULL, 'Item_Move_One_Ok',                              'announce', 3004),
    (3005, NULL, 'Item_Move_Plural_Ok',                           'announce', 3005),
    (3006, NULL, 'Item_Move_Ng_Wkt_to_Retainer',                  'announce', 3006),
    (3007, NULL, 'Item_Move_Ng_Wkt_from_Retainer',                'announce', 3007),
    (3008, NULL, 'Item_Sell_Ok',                                  'announce', 3008),
    (3009, NULL, 'Item_Sell_Ng_Wkt_Retainer',                     'announce', 3009),
    (3010, NULL, 'Item_Buyback_Buy_Ok',                           'announce', 3010),
    (3011, NULL, 'Item_Buyback_Get_Ok',                           'announce', 3011),
    (3012, NULL, 'Item_Delete_Ok',                                'announce', 3012),
    (3013, NULL, 'Item_Delete_Ng_Wkt_Retainer',                   'announce', 3013),
    (3014, NULL, 'Item_GilMove_From_Ok',                          'announce', 3014),
    (3015, NULL, 'Item_GilMove_To_Ok',                            'announce', 3015),
    (3016, NULL, 'Item_GilMove_Ng_Wkt_Retainer',                  'announce', 3016),
    (3017, NULL, 'Item_Gil_Blank',                                'announce', 3017),
    (3018, NULL, 'Item_Common_Equipped',                          'announce', 3018),
    (3019, NULL, 'Item_Common_Rare_Duplicate',                    'announce', 3019),
    (3020, NULL, 'Item_Common_Dispose_Invalid',                   'announce', 3020),
    (3021, NULL, 'Item_Common_Gil_Max',                           'announce', 3021),
    (3022, NULL, 'Item_Common_Gil_Short',                         'announce', 3022),
    (3023, NULL, 'Item_Common_Storage_Max',                       'announce', 3023),
    (3024, NULL, 'Item_Common_Sell_Invalid',                      'announce', 3024),
    -- announces: market
    (3025, NULL, 'Market_Add_Ok',                                 'announce', 3025),
    (3026, NULL, 'Market_Add_Caution_Select',                     'announce', 3026),
    (3027, NULL, 'Market_Add_Ng_Rare',                            'announce', 3027),
    (3028, NULL, 'Market_Add_Ng_Rare_InBag',                      'announce', 3028),
    (3029, NULL, 'Market_Add_Ng_Bind',                            'announce', 3029),
    (3030, NULL, 'Market_Add_Ng_Disable',                         'announce', 3030),
    (3031, NULL, 'Market_Add_Ng_Over',                            'announce', 3031),
    (3032, NULL, 'Market_Buy_Ok',                                 'announce', 3032),
    (3033, NULL, 'Market_Buy_Crystal_Max',                        'announce', 3033),
    (3034, NULL, 'Market_Change_Ok',                              'announce', 3034),
    (3035, NULL, 'Market_Change_Ng_NotforSale',                   'announce', 3035),
    (3036, NULL, 'Market_Cancel_Ok',                              'announce', 3036),
    (3037, NULL, 'Market_SellList_Start_Ok',                      'announce', 3037),
    (3038, NULL, 'Market_SellList_Stop_Ok',                       'announce', 3038),
    (3039, NULL, 'Market_Sell_Setting_Invalid',                   'announce', 3039),
    (3040, NULL, 'Market_Sell_Setting_NoChange',                  'announce', 3040),
    -- announces: payment
    (3041, NULL, 'Payment_Buy_Complete',                          'announce', 3041),
    -- error dialogs: Tag = the error name; ErrorUtil finds them by error code or name
    (4001, 1001, 'SERVER_ERROR_SESSION_INVALID',                  'dialog',   4001),
    (4002, 1002, 'SERVER_ERROR_TOKEN_INVALID',                    'dialog',   4002),
    (4003, 1003, 'SERVER_ERROR_ROLE_INVALID',                     'dialog',   4003),
    (4004, 1004, 'SERVER_ERROR_ACCOUNT_INVALID',                  'dialog',   4004),
    (4005, 1005, 'SERVER_ERROR_APPSERVER_MAINTENANCE',            'dialog',   4005),
    (4006, 1006, 'SERVER_ERROR_SERVICE_UNAVAILABLE',              'dialog',   4006),
    (4007, 1007, 'SERVER_ERROR_COMMON_EXTERNAL',                  'dialog',   4007),
    (4008, 1101, 'SERVER_ERROR_GAME_INVALID',                     'dialog',   4008),
    (4009, 319201, 'SERVER_ERROR_GAME_MAINTENANCE',                 'dialog',   4009),
    (4010, 1103, 'SERVER_ERROR_CONTROL_PLAYER_LOGIN',             'dialog',   4010),
    (4011, 319207, 'SERVER_ERROR_LOGIN_PLAYING_GAME',               'dialog',   4011),
    (4012, 319214, 'SERVER_ERROR_LOGIN_PLAYING_CONTENT',            'dialog',   4012),
    (4013, 319206, 'SERVER_ERROR_LOGIN_LOGOUT_CONTENT',             'dialog',   4013),
    (4014, 1107, 'SERVER_ERROR_LOGIN_INTERCEPT_GAME',             'dialog',   4014),
    (4015, 1108, 'SERVER_ERROR_LOGIN_INTERCEPT_UNKNOWN',          'dialog',   4015),
    (4016, 2001, 'SERVER_ERROR_CHARACTER_EMPTY',                  'dialog',   4016),
    (4017, 2002, 'SERVER_ERROR_CHARACTER_DELETED',                'dialog',   4017),
    (4018, 2003, 'SERVER_ERROR_CHARACTER_INVALID',                'dialog',   4018),
    (4019, 2004, 'SERVER_ERROR_CHARACTER_RENAME',                 'dialog',   4019),
    (4020, 2005, 'SERVER_ERROR_CHARACTER_UNUSED',                 'dialog',   4020),
    (4021, 2006, 'SERVER_ERROR_BLOCK_MEMBER_MAX',                 'dialog',   4021),
    (4022, 3001, 'SERVER_ERROR_API_CHAT_NOT_MEMBER',              'dialog',   4022),
    (4023, 3002, 'SERVER_ERROR_CHAT_INVITE_UNKNOWN',              'dialog',   4023),
    (4024, 3003, 'SERVER_ERROR_CHAT_MEMBER_MAX',                  'dialog',   4024),
    (4025, 3004, 'SERVER_ERROR_CHAT_MESSAGE_LENGTH_MAX',          'dialog',   4025),
    (4026, 3005, 'SERVER_ERROR_MESSAGE_QUOTE_DELETED',            'dialog',   4026),
    (4027, 4001, 'SERVER_ERROR_SCHEDULE_MEMBER_MAX',              'dialog',   4027),
    (4028, 4002, 'SERVER_ERROR_SCHEDULE_CLOSED',                  'dialog',   4028),
    (4029, 4003, 'SERVER_ERROR_SCHEDULE_DELETE_JOIN',             'dialog',   4029),
    (4030, 4004, 'SERVER_ERROR_SCHEDULE_DELETE_LEADER',           'dialog',   4030),
    (4031, 4005, 'SERVER_ERROR_SCHEDULE_SHARE_INVALID',           'dialog',   4031),
    (4032, 4006, 'SERVER_ERROR_SCHEDULE_EDIT_CANCELED',           'dialog',   4032),
    (4033, 5001, 'SERVER_ERROR_ITEM_DISPOSE_INVALID',             'dialog',   4033),
    (4034, 5002, 'SERVER_ERROR_ITEM_GIL_MAX',                     'dialog',   4034),
    (4035, 5003, 'SERVER_ERROR_ITEM_GIL_SHORT',                   'dialog',   4035),
    (4036, 5004, 'SERVER_ERROR_ITEM_RARE_DUPLICATE',              'dialog',   4036),
    (4037, 5005, 'SERVER_ERROR_ITEM_SELL_INVALID',                'dialog',   4037),
    (4038, 5006, 'SERVER_ERROR_ITEM_STORAGE_MAX',                 'dialog',   4038),
    (4039, 6001, 'SERVER_ERROR_MARKET_ADD_INVALID',               'dialog',   4039),
    (4040, 6002, 'SERVER_ERROR_MARKET_ADD_MAX',                   'dialog',   4040),
    (4041, 6003, 'SERVER_ERROR_MARKET_BUY_CACHE_UNEQUAL',         'dialog',   4041),
    (4042, 6004, 'SERVER_ERROR_MARKET_BUY_CRYSTAL_MAX',           'dialog',   4042),
    (4043, 6005, 'SERVER_ERROR_MARKET_BUY_MYSELF',                'dialog',   4043),
    (4044, 6006, 'SERVER_ERROR_MARKET_BUY_NG',                    'dialog',   4044),
    (4045, 6007, 'SERVER_ERROR_MARKET_BUY_RARE_DUPLICATE',        'dialog',   4045),
    (4046, 6008, 'SERVER_ERROR_MARKET_BUY_UNKNOWN',               'dialog',   4046),
    (4047, 6009, 'SERVER_ERROR_MARKET_CANCEL_CRYSTAL_MAX',        'dialog',   4047),
    (4048, 6010, 'SERVER_ERROR_MARKET_CANCEL_RARE_DUPLICATE',     'dialog',   4048),
    (4049, 6011, 'SERVER_ERROR_MARKET_STOP_FAILED',               'dialog',   4049),
    (4050, 7001, 'SERVER_ERROR_PAYMENT_AGE_DUPLICATE',            'dialog',   4050),
    (4051, 7002, 'SERVER_ERROR_PAYMENT_BUY_LIMIT',                'dialog',   4051),
    (4052, 7003, 'SERVER_ERROR_PAYMENT_RECEIPT_UNDEFIND',         'dialog',   4052),
    (4053, 7004, 'SERVER_ERROR_PAYMENT_STATUS_FAILED',            'dialog',   4053),
    (4054, 7005, 'SERVER_ERROR_PAYMENT_USE_UNFINISHED',           'dialog',   4054),
    (4055, 9001, 'APP_ERROR_GENERAL',                             'dialog',   4055),
    (4056, 9002, 'APP_ERROR_OFFLINE',                             'dialog',   4056),
    (4057, 9003, 'APP_ERROR_OFFLINE_RETRY',                       'dialog',   4057),
    (4058, 9004, 'APP_ERROR_TIMEOUT',                             'dialog',   4058),
    (4059, 9005, 'APP_ERROR_TIMEOUT_RETRY',                       'dialog',   4059),
    (4060, 9006, 'APP_ERROR_HOST_UNKNOWN',                        'dialog',   4060),
    (4061, 9007, 'APP_ERROR_DOWNLOAD_FAILED',                     'dialog',   4061),
    (4062, 9008, 'APP_ERROR_FILE_BROKEN',                         'dialog',   4062),
    (4063, 9009, 'APP_ERROR_FILE_INVALID',                        'dialog',   4063),
    (4064, 9010, 'APP_ERROR_MEMORY_INSUFFICIENT',                 'dialog',   4064),
    (4065, 9011, 'APP_ERROR_BOOT_WEBVIEW_NG',                     'dialog',   4065),
    (4066, 9101, 'ANDROID_ERROR_PAYMENT_STORE_ACCOUNT_FAILED',    'dialog',   4066),
    (4067, 9102, 'ANDROID_ERROR_PAYMENT_STORE_CONNECTION_FAILED', 'dialog',   4067),
    -- error announces (DataStorage.getAnnounceByErrorCode); after the dialogs so that getMessage(name) finds the dialog
    (5001, 5001, 'SERVER_ERROR_ITEM_DISPOSE_INVALID',             'announce', 5001),
    (5002, 5002, 'SERVER_ERROR_ITEM_GIL_MAX',                     'announce', 5002),
    (5003, 5003, 'SERVER_ERROR_ITEM_GIL_SHORT',                   'announce', 5003),
    (5004, 5004, 'SERVER_ERROR_ITEM_RARE_DUPLICATE',              'announce', 5004),
    (5005, 5005, 'SERVER_ERROR_ITEM_SELL_INVALID',                'announce', 5005),
    (5006, 5006, 'SERVER_ERROR_ITEM_STORAGE_MAX',                 'announce', 5006),
    (5007, 6001, 'SERVER_ERROR_MARKET_ADD_INVALID',               'announce', 5007),
    (5008, 6002, 'SERVER_ERROR_MARKET_ADD_MAX',                   'announce', 5008),
    (5009, 6004, 'SERVER_ERROR_MARKET_BUY_CRYSTAL_MAX',           'announce', 5009),
    (5010, 6005, 'SERVER_ERROR_MARKET_BUY_MYSELF',                'announce', 5010),
    (5011, 6007, 'SERVER_ERROR_MARKET_BUY_RARE_DUPLICATE',        'announce', 5011),
    (5012, 6009, 'SERVER_ERROR_MARKET_CANCEL_CRYSTAL_MAX',        'announce', 5012),
    (5013, 6010, 'SERVER_ERROR_MARKET_CANCEL_RARE_DUPLICATE',     'announce', 5013);

-- =====================================================================================================
-- SightDialog (SightDialogDao.findAll -> SightDialogBuilder). Pattern = layout (Dialog101..Dialog106 are alike);
-- Title, MessageMain, MessageSub, ButtonMain, ButtonSub = string resources; Image = theme attribute (none used);
-- *Skin = colour style (theme attribute <Pattern>ButtonTxt<Skin>Color ...); a "Cancel" button makes the
-- dialog cancelable; *Align = Left | Center | Right (empty: layout default)
-- =====================================================================================================
CREATE TABLE SightDialog (
    Key              INTEGER PRIMARY KEY,
    Pattern          TEXT,
    Title            TEXT,
    Image            TEXT,
    MessageMain      TEXT,
    MessageMainSkin  TEXT,
    MessageMainAlign TEXT,
    MessageSub       TEXT,
    MessageSubSkin   TEXT,
    MessageSubAlign  TEXT,
    ButtonMain       TEXT,
    ButtonMainSkin   TEXT,
    ButtonSub        TEXT,
    ButtonSubSkin    TEXT
);
-- (Image and the message skins and aligns are left NULL: layout defaults)
INSERT INTO SightDialog (Key, Pattern, Title, MessageMain, MessageSub, ButtonMain, ButtonMainSkin, ButtonSub, ButtonSubSkin) VALUES
    -- common
    (1001, 'Dialog101', 'dialog_app_common_editclear_cofnrim_title',           'dialog_app_common_editclear_cofnrim_main',           NULL,                                         'common_button_ok',        'Base',  'common_button_cancel',  'Cancel'),
    (1002, 'Dialog101', 'dialog_app_common_url_confirm_internal_title',        'dialog_app_common_url_confirm_internal_main',        NULL,                                         'common_button_ok',        'Base',  'common_button_cancel',  'Cancel'),
    (1003, 'Dialog101', 'dialog_app_common_url_confirm_external_title',        'dialog_app_common_url_confirm_external_main',        NULL,                                         'common_button_ok',        'Base',  'common_button_cancel',  'Cancel'),
    -- boot and character select
    (1004, 'Dialog101', 'dialog_boot_download_disk_error_title',               'dialog_boot_download_disk_error_main',               NULL,                                         'common_button_ok',        'Base',  NULL,                    NULL),
    (1005, 'Dialog101', 'dialog_boot_download_confirm_title',                  'dialog_boot_download_confirm_main',                  NULL,                                         'dialog_button_download',  'Base',  'common_button_cancel',  'Cancel'),
    (1006, 'Dialog101', 'dialog_boot_download_ng_title',                       'dialog_boot_download_ng_main',                       NULL,                                         'common_button_ok',        'Base',  NULL,                    NULL),
    (1007, 'Dialog101', 'dialog_boot_download_unzip_error_title',              'dialog_boot_download_unzip_error_main',              NULL,                                         'common_button_ok',        'Base',  NULL,                    NULL),
    (1008, 'Dialog101', 'dialog_boot_download_file_invalid_title',             'dialog_boot_download_file_invalid_main',             NULL,                                         'common_button_ok',        'Base',  NULL,                    NULL),
    (1009, 'Dialog101', 'dialog_boot_update_terms_title',                      'dialog_boot_update_terms_main',                      NULL,                                         'common_button_ok',        'Base',  NULL,                    NULL),
    (1010, 'Dialog101', 'dialog_boot_update_android_title',                    'dialog_boot_update_android_main',                    NULL,                                         'common_button_ok',        'Base',  NULL,                    NULL),
    (1011, 'Dialog101', 'dialog_boot_webview_ng_title',                        'dialog_boot_webview_ng_main',                        NULL,                                         'common_button_ok',        'Base',  NULL,                    NULL),
    (1012, 'Dialog101', 'dialog_boot_player_confirm_title',                    'dialog_boot_player_confirm_main',                    NULL,                                         'dialog_button_login',     'Base',  'dialog_button_website', 'Sub'),
    (1013, 'Dialog101', 'dialog_boot_characterlist_invalid_title',             'dialog_boot_characterlist_invalid_main',             NULL,                                         'common_button_ok',        'Base',  NULL,                    NULL),
    (1014, 'Dialog101', 'dialog_boot_characterlist_overwrite_title',           'dialog_boot_characterlist_overwrite_main',           NULL,                                         'common_button_ok',        'Base',  'common_button_cancel',  'Cancel'),
    (1015, 'Dialog101', 'dialog_boot_characterlist_rename_title',              'dialog_boot_characterlist_rename_main',              NULL,                                         'common_button_ok',        'Base',  NULL,                    NULL),
    -- home
    (1016, 'Dialog101', 'dialog_home_menu_ng_game_suspend_title',              'dialog_home_menu_ng_game_suspend_main',              NULL,                                         'common_button_ok',        'Base',  NULL,                    NULL),
    (1017, 'Dialog101', 'dialog_home_notification_update_list_title',          'dialog_home_notification_update_list_main',          NULL,                                         'common_button_close',     'Base',  NULL,                    NULL),
    (1018, 'Dialog101', 'dialog_home_payment_process_failed_title',            'dialog_home_payment_process_failed_main',            NULL,                                         'common_button_ok',        'Base',  NULL,                    NULL),
    (1019, 'Dialog101', 'dialog_home_payment_bonus_1_title',                   'dialog_home_payment_bonus_1_main',                   NULL,                                         'common_button_ok',        'Base',  NULL,                    NULL),
    (1020, 'Dialog101', 'dialog_home_payment_bonus_2_title',                   'dialog_home_payment_bonus_2_main',                   NULL,                                         'common_button_ok',        'Base',  NULL,                    NULL),
    -- game login
    (1021, 'Dialog101', 'dialog_game_loginkick_confirm_title',                 'dialog_game_loginkick_confirm_main',                 NULL,                                         'common_button_ok',        'Base',  'common_button_cancel',  'Cancel'),
    (1022, 'Dialog101', 'dialog_game_loginkick_loading_title',                 'dialog_game_loginkick_loading_main',                 NULL,                                         'common_button_ok',        'Base',  NULL,                    NULL),
    (1023, 'Dialog101', 'dialog_game_loginkick_loading_backend_title',         'dialog_game_loginkick_loading_backend_main',         NULL,                                         'common_button_ok',        'Base',  NULL,                    NULL),
    (1024, 'Dialog101', 'dialog_game_loginkick_timeout_title',                 'dialog_game_loginkick_timeout_main',                 NULL,                                         'common_button_ok',        'Base',  NULL,                    NULL),
    (1025, 'Dialog101', 'dialog_game_login_ng_status_change_title',            'dialog_game_login_ng_status_change_main',            NULL,                                         'common_button_ok',        'Base',  NULL,                    NULL),
    (1026, 'Dialog101', 'dialog_game_login_ng_update_app_title',               'dialog_game_login_ng_update_app_main',               NULL,                                         'common_button_ok',        'Base',  NULL,                    NULL),
    (1027, 'Dialog101', 'dialog_game_login_ng_update_zip_title',               'dialog_game_login_ng_update_zip_main',               NULL,                                         'common_button_ok',        'Base',  NULL,                    NULL),
    (1028, 'Dialog101', 'dialog_marketbuy_loginkick_confirm_title',            'dialog_marketbuy_loginkick_confirm_main',            NULL,                                         'common_button_ok',        'Base',  'common_button_cancel',  'Cancel'),
    (1029, 'Dialog101', 'dialog_marketbuy_login_ng_outcontents_title',         'dialog_marketbuy_login_ng_outcontents_main',         NULL,                                         'dialog_button_view_only', 'Base',  'common_button_cancel',  'Cancel'),
    (1030, 'Dialog101', 'dialog_marketbuy_login_ng_incontents_title',          'dialog_marketbuy_login_ng_incontents_main',          NULL,                                         'dialog_button_view_only', 'Base',  'common_button_cancel',  'Cancel'),
    -- settings
    (1031, 'Dialog101', 'dialog_config_datarefresh_character_confirm_title',   'dialog_config_datarefresh_character_confirm_main',   NULL,                                         'common_button_ok',        'Base',  'common_button_cancel',  'Cancel'),
    (1032, 'Dialog101', 'dialog_config_datarefresh_ng_limit_title',            'dialog_config_datarefresh_ng_limit_main',            NULL,                                         'common_button_ok',        'Base',  NULL,                    NULL),
    (1033, 'Dialog101', 'dialog_config_datarefresh_zip_confirm_title',         'dialog_config_datarefresh_zip_confirm_main',         NULL,                                         'common_button_ok',        'Base',  'common_button_cancel',  'Cancel'),
    (1034, 'Dialog101', 'dialog_config_language_confirm_title',                'dialog_config_language_confirm_main',                NULL,                                         'common_button_ok',        'Base',  'common_button_cancel',  'Cancel'),
    (1035, 'Dialog101', 'dialog_config_theme_confirm_title',                   'dialog_config_theme_confirm_main',                   NULL,                                         'common_button_ok',        'Base',  'common_button_cancel',  'Cancel'),
    (1036, 'Dialog101', 'dialog_config_onlinestatus_confirm_title',            'dialog_config_onlinestatus_confirm_main',            NULL,                                         'common_button_ok',        'Base',  'common_button_cancel',  'Cancel'),
    (1037, 'Dialog101', 'dialog_config_urlpreview_confirm_internal_title',     'dialog_config_urlpreview_confirm_internal_main',     NULL,                                         'common_button_ok',        'Base',  'common_button_cancel',  'Cancel'),
    (1038, 'Dialog101', 'dialog_config_urlpreview_confirm_external_title',     'dialog_config_urlpreview_confirm_external_main',     NULL,                                         'common_button_ok',        'Base',  'common_button_cancel',  'Cancel'),
    (1039, 'Dialog101', 'dialog_update_onlinestatus_setting_confirm_title',    'dialog_update_onlinestatus_setting_confirm_main',    NULL,                                         'common_button_ok',        'Base',  'common_button_cancel',  'Cancel'),
    (1040, 'Dialog101', 'dialog_update_onlinestatus_setting_on_title',         'dialog_update_onlinestatus_setting_on_main',         NULL,                                         'common_button_ok',        'Base',  NULL,                    NULL),
    (1041, 'Dialog101', 'dialog_update_onlinestatus_setting_off_title',        'dialog_update_onlinestatus_setting_off_main',        NULL,                                         'common_button_ok',        'Base',  NULL,                    NULL),
    -- chat
    (1042, 'Dialog101', 'dialog_chat_make_ng_empty_title',                     'dialog_chat_make_ng_empty_main',                     NULL,                                         'common_button_ok',        'Base',  NULL,                    NULL),
    (1043, 'Dialog101', 'dialog_chat_delete_talk_confirm_title',               'dialog_chat_delete_talk_confirm_main',               NULL,                                         'btn_delete',              'Alert', 'common_button_cancel',  'Cancel'),
    (1044, 'Dialog101', 'dialog_chat_delete_party_confirm_title',              'dialog_chat_delete_party_confirm_main',              NULL,                                         'dialog_button_leave',     'Alert', 'common_button_cancel',  'Cancel'),
    (1045, 'Dialog101', 'dialog_chat_delete_message_confirm_title',            'dialog_chat_delete_message_confirm_main',            NULL,                                         'btn_delete',              'Alert', 'common_button_cancel',  'Cancel'),
    (1046, 'Dialog101', 'dialog_chat_hide_message_confirm_title',              'dialog_chat_hide_message_confirm_main',              NULL,                                         'common_button_ok',        'Base',  'common_button_cancel',  'Cancel'),
    (1047, 'Dialog101', 'dialog_chat_tutorial_push_setting_title',             'dialog_chat_tutorial_push_setting_main',             NULL,                                         'common_button_ok',        'Base',  NULL,                    NULL),
    -- schedule
    (1048, 'Dialog101', 'dialog_schedule_delete_confirm_title',                'dialog_schedule_delete_confirm_main',                NULL,                                         'btn_delete',              'Alert', 'common_button_cancel',  'Cancel'),
    (1049, 'Dialog101', 'dialog_schedule_alarm_delete_confirm_changed_title',  'dialog_schedule_alarm_delete_confirm_changed_main',  NULL,                                         'common_button_ok',        'Base',  NULL,                    NULL),
    (1050, 'Dialog101', 'dialog_schedule_alarm_delete_confirm_canceled_title', 'dialog_schedule_alarm_delete_confirm_canceled_main', NULL,                                         'common_button_ok',        'Base',  NULL,                    NULL),
    (1051, 'Dialog101', 'dialog_schedule_alarm_update_confirm_changed_title',  'dialog_schedule_alarm_update_confirm_changed_main',  NULL,                                         'common_button_ok',        'Base',  NULL,                    NULL),
    (1052, 'Dialog101', 'dialog_schedule_details_cancel_confirm_title',        'dialog_schedule_details_cancel_confirm_main',        NULL,                                         'common_button_ok',        'Base',  'common_button_cancel',  'Cancel'),
    (1053, 'Dialog101', 'dialog_schedule_details_closeon_confirm_title',       'dialog_schedule_details_closeon_confirm_main',       NULL,                                         'common_button_ok',        'Base',  'common_button_cancel',  'Cancel'),
    (1054, 'Dialog101', 'dialog_schedule_details_closeoff_confirm_title',      'dialog_schedule_details_closeoff_confirm_main',      NULL,                                         'common_button_ok',        'Base',  'common_button_cancel',  'Cancel'),
    (1055, 'Dialog101', 'dialog_schedule_repeat_closeon_confirm_title',        'dialog_schedule_repeat_closeon_confirm_main',        NULL,                                         'common_button_ok',        'Base',  'common_button_cancel',  'Cancel'),
    (1056, 'Dialog101', 'dialog_schedule_repeat_closeoff_confirm_title',       'dialog_schedule_repeat_closeoff_confirm_main',       NULL,                                         'common_button_ok',        'Base',  'common_button_cancel',  'Cancel'),
    (1057, 'Dialog101', 'dialog_schedule_reaction_ng_close_title',             'dialog_schedule_reaction_ng_close_main',             NULL,                                         'common_button_ok',        'Base',  NULL,                    NULL),
    (1058, 'Dialog101', 'dialog_schedule_repeat_cancel_confirm_title',         'dialog_schedule_repeat_cancel_confirm_main',         NULL,                                         'common_button_ok',        'Base',  'common_button_cancel',  'Cancel'),
    (1059, 'Dialog101', 'dialog_schedule_repeat_setting_reset_confirm_title',  'dialog_schedule_repeat_setting_reset_confirm_main',  NULL,                                         'common_button_ok',        'Base',  'common_button_cancel',  'Cancel'),
    (1060, 'Dialog101', 'dialog_schedule_repeat_edit_confirm_title',           'dialog_schedule_repeat_edit_confirm_main',           NULL,                                         'common_button_ok',        'Base',  'common_button_cancel',  'Cancel'),
    (1061, 'Dialog101', 'dialog_schedule_repeat_edit_single_confirm_title',    'dialog_schedule_repeat_edit_single_confirm_main',    NULL,                                         'common_button_ok',        'Base',  'common_button_cancel',  'Cancel'),
    (1062, 'Dialog101', 'dialog_schedule_make_ng_empty_title',                 'dialog_schedule_make_ng_empty_main',                 NULL,                                         'common_button_ok',        'Base',  NULL,                    NULL),
    (1063, 'Dialog101', 'dialog_schedule_share_ng_member_null_title',          'dialog_schedule_share_ng_member_null_main',          NULL,                                         'common_button_ok',        'Base',  NULL,                    NULL),
    (1064, 'Dialog101', 'dialog_schedule_share_ng_talk_missmatch_title',       'dialog_schedule_share_ng_talk_missmatch_main',       NULL,                                         'common_button_ok',        'Base',  NULL,                    NULL),
    (1065, 'Dialog101', 'dialog_schedule_share_ng_talk_over_title',            'dialog_schedule_share_ng_talk_over_main',            NULL,                                         'common_button_ok',        'Base',  NULL,                    NULL),
    (1066, 'Dialog101', 'dialog_schedule_share_ng_group_missmatch_title',      'dialog_schedule_share_ng_group_missmatch_main',      NULL,                                         'common_button_ok',        'Base',  NULL,                    NULL),
    -- address book
    (1067, 'Dialog101', 'dialog_address_update_confirm_title',                 'dialog_address_update_confirm_main',                 NULL,                                         'common_button_ok',        'Base',  'common_button_cancel',  'Cancel'),
    (1068, 'Dialog101', 'dialog_address_favorite_add_confirm_title',           'dialog_address_favorite_add_confirm_main',           'dialog_address_favorite_add_confirm_sub',    'common_button_ok',        'Base',  'common_button_cancel',  'Cancel'),
    (1069, 'Dialog101', 'dialog_address_favorite_remove_confirm_title',        'dialog_address_favorite_remove_confirm_main',        'dialog_address_favorite_remove_confirm_sub', 'common_button_ok',        'Base',  'common_button_cancel',  'Cancel'),
    (1070, 'Dialog101', 'dialog_address_block_add_confirm_title',              'dialog_address_block_add_confirm_main',              NULL,                                         'dialog_button_block',     'Alert', 'common_button_cancel',  'Cancel'),
    (1071, 'Dialog101', 'dialog_address_block_delete_confirm_title',           'dialog_address_block_delete_confirm_main',           NULL,                                         'dialog_button_unblock',   'Base',  'common_button_cancel',  'Cancel'),
    -- items
    (1072, 'Dialog101', 'dialog_retainer_ng_rename_title',                     'dialog_retainer_ng_rename_main',                     NULL,                                         'common_button_ok',        'Base',  NULL,                    NULL),
    (1073, 'Dialog101', 'dialog_item_move_target_empty_title',                 'dialog_item_move_target_empty_main',                 NULL,                                         'common_button_ok',        'Base',  NULL,                    NULL),
    (1074, 'Dialog101', 'dialog_item_move_role_invalid_title',                 'dialog_item_move_role_invalid_main',                 NULL,                                         'common_button_ok',        'Base',  NULL,                    NULL),
    (1075, 'Dialog101', 'dialog_item_search_confirm_connect_title',            'dialog_item_search_confirm_connect_main',            NULL,                                         'common_button_ok',        'Base',  'common_button_cancel',  'Cancel'),
    (1076, 'Dialog101', 'dialog_item_search_confirm_retainer_title',           'dialog_item_search_confirm_retainer_main',           NULL,                                         'common_button_ok',        'Base',  'common_button_cancel',  'Cancel'),
    -- market
    (1077, 'Dialog101', 'dialog_market_add_paycoin_confirm_title',             'dialog_market_add_paycoin_confirm_main',             NULL,                                         'common_button_ok',        'Base',  'common_button_cancel',  'Cancel'),
    (1078, 'Dialog101', 'dialog_market_add_paypoint_confirm_title',            'dialog_market_add_paypoint_confirm_main',            NULL,                                         'common_button_ok',        'Base',  'common_button_cancel',  'Cancel'),
    (1079, 'Dialog101', 'dialog_market_add_paynone_title',                     'dialog_market_add_paynone_main',                     NULL,                                         'common_button_ok',        'Base',  NULL,                    NULL),
    (1080, 'Dialog101', 'dialog_market_buy_paycoin_confirm_title',             'dialog_market_buy_paycoin_confirm_main',             NULL,                                         'common_button_ok',        'Base',  'common_button_cancel',  'Cancel'),
    (1081, 'Dialog101', 'dialog_market_buy_paypoint_confirm_title',            'dialog_market_buy_paypoint_confirm_main',            NULL,                                         'common_button_ok',        'Base',  'common_button_cancel',  'Cancel'),
    (1082, 'Dialog101', 'dialog_market_buy_paynone_title',                     'dialog_market_buy_paynone_main',                     NULL,                                         'common_button_ok',        'Base',  NULL,                    NULL),
    (1083, 'Dialog101', 'dialog_market_buy_ng_world_different_title',          'dialog_market_buy_ng_world_different_main',          NULL,                                         'common_button_ok',        'Base',  NULL,                    NULL),
    (1084, 'Dialog101', 'dialog_market_buy_ng_readonly_title',                 'dialog_market_buy_ng_readonly_main',                 NULL,                                         'common_button_ok',        'Base',  NULL,                    NULL),
    (1085, 'Dialog101', 'dialog_market_change_paycoin_confirm_title',          'dialog_market_change_paycoin_confirm_main',          NULL,                                         'common_button_ok',        'Base',  'common_button_cancel',  'Cancel'),
    (1086, 'Dialog101', 'dialog_market_change_paypoint_confirm_title',         'dialog_market_change_paypoint_confirm_main',         NULL,                                         'common_button_ok',        'Base',  'common_button_cancel',  'Cancel'),
    (1087, 'Dialog101', 'dialog_market_change_paynone_title',                  'dialog_market_change_paynone_main',                  NULL,                                         'common_button_ok',        'Base',  NULL,                    NULL),
    (1088, 'Dialog101', 'dialog_market_cancel_confirm_title',                  'dialog_market_cancel_confirm_main',                  NULL,                                         'common_button_ok',        'Base',  'common_button_cancel',  'Cancel'),
    -- payment
    (1089, 'Dialog101', 'dialog_payment_agecheck_confirm_title',               'dialog_payment_agecheck_confirm_main',               NULL,                                         'common_button_ok',        'Base',  'common_button_cancel',  'Cancel'),
    (1090, 'Dialog101', 'dialog_payment_agecheck_invalid_title',               'dialog_payment_agecheck_invalid_main',               NULL,                                         'common_button_ok',        'Base',  NULL,                    NULL),
    (1091, 'Dialog101', 'dialog_payment_buy_confirm_title',                    'dialog_payment_buy_confirm_main',                    NULL,                                         'common_button_ok',        'Base',  'common_button_cancel',  'Cancel'),
    (1092, 'Dialog101', 'dialog_payment_buy_ng_game_suspend_title',            'dialog_payment_buy_ng_game_suspend_main',            NULL,                                         'common_button_ok',        'Base',  NULL,                    NULL),
    (1093, 'Dialog101', 'dialog_payment_buy_ng_limit_title',                   'dialog_payment_buy_ng_limit_main',                   NULL,                                         'common_button_ok',        'Base',  NULL,                    NULL),
    (1094, 'Dialog101', 'dialog_payment_infocoin_title',                       'dialog_payment_infocoin_main',                       NULL,                                         'common_button_ok',        'Base',  NULL,                    NULL),
    (1095, 'Dialog101', 'dialog_payment_infolimit_title',                      'dialog_payment_infolimit_main',                      NULL,                                         'common_button_ok',        'Base',  NULL,                    NULL),
    (1096, 'Dialog101', 'dialog_payment_infoplan_title',                       'dialog_payment_infoplan_main',                       NULL,                                         'common_button_ok',        'Base',  NULL,                    NULL),
    (1097, 'Dialog101', 'dialog_payment_infopoint_title',                      'dialog_payment_infopoint_main',                      NULL,                                         'common_button_ok',        'Base',  NULL,                    NULL),
    (1098, 'Dialog101', 'dialog_payment_process_failed_title',                 'dialog_payment_process_failed_main',                 NULL,                                         'common_button_ok',        'Base',  NULL,                    NULL),
    (1099, 'Dialog101', 'dialog_payment_process_unfinished_title',             'dialog_payment_process_unfinished_main',             NULL,                                         'common_button_ok',        'Base',  NULL,                    NULL),
    -- report
    (1100, 'Dialog101', 'dialog_report_submit_ng_require_empty_title',         'dialog_report_submit_ng_require_empty_main',         NULL,                                         'common_button_ok',        'Base',  NULL,                    NULL),
    (1101, 'Dialog101', 'dialog_report_submit_ok_title',                       'dialog_report_submit_ok_main',                       NULL,                                         'common_button_ok',        'Base',  NULL,                    NULL),
    -- error dialogs (SightMessage rows with ErrorCode)
    (4001, 'Dialog101', 'dialog_error_login_title',                            'error_server_session_invalid',                       NULL,                                         'common_button_ok',        'Base',  NULL,                    NULL),
    (4002, 'Dialog101', 'dialog_error_login_title',                            'error_server_token_invalid',                         NULL,                                         'common_button_ok',        'Base',  NULL,                    NULL),
    (4003, 'Dialog101', 'dialog_error_login_title',                            'error_server_role_invalid',                          NULL,                                         'common_button_ok',        'Base',  NULL,                    NULL),
    (4004, 'Dialog101', 'dialog_error_login_title',                            'error_server_account_invalid',                       NULL,                                         'common_button_ok',        'Base',  NULL,                    NULL),
    (4005, 'Dialog101', 'dialog_error_maintenance_title',                      'error_server_appserver_maintenance',                 NULL,                                         'common_button_ok',        'Base',  NULL,                    NULL),
    (4006, 'Dialog101', 'dialog_error_maintenance_title',                      'error_server_service_unavailable',                   NULL,                                         'common_button_ok',        'Base',  NULL,                    NULL),
    (4007, 'Dialog101', 'dialog_error_network_title',                          'error_server_common_external',                       NULL,                                         'common_button_retry',     'Base',  'common_button_cancel',  'Cancel'),
    (4008, 'Dialog101', 'dialog_error_login_title',                            'error_server_game_invalid',                          NULL,                                         'common_button_ok',        'Base',  NULL,                    NULL),
    (4009, 'Dialog101', 'dialog_error_maintenance_title',                      'error_server_game_maintenance',                      NULL,                                         'common_button_ok',        'Base',  NULL,                    NULL),
    (4010, 'Dialog101', 'dialog_error_login_title',                            'error_server_control_player_login',                  NULL,                                         'common_button_ok',        'Base',  NULL,                    NULL),
    (4011, 'Dialog101', 'dialog_error_title',                                  'error_server_login_playing_game',                    NULL,                                         'common_button_ok',        'Base',  NULL,                    NULL),
    (4012, 'Dialog101', 'dialog_error_title',                                  'error_server_login_playing_content',                 NULL,                                         'common_button_ok',        'Base',  NULL,                    NULL),
    (4013, 'Dialog101', 'dialog_error_title',                                  'error_server_login_logout_content',                  NULL,                                         'common_button_ok',        'Base',  NULL,                    NULL),
    (4014, 'Dialog101', 'dialog_error_login_title',                            'error_server_login_intercept_game',                  NULL,                                         'common_button_ok',        'Base',  NULL,                    NULL),
    (4015, 'Dialog101', 'dialog_error_login_title',                            'error_server_login_intercept_unknown',               NULL,                                         'common_button_ok',        'Base',  NULL,                    NULL),
    (4016, 'Dialog101', 'dialog_error_title',                                  'error_server_character_empty',                       NULL,                                         'common_button_ok',        'Base',  NULL,                    NULL),
    (4017, 'Dialog101', 'dialog_error_title',                                  'error_server_character_deleted',                     NULL,                                         'common_button_ok',        'Base',  NULL,                    NULL),
    (4018, 'Dialog101', 'dialog_error_title',                                  'error_server_character_invalid',                     NULL,                                         'common_button_ok',        'Base',  NULL,                    NULL),
    (4019, 'Dialog101', 'dialog_error_title',                                  'error_server_character_rename',                      NULL,                                         'common_button_ok',        'Base',  NULL,                    NULL),
    (4020, 'Dialog101', 'dialog_error_title',                                  'error_server_character_unused',                      NULL,                                         'common_button_ok',        'Base',  NULL,                    NULL),
    (4021, 'Dialog101', 'dialog_error_title',                                  'error_server_block_member_max',                      NULL,                                         'common_button_ok',        'Base',  NULL,                    NULL),
    (4022, 'Dialog101', 'dialog_error_title',                                  'error_server_api_chat_not_member',                   NULL,                                         'common_button_ok',        'Base',  NULL,                    NULL),
    (4023, 'Dialog101', 'dialog_error_title',                                  'error_server_chat_invite_unknown',                   NULL,                                         'common_button_ok',        'Base',  NULL,                    NULL),
    (4024, 'Dialog101', 'dialog_error_title',                                  'error_server_chat_member_max',                       NULL,                                         'common_button_ok',        'Base',  NULL,                    NULL),
    (4025, 'Dialog101', 'dialog_error_title',                                  'error_server_chat_message_length_max',               NULL,                                         'common_button_ok',        'Base',  NULL,                    NULL),
    (4026, 'Dialog101', 'dialog_error_title',                                  'error_server_message_quote_deleted',                 NULL,                                         'common_button_ok',        'Base',  NULL,                    NULL),
    (4027, 'Dialog101', 'dialog_error_title',                                  'error_server_schedule_member_max',                   NULL,                                         'common_button_ok',        'Base',  NULL,                    NULL),
    (4028, 'Dialog101', 'dialog_error_title',                                  'error_server_schedule_closed',                       NULL,                                         'common_button_ok',        'Base',  NULL,                    NULL),
    (4029, 'Dialog101', 'dialog_error_title',                                  'error_server_schedule_delete_join',                  NULL,                                         'common_button_ok',        'Base',  NULL,                    NULL),
    (4030, 'Dialog101', 'dialog_error_title',                                  'error_server_schedule_delete_leader',                NULL,                                         'common_button_ok',        'Base',  NULL,                    NULL),
    (4031, 'Dialog101', 'dialog_error_title',                                  'error_server_schedule_share_invalid',                NULL,                                         'common_button_ok',        'Base',  NULL,                    NULL),
    (4032, 'Dialog101', 'dialog_error_title',                                  'error_server_schedule_edit_canceled',                NULL,                                         'common_button_ok',        'Base',  NULL,                    NULL),
    (4033, 'Dialog101', 'dialog_error_title',                                  'error_server_item_dispose_invalid',                  NULL,                                         'common_button_ok',        'Base',  NULL,                    NULL),
    (4034, 'Dialog101', 'dialog_error_title',                                  'error_server_item_gil_max',                          NULL,                                         'common_button_ok',        'Base',  NULL,                    NULL),
    (4035, 'Dialog101', 'dialog_error_title',                                  'error_server_item_gil_short',                        NULL,                                         'common_button_ok',        'Base',  NULL,                    NULL),
    (4036, 'Dialog101', 'dialog_error_title',                                  'error_server_item_rare_duplicate',                   NULL,                                         'common_button_ok',        'Base',  NULL,                    NULL),
    (4037, 'Dialog101', 'dialog_error_title',                                  'error_server_item_sell_invalid',                     NULL,                                         'common_button_ok',        'Base',  NULL,                    NULL),
    (4038, 'Dialog101', 'dialog_error_title',                                  'error_server_item_storage_max',                      NULL,                                         'common_button_ok',        'Base',  NULL,                    NULL),
    (4039, 'Dialog101', 'dialog_error_title',                                  'error_server_market_add_invalid',                    NULL,                                         'common_button_ok',        'Base',  NULL,                    NULL),
    (4040, 'Dialog101', 'dialog_error_title',                                  'error_server_market_add_max',                        NULL,                                         'common_button_ok',        'Base',  NULL,                    NULL),
    (4041, 'Dialog101', 'dialog_error_title',                                  'error_server_market_buy_cache_unequal',              NULL,                                         'common_button_ok',        'Base',  NULL,                    NULL),
    (4042, 'Dialog101', 'dialog_error_title',                                  'error_server_market_buy_crystal_max',                NULL,                                         'common_button_ok',        'Base',  NULL,                    NULL),
    (4043, 'Dialog101', 'dialog_error_title',                                  'error_server_market_buy_myself',                     NULL,                                         'common_button_ok',        'Base',  NULL,                    NULL),
    (4044, 'Dialog101', 'dialog_error_title',                                  'error_server_market_buy_ng',                         NULL,                                         'common_button_ok',        'Base',  NULL,                    NULL),
    (4045, 'Dialog101', 'dialog_error_title',                                  'error_server_market_buy_rare_duplicate',             NULL,                                         'common_button_ok',        'Base',  NULL,                    NULL),
    (4046, 'Dialog101', 'dialog_error_title',                                  'error_server_market_buy_unknown',                    NULL,                                         'common_button_ok',        'Base',  NULL,                    NULL),
    (4047, 'Dialog101', 'dialog_error_title',                                  'error_server_market_cancel_crystal_max',             NULL,                                         'common_button_ok',        'Base',  NULL,                    NULL),
    (4048, 'Dialog101', 'dialog_error_title',                                  'error_server_market_cancel_rare_duplicate',          NULL,                                         'common_button_ok',        'Base',  NULL,                    NULL),
    (4049, 'Dialog101', 'dialog_error_title',                                  'error_server_market_stop_failed',                    NULL,                                         'common_button_ok',        'Base',  NULL,                    NULL),
    (4050, 'Dialog101', 'dialog_error_title',                                  'error_server_payment_age_duplicate',                 NULL,                                         'common_button_ok',        'Base',  NULL,                    NULL),
    (4051, 'Dialog101', 'dialog_error_title',                                  'error_server_payment_buy_limit',                     NULL,                                         'common_button_ok',        'Base',  NULL,                    NULL),
    (4052, 'Dialog101', 'dialog_error_title',                                  'error_server_payment_receipt_undefind',              NULL,                                         'common_button_ok',        'Base',  NULL,                    NULL),
    (4053, 'Dialog101', 'dialog_error_title',                                  'error_server_payment_status_failed',                 NULL,                                         'common_button_ok',        'Base',  NULL,                    NULL),
    (4054, 'Dialog101', 'dialog_error_title',                                  'error_server_payment_use_unfinished',                NULL,                                         'common_button_ok',        'Base',  NULL,                    NULL),
    (4055, 'Dialog101', 'dialog_error_title',                                  'error_app_general',                                  NULL,                                         'common_button_ok',        'Base',  NULL,                    NULL),
    (4056, 'Dialog101', 'dialog_error_network_title',                          'error_app_offline',                                  NULL,                                         'common_button_ok',        'Base',  NULL,                    NULL),
    (4057, 'Dialog101', 'dialog_error_network_title',                          'error_app_offline_retry',                            NULL,                                         'common_button_retry',     'Base',  'common_button_cancel',  'Cancel'),
    (4058, 'Dialog101', 'dialog_error_network_title',                          'error_app_timeout',                                  NULL,                                         'common_button_ok',        'Base',  NULL,                    NULL),
    (4059, 'Dialog101', 'dialog_error_network_title',                          'error_app_timeout_retry',                            NULL,                                         'common_button_retry',     'Base',  'common_button_cancel',  'Cancel'),
    (4060, 'Dialog101', 'dialog_error_network_title',                          'error_app_host_unknown',                             NULL,                                         'common_button_retry',     'Base',  'common_button_cancel',  'Cancel'),
    (4061, 'Dialog101', 'dialog_error_network_title',                          'error_app_download_failed',                          NULL,                                         'common_button_retry',     'Base',  'common_button_cancel',  'Cancel'),
    (4062, 'Dialog101', 'dialog_error_title',                                  'error_app_file_broken',                              NULL,                                         'common_button_retry',     'Base',  'common_button_cancel',  'Cancel'),
    (4063, 'Dialog101', 'dialog_error_title',                                  'error_app_file_invalid',                             NULL,                                         'common_button_retry',     'Base',  'common_button_cancel',  'Cancel'),
    (4064, 'Dialog101', 'dialog_error_title',                                  'error_app_memory_insufficient',                      'error_app_memory_insufficient_sub',          'common_button_retry',     'Base',  'common_button_cancel',  'Cancel'),
    (4065, 'Dialog101', 'dialog_error_title',                                  'error_app_boot_webview_ng',                          NULL,                                         'common_button_ok',        'Base',  NULL,                    NULL),
    (4066, 'Dialog101', 'dialog_error_title',                                  'error_android_payment_store_account_failed',         NULL,                                         'common_button_ok',        'Base',  NULL,                    NULL),
    (4067, 'Dialog101', 'dialog_error_network_title',                          'error_android_payment_store_connection_failed',      NULL,                                         'common_button_retry',     'Base',  'common_button_cancel',  'Cancel');

-- =====================================================================================================
-- SightWarning (SightWarningDao.findAll -> common.ui.app.Warning). Pattern = DefineValue of a WARNING_PATTERN_*
-- row of SightAppStringDefine; Icon = icon font glyph (string resource); MessageMain, MessageSub = string
-- resources; ButtonAction = Key of the SightAppStringDefine row whose value labels the action button
-- (the button shows only where the screen gives it a listener): 33 = WARNING_ACTION_LODESTONE, 34 = WARNING_ACTION_RETRY
-- =====================================================================================================
CREATE TABLE SightWarning (
    Key          INTEGER PRIMARY KEY,
    Pattern      TEXT,
    Icon         TEXT,
    MessageMain  TEXT,
    MessageSub   TEXT,
    ButtonAction INTEGER
);
INSERT INTO SightWarning (Key, Pattern, Icon, MessageMain, MessageSub, ButtonAction) VALUES
    -- common
    (2001, 'error', 'ICON_app_symbol_alert_triangle', 'warning_webview_httperror_common_main',          'warning_webview_httperror_common_sub', 34),
    (2002, 'error', 'ICON_app_symbol_alert_triangle', 'warning_webview_httperror_ldst_main',            'warning_webview_httperror_ldst_sub',   34),
    -- boot and character select
    (2003, 'blank', 'ICON_app_symbol_info_square',    'warning_boot_characterlist_blank_main',          'warning_boot_characterlist_blank_sub', 33),
    (2004, 'blank', 'ICON_app_symbol_info_square',    'warning_boot_characterlist_account_blank_main',  NULL,                                   33),
    -- chat
    (2005, 'blank', 'ICON_app_symbol_info_square',    'warning_chat_list_blank_main',                   'warning_chat_list_blank_sub',          33),
    -- schedule
    (2006, 'blank', 'ICON_app_symbol_info_square',    'warning_schedule_list_blank_main',               'warning_schedule_list_blank_sub',      NULL),
    (2007, 'error', 'ICON_app_symbol_alert_triangle', 'warning_schedule_details_blank_main',            NULL,                                   34),
    -- address book
    (2008, 'blank', 'ICON_app_symbol_info_square',    'warning_address_all_blank_main',                 NULL,                                   33),
    (2009, 'blank', 'ICON_app_symbol_info_square',    'warning_address_friend_blank_main',              NULL,                                   NULL),
    (2010, 'blank', 'ICON_app_symbol_info_square',    'warning_address_favorite_blank_main',            NULL,                                   NULL),
    (2011, 'blank', 'ICON_app_symbol_info_square',    'warning_address_freecompany_blank_main',         NULL,                                   NULL),
    (2012, 'blank', 'ICON_app_symbol_info_square',    'warning_address_linkshell_blank_main',           NULL,                                   NULL),
    (2013, 'blank', 'ICON_app_symbol_info_square',    'warning_address_other_blank_main',               NULL,                                   NULL),
    (2014, 'blank', 'ICON_app_symbol_info_square',    'warning_address_black_blank_main',               NULL,                                   33),
    (2015, 'blank', 'ICON_app_symbol_info_square',    'warning_address_block_blank_main',               NULL,                                   33),
    (2016, 'blank', 'ICON_app_symbol_info_square',    'warning_address_filter_blank_main',              NULL,                                   NULL),
    (2017, 'error', 'ICON_app_symbol_alert_triangle', 'warning_address_characterdata_error_main',       NULL,                                   34),
    (2018, 'error', 'ICON_app_symbol_alert_triangle', 'warning_address_characterdata_deleted_main',     NULL,                                   NULL),
    -- items
    (2019, 'blank', 'ICON_app_symbol_info_square',    'warning_retainer_list_blank_main',               NULL,                                   33),
    (2020, 'blank', 'ICON_app_symbol_info_square',    'warning_item_list_blank_main',                   NULL,                                   NULL),
    (2021, 'blank', 'ICON_app_symbol_info_square',    'warning_item_list_retainer_blank_main',          NULL,                                   NULL),
    (2022, 'blank', 'ICON_app_symbol_info_square',    'warning_item_list_ac_blank_main',                NULL,                                   NULL),
    (2023, 'blank', 'ICON_app_symbol_info_square',    'warning_item_list_chocobo_blank_main',           NULL,                                   NULL),
    (2024, 'blank', 'ICON_app_symbol_info_square',    'warning_item_list_chocobo2_free_blank_main',     NULL,                                   33),
    (2025, 'blank', 'ICON_app_symbol_info_square',    'warning_item_list_category_blank_main',          NULL,                                   NULL),
    (2026, 'blank', 'ICON_app_symbol_info_square',    'warning_item_search_blank_main',                 NULL,                                   NULL),
    (2027, 'blank', 'ICON_app_symbol_info_square',    'warning_item_buyback_blank_main',                'warning_item_buyback_blank_sub',       NULL),
    -- market
    (2028, 'blank', 'ICON_app_symbol_info_square',    'warning_market_selllist_blank_main',             'warning_market_selllist_blank_sub',    NULL),
    (2029, 'error', 'ICON_app_symbol_alert_triangle', 'warning_market_selllist_ng_wkt_playerbag_main',  NULL,                                   NULL),
    (2030, 'error', 'ICON_app_symbol_alert_triangle', 'warning_market_selllist_ng_wkt_chocobobag_main', NULL,                                   NULL),
    (2031, 'blank', 'ICON_app_symbol_info_square',    'warning_market_saleshistory_blank_main',         NULL,                                   NULL),
    (2032, 'blank', 'ICON_app_symbol_info_square',    'warning_market_markethistory_blank_main',        NULL,                                   NULL),
    (2033, 'error', 'ICON_app_symbol_alert_triangle', 'warning_market_markethistory_ng_main',           NULL,                                   34),
    (2034, 'blank', 'ICON_app_symbol_info_square',    'warning_market_exhibitlist_blank_main',          NULL,                                   NULL),
    (2035, 'error', 'ICON_app_symbol_alert_triangle', 'warning_market_exhibitlist_ng_main',             NULL,                                   34),
    (2036, 'blank', 'ICON_app_symbol_info_square',    'warning_market_sell_exhibitlist_blank_main',     NULL,                                   NULL),
    (2037, 'error', 'ICON_app_symbol_alert_triangle', 'warning_market_sell_exhibitlist_ng_main',        NULL,                                   34),
    (2038, 'blank', 'ICON_app_symbol_info_square',    'warning_market_search_blank_main',               NULL,                                   NULL),
    (2039, 'error', 'ICON_app_symbol_alert_triangle', 'warning_market_search_ng_main',                  NULL,                                   34),
    (2040, 'blank', 'ICON_app_symbol_info_square',    'warning_market_keywordsearch_guide_main',        NULL,                                   NULL),
    (2041, 'blank', 'ICON_app_symbol_info_square',    'warning_market_keywordsearch_blank_main',        NULL,                                   NULL),
    -- payment
    (2042, 'error', 'ICON_app_symbol_alert_triangle', 'warning_payment_itemlist_blank_main',            NULL,                                   34),
    (2043, 'blank', 'ICON_app_symbol_info_square',    'warning_payment_pointhistory_blank_main',        NULL,                                   NULL),
    (2044, 'error', 'ICON_app_symbol_alert_triangle', 'warning_payment_pointhistory_ng_main',           NULL,                                   34),
    (2045, 'blank', 'ICON_app_symbol_info_square',    'warning_payment_medaladdhistory_blank_main',     NULL,                                   NULL),
    (2046, 'error', 'ICON_app_symbol_alert_triangle', 'warning_payment_medaladdhistory_ng_main',        NULL,                                   34),
    (2047, 'blank', 'ICON_app_symbol_info_square',    'warning_payment_medalusehistory_blank_main',     NULL,                                   NULL),
    (2048, 'error', 'ICON_app_symbol_alert_triangle', 'warning_payment_medalusehistory_ng_main',        NULL,                                   34);

-- =====================================================================================================
-- SightAnnounce (SightAnnounceDao.findAll -> common.ui.app.Announce). Pattern = success | guide | alert;
-- Message = string resource
-- =====================================================================================================
CREATE TABLE SightAnnounce (
    Key     INTEGER PRIMARY KEY,
    Pattern TEXT,
    Message TEXT
);
INSERT INTO SightAnnounce (Key, Pattern, Message) VALUES
    -- chat
    (3001, 'alert',   'announce_chat_temporary_request_over'),
    (3002, 'success', 'announce_chat_delete_message_ok'),
    (3003, 'success', 'announce_chat_hide_message_ok'),
    -- items
    (3004, 'success', 'announce_item_move_one_ok'),
    (3005, 'success', 'announce_item_move_plural_ok'),
    (3006, 'alert',   'announce_item_move_ng_wkt_to_retainer'),
    (3007, 'alert',   'announce_item_move_ng_wkt_from_retainer'),
    (3008, 'success', 'announce_item_sell_ok'),
    (3009, 'alert',   'announce_item_sell_ng_wkt_retainer'),
    (3010, 'success', 'announce_item_buyback_buy_ok'),
    (3011, 'success', 'announce_item_buyback_get_ok'),
    (3012, 'success', 'announce_item_delete_ok'),
    (3013, 'alert',   'announce_item_delete_ng_wkt_retainer'),
    (3014, 'success', 'announce_item_gilmove_from_ok'),
    (3015, 'success', 'announce_item_gilmove_to_ok'),
    (3016, 'alert',   'announce_item_gilmove_ng_wkt_retainer'),
    (3017, 'guide',   'announce_item_gil_blank'),
    (3018, 'guide',   'announce_item_common_equipped'),
    (3019, 'alert',   'announce_item_common_rare_duplicate'),
    (3020, 'alert',   'announce_item_common_dispose_invalid'),
    (3021, 'alert',   'announce_item_common_gil_max'),
    (3022, 'alert',   'announce_item_common_gil_short'),
    (3023, 'alert',   'announce_item_common_storage_max'),
    (3024, 'alert',   'announce_item_common_sell_invalid'),
    -- market
    (3025, 'success', 'announce_market_add_ok'),
    (3026, 'guide',   'announce_market_add_caution_select'),
    (3027, 'alert',   'announce_market_add_ng_rare'),
    (3028, 'alert',   'announce_market_add_ng_rare_inbag'),
    (3029, 'alert',   'announce_market_add_ng_bind'),
    (3030, 'alert',   'announce_market_add_ng_disable'),
    (3031, 'alert',   'announce_market_add_ng_over'),
    (3032, 'success', 'announce_market_buy_ok'),
    (3033, 'alert',   'announce_market_buy_crystal_max'),
    (3034, 'success', 'announce_market_change_ok'),
    (3035, 'alert',   'announce_market_change_ng_notforsale'),
    (3036, 'success', 'announce_market_cancel_ok'),
    (3037, 'success', 'announce_market_selllist_start_ok'),
    (3038, 'success', 'announce_market_selllist_stop_ok'),
    (3039, 'alert',   'announce_market_sell_setting_invalid'),
    (3040, 'guide',   'announce_market_sell_setting_nochange'),
    -- payment
    (3041, 'success', 'announce_payment_buy_complete'),
    -- error announces (SightMessage rows with ErrorCode, pattern announce)
    (5001, 'alert',   'announce_error_server_item_dispose_invalid'),
    (5002, 'alert',   'announce_error_server_item_gil_max'),
    (5003, 'alert',   'announce_error_server_item_gil_short'),
    (5004, 'alert',   'announce_error_server_item_rare_duplicate'),
    (5005, 'alert',   'announce_error_server_item_sell_invalid'),
    (5006, 'alert',   'announce_error_server_item_storage_max'),
    (5007, 'alert',   'announce_error_server_market_add_invalid'),
    (5008, 'alert',   'announce_error_server_market_add_max'),
    (5009, 'alert',   'announce_error_server_market_buy_crystal_max'),
    (5010, 'alert',   'announce_error_server_market_buy_myself'),
    (5011, 'alert',   'announce_error_server_market_buy_rare_duplicate'),
    (5012, 'alert',   'announce_error_server_market_cancel_crystal_max'),
    (5013, 'alert',   'announce_error_server_market_cancel_rare_duplicate');

-- =====================================================================================================
-- SightMessengerIconCategory, SightMessengerIcon: chat room icons (SightMessengerIconDao.find, INNER JOIN on
-- Category, ORDER BY category then icon DisplayOrder). Icon Key = ChatRoomIcon.no (0 = a character face, not here);
-- Tag = string resource (group header, icon label); Image = theme attribute
-- =====================================================================================================
CREATE TABLE SightMessengerIconCategory (
    Key          INTEGER PRIMARY KEY,
    Tag          TEXT,
    DisplayOrder INTEGER
);
INSERT INTO SightMessengerIconCategory (Key, Tag, DisplayOrder) VALUES
    (1, 'messenger_icon_category_basic', 1),
    (2, 'messenger_icon_category_role',  2);
CREATE TABLE SightMessengerIcon (
    Key          INTEGER PRIMARY KEY,
    Tag          TEXT,
    Category     INTEGER,
    DisplayOrder INTEGER,
    Image        TEXT
);
INSERT INTO SightMessengerIcon (Key, Tag, Category, DisplayOrder, Image) VALUES
    (1, 'messenger_icon_party',        1, 1, 'MessengerIcon001Image'),
    (2, 'messenger_icon_friends',      1, 2, 'MessengerIcon002Image'),
    (3, 'messenger_icon_free_company', 1, 3, 'MessengerIcon003Image'),
    (4, 'messenger_icon_linkshell',    1, 4, 'MessengerIcon004Image'),
    (5, 'messenger_icon_tank',         2, 1, 'MessengerIcon005Image'),
    (6, 'messenger_icon_healer',       2, 2, 'MessengerIcon006Image'),
    (7, 'messenger_icon_dps',          2, 3, 'MessengerIcon007Image'),
    (8, 'messenger_icon_crafter',      2, 4, 'MessengerIcon008Image');

-- =====================================================================================================
-- SightStamp: chat stamps (SightStampDao.findAll: DisplayOrder >= 0 ORDER BY DisplayOrder; a negative order
-- hides a stamp from the picker but old messages still show it). Key = subType of a stamp message (type 2);
-- Image = theme attribute
-- =====================================================================================================
CREATE TABLE SightStamp (
    Key          INTEGER PRIMARY KEY,
    Image        TEXT,
    Category     INTEGER,
    DisplayOrder INTEGER
);
INSERT INTO SightStamp (Key, Image, Category, DisplayOrder) VALUES
    (1,  'ChatStamp001Image', 1, 1),
    (2,  'ChatStamp002Image', 1, 2),
    (3,  'ChatStamp003Image', 1, 3),
    (4,  'ChatStamp004Image', 1, 4),
    (5,  'ChatStamp005Image', 1, 5),
    (6,  'ChatStamp006Image', 1, 6),
    (7,  'ChatStamp007Image', 2, 7),
    (8,  'ChatStamp008Image', 2, 8),
    (9,  'ChatStamp009Image', 2, 9),
    (10, 'ChatStamp010Image', 2, 10);

-- =====================================================================================================
-- SightScheduleCategory: event categories (SightScheduleCategoryDao.findAll). Key = schedule "category" sent
-- to and read from the server (0 = none); Tag = string resource; Image = theme attribute
-- =====================================================================================================
CREATE TABLE SightScheduleCategory (
    Key          INTEGER PRIMARY KEY,
    Tag          TEXT,
    DisplayOrder INTEGER,
    Image        TEXT
);
INSERT INTO SightScheduleCategory (Key, Tag, DisplayOrder, Image) VALUES
    (1, 'schedule_category_dungeon',            1, 'ScheduleCategory01Image'),
    (2, 'schedule_category_trial',              2, 'ScheduleCategory02Image'),
    (3, 'schedule_category_raid',               3, 'ScheduleCategory03Image'),
    (4, 'schedule_category_pvp',                4, 'ScheduleCategory04Image'),
    (5, 'schedule_category_crafting_gathering', 5, 'ScheduleCategory05Image'),
    (6, 'schedule_category_other',              6, 'ScheduleCategory06Image');

-- =====================================================================================================
-- SightScheduleAlarm: event reminders (SightScheduleAlarmDao.findAll ORDER BY SortOrder). Minutes before the
-- start (-1 = no reminder); Selected = 1 marks the default (SettingUtil.getScheduleAlarmSetting); Key is saved in
-- the settings alarm_setting_owner_schedule / alarm_setting_join_schedule; Tag = string resource
-- =====================================================================================================
CREATE TABLE SightScheduleAlarm (
    Key       INTEGER PRIMARY KEY,
    Tag       TEXT,
    Minutes   INTEGER,
    SortOrder INTEGER,
    Selected  INTEGER
);
INSERT INTO SightScheduleAlarm (Key, Tag, Minutes, SortOrder, Selected) VALUES
    (1, 'schedule_alarm_none',       -1,   1, 0),
    (2, 'schedule_alarm_at_start',   0,    2, 0),
    (3, 'schedule_alarm_5_minutes',  5,    3, 0),
    (4, 'schedule_alarm_15_minutes', 15,   4, 0),
    (5, 'schedule_alarm_30_minutes', 30,   5, 1),
    (6, 'schedule_alarm_1_hour',     60,   6, 0),
    (7, 'schedule_alarm_1_day',      1440, 7, 0);

-- =====================================================================================================
-- SightReportCategory: report reasons (SightReportCategoryDao.findAll -> ReportEditActivity menu). Key = the
-- category sent with the report; Tag = string resource
-- =====================================================================================================
CREATE TABLE SightReportCategory (
    Key          INTEGER PRIMARY KEY,
    Tag          TEXT,
    DisplayOrder INTEGER
);
INSERT INTO SightReportCategory (Key, Tag, DisplayOrder) VALUES
    (1, 'report_category_harassment',    1),
    (2, 'report_category_spam',          2),
    (3, 'report_category_inappropriate', 3),
    (4, 'report_category_rmt',           4),
    (5, 'report_category_other',         5);

-- =====================================================================================================
-- SightSkin: themes (SightSkinDao.findAll ORDER BY Key). Param = style prefix (style <Param>_App, i.e.
-- Param00.App in res/values/styles.xml; SettingUtil's default is Param00); Name = string resource
-- =====================================================================================================
CREATE TABLE SightSkin (
    Key   INTEGER PRIMARY KEY,
    Param TEXT,
    Name  TEXT
);
INSERT INTO SightSkin (Key, Param, Name) VALUES
    (1, 'Param00', 'config_skin_param00');

-- =====================================================================================================
-- SightAnalytics: analytics events by tag (SightAnalyticsDao.findAll; AnalyticsUtil.sendEvent records Event
-- with Param01..05 = Value01..05; "{..}" in Value04/05 takes the value the code passes)
-- =====================================================================================================
CREATE TABLE SightAnalytics (
    Key     INTEGER PRIMARY KEY,
    Tag     TEXT,
    Event   TEXT,
    Param01 TEXT,
    Value01 INTEGER,
    Param02 TEXT,
    Value02 INTEGER,
    Param03 TEXT,
    Value03 INTEGER,
    Param04 TEXT,
    Value04 TEXT,
    Param05 TEXT,
    Value05 TEXT
);
INSERT INTO SightAnalytics (Key, Tag, Event, Param01, Value01, Param02, Value02, Param03, Value03, Param04, Value04, Param05, Value05) VALUES
    (1,  'Error_Dialog_Code',             'error_dialog', NULL,       NULL, NULL, NULL, NULL, NULL, 'code',   '{code}',      NULL, NULL),
    (2,  'Chat_Send_Stamp',               'chat_send',    'type',     2,    NULL, NULL, NULL, NULL, 'stamp',  '{stamp}',     NULL, NULL),
    (3,  'Chat_Send_Text',                'chat_send',    'type',     3,    NULL, NULL, NULL, NULL, NULL,     NULL,          NULL, NULL),
    (4,  'Chat_Send_Quote',               'chat_send',    'type',     4,    NULL, NULL, NULL, NULL, NULL,     NULL,          NULL, NULL),
    (5,  'Point_Get_Num',                 'point_get',    NULL,       NULL, NULL, NULL, NULL, NULL, 'num',    '{num}',       NULL, NULL),
    (6,  'Coin_Get_Num',                  'coin_get',     NULL,       NULL, NULL, NULL, NULL, NULL, 'num',    '{num}',       NULL, NULL),
    (7,  'Point_Paid_Market_Buy',         'market_paid',  'use_type', 1,    NULL, NULL, NULL, NULL, 'action', 'buy',         NULL, NULL),
    (8,  'Coin_Paid_Market_Buy',          'market_paid',  'use_type', 2,    NULL, NULL, NULL, NULL, 'action', 'buy',         NULL, NULL),
    (9,  'Point_Paid_Market_Sell_Add',    'market_paid',  'use_type', 1,    NULL, NULL, NULL, NULL, 'action', 'sell_add',    NULL, NULL),
    (10, 'Coin_Paid_Market_Sell_Add',     'market_paid',  'use_type', 2,    NULL, NULL, NULL, NULL, 'action', 'sell_add',    NULL, NULL),
    (11, 'Point_Paid_Market_Sell_Change', 'market_paid',  'use_type', 1,    NULL, NULL, NULL, NULL, 'action', 'sell_change', NULL, NULL),
    (12, 'Coin_Paid_Market_Sell_Change',  'market_paid',  'use_type', 2,    NULL, NULL, NULL, NULL, 'action', 'sell_change', NULL, NULL);

-- =====================================================================================================
-- SightWhiteList: URLs that stay in the app's web views (SightWhiteListDao.findAll; UrlProvider.isWhiteList).
-- Pattern = the web view's group (login | about | guide | news | qa); Value = URL prefix, "{..}" matches
-- anything; other links open in the browser
-- =====================================================================================================
CREATE TABLE SightWhiteList (
    Key     INTEGER PRIMARY KEY,
    Pattern TEXT,
    Value   TEXT
);
INSERT INTO SightWhiteList (Key, Pattern, Value) VALUES
    (1, 'login', 'http://127.0.0.1:18081/oauth/'),
    (2, 'about', 'https://127.0.0.1:18443/app-web/about/'),
    (3, 'guide', 'https://127.0.0.1:18443/app-web/guide/'),
    (4, 'qa',    'https://127.0.0.1:18443/app-web/qa/'),
    (5, 'news',  'http://127.0.0.1:18081/lodestone/news/'),
    (6, 'news',  'http://127.0.0.1:18081/lodestone/{lang}/news/');

-- =====================================================================================================
-- ServerNameDef: display names of worlds (ConstantsDao.getServerDisplayNameDict). MessageUtil reads game.sqlite
-- first and this table only when that fails; a world missing here is shown by its own name. No rows needed.
-- =====================================================================================================
CREATE TABLE ServerNameDef (
    World       TEXT PRIMARY KEY,
    DisplayName TEXT
);

COMMIT;
