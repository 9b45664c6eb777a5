/* Stand-in for xUtils 2 (com.lidroid.xutils, not served): only the members this app calls. */
package com.lidroid.xutils.exception;

/** A failed request: a non-2xx reply or an I/O error. */
public class HttpException extends Exception {

	public HttpException(String msg) {
		super(msg);
	}

	public HttpException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
