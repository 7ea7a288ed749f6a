/*
 * Two pairs of 0/1 integer flags. NQ and common share 0, and HQ and masterpiece share 1, so a
 * value alone does not show which pair it belongs to.
 */
package com.quanefen.sight.dto.constant;

public class ItemConstant {
    public static final int ITEM_NQ = 0;
    public static final int ITEM_HQ = 1;
    public static final int ITEM_COMMON = 0;
    public static final int ITEM_MASTERPIECE = 1;
}
