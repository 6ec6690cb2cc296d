/*
 * Holds a request's target, its parameters and a callback that is set later, and builds the final
 * URL from them.
 */
package com.weltario.play.http;

import com.weltario.play.http.itf.ICallback;

import java.net.URLEncoder;
import java.util.Map;

/** A GET of url, with params added to its query. */
public class Request {
	public final String url;
	public final Map<String, Object> params;
	public ICallback<?> callback;

	public Request(String url, Map<String, Object> params) {
		this.url = url;
		this.params = params;
	}

	public void setCallback(ICallback<?> callback) {
		this.callback = callback;
	}

	String fullUrl() throws Exception {
		StringBuilder sb = new StringBuilder(url);
		if (params != null) {
			for (Map.Entry<String, Object> e : params.entrySet()) {
				// Starts the query with '?' unless the URL already has one, and encodes keys and
				// values as UTF-8: a base of p?a=1 plus b = "x y" gives p?a=1&b=x+y.
				sb.append(sb.indexOf("?") < 0 ? '?' : '&').append(URLEncoder.encode(e.getKey(), "utf-8"))
						.append('=').append(URLEncoder.encode(String.valueOf(e.getValue()), "utf-8"));
			}
		}
		return sb.toString();
	}
}
