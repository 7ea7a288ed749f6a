/*
 * Holds three long values that Gson maps to the JSON keys css, js and data. The constructor takes
 * them in that same order.
 */
package com.quanefen.sight.dto.external;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LodestoneVersion implements Serializable {
    @SerializedName("css")
    public long css;
    @SerializedName("js")
    public long js;
    @SerializedName("data")
    public long data;

    public LodestoneVersion(long css, long js, long data) {
        this.css = css;
        this.js = js;
        this.data = data;
    }
}
