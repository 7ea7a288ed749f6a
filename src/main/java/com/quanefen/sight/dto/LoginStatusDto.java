/*
 * Gson shape with one boxed Boolean flag; it stays null when the key is absent, so unboxing it in
 * a condition would throw.
 */
package com.quanefen.sight.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LoginStatusDto implements Serializable {

    @SerializedName("getBagFlag")
    public Boolean getBagFlag;

    public LoginStatusDto(Boolean getBagFlag) {
        this.getBagFlag = getBagFlag;
    }
}
