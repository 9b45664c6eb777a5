/*
 * Part of the stand-in server (see StandInServer): the IM relay that takes the place of Tencent's IM cloud, and the
 * XG push cloud's push API. Messages wait in memory for their receiver, who pulls them (the XG push stand-in polls
 * /im/pull while an IM user is logged in); pushes wait for the device (its XG token, "alias") or the user.
 *   POST /im/login  {userid, ticket, alias}   -> {userid, time}; the ticket is the one /appapi/login gave. A login of the
 *                                               same user from another device queues a "relogin" push to the old one.
 *   POST /im/logout {userid, ticket}          -> {}
 *   POST /im/send   {userid, ticket, to, content, contentType, msgType, msgId} -> {msgId (the client's), seq, time}
 *   GET  /im/pull   {userid, ticket, alias}   -> {online, messages:[{seq, msgId, from, to, content, contentType,
 *                                               msgType, time}], pushes:[{title, content, custom}]}; both are removed.
 *   POST /xg/push   {alias | userid, title, content, custom} -> {} (the push cloud's API, for the server's own use)
 */
package com.norvenex.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static com.norvenex.standin.Store.str;

public class ImApi {
	static final String MESSAGES = "im_messages";
	static final String SESSIONS = "im_sessions";
	static final String PUSHES = "xg_pushes";
	private static long nextSeq = 1;

	static void register(final StandInServer s) {
		final Store store = s.store;
		s.route("POST /im/login", r -> {
			synchronized (store) {
				JsonObject user = signedUser(store, r);
				if (user == null) {
					return StandInServer.error(-2, "IM登录失败，请重新登录");
				}
				String alias = r.get("alias");
				JsonObject session = store.findOne(SESSIONS, "userid", r.get("userid"));
				if (session == null) {
					session = new JsonObject();
					session.addProperty("userid", r.get("userid"));
					store.table(SESSIONS).add(session);
				} else {
					String old = str(session, "alias");
					if (!old.isEmpty() && !old.equals(alias)) {
						// 同一账号在另一台设备登录：旧设备收到下线通知，凭其中的 key 可以重新登录
						String key = UUID.randomUUID().toString().replace("-", "");
						user.addProperty("reloginKey", key);
						JsonObject custom = new JsonObject();
						custom.addProperty("type", "relogin");
						custom.addProperty("key", key);
						push(store, old, null, "下线通知", "你的账号在另外一台手机上登录，如非本人操作，建议修改密码。",
								custom.toString());
					}
				}
				session.addProperty("alias", alias);
				session.addProperty("ticket", r.get("ticket"));
				JsonObject data = new JsonObject();
				data.addProperty("userid", r.get("userid"));
				data.addProperty("time", System.currentTimeMillis());
				return StandInServer.ok(data);
			}
		});
		s.route("POST /im/logout", r -> {
			synchronized (store) {
				JsonObject session = store.findOne(SESSIONS, "userid", r.get("userid"));
				if (session != null && r.get("ticket").equals(str(session, "ticket"))) {
					store.remove(SESSIONS, session);
				}
				return StandInServer.ok(null);
			}
		});
		s.route("POST /im/send", r -> {
			synchronized (store) {
				if (signedUser(store, r) == null) {
					return StandInServer.error(-2, "请先登录");
				}
				if (r.get("to").isEmpty() || store.findOne("users", "Id", r.get("to")) == null) {
					return StandInServer.error(-1, "接收人不存在");
				}
				long time = System.currentTimeMillis();
				long seq = nextSeq++;
				JsonObject m = new JsonObject();
				m.addProperty("seq", seq);
				m.addProperty("msgId", seq);
				m.addProperty("from", r.get("userid"));
				m.addProperty("to", r.get("to"));
				m.addProperty("content", r.get("content"));
				m.addProperty("contentType", r.getInt("contentType", 0));
				m.addProperty("msgType", r.getInt("msgType", 0));
				m.addProperty("time", time);
				store.table(MESSAGES).add(m);
				JsonObject data = new JsonObject();
				data.addProperty("msgId", r.get("msgId"));
				data.addProperty("seq", seq);
				data.addProperty("time", time);
				return StandInServer.ok(data);
			}
		});
		s.route("GET /im/pull", r -> {
			synchronized (store) {
				boolean online = signedUser(store, r) != null;
				JsonObject session = store.findOne(SESSIONS, "userid", r.get("userid"));
				// 账号已在另一台设备登录时，本设备不再收消息（下线通知仍然送到）
				if (online && session != null && !r.get("alias").isEmpty() && !r.get("alias").equals(str(session, "alias"))) {
					online = false;
				}
				JsonArray messages = new JsonArray();
				if (online) {
					for (JsonObject m : take(store, MESSAGES, "to", r.get("userid"))) {
						messages.add(m);
					}
				}
				JsonArray pushes = new JsonArray();
				for (JsonObject p : take(store, PUSHES, "alias", r.get("alias"))) {
					pushes.add(p);
				}
				if (online) {
					for (JsonObject p : take(store, PUSHES, "userid", r.get("userid"))) {
						pushes.add(p);
					}
				}
				JsonObject data = new JsonObject();
				data.addProperty("online", online);
				data.add("messages", messages);
				data.add("pushes", pushes);
				return StandInServer.ok(data);
			}
		});
		s.route("POST /xg/push", r -> {
			if (r.get("alias").isEmpty() && r.get("userid").isEmpty()) {
				return StandInServer.error(-1, "没有推送对象");
			}
			synchronized (store) {
				push(store, r.get("alias"), r.get("userid"), r.get("title"), r.get("content"), r.get("custom"));
			}
			return StandInServer.ok(null);
		});
	}

	/** Queues an XG push to a device (alias) or, when alias is empty, to a user. */
	public static void push(Store store, String alias, String userid, String title, String content, String custom) {
		JsonObject p = new JsonObject();
		if (alias != null && !alias.isEmpty()) {
			p.addProperty("alias", alias);
		} else {
			p.addProperty("userid", userid == null ? "" : userid);
		}
		p.addProperty("title", title == null ? "" : title);
		p.addProperty("content", content == null ? "" : content);
		p.addProperty("custom", custom == null ? "" : custom);
		synchronized (store) {
			store.table(PUSHES).add(p);
		}
	}

	/** The user whose id and IM ticket the request carries, or null. */
	private static JsonObject signedUser(Store store, Request r) {
		JsonObject user = store.findOne("users", "Id", r.get("userid"));
		if (user == null || r.get("ticket").isEmpty() || !r.get("ticket").equals(str(user, "ticket"))) {
			return null;
		}
		return user;
	}

	/** Removes and returns the rows of a table whose field equals value (none for an empty value). */
	private static List<JsonObject> take(Store store, String table, String field, String value) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		if (value == null || value.isEmpty()) {
			return out;
		}
		out.addAll(store.find(table, field, value));
		JsonArray rows = store.table(table);
		for (JsonObject row : out) {
			rows.remove((JsonElement) row);
		}
		return out;
	}
}
