/*
 * Carries the settings for one feed load, from url and listeners to timeout, priority and cache
 * flags; FeedLoader reads them to build a request or to take the cache path.
 */
package com.mitador.feed;

import com.android.volley.Request;
import com.android.volley.Response;

public class FeedParams {
	private String url;
	/**
	 * FeedLoader reads both listeners directly as fields.
	 */
	public Response.Listener<Object> listener;
	public Response.ErrorListener errorListener;
	private int method = Request.Method.GET;
	/**
	 * Left null, FeedRequest falls back to Volley's own cache key.
	 */
	public String cacheKey;
	/**
	 * Seconds; FeedRequest uses it as how long a cached reply stays fresh, so 60 means one minute.
	 */
	private int timeout = 60;
	/**
	 * FeedRequest passes this to Volley's setShouldCache.
	 */
	private boolean cacheable = true;
	private Request.Priority priority = Request.Priority.NORMAL;
	private Class<?> responseClass;
	private FeedRequest.PARSE_TYPE parseType = FeedRequest.PARSE_TYPE.JSON;
	private boolean shouldCache = false;
	private boolean silent;
	/**
	 * False by default, which sends FeedLoader.load to the network.
	 */
	private boolean fromCache;
	private String name;
	private String tag;

	public FeedParams(String url, Class<?> responseClass,
			Response.Listener<Object> listener,
			Response.ErrorListener errorListener) {
		this.url = url;
		this.responseClass = responseClass;
		this.listener = listener;
		this.errorListener = errorListener;
	}

	public int getMethod() {
		return this.method;
	}

	public void setTimeout(int sec) {
		this.timeout = sec;
	}

	public void setCacheable(boolean cacheable) {
		this.cacheable = cacheable;
	}

	public Class<?> getResponseClass() {
		return responseClass;
	}

	public void setSilent(boolean enable) {
		this.silent = enable;
	}

	public String getUrl() {
		return url;
	}

	public String getTag() {
		return tag;
	}

	public String getCacheKey() {
		return cacheKey;
	}

	public boolean isFromCache() {
		return fromCache;
	}

	public int getTimeout() {
		return timeout;
	}

	public boolean isCacheable() {
		return cacheable;
	}

	public boolean isSilent() {
		return silent;
	}

	public Request.Priority getPriority() {
		return priority;
	}

	public FeedRequest.PARSE_TYPE getParseType() {
		return parseType;
	}

	public boolean isShouldCache() {
		return shouldCache;
	}

	public String getName() {
		return name;
	}
}
