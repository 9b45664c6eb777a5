/*
 * Part of the stand-in server (see StandInServer): the Find tab — people nearby, posts (talks) with comments and likes,
 * reports, and shuabas (flowads): posted, reviewed by the operator (POST /admin/flowads/review {adsid, pass, reason},
 * the server's own review step, which no app screen calls), paid for (days × the price of the chosen area, taken from
 * the balance) and only then published, liked, commented on or collected (module "flowads" of BookApi's collections).
 * Seed rows: find.json. Times are in seconds; positions of posts are [lat, lng], of users [lng, lat] (as in seed.json).
 */
package com.norvenex.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import static com.norvenex.standin.StandInServer.now;
import static com.norvenex.standin.Store.lng;
import static com.norvenex.standin.Store.seconds;
import static com.norvenex.standin.Store.str;

class FindApi {

	static void register(final StandInServer s) {
		final Store store = s.store;
		store.load("find.json");

		// 附近的人：按请求里的位置由近到远（order=time 时按最近活跃），filter 为 G（男）、M（女）或 G/M
		s.route("GET /appapi/user/near", r -> {
			final double lat = r.getDouble("lat"), lng = r.getDouble("lng");
			List<JsonObject> users = new ArrayList<JsonObject>();
			synchronized (store) {
				for (JsonElement e : store.table("users")) {
					JsonObject u = e.getAsJsonObject();
					String sex = str(u, "sex");
					if (u.has("loc") && (r.get("filter").equals("G/M") || r.get("filter").isEmpty()
							|| sex.equals(r.get("filter").equals("G") ? "男" : "女"))) {
						users.add(u);
					}
				}
			}
			if (r.get("order").equals("time")) {
				users.sort(Comparator.comparingLong((JsonObject u) -> -lng(u, "activetime")));
			} else {
				users.sort(Comparator.comparingDouble((JsonObject u) -> distance(lat, lng,
						u.getAsJsonArray("loc").get(1).getAsDouble(), u.getAsJsonArray("loc").get(0).getAsDouble())));
			}
			JsonArray data = new JsonArray();
			for (JsonObject u : r.page(users)) {
				data.add(ContactApi.nearUser(u));
			}
			return StandInServer.ok(data);
		});
		s.route("POST /appapi/user/loc", r -> {
			JsonObject u = store.findOne("users", "Id", r.userId());
			if (u == null) {
				return StandInServer.error(-1, "用户不存在");
			}
			synchronized (store) {
				JsonArray loc = new JsonArray();
				loc.add(r.getDouble("lng"));
				loc.add(r.getDouble("lat"));
				u.add("loc", loc);
				u.addProperty("activetime", now());
			}
			return StandInServer.ok(null);
		});

		// 动态
		s.route("GET /appapi/user/talk", r -> talkList(store, r, t -> r.get("tagid").isEmpty()
				|| (t.has("tags") && t.getAsJsonArray("tags").toString().contains("\"" + r.get("tagid") + "\""))));
		s.route("GET /appapi/guest/talk", r -> talkList(store, r, t -> str(t, "userid").equals(r.get("id"))));
		s.route("GET /appapi/user/mytalk", r -> r.user == null ? StandInServer.error(-1, "请先登录")
				: talkList(store, r, t -> str(t, "userid").equals(r.userId())));
		s.route("POST /appapi/user/talk", r -> post(store, r, "talks"));
		s.route("DELETE /appapi/user/talk", r -> {
			JsonObject t = store.findOne("talks", "Id", r.get("talkid"));
			if (r.user == null || t == null || !str(t, "userid").equals(r.userId())) {
				return StandInServer.error(-1, "只能删除自己的动态");
			}
			store.remove("talks", t);
			return StandInServer.ok(null);
		});
		s.route("GET /appapi/user/talk/comment", r -> {
			JsonObject t = store.findOne("talks", "Id", r.get("talkid"));
			return t == null ? StandInServer.error(-1, "动态不存在") : StandInServer.ok(talk(store, t, r.userId(), true));
		});
		s.route("POST /appapi/user/talk/comment", r -> comment(store, r, "talks", "talkid", "talk_comments"));
		s.route("POST /appapi/user/talk/like", r -> like(store, r, "talks", "talkid", true));
		s.route("DELETE /appapi/user/talk/like", r -> like(store, r, "talks", "talkid", false));
		s.route("POST /appapi/report", r -> {
			if (r.user == null) {
				return StandInServer.error(-1, "请先登录");
			}
			JsonObject row = new JsonObject();
			row.addProperty("userid", r.userId());
			store.copy(row, r.params, "reportuserid", "reportType");
			store.insert("reports", row);
			return StandInServer.ok(null);
		});

		// 刷吧：发布后待审核；审核通过并付费后才公开
		s.route("GET /appapi/flowads", r -> shuabaList(store, r, a -> published(a) && lng(a, "Endtime") > now()));
		s.route("GET /appapi/myflowads", r -> r.user == null ? StandInServer.error(-1, "请先登录")
				: shuabaList(store, r, a -> str(a, "userid").equals(r.userId())));
		s.route("POST /appapi/flowads", r -> post(store, r, "flowads"));
		s.route("POST /admin/flowads/review", r -> {
			JsonObject a = store.findOne("flowads", "Id", r.get("adsid"));
			if (a == null) {
				return StandInServer.error(-1, "刷吧不存在");
			}
			synchronized (store) {
				a.addProperty("Verified", true);
				a.addProperty("VerifyRes", r.get("pass").equals("true"));
				a.addProperty("RejectReason", r.get("reason"));
			}
			return StandInServer.ok(null);
		});
		s.route("GET /appapi/flowads/conf", r -> StandInServer.ok(store.table("flowads_conf").get(0)));
		s.route("POST /appapi/flowads/pay", r -> {
			JsonObject a = store.findOne("flowads", "Id", r.get("adsid"));
			if (r.user == null || a == null || !str(a, "userid").equals(r.userId())) {
				return StandInServer.error(-1, "刷吧不存在");
			}
			JsonObject conf = store.table("flowads_conf").get(0).getAsJsonObject();
			int area = r.getInt("showarea", 1), days = r.getInt("day", 0);
			int cost = days * conf.get(area == 1 ? "AdsPrice2" : "AdsPrice1").getAsInt();
			synchronized (store) {
				if (!bool(a, "VerifyRes") || bool(a, "HasPay")) {
					return StandInServer.error(-1, bool(a, "HasPay") ? "该刷吧已经支付" : "刷吧尚未通过审核");
				}
				if (days <= 0) {
					return StandInServer.error(-1, "请输入可见天数");
				}
				JsonObject money = r.user.getAsJsonObject("money");
				double remain = money.get("remain").getAsDouble();
				if (remain < cost) {
					return StandInServer.error(-1, "余额不足，请先充值");
				}
				MeApi.addFlow(store, r.user, "刷吧推广", days + "天", (float) -cost, "flowads");
				a.addProperty("HasPay", true);
				a.addProperty("ShowArea", area);
				a.addProperty("Days", days);
				a.addProperty("Startime", now());
				a.addProperty("Endtime", now() + days * 86400L);
				JsonObject data = new JsonObject();
				data.addProperty("money", cost); // the amount paid, which the app shows
				return StandInServer.ok(data);
			}
		});
		s.route("GET /appapi/flowads/comment", r -> {
			JsonObject a = store.findOne("flowads", "Id", r.get("adsid"));
			return a == null ? StandInServer.error(-1, "刷吧不存在") : StandInServer.ok(shuaba(store, a, r.userId()));
		});
		s.route("POST /appapi/flowads/comment", r -> comment(store, r, "flowads", "adsid", "flowads_comments"));
		s.route("POST /appapi/flowads/like", r -> like(store, r, "flowads", "adsid", true));
		s.route("DELETE /appapi/flowads/like", r -> like(store, r, "flowads", "adsid", false));

		// 收藏的刷吧（module=flowads，收藏本身由 BookApi 的 /appapi/concern 管）：只有已发布的刷吧能收藏
		BookApi.CONCERN_VIEWS.put("flowads", (r, id) -> {
			JsonObject a = store.findOne("flowads", "Id", id);
			return a == null || !published(a) ? null : shuaba(store, a, r.userId());
		});
	}

	static boolean published(JsonObject a) {
		return bool(a, "Verified") && bool(a, "VerifyRes") && bool(a, "HasPay");
	}

	/** A new post or shuaba from the signed-in user: content, imageuri (comma-separated), lat, lng. */
	private static JsonObject post(Store store, Request r, String table) {
		if (r.user == null) {
			return StandInServer.error(-1, "请先登录");
		}
		if (r.get("content").trim().isEmpty()) {
			return StandInServer.error(-1, "请输入要发表的内容");
		}
		JsonObject row = new JsonObject();
		row.addProperty("userid", r.userId());
		row.addProperty("Content", r.get("content").trim());
		JsonArray images = new JsonArray();
		for (String uri : r.get("imageuri").split(",")) {
			if (!uri.isEmpty()) {
				images.add(uri);
			}
		}
		row.add("Images", images);
		JsonArray loc = new JsonArray();
		loc.add(r.getDouble("lat"));
		loc.add(r.getDouble("lng"));
		row.add("Loc", loc);
		row.addProperty("Addtime", now());
		row.add("likes", new JsonArray());
		if (table.equals("flowads")) {
			row.addProperty("Verified", false);
			row.addProperty("VerifyRes", false);
			row.addProperty("HasPay", false);
			row.addProperty("RejectReason", "");
		}
		store.insert(table, row);
		return StandInServer.ok(null);
	}

	private static JsonObject comment(Store store, Request r, String table, String key, String comments) {
		JsonObject item = store.findOne(table, "Id", r.get(key));
		if (r.user == null || item == null) {
			return StandInServer.error(-1, "请先登录");
		}
		if (table.equals("flowads") && !published(item)) {
			return StandInServer.error(-1, "抱歉，审核通过并成功发布后方可评论。");
		}
		if (r.get("content").trim().isEmpty()) {
			return StandInServer.error(-1, "请输入要评论的内容");
		}
		JsonObject row = new JsonObject();
		row.addProperty("itemid", r.get(key));
		row.addProperty("userid", r.userId());
		row.addProperty("atid", r.get("atid"));
		row.addProperty("Content", r.get("content").trim());
		row.addProperty("Timestamp", now());
		store.insert(comments, row);
		return StandInServer.ok(null);
	}

	private static JsonObject like(Store store, Request r, String table, String key, boolean add) {
		JsonObject item = store.findOne(table, "Id", r.get(key));
		if (r.user == null || item == null) {
			return StandInServer.error(-1, "请先登录");
		}
		if (table.equals("flowads") && !published(item)) {
			return StandInServer.error(-1, "抱歉，审核通过并成功发布后方可点赞。");
		}
		synchronized (store) {
			JsonArray likes = item.getAsJsonArray("likes");
			likes.remove(new com.google.gson.JsonPrimitive(r.userId()));
			if (add) {
				likes.add(r.userId());
			}
		}
		return StandInServer.ok(null);
	}

	private static JsonObject talkList(Store store, Request r, Predicate<JsonObject> which) {
		List<JsonObject> rows = rows(store, "talks", which);
		JsonArray data = new JsonArray();
		for (JsonObject t : r.page(rows)) {
			data.add(talk(store, t, r.userId(), false));
		}
		return StandInServer.ok(data);
	}

	private static JsonObject shuabaList(Store store, Request r, Predicate<JsonObject> which) {
		List<JsonObject> rows = rows(store, "flowads", which);
		JsonArray data = new JsonArray();
		for (JsonObject a : r.page(rows)) {
			data.add(shuaba(store, a, r.userId()));
		}
		return StandInServer.ok(data);
	}

	/** The rows that match, newest first. */
	private static List<JsonObject> rows(Store store, String table, Predicate<JsonObject> which) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		synchronized (store) {
			for (JsonElement e : store.table(table)) {
				if (which.test(e.getAsJsonObject())) {
					rows.add(e.getAsJsonObject());
				}
			}
		}
		rows.sort(Comparator.comparingLong((JsonObject t) -> -lng(t, "Addtime")));
		return rows;
	}

	/** A post as entity.DynamicInfo: its author, likes and (all, or the latest three) comments. */
	private static JsonObject talk(Store store, JsonObject t, String me, boolean allComments) {
		JsonObject o = item(store, t, me, "talk_comments", allComments);
		JsonObject u = store.findOne("users", "Id", str(t, "userid"));
		JsonObject user = new JsonObject();
		user.addProperty("Id", str(t, "userid"));
		user.addProperty("Username", str(u, "nickname"));
		user.addProperty("Sex", str(u, "sex"));
		user.addProperty("Birthday", u == null ? "" : String.valueOf(seconds(u, "birthday")));
		o.add("User", user);
		return o;
	}

	/** A shuaba as entity.ShuabaInfo. */
	private static JsonObject shuaba(Store store, JsonObject a, String me) {
		JsonObject o = item(store, a, me, "flowads_comments", true);
		for (String f : new String[] {"Verified", "VerifyRes", "HasPay", "RejectReason", "Days", "ShowArea", "Startime", "Endtime"}) {
			if (a.has(f)) {
				o.add(f, a.get(f));
			}
		}
		List<JsonObject> concerns = store.find("concerns", "modid", str(a, "Id"));
		o.addProperty("Concern", concerns.size());
		o.addProperty("HasConcern", concerns.stream().anyMatch(c -> str(c, "userid").equals(me)));
		o.add("User", userRef(store, str(a, "userid")));
		return o;
	}

	private static JsonObject item(Store store, JsonObject row, String me, String commentTable, boolean allComments) {
		JsonObject o = new JsonObject();
		for (String f : new String[] {"Id", "Content", "Images", "Loc", "Addtime"}) {
			o.add(f, row.get(f));
		}
		JsonArray likes = row.getAsJsonArray("likes");
		o.addProperty("LikeCount", likes.size());
		o.addProperty("HasLike", likes.contains(new com.google.gson.JsonPrimitive(me)));
		List<JsonObject> list = store.find(commentTable, "itemid", str(row, "Id"));
		list.sort(Comparator.comparingLong((JsonObject c) -> -lng(c, "Timestamp")));
		JsonArray comments = new JsonArray();
		for (JsonObject c : list.subList(0, allComments ? list.size() : Math.min(3, list.size()))) {
			JsonObject co = new JsonObject();
			co.addProperty("Id", str(c, "Id"));
			co.add("User", userRef(store, str(c, "userid")));
			co.add("At", str(c, "atid").isEmpty() ? new JsonObject() : userRef(store, str(c, "atid")));
			co.addProperty("Content", str(c, "Content"));
			co.addProperty("Timestamp", lng(c, "Timestamp"));
			comments.add(co);
		}
		o.addProperty("CommentCount", list.size());
		o.add("Comments", comments);
		return o;
	}

	/** A user as entity.User / UserShuaba: Id, Username and Nickname (both the nickname). */
	static JsonObject userRef(Store store, String id) {
		JsonObject u = store.findOne("users", "Id", id);
		JsonObject o = new JsonObject();
		o.addProperty("Id", id);
		o.addProperty("Username", str(u, "nickname"));
		o.addProperty("Nickname", str(u, "nickname"));
		return o;
	}

	/** Kilometres between two points (flat-earth approximation, as the app's StringUtils). */
	private static double distance(double lat1, double lng1, double lat2, double lng2) {
		double x = (lng2 - lng1) * Math.cos(Math.toRadians((lat1 + lat2) / 2)), y = lat2 - lat1;
		return Math.hypot(x, y) * 111.2;
	}

	private static boolean bool(JsonObject o, String f) {
		return o.has(f) && o.get(f).getAsBoolean();
	}
}
