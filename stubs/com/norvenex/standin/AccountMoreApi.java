/*
 * Part of the stand-in server (see StandInServer): the further account calls — forgotten password, bind phone, the
 * picture captcha, profile details needed to earn, profile photos and picture upload, and the third-party
 * sign-in, which can't be had here. SMS codes go into the "smscodes" table that AccountApi checks.
 */
package com.norvenex.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norvenex.zhongchou.entity.URLs;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Random;

import static com.norvenex.standin.Store.str;

class AccountMoreApi {
	private static final Random random = new Random();

	static void register(final StandInServer s) {
		final Store store = s.store;
		// 忘记密码：给已注册的手机号发验证码，凭验证码换一个 randcode，凭 randcode 设新密码
		s.route("POST /appapi/user/forgetpass/sendsms", r -> {
			if (store.findOne("users", "tel", r.get("tel")) == null) {
				return StandInServer.error(-1, "该手机号尚未注册");
			}
			issueSmsCode(store, r.get("tel"));
			return StandInServer.ok(null);
		});
		s.route("POST /appapi/user/forgetpass/telvalid", r -> {
			synchronized (store) {
				if (!AccountApi.smsCodeMatches(store, r.get("tel"), r.get("smscode"))) {
					return StandInServer.error(-1, "验证码错误");
				}
				JsonObject row = row(store, "randcodes", "tel", r.get("tel"));
				row.addProperty("randcode", Long.toHexString(random.nextLong()));
				JsonObject data = new JsonObject();
				data.add("randcode", row.get("randcode"));
				return StandInServer.ok(data);
			}
		});
		s.route("POST /appapi/user/forgetpass", r -> {
			synchronized (store) {
				JsonObject row = store.findOne("randcodes", "tel", r.get("tel"));
				JsonObject user = store.findOne("users", "tel", r.get("tel"));
				if (row == null || user == null || !row.get("randcode").getAsString().equals(r.get("randcode"))) {
					return StandInServer.error(-1, "验证已过期，请重新获取验证码");
				}
				store.remove("randcodes", row);
				user.addProperty("password", r.get("password"));
				return StandInServer.ok(null);
			}
		});
		// 图形验证码：四位数字按 phoneid 记在 vercodes 表里
		s.route("GET /vercode", r -> {
			String code = String.format("%04d", random.nextInt(10000));
			synchronized (store) {
				row(store, "vercodes", "phoneid", r.get("phoneid")).addProperty("code", code);
			}
			return new StandInServer.Page(captchaBmp(code));
		});
		s.route("POST /appapi/user/telbind", r -> {
			if (r.user == null) {
				return StandInServer.error(-1, "请先登录");
			}
			synchronized (store) {
				if (!AccountApi.smsCodeMatches(store, r.get("tel"), r.get("randstr"))) {
					return StandInServer.error(-1, "验证码错误");
				}
				JsonObject other = store.findOne("users", "tel", r.get("tel"));
				if (other != null && other != r.user) {
					return StandInServer.error(-1, "该手机号已绑定其他账号");
				}
				r.user.addProperty("tel", r.get("tel"));
				r.user.addProperty("telvalid", true);
				JsonObject data = AccountApi.publicView(r.user);
				data.add("token", r.user.get("token"));
				data.addProperty("Combined", false);
				return StandInServer.ok(data);
			}
		});
		// 赚钱前要填的资料：性别、生日（yyyy-MM-dd）、月收入
		s.route("POST /appapi/user/attribute", r -> {
			if (r.user == null) {
				return StandInServer.error(-1, "请先登录");
			}
			synchronized (store) {
				store.copy(r.user, r.params, "sex", "income");
				r.user.addProperty("birthday", birthday(r.get("birthday")));
				r.user.addProperty("isset_attribute", true);
			}
			return StandInServer.ok(null);
		});
		// 上传图片（multipart，字段 file）：回复图片的相对地址（图书图片只回文件名）
		s.route("POST /appapi/upload/image", r -> {
			if (!r.files.containsKey("file")) {
				return StandInServer.error(-1, "没有上传文件");
			}
			JsonObject image = new JsonObject();
			image.addProperty("userid", r.userId());
			image.addProperty("key", r.get("key"));
			image.addProperty("size", r.files.get("file").length);
			store.insert("images", image);
			String name = "/" + image.get("Id").getAsString() + ".jpg";
			boolean book = r.get("key").equals("book"); // the app joins a book picture's name to URLs.BOOK_COVER_HOST_USER
			image.addProperty("uri", book ? name : "/upload/" + (r.get("key").isEmpty() ? "image" : r.get("key")) + name);
			store.files.put(book ? URLs.BOOK_COVER_HOST_USER + name : image.get("uri").getAsString(), r.files.get("file"));
			return StandInServer.ok(image.get("uri"));
		});
		// 头像（相册）：POST 加一张（setDefPhoto 时设为头像），PUT 设头像和顺序，DELETE 删一张
		s.route("POST /appapi/user/photo", r -> {
			if (r.user == null) {
				return StandInServer.error(-1, "请先登录");
			}
			synchronized (store) {
				photos(r.user).add(r.get("uri"));
				if ("true".equals(r.get("setDefPhoto"))) {
					r.user.addProperty("photo", r.get("uri"));
				}
			}
			JsonObject data = new JsonObject();
			data.addProperty("uri", r.get("uri"));
			data.addProperty("UrlClientPhoto", r.get("uri"));
			return StandInServer.ok(data);
		});
		s.route("PUT /appapi/user/photo", r -> {
			if (r.user == null) {
				return StandInServer.error(-1, "请先登录");
			}
			synchronized (store) {
				JsonArray photos = new JsonArray();
				for (String uri : r.get("uriorders").split(",")) {
					if (!uri.isEmpty()) {
						photos.add(uri);
					}
				}
				r.user.add("photos", photos);
				r.user.addProperty("photo", r.get("uri"));
			}
			return StandInServer.ok(null);
		});
		s.route("DELETE /appapi/user/photo", r -> {
			if (r.user == null) {
				return StandInServer.error(-1, "请先登录");
			}
			synchronized (store) {
				JsonArray photos = photos(r.user);
				for (JsonElement e : photos) {
					if (e.getAsString().equals(r.get("uri"))) {
						photos.remove(e);
						break;
					}
				}
				if (r.get("uri").equals(str(r.user, "photo"))) {
					r.user.addProperty("photo", photos.size() > 0 ? photos.get(0).getAsString() : "");
				}
			}
			return StandInServer.ok(null);
		});
		s.route("POST /appapi/login/oauth", r -> StandInServer.error(-1, "第三方登录在此不可用"));
	}

	/** An SMS code for the number, kept where AccountApi.smsCodeMatches looks (the SMS itself can't be sent). */
	static void issueSmsCode(Store store, String tel) {
		String code = String.format("%06d", random.nextInt(1000000));
		synchronized (store) {
			row(store, "smscodes", "tel", tel).addProperty("code", code);
		}
		System.out.println("[stand-in server] SMS code for " + tel + ": " + code);
	}

	/** A birthday as the app keeps it, in epoch seconds: from "yyyy-MM-dd" or a number; 0 when empty. */
	static long birthday(String value) {
		if (value.isEmpty()) {
			return 0;
		}
		if (value.matches("\\d+")) {
			return Long.parseLong(value);
		}
		try {
			return new SimpleDateFormat("yyyy-MM-dd").parse(value).getTime() / 1000;
		} catch (ParseException e) {
			throw new IllegalArgumentException("birthday " + value);
		}
	}

	private static JsonObject row(Store store, String table, String field, String value) {
		JsonObject row = store.findOne(table, field, value);
		if (row == null) {
			row = new JsonObject();
			row.addProperty(field, value);
			store.table(table).add(row);
		}
		return row;
	}

	private static JsonArray photos(JsonObject user) {
		if (!user.has("photos")) {
			user.add("photos", new JsonArray());
		}
		return user.getAsJsonArray("photos");
	}

	/** The captcha picture, a BMP: dark red seven-segment digits on grey, 100 x 40. */
	static String captchaBmp(String code) {
		int w = 100, h = 40;
		String[] digits = { "abcdef", "bc", "abdeg", "abcdg", "bcfg", "acdfg", "acdefg", "abc", "abcdefg", "abcdfg" };
		int[][] segments = { { 3, 0, 17, 3 }, { 15, 2, 18, 15 }, { 15, 15, 18, 28 }, { 3, 26, 17, 29 },
				{ 0, 15, 3, 28 }, { 0, 2, 3, 15 }, { 3, 13, 17, 16 } }; // a..g: x1, y1, x2, y2 in a 18 x 29 cell
		boolean[][] on = new boolean[h][w];
		for (int i = 0; i < code.length(); i++) {
			for (char seg : digits[code.charAt(i) - '0'].toCharArray()) {
				int[] r = segments[seg - 'a'];
				for (int y = 5 + r[1]; y < 5 + r[3]; y++) {
					for (int x = 12 + i * 22 + r[0]; x < 12 + i * 22 + r[2]; x++) {
						on[y][x] = true;
					}
				}
			}
		}
		return StandInServer.bmp(w, h, (x, y) -> on[y][x], "\0\0\u0060");
	}
}
