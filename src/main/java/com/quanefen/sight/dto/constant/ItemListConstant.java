/*
 * String tags naming two inventory types, character and retainer.
 */
package com.quanefen.sight.dto.constant;

public class ItemListConstant {
    public static final String INVENTORY_TYPE_CHARACTER = "character";
    public static final String INVENTORY_TYPE_RETAINER = "retainer";
}
