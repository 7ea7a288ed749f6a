package com.quanefen.sight.api;

/**
 * Retrofit2連携ＡＰＩ情報
 */
public class Retrofit2ClientBase extends Retrofit2ClientInterceptor {
}
