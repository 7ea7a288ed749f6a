/*
 * Shows the single article whose URL arrives in the "URL" extra, using the parent's web view flow,
 * then deletes that article's stored notification. onNewIntent swaps in the new intent so that an
 * instance already running shows the newly sent article.
 */
package com.quanefen.sight.view;

import android.content.Intent;
import android.os.Bundle;

import com.quanefen.sight.R;
import com.quanefen.sight.db.methods.NewsNotificationMethod;

public class NewArrivalNewsArticleActivity extends NewArrivalNewsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_arrival_news_article);
        setupViews();
        updateDisplay();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        updateDisplay();
    }

    private void updateDisplay() {
        String url = getIntent().getStringExtra("URL");
        super.updateDisplay(url);
        NewsNotificationMethod.deleteNewsNotification(url);
    }
}
