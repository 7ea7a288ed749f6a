/*
 * Shows the available regions as radio rows, checking the one whose regionid matches the region
 * given at construction. Every holder created is recorded, so a tap can update the radio buttons
 * of all bound rows directly, without rebinding. After that update the tapped region is reported
 * to the listener.
 */
package com.quanefen.sight.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quanefen.sight.R;
import com.quanefen.sight.dto.RegionConfigSubBeanDto;

import java.util.ArrayList;
import java.util.List;

public class RegionAdapter extends BaseRecyclerAdapter {

    private final Context context;
    /**
     * Fixed for the adapter's lifetime; taps change the buttons but not this value, so a later
     * rebind checks rows against it again.
     */
    private final RegionConfigSubBeanDto currentRegionConfigSubBeanDto;
    private OnClickListener listener;
    /**
     * Holds every holder ever created; they are appended in onCreateViewHolder and never removed.
     */
    private List<RegionViewHolder> viewHolderList;

    public RegionAdapter(Context context, RegionConfigSubBeanDto currentRegionConfigSubBeanDto, OnClickListener listener) {
        super(new ArrayList());
        this.context = context;
        this.currentRegionConfigSubBeanDto = currentRegionConfigSubBeanDto;
        this.listener = listener;
        this.viewHolderList = new ArrayList<>();
    }

    private class RegionViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout settingView;
        private RadioButton selectedButton;
        private TextView labelTextView;

        private RegionViewHolder(View itemView) {
            super(itemView);
            this.settingView = itemView.findViewById(R.id.view_setting);
            this.selectedButton = itemView.findViewById(R.id.btn_selected);
            this.labelTextView = itemView.findViewById(R.id.txt_label);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.row_dialog_setting, parent, false);

        RegionViewHolder viewHolder = new RegionViewHolder(itemView);
        // Recorded so a click handler can reach holders other than the tapped one.
        viewHolderList.add(viewHolder);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RegionViewHolder regionViewHolder = (RegionViewHolder) holder;

        final RegionConfigSubBeanDto regionConfigSubBeanDto = (RegionConfigSubBeanDto) items.get(position);

        // Rows are matched by regionid, and a null on either side leaves the row unchecked.
        boolean isRegionSelected = (regionConfigSubBeanDto != null && currentRegionConfigSubBeanDto != null && regionConfigSubBeanDto.regionid.equals(currentRegionConfigSubBeanDto.regionid));
        regionViewHolder.selectedButton.setChecked(isRegionSelected);

        regionViewHolder.labelTextView.setText(regionConfigSubBeanDto.name);

        regionViewHolder.settingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener a tap does nothing at all, not even the radio update.
                if (listener != null) {
                    // Walks all recorded holders and skips those not bound to any position
                    // (NO_POSITION).
                    for(int i = 0; i < viewHolderList.size(); i++) {
                        RegionViewHolder viewHolder = viewHolderList.get(i);
                        int adapterPosition = viewHolder.getAdapterPosition();
                        if (adapterPosition == RecyclerView.NO_POSITION) {
                            continue;
                        }
                        RegionConfigSubBeanDto region = (RegionConfigSubBeanDto) items.get(adapterPosition);
                        // Example: tapping region B checks B's button and unchecks every other
                        // bound row.
                        viewHolder.selectedButton.setChecked(region.regionid.equals(regionConfigSubBeanDto.regionid));
                    }
                    listener.onSettingClick(regionConfigSubBeanDto);
                }
            }
        });
    }

    public interface OnClickListener {

        void onSettingClick(RegionConfigSubBeanDto regionConfigSubBeanDto);
    }
}
