/* Stand-in for xUtils 2 (com.lidroid.xutils, not served): only the members this app calls. */
package com.lidroid.xutils.http.client;

/** Holds the request methods that callers pass to HttpUtils.send. */
public class HttpRequest {

	public enum HttpMethod {
		GET, POST, PUT, DELETE
	}
}
