package com.galmera.gameplus.config;

/**
 * SDK配置信息
 */
public class Config {

    /** 服务端地址，可通过系统属性 gplus.domain 指定 */
    public static String DOMAIN = System.getProperty("gplus.domain", "http://127.0.0.1:18080");
    /** 协议文件下载地址，可通过系统属性 gplus.agreement.url 指定 */
    public static String AGREEMENT_URL = System.getProperty("gplus.agreement.url", DOMAIN + "/v1/basic/agreement");

    public static String APP_ID = "";
    public static String APP_VERSION = "";
    public static String SDK_VERSION = "";
    public static String CHANNEL_SDK_VERSION = "";
    public static String GAME_ENGINE = "";
    public static String GAME_NAME = "";
    public static String AREA_ID = "";
    public static String GROUP_ID = "";
    public static String PROMOTERID = "";
    public static String FLOW_ID = "";
    public static String GPOP_GUID = "";

    /** 握手密钥与令牌 */
    public static String RANDOM_KEY = "";
    public static String TOKEN = "";

    /** 设备信息 */
    public static String DEVICE_OAID = "";
    public static int DEVICE_TYPE = -1;
    public static String MEM_DEVICE_ID_SERVER = "";
    public static final String DEVICE_ID_SERVER_FILE_NAME = "gl_device_id_server";

    /** 界面样式 */
    public static String loginStyle = "gl_app_theme_light";

    /** 登录配置 */
    public static String[] LOGIN_BUTTONS = new String[0];
    public static String[] LOGIN_ICONS = new String[0];
    public static boolean SHOW_SMS_LOGIN = false;
    public static boolean GUEST_ENABLE = false;
    public static boolean SHOW_GUEST_CONFIRM = false;
    public static boolean DISPLAY_THRIDACCOUNT = false;
    public static String LOGIN_LIMIT_ENABLE = "0";
    public static String NEEDFLOATWINDOWAPERMISSION = "";
    public static String THIRD_LOGIN_CHANGE_BIND_DAYS = "30";

    /** 短信与语音验证码等待时间(秒) */
    public static int SMS_WAIT_TIME = 60;
    public static int VOICE_WAIT_TIME = 60;
    public static String VOICE_TIP_ONE = "";
    public static String VOICE_TIP_TWO = "";
    public static boolean VOICE_BUTTON = false;

    /** 品牌 */
    public static String BRAND_LOGO = "";
    public static String BRAND_NAME = "";
    public static final String BRAND_FILE_NAME = "gl_brand_logo";

    /** 协议 */
    public static boolean SHOW_AGREEMENT_DIALOG = false;
    public static String AGREEMENT_CONTENT_FIRST = "";
    public static String AGREEMENT_CONTENT_SECOND = "";
    public static final String agreement_filename = "gl_agreement.html";
    public static final String agreement_newest_filename = "gl_agreement_newest.html";
    public static final String errorCode_filename = "gl_error_code_list";

    /** 第三方登录 */
    public static String WEIXIN_APPID = "";
    public static String WEIXIN_OPENID = "";
    public static String QQ_APPID = "";
    public static String QQ_SCOPE = "";
    public static String WEIBO_APPKEY = "";
    public static String WEIBO_REDIRECTURL = "";
    public static String DAOYU_CLIENTID = "";
    public static String DAOYU_DOWNLOAD_URL = "";
    public static String WEGAME_APPID = "";
    public static String WEGAME_CLIENTID = "";
    public static String WEGAME_COMPANYID = "";
}
