/*
 * Lists billing limits by age range, one row per limit, each showing an age label and a limit
 * label built from format-string resources.
 */
package com.quanefen.sight.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanefen.sight.R;
import com.quanefen.sight.common.util.NumberUtil;
import com.quanefen.sight.common.util.ResourceUtil;
import com.quanefen.sight.model.BillingLimitsModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class BillingLimitsAdapter extends BaseRecyclerAdapter {
    private final Context context;

    public BillingLimitsAdapter(Context context) {
        super(new ArrayList<Object>());
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.row_billing_limits, parent, false);
        return new BillingLimitsViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final BillingLimitsViewHolder limitsViewHolder = (BillingLimitsViewHolder) holder;
        BillingLimitsModel.BillingLimits data = (BillingLimitsModel.BillingLimits) items.get(position);

        String resLabel;
        // A minAge of 0 means "under maxAge" and a maxAge of 0 means "over minAge"; otherwise both
        // bounds fill a range. For example, 13 and 17 give the from_to string with "13" and "17".
        // Because minAge is checked first, two zeros produce the "under" text with "0".
        if (data.minAge == 0) {
            resLabel = ResourceUtil.getString(context, "pa111_header_age_under", Collections.singletonList(String.valueOf(data.maxAge)));
        } else if (data.maxAge == 0) {
            resLabel = ResourceUtil.getString(context, "pa111_header_age_over", Collections.singletonList(String.valueOf(data.minAge)));
        } else {
            resLabel = ResourceUtil.getString(context, "pa111_header_age_from_to",
                    new ArrayList<>(Arrays.asList(String.valueOf(data.minAge), String.valueOf(data.maxAge))));
        }
        limitsViewHolder.ageTextView.setText(resLabel);
        // A limit of 0 shows the fixed no-limit text; any other limit is formatted by NumberUtil
        // and passed as the single argument of the guide string.
        resLabel = data.limit == 0 ?
                context.getString(R.string.pa111_guide_no_limit) :
                ResourceUtil.getString(context, "pa111_guide_limit", Collections.singletonList(NumberUtil.format(data.limit)));
        limitsViewHolder.limitTextView.setText(resLabel);
    }

    private class BillingLimitsViewHolder extends RecyclerView.ViewHolder {
        private TextView ageTextView;
        private TextView limitTextView;

        public BillingLimitsViewHolder(View itemView) {
            super(itemView);
            ageTextView = itemView.findViewById(R.id.txt_age);
            limitTextView = itemView.findViewById(R.id.txt_limit);
        }
    }
}
