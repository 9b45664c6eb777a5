/* Stand-in for xUtils 2 (com.lidroid.xutils, not served): only the members this app calls. */
package com.lidroid.xutils.exception;

/** A failed request: a non-2xx reply (its status code) or an I/O error (code 0). */
public class HttpException extends Exception {

	private final int exceptionCode;

	public HttpException(int exceptionCode, String msg) {
		super(msg);
		this.exceptionCode = exceptionCode;
	}

	public HttpException(Throwable cause) {
		super(cause.getMessage(), cause);
		this.exceptionCode = 0;
	}

	public int getExceptionCode() {
		return exceptionCode;
	}
}
