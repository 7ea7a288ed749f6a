/*
 * Carries an HTTP status and an app-defined error through the Rx pipelines; the error is looked up
 * by numeric code in the DataStorage singleton, either from a response body or from a JSON string
 * holding status and error fields.
 */
package com.quanefen.sight.dto.common;

import com.quanefen.sight.DataStorage;
import com.quanefen.sight.dto.app.DefineError;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class ApiException extends Exception {
    public int code;
    public DefineError error;

    public ApiException(int code, ResponseBody response) {
        this.code = code;
        // Any failure while reading or parsing the body leaves error null, so callers must cope
        // with a set code and a null error.
        try {
            JSONObject reader = new JSONObject(response.string());
            JSONObject ape = reader.getJSONObject("error");
            this.error = DataStorage.getInstance().getAppDefineError(ape.getInt("code"));
        } catch (Exception e) {
            // Do nothing
        }
    }

    public ApiException(int code, DefineError error) {
        this.code = code;
        this.error = error;
    }

    public ApiException(DefineError error) {
        this.error = error;
    }

    public static Exception getFromJson(String json){
        Exception exception = null;
        try {
            JSONObject reader = new JSONObject(json);
            // A missing "status" throws here, so the parsing exception itself is returned instead
            // of an ApiException.
            int status = reader.getInt("status");
            JSONObject jsonError = reader.optJSONObject("error");
            DefineError defineError = null;
            if (jsonError != null) {
                defineError = DataStorage.getInstance().getAppDefineError(jsonError.getInt("code"));
            }
            exception = new ApiException(status, defineError);
        } catch (Exception e) {
            exception = e;
        }
        return exception;
    }
}
