/*
 * Part of the stand-in server (see StandInServer): contacts — who follows whom ("listens" {userid, listenUserid}),
 * friends (two users who follow each other), fans, the business pages a user follows (HomeApi's enterpriselisten),
 * user search (module=user through BookApi.SEARCHES) and another user's profile. A user row keeps its counts
 * FriendCount and ListenCount (fans). Seed rows: contacts.json.
 */
package com.norvenex.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norvenex.zhongchou.views.sort.CharacterParser;

import java.util.ArrayList;
import java.util.List;

import static com.norvenex.standin.Store.lng;
import static com.norvenex.standin.Store.seconds;
import static com.norvenex.standin.Store.str;

class ContactApi {

	static void register(final StandInServer s) {
		final Store store = s.store;
		store.load("contacts.json");

		// 好友（相互关注）：整个列表一次给出
		s.route("GET /appapi/chat/contact", r -> {
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (String id : following(store, r.userId())) {
				if (follows(store, id, r.userId())) {
					out.add(person(store, id));
				}
			}
			return StandInServer.ok(out);
		});
		// 加好友即关注对方；删除好友即不再关注对方
		s.route("POST /appapi/chat/contact", r -> listen(store, r, r.get("contactid"), true));
		s.route("DELETE /appapi/chat/contact", r -> listen(store, r, r.get("contactid"), false));

		s.route("GET /appapi/user/listen", r -> StandInServer.ok(people(store, following(store, r.userId()), r)));
		s.route("POST /appapi/user/listen", r -> listen(store, r, r.get("listenUserid"), true));
		s.route("DELETE /appapi/user/listen", r -> listen(store, r, r.get("listenUserid"), false));
		s.route("GET /appapi/user/belisten", r -> {
			List<String> fans = new ArrayList<String>();
			for (JsonObject l : store.find("listens", "listenUserid", r.userId())) {
				fans.add(0, str(l, "userid"));
			}
			return StandInServer.ok(people(store, fans, r));
		});
		s.route("GET /appapi/user/isListen", r -> {
			JsonObject data = new JsonObject();
			boolean listen = follows(store, r.userId(), r.get("listenUserid"));
			data.addProperty("ret", listen);
			data.addProperty("listen", listen);
			data.addProperty("contact", listen && follows(store, r.get("listenUserid"), r.userId()));
			data.addProperty("withchat", false);
			return StandInServer.ok(data);
		});

		// 关注的商务号
		s.route("GET /appapi/enterprise/listen", r -> {
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (JsonObject l : store.find("enterpriselisten", "userid", r.userId())) {
				JsonObject e = store.findOne("enterprises", "Id", str(l, "enterpriseid"));
				if (e != null) {
					out.add(0, e);
				}
			}
			return StandInServer.ok(r.page(out));
		});

		BookApi.SEARCHES.put("user", r -> {
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (JsonElement e : store.table("users")) {
				JsonObject u = e.getAsJsonObject();
				if (!r.get("keyword").isEmpty() && (str(u, "nickname").contains(r.get("keyword")) || str(u, "tel").equals(r.get("keyword")))) {
					out.add(person(store, str(u, "Id")));
				}
			}
			return out;
		});

		// 他人主页
		s.route("GET /appapi/guest/userinfo", r -> {
			JsonObject u = store.findOne("users", "Id", r.get("id"));
			if (u == null) {
				return StandInServer.error(-1, "用户不存在");
			}
			JsonObject o = AccountApi.publicView(u);
			o.remove("tel");
			o.remove("money");
			o.addProperty("birthday", seconds(u, "birthday"));
			if (!o.has("photos")) {
				o.add("photos", new JsonArray());
			}
			if (u.has("loc")) {
				o.add("loc", latLng(u.getAsJsonArray("loc")));
			}
			JsonObject enterprise = new JsonObject();
			enterprise.addProperty("Name", "");
			o.add("Enterprise", enterprise);
			JsonObject counting = new JsonObject();
			List<JsonObject> talks = store.find("talks", "userid", r.get("id"));
			counting.addProperty("TalkCount", talks.size());
			int books = 0;
			for (JsonObject copy : store.find("bookusers", "ownerid", r.get("id"))) {
				books += str(copy, "issold").equals("true") ? 0 : 1;
			}
			counting.addProperty("BookCount", books);
			o.add("counting", counting);
			if (!talks.isEmpty()) {
				o.add("lastTalk", talks.get(talks.size() - 1));
			}
			return StandInServer.ok(o);
		});
	}

	/** Starts or ends my following of another user; the two users' counts follow. */
	private static JsonObject listen(Store store, Request r, String other, boolean on) {
		if (r.user == null) {
			return StandInServer.error(-1, "请先登录");
		}
		if (store.findOne("users", "Id", other) == null) {
			return StandInServer.error(-1, "用户不存在");
		}
		if (other.equals(r.userId())) {
			return StandInServer.error(-1, "不能关注自己");
		}
		synchronized (store) {
			JsonObject found = null;
			for (JsonObject l : store.find("listens", "userid", r.userId())) {
				if (str(l, "listenUserid").equals(other)) {
					found = l;
				}
			}
			if (on && found != null) {
				return StandInServer.error(-1, "已经关注过了");
			}
			if (!on && found == null) {
				return StandInServer.error(-1, "没有关注该用户");
			}
			if (on) {
				JsonObject l = new JsonObject();
				l.addProperty("userid", r.userId());
				l.addProperty("listenUserid", other);
				store.insert("listens", l);
			} else {
				store.remove("listens", found);
			}
			count(store, r.userId());
			count(store, other);
		}
		return StandInServer.ok(null);
	}

	private static void count(Store store, String id) {
		int friends = 0;
		for (String other : following(store, id)) {
			friends += follows(store, other, id) ? 1 : 0;
		}
		JsonObject u = store.findOne("users", "Id", id);
		u.addProperty("FriendCount", friends);
		u.addProperty("ListenCount", store.find("listens", "listenUserid", id).size());
	}

	/** The users a user follows, the latest first. */
	private static List<String> following(Store store, String id) {
		List<String> out = new ArrayList<String>();
		for (JsonObject l : store.find("listens", "userid", id)) {
			out.add(0, str(l, "listenUserid"));
		}
		return out;
	}

	private static boolean follows(Store store, String id, String other) {
		return following(store, id).contains(other);
	}

	private static List<JsonObject> people(Store store, List<String> ids, Request r) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (String id : ids) {
			JsonObject p = person(store, id);
			if (p != null) {
				out.add(p);
			}
		}
		return r.page(out);
	}

	/** A user as a list row: entity.NearUser (Id, Username, ...) and entity.Contacts (nickname, phone, pinyin). */
	private static JsonObject person(Store store, String id) {
		JsonObject u = store.findOne("users", "Id", id);
		if (u == null) {
			return null;
		}
		JsonObject o = nearUser(u);
		o.addProperty("nickname", str(u, "nickname"));
		o.addProperty("phone", str(u, "tel"));
		o.addProperty("pinyin", CharacterParser.getInstance().getSelling(str(u, "nickname")));
		return o;
	}

	/** A user as entity.NearUser. */
	static JsonObject nearUser(JsonObject u) {
		JsonObject o = new JsonObject();
		o.addProperty("Id", str(u, "Id"));
		o.addProperty("Username", str(u, "nickname"));
		o.addProperty("Sex", str(u, "sex"));
		o.addProperty("Birthday", seconds(u, "birthday"));
		o.addProperty("Profile", str(u, "profile"));
		o.addProperty("Addtime", lng(u, "activetime"));
		if (u.has("loc")) {
			o.add("Loc", latLng(u.getAsJsonArray("loc")));
		}
		return o;
	}

	/** Users keep [lng, lat]; the app reads [lat, lng]. */
	private static JsonArray latLng(JsonArray loc) {
		JsonArray out = new JsonArray();
		out.add(loc.get(1));
		out.add(loc.get(0));
		return out;
	}
}
