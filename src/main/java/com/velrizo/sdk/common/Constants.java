package com.velrizo.sdk.common;

import com.galmera.gameplus.impl.ErrorCodeUtil;

public class Constants {

    /**
     * 错误码对应的提示信息
     */
    public static String getErrorMsg(int code) {
        return ErrorCodeUtil.getMessageByErrorCode(String.valueOf(code), "");
    }
}
