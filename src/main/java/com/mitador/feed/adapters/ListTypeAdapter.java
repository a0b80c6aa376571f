/*
 * A Gson adapter that reads JSON into a List of one element class, accepting either an array or a
 * lone object. Each element is read by a Gson that again registers ListTypeAdapterFactory, so list
 * fields inside the elements get the same handling.
 */
package com.mitador.feed.adapters;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ListTypeAdapter<T> extends TypeAdapter {

    private Class<T> elementClass;

    public ListTypeAdapter(Class<T> elementClass) {
        this.elementClass = elementClass;
    }


    public void writeList(JsonWriter writer, List<T> list) {
    }

    // Reads a single object or an array of objects as a list
    public List<T> readList(JsonReader reader) throws IOException {
        List<T> list = new ArrayList<T>();
        Gson g = new GsonBuilder().registerTypeAdapterFactory(new ListTypeAdapterFactory()).create();
        // A lone object becomes a one-element list, so {"a":1} and [{"a":1}] yield the same list.
        if(reader.peek() == JsonToken.BEGIN_OBJECT){
            list.add((T) g.fromJson(reader, elementClass));
        } else if (reader.peek() == JsonToken.BEGIN_ARRAY) {
            reader.beginArray();
            while (reader.hasNext()) {
                T instance = g.fromJson(reader, elementClass);
                list.add(instance);
            }
            reader.endArray();
        } else {
            // Any other token, such as null or a string, is consumed and yields an empty list.
            reader.skipValue();
        }
        return list;
    }

    @Override
    public void write(final JsonWriter writer, final Object o) {
        writeList(writer, (List<T>) o);
    }

    @Override
    public Object read(final JsonReader reader) throws IOException {
        return readList(reader);
    }
}
