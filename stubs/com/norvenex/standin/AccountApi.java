/* Part of the stand-in server (see StandInServer): accounts — SMS codes, register, login, user info, version. */
package com.norvenex.standin;

import com.google.gson.JsonObject;

import java.util.UUID;

class AccountApi {
	static void register(final StandInServer s) {
		final Store store = s.store;
		// 短信验证码：真实短信发不出去，验证码记在 smscodes 表里并打印出来（AccountMoreApi.issueSmsCode）
		s.route("POST /appapi/sendsms", r -> {
			if (!r.get("tel").matches("1\\d{10}")) {
				return StandInServer.error(-1, "手机号码格式不正确");
			}
			if (r.params.containsKey("vercode") // 绑定手机带着图形验证码：要和发给这台设备（phoneid）的一样
					&& !r.get("vercode").equals(Store.str(store.findOne("vercodes", "phoneid", r.get("phoneid")), "code"))) {
				return StandInServer.error(-1, "图形验证码错误");
			}
			AccountMoreApi.issueSmsCode(store, r.get("tel"));
			return StandInServer.ok(null);
		});
		s.route("GET /appapi/user/exists", r -> {
			JsonObject ret = new JsonObject();
			ret.addProperty("ret", store.findOne("users", "tel", r.get("tel")) != null);
			return StandInServer.ok(ret);
		});
		s.route("GET /appapi/nickname/check", r -> {
			if (r.get("nickname").trim().isEmpty()) {
				return StandInServer.error(-1, "昵称不能为空");
			}
			return store.findOne("users", "nickname", r.get("nickname")) == null ? StandInServer.ok(null)
					: StandInServer.error(-1, "该昵称已被使用");
		});
		s.route("POST /appapi/register", r -> {
			synchronized (store) {
				if (!smsCodeMatches(store, r.get("tel"), r.get("smscode"))) {
					return StandInServer.error(-1, "验证码错误");
				}
				if (store.findOne("users", "tel", r.get("tel")) != null) {
					return StandInServer.error(-1, "该手机号已经被注册");
				}
				JsonObject user = new JsonObject();
				store.copy(user, r.params, "tel", "nickname", "password", "phoneid", "alias");
				user.addProperty("username", r.get("tel"));
				user.addProperty("telvalid", true);
				JsonObject money = new JsonObject();
				money.addProperty("remain", 0f);
				user.add("money", money);
				user.addProperty("score", 0f);
				complete(store, user);
				store.insert("users", user);
				return StandInServer.ok(signIn(user));
			}
		});
		s.route("POST /appapi/login", r -> {
			synchronized (store) {
				JsonObject user = store.findOne("users", "tel", r.get("tel"));
				if (user == null || !r.get("password").equals(user.get("password").getAsString())) {
					return StandInServer.error(-1, "手机号或密码错误");
				}
				store.copy(user, r.params, "phoneid", "alias");
				return StandInServer.ok(signIn(user));
			}
		});
		s.route("POST /appapi/relogin", r -> {
			synchronized (store) {
				JsonObject user = store.findOne("users", "Id", r.get("uid"));
				if (user == null || !user.has("reloginKey") || !r.get("key").equals(user.get("reloginKey").getAsString())) {
					return StandInServer.error(-1, "请重新登录");
				}
				user.remove("reloginKey");
				return StandInServer.ok(signIn(user));
			}
		});
		s.route("POST /appapi/logout", r -> {
			synchronized (store) {
				if (r.user != null) {
					r.user.remove("token");
				}
			}
			return StandInServer.ok(null);
		});
		s.route("GET /appapi/user", r -> {
			JsonObject user = store.findOne("users", "Id", r.get("userid").isEmpty() ? r.userId() : r.get("userid"));
			return user == null ? StandInServer.error(-1, "用户不存在") : StandInServer.ok(publicView(user));
		});
		s.route("PUT /appapi/user", r -> {
			if (r.user == null) {
				return StandInServer.error(-1, "请先登录");
			}
			synchronized (store) {
				store.copy(r.user, r.params, "nickname", "sex", "realname", "email", "qq", "profile", "education", "homepage");
				if (r.params.containsKey("birthday")) {
					r.user.addProperty("birthday", AccountMoreApi.birthday(r.get("birthday")));
				}
			}
			return StandInServer.ok(publicView(r.user));
		});
		s.route("GET /appapi/version", r -> StandInServer.ok(store.table("version").get(0)));
	}

	/** Gives a user the profile fields the app reads (empty where missing) and a 小水滴号 (number), the next free one. */
	static void complete(Store store, JsonObject user) {
		for (String f : new String[] { "sex", "qq", "profile", "homepage", "email", "education", "photo" }) {
			if (!user.has(f)) {
				user.addProperty(f, "");
			}
		}
		if (!user.has("number")) {
			long number = 10000;
			for (JsonObject u : store.rows("users")) {
				number = Math.max(number, Store.lng(u, "number"));
			}
			user.addProperty("number", number + 1);
		}
	}

	static boolean smsCodeMatches(Store store, String tel, String code) {
		JsonObject row = store.findOne("smscodes", "tel", tel);
		return row != null && !code.isEmpty() && code.equals(row.get("code").getAsString());
	}

	/** A new token and ticket for the user; the reply's data {Id, token, ticket, ...}. */
	private static JsonObject signIn(JsonObject user) {
		user.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
		user.addProperty("ticket", UUID.randomUUID().toString().replace("-", ""));
		JsonObject data = publicView(user);
		data.addProperty("token", user.get("token").getAsString());
		data.addProperty("ticket", user.get("ticket").getAsString());
		return data;
	}

	/** The user as others may see it: no password, token or ticket. */
	static JsonObject publicView(JsonObject user) {
		JsonObject o = user.deepCopy();
		o.remove("password");
		o.remove("token");
		o.remove("ticket");
		o.remove("reloginKey");
		if (!o.has("Enterprise")) { // 没有商务号的用户：空的商务号信息
			JsonObject enterprise = new JsonObject();
			enterprise.addProperty("Id", "");
			enterprise.addProperty("Name", "");
			enterprise.addProperty("Verified", false);
			o.add("Enterprise", enterprise);
		}
		return o;
	}
}
