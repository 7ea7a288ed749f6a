/*
 * Declares the points and purchase endpoints: balances and history, product lists, finishing a
 * store purchase, billing limits, birth-date registration, billing totals and a transaction lock.
 * Each method returns an Observable of a Response that issues its request when subscribed, with
 * the caller's header map added.
 */
package com.quanefen.sight.api;

import com.quanefen.sight.dto.BillingAmountDto;
import com.quanefen.sight.dto.BillingLimitsDto;
import com.quanefen.sight.dto.BirthDateDto;
import com.quanefen.sight.dto.CurrencyHistoryDto;
import com.quanefen.sight.dto.CurrencyStatusDto;
import com.quanefen.sight.dto.FinishPurchaseDto;
import com.quanefen.sight.dto.PointsAcquisitionDto;
import com.quanefen.sight.dto.ProductListDto;
import com.quanefen.sight.dto.TransactionDto;
import com.quanefen.sight.dto.request.PaymentRequest;

import java.util.Map;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

import rx.Observable;

public interface PaymentService {
	/**
	 * type is a primitive int, so unlike the boxed query values elsewhere it is always sent. For
	 * example, 0 is sent as type=0 rather than omitted.
	 */
	@GET("points/history")
	Observable<Response<CurrencyHistoryDto>> getCurrencyHistory(
			@HeaderMap Map<String, String> headers,
			@Query("type") int type
	);

	@GET("points/status")
	Observable<Response<CurrencyStatusDto>> getCurrencyStatus(
			@HeaderMap Map<String, String> headers
	);

	/**
	 * A POST with no body, so the headers alone accompany the request.
	 */
	@POST("points/kupo-nuts")
	Observable<Response<PointsAcquisitionDto>> acquirePoints(
			@HeaderMap Map<String, String> headers
	);

	@PUT("points/mog-coins/android")
	Observable<Response<FinishPurchaseDto>> finishPurchase(
			@HeaderMap Map<String, String> headers,
			@Body PaymentRequest.FinishPurchase purchaseRequest
	);

	@POST("points/interrupted-process")
	Observable<Response<Void>> resumeTransaction(
			@HeaderMap Map<String, String> headers
	);

	@GET("points/products")
	Observable<Response<ProductListDto>> getProducts(
			@HeaderMap Map<String, String> headers
	);

	/**
	 * A null updatedAt omits the query parameter.
	 */
	@GET("purchase/cesa-limit")
	Observable<Response<BillingLimitsDto>> getBillingLimits(
			@HeaderMap Map<String, String> headers,
			@Query("updatedAt") Long updatedAt
	);

	@GET("purchase/user-birth")
	Observable<Response<BirthDateDto>> getBirthDate(
			@HeaderMap Map<String, String> headers
	);

	/**
	 * The birth date is read by GET and stored by POST on the same path.
	 */
	@POST("purchase/user-birth")
	Observable<Response<Void>> postBirthDate(
			@HeaderMap Map<String, String> headers,
			@Body PaymentRequest.RegisterBirthDate requestBirthDate
	);

	@GET("purchase/charge")
	Observable<Response<BillingAmountDto>> getBillingAmount(
			@HeaderMap Map<String, String> headers
	);

	/**
	 * Shares its name and TransactionDto reply with MarketService.setTransactionLock, but uses a
	 * different path and sends a SetTransactionLock body.
	 */
	@POST("purchase/transaction")
	Observable<Response<TransactionDto>> setTransactionLock(
			@HeaderMap Map<String, String> headers,
			@Body PaymentRequest.SetTransactionLock transactionLock
	);
}
