package com.mitador.view.stickers;

import com.android.volley.a_2;
import com.android.volley.l;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Synchronized in-memory map of cache entries, bounded by maxEntries (30).
 */
public class LruMemoryCache implements a_2{

    public LruMemoryCache() {
        this.maxEntries = 30;
    }
    /**
     * Access-ordered: each get moves a key to the end, so iteration starts at the least recently
     * used entry.
     */
    private final Map<String, a_2.a> entries = new LinkedHashMap(16, 0.75f, true);
    private long totalSize = 0;
    private final int maxEntries;

    @Override
    public synchronized a_2.a a(String key) {
        return entries.get(key);
    }

    @Override
    public synchronized void a(String key, a_2.a entry) {
        prune();
        entries.put(key,entry);
    }

    @Override
    public synchronized void a() {

    }

    @Override
    public synchronized void a(String key, boolean fullExpire) {
        a_2.a entry = a(key);
        if (entry != null) {
            entry.f = 0L; // Force expiration
            if (fullExpire) {
                entry.e = 0L;
            }
            a(key, entry);
        }
    }

    @Override
    public synchronized void b(String key) {
        removeEntry(key);
    }

    private void prune() {
        if (totalSize + 1 < maxEntries) {
            return;
        }

        if (l.b) {
            l.a("Pruning old cache entries.");
        }

        // Removes entries from the least recently used end, stopping after the 11th removal.
        int prunedFiles = 0;
        Iterator<Map.Entry<String, a_2.a>> iterator = entries.entrySet().iterator();
        while (iterator.hasNext()) {
                iterator.remove();
                prunedFiles++;
                if (prunedFiles > 10) {
                    break;
                }
        }

    }

    private void removeEntry(String key) {
        a_2.a entry = entries.get(key);
        if (entry != null) {
            totalSize--;
            entries.remove(key);
        }
    }
}
