package com.dravinex.gamesdk.callback;

/** The game's callback: a result code (0 for success), its description and the result. */
public interface IResponse<T> {
	void onResponse(int resultCode, String resultDesc, T result);
}
