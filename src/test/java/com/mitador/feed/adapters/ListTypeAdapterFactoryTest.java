/*
 * Plain JUnit test of the Gson adapter factory for list fields. A single JSON object, an array,
 * and null in the items field each yield a list, of one, two and zero tutorials.
 */
package com.mitador.feed.adapters;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mitador.models.Tutorials;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ListTypeAdapterFactoryTest {

    private final Gson gson = new GsonBuilder().registerTypeAdapterFactory(new ListTypeAdapterFactory()).create();

    @Test
    public void readsOneObjectOrAnArrayIntoAListField() {
        Tutorials one = gson.fromJson("{\"items\":{\"Id\":\"7\",\"name\":\"Cut\"}}", Tutorials.class);
        assertEquals(1, one.getItems().size());
        // The JSON key "Id" feeds getId and "name" feeds getTitle.
        assertEquals("7", ((Tutorials.Tutorial) one.getItems().get(0)).getId());

        Tutorials two = gson.fromJson("{\"items\":[{\"Id\":\"1\"},{\"Id\":\"2\",\"name\":\"Blend\"}]}", Tutorials.class);
        assertEquals(2, two.getItems().size());
        assertEquals("Blend", ((Tutorials.Tutorial) two.getItems().get(1)).getTitle());

        Tutorials none = gson.fromJson("{\"items\":null}", Tutorials.class);
        // A null field becomes an empty list rather than null.
        assertEquals(0, none.getItems().size());
    }
}
