package com.lzy.okhttputils.cache;

/**
 * Stand-in for the okhttputils library's cache modes (com.lzy.okhttputils): only the one the app
 * uses. A request with no mode set neither reads nor keeps a cached body.
 */
public enum CacheMode {
	/** Answer first from the body last kept under the request's cacheKey, then from the network. */
	FIRST_CACHE_THEN_REQUEST
}
