package com.tellanix.model;

import android.content.Context;

import com.tellanix.Kv;
import com.tellanix.Kvable;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备信息，采集与字段同 com.tellanix.glog.model.DeviceInfo
 * must be created in background thread.
 */
public class DeviceInfo implements Kvable {

    public String device_id;

    private final com.tellanix.glog.model.DeviceInfo info;

    public DeviceInfo(Context context) {
        info = new com.tellanix.glog.model.DeviceInfo(context);
        device_id = info.device_id;
    }

    @Override
    public List<Kv> toKvList() {
        return new ArrayList<Kv>(info.toKvList());
    }

    @Override
    public String toString() {
        return info.toString();
    }
}
