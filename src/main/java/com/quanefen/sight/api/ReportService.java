/*
 * Declares the report endpoints for schedules, schedule comments, chat messages and chat rooms.
 * Each is a POST whose target id fills a path segment and whose details travel in a typed body,
 * and none returns a body.
 */
package com.quanefen.sight.api;

import com.quanefen.sight.dto.request.ReportRequest;

import java.util.Map;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Path;

import rx.Observable;

public interface ReportService {
	@POST("report/schedules/{sid}")
	Observable<Response<Void>> reportSchedule(
			@HeaderMap Map<String, String> headers,
			@Path("sid") String scheduleId,
			@Body ReportRequest.ReportSchedule reportRequest
	);

	/**
	 * Uses the same schedule id as reportSchedule, with a comment segment appended.
	 */
	@POST("report/schedules/{sid}/comment")
	Observable<Response<Void>> reportScheduleComment(
			@HeaderMap Map<String, String> headers,
			@Path("sid") String scheduleId,
			@Body ReportRequest.ReportScheduleComment reportComment
	);

	/**
	 * The path names only the room, so anything further about the message has to travel in the
	 * ReportChatMessage body.
	 */
	@POST("report/chatrooms/{rid}/message")
	Observable<Response<Void>> reportChatMessage(
			@HeaderMap Map<String, String> headers,
			@Path("rid") String roomId,
			@Body ReportRequest.ReportChatMessage reportChat
	);

	@POST("report/chatrooms/{rid}")
	Observable<Response<Void>> reportChatRoom(
			@HeaderMap Map<String, String> headers,
			@Path("rid") String roomId,
			@Body ReportRequest.ReportChatRoom reportRoom
	);
}
