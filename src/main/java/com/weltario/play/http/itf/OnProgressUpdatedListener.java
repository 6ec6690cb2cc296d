/*
 * Receives a count and the current position each time progress advances.
 */
package com.weltario.play.http.itf;

/**
 * Progress updated listener
 */
public interface OnProgressUpdatedListener
{
	public void onProgressUpdated(int count, int current);
}
