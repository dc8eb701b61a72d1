package com.lzy.okhttputils.callback;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for the okhttputils library's string callback (com.lzy.okhttputils): gets the reply
 * body as text, on the main thread. isFromCache is true for an answer from the cache, whose
 * response is then null. Failed requests are not reported.
 */
public abstract class StringCallback {
	public abstract void onResponse(boolean isFromCache, String body, Request request, Response response);
}
