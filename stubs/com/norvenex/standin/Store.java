/* Part of the stand-in server (see StandInServer): its data, in memory, seeded from seed.json. */
package com.norvenex.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norvenex.zhongchou.entity.URLs;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Store {
	private final JsonObject tables;
	/** Uploaded and seeded pictures by their address ("/upload/..."). */
	final Map<String, byte[]> files = new java.util.concurrent.ConcurrentHashMap<String, byte[]>();
	private long nextId = 1;

	Store(JsonObject seed) {
		tables = seed;
	}

	/** Adds the rows of an area's own data file (a JSON object of tables, beside this class) to the tables. */
	public synchronized void load(String resource) {
		JsonObject seed = JsonParser.parseReader(new InputStreamReader(
				Store.class.getResourceAsStream(resource), StandardCharsets.UTF_8)).getAsJsonObject();
		for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
			table(e.getKey()).addAll(e.getValue().getAsJsonArray());
		}
	}

	/**
	 * A plain picture, one solid colour made from its address, for each picture the seed data names: a catalogue
	 * book's under URLs.BOOK_COVER_HOST and a copy's under URLs.BOOK_COVER_HOST_USER, where the app asks for them.
	 */
	synchronized void makePictures() {
		for (Map.Entry<String, JsonElement> e : tables.entrySet()) {
			makePictures(e.getValue(), e.getKey().equals("books") ? URLs.BOOK_COVER_HOST
					: e.getKey().equals("bookusers") ? URLs.BOOK_COVER_HOST_USER : "");
		}
	}

	private void makePictures(JsonElement e, String folder) {
		if (e.isJsonPrimitive() && e.getAsString().matches("/[\\w/.-]+\\.(jpg|png)")) {
			int c = (folder + e.getAsString()).hashCode();
			files.put(folder + e.getAsString(), StandInServer.bmp(64, 48, (x, y) -> true,
					"" + (char) (c & 0x7f) + (char) (c >> 8 & 0x7f) + (char) (c >> 16 & 0x7f)).getBytes(StandardCharsets.ISO_8859_1));
		} else if (e.isJsonArray()) {
			for (JsonElement x : e.getAsJsonArray()) {
				makePictures(x, folder);
			}
		} else if (e.isJsonObject()) {
			for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) {
				makePictures(x.getValue(), folder);
			}
		}
	}

	/** The rows of a table (created empty when absent); callers synchronize on the store when they change rows. */
	public synchronized JsonArray table(String name) {
		if (!tables.has(name)) {
			tables.add(name, new JsonArray());
		}
		return tables.getAsJsonArray(name);
	}

	public synchronized JsonObject findOne(String table, String field, String value) {
		for (JsonObject row : find(table, field, value)) {
			return row;
		}
		return null;
	}

	public synchronized List<JsonObject> find(String table, String field, String value) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement e : table(table)) {
			JsonObject row = e.getAsJsonObject();
			if (row.has(field) && !row.get(field).isJsonNull() && value != null
					&& value.equals(row.get(field).getAsString())) {
				out.add(row);
			}
		}
		return out;
	}

	/** The rows of a table, as a list. */
	public synchronized List<JsonObject> rows(String table) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement e : table(table)) {
			out.add(e.getAsJsonObject());
		}
		return out;
	}

	/** Adds a row with a new 24-digit hex "Id" (the form the app's ids take). */
	public synchronized JsonObject insert(String table, JsonObject row) {
		row.addProperty("Id", newId());
		table(table).add(row);
		return row;
	}

	public synchronized boolean remove(String table, JsonObject row) {
		return table(table).remove(row);
	}

	public synchronized String newId() {
		return String.format("5f0000000000000000%06x", nextId++);
	}

	/** A field of a row as text; "" when the row or the field is missing or null. */
	static String str(JsonObject o, String field) {
		return o != null && o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : "";
	}

	static long lng(JsonObject o, String field) {
		return o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsLong() : 0;
	}

	/** A time field in seconds (the app's StringUtils reads seconds; one in milliseconds is turned into seconds). */
	static long seconds(JsonObject o, String field) {
		long t = lng(o, field);
		return t > 100000000000L ? t / 1000 : t;
	}

	/** Sets string fields of a row from request parameters, where given. */
	public synchronized void copy(JsonObject row, Map<String, String> params, String... fields) {
		for (String f : fields) {
			if (params.containsKey(f)) {
				row.addProperty(f, params.get(f));
			}
		}
	}
}
