/*
 * Builds one display row for each equipped materia, plus one row for each unused socket of an
 * item, and binds those rows into a list. setMateriaListAndRefresh computes per-parameter caps
 * once per item id. It then walks the equipped materia in order, keeping a running total per
 * parameter, and records for each row its slot kind, whether the total has passed the cap and how
 * much of the value still counts. onBindViewHolder picks the slot and grade images and the texts
 * from the slot kind, and colours the parameter text by the exceed flag.
 */
package com.quanefen.sight.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanefen.sight.R;
import com.quanefen.sight.common.util.ResourceUtil;
import com.quanefen.sight.db.methods.GameResourceMethods;
import com.quanefen.sight.dto.game.Item;
import com.quanefen.sight.dto.game.Materia;
import com.quanefen.sight.dto.game.Param;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ObjectUtils;

/**
 * Rows are UIMateria objects held in the base adapter's items list, which stays empty until
 * setMateriaListAndRefresh is called.
 */
public class EquippedMateriaListAdapter extends BaseRecyclerAdapter {
    private final Context context;
    /**
     * Cache of parameter caps keyed by item id, filled lazily and never cleared here. The caps
     * computed on the first call for an id are reused by every later call with that id, whatever
     * quality, item or materia list is then passed.
     */
    private Map<String /*Item.id*/, Map<Param, Integer>> itemParamLimitMap;

    public EquippedMateriaListAdapter(Context context) {
        super(new ArrayList<>());

        this.context = context;
        this.itemParamLimitMap = new HashMap<>();
    }

    public void setMateriaListAndRefresh(String itemId, Integer craftedQuality, Item item, List<Materia> equippedMateriaList) {
        List<UIMateria> uiMateriaList = new ArrayList<>();

        Map<Param, Integer> exceedParamLimitMap = itemParamLimitMap.get(itemId);
        if(exceedParamLimitMap == null) {
            exceedParamLimitMap = GameResourceMethods.calculateParamLimits(craftedQuality, item, equippedMateriaList);
            itemParamLimitMap.put(itemId, exceedParamLimitMap);
        }

        // Running total per parameter, seeded with zero for every capped parameter; a parameter
        // without a cap is added on its first use below.
        Map<Param, Integer> currentParamLimitMap = new HashMap<>();
        for (Map.Entry<Param, Integer> param : exceedParamLimitMap.entrySet()) {
            currentParamLimitMap.put(param.getKey(), 0);
        }

        for(int i = 0; i < equippedMateriaList.size(); i++) {
            Materia materia = equippedMateriaList.get(i);
            // Sockets are filled in list order, so a materia whose 1-based position is past
            // item.materiaSockets is marked as over the socket count; with 2 sockets, the third
            // materia (i = 2) gives 3 > 2.
            boolean isProhibitionSlot =  i + 1 > item.materiaSockets;
            // A parameter missing from the cap map gets a cap of 0, so any positive value for it
            // is flagged as exceeding.
            Integer paramLimit = ObjectUtils.defaultIfNull(exceedParamLimitMap.get(materia.param), 0);
            Integer currentParam = ObjectUtils.defaultIfNull(currentParamLimitMap.get(materia.param), 0);

            // The stored total adds the full value, not the applied one, so later materia of the
            // same parameter see the raw sum.
            currentParamLimitMap.put(materia.param, currentParam + materia.value);
            boolean hasExceedLimits = (currentParam + materia.value) > paramLimit;
            // Only the part that still fits under the cap counts. With cap 10, total 8 and value
            // 4, the sum 12 exceeds and 2 is applied; a following value 3 (sum 15) applies max(0,
            // -2) = 0.
            int appliedValue = hasExceedLimits ? Math.max(0, paramLimit - currentParam) : materia.value;

            uiMateriaList.add(new UIMateria(
                    isProhibitionSlot ? 1 : 0,
                    equippedMateriaList.get(i),
                    hasExceedLimits,
                    appliedValue
            ));
        }

        // ノービス
        if(equippedMateriaList.size() < item.materiaSockets) {
            // Adds one kind-2 row with no materia for each free socket; 5 sockets and 3 materia
            // add 2 rows.
            for(int j = 0; j < item.materiaSockets - equippedMateriaList.size(); j++) {
                uiMateriaList.add(new UIMateria(2, null, false, 0));
           }
        }

        setItemsAndRefresh(uiMateriaList);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(context).inflate(R.layout.row_equipped_materia, parent, false);

        return new EquippedMateriaListViewHolder(row);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        EquippedMateriaListViewHolder viewHolder = (EquippedMateriaListViewHolder) holder;
        UIMateria uiMateria = (UIMateria) items.get(position);

        // Only kinds 0 and 1 build a grade resource name from the materia grade; kind 2 leaves it
        // null, so the grade image is hidden.
        String gradeImageResourceName = null;
        switch (uiMateria.slot) {
            case 0:
                viewHolder.slotImageView.setImageResource(R.drawable.item_materia_normal_slot);
                gradeImageResourceName = "item_materia_normal_grade" + uiMateria.materia.grade;
                break;
            case 1:
                viewHolder.slotImageView.setImageResource(R.drawable.item_materia_prohibition_slot);
                gradeImageResourceName = "item_materia_prohibition_grade" + uiMateria.materia.grade;
                break;
        }

        if(gradeImageResourceName != null) {
            viewHolder.gradeImageView.setImageDrawable(ResourceUtil.getDrawable(context, gradeImageResourceName));
            viewHolder.gradeImageView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.gradeImageView.setVisibility(View.GONE);
        }

        // Null text is set explicitly for empty rows, so a recycled holder does not keep a
        // previous materia's name.
        String nameString = null;
        if(uiMateria.slot != 2) {
            nameString = ResourceUtil.getString(context, "item_materia_name", Collections.singletonList(uiMateria.materia.name));
        }
        viewHolder.nameTextView.setText(nameString);

        String statusString = null;
        // The parameter line needs a row with a materia, a non-empty parameter name and a non-zero
        // value, and it shows the applied value rather than the raw one.
        if(uiMateria.slot != 2 && !uiMateria.materia.param.name.isEmpty() && uiMateria.materia.value != 0) {
            statusString = ResourceUtil.getString(context, "item_materia_parameter", new ArrayList<>(Arrays.asList(uiMateria.materia.param.name, String.valueOf(uiMateria.appliedValue))));
        }
        viewHolder.statusTextView.setText(statusString);
        // The alert colour marks every row whose running total passed the cap, including rows that
        // still show part of their value.
        viewHolder.statusTextView.setTextColor(ResourceUtil.getColor(context, uiMateria.hasExceedLimits
                ? "CommonTxtAlertColor" : "CommonTxtBaseColor"));

    }

    private class EquippedMateriaListViewHolder extends RecyclerView.ViewHolder {
        private ImageView slotImageView;
        private ImageView gradeImageView;
        private TextView nameTextView;
        private TextView statusTextView;

        private EquippedMateriaListViewHolder(View row) {
            super(row);

            slotImageView = row.findViewById(R.id.img_slot);
            gradeImageView = row.findViewById(R.id.img_grade);
            nameTextView = row.findViewById(R.id.txt_name);
            statusTextView = row.findViewById(R.id.txt_status);
        }
    }

    private static class UIMateria {
        /**
         * 0.装着した素材が有効な状態のマテリア枠
         * 1.アイテムのソケット数を超えて装着されたマテリア枠
         * 2.ノービス
         */
        private int slot;
        /**一時的にMateriaクラスとは単一であるべきだけど、ノービスの際にmateriaフィールドがnullになる*/
        private Materia materia;
        /**
         * True when the running total for this materia's parameter, after adding its value, is
         * above the cap.
         */
        private boolean hasExceedLimits;
        /**
         * Portion of the materia's value that fits under the cap; never negative, and 0 for empty
         * rows.
         */
        private int appliedValue;

        public UIMateria(
                int slot,
                Materia materia,
                boolean hasExceedLimits,
                int appliedValue) {
            this.slot = slot;
            this.materia = materia;
            this.hasExceedLimits = hasExceedLimits;
            this.appliedValue = appliedValue;
        }
    }
}
