/*
 * Backs a view of selectable stamps, with each position mapped to one SightStamp from the list
 * given at construction. getView draws the stamp's image and forwards taps to the
 * OnStampClickListener together with the tapped view. Rows are reused through a StampViewHolder
 * kept in the view's tag.
 */
package com.quanefen.sight.view.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.quanefen.sight.R;
import com.quanefen.sight.common.util.ResourceUtil;
import com.quanefen.sight.dto.app.SightStamp;

import java.util.List;

public class StampSelectorViewAdapter extends BaseAdapter {

    private Context context;

    private List<SightStamp> stamps;

    public interface OnStampClickListener {
        void onStampClick(View v, SightStamp stamp);
    }

    private OnStampClickListener listener;

    public StampSelectorViewAdapter(Context context, List<SightStamp> stamps, OnStampClickListener listener) {
        this.context = context;
        this.listener = listener;
        this.stamps = stamps;
    }

    @Override
    public int getCount() {
        return this.stamps.size();
    }

    @Override
    public Object getItem(int position) {
        return this.stamps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The stamp's key is the item id, so an id stays with its stamp whatever its position.
        return this.stamps.get(position).key;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final SightStamp stamp = (SightStamp)getItem(position);

        StampViewHolder holder;
        View vView;

        // A fresh view is inflated and tagged with a new holder. A reused view without a
        // StampViewHolder tag gets a new holder built over it. Otherwise the tagged holder is
        // reused, which skips the findViewById lookup.
        if (view == null) {
            vView = LayoutInflater.from(this.context).inflate(R.layout.stamp_item, parent, false);
            holder = new StampViewHolder(vView);
            vView.setTag(holder);
        } else if (view.getTag() == null || !(view.getTag() instanceof StampViewHolder)) {
            vView = view;
            holder = new StampViewHolder(vView);
        } else {
            vView = view;
            holder = (StampViewHolder)view.getTag();
        }

        // ResourceUtil.getAttribute maps the stamp's image string to a resource id, which
        // ContextCompat then loads as a drawable.
        int picId = ResourceUtil.getAttribute(this.context, stamp.image);

        holder.stampImage.setImageDrawable(ContextCompat.getDrawable(this.context, picId));
        // The click is attached to the image rather than the whole row, and the listener receives
        // that ImageView.
        holder.stampImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onStampClick(v, stamp);
                }
            }
        });

        return vView;
    }

    public class StampViewHolder {

        public ImageView stampImage;

        public StampViewHolder(View stampView) {
            stampImage = (ImageView) stampView.findViewById(R.id.img_stamp);
        }

    }

}
