/*
 * Gson factory that wraps the next adapter for every type so values that arrive as quoted JSON
 * text are parsed as real objects or arrays. Writing goes straight to the delegate. Reading peeks
 * at the token first and takes the string branch only when the target type is not String. A string
 * not wrapped in braces or brackets becomes null, and a List-typed value that reads as null
 * becomes an empty ArrayList.
 */
package com.galmera.gameplus.utils.gson;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

class QuoteTypeAdapter implements TypeAdapterFactory {
    @Override
    public <T> TypeAdapter<T> create(final Gson gson, final TypeToken<T> tokenType) {
        // getDelegateAdapter skips this factory, so the delegate is the adapter Gson would use
        // without it and reading through it does not loop back here.
        @SuppressWarnings("unchecked")
        final TypeAdapter<T> delegate = (TypeAdapter<T>) gson.getDelegateAdapter(this, tokenType);

        return new TypeAdapter<T>() {
            @Override
            public void write(JsonWriter out, T value) throws java.io.IOException {
                delegate.write(out, value);
            }

            @Override
            public T read(JsonReader in) throws java.io.IOException {
                JsonToken peek = in.peek();
                // Only string tokens for non-String targets are unwrapped; for example the string
                // {"a":1} aimed at a model class is parsed again, while the same text for a String
                // field is read as plain text.
                if (peek == com.google.gson.stream.JsonToken.STRING && tokenType.getRawType() != String.class) {
                    String asString = in.nextString();
                    // 字符串形式的JSON对象或数组，再按目标类型解析一次
                    if ((asString.startsWith("{") && asString.endsWith("}")) || (asString.startsWith("[") && asString.endsWith("]"))) {
                        Type type = tokenType.getType();

                        if(type instanceof ParameterizedType)
                        {
                            ParameterizedType parameterizedType  = (ParameterizedType)type;
                            // Rebuilds the parameterized type with Gson's helper so its type
                            // arguments, such as the element type of a List, are kept when the
                            // text is parsed again.
                            type = $Gson$Types.newParameterizedTypeWithOwner(parameterizedType.getOwnerType(), parameterizedType.getRawType(), parameterizedType.getActualTypeArguments());
                        }
                        // Parsing goes through the whole Gson instance, so this factory also
                        // applies to the nested values inside the unwrapped text.
                        return gson.fromJson(asString, type);
                    } else {
                        return null;
                    }
                } else {
                    T t = delegate.read(in);
                    // List类型读到null时，将其转换为空的List
                    if (List.class.isAssignableFrom(tokenType.getRawType()) && t == null) {
                        return (T) new ArrayList();
                    }
                    return t;
                }
            }
        };
    }
}
