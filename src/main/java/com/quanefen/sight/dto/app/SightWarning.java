package com.quanefen.sight.dto.app;

import java.io.Serializable;

public class SightWarning implements Serializable {
    public int key;
    public DefineString pattern;
    public String icon;
    public String messageMain;
    public String messageSub;
    public DefineString buttonAction;

    public SightWarning(
            final int key,
            final DefineString pattern,
            final String icon,
            final String messageMain,
            final String messageSub,
            final DefineString buttonAction
    ) {
        this.key = key;
        this.pattern = pattern;
        this.icon = icon;
        this.messageMain = messageMain;
        this.messageSub = messageSub;
        this.buttonAction = buttonAction;
    }
}
