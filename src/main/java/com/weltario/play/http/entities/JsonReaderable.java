/*
 * Entities implementing this fill themselves from an android.util.JsonReader, failing with
 * AppException.
 */
package com.weltario.play.http.entities;

import android.util.JsonReader;

import com.weltario.play.http.error.AppException;

public interface JsonReaderable
{
	public void readFromJson(JsonReader reader) throws AppException;
}
