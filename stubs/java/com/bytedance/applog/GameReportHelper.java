// Stand-in for ByteDance AppLog's game events (com.bytedance.applog, not served): no collector to send to
// here, so every event is dropped.
package com.bytedance.applog;

public class GameReportHelper {

    public static void onEventRegister(String method, boolean isSuccess) {
    }

    public static void onEventCreateGameRole(String roleId) {
    }

    public static void onEventUpdateLevel(int level) {
    }

    public static void onEventPurchase(String contentType, String contentName, String contentId, int contentNumber,
            String paymentChannel, String currency, boolean isSuccess, int currencyAmount) {
    }
}
