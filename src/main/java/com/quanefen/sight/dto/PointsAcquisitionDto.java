/*
 * Wraps a list of CurrencyStatusDto.KupoNut records under the JSON key "kupoNuts", reusing that
 * class rather than defining its own.
 */
package com.quanefen.sight.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class PointsAcquisitionDto implements Serializable {
    @SerializedName("kupoNuts")
    public List<CurrencyStatusDto.KupoNut> kupoNuts;

    public PointsAcquisitionDto(List<CurrencyStatusDto.KupoNut> kupoNuts) {
        this.kupoNuts = kupoNuts;
    }

}
