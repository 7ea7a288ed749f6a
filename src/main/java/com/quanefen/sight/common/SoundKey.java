/*
 * Pairs the raw resource name of each of two notification sounds, general and chat, with its
 * generated R.raw ID.
 */
package com.quanefen.sight.common;

import com.quanefen.sight.R;

public class SoundKey {
    public static final String RECEIPT_SOUND_NOTIFICATION = "se_notification_01";
    public static final String RECEIPT_SOUND_CHAT = "se_notification_02";

    public static final Integer RECEIPT_SOUND_NOTIFICATION_ID = R.raw.se_notification_01;
    public static final Integer RECEIPT_SOUND_CHAT_ID = R.raw.se_notification_02;
}
