package com.lzy.okhttputils.request;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;

/** Stand-in for the okhttputils library's POST request (com.lzy.okhttputils): params go as a form. */
public class PostRequest extends BaseRequest<PostRequest> {

	public PostRequest(String url) {
		super(url);
	}

	@Override
	protected Request build(HttpUrl url) {
		FormBody.Builder form = new FormBody.Builder();
		for (String key : params.keySet()) {
			form.add(key, params.get(key));
		}
		return new Request.Builder().url(url).post(form.build()).tag(tag).build();
	}
}
