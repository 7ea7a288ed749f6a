/*
 * Binds JSON text to model objects using org.json and reflection. bindModel creates the class
 * through its no-argument constructor and hands each top-level key, as a string, to
 * ModelReflector.setProperty. setProperty can call back into bindModelList or bindDataToMap for
 * nested fields. Each method returns null when the text does not parse.
 */
package com.galmera.gameplus.utils.json;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ObjectMapper {
    //json->object
    public static <T> T bindModel(String jsonStr, Class<T> cls)
    {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            try {
                // newInstance needs an accessible no-argument constructor; if it fails, the
                // exception is swallowed and null is returned.
                T model = cls.newInstance();

                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext())
                {
                    String key = keys.next().toString();
                    Object value = jsonObject.get(key);

                    // Each value is passed in its string form, so a nested object or array reaches
                    // setProperty as JSON text and the number 5 arrives as "5".
                    ModelReflector.setProperty(model, key, value.toString());
                }
                return model;
            } catch (IllegalAccessException | InstantiationException e) {
            }
        } catch (JSONException e) {
        }
        return null;
    }

    public static <T> List<T> bindModelList(String jsonStr, Class<T> cls)
    {
        try {
            JSONArray jsonArray = new JSONArray(jsonStr);
            List<T> tList = new ArrayList<>();
            for(int index = 0; index < jsonArray.length(); index++)
            {
                Object result = jsonArray.get(index);
                // Each element is bound on its own, and elements that give null are dropped, so
                // the list can be shorter than the array.
                Object model = bindModel(result.toString(), cls);
                if (null != model) {
                    tList.add((T)model);
                }
            }
            return tList;
        } catch (JSONException e) {

        }
        return null;
    }

    public static Map bindDataToMap(String jsonStr)
    {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            Map data = new HashMap();
            // These defaults apply when a key is absent: code "0", and empty text for the other
            // fields.
            String code = "0";
            String message = "";
            String nextAction = "";
            String jsonData = "";
            if(jsonObject.has("code"))
            {
                code = jsonObject.getString("code");
            }
            // Later checks override earlier ones, so return_code wins over code, and
            // return_message wins over message and msg; for example {"code":"1","return_code":"7"}
            // gives code "7".
            if(jsonObject.has("return_code"))
            {
                code = jsonObject.getString("return_code");
            }
            if(jsonObject.has("msg"))
            {
                message = jsonObject.getString("msg");
            }
            if(jsonObject.has("message"))
            {
                message = jsonObject.getString("message");
            }
            if(jsonObject.has("return_message"))
            {
                message = jsonObject.getString("return_message");
            }
            if(jsonObject.has("data"))
            {
                jsonData = jsonObject.getString("data");
            }
            if(jsonObject.has("nextAction"))
            {
                nextAction = jsonObject.getString("nextAction");
            }

            data.put("code", code);
            data.put("message", message);
            data.put("data", jsonData);
            data.put("nextAction", nextAction);
            // The returned map always holds exactly these four keys, each with a string value.
            return data;
        } catch (JSONException e) {
            return null;
        }
    }

}
