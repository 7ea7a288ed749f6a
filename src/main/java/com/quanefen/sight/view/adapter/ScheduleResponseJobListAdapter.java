/*
 * Lays out class jobs in a GridView by their scheduleX and scheduleY coordinates.
 * setJobsAndRefresh sorts the input, sizes the grid from the largest coordinates, and builds a
 * row-major list with one slot per cell, leaving null where no job sits. getView hides null cells
 * and labels the others, passing taps to OnJobClickListener.
 */
package com.quanefen.sight.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanefen.sight.R;
import com.quanefen.sight.common.util.ResourceUtil;
import com.quanefen.sight.common.util.SettingUtil;
import com.quanefen.sight.dto.game.ClassJob;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.collections4.Predicate;
import org.apache.commons.lang3.builder.CompareToBuilder;

public class ScheduleResponseJobListAdapter extends BaseAdapter {
    
    private Context context;
    private GridView view;
    private OnJobClickListener listener;
    
    private List<ClassJob> jobs;
    
    /**
     * Read once, when the adapter is created; a language change after that does not reach this
     * adapter.
     */
    private String language = SettingUtil.getLanguage();

    public ScheduleResponseJobListAdapter(Context context, GridView view, OnJobClickListener listener) {
        super();

        this.context = context;
        this.view = view;
        this.listener = listener;

        this.jobs = new ArrayList<>();
    }

    public void setJobsAndRefresh(List<ClassJob> scheduleJobs) {

        // Sort
        Collections.sort(scheduleJobs, new Comparator<ClassJob>() {
            public int compare(ClassJob c1, ClassJob c2) {
                return new CompareToBuilder()
                        .append(c1.scheduleX, c2.scheduleX)
                        .append(c1.scheduleY, c2.scheduleY)
                        .toComparison();
            }
        });

        // Grid size is the largest coordinate plus one. For example, jobs at (0,0) and (2,1) give
        // 3 columns, 2 rows and 6 slots; an empty list gives 0 columns and no slots.
        int columnCount = 0;
        int rowCount = 0;
        for (ClassJob scheduleJob : scheduleJobs) {
            if (scheduleJob.scheduleX + 1 > columnCount) {
                columnCount = scheduleJob.scheduleX + 1;
            }
            if (scheduleJob.scheduleY + 1 > rowCount) {
                rowCount = scheduleJob.scheduleY + 1;
            }
        }
        this.view.setNumColumns(columnCount);
        this.jobs = new ArrayList<>();
        for (int y = 0; y < rowCount; y++) {
            for (int x = 0; x < columnCount; x++) {
                final int currentY = y;
                final int currentX = x;
                // Returns the first job in the sorted list at this cell, or null if none; the null
                // is still added so that positions stay row-major.
                ClassJob scheduleJob = IterableUtils.find(scheduleJobs, new Predicate<ClassJob>() {
                    @Override
                    public boolean evaluate(ClassJob object) {
                        return (object.scheduleY.equals(currentY) && object.scheduleX.equals(currentX));
                    }
                });
                this.jobs.add(scheduleJob);
            }
        }

        this.notifyDataSetChanged();
    }
    
    @Override
    public int getCount() {
        return jobs.size();
    }

    @Override
    public Object getItem(int position) {
        return jobs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        final ClassJob job = (ClassJob) getItem(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.row_schedule_job_list, parent, false);
        }
        
        if (job == null) {
            // An empty cell keeps its adapter position but is hidden; visibility is set back to
            // visible for reused views that get a job.
            convertView.setVisibility(View.GONE);
        } else {
            ((ImageView)convertView.findViewById(R.id.img_job)).setImageResource(ResourceUtil.getAttribute(context, job.image));
            ((TextView)convertView.findViewById(R.id.txt_job)).setText(
                    (job.key == 0) ? context.getString(R.string.schedule_job_unspecified) : (language.equals("ja") ? job.name : job.abbreviation)
            );

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onJobClick(job);
                }
            });

            convertView.setVisibility(View.VISIBLE);
        }
        
        return convertView;
    }
    
    public interface OnJobClickListener {
        void onJobClick(ClassJob job);
    }
}
