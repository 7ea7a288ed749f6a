/*
 * Shows a horizontally scrolling strip of item images next to the number of items. Each
 * constructor runs initialize, which inflates the layout and attaches an adapter to the list, so
 * setup can be called right after construction. setup hands the list to that adapter and writes
 * the list's size into the count text.
 */
package com.quanefen.sight.common.ui.app;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanefen.sight.R;
import com.quanefen.sight.dto.ItemListDto;
import com.quanefen.sight.view.adapter.ItemListImageAdapter;

import java.util.List;

public class Announce013 extends LinearLayout {

    private RecyclerView itemsView;
    private ItemListImageAdapter itemsAdapter;
    private TextView itemsCount;

    public Announce013(Context context) {
        super(context);
        initialize();
    }

    public Announce013(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public Announce013(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    private void initialize() {
        LayoutInflater.from(getContext()).inflate(R.layout.announce013, this);
        itemsView = findViewById(R.id.recycler_items);
        // Horizontal and not reversed, so the first item in the list sits at the start edge and
        // the strip scrolls sideways.
        itemsView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        itemsAdapter = new ItemListImageAdapter(getContext());
        itemsView.setAdapter(itemsAdapter);
        itemsCount = findViewById(R.id.txt_count);
    }

    public void setup(List<ItemListDto.FullItem> items) {
        itemsAdapter.setItemsAndRefresh(items);
        // The count is read from the same list given to the adapter, so items must not be null; an
        // empty list shows 0.
        itemsCount.setText(String.valueOf(items.size()));
    }

}
