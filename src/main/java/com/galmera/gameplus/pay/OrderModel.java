package com.galmera.gameplus.pay;

import com.galmera.gameplus.config.Config;
import com.galmera.gameplus.utils.EncoderUtil;
import com.galmera.gameplus.utils.StringUtils;

import java.io.Serializable;

/**
 * Serializable set of payment order fields, all public strings defaulting to empty plus an int
 * orientation, with plain getters and setters. getString and getEncodeString flatten the order
 * into key=value pairs joined by & in one fixed key order. getString substitutes empty text for
 * null and leaves values raw, while getEncodeString runs values through EncoderUtil.encode and
 * adds sdkVersion.
 */
public class OrderModel implements Serializable {
    /**
     * 游戏Appid
     */
    public String appid                 = "";
    /**
     * 区服id
     * */
    public String areaid                = "";
    /**
     * 渠道id
     * */
    public String channel               = "";
    /**
     * 透传回调消息
     * */
    public String extend                = "";
    /**
     * 游戏侧订单号
     * */
    public String orderid               = "";
    /**
     * 商品id
     * */
    public String productid             = "";
    /**
     * 设备唯一标识 无法获取时为空
     * */
    public String deviceid              = "";
    /**
     * 设备sim卡编号 无法获取时为空
     * */
    public String simid                 = "";
    /**
     * 渠道用户id
     * */
    public String token                 = "";
    /**
     * 设备mac地址 无法获取时为空
     * */
    public String mac                   = "";
    /**
     * 订单类型
    */
    public String orderType             = "";

    /**
     * 商品名
    */
    public String itemname              = "";
    /**
     * 金额
     * */
    public String money                 = "";

    /**
     * logid
     * */
    public String logid                 = "";

    /**
     * 关联参数，为空时不拼入getString
     */
    public String codeKey                  = "";

    // 屏幕方向
    public int orientation              = 0;

    //分组id
    public  String groupId              = "";

    /**
     * This field is not what getString or getEncodeString emit as groupId; both use
     * Config.GROUP_ID.
     */
    public String getGroupId() {
        return groupId;
    }

    /**
     * Setting this does not change the groupId in either built string.
     */
    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /**
     * getEncodeString writes appid without encoding, unlike every other value it emits.
     */
    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getAreaid() {
        return areaid;
    }

    public void setAreaid(String areaid) {
        this.areaid = areaid;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public String getProductid() {
        return productid;
    }

    public String getLogid() {
        return logid;
    }

    public void setProductid(String productid) {
        this.productid = productid;
    }

    public String getDeviceid() {
        return deviceid;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public String getSimid() {
        return simid;
    }

    public void setSimid(String simid) {
        this.simid = simid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public String getItemname() {
        return itemname;
    }

    public void setItemname(String itemname) {
        this.itemname = itemname;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public void setLogid(String logid) {
        this.logid = logid;
    }

    public String getCodeKey() {
        return codeKey;
    }

    public void setCodeKey(String codeKey) {
        this.codeKey = codeKey;
    }

    /**
     * Always emitted as a number, 0 when never set.
     */
    public int getOrientation() {
        return orientation;
    }

    /**
     * Any int is accepted; no range is enforced here.
     */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /**
     * Keys follow a fixed order, mostly alphabetical but with token, logid and orientation last;
     * reordering them changes the text callers receive.
     */
    public String getString(){
        StringBuilder stringBuilder = new StringBuilder();
        // Each string field is null-checked so that a null becomes empty text instead of the word
        // null; codeKey alone is dropped entirely when empty. Example: appid 10, codeKey empty,
        // all other strings empty and orientation 1 give a string starting
        // appid=10&areaid=&channel=&deviceid= with no codeKey pair, and ending
        // &logid=&orientation=1.
        stringBuilder.append( "appid="      + (appid == null ? "" : appid) )
                .append( "&areaid="      + (areaid == null ? "" : areaid) )
                .append( "&channel="      + (channel == null ? "" : channel) )
                .append( StringUtils.isEmpty(codeKey) ? "" : "&codeKey=" + codeKey )
                .append( "&deviceid="      + (deviceid == null ? "" : deviceid) )
                .append( "&extend="      + (extend == null ? "" : extend) )

                .append("&groupId=" + (Config.GROUP_ID== null ? "" : Config.GROUP_ID))
                .append( "&itemname="      + (itemname == null ? "" : itemname) )
                .append( "&mac="      + (mac == null ? "" : mac) )

                .append( "&money="      + (money == null ? "" : money) )
                .append( "&orderid="      + (orderid == null ? "" : orderid) )
                .append( "&orderType="      + (orderType == null ? "" : orderType) )
                .append( "&productid="      + (productid == null ? "" : productid) )
                .append( "&simid="      + (simid == null ? "" : simid) )

                .append( "&token="      + (token == null ? "" : token) )
                .append( "&logid="      + (logid == null ? "" : logid) )
                .append( "&orientation="      + orientation );

        return stringBuilder.toString();
    }

    /**
     * Unlike getString, this writes codeKey even when it is empty, inserts sdkVersion from
     * Config.SDK_VERSION before logid, and does no null check of its own, so null handling is
     * whatever EncoderUtil.encode does.
     */
    public String getEncodeString(){
        StringBuilder stringBuilder = new StringBuilder();
        // orientation is converted to text before it is encoded, matching the other string values.
        stringBuilder.append( "appid="      + appid )
                .append( "&areaid="      + EncoderUtil.encode(areaid) )
                .append( "&channel="      + EncoderUtil.encode(channel)  )
                .append( "&codeKey="      + EncoderUtil.encode(codeKey) )
                .append( "&deviceid="      + EncoderUtil.encode(deviceid) )
                .append( "&extend="      + EncoderUtil.encode(extend) )

                .append("&groupId="      + EncoderUtil.encode(Config.GROUP_ID))
                .append( "&itemname="      + EncoderUtil.encode(itemname) )
                .append( "&mac="      + EncoderUtil.encode(mac) )

                .append( "&money="      + EncoderUtil.encode(money) )
                .append( "&orderid="      + EncoderUtil.encode(orderid) )
                .append( "&orderType="      + EncoderUtil.encode(orderType) )
                .append( "&productid="      + EncoderUtil.encode(productid) )
                .append( "&simid="      + EncoderUtil.encode(simid) )

                .append( "&token="      + EncoderUtil.encode(token) )
                .append( "&sdkVersion="      + EncoderUtil.encode(Config.SDK_VERSION) )
                .append( "&logid="      + EncoderUtil.encode(logid) )
                .append( "&orientation="      + EncoderUtil.encode("" + orientation));

        return stringBuilder.toString();
    }
}
