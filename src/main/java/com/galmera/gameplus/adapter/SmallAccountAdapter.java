/*
 * Lists a master account followed by its extended accounts: position 0 shows the master's username
 * and position n shows extended account n-1, labelled by its description or, when that is empty,
 * its name. A map from position to boolean records the one selected row; setSelectPosition
 * rewrites it and getView reads it. The selected row shows its arrow in the important text style,
 * while every other row hides the arrow and uses the input text style. Rows are inflated under the
 * light app theme and reused through a holder kept in the view's tag.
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

import com.galmera.gameplus.impl.object.SmallAccountModel;
import com.galmera.gameplus.utils.ResourceFinder;
import com.galmera.gameplus.utils.TextViewHelper;

import java.util.HashMap;
import java.util.Map;

public class SmallAccountAdapter extends BaseAdapter {
    Context context;
    SmallAccountModel smallAccountModel;
    /**
     * Keys run from 0 to the extended-account count inclusive, one more than the extended list,
     * because of the master row.
     */
    private Map<Integer, Boolean> isSelected;

    public SmallAccountAdapter(Context context, SmallAccountModel smallAccountModel) {
        this.context = context;
        this.smallAccountModel = smallAccountModel;
        isSelected = new HashMap<>();
        setSelectPosition(0);
    }

    public void setSelectPosition (int position) {
        // The bound adds one for the master row; with two extended accounts and position 2 the map
        // becomes {0: false, 1: false, 2: true}, and an out-of-range position leaves all false.
        for (int i = 0; i < smallAccountModel.getExtendAccs().size() + 1; i ++) {
            if (i == position) {
                isSelected.put(position, true);
                continue;
            }

            isSelected.put(i, false);
        }
    }

    @Override
    public int getCount() {
        // The master row plus one row per extended account, so there is always at least one row.
        return 1 + smallAccountModel.getExtendAccs().size();
    }

    @Override
    public Object getItem(int position) {
        // No item object or stable id is exposed; rows are identified by position only.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        SmallAccountViewHolder holder;
        // A fresh wrapper on each call makes the text appearances below resolve against the light
        // theme.
        ContextThemeWrapper themeContext = new ContextThemeWrapper(context, ResourceFinder.getStyleId(context, "gl_app_theme_light"));
        if (convertView == null) {
            convertView = LayoutInflater.from(themeContext).inflate(ResourceFinder.getLayoutId(context, "gl_small_account_item"), null);
            holder = new SmallAccountViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (SmallAccountViewHolder) convertView.getTag();
        }

        // Position 0 is the master account; any other position is shifted down by one into the
        // extended list.
        if (position == 0) {
            holder.content.setText(smallAccountModel.getMasterAcc().getUsername());
        } else {
            String accdesc = smallAccountModel.getExtendAccs().get(position - 1).getAccdesc();
            // An empty description falls back to the account name.
            String content = TextUtils.isEmpty(accdesc) ? smallAccountModel.getExtendAccs().get(position - 1).getAccname() : accdesc;
            holder.content.setText(content);
        }

        // getView requires a map key for every position, since a missing one unboxes to a null
        // Boolean and throws.
        if (isSelected.get(position)) {
            holder.arrow.setVisibility(View.VISIBLE);
            TextViewHelper.setTextAppearance(themeContext, holder.content, ResourceFinder.getStyleId(themeContext, "gl_important_txt1_light"));
        } else {
            holder.arrow.setVisibility(View.GONE);
            TextViewHelper.setTextAppearance(themeContext, holder.content, ResourceFinder.getStyleId(themeContext, "gl_input_txt_light"));
        }
        return convertView;
    }

    private class SmallAccountViewHolder {
        ImageView arrow;
        TextView content;
        public SmallAccountViewHolder(View convertView) {
            this.arrow = (ImageView) convertView.findViewById(ResourceFinder.getId(convertView.getContext(), "iv_select_arrow"));
            this.content = (TextView) convertView.findViewById(ResourceFinder.getId(convertView.getContext(), "tv_small_account"));
        }
    }
}
