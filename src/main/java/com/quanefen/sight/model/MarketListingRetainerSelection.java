/*
 * Serializable choice of a retainer for a market listing, as offered in a selection dialog. The
 * town, tax rate, listing count and expiry date are nullable wrappers that may be left unset. The
 * display position is a primitive, so it always has a value.
 */
package com.quanefen.sight.model;

import com.quanefen.sight.dto.RetainerListDto;
import com.quanefen.sight.dto.game.Town;

import java.io.Serializable;

public class MarketListingRetainerSelection implements Serializable {
    public RetainerListDto.Retainer retainer;

    // Optional fields -----------------
    public Town registeredTown;
    public Integer taxRate;
    public Integer listingCount;
    public Long expiryDate;
    /**
     * Always set, since a primitive int cannot be null; it defaults to 0 only if the caller passes
     * 0.
     */
    public int displayOrder; // Which position it should display in the selection dialog

    public MarketListingRetainerSelection(RetainerListDto.Retainer retainer, Town registeredTown,  Integer taxRate, Integer listingCount, Long expiryDate, int displayOrder) {
        this.retainer = retainer;
        this.registeredTown = registeredTown;
        this.taxRate = taxRate;
        this.listingCount = listingCount;
        this.expiryDate = expiryDate;
        this.displayOrder = displayOrder;
    }
}
