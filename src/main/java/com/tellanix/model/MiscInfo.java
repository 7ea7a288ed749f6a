package com.tellanix.model;

import android.content.Context;

import com.tellanix.Kv;
import com.tellanix.Kvable;

import java.util.ArrayList;
import java.util.List;

/**
 * 杂项信息（运营商、语言、网络、时区、IP、基站），采集与字段同 com.tellanix.glog.model.MiscInfo
 */
public class MiscInfo implements Kvable {

    private final com.tellanix.glog.model.MiscInfo info;

    public MiscInfo(Context context) {
        info = new com.tellanix.glog.model.MiscInfo(context);
    }

    @Override
    public List<Kv> toKvList() {
        return new ArrayList<Kv>(info.toKvList());
    }

    public String getMD5() {
        return info.getMD5();
    }

    @Override
    public String toString() {
        return info.toString();
    }
}
