/*
 * Mutable holder for one login session, with public fields that other code writes.
 * getLoginDoneData flattens the attached LoginInfoModel into a string map.
 */
package com.galmera.gameplus.login;

import com.galmera.gameplus.impl.object.LoginInfoModel;
import com.galmera.gameplus.login.model.LoginResult;
import com.galmera.gameplus.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class LoginContext {
    public String inputPhoneStr;
    public String loginPhoneStr;
    public LoginInfoModel loginData;
    public LoginResult loginResult;
    public String userId;
    public String isNewAccount;
    public boolean isGuest;


    public LoginContext() {
        this.isGuest = false;
        this.loginResult = new LoginResult();
        this.loginData = null;
    }
    /**
     * Needs loginData to be set first. The constructor leaves it null, so calling this before it
     * is assigned throws NullPointerException.
     */
    public Map<String, String> getLoginDoneData(){
        Map<String, String> ret = new HashMap<String, String>();
        ret.put("phone", this.loginData.getPhone());
        ret.put("ticket", this.loginData.getTicket());
        String uid = this.loginData.getUserid();
        // When StringUtils.isNull reports no user id, as for a guest, the guest id goes under the
        // userid key instead.
        if(StringUtils.isNull(uid)) uid = this.loginData.getGuestId();
        ret.put("userid", uid);
        ret.put("isNewAccount", this.loginData.getIsNewAccount());
        ret.put("isGuest",  this.loginData.isGuest()?"true":"false");
        ret.put("prompt", this.loginData.getPrompt_msg());
        return ret;
    }
}
