/* Part of the stand-in server (see StandInServer): the Me tab — balance and money flow, top-up orders and Alipay's
 * asynchronous notice, withdrawal, WeChat binding and cash-out, business card, feedback, password, chat price, VIP,
 * and the Me tab's web pages. */
package com.norvenex.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.List;

import static com.norvenex.standin.StandInServer.html;
import static com.norvenex.standin.StandInServer.now;
import static com.norvenex.standin.Store.lng;
import static com.norvenex.standin.Store.str;

class MeApi {
	private static final String[] CARD_FIELDS = { "Name", "Email", "Tel", "Mobile", "Addr", "Org", "Title", "Note", "Host" };
	private static final String[] VIP_LEVELS = { "forever", "year", "halfYear", "season", "month" };
	private static final int[] VIP_MONTHS = { 0, 12, 6, 3, 1 };

	static void register(final StandInServer s) {
		final Store store = s.store;
		store.load("me.json");

		// 收支明细：新的在前，分页
		s.route("GET /appapi/user/moneyflow", r -> {
			List<JsonObject> rows = store.find("moneyflow", "userid", r.userId());
			Collections.reverse(rows);
			return StandInServer.ok(r.page(rows));
		});

		// 充值：先下单，到账只靠支付宝的异步通知
		s.route("POST /appapi/user/recharge/createorder", r -> {
			if (r.user == null) {
				return StandInServer.error(-1, "请先登录");
			}
			float money = (float) r.getDouble("money");
			if (money <= 0) {
				return StandInServer.error(-1, "充值金额不正确");
			}
			JsonObject order = new JsonObject();
			order.addProperty("userid", r.userId());
			order.addProperty("money", money);
			order.addProperty("paid", false);
			store.insert("rechargeorders", order);
			JsonObject data = new JsonObject();
			data.addProperty("orderid", order.get("Id").getAsString());
			data.addProperty("pkcs8", "");
			return StandInServer.ok(data);
		});
		s.route("POST /appapi/user/recharge/notify", r -> {
			synchronized (store) {
				JsonObject order = store.findOne("rechargeorders", "Id", r.get("out_trade_no"));
				if (order == null || !"TRADE_SUCCESS".equals(r.get("trade_status"))) {
					return new StandInServer.Page("fail");
				}
				if (!order.get("paid").getAsBoolean()) {
					order.addProperty("paid", true);
					float money = order.get("money").getAsFloat();
					JsonObject user = store.findOne("users", "Id", order.get("userid").getAsString());
					addFlow(store, user, "充值", "支付宝充值", money, "recharge");
				}
				return new StandInServer.Page("success");
			}
		});

		// 提现到支付宝：先绑定账户
		s.route("GET /appapi/user/bind/alipay", r -> {
			if (r.user == null) {
				return StandInServer.error(-1, "请先登录");
			}
			JsonObject data = new JsonObject();
			JsonObject bound = r.user.has("alipay") ? r.user.getAsJsonObject("alipay") : new JsonObject();
			data.addProperty("AccountEmail", str(bound, "AccountEmail"));
			data.addProperty("AccountRealname", str(bound, "AccountRealname"));
			return StandInServer.ok(data);
		});
		s.route("POST /appapi/user/bind/alipay", r -> {
			if (r.user == null) {
				return StandInServer.error(-1, "请先登录");
			}
			if (r.get("alipay_account_email").trim().isEmpty() || r.get("realname").trim().isEmpty()) {
				return StandInServer.error(-1, "请填写支付宝账号和真实姓名");
			}
			JsonObject bound = new JsonObject();
			bound.addProperty("AccountEmail", r.get("alipay_account_email").trim());
			bound.addProperty("AccountRealname", r.get("realname").trim());
			synchronized (store) {
				r.user.add("alipay", bound);
			}
			return StandInServer.ok(null);
		});
		s.route("POST /appapi/user/cash", r -> {
			if (r.user == null) {
				return StandInServer.error(-1, "请先登录");
			}
			synchronized (store) {
				if (!r.user.has("alipay")) {
					return StandInServer.error(-1, "请先绑定支付宝账户");
				}
				float money = (float) r.getDouble("money");
				if (money < 1) {
					return StandInServer.error(-1, "最低提现金额1元");
				}
				if (money > remain(r.user)) {
					return StandInServer.error(-1, "余额不足");
				}
				addFlow(store, r.user, "提现", "提现到支付宝 " + r.user.getAsJsonObject("alipay").get("AccountEmail").getAsString(),
						-money, "withdraw");
			}
			return StandInServer.ok(null);
		});

		// 微信：绑定、提现查询、把余额提到微信钱包
		s.route("POST /appapi/user/bind/wechat", r -> {
			if (r.user == null || r.get("openid").isEmpty()) {
				return StandInServer.error(-1, "绑定失败");
			}
			synchronized (store) {
				JsonObject oauth = r.user.has("OAuthInfo") ? r.user.getAsJsonObject("OAuthInfo") : new JsonObject();
				oauth.addProperty("WXAppOpenid", r.get("openid"));
				r.user.add("OAuthInfo", oauth);
			}
			return StandInServer.ok(null);
		});
		s.route("GET /appapi/user/WeCashSearch", r -> {
			if (!wxBound(r.user)) {
				return StandInServer.error(-1, "请先绑定微信");
			}
			int times = 0;
			float total = 0;
			for (JsonObject flow : store.find("moneyflow", "userid", r.userId())) {
				if ("wecash".equals(flow.get("OrderModel").getAsString())) {
					times++;
					total -= flow.get("Money").getAsFloat();
				}
			}
			JsonObject data = new JsonObject();
			data.addProperty("content", String.format("可提现余额%.2f元，已提现到微信%d次，共%.2f元。", remain(r.user), times, total));
			return StandInServer.ok(data);
		});
		s.route("GET /appapi/user/WeCash", r -> {
			if (!wxBound(r.user)) {
				return StandInServer.error(-1, "请先绑定微信");
			}
			synchronized (store) {
				float money = remain(r.user);
				if (money < 1) {
					return StandInServer.error(-1, "余额不足1元，不能提现");
				}
				addFlow(store, r.user, "微信提现", "提现到微信钱包", -money, "wecash");
			}
			return StandInServer.ok(null);
		});

		// 微名片
		s.route("GET /appapi/wecard", r -> {
			if (r.user == null) {
				return StandInServer.error(-1, "请先登录");
			}
			return StandInServer.ok(card(store, r.user));
		});
		s.route("PUT /appapi/wecard", r -> {
			if (r.user == null) {
				return StandInServer.error(-1, "请先登录");
			}
			synchronized (store) {
				JsonObject card = card(store, r.user);
				for (String f : CARD_FIELDS) {
					if (r.params.containsKey(f.toLowerCase())) {
						card.addProperty(f, r.get(f.toLowerCase()));
					}
				}
			}
			return StandInServer.ok(null);
		});

		// 名片二维码：名片写成 vCard（SaveCardActivity 读的格式），画成 BMP 图片
		s.route("GET /appapi/wecard/qr", r -> {
			JsonObject user = store.findOne("users", "Id", r.userId());
			if (user == null) {
				return StandInServer.error(-1, "用户不存在");
			}
			JsonObject card = card(store, user);
			StringBuilder v = new StringBuilder("BEGIN:VCARD\nVERSION:3.0\nUSERID:" + card.get("Userid").getAsString());
			String[] keys = { "N", "EMAIL", "TEL", "TEL;CELL", "ADR", "ORG", "TITLE", "NOTE", "URL" };
			String[] fields = { "Name", "Email", "Tel", "Mobile", "Addr", "Org", "Title", "Note", "Host" };
			for (int i = 0; i < keys.length; i++) {
				v.append("\n").append(keys[i]).append(":").append(card.get(fields[i]).getAsString());
			}
			return new StandInServer.Page(qrBmp(v.append("\nEND:VCARD").toString()));
		});

		s.route("POST /appapi/feedback", r -> {
			if (r.get("content").trim().isEmpty()) {
				return StandInServer.error(-1, "意见不能为空");
			}
			JsonObject row = new JsonObject();
			store.copy(row, r.params, "userid", "content", "tel", "realname", "email");
			row.addProperty("addtime", now());
			store.insert("feedback", row);
			return StandInServer.ok(null);
		});

		s.route("PUT /appapi/user/repass", r -> {
			if (r.user == null) {
				return StandInServer.error(-1, "请先登录");
			}
			synchronized (store) {
				if (!r.get("oldpassword").equals(r.user.get("password").getAsString())) {
					return StandInServer.error(-1, "原密码错误");
				}
				r.user.addProperty("password", r.get("password"));
			}
			return StandInServer.ok(null);
		});

		// 聊天收费
		s.route("GET /appapi/user/chatpay/set", r -> {
			if (r.user == null) {
				return StandInServer.error(-1, "请先登录");
			}
			JsonObject data = new JsonObject();
			data.addProperty("InService", r.user.has("chatPrice"));
			data.addProperty("Price", r.user.has("chatPrice") ? r.user.get("chatPrice").getAsFloat() : 0f);
			data.addProperty("MaxPrice", config(store, "chatMaxPrice"));
			return StandInServer.ok(data);
		});
		s.route("PUT /appapi/user/chatpay/set", r -> {
			if (r.user == null) {
				return StandInServer.error(-1, "请先登录");
			}
			// 设置时价格以分给出，存为元
			float price = (float) r.getDouble("price") / 100;
			if (price <= 0 || price > config(store, "chatMaxPrice")) {
				return StandInServer.error(-1, "价格不在允许的范围内");
			}
			synchronized (store) {
				r.user.addProperty("chatPrice", price);
			}
			return StandInServer.ok(null);
		});

		// 会员：查看、购买或赠送（先用积分，100积分抵1元，再扣余额）
		s.route("GET /appapi/user/vip", r -> {
			JsonObject user = store.findOne("users", "Id", r.get("uid"));
			if (user == null) {
				return StandInServer.error(-1, "用户不存在");
			}
			JsonObject data = new JsonObject();
			data.addProperty("vipLevel", str(user, "vipLevel"));
			data.addProperty("endtime", lng(user, "vipEnd"));
			JsonObject config = new JsonObject();
			config.add("Price", vipPrices(store));
			data.add("config", config);
			return StandInServer.ok(data);
		});
		s.route("POST /appapi/user/vip", r -> {
			if (r.user == null) {
				return StandInServer.error(-1, "请先登录");
			}
			synchronized (store) {
				JsonObject target = store.findOne("users", "Id", r.get("uid"));
				int level = java.util.Arrays.asList(VIP_LEVELS).indexOf(r.get("vipLevel"));
				if (target == null || level < 0) {
					return StandInServer.error(-1, "参数错误");
				}
				if (target.has("vipLevel") && "forever".equals(target.get("vipLevel").getAsString())) {
					return StandInServer.error(-1, "已是永久会员");
				}
				float price = vipPrices(store).get(VIP_LEVELS[level]).getAsFloat() * Math.max(1, r.getInt("count", 1));
				if (!pay(store, r.user, price, "true".equals(r.get("useScore")), target == r.user ? "购买会员" : "赠送会员",
						VIP_LEVELS[level], "vip")) {
					return StandInServer.error(-1004, "余额不足");
				}
				long now = now();
				if (level == 0) {
					target.addProperty("vipLevel", "forever");
				} else {
					long end = Math.max(now, lng(target, "vipEnd"));
					target.addProperty("vipLevel", VIP_LEVELS[level]);
					target.addProperty("vipEnd", end + VIP_MONTHS[level] * 30L * 86400);
				}
			}
			return StandInServer.ok(null);
		});
		s.route("GET /appapi/vip/intro", r -> {
			JsonObject p = vipPrices(store);
			StringBuilder sb = new StringBuilder("<p>会员可以使用附近的人高级筛选。</p><ul>");
			for (String level : VIP_LEVELS) {
				sb.append("<li>").append(level).append("：").append(p.get(level).getAsInt()).append("元</li>");
			}
			return html("会员介绍", sb.append("</ul>").toString());
		});

		// 我的页面里的网页
		for (final JsonElement e : store.table("mepages")) {
			final JsonObject p = e.getAsJsonObject();
			s.route("GET " + p.get("path").getAsString(), r -> html(p.get("title").getAsString(), pageBody(store, p, r)));
		}
	}

	private static String pageBody(Store store, JsonObject p, Request r) {
		StringBuilder sb = new StringBuilder("<p>" + p.get("content").getAsString() + "</p>");
		String show = str(p, "show");
		JsonObject user = store.findOne("users", "Id", r.userId());
		if (show.equals("notices")) {
			for (JsonElement n : store.table("notices")) {
				sb.append("<h3>").append(n.getAsJsonObject().get("title").getAsString()).append("</h3><p>")
						.append(n.getAsJsonObject().get("content").getAsString()).append("</p>");
			}
		} else if (!show.isEmpty() && user != null) {
			sb.append("<p>").append(user.get("nickname").getAsString()).append("：")
					.append(user.has(show) ? user.get(show).getAsString() : "0").append("</p>");
		}
		return sb.toString();
	}

	/** A 256 x 256 QR code of the text as a BMP, dark grey on light grey. */
	static String qrBmp(String text) {
		int size = 256;
		com.google.zxing.common.BitMatrix m;
		try {
			java.util.Map<com.google.zxing.EncodeHintType, Object> hints = new java.util.HashMap<com.google.zxing.EncodeHintType, Object>();
			hints.put(com.google.zxing.EncodeHintType.CHARACTER_SET, "UTF-8");
			hints.put(com.google.zxing.EncodeHintType.MARGIN, 2);
			m = new com.google.zxing.qrcode.QRCodeWriter().encode(text, com.google.zxing.BarcodeFormat.QR_CODE, size, size, hints);
		} catch (com.google.zxing.WriterException e) {
			throw new RuntimeException(e);
		}
		return StandInServer.bmp(size, size, m::get, "\u0010\u0010\u0010");
	}

	static float remain(JsonObject user) {
		return user.getAsJsonObject("money").get("remain").getAsFloat();
	}

	/** Moves money on the user's balance and writes the money-flow row (Addtime in seconds). */
	static void addFlow(Store store, JsonObject user, String reason, String remarks, float money, String model) {
		float left = remain(user) + money;
		user.getAsJsonObject("money").addProperty("remain", left);
		JsonObject flow = new JsonObject();
		flow.addProperty("userid", user.get("Id").getAsString());
		flow.addProperty("Reason", reason);
		flow.addProperty("Remarks", remarks);
		flow.addProperty("Money", money);
		flow.addProperty("Remain", left);
		flow.addProperty("OrderModel", model);
		flow.addProperty("PlatForm", "Android");
		flow.addProperty("Addtime", now());
		store.insert("moneyflow", flow);
	}

	/** Pays from the balance, 100 score points standing for 1 yuan first when useScore; false when it falls short. */
	static boolean pay(Store store, JsonObject user, float price, boolean useScore, String reason, String remarks, String model) {
		float score = user.get("score").getAsFloat();
		float byScore = useScore ? Math.min(price, (float) Math.floor(score) / 100) : 0;
		if (price - byScore > remain(user)) {
			return false;
		}
		user.addProperty("score", score - byScore * 100);
		addFlow(store, user, reason, remarks, -(price - byScore), model);
		return true;
	}

	private static boolean wxBound(JsonObject user) {
		return user != null && user.has("OAuthInfo") && user.getAsJsonObject("OAuthInfo").has("WXAppOpenid");
	}

	/** The user's card row, made from the profile the first time. */
	private static JsonObject card(Store store, JsonObject user) {
		synchronized (store) {
			JsonObject card = store.findOne("wecards", "Userid", user.get("Id").getAsString());
			if (card == null) {
				card = new JsonObject();
				card.addProperty("Userid", user.get("Id").getAsString());
				for (String f : CARD_FIELDS) {
					card.addProperty(f, "");
				}
				card.addProperty("Name", user.get("nickname").getAsString());
				card.addProperty("Mobile", user.get("tel").getAsString());
				store.insert("wecards", card);
			}
			return card;
		}
	}

	private static float config(Store store, String name) {
		return store.table("meconfig").get(0).getAsJsonObject().get(name).getAsFloat();
	}

	private static JsonObject vipPrices(Store store) {
		return store.table("meconfig").get(0).getAsJsonObject().getAsJsonObject("vipPrice");
	}
}
