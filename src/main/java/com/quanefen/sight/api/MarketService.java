/*
 * Declares the market endpoints: per-item and per-category listings and sale history for a named
 * world, purchases, and a retainer's listing rack. Read calls take a catalog or category number in
 * the path and the world name as a query value, and a null worldName is left out of the URL. Calls
 * that involve a price carry a pointType query value next to their body. Every method returns an
 * Observable of a Response that sends the request only when subscribed.
 */
package com.quanefen.sight.api;

import com.quanefen.sight.dto.ItemMarketListingDto;
import com.quanefen.sight.dto.ItemMarketListingHqDto;
import com.quanefen.sight.dto.MarketListingByCategoryDto;
import com.quanefen.sight.dto.MarketListingDto;
import com.quanefen.sight.dto.PurchaseItemDto;
import com.quanefen.sight.dto.RetainerInfoDto;
import com.quanefen.sight.dto.TransactionDto;
import com.quanefen.sight.dto.TransactionHistoryDto;
import com.quanefen.sight.dto.request.MarketRequest;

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

public interface MarketService {
	/**
	 * catalogId is a boxed Integer path value, so null throws when the request is built. worldName
	 * is URL-encoded into the query string.
	 */
	@GET("market/items/catalog/{catalogId}")
	Observable<Response<ItemMarketListingDto>> getItemMarketListings(
			@HeaderMap Map<String, String> headers,
			@Path("catalogId") Integer catalogId,
			@Query("worldName") String worldName
	);

	/**
	 * Same inputs as the call above, with an extra hq segment, and the reply is parsed into its
	 * own ItemMarketListingHqDto type.
	 */
	@GET("market/items/catalog/{catalogId}/hq")
	Observable<Response<ItemMarketListingHqDto>> getItemMarketHqListings(
			@HeaderMap Map<String, String> headers,
			@Path("catalogId") Integer catalogId,
			@Query("worldName") String worldName
	);

	@GET("market/items/history/catalog/{catalogId}")
	Observable<Response<TransactionHistoryDto>> getTransactionHistory(
			@HeaderMap Map<String, String> headers,
			@Path("catalogId") Integer catalogId,
			@Query("worldName") String worldName
	);

	@GET("market/items/category/{categoryId}")
	Observable<Response<MarketListingByCategoryDto>> getMarketListingsByCategory(
			@HeaderMap Map<String, String> headers,
			@Path("categoryId") Integer categoryId,
			@Query("worldName") String worldName
	);

	/**
	 * Sends no body, so only the headers accompany this lock request. PaymentService declares a
	 * method with the same name on a different path, and that one takes a body.
	 */
	@POST("market/payment/transaction")
	Observable<Response<TransactionDto>> setTransactionLock(
			@HeaderMap Map<String, String> headers
	);

	/**
	 * pointType travels in the query while the PurchaseItem details go in the body. Leaving
	 * pointType null omits it.
	 */
	@POST("market/item")
	Observable<Response<PurchaseItemDto>> purchaseItem(
			@HeaderMap Map<String, String> headers,
			@Query("pointType") Integer pointType,
			@Body MarketRequest.PurchaseItem purchaseItem
	);

	@GET("market/retainers/{cid}")
	Observable<Response<RetainerInfoDto>> getRetainerInfo(
			@HeaderMap Map<String, String> headers,
			@Path("cid") String cid
	);

	/**
	 * resumeListing and stopListing share one path and differ only by method, POST versus DELETE,
	 * so swapping the annotation inverts the operation.
	 */
	@POST("market/retainers/{cid}")
	Observable<Response<Void>> resumeListing(
			@HeaderMap Map<String, String> headers,
			@Path("cid") String cid
	);

	@DELETE("market/retainers/{cid}")
	Observable<Response<Void>> stopListing(
			@HeaderMap Map<String, String> headers,
			@Path("cid") String cid
	);

	@POST("market/retainers/{cid}/rack")
	Observable<Response<MarketListingDto>> registerListing(
			@HeaderMap Map<String, String> headers,
			@Path("cid") String cid,
			@Query("pointType") Integer pointType,
			@Body MarketRequest.RegisterListing registerListing
	);

	/**
	 * changePrice and cancelListing address the same rack item path. The PATCH sends a ChangePrice
	 * body plus an optional pointType, while the DELETE below sends neither.
	 */
	@PATCH("market/retainers/{cid}/rack/{itemId}")
	Observable<Response<Void>> changePrice(
			@HeaderMap Map<String, String> headers,
			@Path("cid") String cid,
			@Path("itemId") String itemId,
			@Query("pointType") Integer pointType,
			@Body MarketRequest.ChangePrice changePrice
	);

	@DELETE("market/retainers/{cid}/rack/{itemId}")
	Observable<Response<Void>> cancelListing(
			@HeaderMap Map<String, String> headers,
			@Path("cid") String cid,
			@Path("itemId") String itemId
	);
}
