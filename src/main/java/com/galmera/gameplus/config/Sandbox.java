package com.galmera.gameplus.config;

/**
 * 沙箱环境标记，沙箱环境下不显示等待框，不上报日志
 */
public class Sandbox {

    public static boolean used = false;
}
