/*
 * Declares the chat-room endpoints for rooms, their settings and members, messages, push
 * notification and online status. Each method maps to one relative path with the room id
 * substituted into {rid} and adds the caller's header map. Each returns an Observable of a
 * Response that performs the request when subscribed. The paths have no leading slash, so they
 * resolve under the path of the configured base URL.
 */
package com.quanefen.sight.api;

import com.quanefen.sight.dto.ChatNotificationDto;
import com.quanefen.sight.dto.ChatRoomDto;
import com.quanefen.sight.dto.ChatRoomListDto;
import com.quanefen.sight.dto.DeleteMessageDto;
import com.quanefen.sight.dto.MessageListDto;
import com.quanefen.sight.dto.OnlineCharactersDto;
import com.quanefen.sight.dto.SendChatDto;
import com.quanefen.sight.dto.request.ChatRoomRequest;
import com.quanefen.sight.dto.request.MessageRequest;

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

public interface ChatRoomService {
	@GET("chatrooms")
	Observable<Response<ChatRoomListDto>> getChatRoomList(
			@HeaderMap Map<String, String> headers,
			@Query("updatedAt") Long updatedAt
	);

	@POST("chatrooms")
	Observable<Response<ChatRoomDto>> postChatRoom(
			@HeaderMap Map<String, String> headers,
			@Body ChatRoomRequest.CreateChatRoom createChatRoom
	);

	/**
	 * startAt is optional, and passing null leaves it out of the query string. A null roomId, like
	 * any null path value in this interface, makes Retrofit throw IllegalArgumentException when
	 * the request is built.
	 */
	@GET("chatrooms/{rid}")
	Observable<Response<ChatRoomDto>> getChatRoom(
			@HeaderMap Map<String, String> headers,
			@Path("rid") String roomId,
			@Query("startAt") Long startAt
	);

	/**
	 * With Response<Void>, any reply body is discarded, so success can be judged only from the
	 * status code.
	 */
	@DELETE("chatrooms/{rid}")
	Observable<Response<Void>> deleteChatRoom(
			@HeaderMap Map<String, String> headers,
			@Path("rid") String roomId
	);

	@PATCH("chatrooms/{rid}/setting")
	Observable<Response<Void>> updateSettings(
			@HeaderMap Map<String, String> headers,
			@Path("rid") String roomId,
			@Body ChatRoomRequest.UpdateSettings updateSettings
	);

	@POST("chatrooms/{rid}/members")
	Observable<Response<Void>> addMembers(
			@HeaderMap Map<String, String> headers,
			@Path("rid") String roomId,
			@Body ChatRoomRequest.AddMembers addMembers
	);

	/**
	 * All three paging values are boxed Integers, so any of them left null is not sent at all.
	 */
	@GET("chatrooms/{rid}/messages")
	Observable<Response<MessageListDto>> getMessages(
			@HeaderMap Map<String, String> headers,
			@Path("rid") String roomId,
			@Query("readSeqNum") Integer readSeqNum,
			@Query("seqNum") Integer seqNum,
			@Query("count") Integer count
	);

	@POST("chatrooms/{rid}/messages")
	Observable<Response<SendChatDto>> postMessage(
			@HeaderMap Map<String, String> headers,
			@Path("rid") String roomId,
			@Body MessageRequest.SendMessage sendMessage
	);

	@PATCH("chatrooms/{rid}/messages/last-chat")
	Observable<Response<Void>> updateSeqNum(
			@HeaderMap Map<String, String> headers,
			@Path("rid") String roomId,
			@Body MessageRequest.UpdateSeqNum updateSeqNum
	);

	/**
	 * Unlike the query values above, seqNum is a path segment and must not be null. Retrofit
	 * writes the integer's string form into the path: for example, seqNum 42 yields
	 * chatrooms/{rid}/messages/42.
	 */
	@DELETE("chatrooms/{rid}/messages/{seqNum}")
	Observable<Response<DeleteMessageDto>> deleteMessage(
			@HeaderMap Map<String, String> headers,
			@Path("rid") String roomId,
			@Path("seqNum") Integer seqNum
	);

	/**
	 * The room id picks the room and the SetPushNotification body carries the change. The reply is
	 * parsed as a ChatNotificationDto.
	 */
	@POST("chatrooms/{rid}/push-notification")
	Observable<Response<ChatNotificationDto>> setPushNotification(
			@HeaderMap Map<String, String> headers,
			@Path("rid") String roomId,
			@Body ChatRoomRequest.SetPushNotification setPushNotification
	);

	/**
	 * Same response type as the address-book online-status call, but limited to the room named by
	 * roomId.
	 */
	@GET("chatrooms/{rid}/online-status")
	Observable<Response<OnlineCharactersDto>> getChatRoomOnlineStatus(
			@HeaderMap Map<String, String> headers,
			@Path("rid") String roomId
	);
}
