package com.galmera.gameplus.callback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 返回数据按泛型类型解析的请求回调
 */
public abstract class AbstractHttpCallback<T> {

    public abstract void callback(int code, String msg, T data);

    /**
     * 获取子类声明的泛型类型，用于解析返回数据
     */
    public Type getGenericType() {
        Type superclass = getClass().getGenericSuperclass();
        if (superclass instanceof ParameterizedType) {
            return ((ParameterizedType) superclass).getActualTypeArguments()[0];
        }
        return Object.class;
    }
}
