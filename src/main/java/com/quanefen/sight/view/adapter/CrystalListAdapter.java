/*
 * Shows a list of crystal cells in which element cells are static, disabled images and crystal
 * cells show an item icon, a stack count and a check overlay. The marked cell is tracked by both
 * position and view in selectIndex and selectView. Tapping another cell clears the old overlay,
 * and tapping the marked cell unmarks it. Taps and long taps are forwarded to the
 * OnCrystalClickListener; a long tap also passes an ItemMenu built for that cell.
 */
package com.quanefen.sight.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanefen.sight.R;
import com.quanefen.sight.common.UrlProvider;
import com.quanefen.sight.common.ui.app.ItemMenu;
import com.quanefen.sight.common.util.ResourceUtil;
import com.quanefen.sight.dto.ItemListDto;
import com.quanefen.sight.model.CrystalModel;
import com.quanefen.sight.view.util.AnimationUtil;
import com.quanefen.sight.view.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.collections4.Predicate;

public class CrystalListAdapter extends BaseAdapter {

    private Context context;
    private List<CrystalModel.ColumnItem> items;
    private OnCrystalClickListener listener;
    /**
     * Items chosen elsewhere. A crystal whose catalogId matches any of them is drawn with its
     * overlay and becomes the current mark when bound.
     */
    private List<ItemListDto.FullItem> selectedItems;

    /**
     * -1 means nothing is marked. selectView is the cell view that last showed the overlay.
     */
    private int selectIndex = -1;
    private View selectView = null;

    public CrystalListAdapter(Context context, OnCrystalClickListener listener, List<ItemListDto.FullItem> selectedItems) {
        this.context = context;
        this.listener = listener;
        this.selectedItems = selectedItems;
        this.items = new ArrayList<>();
    }

    /**
     * Copies the entries into the adapter's own list, so later add or remove calls on the caller's
     * list don't affect it.
     */
    public void setItemsAndRefresh(List<CrystalModel.ColumnItem> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        CrystalModel.ColumnItem item = (CrystalModel.ColumnItem) getItem(position);

        if (item instanceof CrystalModel.UIElement) {
            CrystalModel.UIElement element = (CrystalModel.UIElement) item;
            // convertView is ignored and a new view is inflated on every call, because the two
            // kinds use different layouts while the adapter declares one view type.
            convertView = LayoutInflater.from(context).inflate(R.layout.column_crystal, viewGroup, false);
            ImageView imageView = convertView.findViewById(R.id.img_element);
            int resId = ResourceUtil.getAttribute(context, element.image);
            // A result of -1 leaves the image unset.
            if (resId != -1) { imageView.setImageResource(resId); }
            convertView.setEnabled(false);
        } else if (item instanceof CrystalModel.UICrystal) {
            final CrystalModel.UICrystal crystal = (CrystalModel.UICrystal) item;
            convertView = LayoutInflater.from(context).inflate(R.layout.column_item, viewGroup, false);
            convertView.setTag(crystal.item);

            ImageView iconImageView = convertView.findViewById(R.id.img_item);
            // The item counts as high quality only when hq is non-null and equals 1.
            String imageUrl = UrlProvider.getInstance().getItemIconSnQu(context, crystal.item.instanceInfo.catalogId, crystal.item.instanceInfo.hq != null && crystal.item.instanceInfo.hq == 1);
            ImageUtil.loadImage(context, iconImageView, imageUrl, null, null);

            TextView amountTextView = convertView.findViewById(R.id.txt_stack);
            amountTextView.setText(String.valueOf(crystal.item.instanceInfo.stack));

            // An empty stack is drawn at half opacity but stays clickable.
            convertView.setAlpha(crystal.item.instanceInfo.stack == 0 ? 0.5f : 1.0f);

            final ImageView checkOverlay = convertView.findViewById(R.id.img_check);
            final View targetView = convertView;
            boolean isPresent = IterableUtils.indexOf(selectedItems, new Predicate<ItemListDto.FullItem>() {
                @Override
                public boolean evaluate(ItemListDto.FullItem object) {
                    return object.instanceInfo.catalogId.equals(crystal.item.instanceInfo.catalogId);
                }
            }) != -1;

            checkOverlay.setVisibility(isPresent ? View.VISIBLE : View.GONE);
            // Binding records this cell as the mark, so the last matching cell bound is the one
            // cleared when a different cell is tapped.
            if (isPresent) {
                selectView = targetView;
                selectIndex = position;
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping a different cell first hides the previous cell's overlay. Tapping
                    // the marked cell skips this step and unmarks it below. Example: with
                    // selectIndex 3, tapping 5 clears cell 3 and sets selectIndex to 5; tapping 5
                    // again sets it to -1.
                    if (selectIndex != -1 && position != selectIndex) {
                        ImageView overlay = CrystalListAdapter.this.selectView.findViewById(R.id.img_check);
                        overlay.setVisibility(View.GONE);
                        CrystalListAdapter.this.selectView.setSelected(false);
                    }

                    ImageView currentOverlay = targetView.findViewById(R.id.img_check);
                    boolean isActive = (position != selectIndex);
                    if (isActive) {
                        selectIndex = position;
                        selectView = targetView;
                    } else {
                        selectIndex = -1;
                        selectView = null;
                    }

                    currentOverlay.setVisibility(isActive ? View.VISIBLE : View.GONE);
                    // The second argument is true when the cell is being unmarked.
                    AnimationUtil.bounce(targetView, !isActive);
                    // Called with the same item for both marking and unmarking, so the listener
                    // must track the toggle itself.
                    listener.onCrystalClick(crystal.item);
                }
            });

            // A menu is built on every bind and given to the listener on a long press. Returning
            // true consumes the long press, so no click follows it.
            final ItemMenu menu = new ItemMenu(context, convertView);
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    listener.onCrystalLongClick(menu, crystal.item);
                    return true;
                }
            });

            convertView.setEnabled(true);
        }

        return convertView;
    }

    public interface OnCrystalClickListener {
        void onCrystalClick(ItemListDto.FullItem item);
        void onCrystalLongClick(ItemMenu itemMenu, ItemListDto.FullItem item);
    }
}
