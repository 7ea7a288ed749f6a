package com.quanefen.sight.common;

import android.content.Context;
import android.widget.AbsListView;

import com.squareup.picasso.Picasso;

/**
 * スクロール中は指定タグの画像読み込みを一時停止するリスナー
 */
public class ImageScrollListener implements AbsListView.OnScrollListener {
    private final Context context;
    private final String tag;

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     * @param tag     Picassoのリクエストタグ
     */
    public ImageScrollListener(Context context, String tag) {
        this.context = context;
        this.tag = tag;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        Picasso picasso = Picasso.with(context);
        if (scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_TOUCH_SCROLL) {
            picasso.resumeTag(tag);
        } else {
            picasso.pauseTag(tag);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
