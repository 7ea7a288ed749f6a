package com.galmera.gameplus.config;

/**
 * SDK运行时的装配选项
 */
public class Assembly {

    /** 是否竖屏 */
    public static boolean isPortrait = false;

    /** 是否全屏 */
    public static boolean isFullscreen = false;

    /** 崩溃时是否上报 */
    public static boolean sendReportWhenCrash = true;

    /** 用户协议版本 */
    public static String agreementVersion = "1.0.0";
}
