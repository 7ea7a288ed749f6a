/*
 * Fixed field keys, drawable resource names and labels for the login-mode selection screen,
 * grouped by mode. Only qq, weibo, weixin and wegame have icon entries, while daoyu, wegame and
 * official have button entries. The icon-mode count is the only field that is not final, so it can
 * change at runtime.
 */
package com.galmera.gameplus.login.model;

public class SelectLoginModeConstant {

    //按钮模式个数
    public final static int MODE_BUTTON_MODE_NUM = 3;
    //图标模式个数
    public static int MODE_ICON_MODE_NUM = 4;
    //字段名
    public final static String MODE_QQ_FIELD_NAME = "qq";
    public final static String MODE_WEIBO_FIELD_NAME = "weibo";
    public final static String MODE_WEIXIN_FIELD_NAME = "weixin";
    public final static String MODE_DAOYU_FIELD_NAME = "daoyu";
    public final static String MODE_WEGAME_FIELD_NAME = "wegame";
    /**
     * The official mode is the phone-number login; it has a button background and a label but no
     * left drawable.
     */
    public final static String MODE_OFFICIAL_FIELD_NAME = "official";

    //icon资源
    public final static String MODE_QQ_ICON_DRAWABLE = "gl_qq";
    public final static String MODE_WEIBO_ICON_DRAWABLE = "gl_sina";
    public final static String MODE_WEIXIN_ICON_DRAWABLE = "gl_weixin";
    public final static String MODE_WEGAME_ICON_DRAWABLE = "gl_wegame";

    //icon名字
    public final static String MODE_QQ_ICON_NAME = "QQ";
    public final static String MODE_WEIBO_ICON_NAME = "微博";
    public final static String MODE_WEIXIN_ICON_NAME = "微信";
    public final static String MODE_WEGAME_ICON_NAME = "WeGame";

    //按钮左侧drawable
    public final static String MODE_DAOYU_BUTTON_LEFT_DRAWABLE = "gl_daoyu_land";
    /**
     * Only the daoyu and wegame buttons have a left drawable.
     */
    public final static String MODE_WEGAME_BUTTON_LEFT_DRAWABLE = "gl_wegame_land";



    //按钮背景
    public final static String MODE_DAOYU_BUTTON_BG = "gl_selector_bt_dy";
    public final static String MODE_WEGAME_BUTTON_BG = "gl_selector_bt_wg";
    public final static String MODE_OFFICIAL_BUTTON_BG = "gl_selector_bt_main";

    //button名字
    public final static String MODE_DAOYU_BUTTON_NAME = "叨鱼登录";
    public final static String MODE_WEGAME_BUTTON_NAME = "WeGame登录";
    public final static String MODE_OFFICIAL_BUTTON_NAME = "手机号登录";

}
