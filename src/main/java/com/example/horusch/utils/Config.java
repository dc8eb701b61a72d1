package com.example.horusch.utils;

/**
 * 服务器设置。The server is the JVM system property "horusch.server" (e.g.
 * "http://127.0.0.1:8368"), read on every request, else the code's own host.
 */
public class Config {
	/** 接口签名 (placeholder, like the app keys) */
	public static final String SIGN = "YOUR_APP_SIGN";

	/** The code's own host, used when horusch.server is not set. */
	public static final String DEFAULT_SERVER = "http://data.example";

	/** The server's URL, without a trailing "/". */
	public static String server() {
		String s = System.getProperty("horusch.server", DEFAULT_SERVER);
		return s.endsWith("/") ? s.substring(0, s.length() - 1) : s;
	}

	/** A URL of the code (any host): the same path and query on the server; as it is when horusch.server is not set. */
	public static String toServer(String url) {
		if (System.getProperty("horusch.server") == null) {
			return url;
		}
		int host = url.indexOf("://");
		int path = host < 0 ? 0 : url.indexOf('/', host + 3);
		return server() + (path < 0 ? "" : url.substring(path));
	}
}
