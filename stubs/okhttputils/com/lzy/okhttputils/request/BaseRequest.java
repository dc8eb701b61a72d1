package com.lzy.okhttputils.request;

import com.example.horusch.utils.Config;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.cache.CacheMode;
import com.lzy.okhttputils.callback.StringCallback;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * Stand-in for the okhttputils library's request builder (com.lzy.okhttputils): each setter
 * returns the request itself; execute hands it to OkHttpUtils.
 */
public abstract class BaseRequest<R extends BaseRequest<R>> {
	final String url;
	final Map<String, String> params = new LinkedHashMap<String, String>();
	Object tag;
	long connTimeOut;
	long readTimeOut;
	long writeTimeOut;
	String cacheKey;
	CacheMode cacheMode;

	BaseRequest(String url) {
		this.url = url;
	}

	/** The okhttp3 request for this one, sent to url. */
	protected abstract Request build(HttpUrl url);

	@SuppressWarnings("unchecked")
	private R self() {
		return (R) this;
	}

	/** Cancelling this tag (OkHttpUtils.cancelTag) drops the reply. */
	public R tag(Object tag) {
		this.tag = tag;
		return self();
	}

	/** Milliseconds; 0 keeps okhttp's default. */
	public R connTimeOut(long millis) {
		connTimeOut = millis;
		return self();
	}

	public R readTimeOut(long millis) {
		readTimeOut = millis;
		return self();
	}

	public R writeTimeOut(long millis) {
		writeTimeOut = millis;
		return self();
	}

	public R cacheKey(String cacheKey) {
		this.cacheKey = cacheKey;
		return self();
	}

	public R cacheMode(CacheMode cacheMode) {
		this.cacheMode = cacheMode;
		return self();
	}

	public R params(String key, String value) {
		params.put(key, value);
		return self();
	}

	public void execute(StringCallback callback) {
		OkHttpUtils.getInstance().execute(build(HttpUrl.get(Config.toServer(url))), callback,
				connTimeOut, readTimeOut, writeTimeOut, cacheMode == CacheMode.FIRST_CACHE_THEN_REQUEST,
				cacheMode == null ? null : cacheKey);
	}
}
