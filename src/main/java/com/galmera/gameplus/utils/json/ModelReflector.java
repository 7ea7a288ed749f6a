/*
 * Sets one field of an object by name through its setter, and turns string values into lists or
 * maps when the field's generic type asks for that. The setter is found by the name set plus the
 * capitalised field name, and it must take exactly the field's declared type. ObjectMapper calls
 * this once for each JSON key.
 */
package com.galmera.gameplus.utils.json;

import com.google.gson.internal.$Gson$Preconditions;
import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class ModelReflector {
    //反射赋值
    public static Object setProperty(Object obj, String key, Object value)
    {
        Class cls = obj.getClass();
        try
        {
            // getDeclaredField sees only fields declared on the object's own class, not inherited
            // ones; an unknown key throws NoSuchFieldException, which is swallowed, and the method
            // returns null.
            Field field = cls.getDeclaredField(key);
            Method method = cls.getDeclaredMethod(getSetterName(field.getName()), field.getType());
            Type fieldType = $Gson$Preconditions.checkNotNull(field.getGenericType());
            fieldType = $Gson$Types.canonicalize(fieldType);
            if(fieldType instanceof ParameterizedType)
            {
                Class rawCls = (Class)((ParameterizedType) fieldType).getRawType();

                if(List.class.isAssignableFrom(rawCls))
                {
                    // For List fields the value must be JSON array text, and each element is bound
                    // to the first type argument; for example, for a List<Item> field,
                    // bindModelList is called with Item.
                    Class listItemCls = (Class)((ParameterizedType)fieldType).getActualTypeArguments()[0];
                    return method.invoke(obj, ObjectMapper.bindModelList((String)value, listItemCls));
                }
                else if(Map.class.isAssignableFrom(rawCls))
                {
                    Class mapItemCls = (Class)((ParameterizedType)fieldType).getActualTypeArguments()[0];
                    // Map fields receive the fixed four-key map built by bindDataToMap from the
                    // value text.
                    return method.invoke(obj, ObjectMapper.bindDataToMap((String)value));
                }
            }
            // Returns what the setter returns, which is null for a void setter.
            return method.invoke(obj, value);
        } catch (NoSuchFieldException e) {
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getGetterName(String fieldName)
    {
        // Only the first character is upper-cased, so the field name userId gives getUserId; an
        // empty name throws StringIndexOutOfBoundsException.
        return "get" + fieldName.substring(0,1).toUpperCase() + fieldName.substring(1);
    }

    public static String getSetterName(String fieldName)
    {
        return "set" + fieldName.substring(0,1).toUpperCase() + fieldName.substring(1);
    }
}
