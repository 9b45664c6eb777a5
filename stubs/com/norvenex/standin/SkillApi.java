/* Part of the stand-in server (see StandInServer): the skill market — skill classes and their publishing fee,
 * published skills, orders between buyer and seller (the price leaves the buyer's balance on buying, reaches the
 * seller when the buyer accepts, goes back to the buyer when the seller agrees to a refund), and its intro page. */
package com.norvenex.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static com.norvenex.standin.StandInServer.html;
import static com.norvenex.standin.StandInServer.now;

class SkillApi {

	static void register(final StandInServer s) {
		final Store store = s.store;
		store.load("skills.json");

		// 技能分类（两级）
		s.route("GET /appapi/skill/class", r -> StandInServer.ok(store.table("skillclasses")));

		// 技能超市：发布了技能的用户，可按分类筛选
		s.route("GET /appapi/skill/list", r -> {
			JsonArray list = new JsonArray();
			synchronized (store) {
				List<String> seen = new ArrayList<String>();
				for (JsonElement e : store.table("skills")) {
					String uid = e.getAsJsonObject().get("userid").getAsString();
					JsonObject user = store.findOne("users", "Id", uid);
					if (seen.contains(uid) || user == null) {
						continue;
					}
					List<JsonObject> skills = store.find("skills", "userid", uid);
					if (!r.get("classid").isEmpty() && store.find("skills", "classid", r.get("classid")).stream()
							.noneMatch(k -> k.get("userid").getAsString().equals(uid))) {
						continue;
					}
					seen.add(uid);
					list.add(seller(store, user, skills));
				}
			}
			return StandInServer.ok(list);
		});

		// 一个用户的技能
		s.route("GET /appapi/skill/user", r -> {
			JsonArray list = new JsonArray();
			synchronized (store) {
				for (JsonObject k : store.find("skills", "userid", r.get("uid"))) {
					list.add(detail(store, k));
				}
			}
			return StandInServer.ok(list);
		});

		// 发布、修改、删除技能
		s.route("POST /appapi/skill/market", r -> {
			if (r.user == null) {
				return StandInServer.error(-1, "请先登录");
			}
			synchronized (store) {
				JsonObject cls = skillClass(store, r.get("classid"));
				if (cls == null) {
					return StandInServer.error(-1, "请选择技能标签");
				}
				if (mine(store, r.userId(), cls) != null) {
					return StandInServer.error(-1, "该技能您已经发布过了");
				}
				if (needPay(store, r.userId(), cls)) {
					return StandInServer.error(-1, "请先支付技能标签费用");
				}
				if ((float) r.getDouble("unitFee") < cls.get("lowPrice").getAsFloat()) {
					return StandInServer.error(-1, "售价不能低于" + cls.get("lowPrice").getAsFloat() + "元");
				}
				JsonObject k = new JsonObject();
				k.addProperty("userid", r.userId());
				k.addProperty("classid", cls.get("Id").getAsString());
				k.addProperty("FinishCount", 0);
				k.addProperty("Addtime", now());
				fill(k, r);
				store.insert("skills", k);
			}
			return StandInServer.ok(null);
		});
		s.route("PUT /appapi/skill/market", r -> {
			synchronized (store) {
				JsonObject k = own(store, r);
				if (k == null) {
					return StandInServer.error(-1, "没有找到您的这个技能");
				}
				fill(k, r);
			}
			return StandInServer.ok(null);
		});
		s.route("DELETE /appapi/skill/market", r -> {
			synchronized (store) {
				JsonObject k = own(store, r);
				if (k == null) {
					return StandInServer.error(-1, "没有找到您的这个技能");
				}
				store.remove("skills", k);
			}
			return StandInServer.ok(null);
		});

		// 技能标签：GET 查是否已发布、是否要付费；POST 付费（先用积分）
		s.route("GET /appapi/skill/classpay", r -> {
			JsonObject cls = skillClass(store, r.get("classid"));
			if (r.user == null || cls == null) {
				return StandInServer.error(-1, "没有这个技能标签");
			}
			JsonObject data = new JsonObject();
			data.addProperty("lowPrice", cls.get("lowPrice").getAsFloat());
			data.addProperty("price", cls.get("price").getAsInt());
			data.addProperty("needpay", needPay(store, r.userId(), cls));
			data.addProperty("hasPublish", mine(store, r.userId(), cls) != null);
			return StandInServer.ok(data);
		});
		s.route("POST /appapi/skill/classpay", r -> {
			JsonObject cls = skillClass(store, r.get("classid"));
			if (r.user == null || cls == null) {
				return StandInServer.error(-1, "没有这个技能标签");
			}
			synchronized (store) {
				if (needPay(store, r.userId(), cls)) {
					if (!MeApi.pay(store, r.user, cls.get("price").getAsFloat(), "true".equals(r.get("useScore")), "技能标签",
							cls.get("name").getAsString(), "skill")) {
						return StandInServer.error(-1004, "余额不足");
					}
					JsonObject paid = new JsonObject();
					paid.addProperty("userid", r.userId());
					paid.addProperty("classid", cls.get("Id").getAsString());
					store.insert("skillclasspaid", paid);
				}
			}
			return StandInServer.ok(null);
		});

		// 下单（付款）、订单列表、卖家交付和买家验收
		s.route("POST /appapi/skill/order", r -> {
			if (r.user == null) {
				return StandInServer.error(-1, "请先登录");
			}
			synchronized (store) {
				JsonObject k = store.findOne("skills", "Id", r.get("skillId"));
				if (k == null) {
					return StandInServer.error(-1, "该技能已下架");
				}
				int count = Math.max(1, r.getInt("count", 1));
				float total = k.get("UnitFee").getAsFloat() * count;
				JsonObject cls = skillClass(store, k.get("classid").getAsString());
				if (!MeApi.pay(store, r.user, total, "true".equals(r.get("useScore")), "购买技能", cls.get("name").getAsString(), "skill")) {
					return StandInServer.error(-1004, "余额不足");
				}
				JsonObject seller = store.findOne("users", "Id", k.get("userid").getAsString());
				JsonObject o = new JsonObject();
				o.addProperty("buyerid", r.userId());
				o.addProperty("sellerid", seller.get("Id").getAsString());
				o.add("Buyer", person(r.user));
				o.add("Seller", person(seller));
				JsonObject market = new JsonObject();
				market.addProperty("Id", k.get("Id").getAsString());
				market.addProperty("ClassId", cls.get("Id").getAsString());
				market.addProperty("ClassName", cls.get("name").getAsString());
				market.addProperty("Title", cls.get("name").getAsString());
				o.add("SkillMarket", market);
				o.addProperty("Count", count);
				o.addProperty("TotalFee", total);
				o.addProperty("Status", 1);
				o.addProperty("Addtime", now());
				o.addProperty("Startime", r.getInt("startTime", 0));
				o.addProperty("Endtime", 0);
				o.addProperty("Remarks", r.get("remarks"));
				JsonObject contact = cls.getAsJsonObject("contactInterface");
				o.addProperty("Video", contact.get("Vedio").getAsBoolean());
				o.addProperty("Audio", contact.get("Audio").getAsBoolean());
				o.addProperty("WhiteBlank", contact.get("WhiteBlank").getAsBoolean());
				store.insert("skillorders", o);
				o.addProperty("VideoRoomName", "video-" + o.get("Id").getAsString());
				o.addProperty("AudioRoomName", "audio-" + o.get("Id").getAsString());
				o.addProperty("WhiteBlankUrl", StandInServer.host() + "/mobile/skill/whiteblank?orderid=" + o.get("Id").getAsString());
				o.addProperty("Contract", StandInServer.host() + "/mobile/skill/contract?orderid=" + o.get("Id").getAsString());
				JsonObject data = new JsonObject();
				data.addProperty("orderid", o.get("Id").getAsString());
				return StandInServer.ok(data);
			}
		});
		s.route("GET /appapi/skill/order", r -> {
			JsonArray list = new JsonArray();
			String side = "sell".equals(r.get("type")) ? "sellerid" : "buyerid";
			synchronized (store) {
				List<JsonObject> orders = store.find("skillorders", side, r.userId());
				for (int i = orders.size() - 1; i >= 0; i--) {
					if (r.get("status").isEmpty() || r.get("status").equals(orders.get(i).get("Status").getAsString())) {
						list.add(orders.get(i));
					}
				}
			}
			return StandInServer.ok(list);
		});
		s.route("GET /appapi/skill/order/detail", r -> {
			JsonObject o = order(store, r);
			return o == null ? StandInServer.error(-1, "没有找到这个订单") : StandInServer.ok(o);
		});
		s.route("PUT /appapi/skill/order", r -> {
			synchronized (store) {
				JsonObject o = order(store, r);
				int status = r.getInt("status", 0);
				int now = o == null ? 0 : o.get("Status").getAsInt();
				if (o == null || !(status == 2 && seller(o, r) && now == 1 || status == 3 && !seller(o, r) && (now == 2 || now == -2))) {
					return StandInServer.error(-1, "不能进行此操作");
				}
				o.addProperty("Status", status);
				if (status == 3) {
					o.addProperty("Endtime", now());
					MeApi.addFlow(store, store.findOne("users", "Id", o.get("sellerid").getAsString()), "出售技能",
							o.getAsJsonObject("SkillMarket").get("ClassName").getAsString(), o.get("TotalFee").getAsFloat(), "skill");
					JsonObject k = store.findOne("skills", "Id", o.getAsJsonObject("SkillMarket").get("Id").getAsString());
					if (k != null) {
						k.addProperty("FinishCount", k.get("FinishCount").getAsInt() + 1);
					}
				}
			}
			return StandInServer.ok(null);
		});

		// 退款：买家申请（-1），卖家同意（-3，钱退回买家）或拒绝（-2）
		s.route("POST /appapi/skill/order/refund", r -> {
			synchronized (store) {
				JsonObject o = order(store, r);
				int status = r.getInt("status", 0);
				int now = o == null ? 9 : o.get("Status").getAsInt();
				if (o == null || !(status == -1 && !seller(o, r) && now >= 0 && now <= 2
						|| (status == -2 || status == -3) && seller(o, r) && now == -1)) {
					return StandInServer.error(-1, "不能对该订单进行此操作");
				}
				o.addProperty("Status", status);
				if (status == -1) {
					o.addProperty("RefundReason", r.get("reason"));
				} else if (status == -2) {
					o.addProperty("RefundRejectReason", r.get("reason"));
				} else {
					MeApi.addFlow(store, store.findOne("users", "Id", o.get("buyerid").getAsString()), "技能退款",
							o.getAsJsonObject("SkillMarket").get("ClassName").getAsString(), o.get("TotalFee").getAsFloat(), "skill");
				}
			}
			return StandInServer.ok(null);
		});

		// 网页：技能超市介绍，订单的白板和合同
		s.route("GET /mobile/skill/introduce", r -> html("技能超市", "<p>在这里发布您的技能，为附近的人提供服务；也可以按分类找到需要的技能，"
				+ "下单付款，服务完成后确认验收，款项才会转给卖家。对服务不满意可以申请退款。</p>"));
		// 首页“技能超市”打开的网页：各项技能和价格
		s.route("GET /mobile/servicehandle", r -> {
			StringBuilder b = new StringBuilder();
			for (JsonElement e : store.table("skills")) {
				JsonObject k = e.getAsJsonObject();
				b.append(k.get("Descript").getAsString()).append("：").append(k.get("UnitFee").getAsFloat()).append("元<br/>");
			}
			return html("技能超市", "<p>" + b + "</p>");
		});
		s.route("GET /mobile/skill/whiteblank", r -> {
			JsonObject o = store.findOne("skillorders", "Id", r.get("orderid"));
			return html("白板", "<p>" + (o == null ? "没有这个订单" : "订单 " + o.get("Id").getAsString() + " 的白板") + "</p>");
		});
		s.route("GET /mobile/skill/contract", r -> {
			JsonObject o = store.findOne("skillorders", "Id", r.get("orderid"));
			return html("订单合同", "<p>" + (o == null ? "没有这个订单" : o.getAsJsonObject("Seller").get("Nickname").getAsString() + " 为 "
					+ o.getAsJsonObject("Buyer").get("Nickname").getAsString() + " 提供"
					+ o.getAsJsonObject("SkillMarket").get("ClassName").getAsString() + "服务" + o.get("Count").getAsInt()
					+ "份，合计" + o.get("TotalFee").getAsFloat() + "元。") + "</p>");
		});
	}

	/** A class of the two-level tree by id (level 2 only). */
	private static JsonObject skillClass(Store store, String id) {
		for (JsonElement g : store.table("skillclasses")) {
			for (JsonElement c : g.getAsJsonObject().getAsJsonArray("children")) {
				if (c.getAsJsonObject().get("Id").getAsString().equals(id)) {
					return c.getAsJsonObject();
				}
			}
		}
		return null;
	}

	private static JsonObject mine(Store store, String uid, JsonObject cls) {
		for (JsonObject k : store.find("skills", "userid", uid)) {
			if (k.get("classid").getAsString().equals(cls.get("Id").getAsString())) {
				return k;
			}
		}
		return null;
	}

	private static boolean needPay(Store store, String uid, JsonObject cls) {
		if (cls.get("price").getAsFloat() <= 0) {
			return false;
		}
		for (JsonObject p : store.find("skillclasspaid", "userid", uid)) {
			if (p.get("classid").getAsString().equals(cls.get("Id").getAsString())) {
				return false;
			}
		}
		return true;
	}

	/** The caller's own skill named by "skillId". */
	private static JsonObject own(Store store, Request r) {
		JsonObject k = store.findOne("skills", "Id", r.get("skillId"));
		return k != null && r.user != null && k.get("userid").getAsString().equals(r.userId()) ? k : null;
	}

	/** The order named by "orderid", when the caller is its buyer or seller. */
	private static JsonObject order(Store store, Request r) {
		JsonObject o = store.findOne("skillorders", "Id", r.get("orderid"));
		return o != null && r.user != null && (o.get("buyerid").getAsString().equals(r.userId()) || seller(o, r)) ? o : null;
	}

	private static boolean seller(JsonObject o, Request r) {
		return o.get("sellerid").getAsString().equals(r.userId());
	}

	private static void fill(JsonObject k, Request r) {
		k.addProperty("Descript", r.get("descript"));
		k.addProperty("UnitFee", (float) r.getDouble("unitFee"));
		k.addProperty("UnitTime", r.getInt("unitTime", 0));
		k.addProperty("ServiceTimeCustomer", r.get("serviceTimeCustomer"));
		JsonArray photos = new JsonArray();
		for (String p : r.get("photos").split(",")) {
			if (!p.isEmpty() && !p.equals("-")) {
				photos.add(p);
			}
		}
		k.add("Photos", photos);
	}

	/** A skill in the form of SkillDetailListEntity. */
	private static JsonObject detail(Store store, JsonObject k) {
		JsonObject d = k.deepCopy();
		d.add("User", person(store.findOne("users", "Id", k.get("userid").getAsString())));
		JsonObject cls = skillClass(store, k.get("classid").getAsString());
		JsonObject sc = new JsonObject();
		sc.addProperty("Id", cls.get("Id").getAsString());
		sc.addProperty("Name", cls.get("name").getAsString());
		sc.add("SkillTimes", cls.get("SkillTimes"));
		d.add("SkillClass", sc);
		JsonObject contact = cls.getAsJsonObject("contactInterface");
		JsonObject ci = new JsonObject();
		ci.add("WhiteBlank", contact.get("WhiteBlank"));
		ci.add("Audio", contact.get("Audio"));
		ci.add("Video", contact.get("Vedio"));
		d.add("ContactInterface", ci);
		return d;
	}

	/** A user with skills in the form of SkillEntity. */
	private static JsonObject seller(Store store, JsonObject user, List<JsonObject> skills) {
		JsonObject o = new JsonObject();
		for (String f : new String[] { "Id", "nickname", "sex", "number", "photo", "loc", "profile" }) {
			if (user.has(f)) {
				o.add(f, user.get(f));
			}
		}
		JsonObject market = new JsonObject();
		JsonArray list = new JsonArray();
		long active = 0;
		int finished = 0;
		for (JsonObject k : skills) {
			JsonObject cls = skillClass(store, k.get("classid").getAsString());
			JsonObject one = new JsonObject();
			one.addProperty("Id", k.get("Id").getAsString());
			one.addProperty("ClassId", cls.get("Id").getAsString());
			one.addProperty("ClassName", cls.get("name").getAsString());
			one.addProperty("Title", cls.get("name").getAsString());
			list.add(one);
			active = Math.max(active, k.get("Addtime").getAsLong());
			finished += k.get("FinishCount").getAsInt();
		}
		market.addProperty("Descript", skills.get(0).get("Descript").getAsString());
		market.addProperty("FinishCount", finished);
		market.addProperty("Opened", true);
		market.add("Skill", list);
		o.add("skillMarket", market);
		o.addProperty("activetime", active);
		return o;
	}

	/** Buyer/seller/user in the form of SkillOrderEntity.Buyer. */
	private static JsonObject person(JsonObject user) {
		JsonObject p = new JsonObject();
		p.addProperty("Id", user.get("Id").getAsString());
		p.addProperty("Nickname", user.get("nickname").getAsString());
		p.addProperty("Number", user.has("number") ? user.get("number").getAsInt() : 0);
		return p;
	}
}
