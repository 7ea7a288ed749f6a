/*
 * Holds the outcome of a login step as plain mutable fields: result and message text, account
 * identifiers, image check-code details, binding and real-name flags, and follow-up hints such as
 * nextAction. Callers fill it through setters and read it back through getters, and no setter
 * checks its input. String fields start as "" and int fields as 0, so an untouched model reads as
 * empty rather than null. Eight getters also turn a later null back into "", while the rest return
 * whatever was last stored, and isGuest derives the guest case from guestId.
 */
package com.galmera.gameplus.impl.object;

public class LoginInfoModel {

    /**
     * Protected fields like this one can be read and written directly by subclasses and
     * same-package classes, which skips the null-to-empty handling that some getters add.
     */
    protected String result = "";
    protected String imagecodeType = "";
    protected String checkCodeUrl = "";
    protected String checkCodeGuid = "";
    protected String message = "";
    /**
     * userid and guestId are separate fields; isGuest looks only at guestId, so a model holding
     * both still counts as a guest.
     */
    protected String userid = "";
    protected String guestId = "";
    protected String phone = "";
    protected String autokey = "";
    protected String ticket = "";
    protected String subName = "";
    protected String is_bind = "";
    protected String tip = "";
    protected String activation = "";
    protected String has_realInfo = "";
    protected String isNewAccount = "";//是否新账户
    protected String realInfo_status = "";//实名认证状态
    protected String realInfo_force = "";//强制完成实名认证
    protected String realInfo_force_pay = "";//强制完成实名认证
    protected String realInfo_status_pay = "";//实名认证状态
    protected int hasExtendAccs = 0; // 是否有扩展子账号
    protected String noPassword = "";
    protected String nextAction = "";
    protected String prompt_msg = "";
    protected String subDesc = "";
    protected String sdg_height = "";
    protected String sdg_width = "";
    /**
     * Fields from here down are private, so they change only through this class's setters; like
     * those above, they start at "" or 0.
     */
    private String bindPhone = "";
    private int show_bind = 0;
    private int can_skip_bind = 0;
    private int skip_period = 0;
    private int can_change_phone = 0;
    private int isSndaidThird = 0;


    /**
     * Prints every field once, strings wrapped in single quotes and ints bare, e.g. a result of
     * "0" and a show_bind of 1 appear as result='0' and show_bind=1. It reads the fields directly,
     * so a null string prints as 'null' rather than the "" the getters would give.
     */
    @Override
    public String toString() {
        return "LoginInfoModel{" +
                "result='" + result + '\'' +
                ", message='" + message + '\'' +
                ", userid='" + userid + '\'' +
                ", guestId='" + guestId + '\'' +
                ", subName='" + subName + '\'' +
                ", phone='" + phone + '\'' +
                ", is_bind='" + is_bind + '\'' +
                ", autokey='" + autokey + '\'' +
                ", ticket='" + ticket + '\'' +
                ", activation='" + activation + '\'' +
                ", tip='" + tip + '\'' +
                ", has_realInfo='" + has_realInfo + '\'' +
                ", isNewAccount='" + isNewAccount + '\'' +
                ", realInfo_status='" + realInfo_status + '\'' +
                ", realInfo_force='" + realInfo_force + '\'' +
                ", realInfo_force_pay='" + realInfo_force_pay + '\'' +
                ", realInfo_status_pay='" + realInfo_status_pay + '\'' +
                ", hasExtendAccs=" + hasExtendAccs +
                ", noPassword='" + noPassword + '\'' +
                ", nextAction='" + nextAction + '\'' +
                ", imagecodeType='" + imagecodeType + '\'' +
                ", checkCodeUrl='" + checkCodeUrl + '\'' +
                ", checkCodeGuid='" + checkCodeGuid + '\'' +
                ", prompt_msg='" + prompt_msg + '\'' +
                ", subDesc='" + subDesc + '\'' +
                ", sdg_height='" + sdg_height + '\'' +
                ", sdg_width='" + sdg_width + '\'' +
                ", bindPhone='" + bindPhone + '\'' +
                ", show_bind=" + show_bind +
                ", can_skip_bind=" + can_skip_bind +
                ", skip_period=" + skip_period +
                ", can_change_phone=" + can_change_phone +
                ", isSndaidThird=" + isSndaidThird +
                '}';
    }

    /**
     * Returns the stored value as is, so a null passed to setIsNewAccount comes back null; among
     * the string getters only the eight from getResult through getSubName replace null with "".
     */
    public String getIsNewAccount() {
        return isNewAccount;
    }

    public void setIsNewAccount(String isNewAccount) {
        this.isNewAccount = isNewAccount;
    }

    public String getSdg_height() {
        return sdg_height;
    }

    public void setSdg_height(String sdg_height) {
        this.sdg_height = sdg_height;
    }

    public String getSdg_width() {
        return sdg_width;
    }

    public void setSdg_width(String sdg_width) {
        this.sdg_width = sdg_width;
    }

    /**
     * The four real-name getter and setter pairs starting here are independent; nothing keeps
     * realInfo_force consistent with realInfo_status or has_realInfo.
     */
    public String getRealInfo_force() {
        return realInfo_force;
    }

    public void setRealInfo_force(String realInfo_force) {
        this.realInfo_force = realInfo_force;
    }

    public String getRealInfo_status() {
        return realInfo_status;
    }

    public void setRealInfo_status(String realInfo_status) {
        this.realInfo_status = realInfo_status;
    }

    public String getRealInfo_force_pay() {
        return realInfo_force_pay;
    }

    public void setRealInfo_force_pay(String realInfo_force_pay) {
        this.realInfo_force_pay = realInfo_force_pay;
    }

    public String getRealInfo_status_pay() {
        return realInfo_status_pay;
    }

    public void setRealInfo_status_pay(String realInfo_status_pay) {
        this.realInfo_status_pay = realInfo_status_pay;
    }

    public String getHas_realInfo() {
        return has_realInfo;
    }

    public void setHas_realInfo(String has_realInfo) {
        this.has_realInfo = has_realInfo;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public String getActivation() {
        return activation;
    }

    public void setActivation(String activation) {
        this.activation = activation;
    }

    /**
     * Returns "" when setResult(null) was called, so callers can test length() or equals without a
     * null check; getMessage, getUserid, getGuestId, getPhone, getAutokey, getTicket and
     * getSubName repeat the same substitution.
     */
    public String getResult() {
        if (result == null) {
            return "";
        }
        return result;
    }

    /**
     * Stores the argument unchanged, null included; the swap to "" happens only on read.
     */
    public void setResult(String result) {
        this.result = result;
    }

    public String getMessage() {
        if (message == null) {
            return "";
        }
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getUserid() {
        if (userid == null) {
            return "";
        }
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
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

    public String getPhone() {
        if (phone == null) {
            return "";
        }
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAutokey() {
        if (autokey == null) {
            return "";
        }
        return autokey;
    }

    public void setAutokey(String autokey) {
        this.autokey = autokey;
    }

    public String getTicket() {
        if (ticket == null) {
            return "";
        }
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public String getSubName() {
        if (subName == null) {
            return "";
        }
        return subName;
    }

    public void setSubName(String subName) {
        this.subName = subName;
    }

    public String getIs_bind() {
        return is_bind;
    }

    public void setIs_bind(String is_bind) {
        this.is_bind = is_bind;
    }

    /**
     * True for any non-empty guestId, e.g. "" gives false and "g1" gives true. It reads the field
     * directly instead of calling getGuestId, so it does not get that getter's null-to-empty step.
     */
    public boolean isGuest() {
        return guestId.length() > 0;
    }

    /**
     * An int, unlike most flags here, which are strings; it is 0 until set and takes any value
     * without a range check.
     */
    public int getHasExtendAccs() {
        return hasExtendAccs;
    }

    public void setHasExtendAccs(int hasExtendAccs) {
        this.hasExtendAccs = hasExtendAccs;
    }

    public String getNextAction() {
        return nextAction;
    }

    public void setNextAction(String nextAction) {
        this.nextAction = nextAction;
    }

    public String getImagecodeType() {
        return imagecodeType;
    }

    public void setImagecodeType() {
        this.imagecodeType = imagecodeType;
    }

    public String getCheckCodeGuid() {
        return checkCodeGuid;
    }

    public void setCheckCodeGuid(String checkCodeGuid) {
        this.checkCodeGuid = checkCodeGuid;
    }

    public String getCheckCodeUrl() {
        return checkCodeUrl;
    }

    public void setCheckCodeUrl(String checkCodeUrl) {
        this.checkCodeUrl = checkCodeUrl;
    }

    public String getNoPassword() {
        return noPassword;
    }

    public void setNoPassword(String noPassword) {
        this.noPassword = noPassword;
    }

    public String getPrompt_msg() {
        return prompt_msg;
    }

    public void setPrompt_msg(String prompt_msg) {
        this.prompt_msg = prompt_msg;
    }

    public String getSubDesc() {
        return subDesc;
    }

    public void setSubDesc(String subDesc) {
        this.subDesc = subDesc;
    }

    public String getBindPhone() {
        return bindPhone;
    }

    public void setBindPhone(String bindPhone) {
        this.bindPhone = bindPhone;
    }

    /**
     * show_bind, can_skip_bind and can_change_phone are ints holding whatever was set, 0 by
     * default; this class gives no meaning to particular values and does not relate them to
     * is_bind.
     */
    public int getShow_bind() {
        return show_bind;
    }

    public void setShow_bind(int show_bind) {
        this.show_bind = show_bind;
    }

    public int getCan_skip_bind() {
        return can_skip_bind;
    }

    public void setCan_skip_bind(int can_skip_bind) {
        this.can_skip_bind = can_skip_bind;
    }

    /**
     * Stored with no unit or range check; 0 until set, and negative values pass through unchanged.
     */
    public int getSkip_period() {
        return skip_period;
    }

    public void setSkip_period(int skip_period) {
        this.skip_period = skip_period;
    }

    public int getCan_change_phone() {
        return can_change_phone;
    }

    public void setCan_change_phone(int can_change_phone) {
        this.can_change_phone = can_change_phone;
    }

    /**
     * An int rather than a boolean, 0 until set; the getter and setter copy it without change.
     */
    public int getIsSndaidThird() {
        return isSndaidThird;
    }

    public void setIsSndaidThird(int isSndaidThird) {
        this.isSndaidThird = isSndaidThird;
    }
}
