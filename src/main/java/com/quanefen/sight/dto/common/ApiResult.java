/*
 * Gson maps a JSON body's "status" and nested "error.code" onto these fields; both classes are
 * Serializable so instances can go where Java serialization is required.
 */
package com.quanefen.sight.dto.common;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ApiResult implements Serializable {

    @SerializedName("status")
    public int status;

    @SerializedName("error")
    public Error error;

    public ApiResult(int status, Error error) {
        this.status = status;
        this.error = error;
    }

    public static class Error implements Serializable {
        @SerializedName("code")
        public int code;

        public Error(int code) {
            this.code = code;
        }
    }

}
