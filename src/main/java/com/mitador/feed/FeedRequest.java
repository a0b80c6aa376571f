/*
 * A Volley request that decodes the body with the response charset, wraps JSON that is not an
 * object, and parses it with Gson into the response class, or hands back the text when that class
 * is String or null. The cache entry it returns expires the set number of seconds after parsing,
 * whatever the headers said. It also supplies its own cache key, priority, retry policy and shared
 * headers, and a silent flag drops errors before they reach the error listener.
 */
package com.mitador.feed;

import android.text.TextUtils;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.mitador.feed.adapters.ListTypeAdapterFactory;
import com.mitador.volley.FeedRetryPolicy;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class FeedRequest extends Request<Object> {
	static String pageKey = "__Page";
	private Response.Listener<Object> listener;
	/**
	 * One static map shared by every FeedRequest; getHeaders returns it, so any change to it
	 * reaches all requests.
	 */
	private static Map<String, String> headers = new HashMap<>();
	private String name;
	private Priority priority = Priority.NORMAL;
	private PARSE_TYPE parseType = PARSE_TYPE.JSON;
	private Class<?> responseClass;
	/**
	 * The app's Volley took these on the request; here the timeout (seconds) is how long a cached
	 * reply stays fresh, and a silent request delivers no error.
	 */
	private int timeout;
	private String cacheKey;
	private boolean silent;

	public enum PARSE_TYPE {
		JSON, JSOUP, STRING, RSS
	}

	public FeedRequest(int method, String url, Class<?> responseClass,
			final Response.Listener<Object> listener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		this.responseClass = responseClass;
		this.listener = listener;
	}

	@Override
	protected Response<Object> parseNetworkResponse(NetworkResponse response) {
		Object response_o = null;
		Response result;
		try {
			String json = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
			if (!TextUtils.isEmpty(json)) {
				json = json.trim();
				// For example, a body of [1,2] becomes {data:[1,2]}, while an empty body is left
				// as it is.
				if (!json.startsWith("{")) {
					// Wrap anything that is not an object so it parses as one
					json = "{data:" + json + "}";
				}
			}
			if (responseClass != null && responseClass != String.class) {
				response_o = new GsonBuilder()
						.excludeFieldsWithModifiers(8,
								4/* static, protected */)
						.registerTypeAdapterFactory(new ListTypeAdapterFactory()).create().fromJson(json,
								responseClass);
			} else {
				// For String or null classes the caller receives the trimmed and possibly wrapped
				// text, not the raw body.
				response_o = json;
			}
			// Cache metadata comes from the response headers, kept fresh for the timeout.
			Cache.Entry entry = HttpHeaderParser.parseCacheHeaders(response);
			if (entry != null) {
				// The long literal keeps the product in long; with timeout 60 both TTLs become now
				// plus 60000 ms, replacing the header values.
				entry.softTtl = entry.ttl = System.currentTimeMillis() + timeout * 1000L;
			}
			result = Response.success(response_o, entry);
		} catch (UnsupportedEncodingException uee) {
			result = Response.error(new ParseError(uee));
		} catch (JsonSyntaxException jse) {
			jse.printStackTrace();
			result = Response.error(new ParseError(jse));
		}
		return result;
	}

	public void setPriority(Priority priority) {
		this.priority = priority;
	}

	public void setParseType(PARSE_TYPE parseType) {
		this.parseType = parseType;
	}

	@Override
	protected void deliverResponse(Object response) {
		listener.onResponse(response);
	}

	public Class<?> getResponseClass() {
		return responseClass;
	}

	public void setCacheable(boolean cacheable) {
		// Maps straight onto Volley's shouldCache flag.
		setShouldCache(cacheable);
	}

	public void setTimeout(int sec) {
		this.timeout = sec;
	}

	public void setCacheKey(String cacheKey) {
		this.cacheKey = cacheKey;
	}

	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	@Override
	public String getCacheKey() {
		// A null key falls back to Volley's default key for this request.
		return cacheKey != null ? cacheKey : super.getCacheKey();
	}

	@Override
	public void deliverError(VolleyError error) {
		if (!silent) {
			super.deliverError(error);
		}
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public Map<String, String> getHeaders() {
		return headers;
	}

	@Override
	public Priority getPriority() {
		return priority;
	}

	@Override
	public RetryPolicy getRetryPolicy() {
		// A new policy object is returned on each call.
		return new FeedRetryPolicy();
	}
}
