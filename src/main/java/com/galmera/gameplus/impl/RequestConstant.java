/*
 * Builds the server endpoint URLs, each by appending a fixed path to Config.DOMAIN, with a few
 * adding query parameters. Nothing is cached: every call creates a new StringBuilder and reads
 * Config.DOMAIN at that moment, so the returned string follows whatever value it holds then. Most
 * methods take no arguments and return a path-only URL. getAppConfigurationUrl passes each
 * argument through EncoderUtil.encode, while getGameUpdateUrl and getPayResultUrl(String) append
 * theirs as given. The two agreement methods return fixed addresses that do not depend on
 * Config.DOMAIN.
 */
package com.galmera.gameplus.impl;

import com.galmera.gameplus.config.Config;
import com.galmera.gameplus.utils.EncoderUtil;
import com.galmera.gameplus.utils.log.Log;

public class RequestConstant {

    private static final String TAG = "RequestConstant";

    public static final String getRequestSmsCodeUrl() {
        // The path is appended straight after Config.DOMAIN with no separator logic, so a DOMAIN
        // ending in a slash would produce a double slash before v1.
        return new StringBuilder().append(Config.DOMAIN).append("/v1/basic/smssend").toString();
    }
    public static final String getRequestRegisterSmsCodeUrl() {
        return new StringBuilder().append(Config.DOMAIN).append("/v1/account/sendcaptcha").toString();
    }

    public static final String smsLogin() {
        return new StringBuilder().append(Config.DOMAIN).append("/v1/account/smsLogin").toString();

    }

    public static final String smsAuth() {
        return new StringBuilder().append(Config.DOMAIN).append("/v1/account/smsAuth").toString();
    }

    /**
     * The three small-account methods map to paths named extendAcc (extendAccLogin,
     * queryExtendAcc, modifyExtendAcc), so the method names and the server paths do not share a
     * word to search by.
     */
    public static final String smallAccountLogin() {
        return new StringBuilder().append(Config.DOMAIN).append("/v1/account/extendAccLogin").toString();
    }

    public static final String querySmallAccount() {
        return new StringBuilder().append(Config.DOMAIN).append("/v1/account/queryExtendAcc").toString();
    }

    public static final String modifyExtendAcc() {
        return new StringBuilder().append(Config.DOMAIN).append("/v1/account/modifyExtendAcc").toString();
    }

    public static final String getLoginUrl() {
        return new StringBuilder().append(Config.DOMAIN).append("/v1/account/login").toString();
    }

    public static final String getAuthUrl() {
        return new StringBuilder().append(Config.DOMAIN).append("/v1/account/pwdAuth").toString();
    }

    public static final String getThirdAccountBindPhoneUrl() {
        return new StringBuilder().append(Config.DOMAIN).append("/v1/account/thirdAccountBindPhone").toString();
    }

    public static final String getThirdAccountChangePhoneUrl() {
        return new StringBuilder().append(Config.DOMAIN).append("/v1/account/thirdAccountChangePhone").toString();
    }

    public static final String getThirdRealInfoBindPhone() {
        return new StringBuilder().append(Config.DOMAIN).append("/v1/account/thirdRealInfoBindPhone").toString();
    }

    public static final String getThirdAccountTicketLogin() {
        return new StringBuilder().append(Config.DOMAIN).append("/v1/account/thirdAccountTicketLogin").toString();
    }

    public static final String getDaoyuAuthLoginUrl() {
        return new StringBuilder().append(Config.DOMAIN).append("/v1/account/daoyuAuthLogin").toString();
    }

    public static final String getAutoLoginUrl() {
        return new StringBuilder().append(Config.DOMAIN).append("/v1/account/loginauto").toString();
    }

    /**
     * getCheckCodeSendSmsUrl, getCheckCodeLoginUrl and getCheckCodeAuthUrl form one set under
     * different prefixes: sending goes to /v1/basic, while login and auth go to /v1/account.
     */
    public static final String getCheckCodeSendSmsUrl() {
        return new StringBuilder().append(Config.DOMAIN).append("/v1/basic/picCheckSmsSend2").toString();
    }

    public static final String getCheckCodeLoginUrl() {
        return new StringBuilder().append(Config.DOMAIN).append("/v1/account/checkCodeLogin").toString();
    }

    public static final String getCheckCodeAuthUrl() {
        return new StringBuilder().append(Config.DOMAIN).append("/v1/account/checkCodeAuth").toString();
    }

    public static final String getGuestLoginUrl() {
        return new StringBuilder().append(Config.DOMAIN).append("/v1/account/guestLogin").toString();
    }

    public static final String getGuestUpgradeUrl() {
        return new StringBuilder().append(Config.DOMAIN).append("/v1/account/guestUpgradeLogin").toString();
    }

    /**
     * Not the same endpoint as getFindPasswordUrl: this path is resetpasswdlogin and that one is
     * resetpasswd, so swapping the two calls sends the request to a different server action.
     */
    public static final String getResetPasswordUrl() {
        return new StringBuilder().append(Config.DOMAIN).append("/v1/account/resetpasswdlogin").toString();
    }

    public static final String getFillRealInfoUrl() {
        return new StringBuilder().append(Config.DOMAIN).append("/v1/account/fillRealInfo").toString();
    }

    public static final String getActiveUrl() {
        return new StringBuilder().append(Config.DOMAIN).append("/v1/account/active").toString();
    }

    public static final String getLogoutUrl() {
        return new StringBuilder().append(Config.DOMAIN).append("/v1/account/logout").toString();
    }

    /**
     * The ticket path sits under /v1/open, unlike the account and basic paths around it, so a
     * change made only to the /v1/account or /v1/basic paths does not reach it.
     */
    public static final String getTicketUrl() {
        return new StringBuilder().append(Config.DOMAIN).append("/v1/open/getticket2").toString();
    }

    public static final String getErrorCodeUrl() {
        return new StringBuilder().append(Config.DOMAIN).append("/v1/basic/getcode").toString();
    }

    public static final String getActivateCheckUrl() {
        return new StringBuilder().append(Config.DOMAIN).append("/v1/account/activation").toString();
    }

    public static final String getPublickeyUrl() {
        return new StringBuilder().append( Config.DOMAIN).append("/v1/basic/publickey").toString();
    }

    public static final String getHandShakeUrl() {
        return new StringBuilder().append( Config.DOMAIN).append("/v1/basic/handshake").toString();
    }

    public static final String getCheckTokenUrl() {
        return new StringBuilder().append( Config.DOMAIN).append("/v1/basic/checktoken").toString();
    }

    public static final String getQueryChannelInfoUrl() {
        return new StringBuilder().append( Config.DOMAIN).append("/v1/ioschannel/queryChannelInfo").toString();
    }
    /**
     * oldVersion is appended exactly as given: "1.2.3" yields DOMAIN +
     * "/v1/basic/getPackageUrl?gameVersion=1.2.3", and StringBuilder appends a null argument as
     * the text "null". Characters such as & or spaces are not escaped here.
     */
    public static final String getGameUpdateUrl(String oldVersion) {
        return new StringBuilder().append( Config.DOMAIN).append("/v1/basic/getPackageUrl?gameVersion=").append( oldVersion).toString();
    }

    public static final String getAreaConfigurationUrl() {
        return new StringBuilder().append( Config.DOMAIN).append("/v1/basic/getAreaList").toString();
    }
    public static final String getAppInitConfigurationUrl() {
        return new StringBuilder().append( Config.DOMAIN).append("/v1/account/initialize").toString();
    }
    public static final String getProductConfigurationUrl() {
        return new StringBuilder().append( Config.DOMAIN).append("/v1/basic/getProductList").toString();
    }

    public static final String getLoginAreaUrl(){
        return new StringBuilder().append(Config.DOMAIN).append("/v1/basic/loginarea").toString();
    }

    /**
     * The order-status and purchase paths sit under /v1/gchannel/pay, separate from the /v1/pay
     * paths used by getPayParams, getPayWeb and getPayResultUrl.
     */
    public static final String getPayResultUrlForOrderId(){
        return new StringBuilder().append(Config.DOMAIN).append("/v1/gchannel/pay/orderstatus").toString();
    }

    public static final String getPurchaseInfo(){
        return new StringBuilder().append(Config.DOMAIN).append("/v1/gchannel/pay/purchase").toString();

    }

    public static final String getReportRoleUrl(){
        return new StringBuilder().append(Config.DOMAIN).append("/v1/account/reportRole").toString();

    }

    public static final String getSetPasswordUrl(){
        return new StringBuilder().append(Config.DOMAIN).append("/v1/account/setAccPassword").toString();

    }

    public static final String getFindPasswordUrl(){
        return new StringBuilder().append(Config.DOMAIN).append("/v1/account/resetpasswd").toString();

    }


    public static final String getRegisterUrl(){
        return new StringBuilder().append(Config.DOMAIN).append("/v1/account/register").toString();

    }


    public static final String getIsRegisterUrl(){
        return new StringBuilder().append(Config.DOMAIN).append("/v1/account/status").toString();

    }
    public static final String getPayParams(){
        return new StringBuilder().append(Config.DOMAIN).append("/v1/pay/params").toString();
    }
    public static final String getPayWeb(){
        return new StringBuilder().append(Config.DOMAIN).append("/v1/pay/entrance").toString();
    }
    public static final String getExceptionReportUrl(){
        return new StringBuilder().append(Config.DOMAIN).append("/v1/basic/game/error").toString();
    }

    public static final String getCountryCodesUrl(){
        return new StringBuilder().append(Config.DOMAIN).append("/v1/basic/countrycode").toString();
    }
    public static final String getAdInfo() {return new StringBuilder().append(Config.DOMAIN).append("/v1/basic/getadinfo").toString();}

    /**
     * The no-argument overload returns the bare status path; the overload below adds the session
     * id as a token query parameter.
     */
    public static final String getPayResultUrl() {
        return new StringBuilder().append(Config.DOMAIN).append("/v1/pay/status").toString();
    }

    /**
     * sessionId goes into the token parameter unescaped: "abc" gives DOMAIN +
     * "/v1/pay/status?token=abc", and null becomes the text "null".
     */
    public static final String getPayResultUrl(String sessionId) {
        return new StringBuilder().append(Config.DOMAIN).append("/v1/pay/status?token=").append(sessionId).toString();
    }

    private static final String getOrderUrl(String cipher,String getToken) {
        Log.debug(TAG,new StringBuilder().append(Config.DOMAIN).append("/v1/gchannel/third/pay/alisimple/order?cipher=").append(EncoderUtil.encode(cipher)).append("&token=").append("***").append("&sign=").append(getToken).toString());
        return new StringBuilder().append(Config.DOMAIN).append("/v1/gchannel/third/pay/alisimple/order?cipher=").append(EncoderUtil.encode(cipher)).append("&token=").append(Config.TOKEN).append("&sign=").append(getToken).toString();
    }

    /**
     * All three arguments go through EncoderUtil.encode before being appended, and dpId is sent
     * under the parameter name codeVersion. For cipher "c", channelCode "10" and dpId "d", the
     * result is DOMAIN + "/v1/gchannel/basic/getGameChannelClientCfg?cipher=" + encode("c") +
     * "&channelCode=" + encode("10") + "&codeVersion=" + encode("d").
     */
    public static final String getAppConfigurationUrl(String cipher,String channelCode,String dpId) {
        return new StringBuilder().append(Config.DOMAIN).append("/v1/gchannel/basic/getGameChannelClientCfg?cipher=")
                .append(EncoderUtil.encode(cipher)).append("&channelCode=").append(EncoderUtil.encode(channelCode))
                .append("&codeVersion=").append(EncoderUtil.encode(dpId)).toString();
    }

    public static String getLimitDataUrl(){
        return new StringBuilder().append(Config.DOMAIN).append("/v1/account/innerUserCount").toString();
    }

    /**
     * The agreement content and agreement page addresses are fixed strings on their own host, not
     * built from Config.DOMAIN, so changing DOMAIN leaves both unchanged.
     */
    public static String getAgreementContent(){
        return "http://utility.vendor.example/agreement/content";
    }
    public static String getAgreementUrl(){ return "http://utility.vendor.example/agreement/user";}
}
