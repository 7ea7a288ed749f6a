package com.quanefen.sight.dto.app;

import java.io.Serializable;

public class SightDialog implements Serializable {
    public int key;
    public String pattern;
    public String title;
    public String image;
    public String messageMain;
    public String messageMainStyle;
    public String messageMainAlign;
    public String messageSub;
    public String messageSubStyle;
    public String messageSubAlign;
    public String buttonMain;
    public String buttonMainStyle;
    public String buttonSub;
    public String buttonSubStyle;

    public SightDialog(
            final int key,
            final String pattern,
            final String title,
            final String image,
            final String messageMain,
            final String messageMainStyle,
            final String messageMainAlign,
            final String messageSub,
            final String messageSubStyle,
            final String messageSubAlign,
            final String buttonMain,
            final String buttonMainStyle,
            final String buttonSub,
            final String buttonSubStyle
    ) {
        this.key = key;
        this.pattern = pattern;
        this.title = title;
        this.image = image;
        this.messageMain = messageMain;
        this.messageMainStyle = messageMainStyle;
        this.messageMainAlign = messageMainAlign;
        this.messageSub = messageSub;
        this.messageSubStyle = messageSubStyle;
        this.messageSubAlign = messageSubAlign;
        this.buttonMain = buttonMain;
        this.buttonMainStyle = buttonMainStyle;
        this.buttonSub = buttonSub;
        this.buttonSubStyle = buttonSubStyle;
    }
}
