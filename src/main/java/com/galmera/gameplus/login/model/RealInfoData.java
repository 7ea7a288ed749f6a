/*
 * Holds real-name verification state for the login and payment prompts. updateRealInfo copies the
 * server flags, the fill and cancel methods record what the user did, and showForLogin and
 * showForPay combine these to decide whether to prompt.
 */
package com.galmera.gameplus.login.model;

import com.galmera.gameplus.impl.object.LoginInfoModel;

public class RealInfoData {

    private boolean isNeedFullReadInfo = false;
    private boolean isForceFullRealInfo = false;
    private boolean isPayNeedFullReadInfo = false;
    private boolean isPayForceFullRealInfo = false;
    private boolean hasShowFullRealInfo = false;
    private boolean hasShowFullRealInfoForPay = false;
    private boolean hasFullRealInfo = false;

    public RealInfoData() {
        initData();
    }

    /**
     * Resets every flag except hasShowFullRealInfoForPay, which changes only through
     * cancelPayRealInfo and its setter.
     */
    public void initData() {
        isNeedFullReadInfo = false;
        isForceFullRealInfo = false;
        isPayNeedFullReadInfo = false;
        isPayForceFullRealInfo = false;
        hasFullRealInfo = false;
        hasShowFullRealInfo = false;
    }

    public void updateRealInfo(LoginInfoModel loginInfo) {
        // Flags are updated only when has_realInfo is "0"; any other value leaves the previous
        // flags in place. Each flag becomes true only for the string "1".
        if ("0".equals(loginInfo.getHas_realInfo())) {
            isNeedFullReadInfo = ("1".equals(loginInfo.getRealInfo_status()));
            isForceFullRealInfo = ("1".equals(loginInfo.getRealInfo_force()));
            isPayNeedFullReadInfo = ("1".equals(loginInfo.getRealInfo_status_pay()));
            isPayForceFullRealInfo = ("1".equals(loginInfo.getRealInfo_force_pay()));
        }
    }

    public void fillRealInfo() {
        hasFullRealInfo = true;
    }


    /**
     *  标记登录时的实名弹窗已关闭，之后登录不再弹出
     */
    public void cancelRealInfo() {
        hasShowFullRealInfo = true;
    }

    public void cancelPayRealInfo() {
        hasShowFullRealInfoForPay = true;
    }

    public void setHasShowFullRealInfoForPay(boolean hasShowFullRealInfoForPay) {
        this.hasShowFullRealInfoForPay = hasShowFullRealInfoForPay;
    }

    public boolean showForLogin() {
        // The force flag plays no part here: the need flag decides, unless the info has been
        // filled or the prompt was dismissed.
        return isNeedFullReadInfo && !hasFullRealInfo && !hasShowFullRealInfo;
    }

    public boolean isForceForLogin() {
        return isForceFullRealInfo;
    }

    public boolean showForPay() {
        if (hasShowFullRealInfoForPay) {
            return false;
        }
        if (hasFullRealInfo) {
            return false;
        }
        // Unlike the login prompt, either the need flag or the force flag for payment is enough to
        // trigger it.
        return isPayNeedFullReadInfo || isPayForceFullRealInfo;
    }

    public boolean isForceForPay() {
        return isPayForceFullRealInfo;
    }

}
