/* Stand-in for xUtils 2 (com.lidroid.xutils, not served): only the members this app calls. */
package com.lidroid.xutils.http;

import java.util.ArrayList;
import java.util.List;

/**
 * Parameters of one request. Query-string parameters go on the URL for every method; body
 * parameters are sent for POST/PUT/DELETE, form-urlencoded. Text is UTF-8.
 */
public class RequestParams {

	static final class Param {
		final String name;
		final String value;

		Param(String name, String value) {
			this.name = name;
			this.value = value;
		}
	}

	final List<Param> queryParams = new ArrayList<Param>();
	final List<Param> bodyParams = new ArrayList<Param>();

	public void addQueryStringParameter(String name, String value) {
		queryParams.add(new Param(name, value));
	}

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new Param(name, value));
	}
}
