/*
 * Tells Gson to use ListTypeAdapter for types whose raw class is exactly List or ArrayList,
 * passing it the element class from the type argument.
 */
package com.mitador.feed.adapters;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

public class ListTypeAdapterFactory implements TypeAdapterFactory
{
    @Override
    public <T> TypeAdapter<T> create(final Gson gson, final TypeToken<T> typeToken) {
            try {
                if (typeToken.getRawType() == ArrayList.class
                        || typeToken.getRawType() == java.util.List.class) {
                    // A raw List, or a type argument that is not a plain class such as
                    // List<List<X>>, fails a cast here; the catch prints it, and returning null
                    // lets Gson use its default adapter.
                    return new ListTypeAdapter(
                            (Class<T>) ((ParameterizedType) typeToken
                                    .getType()).getActualTypeArguments()[0]);
                }
            } catch(Exception ex)
            {
                ex.printStackTrace();
            }
        return null;
    }

}
