/*
 * Shows an item's materia sockets as a row of icons, one per slot type. setMateriaSlotsAndRefresh
 * turns the socket count and the equipped count into a list of slot type codes, and
 * onBindViewHolder maps each code to a drawable. The constants are the only values this adapter
 * puts in its list.
 */
package com.quanefen.sight.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quanefen.sight.R;
import com.quanefen.sight.dto.game.Item;

import java.util.ArrayList;
import java.util.List;

public class MateriaSlotsAdapter extends BaseRecyclerAdapter {

    public static final int SLOT_TYPE_EQUIPPED = 0;
    public static final int SLOT_TYPE_PROHIBITED = 1;
    public static final int SLOT_TYPE_EMPTY = 2;
    private final Context context;

    public MateriaSlotsAdapter(Context context) {

        super(new ArrayList<Integer>());
        this.context = context;
    }

    /**
     * With onlyCatalog true, every socket is empty and no prohibited slots are added. A null
     * itemDetails returns early and leaves the current slots unchanged.
     */
    public void setMateriaSlotsAndRefresh(Item itemDetails, int numOfEquippedMateria, boolean onlyCatalog) {

        if (itemDetails == null) {
            return;
        }

        List<Integer> slotTypes = new ArrayList<>();

        // Fills sockets in order. For example, 2 sockets with 3 equipped gives EQUIPPED, EQUIPPED
        // and then one PROHIBITED from the loop below, while 1 equipped gives EQUIPPED, EMPTY.
        for (int i = 1; i <= itemDetails.materiaSockets; i++) {
            slotTypes.add(!onlyCatalog && (numOfEquippedMateria >= i) ? SLOT_TYPE_EQUIPPED : SLOT_TYPE_EMPTY);
        }

        // 소켓 수를 초과한 마테리아 수만큼 금지 아이콘 표시
        if (!onlyCatalog && (numOfEquippedMateria > itemDetails.materiaSockets) && (itemDetails.materiaSockets > 0)) {
            // Extra slots are added only when the item has at least one socket, so a socketless
            // item gets an empty list whatever the equipped count is.
            for (int i = 1; i <= (numOfEquippedMateria - itemDetails.materiaSockets); i++) {
                slotTypes.add(SLOT_TYPE_PROHIBITED);
            }
        }

        setItemsAndRefresh(slotTypes);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new MateriaSlotsViewHolder(LayoutInflater.from(context).inflate(R.layout.row_materia_slot, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        MateriaSlotsViewHolder itemHolder = (MateriaSlotsViewHolder) holder;
        // Unboxes the stored slot type code, which is one of the three constants.
        int slotType = (Integer) items.get(position);
        // The inflated row root is itself the ImageView, so the holder keeps no child references.
        ImageView itemView = (ImageView) itemHolder.itemView;

        switch (slotType) {
            case SLOT_TYPE_EQUIPPED:
                itemView.setImageResource(R.drawable.item_materia_simple_normal);
                return;
            case SLOT_TYPE_PROHIBITED:
                itemView.setImageResource(R.drawable.item_materia_simple_prohibition);
                return;
            case SLOT_TYPE_EMPTY:
                itemView.setImageResource(R.drawable.item_materia_simple_slot);
                return;
            // Any other value leaves the recycled image as it was.
            default:
                break;
        }
    }

    private class MateriaSlotsViewHolder extends RecyclerView.ViewHolder {

        private MateriaSlotsViewHolder(View view) {

            super(view);
        }
    }
}
