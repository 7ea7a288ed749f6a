/*
 * Declares the notification-badge and news-notification setting endpoints. The badge category is
 * passed as a path segment and changes are sent as request bodies, and each method returns an
 * Observable of a Response that runs on subscription.
 */
package com.quanefen.sight.api;

import com.quanefen.sight.dto.NewsNotificationSettingDto;
import com.quanefen.sight.dto.NotificationBadgeDto;
import com.quanefen.sight.dto.request.NotificationRequest;

import java.util.Map;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Path;

import rx.Observable;

public interface NotificationService {
	@GET("notification/badges")
	Observable<Response<NotificationBadgeDto.BadgeCount>> getNotificationBadgeCount(
			@HeaderMap Map<String, String> headers
	);

	/**
	 * The count call above takes no category, while this one narrows the result to the category
	 * given in the path.
	 */
	@GET("notification/badges/{category}")
	Observable<Response<NotificationBadgeDto.BadgeList>> getNotificationBadgeList(
			@HeaderMap Map<String, String> headers,
			@Path("category") String category
	);

	/**
	 * Uses the generic HTTP annotation because a plain DELETE cannot carry the
	 * DeleteNotificationBadge body.
	 */
	@HTTP(method = "DELETE", path = "notification/badges/{category}", hasBody = true)
	Observable<Response<Void>> deleteNotificationBadge(
			@HeaderMap Map<String, String> headers,
			@Path("category") String category,
			@Body NotificationRequest.DeleteNotificationBadge badgeRequest
	);

	/**
	 * The setting is read with GET and written with POST on the same path, and the POST returns no
	 * body.
	 */
	@GET("news-notification/setting")
	Observable<Response<NewsNotificationSettingDto>> getNewsNotificationSetting(
			@HeaderMap Map<String, String> headers
	);

	@POST("news-notification/setting")
	Observable<Response<Void>> postNewsNotificationSetting(
			@HeaderMap Map<String, String> headers,
			@Body NotificationRequest.PostNewsNotificationSetting notificationRequest
	);
}
