/*
 * Keeps Volley cache entries in memory only, limited by entry count rather than byte size, and
 * evicts the least recently accessed entries first. Every public method is synchronized on the
 * instance, and put prunes before it inserts, so the map never grows past its limit.
 */
package com.mitador.view.stickers;

import com.android.volley.Cache;
import com.android.volley.VolleyLog;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class LruMemoryCache implements Cache{

    public LruMemoryCache() {
        this.maxEntries = 30;
    }
    /**
     * Access-ordered: each get or put moves the key to the end, so prune's iteration starts at the
     * least recently touched entry.
     */
    private final Map<String, Cache.Entry> entries = new LinkedHashMap(16, 0.75f, true);
    private long totalSize = 0;
    private final int maxEntries;

    @Override
    public synchronized Cache.Entry get(String key) {
        return entries.get(key);
    }

    @Override
    public synchronized void put(String key, Cache.Entry entry) {
        // Pruning runs before the insert even when the key already exists, so replacing an entry
        // at the limit still evicts others.
        prune();
        entries.put(key,entry);
    }

    @Override
    public synchronized void initialize() {

    }

    @Override
    public synchronized void invalidate(String key, boolean fullExpire) {
        Cache.Entry entry = get(key);
        if (entry != null) {
            entry.softTtl = 0L; // Force expiration
            if (fullExpire) {
                entry.ttl = 0L;
            }
            // Writing the entry back goes through put, which may prune and marks the key as most
            // recently used.
            put(key, entry);
        }
    }

    @Override
    public synchronized void remove(String key) {
        removeEntry(key);
    }

    @Override
    public synchronized void clear() {
        entries.clear();
    }

    private void prune() {
        // Prunes once size reaches maxEntries - 1. With the limit of 30, a put into 29 entries
        // first drops the 11 oldest, leaving 18, and then inserts the 19th.
        if (entries.size() + 1 < maxEntries) {
            return;
        }

        if (VolleyLog.DEBUG) {
            VolleyLog.v("Pruning old cache entries.");
        }

        int prunedFiles = 0;
        Iterator<Map.Entry<String, Cache.Entry>> iterator = entries.entrySet().iterator();
        while (iterator.hasNext()) {
                iterator.next();
                iterator.remove();
                prunedFiles++;
                // The counter is checked after each removal, so one pass removes up to 11 entries,
                // not 10.
                if (prunedFiles > 10) {
                    break;
                }
        }

    }

    private void removeEntry(String key) {
        Cache.Entry entry = entries.get(key);
        if (entry != null) {
            totalSize--;
            entries.remove(key);
        }
    }
}
