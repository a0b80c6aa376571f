package com.mitador.view.stickers;

import com.android.volley.a_2;

/**
 * Adds an untyped payload: trimmed text, or an object deserialized from JSON.
 */
public class CacheEntry extends a_2.a {

    private Object data;

    public void setData(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
