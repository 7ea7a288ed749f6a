package com.tellanix.glog.util;

import com.tellanix.glog.Kv;
import com.tellanix.glog.Kvable;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录序列化，格式与 com.tellanix.util.ToString 相同
 */
public class ToString {

    public static String of(List<Kv> kvs) {
        return com.tellanix.util.ToString.of(toBase(kvs));
    }

    public static String of(Kvable kvable) {
        return of(kvable.toKvList());
    }

    public static String of(List<Kv> sysList, List<Kv> cusList) {
        return com.tellanix.util.ToString.of(toBase(sysList), toBase(cusList));
    }

    public static String of(Throwable throwable) {
        return com.tellanix.util.ToString.of(throwable);
    }

    private static List<com.tellanix.Kv> toBase(List<Kv> kvs) {
        return kvs == null ? null : new ArrayList<com.tellanix.Kv>(kvs);
    }
}
