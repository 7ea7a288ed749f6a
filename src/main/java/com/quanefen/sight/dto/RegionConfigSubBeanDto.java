/*
 * Describes one region entry: a name, a region id, a region url string and a numeric state, each
 * mapped to the lowercase JSON key on its field.
 */
package com.quanefen.sight.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RegionConfigSubBeanDto implements Serializable {

    @SerializedName("name")
    public String name;

    @SerializedName("regionid")
    public String regionid;

    @SerializedName("regionurl")
    public String regionurl;

    @SerializedName("state")
    public long state;


    public RegionConfigSubBeanDto(String name, String regionid, String regionurl, long state) {
        this.name = name;
        this.regionid = regionid;
        this.regionurl = regionurl;
        this.state = state;
    }
}
