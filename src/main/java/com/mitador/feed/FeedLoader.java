/*
 * Turns FeedParams into Volley work through the single request queue held by MitaDorApplication.
 * load either queues a FeedRequest built from the params or, when they ask for the cache, reads
 * the stored reply and parses it with Gson at once. loadCacheRequest queues a JsonCacheRequest
 * from the same params instead. The image methods bind NetworkImageViews to CacheProvider's image
 * loader, and the scaled one first clears the url from the request cache.
 */
package com.mitador.feed;

import android.widget.ImageView;

import com.android.volley.Cache;
import com.android.volley.ParseError;
import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mitador.application.MitaDorApplication;
import com.mitador.constants.UrlConstants;
import com.mitador.models.BusinessObject;
import com.mitador.volley.BitmapLruCache;
import com.mitador.volley.CacheProvider;
import com.mitador.volley.JsonCacheRequest;

import java.io.UnsupportedEncodingException;

public class FeedLoader {
	private static FeedLoader instance;

	public static FeedLoader getInstance() {
		if (instance == null) {
			instance = new FeedLoader();
		}
		return instance;
	}

	public void loadImage(NetworkImageView imageLoader, String url) {
		imageLoader.setImageUrl(url,
				CacheProvider.getInstance().getImageLoader());
	}

	public void loadScaledImage(NetworkImageView imageLoader, String url,
			int width, int heght,
			ImageView.ScaleType type) {
		// The provider's image loader is cast to BitmapLruCache, so it must be one; the size and
		// scale type are stored for this url before loading.
		BitmapLruCache cache = (BitmapLruCache) CacheProvider
				.getInstance()
				.getImageLoader();
		cache.setImageSize(url, width,
				heght, type);
		Cache requestCache = CacheProvider
				.getInstance()
				.getRequestQueue()
				.getCache();
		// Expiring and then removing the url's entry makes the view fetch the image again rather
		// than reuse a stored copy.
		requestCache.invalidate(
				url,
				true);
		requestCache
				.remove(url);
		imageLoader
				.setImageUrl(url, cache);
	}

	// Loads data from the url and parses it, or reads it from the cache when asked to
	public void load(FeedParams params) {
		if (!params.isFromCache()) {
			// The url goes through UrlConstants.url, the same conversion loadFromCache uses for
			// its lookup key.
			FeedRequest request = new FeedRequest(params.getMethod(), UrlConstants.url(params.getUrl()),
					params.getResponseClass(), params.listener, params.errorListener);
			request.setCacheable(params.isCacheable());
			request.setTimeout(params.getTimeout());
			request.setCacheKey(params
					.getCacheKey());
			request.setSilent(params
					.isSilent());
			request.setTag(params.getTag());
			request.setPriority(params.getPriority());
			request.setName(params.getName());
			request.setParseType(params.getParseType());
			MitaDorApplication.getInstance()
					.addToRequestQueue(request);
		} else {
			loadFromCache(params);
		}
	}

	public void loadCacheRequest(FeedParams params) {
		// Same as load's network path, but it builds a JsonCacheRequest and passes no parse type.
		JsonCacheRequest request = new JsonCacheRequest(params.getMethod(),
				UrlConstants.url(params.getUrl()), params.getResponseClass(), params.listener,
				params.errorListener);
		request.setCacheable(params.isCacheable());
		request.setTimeout(params.getTimeout());
		request.setCacheKey(params
				.getCacheKey());
		request.setSilent(params.isSilent());
		request.setTag(params.getTag());
		request.setPriority(params.getPriority());
		request.setName(params.getName());
		MitaDorApplication.getInstance().addToRequestQueue(request);
	}

	// The listener always gets a final null once the cache lookup is done
	public void loadFromCache(FeedParams params) {
		Cache.Entry cacheEntry = MitaDorApplication
				.getInstance()
				.getRequestQueue().getCache()
				.get(UrlConstants.url(params.getUrl()));
		if (cacheEntry != null) {
			try {
				String jsonString = new String(cacheEntry.data,
						"UTF-8");
				Object parsedObject = null;
				try {
					// A null or String response class skips parsing, so on a hit the listener gets
					// only the final null.
					if (params.getResponseClass() != null
							&& params.getResponseClass() != String.class) {
						// Unlike FeedRequest, this Gson registers no ListTypeAdapterFactory, and
						// bodies that are not objects are not wrapped first.
						Gson gson = new GsonBuilder()
								.excludeFieldsWithModifiers(8,
										4/* static, protected */)
								.create();
						parsedObject = gson
								.fromJson(jsonString, params.getResponseClass());
						// A parsed value that is not a BusinessObject fails this cast and is
						// reported as a ParseError by the catch below.
						params.listener
								.onResponse((BusinessObject) parsedObject);
					}
				} catch (Exception gsonParseError) {
					params.errorListener.onErrorResponse(new ParseError(
							gsonParseError));
				}
			} catch (UnsupportedEncodingException use) {
				use.printStackTrace();
			}
		}
		// On a hit that parses, the listener is called twice: first with the object, then with
		// null.
		params.listener.onResponse(null);
	}

}
