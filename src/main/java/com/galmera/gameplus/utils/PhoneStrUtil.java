/*
 * Validates phone and password input, showing a toast through ToastUtil when it fails, and
 * converts between a country code plus number and the joined "code-number" string.
 */
package com.galmera.gameplus.utils;

import android.app.Activity;
import android.content.Context;

public class PhoneStrUtil {
    /**
     * Returns true when the number is wrong, the opposite sense of isPasswordFormatRight. phone
     * must hold one or two entries and only phone[0] is checked: for +86 it must be exactly 11
     * characters, and for every code 6 to 15 characters that StringUtils.isNumber accepts.
     */
    public static boolean isPhoneFormatWrong(Context context, String countryCode, String[] phone) {
        //手机号校验
        if (phone.length > 2 || phone.length == 0) {
            ToastUtil.showMessage(context, "请输入正确手机号码");
            return true;
        }
        if (countryCode.equals("+86")) {
            if (StringUtils.isNULL(phone[0])) {
                ToastUtil.showMessage(context, "请输入正确手机号码");
                return true;
            }
            if (phone[0].length() != 11) {
                ToastUtil.showMessage(context, "请输入正确手机号码");
                return true;
            }
        }
        if((StringUtils.isNull(phone[0])||phone[0].length()<6||phone[0].length()>15||!StringUtils.isNumber(phone[0]))){
            ToastUtil.showMessage(context, "请输入正确手机号码");
            return true;
        }
        return false;
    }


    public static boolean isPasswordFormatRight(Activity activity, String pwd) {
        if (StringUtils.isNull(pwd)) {
            ToastUtil.showMessage(activity, "请输入密码！");
            return false;
        }
        if(pwd.length()<6||pwd.length()>30){
            ToastUtil.showMessage(activity, "请输入6-30位字母或数字");
            return false;
        }
        return true;
    }

    public static boolean isPasswordNull(Activity activity, String pwd) {
        if (StringUtils.isNull(pwd)) {
            ToastUtil.showMessage(activity, "请输入密码！");
            return true;
        }
        return false;
    }

    /**
     * Only non-+86 numbers get the code prefixed: ("+1", "5551234") gives "+15551234", while a +86
     * number comes back unchanged.
     */
    public static String getPhone(String areaCode,String cellPhone){
        if(!areaCode.equals("+86")){
            cellPhone = areaCode + cellPhone;//海外手机号，区号拼接上手机号
        }
        return cellPhone;
    }

    public static String getPhoneStr(String areaCode,String cellPhone){
        // Both parts are trimmed and joined with a dash: (" +86 ", "13800000000") gives
        // "+86-13800000000", the form the two parsers below split.
        String str = areaCode.trim() + "-" + cellPhone.trim();
        return str;
    }

    public static String getPhoneStr(String areaCode,CharSequence cellPhone){
        String str = areaCode.trim() + "-" + cellPhone.toString().trim();
        return str;
    }

    public static String getPhoneStr(CharSequence areaCode,CharSequence cellPhone){
        String str = areaCode.toString().trim() + "-" + cellPhone.toString().trim();
        return str;
    }

    /**
     * Reverses getPhoneStr: "+86-13800000000" gives "+86"; input that StringUtils.isNull accepts
     * defaults to "+86", and text without a dash comes back whole.
     */
    public static String getPhoneCountryCode(String cellPhone){
        if(StringUtils.isNull(cellPhone)){
            return "+86";
        }
         String[] strArr = cellPhone.split("-");
        if(2 != strArr.length){
            char s = cellPhone.charAt(0);
            if(s == '-'){
                return "+86";
            }
            return strArr[0];
        }
        return strArr[0];
    }

    /**
     * Returns the part after the dash, "13800000000" for "+86-13800000000"; text without a dash
     * gives an empty string.
     */
    public static String getPhoneNum(String cellPhone){
        if(StringUtils.isNull(cellPhone)){
            return "";
        }
        String[] strArr = cellPhone.split("-");
        if(2 != strArr.length){
            char s = cellPhone.charAt(0);
            if(s == '-'){
                return strArr[0];
            }
            return "";
        }
        return strArr[1];
    }
}
