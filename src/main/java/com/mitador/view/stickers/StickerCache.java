/*
 * Two-level cache for downloaded sticker data: an in-memory LRU of decoded objects keyed by
 * request cache key, backed by files from ImageCacheDir. The fetch methods take a network
 * response, decode it, and write both the file and the memory entry. The read methods look in
 * memory first and fall back to the file, rebuilding the memory entry on success. Memory entries
 * are CacheEntry instances whose decoded value sits in the data slot, except binary entries, which
 * use Volley's byte array.
 */
package com.mitador.view.stickers;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.GsonBuilder;
import com.mitador.constants.UrlConstants;
import com.mitador.feed.adapters.ListTypeAdapterFactory;
import com.mitador.loader.ImageCacheDir;
import com.mitador.volley.BitmapCacheRequest;
import com.mitador.volley.JsonCacheRequest;
import com.mitador.volley.SvgRequest;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class StickerCache {

    private StickerCache() {
        memoryCache = new LruMemoryCache();
    }

    private static StickerCache instance;

    /**
     * Created lazily on the first call; every caller shares the one memory cache.
     */
    public static StickerCache getInstance() {
        if (instance == null) {
            instance = new StickerCache();
        }
        return instance;
    }

    private LruMemoryCache memoryCache;

    /**
     * Looks in memory only, with no file fallback. The cast expects every entry under this key to
     * have been put by this class.
     */
    public CacheEntry getEntry(String url) {
        return (CacheEntry) memoryCache.get(url);
    }


    private Object deserialize(String jsonString, Class dataType) {
        // A null or String target skips Gson and returns the text as it is.
        if (dataType == null || dataType == String.class) {
            return jsonString;
        } else {
            return new GsonBuilder()
                    .excludeFieldsWithModifiers(8, 4) // skip static and protected fields
                    .registerTypeAdapterFactory(new ListTypeAdapterFactory())
                    .create()
                    .fromJson(jsonString, dataType);
        }
    }

    /**
     * A memory hit wins and the response is ignored. On a miss the body is decoded with the
     * charset from its headers and trimmed. Non-empty text is written to its cache file and to
     * memory, while empty text is returned but cached nowhere. File errors propagate as
     * IOException.
     */
    public Object fetchText(SvgRequest request, NetworkResponse response) throws IOException {
        CacheEntry entry = (CacheEntry) memoryCache.get(request.getCacheKey());
        Object data = null;
        if (entry == null || entry.getData() == null) {
            String cacheText = new String(response.data, HttpHeaderParser.parseCharset(response.headers)).trim();
            data = cacheText;
            if (!TextUtils.isEmpty(cacheText)){
                File cacheFile = ImageCacheDir.getInstance().getCacheFile(request.getCacheType(), request.getCacheKey());
                FileWriter writer = new FileWriter(cacheFile);
                writer.write(cacheText);
                writer.flush();
                writer.close();
                CacheEntry newEntry = newEntry();
                newEntry.setData(data);
                memoryCache.put(request.getCacheKey(), newEntry);
            }

        } else {
            data = entry.getData();
        }
        return data;
    }

    /**
     * Like fetchText, but the text becomes an object through deserialize. Unlike fetchText, the
     * file write and the memory entry happen even when the body is empty, and write errors are
     * swallowed by saveText.
     */
    public Object fetchJson(JsonCacheRequest request, NetworkResponse response) throws UnsupportedEncodingException {
        String cacheText;
        CacheEntry entry = (CacheEntry) memoryCache.get(request.getCacheKey());
        Object data;
        if (entry == null || entry.getData() == null) {
            cacheText = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            if (!TextUtils.isEmpty(cacheText)) {
                cacheText = cacheText.trim();
                // A body that is not a JSON object is wrapped under a data key, e.g. [1,2] becomes
                // {data:[1,2]}, so arrays and other non-object bodies reach Gson as an object.
                if (!cacheText.startsWith("{")) {
                    cacheText = "{" + "data" + ":" + cacheText + "}";
                }
            }
            // The wrapped text is what goes to disk, so readJsonEntry later parses the same shape.
            saveText(request.getCacheType(), request.getCacheKey(), cacheText);

            data = deserialize(cacheText, request.getResponseClass());

            CacheEntry newEntry = newEntry();
            newEntry.setData(data);
            memoryCache.put(request.getCacheKey(), newEntry);
        } else {
            data = entry.getData();
        }
        return data;
    }

    /**
     * PNG is lossless, so the quality value 100 has no effect. An IOException just leaves the file
     * unwritten or partial.
     */
    public void saveBitmap(UrlConstants.TYPE type, String key, Bitmap bmp) {
        try {
            File cacheFile = ImageCacheDir.getInstance().getCacheFile(type, key);
            FileOutputStream fos = new FileOutputStream(cacheFile);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (IOException e) {
            return;
        }
    }

    /**
     * Bytes use the platform default charset; an IOException is swallowed.
     */
    public void saveText(UrlConstants.TYPE type, String key, String result) {
        try {
            File cacheFile = ImageCacheDir.getInstance().getCacheFile(type, key);
            FileOutputStream fos = new FileOutputStream(cacheFile);
            fos.write(result.getBytes());
            fos.flush();
            fos.close();
        } catch (IOException e) {
            return;
        }
    }


    /**
     * A memory hit is returned as it is. On a miss, an existing file is read, deserialized and
     * cached. Any failure is swallowed and yields null, as does a missing file.
     */
    public Cache.Entry readJsonEntry(JsonCacheRequest request) {
        CacheEntry entry = (CacheEntry) memoryCache.get(request.getCacheKey());
        if (entry == null) {
            //attempt to read file
            File file = ImageCacheDir.getInstance().getCacheFile(request.getCacheType(), request.getCacheKey());
            if (file.exists()) {
                try {
                    FileReader reader = new FileReader(file);
                    String jsonString = readText(reader);
                    reader.close();
                    // The entry is created only after parsing succeeds, so a parse failure leaves
                    // entry null.
                    Object deserializedData = deserialize(jsonString, request.getResponseClass());
                    entry = newEntry();

                    entry.setData(deserializedData);
                    memoryCache.put(request.getCacheKey(), entry);
                } catch (Exception e) {

                }
            }
        }
        return entry;
    }

    public Cache.Entry readTextEntry(SvgRequest request) {
        CacheEntry entry = (CacheEntry) memoryCache.get(request.getCacheKey());
        if (entry == null) {
            //attempt to read file
            File file = ImageCacheDir.getInstance().getCacheFile(request.getCacheType(), request.getCacheKey());
            if (file.exists()) {
                try {
                    FileReader reader = new FileReader(file);
                    String text = readText(reader);
                    reader.close();
                    // Empty file text yields null and is not cached.
                    if(!TextUtils.isEmpty(text)) {
                        entry = newEntry();
                        entry.setData(text);
                        memoryCache.put(request.getCacheKey(), entry);
                    }
                } catch (Exception e1) {
                }
            }
        }

        return entry;
    }

    public Cache.Entry readBinaryEntry(BitmapCacheRequest request) {
        CacheEntry entry = (CacheEntry) memoryCache.get(request.getCacheKey());
        if (entry == null) {
            //attempt to read file
            File file = ImageCacheDir.getInstance().getCacheFile(request.getCacheType(), request.getCacheKey());
            if (file.exists()) {
                try {
                    // The entry exists before the read, so if reading throws, this method returns
                    // an entry with no bytes that was never put in memory.
                    entry = newEntry();
                    InputStream is = new BufferedInputStream(new FileInputStream(file));
                    byte[] file_data;
                    try {
                        file_data = readStream(is, (int) file.length());
                    } finally {
                        is.close();
                    }
                    ((Cache.Entry) entry).data = file_data;
                    memoryCache.put(request.getCacheKey(), entry);
                } catch (Exception e) {

                }
            }
        }
        return entry;
    }

    /**
     * Reads exactly contentLength bytes, looping because one read may return fewer; e.g. 5000
     * bytes may arrive as 4096 and then 904. An early end of stream throws with both counts.
     */
    private static byte[] readStream(InputStream is, int contentLength) throws IOException {
        byte[] data = new byte[contentLength];

        int i = 0;
        while (i < contentLength) {
            int k = is.read(data, i, contentLength - i);
            if (k == -1) {
                break;
            }
            i += k;
        }

        if (i != contentLength) {
            throw new IOException("Expected " + contentLength + " bytes, read " + i + " bytes");
        }

        return data;
    }

    /** A single read may return fewer chars than the file holds, so this loops to the end. */
    private static String readText(FileReader reader) throws IOException {
        StringBuilder builder = new StringBuilder();
        char[] data = new char[4096];
        int count;
        while ((count = reader.read(data)) != -1) {
            builder.append(data, 0, count);
        }
        return builder.toString();
    }

    /**
     * Stamps both expiry times 24 hours (86,400,000 ms) ahead; nothing in this class reads them.
     */
    private CacheEntry newEntry() {
        CacheEntry entry = new CacheEntry();
        entry.softTtl = System.currentTimeMillis() + 24 * 60 * 60 * 1000L;
        entry.lastModified = System.currentTimeMillis();
        entry.ttl = System.currentTimeMillis() + 24 * 60 * 60 * 1000L;
        return entry;
    }
}
