/*
 * Lists quick-login entries from a QuickLoginModel, showing each as a phone number or, for a guest
 * entry, as a guest label ending in the last four characters of its guest id. A map from position
 * to boolean records which single row is selected; setSelectPosition rewrites it, and getView
 * picks the highlighted or body text style from it. Tapping a row's arrow icon reports that row's
 * position to the DeleteQuickLoginCallback through a NoFastClickListener. Every row is inflated
 * and styled under the light app theme.
 */
package com.galmera.gameplus.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmera.gameplus.callback.DeleteQuickLoginCallback;
import com.galmera.gameplus.impl.object.QuickLoginModel;
import com.galmera.gameplus.listener.NoFastClickListener;
import com.galmera.gameplus.utils.ResourceFinder;
import com.galmera.gameplus.utils.TextViewHelper;

import java.util.HashMap;
import java.util.Map;

public class QuickLoginAdapter extends BaseAdapter {
    Context context;
    QuickLoginModel quickLoginModel;
    /**
     * Must hold a key for every row position, because getView unboxes the stored value; it is
     * filled only by setSelectPosition, so it needs refreshing when the quick array grows.
     */
    private Map<Integer, Boolean> isSelected;
    private DeleteQuickLoginCallback callback;

    public QuickLoginAdapter(Context context, QuickLoginModel quickLoginModel, DeleteQuickLoginCallback callback) {
        this.context = context;
        this.quickLoginModel = quickLoginModel;
        isSelected = new HashMap<>();
        this.callback = callback;
        // The first entry starts out selected.
        setSelectPosition(0);
    }

    public void setSelectPosition(int position) {
        // Example: with three entries and position 1 the map becomes {0: false, 1: true, 2:
        // false}; a position outside the list leaves every entry false, and keys beyond the
        // current size are left untouched.
        for (int i = 0; i < quickLoginModel.getQuickArray().size(); i++) {
            if (i == position) {
                isSelected.put(position, true);
            } else {
                isSelected.put(i, false);
            }
        }
    }

    @Override
    public int getCount() {
        // Both the model and its quick array must be non-null here.
        return quickLoginModel.getQuickArray().size();
    }

    @Override
    public Object getItem(int position) {
        // No item object or stable id is exposed; the position is the only handle, as the arrow
        // callback shows.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        SmallAccountViewHolder holder;
        // Wrapping the context on every call makes both inflation and the text appearances below
        // resolve against the light theme, whatever theme the caller's context uses.
        ContextThemeWrapper themeContext = new ContextThemeWrapper(context, ResourceFinder.getStyleId(context, "gl_app_theme_light"));
        if (convertView == null) {
            convertView = LayoutInflater.from(themeContext).inflate(ResourceFinder.getLayoutId(context, "gl_quick_login_item"), null);
            holder = new SmallAccountViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (SmallAccountViewHolder) convertView.getTag();
        }
       // Empty guest id means a phone entry. A longer id shows "游客 " plus its last four
       // characters, so "12345678" gives "游客 5678". An id of one to four characters sets no text,
       // leaving whatever the view already shows.
       String guestId= quickLoginModel.getQuickArray().get(position).getGuestId();

        if(TextUtils.isEmpty(guestId))
        {
            String phoneStr=quickLoginModel.getQuickArray().get(position).getPhoneStr();
            holder.phoneNumber.setText(phoneStr);
        }
        else if(guestId.length()>4)
        {
            holder.phoneNumber.setText("游客 " + guestId.substring(guestId.length() - 4, guestId.length()));
        }


        // Selected row gets the important text style, every other row the body style.
        if (isSelected.get(position)) {
            TextViewHelper.setTextAppearance(themeContext, holder.phoneNumber, ResourceFinder.getStyleId(themeContext, "gl_important_txt1_light"));
        } else {
            TextViewHelper.setTextAppearance(themeContext, holder.phoneNumber, ResourceFinder.getStyleId(themeContext, "gl_body_txt1_light"));
        }

        // Only the arrow icon is clickable; the final position is captured per bind, replacing any
        // listener left from a recycled row.
        holder.arrow.setOnClickListener(new NoFastClickListener() {
            @Override
            public void onNoFastClick(View v) {
                callback.onClick(position);
            }
        });
        return convertView;
    }

    private class SmallAccountViewHolder {
        ImageView arrow;
        TextView phoneNumber;
        public SmallAccountViewHolder(View convertView) {
            // Ids are resolved through the inflated view's context, which is the themed wrapper.
            this.arrow = (ImageView) convertView.findViewById(ResourceFinder.getId(convertView.getContext(), "iv_quick_login_select_arrow"));
            this.phoneNumber = (TextView) convertView.findViewById(ResourceFinder.getId(convertView.getContext(), "tv_quick_login_phone_number"));
        }
    }
}
