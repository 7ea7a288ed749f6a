/*
 * Holds the app configuration values as plain get/set properties, with a toString that prints them
 * all. Every scalar value is a String, including the ones that read as switches, counts or
 * versions, so callers compare or parse the text themselves. For example,
 * thirdlogin_change_bind_days defaults to "30" and must be parsed to get a number. Every String
 * field starts with a default, so its getter returns non-null text unless a setter stores null;
 * the two String arrays start as null.
 */
package com.galmera.gameplus.impl.object;

import java.util.Arrays;

public class AppConfigurationResponse {
    /**
     * These fields start as "", which is what a caller reads when no setter has run for them.
     */
    private String display_thirdaccout = "";
    private String tellanix_log_level = "";
    private String guest_enable = "";
    private String log_level = "";
    private String weibo_appKey = "";
    private String weibo_redirectUrl = "";
    private String weixin_appId = "";
    private String weixin_key = "";
    private String qq_appId = "";
    private String qq_scope = "";
    /**
     * Defaults to "1.0.0" rather than "", so a getter call made before any configuration is
     * applied still returns a version string.
     */
    private String agreementVersion = "1.0.0";//用户协议版本
    /**
     * Starts as a fixed download address rather than "", so getDaoyu_download_url returns that
     * address until a setter replaces it.
     */
    private String daoyu_download_url = "http://a.vendor.example/u8000";
    private String show_guest_confirm = "";
    private String voicetip_one = "";//语音登录界面提示1
    private String voicetip_two = "";//语音登录界面提示2
    private String voicetip_button = "";//语音登录 - 按钮提示
    /**
     * login_limit_enable and need_float_window_permission are stored as text and default to ""; no
     * method here turns them into booleans, so every caller does its own comparison.
     */
    private String login_limit_enable="";
    private String need_float_window_permission="";//弹窗开关
    private String game_name = "";//游戏名
    private String brand_logo = "";//渠道logo
    private String brand_name = "";//渠道名字
    private String is_match = "";//身份证信息是否匹配
    private String new_device_id_server = "";
    /**
     * The default "1" is text, not an int: callers compare strings, and a setter can replace it
     * with any text, including null.
     */
    private String force_show_agreement = "1";//default 1 是否强制显示登录/实名认证页面上面的用户协议
    /**
     * The default of 30 days is held as text; a caller that needs a number parses it, so a
     * non-numeric value from configuration fails at that caller, not here.
     */
    private String thirdlogin_change_bind_days = "30";//三方登录换绑间隔天数 default 30
    private String daoyu_clientid = "";

    /**
     * Unlike the String fields, these arrays have no default, so getLogin_button and getLogin_icon
     * return null until set; toString prints them with Arrays.toString, which shows null as "null"
     * and otherwise lists the elements in order.
     */
    private String[] login_button;//登录按钮显示集合(根据顺序显示)
    private String[] login_icon;//登录icon显示集合(根据顺序显示)

    //wegame用户中心
    private String wegame_clientid = "";
    /**
     * The three wegame values default to "" and are read and written only through their accessors;
     * toString prints them last.
     */
    private String wegame_appid = "";
    private String wegame_companyId = "";

    public String getWegame_clientid() {
        return wegame_clientid;
    }

    public void setWegame_clientid(String wegame_clientid) {
        this.wegame_clientid = wegame_clientid;
    }

    public String getWegame_appid() {
        return wegame_appid;
    }

    public void setWegame_appid(String wegame_appid) {
        this.wegame_appid = wegame_appid;
    }

    public String getWegame_companyId() {
        return wegame_companyId;
    }

    public void setWegame_companyId(String wegame_companyId) {
        this.wegame_companyId = wegame_companyId;
    }

    /**
     * setBrand_logo and setBrand_name store the value as given, so a null passed here makes
     * toString print null for that field.
     */
    public void setBrand_logo(String brand_logo) {
        this.brand_logo = brand_logo;
    }

    public void setBrand_name(String brand_name) {
        this.brand_name = brand_name;
    }

    public String getBrand_logo() {
        return brand_logo;
    }

    public String getBrand_name() {
        return brand_name;
    }

    public String getNeed_float_window_permission() {
        return need_float_window_permission;
    }

    public void setNeed_float_window_permission(String need_float_window_permission) {
        this.need_float_window_permission = need_float_window_permission;
    }

    public String getLogin_limit_enable() {
        return login_limit_enable;
    }

    public void setLogin_limit_enable(String login_limit_enable) {
        this.login_limit_enable = login_limit_enable;
    }

    public String getVoicetip_one() {
        return voicetip_one;
    }

    public void setVoicetip_one(String voicetip_one) {
        this.voicetip_one = voicetip_one;
    }

    public String getVoicetip_two() {
        return voicetip_two;
    }

    public void setVoicetip_two(String voicetip_two) {
        this.voicetip_two = voicetip_two;
    }

    public String getVoicetip_button() {
        return voicetip_button;
    }

    public void setVoicetip_button(String voicetip_button) {
        this.voicetip_button = voicetip_button;
    }

    public String getShow_guest_confirm() {
        return show_guest_confirm;
    }

    public void setShow_guest_confirm(String show_guest_confirm) {
        this.show_guest_confirm = show_guest_confirm;
    }

    public String getDisplay_thirdaccout() {
        return display_thirdaccout;
    }

    public void setDisplay_thirdaccout(String display_thirdaccout) {
        this.display_thirdaccout = display_thirdaccout;
    }

    public String getTellanix_log_level() {
        return tellanix_log_level;
    }

    public void setTellanix_log_level(String tellanix_log_level) {
        this.tellanix_log_level = tellanix_log_level;
    }

    public String getGuest_enable() {
        return guest_enable;
    }

    public void setGuest_enable(String guest_enable) {
        this.guest_enable = guest_enable;
    }

    public String getLog_level() {
        return log_level;
    }

    public void setLog_level(String log_level) {
        this.log_level = log_level;
    }

    public String getWeibo_appKey() {
        return weibo_appKey;
    }

    public void setWeibo_appKey(String weibo_appKey) {
        this.weibo_appKey = weibo_appKey;
    }

    public String getWeibo_redirectUrl() {
        return weibo_redirectUrl;
    }

    public void setWeibo_redirectUrl(String weibo_redirectUrl) {
        this.weibo_redirectUrl = weibo_redirectUrl;
    }

    public String getWeixin_appId() {
        return weixin_appId;
    }

    public void setWeixin_appId(String weixin_appId) {
        this.weixin_appId = weixin_appId;
    }

    public String getWeixin_key() {
        return weixin_key;
    }

    public void setWeixin_key(String weixin_key) {
        this.weixin_key = weixin_key;
    }

    public String getQq_appId() {
        return qq_appId;
    }

    public String getQq_scope(){
        return qq_scope;
    }
    public void setQq_scope(String qq_scope){
        this.qq_scope =qq_scope;
    }

    public void setQq_appId(String qq_appId) {
        this.qq_appId = qq_appId;
    }

    public String getAgreementVersion() {
        return agreementVersion;
    }

    public void setAgreementVersion(String agreementVersion) {
        this.agreementVersion = agreementVersion;
    }

    public String getDaoyu_download_url() {
        return daoyu_download_url;
    }

    public void setDaoyu_download_url(String daoyu_download_url) {
        this.daoyu_download_url = daoyu_download_url;
    }

    public String getGame_name() {
        return game_name;
    }

    /**
     * Stores whatever text it is given with no check, and getIs_match returns it unchanged; the
     * initial value is "".
     */
    public void setIs_match(String is_match){
        this.is_match =is_match;
    }

    public String getIs_match(){
        return is_match;
    }

    public String getNew_device_id_server() {
        return new_device_id_server;
    }

    public void setNew_device_id_server(String new_device_id_server) {
        this.new_device_id_server = new_device_id_server;
    }

    public String getForce_show_agreement() {
        return force_show_agreement;
    }

    public void setForce_show_agreement(String force_show_agreement) {
        this.force_show_agreement = force_show_agreement;
    }

    public String getThirdlogin_change_bind_days() {
        return thirdlogin_change_bind_days;
    }

    public void setThirdlogin_change_bind_days(String thirdlogin_change_bind_days) {
        this.thirdlogin_change_bind_days = thirdlogin_change_bind_days;
    }

    public String getDaoyu_clientid() {
        return daoyu_clientid;
    }

    public void setDaoyu_clientid(String daoyu_clientid) {
        this.daoyu_clientid = daoyu_clientid;
    }

    /**
     * Returns the stored array itself, not a copy, so changes a caller makes to its elements
     * change this object's state.
     */
    public String[] getLogin_button() {
        return login_button;
    }

    /**
     * Keeps the caller's array reference, so later changes to that array show up here; passing
     * null returns the field to its unset state.
     */
    public void setLogin_button(String[] login_button) {
        this.login_button = login_button;
    }

    public String[] getLogin_icon() {
        return login_icon;
    }

    public void setLogin_icon(String[] login_icon) {
        this.login_icon = login_icon;
    }

    /**
     * Lists every field in declaration order. String values are wrapped in single quotes, arrays
     * are expanded with Arrays.toString, and null String fields appear as null with no special
     * handling. The output includes the key and id values as stored, so anything this string is
     * logged to receives them.
     */
    @Override
    public String toString() {
        return "AppConfigurationResponse{" +
                "display_thirdaccout='" + display_thirdaccout + '\'' +
                ", tellanix_log_level='" + tellanix_log_level + '\'' +
                ", guest_enable='" + guest_enable + '\'' +
                ", log_level='" + log_level + '\'' +
                ", weibo_appKey='" + weibo_appKey + '\'' +
                ", weibo_redirectUrl='" + weibo_redirectUrl + '\'' +
                ", weixin_appId='" + weixin_appId + '\'' +
                ", weixin_key='" + weixin_key + '\'' +
                ", qq_appId='" + qq_appId + '\'' +
                ", qq_scope='" + qq_scope + '\'' +
                ", agreementVersion='" + agreementVersion + '\'' +
                ", daoyu_download_url='" + daoyu_download_url + '\'' +
                ", show_guest_confirm='" + show_guest_confirm + '\'' +
                ", voicetip_one='" + voicetip_one + '\'' +
                ", voicetip_two='" + voicetip_two + '\'' +
                ", voicetip_button='" + voicetip_button + '\'' +
                ", login_limit_enable='" + login_limit_enable + '\'' +
                ", need_float_window_permission='" + need_float_window_permission + '\'' +
                ", game_name='" + game_name + '\'' +
                ", brand_logo='" + brand_logo + '\'' +
                ", brand_name='" + brand_name + '\'' +
                ", is_match='" + is_match + '\'' +
                ", new_device_id_server='" + new_device_id_server + '\'' +
                ", force_show_agreement='" + force_show_agreement + '\'' +
                ", thirdlogin_change_bind_days='" + thirdlogin_change_bind_days + '\'' +
                ", daoyu_clientid='" + daoyu_clientid + '\'' +
                ", login_button=" + Arrays.toString(login_button) +
                ", login_icon=" + Arrays.toString(login_icon) +
                ", wegame_clientid='" + wegame_clientid + '\'' +
                ", wegame_appid='" + wegame_appid + '\'' +
                ", wegame_companyId='" + wegame_companyId + '\'' +
                '}';
    }
}
