/*
 * Sends four kinds of report to the server: on a chat room, a chat message, a schedule and a
 * schedule comment. Each method forwards its arguments to the matching ApiProvider call, with the
 * language fixed at construction placed after the first id. Each shows an overlay and hides it in
 * onCompleted or onError. Success calls onReportSubmit on the view. Failure opens a dialog whose
 * retry calls the same method again with the same arguments and whose recycle passes the captured
 * observable to ObservableFunctions.call again.
 */
package com.quanefen.sight.presenter;

import com.quanefen.sight.api.ApiProvider;
import com.quanefen.sight.api.ReportService;
import com.quanefen.sight.contract.ReportConfirmContract;
import com.quanefen.sight.dto.common.ObservableFunctions;
import com.quanefen.sight.view.util.ErrorUtil;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;

public class ReportConfirmPresenter implements ReportConfirmContract.UserActions {

    private final ReportConfirmContract.View reportConfirmView;
    private final ReportService reportService;
    /**
     * Given once at construction and sent with every report, so all reports from one presenter
     * share a language.
     */
    private final String language;

    public ReportConfirmPresenter(final ReportConfirmContract.View reportConfirmView, final ReportService reportService, final String language) {
        this.reportConfirmView = reportConfirmView;
        this.reportService = reportService;
        this.language = language;
    }

    /**
     * Reports a chat room with a category, a reason and originalText; ApiProvider receives rid,
     * language, category, reason, originalText in that order.
     */
    @Override
    public void reportChatRoom(final String rid, final int category, final String reason,
            final String originalText) {
        Observable<Response<Void>> observable = ApiProvider.reportChatRoom(rid, language, category, reason, originalText);
        // The anonymous object exists so onRecycle can call run again on the same observable; the
        // three methods below repeat this shape.
        new Object() {
            public void run(final Observable<Response<Void>> observable) {
                // The overlay is raised before subscribing; onCompleted and onError both lower it.
                reportConfirmView.showOverlay(true);
                ObservableFunctions.call(observable, new Subscriber<Void>() {
                    @Override
                    public void onCompleted() {
                        reportConfirmView.hideOverlay();
                    }

                    @Override
                    public void onError(Throwable e) {
                        reportConfirmView.hideOverlay();
                        reportConfirmView.showErrorDialog(e, new ErrorUtil.OnErrorListener() {
                            @Override
                            public void onRetry() {
                                // Retry re-enters reportChatRoom, so ApiProvider builds a new
                                // observable from the same four arguments.
                                reportChatRoom(rid, category, reason, originalText);
                            }

                            @Override
                            public void onRecycle() {
                                // Recycle reuses the observable captured by run instead of
                                // building a new one.
                                run(observable);
                            }

                            @Override
                            public void onInternal() {
                            }
                        });
                    }

                    @Override
                    public void onNext(Void aVoid) {
                        // All four report methods end with this same call, so the view is not told
                        // which kind of report went through.
                        reportConfirmView.onReportSubmit();
                    }
                });
            }
        }.run(observable);
    }

    /**
     * Reports one message in a room, picked by seqNum; it takes no originalText, and ApiProvider
     * receives rid, language, seqNum, category, reason.
     */
    @Override
    public void reportChatMessage(final String rid, final int seqNum, final int category,
            final String reason) {
        Observable<Response<Void>> observable = ApiProvider.reportChatMessage(rid, language, seqNum, category, reason);
        new Object() {
            public void run(final Observable<Response<Void>> observable) {
                reportConfirmView.showOverlay(true);
                ObservableFunctions.call(observable, new Subscriber<Void>() {
                    @Override
                    public void onCompleted() {
                        reportConfirmView.hideOverlay();
                    }

                    @Override
                    public void onError(Throwable e) {
                        reportConfirmView.hideOverlay();
                        reportConfirmView.showErrorDialog(e, new ErrorUtil.OnErrorListener() {
                            @Override
                            public void onRetry() {
                                // Retry repeats the request with the same room, sequence number,
                                // category and reason.
                                reportChatMessage(rid, seqNum, category, reason);
                            }

                            @Override
                            public void onRecycle() {
                                run(observable);
                            }

                            @Override
                            public void onInternal() {
                            }
                        });
                    }

                    @Override
                    public void onNext(Void aVoid) {
                        reportConfirmView.onReportSubmit();
                    }
                });
            }
        }.run(observable);
    }

    /**
     * Reports a schedule; type goes to ApiProvider between language and category, followed by
     * reason and originalText.
     */
    @Override
    public void reportSchedule(final String sid, final int type, final int category,
            final String reason, final String originalText) {
        Observable<Response<Void>> observable = ApiProvider.reportSchedule(sid, language, type, category, reason, originalText);
        new Object() {
            public void run(final Observable<Response<Void>> observable) {
                reportConfirmView.showOverlay(true);
                ObservableFunctions.call(observable, new Subscriber<Void>() {
                    @Override
                    public void onCompleted() {
                        reportConfirmView.hideOverlay();
                    }

                    @Override
                    public void onError(Throwable e) {
                        reportConfirmView.hideOverlay();
                        reportConfirmView.showErrorDialog(e, new ErrorUtil.OnErrorListener() {
                            @Override
                            public void onRetry() {
                                // Retry rebuilds the request from all five arguments.
                                reportSchedule(sid, type, category, reason, originalText);
                            }

                            @Override
                            public void onRecycle() {
                                run(observable);
                            }

                            @Override
                            public void onInternal() {
                            }
                        });
                    }

                    @Override
                    public void onNext(Void aVoid) {
                        reportConfirmView.onReportSubmit();
                    }
                });
            }
        }.run(observable);
    }

    /**
     * Reports one comment on a schedule; cid goes to ApiProvider after language, ahead of
     * category, reason and originalText.
     */
    @Override
    public void reportScheduleComment(final String sid, final String cid, final int category,
            final String reason, final String originalText) {
        Observable<Response<Void>> observable = ApiProvider.reportScheduleComment(sid, language, cid, category, reason, originalText);
        new Object() {
            public void run(final Observable<Response<Void>> observable) {
                reportConfirmView.showOverlay(true);
                ObservableFunctions.call(observable, new Subscriber<Void>() {
                    @Override
                    public void onCompleted() {
                        reportConfirmView.hideOverlay();
                    }

                    @Override
                    public void onError(Throwable e) {
                        reportConfirmView.hideOverlay();
                        reportConfirmView.showErrorDialog(e, new ErrorUtil.OnErrorListener() {
                            @Override
                            public void onRetry() {
                                // As with the other reports, retry builds a new request while
                                // recycle reuses the captured observable.
                                reportScheduleComment(sid, cid, category, reason, originalText);
                            }

                            @Override
                            public void onRecycle() {
                                run(observable);
                            }

                            @Override
                            public void onInternal() {
                            }
                        });
                    }

                    @Override
                    public void onNext(Void aVoid) {
                        // Only a successful post reaches this call; errors stay on the dialog path
                        // above.
                        reportConfirmView.onReportSubmit();
                    }
                });
            }
        }.run(observable);
    }
}
