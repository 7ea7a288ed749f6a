/*
 * Holds a versioned list of error code entries. The outer fields have no defaults, so
 * getCodeVersion and getCodeArray return null until set. Each CodeItem getter turns a null field
 * into "", so entry values read through the getters are never null. The CodeItem fields are all
 * strings, matching the text constructor of ErrorCodeModel, which parses type and msg_from itself.
 */
package com.galmera.gameplus.impl.object;

import java.util.List;

/**
 * 获取错误码表
 */
public class GetErrorCodeResponse {
    String codeVersion;
    List<CodeItem> codeArray;

    public String getCodeVersion() {
        return codeVersion;
    }

    public void setCodeVersion(String codeVersion) {
        this.codeVersion = codeVersion;
    }

    public List<CodeItem> getCodeArray() {
        return codeArray;
    }

    public void setCodeArray(List<CodeItem> codeArray) {
        this.codeArray = codeArray;
    }

    public static class CodeItem{
        String code;/**错误码*/
        String text;/**错误内容，显示在【Toast或Dialog】的正文部分*/
        String title;/**错误内容，显示在【Dialog】的标题部分*/
        String btntext;/**按钮文字，显示在【Dialog】的按钮部分*/
        String type; /**错误类型 0:不提示 1:Toast 2:Dialog 3:查询支付状态*/
        String msg_from;/**错误内容来自码表还是后台返回的message0: 不限定 1: 来自码表 2：来自返回*/

        public String getBtntext() {
            // Each CodeItem getter follows this null-to-"" rule, but the setters still store null,
            // so only reads are normalized.
            return btntext == null? "": btntext;
        }

        public void setBtntext(String btntext) {
            this.btntext = btntext;
        }

        public String getCode() {
            return code == null? "":code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getText() {
            return text == null? "":text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getTitle() {
            return title == null? "":title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getType() {
            return type == null? "":type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getMsg_from() {
            return msg_from == null? "":msg_from;
        }

        public void setMsg_from(String msg_from) {
            this.msg_from = msg_from;
        }
    }
}
