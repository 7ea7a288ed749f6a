package com.tellanix;

/**
 * 一条记录中的键值对
 */
public class Kv {
    public String key;
    public Object value;

    public Kv(String key, Object value) {
        this.key = key;
        this.value = value;
    }
}
