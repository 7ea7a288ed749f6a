/*
 * Converts JSON text into model objects, lists and maps by passing strings to ObjectMapper, and
 * reads one top-level value from a JSON object string by a case-insensitive key.
 */
package com.galmera.gameplus.utils;

import com.galmera.gameplus.utils.json.ObjectMapper;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    /**
     * bindData to model
     */
    public static <T> T bindData(Object object, Class<T> cls) {
        // The object becomes text through toString, so either a JSONObject or a raw JSON string
        // works; a null object throws here.
        return ObjectMapper.bindModel(object.toString(), cls);
    }

    /**
     * bindData to model list
     */
    public static <T> List<T> bindDataList(Object object, Class<T> cls) {
        return ObjectMapper.bindModelList(object.toString(), cls);
    }

    /**
     * bindData to model Map
     */
    public static Map bindDataToModel(String jsonStr) {
        Map map = ObjectMapper.bindDataToMap(jsonStr);
        return map;
    }

    public static String getValue(String json, String key) {
        String value = null;
        // Only text shaped like an object is parsed; null inputs, arrays and other text return
        // null without parsing.
        if (json != null && key != null && json.startsWith("{") && json.endsWith("}")) {
            try {
                JSONObject jsonObj = new JSONObject(json);
                Iterator keys = jsonObj.keys();
                while (keys.hasNext()) {
                    Object n = keys.next();
                    String name = n.toString();
                    // Matching ignores case and stops at the first matching key, so for
                    // {"Code":200} the key "code" returns "200".
                    if (name.equalsIgnoreCase(key)) {
                        value = jsonObj.get(name).toString();
                        return value;
                    }
                }
            } catch (JSONException e) {
            }
        }
        return null;
    }
}
