/*
 * Keeps a static table of ErrorCodeModel entries keyed by code string, which callers use to look
 * up display text, button text and display type for SDK result codes. initErrorCodeList fills the
 * table from a serialized cache file through Util.readObject, or from built-in entries when the
 * cache can't be read. updateErrorCodeList merges server-sent items over the table and writes the
 * whole table back to the same cache. initErrorCodeList has to run first, because
 * updateErrorCodeList adds to the list directly. The three getters share one linear search and
 * fall back to a caller-supplied default, or to a fixed type, when a code has no entry.
 */
package com.galmera.gameplus.impl;

import android.content.Context;

import com.galmera.gameplus.config.Config;
import com.galmera.gameplus.impl.object.ErrorCodeModel;
import com.galmera.gameplus.impl.object.GetErrorCodeResponse;
import com.galmera.gameplus.utils.Util;
import com.galmera.gameplus.utils.log.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * All members are static, so the table is one shared state for the whole process rather than per
 * instance.
 */
public class ErrorCodeUtil {

    private static final String TAG = "ErrorCodeUtil";

    /**
     * These values are what getTypeByErrorCode returns. ERROR_TYPE_THOST also serves a second role
     * in getMessageByErrorCode, where it is compared against an entry's msg_from field rather than
     * its type.
     */
    public static final int ERROR_TYPE_ALERT = 1;
    public static final int ERROR_TYPE_THOST = 2;
    public static final int ERROR_TYPE_MSG = 3;

    /**
     * Codes are strings and are matched with equals, so a lookup must use exactly these texts.
     * Several constants below have no built-in entry, for example ERROR_GUEST_CANNOT_PAY, the
     * ORDERID and SMS_PAY codes, ERROR_CODE_QR_UNKNOWN and ERROR_CODE_QR_FORMAT_ERROR. Lookups for
     * those return the caller's default unless a server update supplies them.
     */
    public static final String ERROR_CODE_SUCCESS = "0";
    public static final String ERROR_NETWORK_TIMEOUT = "-10869601";
    public static final String ERROR_SERVER_RETURN = "-10869602";
    public static final String ERROR_CHANNEL_RETURN = "-10869603";
    public static final String ERROR_PAY_FAILED = "-10869604";
    public static final String ERROR_PAY_RESULT_NOT_GET = "-10869605";
    public static final String ERROR_PAY_SUCCESS_NOT_SEND_GOODS = "-10869606";
    public static final String ERROR_USER_NOT_LOGIN = "-10869607";
    public static final String ERROR_LOGIN_FAILED = "-10869608";
    public static final String ERROR_PAY_CANCEL = "-10869609";
    public static final String ERROR_INIT_FAILED = "-10869610";
    public static final String ERROR_INIT_NOT_FINISHED = "-10869611";
    public static final String ERROR_PARAMS_ERROR = "-10869612";
    public static final String ERROR_OPERATION_NOT_SUPPORTED = "-10869613";
    public static final String ERROR_REPEAT_PURCHASE_NOT_PERMITTED = "-10869614";
    public static final String ERROR_REGISTER_FAILED = "-10869615";
    public static final String ERROR_TOKEN_OVERDUE = "-10869616";
    public static final String ERROR_OPEN_GUEST_FIRST = "-10869617";
    public static final String ERROR_LOGOUT_FIRST = "-10869618";
    public static final String ERROR_AGREE_PORTROL = "-10869619";
    public static final String ERROR_GETTICKET_FAILED = "-10869620";
    public static final String ERROR_ONEKEY_LOGIN_SENDMSG_FAILED = "-10869621";
    public static final String ERROR_LOGOUT_FAILED = "-10869622";
    public static final String ERROR_HANDSHAKE_FAILED = "-10869623";
    public static final String ERROR_GUEST_GLOBAL_RETURN = "-10869624";
    public static final String ERROR_GUEST_CANNOT_PAY = "-10869625";
    public static final String ERROR_GUEST_UPDATE_FAIL = "-10869626";
    public static final String ERROR_MESSAGE_HASSEND = "-10869627";
    public static final String ERROR_CHECK_NETWORK = "-10869628";
    public static final String ERROR_USER_CANCEL = "-10869629";
    public static final String ERROR_SMSLOGIN_FAILED = "-10869630";
    public static final String ERROR_GUEST_ORDERID_NOT_EXIT = "-10869631";
    public static final String ERROR_GUEST_ORDERID_NOT_FINISH = "-10869632";
    public static final String ERROR_GUEST_ORDERID_NOT_PASS = "-10869633";
    public static final String ERROR_SMS_PAY_FAILED = "-10869634";
    public static final String ERROR_SMS_PAY_CANCEL = "-10869635";
    public static final String ERROR_SMS_PAY_HANDLE = "-10869636";
    
    /**
     * Declaration order doesn't follow numeric order here or in the QR group below. Nothing
     * depends on that order, since lookup is by string equality.
     */
    public static final String ERROR_CHECK_ORDER_CANCEL = "-10869641";
    
    public static final String ERROR_CODE_QR_LOGIN_SUCCESS = "-10869637";
    public static final String ERROR_CODE_QR_PAY_SUCCESS = "-10869638";
    public static final String ERROR_CODE_QR_RESULT = "-10869639";
    public static final String ERROR_CODE_QR_CANCELED = "-10869640";
    public static final String ERROR_CODE_QR_UNKNOWN = "-10869644";

    public static final String ERROR_NOT_GUEST = "-10869642";
    public static final String ERROR_LOGIN_PROCESSING = "-10869643";
    public static final String ERROR_CODE_QR_FORMAT_ERROR = "-10869645";

    /**
     * These positive codes carry UI strings such as titles, messages and button labels rather than
     * failures. Their built-in entries use ERROR_TYPE_MSG, while the failure codes use
     * ERROR_TYPE_THOST.
     */
    public static final String ERROR_APP_LOGIN_BTN_TXT = "10298300";
    public static final String ERROR_BIND_GUEST_MSG = "10298311";
    public static final String ERROR_BIND_GUEST_BTN_TXT = "10298321";
    public static final String ERROR_APP_NOT_INSTALLED_TITLE = "10298312";
    public static final String ERROR_APP_NOT_INSTALLED_MSG = "10298313";
    public static final String ERROR_APP_NOT_INSTALLED_BTN_TXT = "10298322";

    /**
     * Has a built-in entry. ERROR_USER_EXISTED and ERROR_NO_AREA_CODE below do not, so they
     * resolve only through server data.
     */
    public static final String ERROR_CODE_LOGIN_CANCEL = "-100";

    public static final String ERROR_USER_EXISTED = "-10517005";
    public static final String ERROR_NO_AREA_CODE = "-1086977";

    /**
     * Null until initErrorCodeList runs. Each init call replaces the whole list with either a
     * fresh ArrayList or the deserialized one. After init, updateErrorCodeList keeps at most one
     * entry per code, provided the loaded data had none duplicated.
     */
    public static List<ErrorCodeModel> errorCodeList;

    public static void initErrorCodeList(Context context) {

        Log.debug(TAG, "initErrorCodeList");

        // The new list is assigned before reading the cache so that the fallback paths fill the
        // object the field already points to. A repeat call discards everything the previous list
        // held, including merged server entries, unless the cache reproduces them.
        errorCodeList = new ArrayList<ErrorCodeModel>();

        // The cast to List is checked at runtime, so a cached object of another class throws a
        // ClassCastException and is caught below. The element type is not checked by the cast.
        try {
            // 需要进行反序列化，从缓存文件中读取作为错误码序列的初始值
            List<ErrorCodeModel> objectList = (List<ErrorCodeModel>) Util.readObject(context,
                    Config.errorCode_filename);
            // A null result takes the same fallback as an exception: the empty list gets the
            // built-in entries.
            if (objectList == null) {
                Log.debug(TAG, "initErrorCodeList readobject failed");
                addlocalDataToList(errorCodeList);
            } else {
                // The cached list becomes the whole table, and the built-in entries are not merged
                // in. The cache was written by updateErrorCodeList from a table that itself
                // started as built-ins or an earlier cache, so it already holds them.
                errorCodeList = objectList;
            }
        } catch (Exception e) {

            // Any Exception, including a ClassCastException from the cast, leaves the freshly
            // created list in place and fills it with built-ins, so lookups still work without a
            // cache.
            Log.debug(TAG, "initErrorCodeList readobject exception");
            addlocalDataToList(errorCodeList);
            e.printStackTrace();

        }

    }

    /**
     * Returns early, leaving both the table and the cache untouched, when the response or its code
     * array is null. An empty array still reaches saveObject and rewrites the cache with the
     * unchanged table.
     */
    public static void updateErrorCodeList(Context context, GetErrorCodeResponse responseData) {
        if (responseData == null) {
            return;
        }
        List<GetErrorCodeResponse.CodeItem> codeArray = responseData.getCodeArray();

        if (codeArray == null) {
            return;
        }

        for (int i = 0; i < codeArray.size(); ++i) {
            GetErrorCodeResponse.CodeItem codeItem = codeArray.get(i);
            // The argument order here (code, type, msg_from, title, text, btntext) matches the
            // built-in entries, where the third argument is the msg_from value 1.
            ErrorCodeModel model = new ErrorCodeModel(codeItem.getCode(), codeItem.getType(),
                    codeItem.getMsg_from(), codeItem.getTitle(), codeItem.getText(),
                    codeItem.getBtntext());
            // An existing entry with the same code is removed and the new one appended, so an
            // updated code moves to the end of the list. If the array holds one code twice, the
            // second item replaces the first, because it finds and removes the entry added earlier
            // in this loop.
            ErrorCodeModel findModel = errorCodeHasExists(model.getCode());
            if (findModel != null) {
                errorCodeList.remove(findModel);
            }
            errorCodeList.add(model);
        }

        // 序列化错误码序列，保存到缓存文件
        Util.saveObject(context, errorCodeList, Config.errorCode_filename);

    }

    /**
     * The parameter shadows the static field. Both callers pass the list just created in
     * initErrorCodeList. Every entry uses msg_from 1 and repeats one string as title, text and
     * button text. Because 1 differs from ERROR_TYPE_THOST (2), getMessageByErrorCode returns
     * these texts. For example, getMessageByErrorCode("-10869601", "x") finds the entry, sees
     * msg_from 1 != 2, and returns its text rather than "x".
     */
    private static void addlocalDataToList(List<ErrorCodeModel> errorCodeList) {
        errorCodeList.add(new ErrorCodeModel(ERROR_CODE_SUCCESS, ERROR_TYPE_THOST, 1, "操作成功。",
                "操作成功。", "操作成功。"));

        errorCodeList.add(
                new ErrorCodeModel(ERROR_CODE_LOGIN_CANCEL, ERROR_TYPE_THOST, 1, "登录已取消。", "登录已取消。", "登录已取消。"));

        errorCodeList.add(new ErrorCodeModel(ERROR_NETWORK_TIMEOUT, ERROR_TYPE_THOST, 1, "网络超时，请稍候再试。",
                "网络超时，请稍候再试。", "网络超时，请稍候再试。"));

        errorCodeList
                .add(new ErrorCodeModel(ERROR_SERVER_RETURN, ERROR_TYPE_THOST, 1, "服务端错误。", "服务端错误。", "服务端错误。"));

        errorCodeList.add(
                new ErrorCodeModel(ERROR_CHANNEL_RETURN, ERROR_TYPE_THOST, 1, "渠道方错误。", "渠道方错误。", "渠道方错误。"));

        errorCodeList.add(
                new ErrorCodeModel(ERROR_PAY_FAILED, ERROR_TYPE_THOST, 1, "支付失败，请稍候再试。", "支付失败，请稍候再试。", "支付失败，请稍候再试。"));

        errorCodeList.add(new ErrorCodeModel(ERROR_PAY_RESULT_NOT_GET, ERROR_TYPE_THOST, 1, "支付暂未成功。",
                "支付暂未成功。", "支付暂未成功。"));

        errorCodeList.add(
                new ErrorCodeModel(ERROR_PAY_SUCCESS_NOT_SEND_GOODS, ERROR_TYPE_THOST, 1, "支付暂未成功，如有问题请联系客服！",
                        "支付暂未成功，如有问题请联系客服！", "支付暂未成功，如有问题请联系客服！"));

        errorCodeList.add(
                new ErrorCodeModel(ERROR_USER_NOT_LOGIN, ERROR_TYPE_THOST, 1, "请先登录！", "请先登录！", "请先登录！"));

        errorCodeList.add(new ErrorCodeModel(ERROR_LOGIN_FAILED, ERROR_TYPE_THOST, 1, "登录失败，请稍候再试！",
                "登录失败，请稍候再试！", "登录失败，请稍候再试！"));

        errorCodeList
                .add(new ErrorCodeModel(ERROR_PAY_CANCEL, ERROR_TYPE_THOST, 1, "取消支付！", "取消支付！", "取消支付！"));

        errorCodeList.add(
                new ErrorCodeModel(ERROR_INIT_FAILED, ERROR_TYPE_THOST, 1, "初始化失败！", "初始化失败！", "初始化失败！"));

        errorCodeList.add(new ErrorCodeModel(ERROR_INIT_NOT_FINISHED, ERROR_TYPE_THOST, 1, "初始化未完成！",
                "初始化未完成！", "初始化未完成！"));

        errorCodeList.add(
                new ErrorCodeModel(ERROR_PARAMS_ERROR, ERROR_TYPE_THOST, 1, "参数错误！", "参数错误！", "参数错误！"));

        errorCodeList.add(new ErrorCodeModel(ERROR_OPERATION_NOT_SUPPORTED, ERROR_TYPE_THOST, 1,
                "操作不支持！", "操作不支持！", "操作不支持！"));

        errorCodeList.add(new ErrorCodeModel(ERROR_REPEAT_PURCHASE_NOT_PERMITTED, ERROR_TYPE_THOST, 1,
                "该商品不可重复购买！", "该商品不可重复购买！", "该商品不可重复购买！"));

        errorCodeList.add(
                new ErrorCodeModel(ERROR_REGISTER_FAILED, ERROR_TYPE_THOST, 1, "注册失败！", "注册失败！", "注册失败！"));

        errorCodeList.add(new ErrorCodeModel(ERROR_TOKEN_OVERDUE, ERROR_TYPE_THOST, 1, "token已过期！",
                "token已过期！", "token已过期！"));

        errorCodeList.add(new ErrorCodeModel(ERROR_OPEN_GUEST_FIRST, ERROR_TYPE_THOST, 1, "请先打开游客功能！",
                "请先打开游客功能！", "请先打开游客功能！"));

        errorCodeList.add(
                new ErrorCodeModel(ERROR_LOGOUT_FIRST, ERROR_TYPE_THOST, 1, "请先注销！", "请先注销！", "请先注销！"));

        errorCodeList.add(new ErrorCodeModel(ERROR_AGREE_PORTROL, ERROR_TYPE_THOST, 1, "请先同意协议！",
                "请先同意协议！", "请先同意协议！"));

        errorCodeList.add(new ErrorCodeModel(ERROR_GETTICKET_FAILED, ERROR_TYPE_THOST, 1, "获取ticket失败！",
                "获取ticket失败！", "获取ticket失败！"));

        errorCodeList.add(new ErrorCodeModel(ERROR_ONEKEY_LOGIN_SENDMSG_FAILED, ERROR_TYPE_THOST, 1,
                "发送短信失败！", "发送短信失败！", "发送短信失败！"));

        errorCodeList
                .add(new ErrorCodeModel(ERROR_LOGOUT_FAILED, ERROR_TYPE_THOST, 1, "注销失败！", "注销失败！", "注销失败！"));

        errorCodeList.add(
                new ErrorCodeModel(ERROR_HANDSHAKE_FAILED, ERROR_TYPE_THOST, 1, "握手失败！", "握手失败！", "握手失败！"));

        errorCodeList.add(new ErrorCodeModel(ERROR_GUEST_GLOBAL_RETURN, ERROR_TYPE_THOST, 1, "游客升级账号登陆成功！",
                "游客升级账号登陆成功！", "游客升级账号登陆成功！"));

        errorCodeList.add(new ErrorCodeModel(ERROR_GUEST_UPDATE_FAIL, ERROR_TYPE_THOST, 1, "游客账号升级失败！",
                "游客账号升级失败！", "游客账号升级失败！"));

        errorCodeList.add(new ErrorCodeModel(ERROR_MESSAGE_HASSEND, ERROR_TYPE_THOST, 1, "短信验证码已发送！",
                "短信验证码已发送！", "短信验证码已发送！"));

        // From here through ERROR_APP_NOT_INSTALLED_BTN_TXT the entries use ERROR_TYPE_MSG, so
        // getTypeByErrorCode returns 3 for them and 2 for the failure entries around them.
        errorCodeList.add(new ErrorCodeModel(ERROR_APP_LOGIN_BTN_TXT, ERROR_TYPE_MSG, 1, "快捷登录",
                "快捷登录", "快捷登录"));

        errorCodeList.add(new ErrorCodeModel(ERROR_BIND_GUEST_MSG, ERROR_TYPE_MSG, 1,
                "您也可以使用App更便捷地管理、登录子账号进行游戏。",
                "您也可以使用App更便捷地管理、登录子账号进行游戏。",
                "您也可以使用App更便捷地管理、登录子账号进行游戏。"));

        errorCodeList.add(new ErrorCodeModel(ERROR_BIND_GUEST_BTN_TXT, ERROR_TYPE_MSG, 1, "下载", "下载", "下载"));

        errorCodeList.add(new ErrorCodeModel(ERROR_APP_NOT_INSTALLED_TITLE, ERROR_TYPE_MSG, 1, "还没有安装App？",
                "还没有安装App？", "还没有安装App？"));

        errorCodeList.add(new ErrorCodeModel(ERROR_APP_NOT_INSTALLED_MSG, ERROR_TYPE_MSG, 1,
                "您可以使用App更便捷地管理、登录子账号进行游戏。 \n 赶快来试试吧！",
                "您可以使用App更便捷地管理、登录子账号进行游戏。 \n 赶快来试试吧！",
                "您可以使用App更便捷地管理、登录子账号进行游戏。 \n 赶快来试试吧！"));

        errorCodeList.add(new ErrorCodeModel(ERROR_APP_NOT_INSTALLED_BTN_TXT, ERROR_TYPE_MSG, 1, "下载",
                "下载", "下载"));

        errorCodeList.add(new ErrorCodeModel(ERROR_CHECK_NETWORK, ERROR_TYPE_THOST, 1, "网络链接失败。",
                "网络链接失败。", "网络链接失败。"));

        errorCodeList.add(new ErrorCodeModel(ERROR_USER_CANCEL, ERROR_TYPE_THOST, 1, "用户操作取消",
                "用户操作取消", "用户操作取消"));

        errorCodeList.add(
                new ErrorCodeModel(ERROR_SMSLOGIN_FAILED, ERROR_TYPE_THOST, 1, "一键登录失败！", "一键登录失败！", "一键登录失败！"));

        errorCodeList.add(new ErrorCodeModel(ERROR_CODE_QR_LOGIN_SUCCESS, ERROR_TYPE_THOST, 1, "扫码登录成功",
                "扫码登录成功", "扫码登录成功"));

        errorCodeList.add(new ErrorCodeModel(ERROR_CODE_QR_PAY_SUCCESS, ERROR_TYPE_THOST, 1, "扫码支付成功",
                "扫码支付成功", "扫码支付成功"));

        errorCodeList.add(new ErrorCodeModel(ERROR_CODE_QR_RESULT, ERROR_TYPE_THOST, 1,
                "二维码内容非登录亦非支付", "二维码内容非登录亦非支付", "二维码内容非登录亦非支付"));

        errorCodeList
                .add(new ErrorCodeModel(ERROR_CODE_QR_CANCELED, ERROR_TYPE_THOST, 1, "扫码取消", "扫码取消", "扫码取消"));

        errorCodeList.add(new ErrorCodeModel(ERROR_NOT_GUEST, ERROR_TYPE_THOST, 1, "非游客账号，不能进行升级！",
                "非游客账号，不能进行升级！", "非游客账号，不能进行升级！"));

        errorCodeList.add(new ErrorCodeModel(ERROR_LOGIN_PROCESSING, ERROR_TYPE_THOST, 1, "正在登录，请稍后！",
                "正在登录，请稍后！", "正在登录，请稍后！"));

    }

    /**
     * A linear scan that returns the first entry whose code equals the argument, or null when
     * nothing matches or the list has not been initialized yet. Each stored entry must have a
     * non-null code, because getCode().equals is called on every element. A null argument simply
     * finds no match.
     */
    private static ErrorCodeModel errorCodeHasExists(String code) {
        if (errorCodeList != null) {
            for (int i = 0; i < errorCodeList.size(); ++i) {
                if (errorCodeList.get(i).getCode().equals(code)) {
                    return errorCodeList.get(i);
                }
            }
        }

        return null;
    }

    /**
     * The caller's default wins in two cases: the code is unknown, or the entry's msg_from equals
     * ERROR_TYPE_THOST. For example, a server item with msg_from 2 exists in the table but still
     * yields defaultValue. Any other msg_from returns the entry's text.
     */
    public static String getMessageByErrorCode(String errorCode, String defaultValue) {
        ErrorCodeModel errorCodeModel = errorCodeHasExists(errorCode);

        if (errorCodeModel == null) {
            return defaultValue;
        }

        if (ERROR_TYPE_THOST == errorCodeModel.getMsg_from()) {
            return defaultValue;
        } else {
            return errorCodeModel.getText();
        }
    }

    /**
     * Unlike getMessageByErrorCode, this ignores msg_from. Any entry that is found returns its
     * stored button text, and defaultValue is used only for unknown codes.
     */
    public static String getBtnTextByErrorCode(String errorCode, String defaultValue) {
        ErrorCodeModel errorCodeModel = errorCodeHasExists(errorCode);

        if (errorCodeModel == null) {
            return defaultValue;
        }

        return errorCodeModel.getBtntext();
    }

    /**
     * Unknown codes, and calls made before initialization, report ERROR_TYPE_THOST, the same type
     * the built-in failure entries carry.
     */
    public static int getTypeByErrorCode(String errorCode) {
        ErrorCodeModel errorCodeModel = errorCodeHasExists(errorCode);

        if (errorCodeModel == null) {
            // 如果没找到对应的错误码类型，默认提示信息
            return ERROR_TYPE_THOST;
        }

        return errorCodeModel.getType();
    }
}
