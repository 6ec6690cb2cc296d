/*
 * Exception for the HTTP layer carrying an error category and, for server replies, a status code
 * and response message.
 */
package com.weltario.play.http.error;

public class AppException extends Exception
{
	public enum ErrorType
	{
		/**
		 * 操作被取消
		 */
		CANCEL,
		/**
		 * 超时
		 */
		TIMEOUT,
		/**
		 * 服务器错误
		 */
		SERVER,
		/**
		 * json解析错误
		 */
		JSON,
		/**
		 * io错误
		 */
		IO,
		/**
		 * 文件不存在
		 */
		FILE_NOT_FOUND,
		/**
		 * 上传文件
		 */
		UPLOAD,
		/**
		 * 自己手动给与的错误
		 */
		MANUAL
	}

	public ErrorType type = ErrorType.SERVER;
	public int statusCode;
	public String responseMessage;

	public AppException(int statusCode, String responseMessage)
	{
		super(responseMessage);
		this.statusCode = statusCode;
		this.responseMessage = responseMessage;
	}

	/**
	 * Leaves statusCode 0 and responseMessage null; the status-code constructor keeps type SERVER.
	 */
	public AppException(ErrorType type, String msg)
	{
		super(msg);
		this.type = type;
	}
}
