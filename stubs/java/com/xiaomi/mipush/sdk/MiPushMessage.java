// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk, not served): a pushed message.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class MiPushMessage implements Serializable {

    private String messageId;
    private String content;
    private String description;
    private int notifyId;
    private int passThrough;
    private boolean arrived;
    private Map<String, String> extra = new HashMap<>();

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDescription() {
        return description;
    }

    public int getNotifyId() {
        return notifyId;
    }

    /** 1 for a pass-through (transparent) message, 0 for a notification. */
    public int getPassThrough() {
        return passThrough;
    }

    /** true when a notification has arrived, false when it was clicked. */
    public boolean isArrivedMessage() {
        return arrived;
    }

    public void setArrivedMessage(boolean arrived) {
        this.arrived = arrived;
    }

    public Map<String, String> getExtra() {
        return extra;
    }

    public void setExtra(Map<String, String> extra) {
        this.extra = extra;
    }
}
