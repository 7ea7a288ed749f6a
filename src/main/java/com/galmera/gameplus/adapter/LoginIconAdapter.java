/*
 * Backs a list of login-mode buttons: each LoginIconModel becomes one TextView row whose text is
 * the model's button label and whose top icon is replaced by a drawable looked up by the model's
 * icon name. Rows are inflated once and then reused, with their child views cached in a holder
 * stored in the view's tag. Tapping a row's text sends its non-empty label to the
 * TextInItemClickListener given at construction, so the listener receives the label rather than a
 * position.
 */
package com.galmera.gameplus.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galmera.gameplus.listener.TextInItemClickListener;
import com.galmera.gameplus.login.model.LoginIconModel;
import com.galmera.gameplus.utils.ResourceFinder;

import java.util.ArrayList;

public class LoginIconAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<LoginIconModel> iconList;
    private TextInItemClickListener listener;


    public LoginIconAdapter(Context context,ArrayList<LoginIconModel> iconList,
                            TextInItemClickListener listener){
        this.context = context;
        this.iconList = iconList;
        this.listener = listener;
    }
    @Override
    public int getCount() {
        // A null list is treated as empty, so the adapter then shows no rows instead of failing.
        if(iconList !=null){
            return iconList.size();
        }else{
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null or empty list; otherwise the position must be in range, or
        // ArrayList.get throws IndexOutOfBoundsException.
        if(iconList!=null&&iconList.size()>0){
            return iconList.get(position);
        }else{
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LoginIconViewHolder holder;
        if (convertView == null) {
            holder = new LoginIconViewHolder();
            // Layout and view ids are resolved by name at runtime through ResourceFinder;
            // inflating with a null parent means the root's XML layout params are not applied,
            // which is what the lint suppression covers.
            convertView = LayoutInflater.from(context).inflate(ResourceFinder.getLayoutId(context, "gl_login_icon_item"), null);
            holder.tvLoginIcon = (TextView) convertView.findViewById(ResourceFinder.getId(context, "tv_login_name"));
            holder.divider = convertView.findViewById(ResourceFinder.getId(context, "view_login_mode_divider"));
            // The holder rides in the tag so a recycled view skips the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (LoginIconViewHolder) convertView.getTag();
        }

        if (iconList != null && iconList.size() > 0) {
                final LoginIconModel dataIcon = iconList.get(position);
                if(dataIcon !=null){

                    // 设置文本上方的Icon
                    Drawable[] drawables = holder.tvLoginIcon.getCompoundDrawables();
                    // Compound drawables come in left, top, right, bottom order, so index 1 is the
                    // top icon; the icon is only replaced when the layout already has one there
                    // and the model gives a non-empty icon name.
                    if ((drawables[1] != null) && (dataIcon.getLoginIconName() != null)
                            && (!dataIcon.getLoginIconName().equals(""))) {
                        // 取Icon 和需要设置的Icon Bounds 一致
                        Rect bounds = drawables[1].getBounds();
                        // setCompoundDrawables uses each drawable's own bounds, so the new icon
                        // takes the bounds of the one it replaces and keeps the same size; on a
                        // recycled row that is the previous row's icon, whose bounds were copied
                        // the same way.
                        Drawable drawable = context.getResources().
                                getDrawable(ResourceFinder.getDrawableId(context,
                                        dataIcon.getLoginIconName()));
                        drawable.setBounds(bounds);
                        // 将文本设置Icon 到上方
                        holder.tvLoginIcon.setCompoundDrawables(null, drawable, null, null);
                    }

                    holder.tvLoginIcon.setText(dataIcon.getLoginIconBtText());
                    // A new listener is set on every bind, replacing the recycled row's old one
                    // and capturing this row's model.
                    holder.tvLoginIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // A null or empty label produces no callback at all.
                            if (dataIcon.getLoginIconBtText() != null
                                    && !dataIcon.getLoginIconBtText().equals("")) {
                                listener.onTextClick(dataIcon.getLoginIconBtText());
                            }
                        }
                    });

                    // Rows at position 1 and later have their divider made visible; nothing here
                    // changes it for position 0.
                    if(position>0){
                        holder.divider.setVisibility(View.VISIBLE);
                    }

                }

        }
        return convertView;
    }

    static class LoginIconViewHolder {
        TextView tvLoginIcon;
        View divider;
    }
}
