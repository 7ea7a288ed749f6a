package com.tellanix.glog;

/**
 * 一条记录中的键值对，与 com.tellanix.Kv 同形，可直接交给 com.tellanix.util.ToString 序列化
 */
public class Kv extends com.tellanix.Kv {

    public Kv(String key, Object value) {
        super(key, value);
    }
}
