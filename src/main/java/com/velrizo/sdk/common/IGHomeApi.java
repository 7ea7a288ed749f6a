package com.velrizo.sdk.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import java.util.Map;

/**
 * Contract the game calls for lifecycle forwarding, login, payment and platform features. Every
 * result comes back through Callback, where code 0 means success and any other value means
 * failure. Orientation, float-icon position and EXTEND_COMMAND values are plain int constants, so
 * any int compiles, and callers should pass the named constant rather than a computed number.
 * FloatIconPosition runs 0 to 7 and then jumps to Auto = 999. The extend commands are not
 * contiguous: they run 1003 to 1009 with no 1007, then 2001. Neither set can be checked as a
 * simple range.
 */
public interface IGHomeApi {

    /**
     * 横竖屏参数 开始游戏前调用，不设置则默认竖屏
     * 
     */
    class ScreenOrientation {
        /** 0:自动 */
        public static final int Auto = 0;
        /** 1:横屏 */
        public static final int Landscape = 1;
        /** 2:竖屏 */
        public static final int Portrait = 2;
    }
    /**
     * 浮标切换
     *
     */
    class FloatIconPosition {
        /** 0:左上 */
        public static final int LeftTop = 0;
        /** 1:左中 */
        public static final int LeftMiddle = 1;
        /** 2:左下 */
        public static final int LeftBottom = 2;
        /** 3:右上 */
        public static final int RightTop = 3;
        /** 4:右中 */
        public static final int RightMiddle = 4;
        /** 5:右下 */
        public static final int RightBottom = 5;
        /** 6:上中 */
        public static final int MiddleTop = 6;
        /** 7:下中 */
        public static final int MiddleBottom = 7;
        /** 999:默认 */
        public static final int Auto = 999;
    }
    /**
     * 回调接口
     */
    interface Callback {
        /**
         * 回调
         *
         * @param code     错误码，0为响应成功，以外为失败
         * @param message  响应信息
         * @param response 响应参数
         */
        void callback(int code, String message, Map<String, String> response);
    }

    /////////////////////////////////////生命周期相关方法/////////////////////////////////////////////
    /**
     * 初始化，申请权限，回调权限申请成功/失败使用，申请失败游戏退出或者引导用户开启权限，申请成功initialize
     * 初始化，initialize回调成功后游戏调用后续接口
     *
     * @param activity  activity
     */
    @Deprecated
    void create(Activity activity);

    /**
     * 初始化,initialize回调成功后游戏调用后续接口
     */
    void initialize(Activity activity,String savaStr,IGHomeApi.Callback callback);
    /**
     * 进入前台
     *
     * @param activity activity
     */
    @Deprecated
    void start(Activity activity);

    /**
     * 后退
     *
     * @param activity activity
     */
    @Deprecated
    void stop(Activity activity);

    /**
     * 暂停
     *
     * @param activity activity
     */
    @Deprecated
    void pause(Activity activity);

    /**
     * 恢复
     *
     * @param activity activity
     */
    @Deprecated
    void resume(Activity activity);

    /**
     * 重启
     *
     * @param activity activity
     */
    @Deprecated
    void restart(Activity activity);

    /**
     * 退出，游戏退出界面退出游戏时使用
     */
    @Deprecated
    void destroy(Activity activity);

    ////////////////////////////////登录相关//////////////////////////////////////////////

    /**
     * 登录，initialize回调参数中checkLoginNeeded为true时登录
     *
     * @param activity 用于填微信登录参数 如果使用微信登录
     * @param callback <p>
     *
     *   返回参数：country(国家标识,android),loginType(登陆方式,1:微信，2：QQ，3：微博，4：手机\邮箱登录\游客),
     *   nickName(全局昵称),headImg(头像实际用于对接设置)
     * </p>
     */
    void login(Activity activity, Callback callback);

    /**
     * 获取sid，凭此标识在游戏服调用G+接口换取相关账户信息，请求GET
     *
     * @param activity     用于填微信登录参数 如果使用微信登录
     * @param appKey      appKey,游戏服身份识别
     * @param extendstr    扩展参数
     * @param callback     回调
     */
     void getTicket(Activity activity, String appKey, String extendstr,final IGHomeApi.Callback callback);

    ///////////////////////////////////支付相关//////////////////////////////////////////////
    /**
     * 支付，必须在用户登录后调用
     * 注意ProductId 需要在配置中一一对应
     *
     * @param activity     用于填微信登录参数 如果使用微信支付
     * @param productId    计费点标识
     * @param productName  计费点名称
     * @param productPrice 计费点单价
     * @param productDesc  计费点描述
     * @param callback     <p>
     *                     返回参数：country(国家标识,android)，
     *                     payType(支付方式,1:微信,2:QQ,3:微博,4:支付宝),
     *                     payToken(具体各支付方式标准返回参数)
     * </p>
     */
    @Deprecated
    void pay(Activity activity, String productId, String productName, String productPrice, String productDesc, Callback callback);

    /**
     * 支付，必须在用户登录后调用,
     * 注意ProductId 需要在配置中一一对应
     * @param activity     用于填微信登录参数 如果使用微信支付
     * @param productId    计费点标识
     * @param productName  计费点名称
     * @param productPrice 计费点单价
     * @param productDesc  计费点描述
     * @param gameOrderNo    游戏订单号
     * @param callback     <p>
     *                     返回参数：country(国家标识,android)，
     *                     payType(支付方式,1:微信,2:QQ,3:微博,4:支付宝),
     *                     payToken(具体各支付方式标准返回参数)
     * </p>
     */
    void pay(Activity activity, String productId, String productName, String productPrice, String productDesc,String gameOrderNo, Callback callback);


    ///////////////////////////////////周边功能相关//////////////////////////////////////////////
    /**
     * 拨打电话，请求拨打电话界面
     *
     * @param activity activity
     */
    void kickOff(Activity activity);

    /**
     * 获取大区配置接口
     * 游戏服有大区类接口，可调用如下接口同步的方式获取配置集合，获取成功，游戏使用响应的字段信息进行游戏大区服务调用
     *
     * @param activity      activity
     * @param callback      <p>
     *                      同步请求方法，本方法已开启同步线程，请等待返回结果即可，成功失败在方法回调
     *                      返回参数：country:国家标识，sysCode:平台系统标识，plateformId:平台id，areaId:大区id，areaName:大区名称。
     * </p>
     */
    void getAreaConfig(Activity activity, Callback callback);
    /**
     * 获取支付配置接口
     *
     * @param activity      activity
     * @param callback      <p>
     *                      同步请求方法，本方法已开启同步线程，请等待返回结果即可，成功失败在方法回调
     *                      返回参数：goodsCodes，goodsAlias,goodsIds
     * </p>
     */
    void getProductConfig(Activity activity, Callback callback);
    /**
     * 获取canadId，cata接口上传使用
     *
     * @param activity    activity
     * @return String
     */

    String getGHomeDeviceId(Activity activity);

    /**
     * 请求大区配置界面
     *
     * @param activity    activity
     * @param loginArea    游戏账户内登录大区
     */
    void loginArea(Activity activity,String sysCode,String loginArea);
    /**
     * Deprecated two-argument form. New callers use the overload that also takes sysCode.
     * Implementers still have to provide this one, because a deprecated interface method is still
     * abstract.
     */
    @Deprecated
    void loginArea(Activity activity,String loginArea);

    /**
     * 第三方登录的账号绑定手机号
     * @param activity
     * @param accessToken  第三方登录token码
     * @param callback    回调方法
     */
    void changeThirdBindPhone(Activity activity,String accessToken,Callback callback);


    /**
     * 获取隐私政策或者服务条款的网页地址
     * @param activity
     * @param program 获取的协议类型  "0":隐私政策  "1":服务条款
     * @param callback      <p>
     *                      同步请求方法，本方法已开启同步线程，请等待返回结果即可，成功失败在方法回调
     *                      返回参数：uri（获取的协议url地址）
     * </p>
     */
    void getAgreement(Activity activity,String program,final IGHomeApi.Callback callback);

    /**
     * No contract is stated for these getters, and GHomeProxy returns null from each of them, so
     * callers must handle a null result.
     */
    String getChannelCode();
    String getApplicationChannel();
    /**
     * The Context overload is a separate abstract method, so an implementation must supply both
     * forms.
     */
    String getApplicationChannel(Context context);

    String getApplicationSuperChannel();
    String getApplicationSuperChannel(Context context);


    /**
     * 获取指定类型的服务协议文本字符串
     * @param activity
     * @param program 获取的协议类型  "user_agreement":隐私政策  "service_provice":服务条款
     * @param callback  <p>
     *                      同步请求方法，本方法已开启同步线程，请等待返回结果即可，成功失败在方法回调
     *                      返回参数：content（服务协议字符串）
     * </p>
     */
    void getAgreementContent(Activity activity, String program,final IGHomeApi.Callback callback);

    /**
     * 悬浮按钮显示隐藏控制
     * @param activity
     * @param show     是否显示悬浮按钮
     * @param position 悬浮按钮位置
     */
    void showFloatIcon(Activity activity,boolean show,int position);

    /**
     *  平台扩展接口
     */
    /**暂停页面,0为主动点击暂停按钮。*/
    int EXTEND_COMMAND_PAUSE_PAGE = 1004;
    /**退出页面*/
    int EXTEND_COMMAND_EXIT_PAGE = 1005;
    /**多玩论坛*/
    int EXTEND_COMMAND_DUOWAN_OPEN_BBS = 1006;
    /**提交扩展数据*/
    int EXTEND_COMMAND_SUBMIT_EXTEND_DATA = 1003;
    /**进入游戏后调用,用于释放游客*/
    int EXTEND_COMMAND_ENTER_GAME = 1008;
    /**游客升级提示*/
    int EXTEND_COMMAND_GUEST_UPGRADE = 1009;
    /**单机游戏优化的时候调用使用*/
    int EXTEND_COMMAND_PERFORMANCE_OPTIMIZATION = 2001;
    /**
     * 接口请求数据方法
     *
     * @param activity      activity
     * @param command      请求平台的扩展标识码
     * @param extendData    json转换成的map参数
     * @param callback      回调方法,返回对应的扩展结果
     */

    void doExtend(Activity activity,int command, Map<String, String> extendData, Callback callback);



    /**
     * 扫码登录
     * @param   activity
     * @param   params
     * @param   callback
     */
    void scanQRCode(Activity activity,String params,Callback callback);
    /**
     * 以下为生命周期方法/一转一/一公共，具体说明如下：
     * 一公共的方法需要传递activity实例
     * 一转一的方法只要游戏调用了起来，不用传递activity实例
     */
    /////////////////////////////////////生命周期相关方法 一公共/////////////////////////////////////////////
    void onNewIntent(Activity activity, Intent intent);
    /**
     * Call each of these from the host Activity's callback of the same name, passing that activity
     * itself.
     */
    void onCreate(Activity activity);
    void onStart(Activity activity);
    void onStop(Activity activity);
    void onPause(Activity activity);
    void onResume(Activity activity);
    void onRestart(Activity activity);
    void onDestroy(Activity activity);
    /**
     * Forward requestCode, resultCode and the Intent exactly as received, so results can be
     * matched to the requests that started them.
     */
    void onActivityResult(Activity activity,int requestCode, int resultCode, Intent intent);
    /**
     * Pass both arrays as received. permissions and grantResults correspond by index.
     */
    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);
    void onSaveInstanceState(Activity activity,Bundle outState);
    void onRestoreInstanceState(Activity activity,Bundle savedInstanceState);
    void onConfigurationChanged(Activity activity, Configuration newConfig);
    /**
     * The boolean result tells the host whether to go on with its own key handling. GHomeProxy
     * always returns false.
     */
    boolean onKeyDown(Activity activity,int keyCode, KeyEvent event);

    boolean onKeyUp(Activity activity,int keyCode, KeyEvent event);
    void onBackPressed(Activity activity);

    /////////////////////////////////////生命周期方法 一转一/////////////////////////////////////////
    @Deprecated
    void onNewIntent(Intent intent);
    /**
     * Takes no activity, unlike the lifecycle methods above, because it belongs to the group that
     * needs no activity instance.
     */
    void onAttachedToWindow();
    /**
     * 设置平台run环境
     * @param isRelease
     */
    void setReleaseEnvironment(boolean isRelease);

    /**
     * 设置游戏引擎
     * @param gameEngine
     */
    void setGameEngine(String gameEngine);
    /**
     * 切换账号
     * @param activity
     * @param callback
     */
    void switchAccount(Activity activity,Callback callback);
    /**
     * 退出游戏
     * @param activity
     */
    void logout(Activity activity,Callback callback);

}
