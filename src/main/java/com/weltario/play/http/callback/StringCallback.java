/*
 * Reads the whole body into memory and decodes it as UTF-8, going to the network every time since
 * preRequest returns null. postRequest hands the text on unchanged.
 */
package com.weltario.play.http.callback;

import com.weltario.play.http.error.AppException;
import com.weltario.play.http.itf.ICallback;
import com.weltario.play.http.itf.OnProgressUpdatedListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/** Reads the whole answer as UTF-8 text; subclasses take onSuccess and onFailure. */
public abstract class StringCallback implements ICallback<String> {
	@Override
	public void onProgressUpdated(int total, int current, int line) {
	}

	@Override
	public String preRequest() {
		return null;
	}

	@Override
	public String postRequest(String s) {
		return s;
	}

	@Override
	public void cancel() {
	}

	@Override
	public String parse(HttpURLConnection connection) throws AppException {
		return parse(connection, null);
	}

	@Override
	public String parse(HttpURLConnection connection, OnProgressUpdatedListener listener) throws AppException {
		try {
			// This is -1 when the server sends no length, so a listener can get current above
			// total.
			int total = connection.getContentLength();
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Each read adds at most 4096 bytes, so a 10000-byte body reports progress at least
			// three times, the last with current 10000.
			for (int n; (n = in.read(buffer)) != -1; ) {
				out.write(buffer, 0, n);
				if (listener != null) {
					listener.onProgressUpdated(total, out.size());
				}
			}
			in.close();
			return out.toString("utf-8");
		} catch (IOException e) {
			// A read timeout also ends here, so it reaches RequestManager as an IO error, not a
			// timeout.
			throw new AppException(AppException.ErrorType.IO, e.getMessage());
		}
	}
}
