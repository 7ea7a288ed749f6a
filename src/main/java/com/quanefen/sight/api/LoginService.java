/*
 * Declares the login endpoints for exchanging app tokens, authenticating, registering device
 * identifiers, and choosing a region and character. Methods marked with the static domain-type:
 * global header send it in addition to whatever the caller's header map holds. Each returns an
 * Observable of a Response that runs on subscription.
 */
package com.quanefen.sight.api;

import com.quanefen.sight.dto.LoginCharacterDto;
import com.quanefen.sight.dto.LoginCharactersDto;
import com.quanefen.sight.dto.LoginRegionDto;
import com.quanefen.sight.dto.TokenDto;
import com.quanefen.sight.dto.common.ApiResult;
import com.quanefen.sight.dto.request.LoginRequest;

import java.util.Map;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface LoginService {
	@Headers("domain-type: global")
	@POST("login/token")
	Observable<Response<TokenDto>> postToken(
			@HeaderMap Map<String, String> headers,
			@Body LoginRequest.RegisterAppToken registerAppToken
	);

	@POST("login/fcm-token")
	Observable<Response<Void>> registerFcmToken(
			@HeaderMap Map<String, String> headers,
			@Body LoginRequest.RegisterFcmToken registerFcmToken
	);

	@POST("login/advertising-id")
	Observable<Response<Void>> registerAdvertisingId(
			@HeaderMap Map<String, String> headers,
			@Body LoginRequest.RegisterAdvertisingId registerAdvertisingId
	);

	/**
	 * All six identifiers go into the query string, not a body. Any passed as null is dropped, so
	 * callers can send any subset of them.
	 */
	@Headers("domain-type: global")
	@POST("login/auth")
	Observable<Response<ApiResult>> postAuth(
			@HeaderMap Map<String, String> headers,
			@Query("token") String token,
			@Query("uid") String uid,
			@Query("request_id") String requestId,
			@Query("userId") String userId,
			@Query("ticket") String ticket,
			@Query("sessionId") String sessionId
	);

	/**
	 * Annotation order does not matter to Retrofit, so this DELETE still gets the static header
	 * like its neighbours.
	 */
	@DELETE("login/auth")
	@Headers("domain-type: global")
	Observable<Response<Void>> deleteAuth(
			@HeaderMap Map<String, String> headers
	);

	@Headers("domain-type: global")
	@GET("login/characters")
	Observable<Response<LoginCharactersDto>> getCharacters(
			@HeaderMap Map<String, String> headers
	);

	@Headers("domain-type: global")
	@GET("login/region")
	Observable<Response<LoginRegionDto>> getRegion(
			@HeaderMap Map<String, String> headers
	);

	/**
	 * The chosen character's cid goes in the path and the ConfirmCharacter details go in the
	 * request body. The reply is parsed as a LoginRegionDto, the same type getRegion returns.
	 */
	@Headers("domain-type: global")
	@POST("login/characters/{cid}")
	Observable<Response<LoginRegionDto>> postCharacter(
			@HeaderMap Map<String, String> headers,
			@Path("cid") String cid,
			@Body LoginRequest.ConfirmCharacter confirmCharacter
	);

	/**
	 * Unlike getCharacters, this call has no static header, so only the caller's map decides its
	 * headers.
	 */
	@GET("login/character")
	Observable<Response<LoginCharacterDto>> getCharacter(
			@HeaderMap Map<String, String> headers
	);
}
