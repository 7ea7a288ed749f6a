package com.quanefen.sight.api;

import com.quanefen.sight.dto.OnlineCharactersDto;
import com.quanefen.sight.dto.ScheduleDto;
import com.quanefen.sight.dto.ScheduleListDto;
import com.quanefen.sight.dto.ScheduleNotificationDto;
import com.quanefen.sight.dto.request.ScheduleRequest;

import java.util.Map;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * スケジュール情報処理サービス
 */
public interface ScheduleService {

    /**
     * スケジュール情報一覧取得
     * @param headers Retrofit共通ＨＥＡＤ
     * @param lastResponseTime 差分データ取得用更新日時（サーバ側で獲得したＵＮＩＸＴＩＭＥ）
     * @param startAt 指定期間中のスケジュールデータを取得する際に利用する時間
     * @param from 指定期間中のスケジュールデータを取得する際に利用する範囲開始時間
     * @param to 指定期間中のスケジュールデータを取得する際に利用する範囲終了時間
     * @param count 1回のリクエストで送受信する最大データ取得数
     * @return GetFunction
     */
    @GET("schedules")
    Observable<Response<ScheduleListDto>> getSchedules(@HeaderMap Map<String, String> headers,
                                                       @Query("lastResponseTime") Long lastResponseTime,
                                                       @Query("startAt") Long startAt,
                                                       @Query("from") Long from,
                                                       @Query("to") Long to,
                                                       @Query("count") Integer count);




    /**
     * 特定スケジュール情報取得
     * @param headers Retrofit共通ＨＥＡＤ
     * @param sid スケジュールＳＩＤ
     * @param updatedAt スケジュールの最終更新日時（サーバ側で獲得したＵＮＩＸＴＩＭＥ）
     * @return GetFunction
     */
    @GET("schedules/{sid}")
    Observable<Response<ScheduleDto>> getSchedule(@HeaderMap Map<String, String> headers,
                                                   @Path("sid") String sid,
                                                   @Query("updatedAt") Long updatedAt);

    /**
     * 対象チャットのスケジュール情報一覧取得
     * @param headers Retrofit共通ＨＥＡＤ
     * @param rid チャットルームＲＩＤ
     * @param lastResponseTime 差分データ取得用更新日時（サーバ側で獲得したＵＮＩＸＴＩＭＥ）
     * @param startAt 指定期間中のスケジュールデータを取得する際に利用する時間
     * @param from 指定期間中のスケジュールデータを取得する際に利用する範囲開始時間
     * @param to 指定期間中のスケジュールデータを取得する際に利用する範囲終了時間
     * @param count 1回のリクエストで送受信する最大データ取得数
     * @return GetFunction
     */
    @GET("schedules/chatrooms/{rid}")
    Observable<Response<ScheduleListDto>> getChatRoomSchedules(@HeaderMap Map<String, String> headers,
        @Path("rid") String rid,
            @Query("lastResponseTime") Long lastResponseTime,
            @Query("startAt") Long startAt,
            @Query("from") Long from,
            @Query("to") Long to,
            @Query("count") Integer count);

    /**
     * 対象チャットのスケジュール履歴情報一覧取得
     * @param headers Retrofit共通ＨＥＡＤ
     * @param rid チャットルームＲＩＤ
     * @param lastResponseTime 差分データ取得用更新日時（サーバ側で獲得したＵＮＩＸＴＩＭＥ）
     * @param startAt 指定期間中のスケジュールデータを取得する際に利用する時間
     * @param from 指定期間中のスケジュールデータを取得する際に利用する範囲開始時間
     * @param to 指定期間中のスケジュールデータを取得する際に利用する範囲終了時間
     * @param count 1回のリクエストで送受信する最大データ取得数
     * @return GetFunction
     */
    @GET("schedules/chatrooms/{rid}/history")
    Observable<Response<ScheduleListDto>> getChatRoomScheduleHistory(@HeaderMap Map<String, String> headers,
        @Path("rid") String rid,
            @Query("lastResponseTime") Long lastResponseTime,
            @Query("startAt") Long startAt,
            @Query("from") Long from,
            @Query("to") Long to,
            @Query("count") Integer count);

    /**
     * スケジュール履歴情報一覧取得
     * @param headers Retrofit共通ＨＥＡＤ
     * @param lastResponseTime 差分データ取得用更新日時（サーバ側で獲得したＵＮＩＸＴＩＭＥ）
     * @param startAt 指定期間中のスケジュールデータを取得する際に利用する時間
     * @param from 指定期間中のスケジュールデータを取得する際に利用する範囲開始時間
     * @param to 指定期間中のスケジュールデータを取得する際に利用する範囲終了時間
     * @param count 1回のリクエストで送受信する最大データ取得数
     * @return GetFunction
     */
    @GET("schedules/history")
    Observable<Response<ScheduleListDto>> getScheduleHistory(@HeaderMap Map<String, String> headers,
                                                             @Query("lastResponseTime") Long lastResponseTime,
                                                             @Query("startAt") Long startAt,
                                                             @Query("from") Long from,
                                                             @Query("to") Long to,
                                                             @Query("count") Integer count);

    /**
     * スケジュール作成
     * @param headers Retrofit共通ＨＥＡＤ
     * @param createSchedules JSONオブジェクト
     * @return PostFunction
     */
    @POST("schedules/repetition")
    Observable<Response<ScheduleDto>> postSchedule(@HeaderMap Map<String, String> headers,
                                                   @Body ScheduleRequest.CreateSchedules createSchedules);

    /**
     * スケジュール削除
     * @param headers Retrofit共通ＨＥＡＤ
     * @param sid スケジュールＳＩＤ
     * @return DeleteFunction
     */
    @DELETE("schedules/{sid}")
    Observable<Response<Void>> deleteSchedule(@HeaderMap Map<String, String> headers,
                                              @Path("sid") String sid);

    /**
     * スケジュール編集
     * @param headers Retrofit共通ＨＥＡＤ
     * @param pSid スケジュール親ＳＩＤ
     * @param schedules JSONオブジェクト
     * @return PatchFunction
     */
    @PATCH("schedules/repetition/{pSid}")
    Observable<Response<ScheduleDto>> editSchedules(@HeaderMap Map<String, String> headers,
                                                    @Path("pSid") String pSid,
                                                    @Body ScheduleRequest.EditSchedules schedules);

    /**
     * スケジュール参加ロール更新
     * @param headers Retrofit共通ＨＥＡＤ
     * @param parentSid スケジュール親ＳＩＤ
     * @param editSchedulesEntry JSONオブジェクト
     * @return PatchFunction
     */
    @PATCH("schedules/repetition/{parentSid}/role")
    Observable<Response<ScheduleDto.SchedulesEntryDto>> updateScheduleEntry(@HeaderMap Map<String, String> headers,
                                                                            @Path("parentSid") String parentSid,
                                                                            @Body ScheduleRequest.UpdateSchedulesEntry editSchedulesEntry);

    /**
     * スケジュールのプッシュ通知設定
     * @param headers Retrofit共通ＨＥＡＤ
     * @param sid スケジュールＳＩＤ
     * @param nortificat JSONオブジェクト
     * @return PostFunction
     */
    @POST("schedules/{sid}/push-notification")
    Observable<Response<ScheduleNotificationDto>> setPushNotification(@HeaderMap Map<String, String> headers,
                                                                      @Path("sid") String sid,
                                                                      @Body ScheduleRequest.SetPushNotification nortificat);

    /**
     * 単一スケジュールの定員管理モード変更
     * @param headers Retrofit共通ＨＥＡＤ
     * @param pSid スケジュール親ＳＩＤ
     * @param closeSchedules JSONオブジェクト
     * @return PatchFunction
     */
    @PATCH("schedules/repetition/{pSid}/close")
    Observable<Response<ScheduleDto.CloseResult>> closeSchedules(@HeaderMap Map<String, String> headers,
                                                            @Path("pSid") String pSid,
                                                            @Body ScheduleRequest.CloseSchedules closeSchedules);

    /**
     * 単一スケジュールのキャンセル
     * @param headers Retrofit共通ＨＥＡＤ
     * @param pSid スケジュール親ＳＩＤ
     * @param cancels JSONオブジェクト
     * @return PatchFunction
     */
    @PATCH("schedules/repetition/{pSid}/cancel")
    Observable<Response<ScheduleDto.CancelResult>> cancelSchedules(@HeaderMap Map<String, String> headers,
                                                              @Path("pSid") String pSid,
                                                              @Body ScheduleRequest.CancelSchedules cancels);


    /**
     * スケジュール参加者のオンライン状態取得
     * @param headers Retrofit共通ＨＥＡＤ
     * @param sid スケジュールＳＩＤ
     * @return GetFunction
     */
    @GET("schedules/{sid}/online-status")
    Observable<Response<OnlineCharactersDto>> getSchedulesOnlineStatus(@HeaderMap Map<String, String> headers,
                                                                 @Path("sid") String sid);
}
