/*
 * Part of the stand-in server (see StandInServer): points quizzes (积分任务) kept with their right answers — lists,
 * answers marked from them (a right answer adds the reward to the balance), points changed into money (100 = 1 元);
 * quizzes are collected and searched (module "score") through BookApi's shared routes.
 */
package com.norvenex.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class ScoreApi {

	static void register(final StandInServer s) {
		final Store store = s.store;
		store.load("scores.json");
		// 收藏、搜索由 BookApi 的各模块共用的路由处理
		BookApi.CONCERN_VIEWS.put("score", (r, id) -> store.findOne("scores", "Id", id));
		BookApi.SEARCHES.put("score", r -> {
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonElement e : store.table("scores")) {
				JsonObject row = e.getAsJsonObject();
				if (!r.get("keyword").isEmpty() && (row.get("title").getAsString().contains(r.get("keyword"))
						|| row.get("descript").getAsString().contains(r.get("keyword")))) {
					rows.add(row);
				}
			}
			return rows;
		});
		// 全部：用户还没答过的题
		s.route("GET /appapi/score", r -> {
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonElement e : store.table("scores")) {
				if (answered(store, r.userId(), id(e.getAsJsonObject())) == null) {
					rows.add(e.getAsJsonObject());
				}
			}
			return StandInServer.ok(r.page(rows));
		});
		// 已答题
		s.route("GET /appapi/score/answer", r -> {
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject a : store.find("scoreanswers", "userid", r.userId())) {
				JsonObject score = store.findOne("scores", "Id", a.get("scoreid").getAsString());
				if (score != null) {
					rows.add(score);
				}
			}
			return StandInServer.ok(r.page(rows));
		});
		// 交答案：按题里存的正确答案判，答对把奖励加到余额
		s.route("POST /appapi/score/answer", r -> {
			if (r.user == null) {
				return StandInServer.error(-1, "请先登录");
			}
			synchronized (store) {
				JsonObject score = store.findOne("scores", "Id", r.get("scoreid"));
				if (score == null) {
					return StandInServer.error(-1, "积分任务不存在");
				}
				if (answered(store, r.userId(), r.get("scoreid")) != null) {
					return StandInServer.error(-1, "该题目已做过");
				}
				Map<Integer, List<Integer>> given = parseAnswers(r.get("answers"));
				JsonArray questions = score.getAsJsonArray("questions");
				for (int i = 0; i < questions.size(); i++) {
					List<Integer> right = new ArrayList<Integer>();
					for (JsonElement a : questions.get(i).getAsJsonObject().getAsJsonArray("answers")) {
						right.add(a.getAsInt());
					}
					right.sort(null);
					if (!right.equals(given.get(i + 1))) {
						return StandInServer.error(-1, "回答错误");
					}
				}
				float reward = score.get("money").getAsFloat();
				MeApi.addFlow(store, r.user, "答题奖励", Store.str(score, "title"), reward, "score");
				JsonObject moneyt = score.getAsJsonObject("moneyt");
				score.addProperty("Remain", score.get("Remain").getAsFloat() - reward
						- moneyt.get("Rebate").getAsFloat() - moneyt.get("Take_out").getAsFloat());
				JsonObject a = new JsonObject();
				a.addProperty("userid", r.userId());
				a.addProperty("scoreid", id(score));
				store.insert("scoreanswers", a);
				return StandInServer.ok(null);
			}
		});
		// 我发布的
		s.route("GET /appapi/user/score", r -> {
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonElement e : store.table("scores")) {
				JsonObject row = e.getAsJsonObject();
				if (row.has("user") && r.userId().equals(row.getAsJsonObject("user").get("id").getAsString())) {
					rows.add(row);
				}
			}
			return StandInServer.ok(r.page(rows));
		});
		// 积分兑换：100 积分 = 1 元
		s.route("GET /appapi/user/scoreTranform", r -> {
			if (r.user == null) {
				return StandInServer.error(-1, "请先登录");
			}
			synchronized (store) {
				int n = r.getInt("score", 0);
				if (n <= 0 || n > r.user.get("score").getAsFloat()) {
					return StandInServer.error(-1, "积分不足");
				}
				r.user.addProperty("score", r.user.get("score").getAsFloat() - n);
				MeApi.addFlow(store, r.user, "积分兑换", n + "积分", n / 100f, "score");
				return StandInServer.ok(null);
			}
		});
	}

	private static String id(JsonObject row) {
		return row.get("Id").getAsString();
	}

	private static JsonObject answered(Store store, String userId, String scoreId) {
		for (JsonObject a : store.find("scoreanswers", "userid", userId)) {
			if (scoreId.equals(a.get("scoreid").getAsString())) {
				return a;
			}
		}
		return null;
	}

	/** The app's answer text, question number (from 1) to chosen options, e.g. {"1": [2],"2": [1,3]}; sorted. */
	static Map<Integer, List<Integer>> parseAnswers(String text) {
		Map<Integer, List<Integer>> map = new HashMap<Integer, List<Integer>>();
		Matcher m = Pattern.compile("(\\d+)\"?\\s*:\\s*\\[([\\d,\\s]*)\\]").matcher(text);
		while (m.find()) {
			List<Integer> list = new ArrayList<Integer>();
			for (String n : m.group(2).split(",")) {
				if (!n.trim().isEmpty()) {
					list.add(Integer.parseInt(n.trim()));
				}
			}
			list.sort(null);
			map.put(Integer.parseInt(m.group(1)), list);
		}
		return map;
	}
}
