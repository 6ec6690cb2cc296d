package com.litesuits.http.request;

import com.litesuits.http.listener.HttpListener;

/** Replacement for lite-http's request: a GET of one URL, whose body parse turns into T. */
public abstract class AbstractRequest<T> {
	private final String uri;
	private HttpListener<T> httpListener;

	protected AbstractRequest(String uri) {
		this.uri = uri;
	}

	public String getUri() {
		return uri;
	}

	public HttpListener<T> getHttpListener() {
		return httpListener;
	}

	public AbstractRequest<T> setHttpListener(HttpListener<T> httpListener) {
		this.httpListener = httpListener;
		return this;
	}

	public abstract T parse(byte[] body) throws Exception;
}
