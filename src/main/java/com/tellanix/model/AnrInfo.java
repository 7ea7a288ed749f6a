package com.tellanix.model;

import android.content.Context;

import com.tellanix.Kv;
import com.tellanix.Kvable;

import java.util.ArrayList;
import java.util.List;

/**
 * ANR 信息，读取与字段同 com.tellanix.glog.model.AnrInfo
 */
public class AnrInfo implements Kvable {

    private final com.tellanix.glog.model.AnrInfo info;

    public AnrInfo(Context context) {
        info = new com.tellanix.glog.model.AnrInfo(context);
    }

    @Override
    public List<Kv> toKvList() {
        return new ArrayList<Kv>(info.toKvList());
    }
}
