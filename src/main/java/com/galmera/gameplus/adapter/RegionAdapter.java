/*
 * Renders a country and region code list grouped by category, showing each row's name and code and
 * placing a category header with a top divider above the first row of each group. Header
 * visibility is set in two passes: first by whether the row's code equals currentRegionCode, then
 * by comparing the row's category with the previous row's. For every row after the first the
 * second pass always decides, so the code match only counts for the first row. A first row in the
 * "热" category gets the localized hot-regions heading instead of a letter, and the last row drops
 * its bottom content divider.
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

import com.galmera.gameplus.login.model.CountryCodeModel;
import com.galmera.gameplus.utils.ResourceFinder;

import java.util.ArrayList;

public class RegionAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<CountryCodeModel> regionList;
    private String currentRegionCode;

    public RegionAdapter(Context context,
                               ArrayList<CountryCodeModel> regionList,String currentRegionCode){
        this.context = context;
        this.regionList = regionList;
        this.currentRegionCode = currentRegionCode;
    }
    @Override
    public int getCount() {
        // A null or empty list yields zero rows.
        if (regionList != null && regionList.size()>0){
            return regionList.size();
        }else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        // Null for a null or empty list; otherwise the position must be in range.
        if (regionList != null && regionList.size()>0){
            return this.regionList.get(position);
        }else {
            return null;
        }

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null){
            holder = new ViewHolder();
            // The themed context is only built when a new row is inflated, since a recycled view
            // already carries the theme it was created with.
            ContextThemeWrapper themeContext = new ContextThemeWrapper(context, ResourceFinder.getStyleId(context, "gl_app_theme_light"));
            convertView = LayoutInflater.from(themeContext).inflate(
                    ResourceFinder.getLayoutId(context, "gl_alphalistview_item"), null);
            holder.fistAlphaTextView = (TextView) convertView.findViewById(ResourceFinder.getId(context, "gl_tai_first_alpha"));
            holder.headLineIv = (ImageView) convertView.findViewById(ResourceFinder.getId(context, "gl_head_line"));
            holder.contentLineIv = (ImageView) convertView.findViewById(ResourceFinder.getId(context, "gl_content_line"));
            holder.nameTextView = (TextView) convertView.findViewById(ResourceFinder.getId(context, "gl_item_countrycode_name"));
            holder.codeTextView = (TextView) convertView.findViewById(ResourceFinder.getId(context, "gl_item_countrycode"));
            convertView.setTag(holder);
        }else {

            holder = (ViewHolder)convertView.getTag();
        }

        if (regionList != null && regionList.size() > 0){
            CountryCodeModel currentRegionModel = regionList.get(position);
            // Name and code are only written when the country is non-empty, so a null model or
            // blank country leaves the recycled row's previous texts in place.
            if(currentRegionModel != null && !TextUtils.isEmpty(currentRegionModel.getCountry())){
                holder.nameTextView.setText(currentRegionModel.getCountry());
                holder.codeTextView.setText(currentRegionModel.getCode());
                // Uses INVISIBLE, which keeps the header's space, unlike the GONE used further
                // down.
                if ((currentRegionCode != null) && (currentRegionCode.equals(currentRegionModel.getCode()))){
                    holder.fistAlphaTextView.setVisibility(View.VISIBLE);
                    holder.headLineIv.setVisibility(View.VISIBLE);
                }else {
                    holder.fistAlphaTextView.setVisibility(View.INVISIBLE);
                    holder.headLineIv.setVisibility(View.INVISIBLE);
                }
            }



            // 上一个Model
            int lastIndex = position - 1;
            // Null at position 0, and also when the previous list element itself is null; either
            // case takes the top-of-list branch.
            CountryCodeModel lastRegionModel = (lastIndex >=0)? regionList.get(lastIndex) : null;
            if (lastRegionModel == null){ //如果上一个为空，表示当前为开头，若为热门分类则显示热门标题
                // At the top of the list only the "热" category forces the header on, with the
                // gl_hot_regions string as its text; any other category keeps what the code-match
                // step chose.
                if (currentRegionModel.getCountrycodeCategoryCategory().equals("热")){
                    holder.fistAlphaTextView.setVisibility(View.VISIBLE);
                    holder.headLineIv.setVisibility(View.VISIBLE);
                    holder.fistAlphaTextView.setText(context.getResources().getString(ResourceFinder.getStringId(context, "gl_hot_regions")));
                }
            }else {

                // 上一个非空，且首字母与当前不一样，重新显示首字母那一栏
                if ((lastRegionModel != null)
                        && (!lastRegionModel.getCountrycodeCategoryCategory().equals(currentRegionModel
                        .getCountrycodeCategoryCategory()))){
                    holder.fistAlphaTextView.setVisibility(View.VISIBLE);
                    holder.headLineIv.setVisibility(View.VISIBLE);
                    // 设置当前区域首字母
                    if (!TextUtils.isEmpty(currentRegionModel.getCountrycodeCategoryCategory())){
                        holder.fistAlphaTextView.setText(currentRegionModel.getCountrycodeCategoryCategory());
                    }

                }else {
                    holder.headLineIv.setVisibility(View.GONE);
                    holder.fistAlphaTextView.setVisibility(View.GONE);
                }
            }

        }
        // The last row hides its content divider; regionList must be non-null here even though the
        // branch above allows null.
        if (regionList.size() == (position + 1)){
            holder.contentLineIv.setVisibility(View.GONE);
        } else {
            holder.contentLineIv.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Caches the five child views of a row so a recycled view needs no further lookups.
     */
    class ViewHolder{
        /**
         * 首字母
         */
        TextView fistAlphaTextView;
        /**
         * 顶部分割线
         */
        ImageView headLineIv;
        /**
         * 内容分割线
         */

        ImageView contentLineIv;

        TextView nameTextView;
        TextView codeTextView;
    }
}
