/*
 * Gson shape holding a single region string.
 */
package com.quanefen.sight.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LoginRegionDto implements Serializable {

    @SerializedName("region")
    public String region;

    public LoginRegionDto(String region) {
        this.region = region;
    }
}
