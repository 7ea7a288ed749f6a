package com.quanefen.sight.common.ui.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanefen.sight.R;
import com.quanefen.sight.common.util.ResourceUtil;
import com.quanefen.sight.dto.app.ScheduleCategory;
import com.quanefen.sight.view.util.ImageUtil;

import java.util.Arrays;
import java.util.Collections;

/**
 * Reminder alert for a schedule, showing its category, title and time.
 *
 * Use "alert_schedule_reminder" layout.
 * Use "ScheduleReminderBgEntryColor, ScheduleReminderTitleTxtEntryColor" color resources for entry style.
 * Use "ScheduleReminderBgBlockColor, ScheduleReminderTitleTxtBlockColor" color resources for block style.
 */
public class ScheduleReminderAlert extends LinearLayout {

    /** Layout for notification view */
    private RelativeLayout viewLayout;
    /** Icon to press to close notification */
    private QUANEFENAppIcon closeIcon;
    /** Layout for schedule view */
    private RelativeLayout scheduleView;
    /** Icon to indicate the leader */
    private ImageView leaderIcon;
    /** Image to indicate category of schedule */
    private ImageView categoryImage;
    /** Text for schedule title */
    private TextView titleText;
    /** Icon shown beside the schedule time */
    private QUANEFENAppIcon timeIcon;
    /** Text for schedule time */
    private TextView timeText;
    /** Icon to indicate button action */
    private QUANEFENAppIcon actionIcon;
    /** Listener of popup alert view */
    private ScheduleReminderAlert.OnClickListener listener;


    /**
     * Constructor
     *
     * @param context context
     */
    public ScheduleReminderAlert(Context context) {
        super(context);

        initialize();
    }

    /**
     * Constructor
     *
     * @param context context
     * @param attrs attribute set
     */
    public ScheduleReminderAlert(Context context, AttributeSet attrs) {
        super(context, attrs);

        initialize();
    }

    /**
     * Constructor
     *
     * @param context context
     * @param attrs attribute set
     * @param defStyle default style
     */
    public ScheduleReminderAlert(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initialize();
    }

    /**
     * Perform common initialization works for view component.
     */
    private void initialize() {
        Context context = getContext();
        // Inflated with a null root and then added, so the layout_ attributes on the file's root
        // view are not applied.
        View view = inflate(context, R.layout.alert_schedule_reminder, null);
        addView(view);

        // These lookups search this view's children, so they only succeed after addView.
        viewLayout = (RelativeLayout) findViewById(R.id.layout_view);
        closeIcon = (QUANEFENAppIcon) findViewById(R.id.icon_close);
        scheduleView = (RelativeLayout) findViewById(R.id.view_schedule);
        leaderIcon = (ImageView) findViewById(R.id.icon_leader);
        categoryImage = (ImageView) findViewById(R.id.img_category);
        titleText = (TextView) findViewById(R.id.txt_title);
        timeIcon = (QUANEFENAppIcon) findViewById(R.id.icon_time);
        timeText = (TextView) findViewById(R.id.txt_time);
        actionIcon = (QUANEFENAppIcon) findViewById(R.id.icon_action);

        closeIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The alert hides itself even when no listener is attached.
                setVisibility(GONE);
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });

        scheduleView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Clicks before attachListener are ignored.
                if (listener != null) {
                    listener.onScheduleClick();
                }
            }
        });

        // Entry style is applied up front so the alert is tinted even if setup is never called.
        ImageUtil.setBackgroundTint(context, viewLayout, ResourceUtil.getAttribute(context, "ScheduleReminderBgEntryColor"));
    }

    /**
     * Perform common setup for popup alert view.
     *
     * @param isBlocked true in case user is in block list
     */
    public void setup(boolean isBlocked) {
        Context context = getContext();

        // Every styled view is set on each call, so switching between block and entry style leaves
        // nothing from the previous style.
        ImageUtil.setBackgroundTint(context, viewLayout, ResourceUtil.getAttribute(context, isBlocked ? "ScheduleReminderBgBlockColor" : "ScheduleReminderBgEntryColor"));

        int titleTxtColor = ResourceUtil.getColor(context, isBlocked ? "ScheduleReminderTitleTxtBlockColor" : "ScheduleReminderTitleTxtEntryColor");
        // Title, time icon and time text share one color.
        titleText.setTextColor(titleTxtColor);
        timeIcon.setTextColor(titleTxtColor);
        timeText.setTextColor(titleTxtColor);

        actionIcon.setText(isBlocked ? R.string.ICON_app_block : R.string.ICON_app_action_next);
        actionIcon.setTextColor(ResourceUtil.getColor(context, isBlocked ? "CommonTxtAlertColor" : "CommonIconSubColor"));
    }

    /**
     * Add listener to this component.
     *
     * @param listener listener of popup alert view
     */
    public void attachListener(final ScheduleReminderAlert.OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * Change visibility of leader icon.
     *
     * @param visibility visibility to set
     */
    public void setLeaderIconVisibility(int visibility) {
        leaderIcon.setVisibility(visibility);
    }

    /**
     * Change category image of schedule panel.
     *
     * @param category category value
     */
    public void setCategoryImage(ScheduleCategory category) {
        // A null category keeps the previous image.
        if (category != null) {
            categoryImage.setImageResource(ResourceUtil.getAttribute(getContext(), category.image));
        }
    }

    /**
     * Change title text of schedule panel.
     *
     * @param title title text
     */
    public void setTitleText(String title) {
        titleText.setText(title);
    }

    /**
     * Change time text of schedule panel. The end time is left empty when it equals the start time.
     *
     * @param startTime start timestamp of schedule
     * @param endTime end timestamp of schedule
     */
    public void setTimeText(Long startTime, Long endTime) {
        Context context = getContext();

        // startTime must not be null. The boxed values are compared by value, so equal timestamps
        // leave the end time text empty.
        String startDate = ResourceUtil.getString(context, "format_schedule_panel_period_date", null, Collections.singletonList(startTime));
        String startTimeText = ResourceUtil.getString(context, "format_schedule_panel_period_time", null, Collections.singletonList(startTime));
        String endTimeText = startTime.equals(endTime) ? "" : ResourceUtil.getString(context, "format_schedule_panel_period_time", null, Collections.singletonList(endTime));

        // Arguments are passed in the order date, start time, end time.
        timeText.setText(ResourceUtil.getString(context, "format_schedule_panel_period", Arrays.asList(startDate, startTimeText, endTimeText)));
    }

    /**
     * Callbacks for the close icon and the schedule panel.
     */
    public interface OnClickListener {
        /**
         * Close button has been clicked.
         */
        void onDismiss();
        /**
         * Schedule panel has been clicked.
         */
        void onScheduleClick();
    }
}
