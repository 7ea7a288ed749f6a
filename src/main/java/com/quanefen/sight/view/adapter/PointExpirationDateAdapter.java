/*
 * Fills a list of point expiry slots, each with an expiry date and time, a border and background
 * tint that show whether the slot falls within the user's allowed count, and an alert for entries
 * expiring within a week. The premium flag and both slot limits are read once in the constructor,
 * so later changes to them are not picked up. setItemsAndRefresh replaces the backing list and
 * asks the list to redraw, which calls getView again for visible rows. Null entries are accepted
 * and drawn as empty slots.
 */
package com.quanefen.sight.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanefen.sight.DataStorage;
import com.quanefen.sight.R;
import com.quanefen.sight.SightApplication;
import com.quanefen.sight.common.ui.app.QUANEFENAppIcon;
import com.quanefen.sight.common.ui.app.RoundedCornersRelativeLayout;
import com.quanefen.sight.common.util.ResourceUtil;
import com.quanefen.sight.dto.CurrencyStatusDto;
import com.quanefen.sight.view.util.ImageUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class PointExpirationDateAdapter extends BaseAdapter {

    private Context context;

    /**
     * May hold null elements, which getView draws as blank cells.
     */
    private List<CurrencyStatusDto.KupoNut> kupoNuts;
    private boolean isPremium;
    /**
     * Slot limits per role, read from app-defined integers; a position below the active limit
     * counts as enabled.
     */
    private int maxKupoNutsNormal;
    private int maxKupoNutsPremium;

    public PointExpirationDateAdapter(Context context) {
        this.context = context;
        this.kupoNuts = new ArrayList<>();
        this.isPremium = SightApplication.getInstance().isPremium();
        this.maxKupoNutsNormal = DataStorage.getInstance().getAppDefineInteger("PAYMENT_POINT_MAX_ROLE_NORMAL");
        this.maxKupoNutsPremium = DataStorage.getInstance().getAppDefineInteger("PAYMENT_POINT_MAX_ROLE_PREMIUM");
    }

    public void setItemsAndRefresh(List<CurrencyStatusDto.KupoNut> kupoNuts) {
        // The adapter copies into its own list, so later edits to the caller's list do not show
        // until this method is called again.
        this.kupoNuts.clear();
        this.kupoNuts.addAll(kupoNuts);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return kupoNuts.size();
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay stable across refreshes.
        return position;
    }

    @Override
    public Object getItem(int position) {
        return kupoNuts.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CurrencyStatusDto.KupoNut kupoNut = (CurrencyStatusDto.KupoNut) getItem(position);

        // The view is inflated only when the framework offers none to reuse, but the child views
        // are looked up again on every call.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.column_point_expiration_date, parent, false);
        }

        RoundedCornersRelativeLayout viewLayout = convertView.findViewById(R.id.view_layout);
        ImageView imgPoint = convertView.findViewById(R.id.img_point);
        TextView txtDate = convertView.findViewById(R.id.txt_date);
        TextView txtTime = convertView.findViewById(R.id.txt_time);
        QUANEFENAppIcon iconAlert = convertView.findViewById(R.id.icon_alert);

        boolean isEnable;
        if (isPremium) {
            // Example: with a premium limit of 3, positions 0 to 2 are enabled and position 3
            // onward is disabled.
            isEnable = (position < maxKupoNutsPremium);
        } else {
            isEnable = (position < maxKupoNutsNormal);
        }

        // Points expiring within the next seven days are flagged
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_WEEK, 7);
        // The limit is in epoch milliseconds and is taken from the clock on each getView call.
        long expiredAtLimit = calendar.getTimeInMillis();

        if (kupoNut == null) {
            // Empty slot: no border, and all content is hidden.
            viewLayout.setBorder(0, 0, 0, 0);
            imgPoint.setVisibility(View.GONE);
            txtDate.setVisibility(View.GONE);
            txtTime.setVisibility(View.GONE);
            iconAlert.setVisibility(View.GONE);
        }
        else {
            if (isEnable) {
                // Enabled and disabled slots differ only in the last two border arguments.
                viewLayout.setBorder(1, -1, 0, 0);
            } else {
                viewLayout.setBorder(1, -1, 4, 4);
            }
            imgPoint.setVisibility(View.VISIBLE);
            // expiredAt is passed as the only format argument to both the date and the time string
            // resources.
            txtDate.setText(ResourceUtil.getString(context, "kupo_expiration_date", null, Collections.singletonList(kupoNut.expiredAt)));
            txtDate.setVisibility(View.VISIBLE);
            txtTime.setText(ResourceUtil.getString(context, "kupo_expiration_time", null, Collections.singletonList(kupoNut.expiredAt)));
            txtTime.setVisibility(View.VISIBLE);
            iconAlert.setVisibility(
                    (kupoNut.expiredAt > expiredAtLimit) ? View.GONE : View.VISIBLE);
        }
        // The expiry check comes before the enabled check. Example: an entry at a disabled
        // position expiring in three days gets the expired tint, not the disabled one.
        if (kupoNut != null && kupoNut.expiredAt <= expiredAtLimit) {
            ImageUtil.setBackgroundTint(context, convertView, ResourceUtil.getAttribute(context, "PointDetailsBgExpiredColor"));
        } else if (isEnable) {
            ImageUtil.setBackgroundTint(context, convertView, ResourceUtil.getAttribute(context, "PointDetailsBgEnableColor"));
        } else {
            ImageUtil.setBackgroundTint(context, convertView, ResourceUtil.getAttribute(context, "PointDetailsBgDisableColor"));
        }

        return convertView;
    }

}
