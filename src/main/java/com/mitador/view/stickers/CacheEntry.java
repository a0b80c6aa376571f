/*
 * Extends Volley's cache entry with one untyped slot that holds an already decoded object.
 */
package com.mitador.view.stickers;

import com.android.volley.Cache;

public class CacheEntry extends Cache.Entry {

    private Object data;

    public void setData(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
