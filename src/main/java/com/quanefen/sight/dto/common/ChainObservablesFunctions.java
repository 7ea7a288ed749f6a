/*
 * Chains dependent API calls. The body of a successful first response goes to doOnNext, which
 * decides whether getNextObservable builds a second request from it, and a second stage can chain
 * once more. Each stage retries 202 replies with growing delays, times out and delivers on the
 * Android main thread. Poll variants re-issue the first request on a fixed interval and merge
 * every round into one Subscription, which the caller must unsubscribe to stop.
 */
package com.quanefen.sight.dto.common;

import java.util.concurrent.TimeUnit;

import retrofit2.Response;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ChainObservablesFunctions {

    /**
     * Returning false makes the stage emit null instead of calling getNextObservable.
     */
    public interface ChainObservablesMethods<T, R> {
        boolean doOnNext(T value);

        Observable<Response<R>> getNextObservable(T value);
    }

    public <T, R>void call(Observable<Response<T>> observable, ChainObservablesMethods<T, R> firstMethods, Subscriber<R> subscriber) {
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(new ResponseChainObservablesTransformer<T, R>(firstMethods))
                .subscribe(subscriber);
    }

    /**
     * Each tick builds a fresh request from getVariableObservable; flatMap merges rounds, so a
     * slow round can overlap the next and results may arrive out of order.
     */
    public <T, R>Subscription poll(final ObservableFunctions.VariableObservableMethods<T> variableMethods,
                                   final ChainObservablesMethods<T, R> firstMethods,
                                   final Subscriber<R> subscriber) {
        return Observable.interval(0L, ObservableFunctions.pollingInterval, TimeUnit.MILLISECONDS)
                .flatMap(new Func1<Long, Observable<R>>() {
                    public Observable<R> call(Long aLong) {
                        return variableMethods.getVariableObservable()
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .compose(new ResponseChainObservablesTransformer<T, R>(firstMethods));
                    }
                })
                .subscribe(subscriber);
    }

    /**
     * The first stage's result, which is null when its doOnNext declines, reaches the second
     * stage's doOnNext unchanged.
     */
    public <T, R, S>void call(Observable<Response<T>> observable, ChainObservablesMethods<T, R> firstMethods, ChainObservablesMethods<R, S> secondMethods, Subscriber<S> subscriber) {
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(new ResponseChainObservablesTransformer<>(firstMethods))
                .compose(new GenericChainObservablesTransformer<>(secondMethods))
                .subscribe(subscriber);
    }

    /**
     * observer sees each round's non-null results and its completion or error through doOnEach,
     * while subscriber gets the merged stream; an error in any round ends the whole poll.
     */
    public <T, R, S>Subscription poll(final ObservableFunctions.VariableObservableMethods<T> variableMethods,
                                      final ChainObservablesMethods<T, R> firstMethods,
                                      final ChainObservablesMethods<R, S> secondMethods,
                                      final Observer<S> observer,
                                      final Subscriber<S> subscriber) {
        return Observable.interval(0L, ObservableFunctions.pollingInterval, TimeUnit.MILLISECONDS)
            .flatMap(new Func1<Long, Observable<S>>() {
                public Observable<S> call(Long aLong) {
                    return variableMethods.getVariableObservable()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(new ResponseChainObservablesTransformer<T, R>(firstMethods))

                        .filter(new Func1<R, Boolean>() {
                            @Override
                            public Boolean call(R r) {
                                return r != null;
                            }
                        })

                        .compose(new GenericChainObservablesTransformer<R, S>(secondMethods))
                        .filter(new Func1<S, Boolean>() {
                            @Override
                            public Boolean call(S s) {
                                return s != null;
                            }
                        })
                        .doOnEach(observer);
                }
            })
            .subscribe(subscriber);
    }

    /**
     * Turns a Retrofit Response into the chained result: 200 and 304 hand the body to the methods,
     * and any other code becomes an ApiException built from the error body.
     */
    private class ResponseChainObservablesTransformer<T, R> implements Observable.Transformer<Response<T>, R> {
        private final ChainObservablesMethods<T, R> methods;

        private ResponseChainObservablesTransformer(ChainObservablesMethods<T, R> methods) {
            this.methods = methods;
        }

        public Observable<R> call(Observable<Response<T>> responseObservable) {
            return responseObservable.flatMap(new Func1<Response<T>, Observable<R>>() {
                public Observable<R> call(Response<T> tResponse) {
                    switch (tResponse.code()) {
                        case 200:
                        case 304:
                            // Example: a 304 whose body is accepted runs getNextObservable on that
                            // body; that Response is unwrapped by ObservableTransformer, so a 202
                            // there is retried before the stage emits.
                            if (ResponseChainObservablesTransformer.this.methods.doOnNext(tResponse.body())) {
                                return (ResponseChainObservablesTransformer.this.methods.getNextObservable(tResponse.body())).subscribeOn(Schedulers.io())
                                        .compose(new ObservableFunctions.ObservableTransformer<R>())
                                        .retryWhen(new ObservableFunctions.RetryFunction())
                                        .timeout(ObservableFunctions.timeoutLimit, TimeUnit.MILLISECONDS)
                                        .observeOn(AndroidSchedulers.mainThread());
                            }

                            // Emits one null and completes, so a declined chain still yields a
                            // value instead of ending silently.
                            return Observable.just(null);
                        default:
                            return Observable.error(new ApiException(tResponse.code(), tResponse.errorBody()));
                    }
                }
            })
            .retryWhen(new ObservableFunctions.RetryFunction())
            .timeout(ObservableFunctions.timeoutLimit, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread());
        }
    }

    /**
     * Same flow as the response stage, but takes a plain value from an earlier stage, so there is
     * no status code to check.
     */
    private class GenericChainObservablesTransformer<T, R> implements Observable.Transformer<T, R> {
        private final ChainObservablesMethods<T, R> methods;

        private GenericChainObservablesTransformer(ChainObservablesMethods<T, R> methods) {
            this.methods = methods;
        }

        @Override
        public Observable<R> call(Observable<T> responseObservable) {
            return responseObservable.flatMap(new Func1<T, Observable<R>>() {
                @Override
                public Observable<R> call(T t) {
                    if (GenericChainObservablesTransformer.this.methods.doOnNext(t)) {
                        return (GenericChainObservablesTransformer.this.methods.getNextObservable(t))
                            .subscribeOn(Schedulers.io())
                            .compose(new ObservableFunctions.ObservableTransformer<R>())
                            .retryWhen(new ObservableFunctions.RetryFunction())
                            .timeout(ObservableFunctions.timeoutLimit, TimeUnit.MILLISECONDS)
                            .observeOn(AndroidSchedulers.mainThread());
                    }
                    return Observable.just(null);
                }
            })
            .retryWhen(new ObservableFunctions.RetryFunction())
            .timeout(ObservableFunctions.timeoutLimit, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread());
        }
    }
}
