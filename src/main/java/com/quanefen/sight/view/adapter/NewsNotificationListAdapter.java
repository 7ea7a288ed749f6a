/*
 * Renders news notification rows in a RecyclerView, each showing a category glyph and a title.
 * onCreateViewHolder inflates the row layout and keeps its two views in a holder. onBindViewHolder
 * reads the item at the position, chooses the glyph text and its themed colour from the item's
 * category key, and then sets the title.
 */
package com.quanefen.sight.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanefen.sight.R;
import com.quanefen.sight.common.ui.app.QUANEFENAppIcon;
import com.quanefen.sight.common.util.ResourceUtil;
import com.quanefen.sight.dto.NewsNotificationDto;

import java.util.ArrayList;

public class NewsNotificationListAdapter extends BaseRecyclerAdapter {

    /**
     * Used both to inflate rows and to resolve the glyph strings and colour resources while
     * binding.
     */
    private Context context;

    public NewsNotificationListAdapter(Context context) {
        // The adapter starts empty, and binding reads rows back from the inherited items list, so
        // data must be put there before rows are bound.
        super(new ArrayList());
        this.context = context;
    }

    /**
     * Keeps direct references to the icon and title views so a recycled row needs no new
     * findViewById lookups.
     */
    public class NewsNotificationListViewHolder extends RecyclerView.ViewHolder {

        public QUANEFENAppIcon categoryIcon;
        public TextView newsTitle;

        public NewsNotificationListViewHolder(View view) {
            super(view);
            this.categoryIcon = view.findViewById(R.id.icon_news_category);
            this.newsTitle = view.findViewById(R.id.txt_news_title);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the view itself, while passing
        // the parent still lets its layout params apply.
        View itemView = LayoutInflater.from(context).inflate(R.layout.row_news_notification_list, parent, false);
        return new NewsNotificationListViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        NewsNotificationListViewHolder newsNotificationListViewHolder = (NewsNotificationListViewHolder) holder;

        // The cast assumes every entry in items is a NewsNotificationDto; any other type throws
        // ClassCastException here.
        NewsNotificationDto notificationDto = (NewsNotificationDto) items.get(position);

        // Each category key maps to one glyph and one themed colour. The category must not be
        // null, because a switch on a null String throws NullPointerException. A key that matches
        // no case leaves the icon unchanged, so a recycled holder keeps the previous row's glyph.
        switch (notificationDto.category) {
            case "pu002_message_title_1":
                newsNotificationListViewHolder.categoryIcon.setText(context.getText(R.string.ICON_app_notification_notices));
                newsNotificationListViewHolder.categoryIcon.setTextColor(ResourceUtil.getColor(context, "DialogParts213IconNoticesColor"));
                break;

            case "pu001_message_title":
                newsNotificationListViewHolder.categoryIcon.setText(context.getText(R.string.ICON_app_notification_topics));
                newsNotificationListViewHolder.categoryIcon.setTextColor(ResourceUtil.getColor(context, "DialogParts213IconTopicsColor"));
                break;

            case "pu002_message_title_3":
                newsNotificationListViewHolder.categoryIcon.setText(context.getText(R.string.ICON_app_notification_updates));
                newsNotificationListViewHolder.categoryIcon.setTextColor(ResourceUtil.getColor(context, "DialogParts213IconUpdatesColor"));
                break;

            case "pu002_message_title_2":
                newsNotificationListViewHolder.categoryIcon.setText(context.getText(R.string.ICON_app_notification_maintenance));
                newsNotificationListViewHolder.categoryIcon.setTextColor(ResourceUtil.getColor(context, "DialogParts213IconMaintenanceColor"));
                break;

            case "pu002_message_title_4":
                newsNotificationListViewHolder.categoryIcon.setText(context.getText(R.string.ICON_app_notification_status));
                newsNotificationListViewHolder.categoryIcon.setTextColor(ResourceUtil.getColor(context, "DialogParts213IconStatusColor"));
                break;
        }

        // The title is set after the switch, so every row gets it whatever its category.
        newsNotificationListViewHolder.newsTitle.setText(notificationDto.title);
    }
}
