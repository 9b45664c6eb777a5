/*
 * Stand-in for the app's server (URLs.HOST, /appapi/...), which can't be had: a small HTTP server on 127.0.0.1
 * with its data in memory, seeded from seed.json beside this class. It speaks the app's own protocol
 * (utils.Tools): the request's parameters come as Base64 JSON in "_data" plus "token"; the reply is JSON
 * {code, msg, data} XORed with the request's token and Base64-encoded. Each area adds its routes (AccountApi, ...).
 */
package com.norvenex.standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norvenex.zhongchou.entity.URLs;
import com.norvenex.zhongchou.utils.StringUtils;
import com.norvenex.zhongchou.utils.Tools;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.BiPredicate;

public class StandInServer {
	/** The system property URLs.HOST is read from. */
	public static final String HOST_PROPERTY = "zhongchou.host";

	public interface Handler {
		Object handle(Request request);
	}

	private static StandInServer instance;

	public final Store store;
	private final Map<String, Handler> routes = new HashMap<String, Handler>();
	private HttpServer server;

	private StandInServer() {
		store = new Store(JsonParser.parseReader(new InputStreamReader(
				StandInServer.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)).getAsJsonObject());
		AccountApi.register(this);
		ImApi.register(this);
		AccountMoreApi.register(this);
		HomeApi.register(this);
		ScoreApi.register(this);
		BookApi.register(this);
		FindApi.register(this);
		MeApi.register(this);
		ScanApi.register(this);
		ContactApi.register(this);
		SkillApi.register(this);
		YunxinApi.register(this);
		for (JsonObject user : store.rows("users")) {
			AccountApi.complete(store, user);
		}
	}

	/**
	 * Starts the server (once per class loader) and points URLs.HOST at it: call it before URLs is loaded.
	 * Returns its base URL.
	 */
	public static synchronized String start() throws IOException {
		if (instance != null) {
			return "http://127.0.0.1:" + instance.server.getAddress().getPort();
		}
		instance = new StandInServer();
		instance.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		instance.server.setExecutor(Executors.newFixedThreadPool(4));
		instance.server.createContext("/", instance::serve);
		instance.server.start();
		String host = "http://127.0.0.1:" + instance.server.getAddress().getPort();
		System.setProperty(HOST_PROPERTY, host);
		instance.store.makePictures(); // after the host is set: the book folders come from URLs
		return host;
	}

	public static StandInServer get() {
		return instance;
	}

	/** A route: "POST /appapi/login"; the path is matched without its trailing slash. */
	public void route(String methodAndPath, Handler handler) {
		routes.put(methodAndPath, handler);
	}

	private void serve(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getPath();
		while (path.length() > 1 && path.endsWith("/")) {
			path = path.substring(0, path.length() - 1);
		}
		byte[] out;
		int status = 200;
		String type = "text/plain; charset=utf-8";
		try {
			Request request = new Request(this, method, path, exchange.getRequestURI().getRawQuery(),
					exchange.getRequestHeaders().getFirst("Content-Type"), readAll(exchange.getRequestBody()));
			Handler handler = routes.get(method + " " + path);
			byte[] file = picture(path);
			if (handler == null && file != null && "GET".equals(method)) { // an uploaded or seeded picture
				type = "image/jpeg";
				out = file;
			} else if (handler == null) {
				status = 404;
				out = ("no route " + method + " " + path).getBytes(StandardCharsets.UTF_8);
			} else {
				Object reply = handler.handle(request);
				if (reply instanceof Page) {
					type = "text/html; charset=utf-8";
					out = ((Page) reply).html.getBytes(StandardCharsets.UTF_8);
				} else {
					String json = reply instanceof JsonElement ? reply.toString() : new Gson().toJson(reply);
					out = Base64.getEncoder().encode(Tools.xor(json.getBytes(StandardCharsets.UTF_8), request.token));
				}
			}
		} catch (RuntimeException e) {
			status = 500;
			out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, out.length);
		OutputStream os = exchange.getResponseBody();
		os.write(out);
		os.close();
	}

	/**
	 * The picture at an address, as the app asks for it: also under a size prefix (StringUtils.getImgUrl, ImageActivity,
	 * the 100_ thumbnails), and a user's photo at the addresses the app builds from the id (URLs.IMG_TOUXIANG); null
	 * when the address names none.
	 */
	private byte[] picture(String path) {
		String plain = path.replaceFirst("/(100|200|380|480|640)_([^/]+)$", "/$2");
		String id = plain.replaceFirst(".*/(\\w+)\\.jpg$", "$1");
		JsonObject user = store.findOne("users", "Id", id);
		if (user != null && ((host() + plain).equals(URLs.IMG_TOUXIANG + StringUtils.getUserPhotoAddress(id))
				|| (host() + plain).equals(URLs.IMG_TOUXIANG + id + ".jpg"))) {
			plain = Store.str(user, "photo");
		}
		return store.files.get(plain);
	}

	/** The reply {code, msg[, data]}. */
	public static JsonObject reply(int code, String msg, Object data) {
		JsonObject o = new JsonObject();
		o.addProperty("code", code);
		o.addProperty("msg", msg);
		if (data != null) {
			o.add("data", data instanceof JsonElement ? (JsonElement) data : new Gson().toJsonTree(data));
		}
		return o;
	}

	public static JsonObject ok(Object data) {
		return reply(0, "成功", data);
	}

	public static JsonObject error(int code, String msg) {
		return reply(code, msg, null);
	}

	/** An HTML page, for the addresses the app opens in a WebView. */
	public static class Page {
		final String html;

		public Page(String html) {
			this.html = html;
		}
	}

	/** An HTML page with its title as a heading. */
	static Page html(String title, String body) {
		return new Page("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
				+ "content=\"width=device-width\"><title>" + esc(title) + "</title></head><body><h3>" + esc(title) + "</h3>"
				+ body + "</body></html>");
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;").replace("\"", "&quot;");
	}

	/**
	 * A w x h picture as a 24-bit BMP, its "on" pixels in the colour given (blue, green, red) on light grey: every byte
	 * (header included) stays below 0x80, so it goes out unchanged as a Page (UTF-8).
	 */
	static String bmp(int w, int h, BiPredicate<Integer, Integer> on, String colour) {
		StringBuilder b = new StringBuilder("BM");
		int[] header = { 54 + w * 3 * h, 0, 54, 40, w, h, 1 | 24 << 16, 0, 0, 0, 0, 0, 0 };
		for (int v : header) {
			for (int k = 0; k < 4; k++) {
				b.append((char) (v >> 8 * k & 0xFF));
			}
		}
		for (int y = h - 1; y >= 0; y--) { // rows bottom-up
			for (int x = 0; x < w; x++) {
				b.append(on.test(x, y) ? colour : "\u007f\u007f\u007f");
			}
		}
		return b.toString();
	}

	/** This server's address (URLs.HOST). */
	static String host() {
		return System.getProperty(HOST_PROPERTY, "");
	}

	/** The time in seconds, as the app's times are. */
	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			bos.write(buf, 0, n);
		}
		return bos.toByteArray();
	}

	static String urlDecode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}
}
