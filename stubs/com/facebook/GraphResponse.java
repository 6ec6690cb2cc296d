package com.facebook;

import java.net.HttpURLConnection;

/** Stand-in for the Facebook SDK's Graph answer (a sign-in service, not rebuilt): called members only. */
public class GraphResponse {
	private final HttpURLConnection connection;
	private final FacebookException error;

	public GraphResponse(HttpURLConnection connection, FacebookException error) {
		this.connection = connection;
		this.error = error;
	}

	public FacebookException getError() {
		return error;
	}

	public HttpURLConnection getConnection() {
		return connection;
	}
}
