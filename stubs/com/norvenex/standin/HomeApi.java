/*
 * Part of the stand-in server (see StandInServer): the Home tab — slider; lottery, mall, free-gift and duobao lists and
 * their web pages; lawyers and business pages (concern); the SSO ticket, lottery number post and gift key; the
 * number-guess lottery; crowdfunding (list, paid, mine, detail, pay; its collect and search through BookApi); the
 * explanation and activity pages the app's WebViews open.
 */
package com.norvenex.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static com.norvenex.standin.StandInServer.esc;
import static com.norvenex.standin.StandInServer.host;
import static com.norvenex.standin.StandInServer.html;
import static com.norvenex.standin.Store.str;

class HomeApi {

	static void register(final StandInServer s) {
		final Store store = s.store;
		store.load("home.json");
		s.route("GET /appapi/indexslider", r -> {
			JsonArray out = new JsonArray();
			for (JsonElement e : store.table("sliders")) {
				JsonObject o = e.getAsJsonObject().deepCopy();
				o.addProperty("Action", o.get("Action").getAsString().replace("{host}", host()));
				out.add(o);
			}
			return StandInServer.ok(out);
		});
		s.route("GET /appapi/lottery/list", r -> StandInServer.ok(r.page(store.rows("lotteries"))));
		s.route("GET /appapi/scoremall/list", r -> StandInServer.ok(r.page(store.rows("mallgoods"))));
		s.route("GET /appapi/freegift/list", r -> StandInServer.ok(r.page(store.rows("freegifts"))));
		s.route("GET /appapi/duobao/list", r -> StandInServer.ok(r.page(store.rows("duobao"))));
		s.route("GET /appapi/lawyer/list", r -> StandInServer.ok(r.page(store.find("enterprises", "lawyer", "true"))));
		s.route("GET /appapi/enterprise/list", r -> StandInServer.ok(r.page(store.rows("enterprises"))));
		s.route("GET /appapi/enterprise/tags", r -> StandInServer.ok(store.table("enterprisetags")));

		// 关注/取关商务号
		s.route("POST /appapi/enterprise/listen", r -> listen(store, r, true));
		s.route("DELETE /appapi/enterprise/listen", r -> listen(store, r, false));

		// 抽奖网站的单点登录票据、提交抽奖手机号、把抽奖送给聊天中的好友
		s.route("GET /appapi/SSOTicket", r -> {
			if (r.user == null) {
				return StandInServer.error(-1, "请先登录");
			}
			JsonObject o = new JsonObject();
			o.addProperty("ticket", r.user.get("ticket").getAsString());
			return StandInServer.ok(o);
		});
		s.route("POST /appapi/enterprise/lottery", r -> {
			JsonObject lottery = store.findOne("lotteries", "Id", r.get("id"));
			if (lottery == null) {
				return StandInServer.error(-1, "活动不存在");
			}
			JsonObject row = new JsonObject();
			store.copy(row, r.params, "number", "id");
			row.addProperty("userid", r.userId());
			row.addProperty("kind", "lottery");
			row.add("title", lottery.get("Title"));
			row.addProperty("result", "已登记 " + r.get("number"));
			store.insert("lotteryrecords", row);
			return StandInServer.ok(null);
		});
		s.route("GET /appapi/lottery/ShareKey", r -> {
			JsonObject lottery = store.findOne("lotteries", "Id", r.get("lotteryid"));
			if (r.user == null || lottery == null || store.findOne("users", "Id", r.get("toid")) == null) {
				return StandInServer.error(-1, "赠送失败");
			}
			JsonObject key = new JsonObject();
			store.copy(key, r.params, "lotteryid", "toid");
			key.addProperty("fromid", r.userId());
			store.insert("giftkeys", key);
			JsonObject o = new JsonObject();
			o.add("thumb", lottery.get("Thumb"));
			o.add("title", lottery.get("Title"));
			o.addProperty("url", host() + "/mobile/scoreMall/lottery/show?id=" + r.get("lotteryid") + "&key=" + key.get("Id").getAsString());
			return StandInServer.ok(o);
		});

		// 猜数字（小确幸）：五位数字，每人每期一次
		s.route("POST /appapi/user/lottery", r -> {
			if (r.user == null) {
				return StandInServer.error(-1, "请先登录");
			}
			if (!r.user.has("telvalid") || !r.user.get("telvalid").getAsBoolean()) {
				return StandInServer.error(-3012, "请先绑定手机号");
			}
			String numbers = r.get("numbers").replaceAll("\\D", "");
			if (numbers.length() != 5) {
				return StandInServer.error(-1, "请输入五位竞猜数字");
			}
			synchronized (store) {
				if (store.findOne("lotteryguesses", "userid", r.userId()) != null) {
					return StandInServer.error(-1, "您已经竞猜过了");
				}
				JsonObject row = new JsonObject();
				row.addProperty("userid", r.userId());
				row.addProperty("numbers", numbers);
				store.insert("lotteryguesses", row);
			}
			return StandInServer.ok(null);
		});
		s.route("GET /appapi/user/lottery", r -> {
			StringBuilder b = new StringBuilder("<p>猜一个五位数字：</p><input id=\"n\" maxlength=\"5\"/>"
					+ "<button onclick=\"android.functionJS(document.getElementById('n').value)\">提交</button>"
					+ " <button onclick=\"giftSmallShare.giftSmallShare()\">分享</button><ul>");
			for (JsonObject g : store.rows("lotteryguesses")) {
				JsonObject u = store.findOne("users", "Id", g.get("userid").getAsString());
				String who = g.get("userid").getAsString().equals(r.userId()) ? "我" : (u == null ? "" : str(u, "nickname"));
				b.append("<li onclick=\"friend.friendRecord('").append(g.get("userid").getAsString()).append("')\">")
						.append(esc(who)).append("：").append(str(g, "numbers")).append("</li>");
			}
			return html("小确幸", b.append("</ul>").toString());
		});

		// 众筹
		s.route("GET /appapi/crowdfunding/list", r -> StandInServer.ok(r.page(store.rows("crowdfunding"))));
		s.route("GET /appapi/user/crowdfunding", r -> StandInServer.ok(r.page(store.find("crowdfunding", "userid", r.userId()))));
		s.route("GET /appapi/crowdfunding/haspay", r -> {
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (JsonObject cf : store.rows("crowdfunding")) {
				for (JsonObject p : store.find("crowdfundingpays", "cfid", cf.get("Id").getAsString())) {
					if (p.get("userid").getAsString().equals(r.userId())) {
						out.add(cf);
						break;
					}
				}
			}
			return StandInServer.ok(r.page(out));
		});
		s.route("GET /appapi/crowdfunding", r -> crowdfundingDetail(store, r));
		s.route("GET /appapi/user/crowdfunding/show", r -> crowdfundingDetail(store, r));
		s.route("POST /appapi/crowdfunding/pay", r -> {
			if (r.user == null) {
				return StandInServer.error(-1, "请先登录");
			}
			synchronized (store) {
				JsonObject cf = store.findOne("crowdfunding", "Id", r.get("cfid"));
				JsonObject tier = null;
				for (JsonElement e : cf == null ? new JsonArray() : cf.getAsJsonArray("oversells")) {
					if (e.getAsJsonObject().get("Id").getAsString().equals(r.get("goodsid"))) {
						tier = e.getAsJsonObject();
					}
				}
				if (tier == null) {
					return StandInServer.error(-1, "众筹项目不存在");
				}
				int price = tier.get("Money").getAsInt();
				JsonObject money = r.user.getAsJsonObject("money");
				if (money.get("remain").getAsFloat() < price) {
					return StandInServer.error(-1, "余额不足");
				}
				money.addProperty("used", money.get("used").getAsFloat() + price);
				MeApi.addFlow(store, r.user, "众筹支持", cf.get("title").getAsString() + " " + tier.get("Descript").getAsString(), -price, "crowdfunding");
				cf.addProperty("getedmoney", cf.get("getedmoney").getAsInt() + price);
				cf.addProperty("buyercount", cf.get("buyercount").getAsInt() + 1);
				JsonObject pay = new JsonObject();
				pay.addProperty("userid", r.userId());
				store.copy(pay, r.params, "cfid", "goodsid");
				pay.addProperty("money", price);
				store.insert("crowdfundingpays", pay);
			}
			return StandInServer.ok(null);
		});

		// 收藏与搜索的路由在 BookApi，众筹在这里登记
		BookApi.CONCERN_VIEWS.put("crowdfunding", (r, id) -> store.findOne("crowdfunding", "Id", id));
		BookApi.SEARCHES.put("crowdfunding", r -> {
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (JsonObject cf : store.rows("crowdfunding")) {
				if (str(cf, "title").contains(r.get("keyword"))) {
					out.add(cf);
				}
			}
			return out;
		});

		// 网页：说明页、发布说明页、报名活动（“我”的各页在 MeApi）
		s.route("GET /appapi/shuoming", r -> {
			JsonObject row = store.findOne("shuoming", "tag", r.get("tag"));
			if ("tiaokuan".equals(r.get("tag"))) { // RulesActivity reads the terms as plain JSON
				return new StandInServer.Page(StandInServer.ok(row == null ? "" : str(row, "content")).toString());
			}
			return row == null ? html("说明", "<p>暂无内容</p>") : html(str(row, "title"), "<p>" + esc(str(row, "content")) + "</p>");
		});
		for (final JsonObject p : store.rows("pages")) {
			s.route("GET " + p.get("path").getAsString(), r -> html(str(p, "title"), str(p, "content")));
		}
		s.route("GET /appapi/activity", r -> {
			StringBuilder b = new StringBuilder("<ul>");
			for (JsonObject a : store.rows("activities")) {
				b.append("<li><a href=\"/appapi/activity/show_page?id=").append(str(a, "Id")).append("\">")
						.append(esc(str(a, "title"))).append("</a></li>");
			}
			return html("活动", b.append("</ul>").toString());
		});
		s.route("GET /appapi/activity/show_page", r -> {
			JsonObject a = store.findOne("activities", "Id", r.get("id"));
			if (a == null) {
				return html("活动", "<p>活动不存在</p>");
			}
			String id = str(a, "Id");
			return html(str(a, "title"), "<p>" + esc(str(a, "descript")) + "</p><p>已报名 "
					+ store.find("activitysignups", "id", id).size() + " 人</p>"
					+ "<p>姓名<input id=\"realname\"/> 身份证号<input id=\"pcardnum\"/> 手机<input id=\"tel\"/> 性别<input id=\"sex\"/></p>"
					+ "<button onclick=\"var v=function(k){return document.getElementById(k).value;};location.href='/appapi/activity/signup?id="
					+ id + "&a='+JSON.stringify({realname:v('realname'),pcardnum:v('pcardnum'),tel:v('tel'),sex:v('sex')})"
					+ "+'://appapi/activity/show_page?id=" + id + "';\">报名</button>"
					+ " <a href=\"/appapi/activity/upload?id=" + id + "\">上传照片</a>"
					+ " <button onclick=\"activityShare.activityShare('" + id + "','" + esc(str(a, "descript")) + "','"
					+ esc(str(a, "title")) + "')\">分享</button>");
		});
		s.route("POST /appapi/activity/signup", r -> {
			if (r.user == null) {
				return StandInServer.error(-1, "请先登录");
			}
			if (store.findOne("activities", "Id", r.get("id")) == null || r.get("realname").isEmpty() || r.get("tel").isEmpty()) {
				return StandInServer.error(-1, "请填写姓名和手机号");
			}
			JsonObject row = new JsonObject();
			row.addProperty("userid", r.userId());
			store.copy(row, r.params, "id", "realname", "pcardnum", "tel", "sex");
			store.insert("activitysignups", row);
			return StandInServer.ok(null);
		});
		s.route("GET /appapi/activity/upload", r -> html("上传照片",
				"<button onclick=\"chooseFile.chooseFile('photo')\">选择照片</button>"));
		s.route("POST /appapi/activity/upload", r -> {
			JsonObject o = new JsonObject();
			if (r.get("file").isEmpty()) {
				o.addProperty("status", -1);
				o.addProperty("msg", "没有收到照片");
			} else {
				JsonObject row = new JsonObject();
				row.addProperty("userid", r.userId());
				store.copy(row, r.params, "key", "file");
				store.insert("activityphotos", row);
				o.addProperty("status", 0);
				o.addProperty("msg", "上传成功");
			}
			return o;
		});

		// 抽奖、商城、礼品、夺宝的详情页和记录页（记录页凭抽奖网站的票据认出用户）
		s.route("GET /mobile/scoreMall/lottery/show", r -> itemPage(store.findOne("lotteries", "Id", r.get("id")), "Title", "Award"));
		s.route("GET /mobile/scoreMall/mall/show", r -> itemPage(store.findOne("mallgoods", "Id", r.get("id")), "Title", "Award"));
		s.route("GET /mobile/freegift/show", r -> itemPage(store.findOne("freegifts", "Id", r.get("id")), "Title", "Descript"));
		s.route("GET /mobile/duobao/show", r -> itemPage(store.findOne("duobao", "Id", r.get("id")), "title", "descript"));
		s.route("GET /mobile/scoreMall/lottery/history", r -> historyPage(store, r, "lottery", "抽奖记录"));
		s.route("GET /mobile/scoreMall/mall/history", r -> historyPage(store, r, "mall", "购买记录"));
		s.route("GET /mobile/freegift/history", r -> historyPage(store, r, "gift", "领取记录"));
		s.route("GET /mobile/duobao/history", r -> historyPage(store, r, "duobao", "夺宝记录"));

		// 商务号页面
		s.route("GET /appapi/enterprise/info/view", r -> {
			JsonObject e = store.findOne("enterprises", "Id", r.get("id"));
			if (e == null) {
				return html("商务号", "<p>商务号不存在</p>");
			}
			String id = str(e, "Id");
			boolean listened = false;
			for (JsonObject l : store.find("enterpriselisten", "enterpriseid", id)) {
				listened |= l.get("userid").getAsString().equals(r.userId());
			}
			JsonObject owner = e.getAsJsonObject("Owner");
			return html(str(e, "name"), "<p>" + esc(str(e, "descript")) + "</p><p>电话：" + esc(str(e, "tel")) + "</p><p>地址："
					+ esc(str(e.getAsJsonObject("address"), "more")) + "</p><p>关注 " + store.find("enterpriselisten", "enterpriseid", id).size()
					+ " 人</p><button onclick=\"functionConcern.functionConcern('" + (listened ? "DELETE" : "POST") + "','" + id + "')\">"
					+ (listened ? "取消关注" : "关注") + "</button> <button onclick=\"functionChat.functionChat('" + str(owner, "Id") + "','"
					+ esc(str(e, "name")) + "')\">咨询</button>");
		});
	}

	private static Object listen(Store store, Request r, boolean on) {
		if (r.user == null) {
			return StandInServer.error(-1, "请先登录");
		}
		if (store.findOne("enterprises", "Id", r.get("enterpriseid")) == null) {
			return StandInServer.error(-1, "商务号不存在");
		}
		synchronized (store) {
			JsonObject found = null;
			for (JsonObject l : store.find("enterpriselisten", "enterpriseid", r.get("enterpriseid"))) {
				if (l.get("userid").getAsString().equals(r.userId())) {
					found = l;
				}
			}
			if (on && found == null) {
				JsonObject l = new JsonObject();
				l.addProperty("userid", r.userId());
				l.addProperty("enterpriseid", r.get("enterpriseid"));
				store.insert("enterpriselisten", l);
			} else if (!on && found != null) {
				store.remove("enterpriselisten", found);
			}
		}
		return StandInServer.ok(null);
	}

	private static Object crowdfundingDetail(Store store, Request r) {
		JsonObject cf = store.findOne("crowdfunding", "Id", r.get("cfid"));
		if (cf == null) {
			return StandInServer.error(-1, "众筹项目不存在");
		}
		JsonObject o = cf.deepCopy();
		o.addProperty("concern", findConcern(store, r.userId(), "crowdfunding", r.get("cfid")) != null ? 1 : 2);
		return StandInServer.ok(o);
	}

	private static JsonObject findConcern(Store store, String userId, String module, String modid) {
		for (JsonObject c : store.find("concerns", "userid", userId)) {
			if (c.get("module").getAsString().equals(module) && c.get("modid").getAsString().equals(modid)) {
				return c;
			}
		}
		return null;
	}

	private static StandInServer.Page itemPage(JsonObject item, String title, String descript) {
		if (item == null) {
			return html("详情", "<p>内容不存在</p>");
		}
		return html(str(item, title), "<p>" + esc(str(item, descript)) + "</p>");
	}

	private static StandInServer.Page historyPage(Store store, Request r, String kind, String title) {
		JsonObject user = r.get("ticket").isEmpty() ? null : store.findOne("users", "ticket", r.get("ticket"));
		if (user == null) {
			return html(title, "<p>请先登录</p><button onclick=\"WebViewInterfaceUtils.JumpToLogin()\">去登录</button>");
		}
		StringBuilder b = new StringBuilder("<ul>");
		for (JsonObject row : store.find("lotteryrecords", "userid", user.get("Id").getAsString())) {
			if (str(row, "kind").equals(kind)) {
				b.append("<li>").append(esc(str(row, "title"))).append("：").append(esc(str(row, "result"))).append("</li>");
			}
		}
		return html(title, b.append("</ul>").toString());
	}
}
