package com.weltario.play.http.itf;

import com.weltario.play.http.error.AppException;

/**
 * Returning false leaves the exception for the caller to handle itself.
 */
public interface OnGlobalExceptionListener
{
	/**
	 * Indicates if the AppException has been globally handled
	 * 
	 * @param e
	 *            the AppException
	 * @return true if the app handled this exception
	 */
	public boolean handleException(AppException e);
}
