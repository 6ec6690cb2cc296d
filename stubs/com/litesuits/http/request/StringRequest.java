package com.litesuits.http.request;

/** Replacement for lite-http's StringRequest: the body as UTF-8 text. */
public class StringRequest extends AbstractRequest<String> {
	public StringRequest(String uri) {
		super(uri);
	}

	@Override
	public String parse(byte[] body) throws Exception {
		return new String(body, "utf-8");
	}
}
