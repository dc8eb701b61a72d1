package com.lzy.okhttputils.request;

import okhttp3.HttpUrl;
import okhttp3.Request;

/** Stand-in for the okhttputils library's GET request (com.lzy.okhttputils): params go into the query. */
public class GetRequest extends BaseRequest<GetRequest> {

	public GetRequest(String url) {
		super(url);
	}

	@Override
	protected Request build(HttpUrl url) {
		HttpUrl.Builder b = url.newBuilder();
		for (String key : params.keySet()) {
			b.addQueryParameter(key, params.get(key));
		}
		return new Request.Builder().url(b.build()).tag(tag).build();
	}
}
