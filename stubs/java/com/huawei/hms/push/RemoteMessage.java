// Stand-in for Huawei HMS push (com.huawei.hms.push, not served): a pushed message, read from a bundle
// ("data": the payload string; "title" and "body" when it carries a notification).
package com.huawei.hms.push;

import android.os.Bundle;

public class RemoteMessage {

    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public String getData() {
        return bundle.getString("data");
    }

    public Notification getNotification() {
        if (bundle.getString("title") == null && bundle.getString("body") == null) {
            return null;
        }
        return new Notification(bundle.getString("title"), bundle.getString("body"));
    }

    public static class Notification {

        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

    }
}
