/* Stand-in for xUtils 2 (com.lidroid.xutils, not served): only the members this app calls. */
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Parameters of one request. Query-string parameters go on the URL for every method; body
 * parameters are sent for POST/PUT/DELETE, form-urlencoded, or multipart/form-data once a
 * File was added. Text is UTF-8.
 */
public class RequestParams {

	/** A name with either a text value or a file. */
	static final class Param {
		final String name;
		final String value;
		final File file;

		Param(String name, String value, File file) {
			this.name = name;
			this.value = value;
			this.file = file;
		}
	}

	final List<Param> queryParams = new ArrayList<Param>();
	final List<Param> bodyParams = new ArrayList<Param>();

	public void addQueryStringParameter(String name, String value) {
		queryParams.add(new Param(name, value, null));
	}

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new Param(name, value, null));
	}

	public void addBodyParameter(String name, File file) {
		bodyParams.add(new Param(name, null, file));
	}

	boolean hasFile() {
		for (Param p : bodyParams) {
			if (p.file != null) {
				return true;
			}
		}
		return false;
	}
}
