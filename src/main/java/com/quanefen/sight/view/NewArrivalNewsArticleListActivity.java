/*
 * Pages one at a time through every stored news notification in the parent's web view. onCreate
 * reads the list once. If it has entries, it shows the first one and then deletes all stored
 * notifications, keeping only the copy in memory. If the list is empty, only the action bar is set
 * up and the footer is hidden. The footer buttons move displayIndex and call updateDisplay, whose
 * override refreshes the page counter and the button states.
 */
package com.quanefen.sight.view;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanefen.sight.R;
import com.quanefen.sight.db.methods.NewsNotificationMethod;
import com.quanefen.sight.dto.NewsNotificationDto;

import java.util.ArrayList;
import java.util.List;

public class NewArrivalNewsArticleListActivity extends NewArrivalNewsActivity {

    /**
     * Index 0 is shown first; the next button lowers the index and the previous button raises it.
     */
    List<NewsNotificationDto> newsNotificationList = new ArrayList<>();
    private int newsTotalCount = 0;
    private int displayIndex = 0;
    private TextView newsStackView;
    private TextView newsStackTotalView;
    private FrameLayout nextBtn;
    private FrameLayout prevBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }
        newsNotificationList = NewsNotificationMethod.readNewsNotifications();
        setContentView(R.layout.activity_new_arrival_news_article_list);
        if (!newsNotificationList.isEmpty()) {
            setupViews();
            updateDisplay(newsNotificationList.get(displayIndex).url);
            // The stored notifications are deleted only after the first page is requested; the
            // list stays in memory for paging.
            clearCache();
        } else {
            hideLoadingView();
            // setupViews is skipped here, so webView stays null and finish skips web view
            // teardown.
            setActionBar();
            hideFooter();
        }
    }

    @Override
    protected void setFooter() {
        super.setFooter();
        // The count is fixed from the list read in onCreate.
        newsTotalCount = newsNotificationList.size();
        this.newsStackTotalView = findViewById(R.id.txt_news_stack_total);
        this.newsStackTotalView.setText(String.valueOf(newsTotalCount));
        this.newsStackView = findViewById(R.id.txt_news_stack);

        LinearLayout exitBtn = findViewById(R.id.btn_exit);
        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCloseBtnClick();
            }
        });
        this.nextBtn = findViewById(R.id.btn_next);
        this.nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Next moves toward index 0 and does nothing once it is there.
                if (displayIndex > 0) {
                    showLoadingView();
                    displayIndex--;
                    updateDisplay(newsNotificationList.get(displayIndex).url);
                }
            }
        });
        this.prevBtn = findViewById(R.id.btn_previous);
        this.prevBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // updateFooter disables and hides this button on the last entry, so paging
                // normally stops there.
                if (displayIndex < newsTotalCount) {
                    showLoadingView();
                    displayIndex++;
                    updateDisplay(newsNotificationList.get(displayIndex).url);
                }
            }
        });
    }

    private void hideFooter() {
        LinearLayout footerLayout = findViewById(R.id.footer);
        footerLayout.setVisibility(View.GONE);
    }

    @Override
    protected void updateDisplay(String url) {
        super.updateDisplay(url);
        updateFooter();
    }

    private void updateFooter() {
        // The counter is 1-based: index 0 shows "1".
        this.newsStackView.setText(String.valueOf(displayIndex + 1));
        this.nextBtn.setEnabled(displayIndex > 0);
        // At index 0, next is disabled and dimmed to 0.3 alpha rather than hidden.
        this.nextBtn.setAlpha(displayIndex > 0 ? 1.0f : 0.3f);
        // With 3 entries, indexes 0 and 1 show previous and hide the end button; index 2 hides
        // previous and shows an enabled end button instead.
        this.prevBtn.setEnabled(displayIndex < newsTotalCount - 1);
        this.prevBtn.setVisibility(displayIndex < newsTotalCount - 1 ? View.VISIBLE : View.GONE);
        this.endBtn.setEnabled(!this.prevBtn.isEnabled());
        this.endBtn.setVisibility(this.prevBtn.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    private void clearCache() {
        NewsNotificationMethod.deleteNewsNotifications();
    }
}
