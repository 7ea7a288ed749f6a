package com.quanefen.sight.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TokenDto implements Serializable {
    @SerializedName("token")
    public String token;

    @SerializedName("salt")
    public String salt;

    @SerializedName("region")
    public String region;

    public TokenDto(String token, String salt, String region) {
        this.token = token;
        this.salt = salt;
        this.region = region;
    }
}
