/* Part of the stand-in server (see StandInServer): one request, its parameters decoded by the app's protocol. */
package com.norvenex.standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Request {
	public final String method;
	public final String path;
	/** Plain query/form fields merged with the map in "_data". */
	public final Map<String, String> params = new HashMap<String, String>();
	/** Uploaded files by field name. */
	public final Map<String, byte[]> files = new HashMap<String, byte[]>();
	public final String token;
	/** The user the token belongs to, or null. */
	public final JsonObject user;

	Request(StandInServer server, String method, String path, String rawQuery, String contentType, byte[] body) {
		this.method = method;
		this.path = path;
		parseForm(rawQuery);
		if (contentType != null && contentType.startsWith("multipart/form-data")) {
			parseMultipart(contentType.substring(contentType.indexOf("boundary=") + 9), body);
		} else if (body.length > 0) {
			parseForm(new String(body, StandardCharsets.UTF_8));
		}
		String data = params.remove("_data");
		if (data != null && !data.isEmpty()) {
			Map<String, String> map = new Gson().fromJson(new String(Base64.getMimeDecoder().decode(data), StandardCharsets.UTF_8),
					new TypeToken<Map<String, String>>() {}.getType());
			params.putAll(map);
		}
		String t = params.remove("token");
		token = t == null ? "" : t;
		user = token.isEmpty() ? null : server.store.findOne("users", "token", token);
	}

	public String get(String name) {
		String v = params.get(name);
		return v == null ? "" : v;
	}

	public int getInt(String name, int def) {
		try {
			return Integer.parseInt(get(name));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** A number parameter; 0 when absent or not a number. */
	public double getDouble(String name) {
		try {
			return Double.parseDouble(get(name));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Page "page" (from 1; 0 is taken as 1) of "pagesize" (10) rows. */
	public <T> List<T> page(List<T> rows) {
		int size = getInt("pagesize", 10);
		int from = (Math.max(1, getInt("page", 1)) - 1) * size;
		List<T> out = new ArrayList<T>();
		for (int i = Math.max(0, from); i < rows.size() && i < from + size; i++) {
			out.add(rows.get(i));
		}
		return out;
	}

	/** The caller's user id: the signed-in user, else the "userid" parameter. */
	public String userId() {
		return user != null ? user.get("Id").getAsString() : get("userid");
	}

	private void parseForm(String s) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(StandInServer.urlDecode(pair.substring(0, eq)), StandInServer.urlDecode(pair.substring(eq + 1)));
			}
		}
	}

	private void parseMultipart(String boundary, byte[] body) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split("--" + boundary)) {
			int headerEnd = part.indexOf("\r\n\r\n");
			if (headerEnd < 0) {
				continue;
			}
			String headers = part.substring(0, headerEnd);
			String value = part.substring(headerEnd + 4, Math.max(headerEnd + 4, part.length() - 2));
			int n = headers.indexOf("name=\"");
			if (n < 0) {
				continue;
			}
			String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
			if (headers.contains("filename=")) {
				files.put(name, value.getBytes(StandardCharsets.ISO_8859_1));
			} else {
				params.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
	}
}
