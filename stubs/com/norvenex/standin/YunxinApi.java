/* Part of the stand-in server (see StandInServer): the Yunxin chat — pay per message (status, settle, end), text pasted
 * in the chat, red-picture pay. A paid chat's trade row (chattrades) holds what the customer has frozen for the messages
 * bought (the NIM cloud that reported each message can't be had, so trades come from the data); settling moves the
 * frozen amounts, less the platform's share, to the provider; ending settles and closes the trade. 100 points = 1 yuan. */
package com.norvenex.standin;

import com.google.gson.JsonObject;

import static com.norvenex.standin.Store.str;

/**
 * Each route finds the signed-in user and the other party in the store's users table and works on
 * rows shared with the other areas. In status, the provider is whichever of the two has chatPrice,
 * with the other user checked first. Settle runs under the store's lock and pays the provider
 * (money + points/100) less SellGetFee percent: 50 frozen points at a fee of 20 pay 0.4 yuan.
 */
class YunxinApi {

	static void register(final StandInServer s) {
		final Store store = s.store;
		store.load("yunxin.json");

		s.route("GET /appapi/user/chatpay/status", r -> {
			if (r.user == null) {
				return StandInServer.error(-1, "请先登录");
			}
			JsonObject other = store.findOne("users", "Id", r.get("toid"));
			if (other == null) {
				return StandInServer.error(-1, "用户不存在");
			}
			JsonObject provider = other.has("chatPrice") ? other : r.user.has("chatPrice") ? r.user : null;
			JsonObject customer = provider == r.user ? other : r.user;
			JsonObject trade = provider == null ? null : trade(store, customer, provider);
			int fee = sellGetFee(store);
			JsonObject data = new JsonObject();
			data.addProperty("Price", provider == null ? 0 : provider.get("chatPrice").getAsFloat());
			data.addProperty("Chance", trade == null ? 0 : trade.get("Chance").getAsInt());
			data.addProperty("TotalChance", trade == null ? 0 : trade.get("TotalChance").getAsInt());
			data.addProperty("SellGetFee", fee);
			data.addProperty("IspayUser", provider != null);
			data.addProperty("InTrade", trade != null);
			JsonObject c = new JsonObject();
			c.addProperty("Id", customer.get("Id").getAsString());
			c.addProperty("RemainMoney", MeApi.remain(customer));
			c.addProperty("RemainScore", customer.get("score").getAsFloat());
			for (String f : new String[] {"PayMoney", "PayScore", "PayMoneyFreeze", "PayScoreFreeze"}) {
				c.addProperty(f, trade == null ? 0 : trade.get(f).getAsFloat());
			}
			c.addProperty("WatingSattleMoney", trade == null ? 0 : trade.get("PayMoneyFreeze").getAsFloat());
			c.addProperty("WatingSattleScore", trade == null ? 0 : trade.get("PayScoreFreeze").getAsFloat());
			c.addProperty("VipLevel", str(customer, "vipLevel"));
			data.add("Customer", c);
			JsonObject p = new JsonObject();
			p.addProperty("Id", provider == null ? "" : provider.get("Id").getAsString());
			if (provider != null) {
				p.addProperty("RemainMoney", MeApi.remain(provider));
				p.addProperty("RemainScore", provider.get("score").getAsFloat());
				p.addProperty("VipLevel", str(provider, "vipLevel"));
			}
			data.add("Provider", p);
			return StandInServer.ok(data);
		});

		s.route("POST /appapi/user/chatpay/sattle", r -> {
			JsonObject trade = openTrade(store, r);
			if (trade == null) {
				return StandInServer.error(-1, "当前没有进行中的付费聊天");
			}
			synchronized (store) {
				settle(store, trade);
			}
			return StandInServer.ok(null);
		});

		s.route("POST /appapi/user/chatpay/end", r -> {
			JsonObject trade = openTrade(store, r);
			if (trade == null) {
				return StandInServer.error(-1, "当前没有进行中的付费聊天");
			}
			JsonObject data = new JsonObject();
			synchronized (store) {
				settle(store, trade);
				store.remove("chattrades", trade);
			}
			data.addProperty("customerPayMoney", trade.get("PayMoney").getAsFloat());
			data.addProperty("customerPayScore", trade.get("PayScore").getAsFloat());
			data.addProperty("sellGetFee", sellGetFee(store));
			return StandInServer.ok(data);
		});

		// 聊天中粘贴的文字
		s.route("POST /appapi/paste", r -> {
			JsonObject row = new JsonObject();
			store.copy(row, r.params, "content", "from", "fromid");
			store.insert("pastes", row);
			return StandInServer.ok(null);
		});

		// 看红包照片：付给发照片的人
		s.route("POST /appapi/user/redpic/pay", r -> {
			if (r.user == null) {
				return StandInServer.error(-1, "请先登录");
			}
			JsonObject to = store.findOne("users", "Id", r.get("touserid"));
			float fee = (float) r.getDouble("fee");
			if (to == null || fee <= 0) {
				return StandInServer.error(-1, "红包信息有误");
			}
			synchronized (store) {
				if (MeApi.remain(r.user) < fee) {
					return StandInServer.error(-1, "余额不足，请先充值");
				}
				MeApi.addFlow(store, r.user, "红包照片", "看红包照片", -fee, "redpic");
				MeApi.addFlow(store, to, "红包照片", "红包照片收入", fee, "redpic");
				JsonObject row = new JsonObject();
				row.addProperty("fileid", r.get("fileid"));
				row.addProperty("userid", r.userId());
				row.addProperty("touserid", r.get("touserid"));
				row.addProperty("fee", fee);
				store.insert("redpicpays", row);
			}
			return StandInServer.ok(null);
		});
	}

	/** The open trade between the signed-in user and "toid", either way round. */
	private static JsonObject openTrade(Store store, Request r) {
		if (r.user == null) {
			return null;
		}
		JsonObject other = store.findOne("users", "Id", r.get("toid"));
		if (other == null) {
			return null;
		}
		JsonObject trade = trade(store, r.user, other);
		return trade != null ? trade : trade(store, other, r.user);
	}

	private static JsonObject trade(Store store, JsonObject customer, JsonObject provider) {
		for (JsonObject t : store.find("chattrades", "Customer", customer.get("Id").getAsString())) {
			if (t.get("Provider").getAsString().equals(provider.get("Id").getAsString())) {
				return t;
			}
		}
		return null;
	}

	/** Moves the frozen money and points to the provider, less the platform's share; they count as paid. */
	private static void settle(Store store, JsonObject trade) {
		float money = trade.get("PayMoneyFreeze").getAsFloat();
		float score = trade.get("PayScoreFreeze").getAsFloat();
		if (money + score > 0) {
			JsonObject provider = store.findOne("users", "Id", trade.get("Provider").getAsString());
			MeApi.addFlow(store, provider, "付费聊天", "付费聊天收入", (money + score / 100) * (100 - sellGetFee(store)) / 100, "chatpay");
		}
		trade.addProperty("PayMoney", trade.get("PayMoney").getAsFloat() + money);
		trade.addProperty("PayScore", trade.get("PayScore").getAsFloat() + score);
		trade.addProperty("PayMoneyFreeze", 0);
		trade.addProperty("PayScoreFreeze", 0);
	}

	private static int sellGetFee(Store store) {
		return store.table("yunxinconfig").get(0).getAsJsonObject().get("SellGetFee").getAsInt();
	}
}
