/*
 * Builds a flat list for a column display in which each element header is followed by the crystal
 * items listed in its crystalKeys. setup clears the list and rebuilds it, so it can be called
 * again with new data. When there are no crystals the list stays empty, with no element headers
 * either. Both kinds of row share the ColumnItem base so one list can hold them.
 */
package com.quanefen.sight.model;

import com.quanefen.sight.dto.ItemListDto;
import com.quanefen.sight.dto.game.Element;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.collections4.Predicate;

public class CrystalModel implements Serializable {
    public List<ColumnItem> list = new ArrayList<>();

    public CrystalModel(List<Element> elements, List<ItemListDto.FullItem> crystals) {
        setup(elements, crystals);
    }

    public void setup(List<Element> elements, List<ItemListDto.FullItem> crystals) {
        this.list.clear();

        // Returns before any element is added, so an empty or null crystal list yields no headers
        // at all.
        if (crystals == null || crystals.isEmpty()) {
            return; // No further process.
        }

        for (Element element: elements) {
            this.list.add(new UIElement(element.image));
            // Adds the matching crystal items to the list.
            for (Integer crystalKey: element.crystalKeys) {
                // IterableUtils.find returns the first matching item, or null when none matches.
                ItemListDto.FullItem crystal = IterableUtils.find(crystals, new Predicate<ItemListDto.FullItem>() {
                    @Override
                    public boolean evaluate(ItemListDto.FullItem object) {
                        return object.itemDetails.key.equals(crystalKey);
                    }
                });

                if (crystal != null) {
                    this.list.add(new UICrystal(crystal));
                }
            }
        }
    }

    /**
     * Empty marker base so the list can mix element headers and crystal rows.
     */
    public static abstract class ColumnItem implements Serializable { }

    public static class UIElement extends ColumnItem {
        public String image;

        public UIElement(String image) {
            this.image = image;
        }
    }

    public static class UICrystal extends ColumnItem {
        public ItemListDto.FullItem item;

        public UICrystal(ItemListDto.FullItem item) {
            this.item = item;
        }
    }

}
