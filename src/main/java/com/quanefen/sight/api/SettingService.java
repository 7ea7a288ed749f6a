package com.quanefen.sight.api;

import com.quanefen.sight.dto.OnlineStatusDto;
import com.quanefen.sight.dto.request.SettingRequest;

import java.util.Map;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

import rx.Observable;

/**
 * 設定情報処理サービス
 */
public interface SettingService {

    /**
     * 設定オンライン情報の再取得
     * @param headers Retrofit共通ＨＥＡＤ
     * @return GetFunction
     */
    @GET("online-status/character/setting")
    Observable<Response<OnlineStatusDto>> getOnlineStatus(@HeaderMap Map<String, String> headers);

    /**
     * 設定オンライン情報に対するオンライン表示フラグ更新
     * @param headers Retrofit共通ＨＥＡＤ
     * @param onlineStatusSetting ステータスオブジェクト
     * @return PostFunction
     */
    @POST("online-status/character/setting")
    Observable<Response<Void>> postOnlineStatusSetting(@HeaderMap Map<String, String> headers,
                                                  @Body SettingRequest.OnlineStatusSetting onlineStatusSetting);
}
