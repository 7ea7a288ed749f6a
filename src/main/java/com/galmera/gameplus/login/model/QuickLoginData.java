/*
 * Keeps a short most-recent-first list of remembered logins as one JSON string in shared
 * preferences, and rewrites that string on each read. Every public method loads the model through
 * getQuickLoginModel, which parses the JSON, drops invalid and duplicate entries with
 * trimQuickLoginData and saves the result back. The methods that change the list then edit it and
 * store it with saveQuickLoginData. Entries are looked up and removed by user id or guest id, but
 * deduplicated by phone or guest id.
 */
package com.galmera.gameplus.login.model;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.galmera.gameplus.impl.object.LoginInfoModel;
import com.galmera.gameplus.impl.object.QuickLoginModel;
import com.galmera.gameplus.utils.SharedPreferencesUtil;
import com.galmera.gameplus.utils.StringUtils;
import com.galmera.gameplus.utils.gson.GsonUtil;
import com.galmera.gameplus.utils.log.Log;

import java.util.LinkedList;
import java.util.List;

public class QuickLoginData {

    private static final String TAG = "LoginData";

    /**
     * The single preferences key that holds the whole model as JSON.
     */
    public static final String KEY_LOGIN_QUICKLOGIN = "gl_quicklogin_data";

    /**
     * 最大的记录数
     */
    private static final int MAX_QUICKLOGIN_SIZE = 5;

    /**
     * Puts the given login at the head of the list. Guests are recorded by guest id and others by
     * phone and user id, and all keep the auto key. Example: stored p1..p5 and a login with p3
     * give p3,p1,p2,p4,p5; a login with p6 instead gives p6,p1..p4 once the tail is cut.
     */
    public static void setQuickLogin(Context context, LoginInfoModel loginInfo) {
        if (loginInfo == null) {
            return;
        }

        QuickLoginModel data = getQuickLoginModel(context);
        if (data == null) {
            data = new QuickLoginModel();
        }
        List<QuickLoginModel.QuickItem> listQuickLogin = data.getQuickArray();
        if (listQuickLogin == null) {
            listQuickLogin = new LinkedList<>();
        }
        // Trimming returns a new LinkedList, so the head insert below works whatever list type the
        // parser produced.
        listQuickLogin = trimQuickLoginData(listQuickLogin);

        QuickLoginModel.QuickItem quickItem = new QuickLoginModel.QuickItem();
        if (loginInfo.isGuest()) {
            quickItem.setGuestId(loginInfo.getGuestId());
        } else {
            quickItem.setPhoneStr(loginInfo.getPhone());
            quickItem.setUserId(loginInfo.getUserid());
        }
        quickItem.setAutoKey(loginInfo.getAutokey());

        listQuickLogin.add(0, quickItem);

        // The trim keeps the new head and drops any older entry with the same phone or guest id. A
        // new item with no auto key, or with neither phone nor guest id, is removed again here and
        // never stored.
        listQuickLogin = trimQuickLoginData(listQuickLogin);
        while (listQuickLogin.size() > MAX_QUICKLOGIN_SIZE)
            listQuickLogin.remove(listQuickLogin.size() - 1);
        saveQuickLoginData(context, data, listQuickLogin);
    }

    /**
     * True when nothing is stored, when the JSON fails to parse, or when the list is missing or
     * empty.
     */
    public static boolean isEmpty(Context context) {
        QuickLoginModel data = getQuickLoginModel(context);
        if (data == null)
            return true;
        else if (data.getQuickArray() == null)
            return true;
        return data.getQuickArray().isEmpty();
    }

    /**
     * get quicklogin info
     */
    public static QuickLoginModel getQuickLogin(Context context) {
        return getQuickLoginModel(context);
    }

    /**
     * Returns the head entry's guest id, or its user id when StringUtils.isNull rejects the guest
     * id; returns an empty string when there is no head entry.
     */
    public static String getFirstItem(Context context) {
        QuickLoginModel data = getQuickLoginModel(context);
        if (data == null)
            return "";
        List<QuickLoginModel.QuickItem> listQuickLogin = data.getQuickArray();
        if (listQuickLogin == null || listQuickLogin.isEmpty())
            return "";
        QuickLoginModel.QuickItem item = listQuickLogin.get(0);
        if (item == null) {
            return "";
        }
        String userId = item.getUserId();
        String guestId = item.getGuestId();
        return StringUtils.isNull(guestId) ? userId : guestId;
    }

    /**
     * Returns the first entry whose user id or guest id equals userId, or null. A null list yields
     * index -1, so size() is never called on it.
     */
    public static QuickLoginModel.QuickItem getQuickLoginData(Context context, String userId) {
        QuickLoginModel data = getQuickLoginModel(context);
        if (data == null)
            return null;
        List<QuickLoginModel.QuickItem> listQuickLogin = data.getQuickArray();
        int index = findQuickLoginItem(listQuickLogin, userId);
        if (index < 0 || index >= listQuickLogin.size()) {
            return null;
        }
        return listQuickLogin.get(index);
    }

    public static int findQuickLoginItem(Context context, String userId) {
        QuickLoginModel data = getQuickLoginModel(context);
        if (data == null)
            return -1;
        List<QuickLoginModel.QuickItem> listQuickLogin = data.getQuickArray();
        return findQuickLoginItem(listQuickLogin, userId);
    }

    /**
     * Removes only the first matching entry, and saves the list even when nothing matched.
     */
    public static void removeQuickLoginData(Context context, String userId) {
        QuickLoginModel data = getQuickLoginModel(context);
        if (data == null)
            return;
        if (TextUtils.isEmpty(userId))
            return;
        List<QuickLoginModel.QuickItem> listQuickLogin = data.getQuickArray();
        int index = findQuickLoginItem(listQuickLogin, userId);
        if (index >= 0 && index < listQuickLogin.size()) {
            listQuickLogin.remove(index);
        }
        saveQuickLoginData(context, data, listQuickLogin);
    }

    /**
     * Drops every entry that has a non-empty guest id; i-- makes the loop recheck the element that
     * shifts into slot i after a removal.
     */
    public static void removeQuickLoginGuestData(Context context) {
        QuickLoginModel data = getQuickLoginModel(context);
        if (data == null)
            return;
        List<QuickLoginModel.QuickItem> listQuickLogin = data.getQuickArray();
        for (int i = 0; i < listQuickLogin.size(); i++) {
            String guestId = listQuickLogin.get(i).getGuestId();
            if (!TextUtils.isEmpty(guestId)) {
                listQuickLogin.remove(i);
                i--;
            }
        }
        saveQuickLoginData(context, data, listQuickLogin);
    }

    /**
     * 获取快速登录数据的内部封装数据对象
     */
    private static QuickLoginModel getQuickLoginModel(Context context) {
        // Returns null when no string is stored or the JSON fails to parse; a JsonSyntaxException
        // is logged and swallowed.
        String quickLoginData = SharedPreferencesUtil.getSharedPreferencesValue(context, KEY_LOGIN_QUICKLOGIN, "");
        if (StringUtils.isNull(quickLoginData)) {
            return null;
        } else {
            QuickLoginModel quickLoginModel = null;
            try {
                quickLoginModel = GsonUtil.fromJson(quickLoginData, QuickLoginModel.class);
            } catch (JsonSyntaxException e) {
                Log.error(TAG, e.getMessage());
                e.printStackTrace();
            }
            if (quickLoginModel == null)
                return null;
            List<QuickLoginModel.QuickItem> listQuickLogin = quickLoginModel.getQuickArray();
            if (listQuickLogin == null) {
                return quickLoginModel;
            }
            // Each read trims the list and writes it back, so even a plain getter rewrites
            // preferences. The trimmed list is passed to the model's setQuickArray before the
            // model is returned.
            listQuickLogin = trimQuickLoginData(listQuickLogin);
            saveQuickLoginData(context, quickLoginModel, listQuickLogin);
            return quickLoginModel;
        }
    }

    /**
     * Checks userId against both ids of each entry, skips null entries, and returns -1 for a null
     * list or a null userId.
     */
    private static int findQuickLoginItem(List<QuickLoginModel.QuickItem> listQuickLogin, String userId) {
        if (listQuickLogin == null || userId == null)
            return -1;
        for (int i = 0; i < listQuickLogin.size(); i++) {
            QuickLoginModel.QuickItem item = listQuickLogin.get(i);
            if (item == null)
                continue;
            if (userId.equals(item.getUserId())) {
                return i;
            }
            if (userId.equals(item.getGuestId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A null list writes nothing; otherwise the list replaces the model's array and the whole
     * model is serialised under KEY_LOGIN_QUICKLOGIN.
     */
    private static void saveQuickLoginData(Context context, QuickLoginModel quickLoginModel, List<QuickLoginModel.QuickItem> listQuickLogin) {
        if (null == listQuickLogin) {
            return;
        }
        quickLoginModel.setQuickArray(listQuickLogin);
        String quickLoginModelJsonStr = GsonUtil.toJson(quickLoginModel);
        SharedPreferencesUtil.setSharedPreferences(context, KEY_LOGIN_QUICKLOGIN, quickLoginModelJsonStr);
    }

    /**
     * Walks from tail to head and skips entries that lack an auto key or lack both phone and guest
     * id. An entry is kept only if no earlier index shares its phone or guest id, so the copy
     * nearest the head wins, and add(0) keeps the original order. Example: [A p1, B p2, C p1]
     * becomes [A, B].
     */
    private static List<QuickLoginModel.QuickItem> trimQuickLoginData(List<QuickLoginModel.QuickItem> listQuickLogin) {
        if (listQuickLogin == null) {
            return null;
        }
        List<QuickLoginModel.QuickItem> nl = new LinkedList<QuickLoginModel.QuickItem>();
        for (int i = listQuickLogin.size() - 1; i >= 0; --i) {
            String phone = listQuickLogin.get(i).getPhoneStr();
            String guestId = listQuickLogin.get(i).getGuestId();
            String autoKey = listQuickLogin.get(i).getAutoKey();
            if ((StringUtils.isNull(phone) && StringUtils.isNull(guestId)) || StringUtils.isNull(autoKey)) {
                continue;
            }
            int j = i - 1;
            for (; j >= 0; --j) {
                if (!StringUtils.isNull(phone) && phone.equals(listQuickLogin.get(j).getPhoneStr())) {
                    break;
                }
                if (!StringUtils.isNull(guestId) && guestId.equals(listQuickLogin.get(j).getGuestId())) {
                    break;
                }
            }
            if (j < 0) {
                nl.add(0, listQuickLogin.get(i));
            }
        }
        return nl;
    }
}
