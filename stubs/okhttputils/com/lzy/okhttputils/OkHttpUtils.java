package com.lzy.okhttputils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.GetRequest;
import com.lzy.okhttputils.request.PostRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for the okhttputils library (com.lzy.okhttputils), which the app uses for three
 * requests: hands each request to okhttp3, on the server named by the system property
 * "horusch.server" (the URL's own host replaced, path and query kept), and gives the reply body to
 * the callback on the main thread. Replies of cancelled tags are dropped; failures are only logged.
 */
public class OkHttpUtils {
	private static final String TAG = "OkHttpUtils";
	private static OkHttpUtils instance;

	private final OkHttpClient client = new OkHttpClient();
	/** The last body kept under each cacheKey. */
	private final Map<String, String> cache = new HashMap<String, String>();
	/** Calls whose reply has not been delivered yet. */
	private final List<Call> pending = new ArrayList<Call>();

	public static synchronized OkHttpUtils getInstance() {
		if (instance == null) {
			instance = new OkHttpUtils();
		}
		return instance;
	}

	public static GetRequest get(String url) {
		return new GetRequest(url);
	}

	public static PostRequest post(String url) {
		return new PostRequest(url);
	}

	/** Drops the replies of the requests sent with this tag that have not been delivered yet. */
	public void cancelTag(Object tag) {
		synchronized (pending) {
			for (Call call : pending) {
				if (tag.equals(call.request().tag())) {
					call.cancel();
				}
			}
		}
	}

	/**
	 * Sends the request; with firstCache, first answers from the body kept under cacheKey (if
	 * any). A non-null cacheKey keeps the network body for later.
	 */
	public void execute(final Request request, final StringCallback callback, long connTimeOut,
			long readTimeOut, long writeTimeOut, boolean firstCache, final String cacheKey) {
		OkHttpClient.Builder b = client.newBuilder();
		if (connTimeOut > 0) {
			b.connectTimeout(connTimeOut, TimeUnit.MILLISECONDS);
		}
		if (readTimeOut > 0) {
			b.readTimeout(readTimeOut, TimeUnit.MILLISECONDS);
		}
		if (writeTimeOut > 0) {
			b.writeTimeout(writeTimeOut, TimeUnit.MILLISECONDS);
		}
		final Call call = b.build().newCall(request);
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		synchronized (pending) {
			pending.add(call);
		}
		if (firstCache && cacheKey != null) {
			final String cached;
			synchronized (cache) {
				cached = cache.get(cacheKey);
			}
			if (cached != null) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!call.isCanceled()) {
							callback.onResponse(true, cached, request, null);
						}
					}
				});
			}
		}
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call c, IOException e) {
				done(call);
				Log.w(TAG, "request failed: " + request.url(), e);
			}

			@Override
			public void onResponse(Call c, final Response response) throws IOException {
				if (!response.isSuccessful()) {
					response.close();
					done(call);
					Log.w(TAG, "request failed: " + request.url() + " " + response.code());
					return;
				}
				final String body = response.body().string();
				if (cacheKey != null) {
					synchronized (cache) {
						cache.put(cacheKey, body);
					}
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						done(call);
						if (!call.isCanceled()) {
							callback.onResponse(false, body, request, response);
						}
					}
				});
			}
		});
	}

	private void done(Call call) {
		synchronized (pending) {
			pending.remove(call);
		}
	}
}
