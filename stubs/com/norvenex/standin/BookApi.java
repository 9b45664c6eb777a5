/*
 * Part of the stand-in server (see StandInServer): the book library — the catalogue by ISBN ("books"), the copies users
 * publish ("bookusers"), categories, comments, borrowing (deposit from renter to owner, given back less rent × days),
 * buying (price from buyer to owner, the copy moves to the buyer), and the collections ("concerns") and search of
 * every module: a module adds its rows with CONCERN_VIEWS / SEARCHES.
 */
package com.norvenex.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

import static com.norvenex.standin.StandInServer.now;
import static com.norvenex.standin.Store.seconds;
import static com.norvenex.standin.Store.str;

public class BookApi {
	/** module -> the row an item (by modid) shows as in the collected list; null when it is gone or can't be collected. */
	public static final Map<String, BiFunction<Request, String, JsonObject>> CONCERN_VIEWS = new HashMap<>();
	/** module -> the rows a keyword search finds. */
	public static final Map<String, Function<Request, List<JsonObject>>> SEARCHES = new HashMap<>();

	static void register(final StandInServer s) {
		final Store store = s.store;
		store.load("books.json");
		CONCERN_VIEWS.put("book", (r, id) -> {
			JsonObject copy = store.findOne("bookusers", "Id", id);
			return copy == null ? null : view(store, copy);
		});
		SEARCHES.put("book", r -> {
			List<JsonObject> out = new ArrayList<>();
			for (JsonObject copy : copies(store)) {
				JsonObject book = store.findOne("books", "id", str(copy, "bookid"));
				if (book != null && (str(book, "title").contains(r.get("keyword")) || book.get("author").toString().contains(r.get("keyword")))) {
					out.add(view(store, copy));
				}
			}
			return out;
		});

		s.route("GET /appapi/book/class", r -> StandInServer.ok(store.table("book_classes")));
		s.route("GET /appapi/book/isbnsearch", r -> {
			String isbn = r.get("isbn").trim();
			if (!isIsbn(isbn)) {
				return StandInServer.error(-1, "不是一个标准的isbn");
			}
			JsonObject book = store.findOne("books", "isbn", isbn);
			int mine = 0;
			for (JsonObject copy : store.find("bookusers", "ownerid", r.userId())) {
				if (book != null && str(copy, "bookid").equals(str(book, "id"))) {
					mine++;
				}
			}
			// 书已有时 msg 是本人发布过几本（客户端按数字读它）
			return book == null ? StandInServer.error(-1, "0") : StandInServer.reply(0, "" + mine, book);
		});
		// 附近（按离 lat/lng 的远近）、分类 classid、某人的 sellerid；isrented=false 时不含借出的
		s.route("GET /appapi/book", r -> {
			List<JsonObject> list = new ArrayList<>();
			for (JsonObject copy : copies(store)) {
				JsonObject book = store.findOne("books", "id", str(copy, "bookid"));
				if (r.get("isrented").equals("false") && copy.get("isrented").getAsBoolean()
						|| !r.get("sellerid").isEmpty() && !r.get("sellerid").equals(str(copy, "ownerid"))
						|| !r.get("classid").isEmpty() && (book == null || !book.get("Class").toString().contains("\"" + r.get("classid") + "\""))) {
					continue;
				}
				list.add(copy);
			}
			if (!r.get("lat").isEmpty()) {
				final double lat = r.getDouble("lat"), lng = r.getDouble("lng");
				list.sort(Comparator.comparingDouble(c -> Math.hypot(c.getAsJsonArray("loc").get(0).getAsDouble() - lat,
						c.getAsJsonArray("loc").get(1).getAsDouble() - lng)));
			}
			return StandInServer.ok(views(store, r.page(list)));
		});
		s.route("GET /appapi/user/book", r -> {
			List<JsonObject> list = new ArrayList<>();
			for (JsonObject copy : copies(store)) {
				if (str(copy, "ownerid").equals(r.get("userid").isEmpty() ? r.userId() : r.get("userid"))) {
					list.add(copy);
				}
			}
			return StandInServer.ok(views(store, r.page(list)));
		});
		s.route("POST /appapi/book", r -> {
			if (r.user == null) {
				return StandInServer.error(-1, "请先登录");
			}
			if (!r.user.has("telvalid") || !r.user.get("telvalid").getAsBoolean()) {
				return StandInServer.error(-3012, "请先绑定手机号");
			}
			if (store.findOne("books", "id", r.get("bookid")) == null) {
				return StandInServer.error(-1, "图书不存在");
			}
			JsonObject copy = new JsonObject();
			synchronized (store) {
				copy.addProperty("bookid", r.get("bookid"));
				copy.addProperty("ownerid", r.userId());
				copy.addProperty("renterid", "");
				JsonArray loc = new JsonArray();
				loc.add(r.getDouble("lat"));
				loc.add(r.getDouble("lng"));
				copy.add("loc", loc);
				setPrices(copy, r);
				copy.addProperty("canlent", true);
				copy.addProperty("isrenting", true);
				copy.addProperty("isrented", false);
				copy.addProperty("issold", false);
				copy.addProperty("isselling", true);
				copy.addProperty("addtime", now());
				copy.addProperty("renttimes", 0);
				copy.add("userimages", new JsonArray());
				store.insert("bookusers", copy);
			}
			JsonObject data = new JsonObject();
			data.addProperty("bookuserid", copy.get("Id").getAsString());
			return StandInServer.ok(data);
		});
		s.route("DELETE /appapi/book", r -> {
			synchronized (store) {
				for (String id : r.get("bookuserids").split(",")) {
					JsonObject copy = store.findOne("bookusers", "Id", id);
					if (copy == null || !str(copy, "ownerid").equals(r.userId())) {
						return StandInServer.error(-1, "图书不存在");
					}
					if (copy.get("isrented").getAsBoolean()) {
						return StandInServer.error(-1, "图书已借出");
					}
					store.remove("bookusers", copy);
				}
			}
			return StandInServer.ok(null);
		});
		s.route("GET /appapi/book/info", r -> {
			JsonObject copy = store.findOne("bookusers", "Id", r.get("bookuserid"));
			if (copy == null) {
				return StandInServer.error(-1, "图书不存在");
			}
			JsonObject bookuser = view(store, copy);
			JsonObject data = new JsonObject();
			data.add("book", bookuser.get("book"));
			data.add("activeTime", copy.get("addtime"));
			data.add("bookuser", bookuser);
			return StandInServer.ok(data);
		});
		s.route("PUT /appapi/book/info", r -> {
			synchronized (store) {
				JsonObject copy = store.findOne("bookusers", "Id", r.get("bookuserid"));
				if (copy == null || !str(copy, "ownerid").equals(r.userId())) {
					return StandInServer.error(-1, "图书不存在");
				}
				setPrices(copy, r);
			}
			return StandInServer.ok(null);
		});
		s.route("POST /appapi/book/uploadimage", r -> {
			synchronized (store) {
				JsonObject copy = store.findOne("bookusers", "Id", r.get("bookuserid"));
				if (copy == null || !str(copy, "ownerid").equals(r.userId())) {
					return StandInServer.error(-1, "图书不存在");
				}
				copy.getAsJsonArray("userimages").add(r.get("uri"));
			}
			return StandInServer.ok(null);
		});

		// 评论：新的在前
		s.route("GET /appapi/book/reply", r -> {
			List<JsonObject> list = new ArrayList<>();
			for (JsonObject reply : store.find("book_replies", "bookuserid", r.get("bookuserid"))) {
				JsonObject o = reply.deepCopy();
				o.add("User", FindApi.userRef(store, str(reply, "userid")));
				list.add(0, o);
			}
			return StandInServer.ok(r.page(list));
		});
		s.route("POST /appapi/book/reply", r -> {
			if (r.user == null) {
				return StandInServer.error(-1, "请先登录");
			}
			if (store.findOne("bookusers", "Id", r.get("bookuserid")) == null) {
				return StandInServer.error(-1, "图书不存在");
			}
			JsonObject reply = new JsonObject();
			reply.addProperty("bookuserid", r.get("bookuserid"));
			reply.addProperty("userid", r.userId());
			reply.addProperty("Content", r.get("content"));
			reply.addProperty("Addtime", now());
			store.insert("book_replies", reply);
			return StandInServer.ok(null);
		});

		// 借出、借入的书：一行是一次未还的借阅，行的 Id 是借阅的，book.id 是借出的那本
		s.route("GET /appapi/book/rent", r -> {
			List<JsonObject> list = new ArrayList<>();
			for (JsonObject rent : store.find("book_rents", r.get("tag") + "id", r.get("userid").isEmpty() ? r.userId() : r.get("userid"))) {
				JsonObject copy = store.findOne("bookusers", "Id", str(rent, "bookuserid"));
				if (rent.get("returned").getAsBoolean() || copy == null) {
					continue;
				}
				JsonObject row = view(store, copy);
				row.getAsJsonObject("book").addProperty("id", str(copy, "Id"));
				row.addProperty("Id", str(rent, "Id"));
				row.add("startime", rent.get("startime"));
				row.addProperty("endtype", 1);
				list.add(row);
			}
			return StandInServer.ok(r.page(list));
		});
		// 书主扫了借书码：押金从借书人转给书主
		s.route("POST /appapi/book/rent", r -> {
			synchronized (store) {
				JsonObject copy = store.findOne("bookusers", "Id", r.get("bookuserid"));
				JsonObject renter = store.findOne("users", "Id", r.get("renterid"));
				if (copy == null || renter == null || copy.get("issold").getAsBoolean()) {
					return StandInServer.error(-1, "图书不存在");
				}
				if (!str(copy, "ownerid").equals(r.userId())) {
					return StandInServer.error(-1, "请书的主人扫码");
				}
				if (str(copy, "ownerid").equals(str(renter, "Id"))) {
					return StandInServer.error(-1, "不能借自己的书");
				}
				if (copy.get("isrented").getAsBoolean()) {
					return StandInServer.error(-1, "图书已借出");
				}
				float deposit = copy.get("deposit").getAsFloat();
				if (MeApi.remain(renter) < deposit) {
					return StandInServer.error(-1, "借书人余额不足");
				}
				move(store, str(renter, "Id"), str(copy, "ownerid"), deposit, "借书押金");
				JsonObject rent = new JsonObject();
				rent.addProperty("bookuserid", str(copy, "Id"));
				rent.addProperty("ownerid", str(copy, "ownerid"));
				rent.addProperty("renterid", str(renter, "Id"));
				rent.addProperty("startime", now());
				rent.addProperty("returned", false);
				store.insert("book_rents", rent);
				copy.addProperty("isrented", true);
				copy.addProperty("renterid", str(renter, "Id"));
				copy.addProperty("renttimes", copy.get("renttimes").getAsInt() + 1);
			}
			return StandInServer.ok(null);
		});
		// 书主扫了还书码：押金退回，扣下租金（每天 rent，不足一天按一天）
		s.route("POST /appapi/book/givenback", r -> {
			synchronized (store) {
				JsonObject copy = store.findOne("bookusers", "Id", r.get("bookuserid"));
				if (copy == null || !copy.get("isrented").getAsBoolean() || !str(copy, "renterid").equals(r.get("renterid"))) {
					return StandInServer.error(-1, "没有这次借阅");
				}
				if (!str(copy, "ownerid").equals(r.userId())) {
					return StandInServer.error(-1, "请书的主人扫码");
				}
				giveBack(store, copy);
			}
			return StandInServer.ok(null);
		});
		// 购买：先借后买的先按还书结算；售价从买家转给书主，书转到买家名下
		s.route("POST /appapi/book/buy", r -> {
			synchronized (store) {
				JsonObject copy = store.findOne("bookusers", "Id", r.get("bookuserid"));
				JsonObject buyer = store.findOne("users", "Id", r.get("buyerid"));
				if (copy == null || buyer == null || copy.get("issold").getAsBoolean()) {
					return StandInServer.error(-1, "图书不存在");
				}
				if (str(copy, "ownerid").equals(str(buyer, "Id"))) {
					return StandInServer.error(-1, "不能买自己的书");
				}
				boolean rentedByBuyer = copy.get("isrented").getAsBoolean() && str(copy, "renterid").equals(str(buyer, "Id"));
				if (copy.get("isrented").getAsBoolean() && !rentedByBuyer) {
					return StandInServer.error(-1, "图书已借出");
				}
				float price = copy.get("sellprice").getAsFloat();
				float refund = rentedByBuyer ? copy.get("deposit").getAsFloat() - rentCharge(store, copy) : 0;
				if (MeApi.remain(buyer) + Math.max(0, refund) < price) {
					return StandInServer.error(-1, "余额不足");
				}
				if (rentedByBuyer) {
					giveBack(store, copy);
				}
				move(store, str(buyer, "Id"), str(copy, "ownerid"), price, "购买图书");
				copy.addProperty("ownerid", str(buyer, "Id"));
			}
			return StandInServer.ok(null);
		});

		// 各模块的收藏：{userid, module, modid}
		s.route("GET /appapi/concern", r -> {
			BiFunction<Request, String, JsonObject> viewOf = CONCERN_VIEWS.get(r.get("module"));
			if (viewOf == null) {
				return StandInServer.error(-1, "不支持的模块");
			}
			List<JsonObject> list = new ArrayList<>();
			for (JsonObject c : store.find("concerns", "userid", r.userId())) {
				JsonObject row = str(c, "module").equals(r.get("module")) ? viewOf.apply(r, str(c, "modid")) : null;
				if (row != null) {
					list.add(0, row);
				}
			}
			return StandInServer.ok(r.page(list));
		});
		s.route("GET /appapi/concern/check", r -> {
			JsonObject c = concern(store, r);
			JsonObject data = new JsonObject();
			data.addProperty("ret", c != null);
			data.addProperty("Id", c == null ? r.get("modid") : str(c, "Id"));
			return StandInServer.ok(data);
		});
		s.route("POST /appapi/concern", r -> {
			if (r.user == null) {
				return StandInServer.error(-1, "请先登录");
			}
			BiFunction<Request, String, JsonObject> viewOf = CONCERN_VIEWS.get(r.get("module"));
			if (viewOf == null || viewOf.apply(r, r.get("modid")) == null) {
				return StandInServer.error(-1, "不能收藏");
			}
			synchronized (store) {
				if (concern(store, r) != null) {
					return StandInServer.error(-1, "已经收藏过了");
				}
				JsonObject c = new JsonObject();
				c.addProperty("userid", r.userId());
				c.addProperty("module", r.get("module"));
				c.addProperty("modid", r.get("modid"));
				store.insert("concerns", c);
			}
			return StandInServer.ok(null);
		});
		s.route("DELETE /appapi/concern", r -> {
			synchronized (store) {
				JsonObject c = concern(store, r);
				if (c == null) {
					return StandInServer.error(-1, "没有收藏");
				}
				store.remove("concerns", c);
			}
			return StandInServer.ok(null);
		});
		s.route("GET /appapi/search", r -> {
			Function<Request, List<JsonObject>> search = SEARCHES.get(r.get("module"));
			return search == null ? StandInServer.error(-1, "不支持的模块") : StandInServer.ok(r.page(search.apply(r)));
		});
	}

	/** The signed-in user's collection of (module, modid); modid may also be the collection's own Id. */
	private static JsonObject concern(Store store, Request r) {
		for (JsonObject c : store.find("concerns", "userid", r.userId())) {
			if (str(c, "module").equals(r.get("module")) && (str(c, "modid").equals(r.get("modid")) || str(c, "Id").equals(r.get("modid")))) {
				return c;
			}
		}
		return null;
	}

	/** The copies not sold. */
	private static List<JsonObject> copies(Store store) {
		return store.find("bookusers", "issold", "false");
	}

	/** A copy as the app reads it (BookList / BookUser): with its book, owner and renter. */
	static JsonObject view(Store store, JsonObject copy) {
		JsonObject o = copy.deepCopy();
		JsonObject book = store.findOne("books", "id", str(copy, "bookid"));
		o.add("book", book == null ? null : book.deepCopy());
		o.add("owner", person(store, str(copy, "ownerid")));
		o.add("renter", person(store, str(copy, "renterid")));
		return o;
	}

	private static List<JsonObject> views(Store store, List<JsonObject> copies) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject copy : copies) {
			out.add(view(store, copy));
		}
		return out;
	}

	/** Owner / renter: {Id, Username, Sex, Birthday (seconds)}; an empty one when there is none. */
	private static JsonObject person(Store store, String id) {
		JsonObject u = store.findOne("users", "Id", id);
		JsonObject p = new JsonObject();
		p.addProperty("Id", u == null ? "" : id);
		p.addProperty("Username", str(u, "nickname"));
		p.addProperty("Sex", str(u, "sex"));
		if (u != null && u.has("birthday")) {
			p.addProperty("Birthday", seconds(u, "birthday"));
		}
		return p;
	}

	private static void setPrices(JsonObject copy, Request r) {
		for (String f : new String[] { "rent", "deposit", "sellprice" }) {
			if (!r.get(f).isEmpty()) {
				copy.addProperty(f, (float) r.getDouble(f));
			} else if (!copy.has(f)) {
				copy.addProperty(f, 0f);
			}
		}
		if (!r.get("lat").isEmpty()) {
			JsonArray loc = new JsonArray();
			loc.add(r.getDouble("lat"));
			loc.add(r.getDouble("lng"));
			copy.add("loc", loc);
		}
		copy.addProperty("remarks", r.get("remarks"));
	}

	/** Rent owed for the open borrowing of a copy: rent per day, a started day counts whole. */
	private static float rentCharge(Store store, JsonObject copy) {
		JsonObject rent = openRent(store, copy);
		long days = Math.max(1, (now() - rent.get("startime").getAsLong() + 86399) / 86400);
		return copy.get("rent").getAsFloat() * days;
	}

	private static JsonObject openRent(Store store, JsonObject copy) {
		for (JsonObject rent : store.find("book_rents", "bookuserid", str(copy, "Id"))) {
			if (!rent.get("returned").getAsBoolean()) {
				return rent;
			}
		}
		return null;
	}

	/** Ends the open borrowing: the owner gives the deposit back less the rent. */
	private static void giveBack(Store store, JsonObject copy) {
		float charge = rentCharge(store, copy);
		JsonObject rent = openRent(store, copy);
		move(store, str(copy, "ownerid"), str(copy, "renterid"), Math.max(0, copy.get("deposit").getAsFloat() - charge), "还书退押金");
		rent.addProperty("returned", true);
		rent.addProperty("endtime", now());
		rent.addProperty("rentmoney", charge);
		copy.addProperty("isrented", false);
		copy.addProperty("renterid", "");
	}

	/** Moves money between two users' balances, with a money-flow row on each side. */
	private static void move(Store store, String fromId, String toId, float amount, String reason) {
		MeApi.addFlow(store, store.findOne("users", "Id", fromId), reason, "", -amount, "book");
		MeApi.addFlow(store, store.findOne("users", "Id", toId), reason, "", amount, "book");
	}

	/** A 13-digit ISBN (978/979, EAN check digit) or a 10-character one (mod-11 check, X for 10). */
	static boolean isIsbn(String s) {
		if (s.matches("97[89]\\d{10}")) {
			int sum = 0;
			for (int i = 0; i < 13; i++) {
				sum += (s.charAt(i) - '0') * (i % 2 == 0 ? 1 : 3);
			}
			return sum % 10 == 0;
		}
		if (s.matches("\\d{9}[\\dX]")) {
			int sum = 0;
			for (int i = 0; i < 10; i++) {
				sum += (10 - i) * (s.charAt(i) == 'X' ? 10 : s.charAt(i) - '0');
			}
			return sum % 11 == 0;
		}
		return false;
	}
}
