/*
 * Runs single, batched and polled API requests as RxJava pipelines. Each request subscribes on the
 * io scheduler, ObservableTransformer unwraps 200 and 304 responses or raises ApiException,
 * RetryFunction re-subscribes while the server answers 202, a timeout bounds the wait, and results
 * arrive on the Android main thread. Timing settings are read from configuration once, when the
 * class loads.
 */
package com.quanefen.sight.dto.common;

import com.quanefen.sight.common.util.ConfigUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.functions.FuncN;
import rx.schedulers.Schedulers;

public class ObservableFunctions {
    /**
     * Parsed with Integer.parseInt at class initialization, so a non-numeric property makes
     * loading the class fail; every value is used as milliseconds.
     */
    public static int timeoutLimit = Integer.parseInt(ConfigUtil.getProperty("api.timeout.limit"));
    public static int timeoutLimitLong = Integer.parseInt(ConfigUtil.getProperty("api.timeout.limit.long"));
    public static int pollingInterval = Integer.parseInt(ConfigUtil.getProperty("api.polling.interval"));
    public static int apiRetryDelay = Integer.parseInt(ConfigUtil.getProperty("api.retry.delay"));
    public static int apiRetryDelayIncrement = Integer.parseInt(ConfigUtil.getProperty("api.retry.delay.increment"));

    /**
     * The timeout follows retryWhen, so it bounds the gap between emissions across all retries and
     * their delays, not each attempt alone.
     */
    private static <T> void call(Observable<Response<T>> observable, Subscriber<T> subscriber, int timeout) {
        observable.subscribeOn(Schedulers.io())
                .compose(new ObservableTransformer<>())
                .retryWhen(new RetryFunction())
                .timeout(timeout, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public static <T>void call(Observable<Response<T>> observable, Subscriber<T> subscriber){
        call(observable, subscriber, timeoutLimit);
    }

    public static <T>void callLong(Observable<Response<T>> observable, Subscriber<T> subscriber){
        call(observable, subscriber, timeoutLimitLong);
    }

    /**
     * With no timeout, a request that keeps answering 202 is retried without limit; observeOn
     * precedes the transform, so unwrapping and retry decisions run on the main thread.
     */
    public static <T>void callIndefinite(Observable<Response<T>> observable, Subscriber<T> subscriber) {
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(new ObservableTransformer<>())
                .retryWhen(new RetryFunction())
                .subscribe(subscriber);
    }

    /**
     * Each request gets its own retry and timeout; zip waits for one body from every request and
     * emits them as a list in input order, and an error from any request fails the whole batch.
     */
    public static <T>void zip(List<Observable<Response<T>>> observables, final Subscriber<List<T>> subscriber) {
        List<Observable<T>> list = new ArrayList<>();
        for (Observable<Response<T>> observable : observables) {
            list.add(observable.subscribeOn(Schedulers.io())
                .compose(new ObservableTransformer<>())
                .retryWhen(new RetryFunction())
                .timeout(timeoutLimit, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread()));
        }

        Observable.zip(list, new FuncN<List<T>>() {
            @Override
            public List<T> call(Object... args) {
                List<T> list = new ArrayList<>();
                for (Object arg : args) {
                    // The args are the unwrapped bodies in input order, each already of type T, so
                    // the unchecked cast holds.
                    list.add((T)arg);
                }
                return list;
            }
        })
        .subscribe(subscriber);
    }

    /**
     * Merged by flatMap, so overlapping rounds can deliver out of order and one failed round ends
     * the poll.
     */
    public static <T>Subscription poll(final VariableObservableMethods<T> methods, final Subscriber<T> subscriber) {
        return Observable.interval(0L, pollingInterval, TimeUnit.MILLISECONDS)
                .flatMap(new Func1<Long, Observable<T>>() {
                    public Observable<T> call(Long aLong) {
                        return methods.getVariableObservable()
                                .subscribeOn(Schedulers.io())
                                .compose(new ObservableTransformer<>())
                                .retryWhen(new RetryFunction())
                                .timeout(timeoutLimit, TimeUnit.MILLISECONDS)
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                }).subscribe(subscriber);
    }

    public interface VariableObservableMethods<T> {
        Observable<Response<T>> getVariableObservable();
    }

    /**
     * The caller picks the interval in milliseconds; each request still times out after
     * timeoutLimit.
     */
    public static <T>Subscription poll(final VariableObservableMethods<T> methods, final Subscriber<T> subscriber, long dynamicPollingInterval) {
        return Observable.interval(0L, dynamicPollingInterval, TimeUnit.MILLISECONDS)
            .flatMap(new Func1<Long, Observable<T>>() {
                public Observable<T> call(Long aLong) {
                    return methods.getVariableObservable()
                        .subscribeOn(Schedulers.io())
                        .compose(new ObservableTransformer<>())
                        .retryWhen(new RetryFunction())
                        .timeout(timeoutLimit, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread());
                }
            }).subscribe(subscriber);
    }

    /**
     * Every code other than 200 and 304 becomes an ApiException parsed from the error body, which
     * is what RetryFunction inspects.
     */
    public static class ObservableTransformer<T> implements Observable.Transformer<Response<T>, T> {

        @Override
        public Observable<T> call(Observable<Response<T>> responseObservable) {
            return responseObservable.flatMap(new Func1<Response<T>, Observable<T>>() {
                @Override
                public Observable<T> call(Response<T> tResponse) {
                    switch (tResponse.code()) {
                        case 200:
                        case 304:
                            return Observable.just(tResponse.body());
                        default:
                            return Observable.error(new ApiException(tResponse.code(), tResponse.errorBody()));
                    }
                }
            });

        }
    }

    // Retries on HTTP 202 with a delay that grows with each attempt; other errors pass through.
    public static class RetryFunction implements Func1<Observable<? extends Throwable>, Observable<?>> {

        /**
         * One instance per pipeline, so the count is shared by every retry of that pipeline and
         * never reset.
         */
        int retryCount = 0;

        public RetryFunction() {
        }

        @Override
        public Observable<?> call(Observable<? extends Throwable> attempts) {
            return attempts.flatMap(new Func1<Throwable, Observable<?>>() {
                @Override
                public Observable<?> call(Throwable throwable) {
                    if (throwable instanceof ApiException) {
                        switch (((ApiException) throwable).code) {
                            case 202:
                                // For example, with a base of 1000 and an increment of 500 the
                                // waits are 1000, 1500 and 2000 ms; the timer's emission triggers
                                // the re-subscription.
                                Observable<Long> observable = Observable.timer(apiRetryDelay + retryCount * apiRetryDelayIncrement, TimeUnit.MILLISECONDS);
                                retryCount++;
                                return observable;
                            default:
                                // Any other ApiException code, like any non-ApiException
                                // throwable, ends retrying and reaches the subscriber.
                                return Observable.error(throwable);
                        }
                    } else {
                        return Observable.error(throwable);
                    }
                }
            });
        }
    }
}
