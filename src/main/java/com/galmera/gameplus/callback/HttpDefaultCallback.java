package com.galmera.gameplus.callback;

public abstract class HttpDefaultCallback<T> extends AbstractHttpCallback<T> {
}
