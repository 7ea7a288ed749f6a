/*
 * Declares the address-book HTTP endpoints for Retrofit. Each method returns an Observable that
 * sends its request only when subscribed and emits one Response, so callers can read the status
 * code and headers as well as the parsed body. Every call adds the caller's own header map to the
 * request.
 */
package com.quanefen.sight.api;

import com.quanefen.sight.dto.AddressBookDto;
import com.quanefen.sight.dto.BlockListDto;
import com.quanefen.sight.dto.CharacterDto;
import com.quanefen.sight.dto.FavoriteListDto;
import com.quanefen.sight.dto.OnlineCharactersDto;
import com.quanefen.sight.dto.request.AddressBookRequest;

import java.util.Map;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface AddressBookService {
	/**
	 * A null updatedAt drops the query parameter, because Retrofit leaves null query values out of
	 * the URL.
	 */
	@GET("address-book")
	Observable<Response<AddressBookDto>> getAddressBook(
			@HeaderMap Map<String, String> headers,
			@Query("updatedAt") Long updatedAt
	);

	@GET("address-book/online-status")
	Observable<Response<OnlineCharactersDto>> getAddressBookOnlineStatus(
			@HeaderMap Map<String, String> headers
	);

	@GET("address-book/{cid}/profile")
	Observable<Response<CharacterDto>> getCharacter(
			@HeaderMap Map<String, String> headers,
			@Path("cid") String cid,
			@Query("updatedAt") Long updatedAt
	);

	@POST("address-book/favoritelist")
	Observable<Response<FavoriteListDto>> postFavoriteList(
			@HeaderMap Map<String, String> headers,
			@Body AddressBookRequest.FavoriteList favoriteRequest
	);

	/**
	 * Retrofit's plain DELETE annotation allows no body, so the generic HTTP form with hasBody set
	 * is used to send the FavoriteList payload. The block-list delete below does the same.
	 */
	@HTTP(method = "DELETE", path = "address-book/favoritelist", hasBody = true)
	Observable<Response<FavoriteListDto>> deleteFavoriteList(
			@HeaderMap Map<String, String> headers,
			@Body AddressBookRequest.FavoriteList favoriteRequest
	);

	@POST("address-book/blocklist")
	Observable<Response<BlockListDto>> postBlockList(
			@HeaderMap Map<String, String> headers,
			@Body AddressBookRequest.BlockList blockRequest
	);

	@HTTP(method = "DELETE", path = "address-book/blocklist", hasBody = true)
	Observable<Response<BlockListDto>> deleteBlockList(
			@HeaderMap Map<String, String> headers,
			@Body AddressBookRequest.BlockList blockRequest
	);
}
