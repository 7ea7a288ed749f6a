/*
 * Holds one error entry: its code, its display texts, and two ints, type and msg_from, that select
 * how and from which source the message is shown. The first constructor takes every value as text
 * and parses the two ints; the second takes them already as ints and stores them unchecked.
 */
package com.galmera.gameplus.impl.object;

import com.galmera.gameplus.utils.StringUtils;

import java.io.Serializable;

public class ErrorCodeModel implements Serializable{
    /** 错误码来自码表*/
    public static final int MSG_FROM_CODELIST = 1;
    /** 错误码来自返回数据*/
    public static final int MSG_FROM_RETURN = 2;
    private String code;/** 错误码*/
    private String text;/** 错误内容，显示在【Toast或Dialog】的正文部分*/
    private int msg_from;/** 错误内容来自码表还是返回的message*/
    private int type; /** 错误类型 0:不提示 1:Toast 2:Dialog 3:查询支付状态*/
    private String title;/** 错误内容，显示在【Dialog】的标题部分*/
    private String btntext;/** 错误内容 ，显示在【Dialog】的按钮部分*/

    /**
     * type and msg_from start at 0 and are parsed only when StringUtils.isNull does not accept the
     * text: "2" becomes 2, while non-numeric text such as "x" makes Integer.parseInt throw
     * NumberFormatException out of the constructor.
     */
    public ErrorCodeModel(String code, String type, String msg_from, String title, String text, String btntext) {
        this.code = code;
        this.text = text;
        // 0 matches neither MSG_FROM_CODELIST nor MSG_FROM_RETURN, so an entry built without
        // msg_from text is tied to neither source.
        this.msg_from = 0;
        if(!StringUtils.isNull(msg_from)){
            this.msg_from = Integer.parseInt(msg_from);
        }
        this.type =0;
        if(!StringUtils.isNull(type)){
            this.type = Integer.parseInt(type);
        }
        this.title =title;
        this.btntext = btntext;
    }

    public ErrorCodeModel(String code, int type, int msgFrom, String title, String text, String btntext) {
        this.code = code;
        this.text = text;
        this.msg_from = msgFrom;
        this.type =type;
        this.title =title;
        this.btntext = btntext;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getBtntext() {
        return btntext;
    }

    public void setBtntext(String btntext) {
        this.btntext = btntext;
    }

    public int getMsg_from() {
        return msg_from;
    }

    public void setMsg_from(int msg_from) {
        this.msg_from = msg_from;
    }
}
