package com.quanefen.sight.common;

/**
 * 通知プッシュの body_loc_key 定義
 */
public class NotificationKey {
    /** 予定の時間が変更されました */
    public static final String PU023_MESSAGE_BODY = "PU023_MESSAGE_BODY";
}
