/*
 * Supplies the two OkHttp interceptors that Retrofit2Client installs. One rewrites each outgoing
 * request's scheme and host to match the region saved at that moment. The other replaces the body
 * of any 202 response with an empty JSON object.
 */
package com.quanefen.sight.api;

import android.util.Log;

import com.quanefen.sight.common.util.ConfigUtil;
import com.quanefen.sight.common.util.SettingUtil;
import com.quanefen.sight.dto.RegionConfigSubBeanDto;
import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * APIリクエスト前後のRequest/Response内容編集インターセプター情報
 */

public class Retrofit2ClientInterceptor {

    /**
     * 選択中の地域のAPIサーバーへ接続先を振り分けるインターセプター
     *
     * @return 接続先振り分けインターセプター
     */
    protected Interceptor apiDomeinSet(){

        return new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {

                Request request = chain.request();

                request.header("domain-type");


                Gson gson2 = new Gson();


                //既定の接続先を取得し、地域が選択されていればその地域のURLを使う
                String basesetUrl  = ConfigUtil.getProperty("api.base.url");

                // Read on every request rather than cached, so a region change takes effect on the
                // next call without rebuilding the client.
                String localR = SettingUtil.decodeAndLoadString("select_region");
                if (!localR.isEmpty() )   {
                    basesetUrl= gson2.fromJson(localR,RegionConfigSubBeanDto.class).regionurl + "/sight-v060/sight/";
                }else {
                    Log.w(Retrofit2ClientInterceptor.class.getSimpleName() , "LocalRegionJson is EMPTY!!!");
                }
                //URLをPARSEしてHttpUrlに変え、スキームとホストを差し替える
                HttpUrl httpUrl = HttpUrl.parse(basesetUrl);
                // If the URL cannot be parsed, the request goes out unchanged.
                if (httpUrl != null) {

                    // Only the scheme and host are swapped; the port and the path built from the
                    // client's base URL are kept.
                    HttpUrl newUrl = request.url().newBuilder()
                        .scheme(httpUrl.scheme())
                        .host(httpUrl.host())
                        .build();
                    request = request.newBuilder().url(newUrl).build();
                }

                return chain.proceed(request);
            }
        };
    }



    /**
     * HTTPステータス202のレスポンス本文を空のJSONオブジェクトに置き換えるインターセプター
     *
     * @return インターセプター
     */
    protected Interceptor responseDataEdit() {

        return new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {

                // The request is sent first, and only the returned response is edited.
                Response response = chain.proceed(chain.request());

                //ＨＴＴＰステータス202の場合にレスポンスを空のJSONオブジェクトに変更する
                if ( response.code() == 202 ) {
                    //レスポンスを編集してオブジェクトに戻す
                    ResponseBody bodys =  ResponseBody.create(response.body().contentType(),new JSONObject().toString());
                    // The body becomes {} with the original content type, so the Gson converter
                    // parses an empty object for a 202 instead of the server's body. Other status
                    // codes pass through untouched.
                    response = response.newBuilder().body(bodys).build();
                }

                return response;
            }
        };

    }
}
