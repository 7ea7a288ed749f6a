/*
 * String constants used as event names and gesture labels; EventLog sends clicks and long clicks
 * under TouchEvent.
 */
package com.brarizo.eventcollection;

public class EventName {
    //深度页面埋点
    public final static String PageEvent = "PageEvent";
    //点击事件操作
    public final static String TouchEvent = "TouchEvent";
    //单击控件组件
    public final static String GestureClick = "click";
    //长按控件组件
    public final static String GestureLongClick = "longClick";
}
