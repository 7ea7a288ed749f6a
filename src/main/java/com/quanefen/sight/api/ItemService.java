/*
 * Declares the item, retainer and character endpoints, through which storage contents are read and
 * items or currency are moved, recycled or processed. The type, cid and storage path segments are
 * plain strings placed into the URL, so the caller decides which owner and container each move or
 * delete targets. Each method returns an Observable of a Response and issues the request when
 * subscribed.
 */
package com.quanefen.sight.api;

import com.quanefen.sight.dto.CharacterWorldDto;
import com.quanefen.sight.dto.ItemListDto;
import com.quanefen.sight.dto.LoginStatusDto;
import com.quanefen.sight.dto.ProcessItemDto;
import com.quanefen.sight.dto.RetainerListDto;
import com.quanefen.sight.dto.request.ItemRequest;

import java.util.Map;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface ItemService {
	@GET("items/character")
	Observable<Response<ItemListDto>> getCharacterItems(
			@HeaderMap Map<String, String> headers
	);

	@GET("character/worlds")
	Observable<Response<CharacterWorldDto>> getCharacterWorlds(
			@HeaderMap Map<String, String> headers
	);

	@GET("items/retainers/{retainerCid}")
	Observable<Response<ItemListDto>> getRetainerItems(
			@HeaderMap Map<String, String> headers,
			@Path("retainerCid") String retainerCid
	);

	@GET("retainers")
	Observable<Response<RetainerListDto>> getRetainers(
			@HeaderMap Map<String, String> headers
	);

	/**
	 * recoveryType is boxed, and null leaves it out of the query.
	 */
	@PUT("items/recycle/{itemId}")
	Observable<Response<Void>> recycleItem(
			@HeaderMap Map<String, String> headers,
			@Path("itemId") String itemId,
			@Query("recoveryType") Integer recoveryType
	);

	/**
	 * Retrofit URL-encodes each path value. A slash inside cid or storage therefore stays within
	 * its single segment and does not add path levels.
	 */
	@PUT("items/{type}/{cid}/{storage}")
	Observable<Response<Void>> moveItems(
			@HeaderMap Map<String, String> headers,
			@Path("type") String type,
			@Path("cid") String cid,
			@Path("storage") String storage,
			@Body ItemRequest.MoveItem moveItem
	);

	@PUT("items/{type}/{cid}/gil")
	Observable<Response<Void>> moveGil(
			@HeaderMap Map<String, String> headers,
			@Path("type") String type,
			@Path("cid") String cid,
			@Body ItemRequest.MoveGil moveGil
	);

	@GET("character/login-status")
	Observable<Response<LoginStatusDto>> getLoginStatus(
			@HeaderMap Map<String, String> headers
	);

	/**
	 * This DELETE carries no body. The item is named entirely by four path segments, and
	 * deleteType is added as a query parameter only when it is non-null.
	 */
	@DELETE("items/{type}/{cid}/{storage}/{itemId}")
	Observable<Response<ProcessItemDto>> processItem(
			@HeaderMap Map<String, String> headers,
			@Path("type") String type,
			@Path("cid") String cid,
			@Path("storage") String storage,
			@Path("itemId") String itemId,
			@Query("deleteType") Integer deleteType
	);
}
