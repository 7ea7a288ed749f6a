/*
 * Holds a list of quick-login entries, each entry carrying a user id, guest id, phone string and
 * auto key. Each entry's getters turn a null field into "", while the list itself is returned as
 * stored.
 */
package com.galmera.gameplus.impl.object;

import java.util.List;

public class QuickLoginModel {

    /**
     * Null until setQuickArray is called; getQuickArray does not replace null with an empty list.
     */
    private List<QuickItem> quickArray;

    /**
     * Static nested class, so entries can be created without a QuickLoginModel instance; its
     * package-private fields start null, which the getters hide by returning "".
     */
    public static class QuickItem {
        String userId;
        String guestId;
        String phoneStr;
        String autoKey;

        public String getUserId() {
            if (userId == null) {
                return "";
            }
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getGuestId() {
            if (guestId == null) {
                return "";
            }
            return guestId;
        }

        public void setGuestId(String guestId) {
            this.guestId = guestId;
        }

        public String getPhoneStr() {
            if (phoneStr == null) {
                return "";
            }
            return phoneStr;
        }

        public void setPhoneStr(String phoneStr) {
            this.phoneStr = phoneStr;
        }

        public String getAutoKey() {
            if (autoKey == null) {
                return "";
            }
            return autoKey;
        }

        public void setAutoKey(String autoKey) {
            this.autoKey = autoKey;
        }

    }

    public List<QuickItem> getQuickArray() {
        return quickArray;
    }

    public void setQuickArray(List<QuickItem> quickArray) {
        this.quickArray = quickArray;
    }
}
