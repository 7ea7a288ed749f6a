/*
 * Saves and restores the current login record in shared preferences under fixed gl_ keys.
 * setLoginInfo writes one of three layouts: everything cleared when no record is given, a full
 * account layout, or a guest layout that empties the user id. getLoginInfo reads back by the same
 * rule and treats an empty stored user id as the guest layout. The two methods must stay in step,
 * because a key one writes and the other never reads is lost on restore.
 */
package com.galmera.gameplus.login;

import android.content.Context;

import com.galmera.gameplus.impl.object.LoginInfoModel;
import com.galmera.gameplus.utils.SharedPreferencesUtil;
import com.galmera.gameplus.utils.StringUtils;
import com.galmera.gameplus.utils.log.Log;

public class LoginData {
    private static final String TAG = "LoginData";
    /**
     * These keys are shared by setLoginInfo, getLoginInfo and LoginDialog, which clears
     * KEY_LOGIN_AUTOKEY directly. Renaming one orphans values already stored on a device.
     */
    public static final String KEY_LOGIN_TICKET = "gl_ticket";
    public static final String KEY_LOGIN_USERID = "gl_userid";
    public static final String KEY_LOGIN_BIND_PHONE = "gl_bindphone";
    public static final String KEY_LOGIN_GUESTID = "gl_guestid";
    public static final String KEY_LOGIN_AUTOKEY = "gl_autokey";
    public static final String KEY_LOGIN_PHONE = "gl_phone";
    public static final String KEY_IS_SNDAID_THIRD = "gl_isSndaidThird";

    public static void setLoginInfo(Context context, LoginInfoModel loginInfo){
        Log.debug(TAG,"setLoginInfo LoginInfoModel = "+loginInfo);
        // A null context leaves preferences untouched.
        if(context == null){
            return;
        }
        // A null record acts as a logout. Auto key, user id, ticket and bound phone become empty
        // strings and the third-party flag becomes 0, while the stored phone and guest id keep
        // their old values.
        if(loginInfo == null){
            SharedPreferencesUtil.setSharedPreferences(context, KEY_LOGIN_AUTOKEY, "");
            Log.debug(TAG,"setLoginInfo KEY_LOGIN_AUTOKEY empty, KEY_LOGIN_USERID empty");
            SharedPreferencesUtil.setSharedPreferences(context, KEY_LOGIN_USERID, "");
            SharedPreferencesUtil.setSharedPreferences(context, KEY_LOGIN_TICKET, "");
            SharedPreferencesUtil.setSharedPreferences(context, KEY_LOGIN_BIND_PHONE, "");
            SharedPreferencesUtil.setSharedPreferences(context, KEY_IS_SNDAID_THIRD,0);
        }
        else if(!loginInfo.isGuest()) {
            // Each value is joined to "" first, so a null getter result is stored as the text null
            // rather than being passed as null.
            SharedPreferencesUtil.setSharedPreferences(context, KEY_LOGIN_PHONE, ""+loginInfo.getPhone());
            SharedPreferencesUtil.setSharedPreferences(context, KEY_LOGIN_AUTOKEY, ""+loginInfo.getAutokey());
            SharedPreferencesUtil.setSharedPreferences(context, KEY_LOGIN_USERID, ""+loginInfo.getUserid());
            Log.debug(TAG, "setLoginInfo KEY_LOGIN_AUTOKEY empty, KEY_LOGIN_USERID empty");
            SharedPreferencesUtil.setSharedPreferences(context, KEY_LOGIN_TICKET,""+loginInfo.getTicket());
            SharedPreferencesUtil.setSharedPreferences(context,KEY_LOGIN_BIND_PHONE,""+loginInfo.getBindPhone());
            // Written without string conversion, as in the cleared layout with 0, and read back in
            // getLoginInfo with the numeric default 0.
            SharedPreferencesUtil.setSharedPreferences(context,KEY_IS_SNDAID_THIRD,loginInfo.getIsSndaidThird());
            if (StringUtils.isNull(loginInfo.getUserid())) {
            }
        }
        else{
            SharedPreferencesUtil.setSharedPreferences(context, KEY_LOGIN_AUTOKEY, ""+loginInfo.getAutokey());
            SharedPreferencesUtil.setSharedPreferences(context, KEY_LOGIN_GUESTID, ""+loginInfo.getGuestId());
            // The guest layout stores an empty user id, and getLoginInfo relies on that to pick
            // the guest branch. Phone, bound phone and the third-party flag keep whatever was
            // stored before.
            SharedPreferencesUtil.setSharedPreferences(context, KEY_LOGIN_USERID, "");
            SharedPreferencesUtil.setSharedPreferences(context, KEY_LOGIN_TICKET,""+loginInfo.getTicket());
            if (StringUtils.isNull(loginInfo.getGuestId())) {
            }
        }
    }

    /**
     * Returns null only for a null context. Otherwise it returns a new model filled from the
     * stored values, with empty strings for missing keys.
     */
    public static LoginInfoModel getLoginInfo(Context context){
        if(context == null){
            return null;
        }
        LoginInfoModel loginInfo = new LoginInfoModel();
        String userId = SharedPreferencesUtil.getSharedPreferencesValue(context, KEY_LOGIN_USERID, "");
        Log.debug(TAG,"getLoginInfo userId = "+userId);
        // An empty user id, left by a logout, a guest save or an empty store, selects the guest
        // fields. For example, after a guest save with guest id g1 the model gets the auto key,
        // guest id g1 and the ticket, and its phone is not set.
        if(userId.equals("")){
            loginInfo.setAutokey(SharedPreferencesUtil.getSharedPreferencesValue(context, KEY_LOGIN_AUTOKEY, ""));
            loginInfo.setGuestId(SharedPreferencesUtil.getSharedPreferencesValue(context, KEY_LOGIN_GUESTID, ""));
            loginInfo.setTicket(SharedPreferencesUtil.getSharedPreferencesValue(context,KEY_LOGIN_TICKET,""));
            Log.debug(TAG,"getLoginInfo userId null?= "+loginInfo.getUserid() + "," + "autokey = " +loginInfo.getAutokey());
        }
        else{
            loginInfo.setPhone(SharedPreferencesUtil.getSharedPreferencesValue(context, KEY_LOGIN_PHONE, ""));
            loginInfo.setAutokey(SharedPreferencesUtil.getSharedPreferencesValue(context, KEY_LOGIN_AUTOKEY, ""));
            loginInfo.setUserid(SharedPreferencesUtil.getSharedPreferencesValue(context, KEY_LOGIN_USERID, ""));
            loginInfo.setTicket(SharedPreferencesUtil.getSharedPreferencesValue(context, KEY_LOGIN_TICKET,""));
            loginInfo.setBindPhone(SharedPreferencesUtil.getSharedPreferencesValue(context,KEY_LOGIN_BIND_PHONE,""));
            loginInfo.setIsSndaidThird(SharedPreferencesUtil.getSharedPreferencesValue(context,KEY_IS_SNDAID_THIRD,0));
            Log.debug(TAG,"getLoginInfo userId = "+loginInfo.getUserid() + "," + "autokey = " +loginInfo.getAutokey() + "," + "loginphone = " +loginInfo.getPhone());
        }
        return loginInfo;
    }
}
