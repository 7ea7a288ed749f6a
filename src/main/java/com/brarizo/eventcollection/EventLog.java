package com.brarizo.eventcollection;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class EventLog {

    private static Context mContext;

    private static Map<String, String> globaldata = new HashMap<>();

    private static Map gloabalGLogData = new HashMap();

    /**
     * Must run before any onPage*, onClick or onEvent call; until then they report with a null
     * context.
     */
    public static void init(Context context) {
        mContext = context;
    }

    /**
     * 深度页面埋点
     *
     * @param pageName 页面名字
     */
    public static void onPageIn(String pageName) {
        // Null or empty names are skipped. onPageOut has no such check.
        if (pageName == null || pageName.equals("")) {
            return;
        }
        Map<String, String> param = new HashMap<>(3);
        param.put("action", "show");//显示
        param.put("active_id", "show");//名称
        param.put("page_id", pageName);//页面ID
        param.put("page_name", pageName);//页面名称

        onEvent(mContext, pageName, param);
    }

    /**
     * 页面统计
     * 页面退出埋点
     *
     * @param pageName 页面名字
     */
    public static void onPageOut(String pageName) {
        Map<String, String> param = new HashMap<>(1);
        param.put("action", "close");// 关闭
        onEvent(mContext, pageName, param);
    }


    /**
     * 点击统计
     *
     * @param buttonId   按钮ID
     * @param buttonName 按钮点击
     */
    public static void onClick(String buttonId, String buttonName) {
        Map<String, String> param = new HashMap<>(1);
        param.put("button_id", buttonId);//按钮ID
        param.put("button_name", buttonName);//按钮点击

        // Clicks and long clicks both report as EventName.TouchEvent and differ only in the tags.
        onEvent(mContext, EventName.TouchEvent, param);
    }


    /**
     * 长按统计
     *
     * @param buttonId   按钮ID
     * @param buttonName 按钮长按
     */
    public static void onLongClick(String buttonId, String buttonName) {
        Map<String, String> param = new HashMap<>(1);
        param.put("button_id", buttonId);//按钮ID
        param.put("button_name", buttonName);//按钮长按

        onEvent(mContext, EventName.TouchEvent, param);
    }

    /**
     * 设置全局参数
     * globaldata 为旧版本global_params全局字段
     *
     * @param key   传入字段名称
     * @param value 传入字段的值
     */
    public static void setGlobalParams(String key, String value) {
        globaldata.put(key, value);
    }

    /**
     * 删除全局参数（值置为空字符串）
     *
     * @param key 删除字段名称
     */
    @SuppressWarnings("unused")
    public static void removeGlobalParams(String key) {
        globaldata.put(key, "");
    }

    /**
     * gloabalGLogData为GLog全局字段
     *
     * @param key   传入参数名称
     * @param value 传入参数对应值
     */
    public static void setGLogGlobalParams(String key, String value) {
        // area_id and group_id are stored as Integer, e.g. "42" becomes 42. A non-numeric or null
        // value throws NumberFormatException, and nothing is stored.
        if (key.equals("area_id") || key.equals("group_id")) {
            gloabalGLogData.put(key, Integer.parseInt(value));
            return;
        }
        gloabalGLogData.put(key, value);
    }

    /**
     * 取GLog上报格式的全局参数,变为Map
     *
     * @return 以Map结构返回全局参数
     */
    public static Map getGLogGlobalParams() {
        // Returns the live map, not a copy.
        return gloabalGLogData;
    }


    /**
     * @param context   方法开始的上下文内容
     * @param eventName 事件名称
     * @param tags      事件附加信息
     */
    @SuppressWarnings("unchecked")
    public static void onEvent(Context context, String eventName, Map<String, String> tags) {
        // A fresh map is built per event, so the caller's tags map is never modified.
        Map<String, String> data = new HashMap<>();
        if (tags != null) {
            data.putAll(tags);
        }
        // Globals are added after the tags, so a global key overrides a tag with the same name.
        // Through the raw map, area_id and group_id arrive as Integer values.
        if (gloabalGLogData != null) {
            data.putAll(gloabalGLogData);
        }

        //上报统计数据
        EvReport.onEvent(context, eventName, data);
    }


}
