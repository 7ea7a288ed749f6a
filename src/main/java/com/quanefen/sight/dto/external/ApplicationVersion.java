/*
 * Holds one version string that Gson maps to the JSON key "version". The constructor only stores
 * it.
 */
package com.quanefen.sight.dto.external;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ApplicationVersion implements Serializable {
    @SerializedName("version")
    public String version;

    public ApplicationVersion(final String version) {
        this.version = version;
    }
}
