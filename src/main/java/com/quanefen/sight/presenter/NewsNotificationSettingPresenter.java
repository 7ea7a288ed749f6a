/*
 * Keeps the news notification setting, a language plus a list of integer categories, in step
 * between the server, the local database and the view. prepare shows a stored setting that has a
 * language at once, then fetches the server copy. An empty server language makes it post a default
 * language with null categories; a filled one is saved locally and shown.
 * updateNewsNotificationSetting saves locally only after the server accepts the post. Each request
 * shows an overlay and, on error, a dialog whose retry builds a fresh request and whose recycle
 * passes the same observable to ObservableFunctions.call again.
 */
package com.quanefen.sight.presenter;

import android.content.Context;

import com.quanefen.sight.R;
import com.quanefen.sight.api.ApiProvider;
import com.quanefen.sight.contract.NewsNotificationSettingContract;
import com.quanefen.sight.db.methods.NewsNotificationSettingMethod;
import com.quanefen.sight.dto.NewsNotificationSettingDto;
import com.quanefen.sight.dto.common.ObservableFunctions;
import com.quanefen.sight.model.NewsNotificationSettingModel;
import com.quanefen.sight.view.util.ErrorUtil;

import java.util.List;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;

public class NewsNotificationSettingPresenter implements NewsNotificationSettingContract.UserActions {
    /**
     * Used only to read the default language string when the server copy has an empty language.
     */
    private Context context;
    private NewsNotificationSettingContract.View newsNotificationSettingView;

    public NewsNotificationSettingPresenter(final Context context,
            final NewsNotificationSettingContract.View newsNotificationSettingView) {
        this.context = context;
        this.newsNotificationSettingView = newsNotificationSettingView;
    }

    /**
     * categories may be null, which is how loadNewsNotificationSetting posts a default; onNext
     * uses that null to choose between refreshing the screen and leaving it.
     */
    @Override
    public void updateNewsNotificationSetting(final String language,
            final List<Integer> categories) {
        Observable<Response<Void>> observable = ApiProvider.postNewsNotificationSetting(language, categories);
        // The anonymous object gives the subscription a named run method, so onRecycle can call
        // run again with the captured observable instead of asking ApiProvider for a new one.
        new Object() {
            public void run(final Observable<Response<Void>> observable) {
                // The overlay goes up before subscribing, and both onCompleted and onError take it
                // down.
                newsNotificationSettingView.showOverlay(false);
                ObservableFunctions.call(observable, new Subscriber<Void>() {
                    @Override
                    public void onCompleted() {
                        newsNotificationSettingView.hideOverlay();
                    }

                    @Override
                    public void onError(Throwable e) {
                        newsNotificationSettingView.hideOverlay();
                        newsNotificationSettingView.showErrorDialog(e, new ErrorUtil.OnErrorListener() {
                            @Override
                            public void onRetry() {
                                // Retry goes through the public method, so ApiProvider builds a
                                // new observable from the same language and categories.
                                updateNewsNotificationSetting(language, categories);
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
                        // Saving happens only in onNext, so a failed post leaves the local
                        // database as it was.
                        NewsNotificationSettingDto dto = new NewsNotificationSettingDto(language, categories);
                        NewsNotificationSettingMethod.saveNewsNotificationSetting(dto);
                        // Example: the server language is empty, so the default is posted with
                        // null categories, saved here, and the screen stays to show it. A chosen
                        // list instead returns to the setting activity.
                        if (categories == null) {
                            NewsNotificationSettingModel model = new NewsNotificationSettingModel(dto);
                            newsNotificationSettingView.updateDisplay(model);
                        } else {
                            newsNotificationSettingView.returnToSettingActivity();
                        }
                    }
                });
            }
        }.run(observable);
    }

    /**
     * Called from prepare, and its retry calls prepare again, so the stored copy is redrawn before
     * the fetch repeats.
     */
    private void loadNewsNotificationSetting() {
        Observable<Response<NewsNotificationSettingDto>> observable = ApiProvider.getNewsNotificationSetting();
        new Object() {
            public void run(final Observable<Response<NewsNotificationSettingDto>> observable) {
                newsNotificationSettingView.showOverlay(false);
                ObservableFunctions.call(observable, new Subscriber<NewsNotificationSettingDto>() {
                    @Override
                    public void onCompleted() {
                        newsNotificationSettingView.hideOverlay();
                    }

                    @Override
                    public void onError(Throwable e) {
                        newsNotificationSettingView.hideOverlay();
                        newsNotificationSettingView.showErrorDialog(e, new ErrorUtil.OnErrorListener() {
                            @Override
                            public void onRetry() {
                                prepare();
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
                    public void onNext(NewsNotificationSettingDto newsNotificationDto) {
                        // A null body is ignored: nothing is saved or displayed.
                        if (newsNotificationDto != null) {
                            // An empty language counts as no setting on the server, so this starts
                            // a second request, with its own overlay, that posts the default.
                            if (newsNotificationDto.language.isEmpty()) {
                                updateNewsNotificationSetting(context.getString(R.string.LANG_notification_news), null);
                            } else {
                                NewsNotificationSettingMethod.saveNewsNotificationSetting(newsNotificationDto);
                                // The display is built from the database read right after the
                                // save, not from the server object.
                                NewsNotificationSettingModel model = new NewsNotificationSettingModel(NewsNotificationSettingMethod.readNewsNotificationSetting());
                                newsNotificationSettingView.updateDisplay(model);
                            }
                        }
                    }
                });
            }
        }.run(observable);
    }

    @Override
    public void prepare() {
        NewsNotificationSettingDto newsNotificationSettingDto = NewsNotificationSettingMethod.readNewsNotificationSetting();
        // The stored copy is drawn only when it exists and has a non-empty language, so the screen
        // has content while the fetch below runs. The fetch happens either way.
        if (newsNotificationSettingDto != null && !newsNotificationSettingDto.language.isEmpty()) {
            NewsNotificationSettingModel model = new NewsNotificationSettingModel(NewsNotificationSettingMethod.readNewsNotificationSetting());
            newsNotificationSettingView.updateDisplay(model);
        }
        loadNewsNotificationSetting();
    }
}
