package com.quanefen.sight.dto.app;

import java.io.Serializable;

public class SightAnalytics implements Serializable {
    public int key;
    public String tag;
    public String event;
    public String param01;
    public int value01;
    public String param02;
    public int value02;
    public String param03;
    public int value03;
    public String param04;
    public String value04;
    public String param05;
    public String value05;

    public SightAnalytics(
            final int key,
            final String tag,
            final String event,
            final String param01,
            final int value01,
            final String param02,
            final int value02,
            final String param03,
            final int value03,
            final String param04,
            final String value04,
            final String param05,
            final String value05
    ) {
        this.key = key;
        this.tag = tag;
        this.event = event;
        this.param01 = param01;
        this.value01 = value01;
        this.param02 = param02;
        this.value02 = value02;
        this.param03 = param03;
        this.value03 = value03;
        this.param04 = param04;
        this.value04 = value04;
        this.param05 = param05;
        this.value05 = value05;
    }
}
