/*
 * Shows the schedule categories held by DataStorage as image rows and reports a tapped category to
 * the OnClickListener given at construction. The list is fetched once in the constructor, and
 * count, item lookup and row binding all read that same list.
 */
package com.quanefen.sight.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.quanefen.sight.DataStorage;
import com.quanefen.sight.R;
import com.quanefen.sight.common.util.ResourceUtil;
import com.quanefen.sight.dto.app.ScheduleCategory;

import java.util.List;

public class ScheduleSettingsCategoryListAdapter extends BaseAdapter {

    public interface OnClickListener {

        void onCategoryClick(ScheduleCategory category);

    }

    private final Context context;

    private final OnClickListener listener;

    private final List<ScheduleCategory> categories;

    public ScheduleSettingsCategoryListAdapter(Context context, OnClickListener listener) {
        this.context = context;
        this.listener = listener;
        this.categories = DataStorage.getInstance().getScheduleCategories();
    }

    @Override
    public int getCount() {
        return this.categories.size();
    }

    @Override
    public Object getItem(int position) {
        return this.categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than the category
        // itself.
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        final ScheduleCategory category = (ScheduleCategory) getItem(position);

        // A new row is inflated only when no recycled one is offered, and both the image and the
        // click listener are set again below on either path.
        if (v == null) {
            v = LayoutInflater.from(this.context).inflate(R.layout.row_schedule_category_list, parent, false);
        }

        ((ImageView) v.findViewById(R.id.img_category)).setImageResource(ResourceUtil.getAttribute(this.context, category.image));
        // The listener is replaced on every bind, so a recycled row reports the category at its
        // current position, not the one it was first built for.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCategoryClick(category);
            }
        });

        return v;
    }

}
