/*
 * Serializable pairing of an item search kind with its categories; the list is stored as passed,
 * not copied.
 */
package com.quanefen.sight.model;

import com.quanefen.sight.dto.game.ItemSearchCategory;
import com.quanefen.sight.dto.game.ItemSearchKind;

import java.io.Serializable;
import java.util.List;

public class ItemSearchGroup implements Serializable {
    public ItemSearchKind kind;
    public List<ItemSearchCategory> categories;

    public ItemSearchGroup(ItemSearchKind kind, List<ItemSearchCategory> categories) {
        this.kind = kind;
        this.categories = categories;
    }

}
