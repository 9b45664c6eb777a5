/* Part of the stand-in server (see StandInServer): a web page's sign-in by scanning its code ("login//<uuid>") in the app. */
package com.norvenex.standin;

import com.google.gson.JsonObject;

class ScanApi {

	static void register(final StandInServer s) {
		final Store store = s.store;
		store.load("scan.json");

		// 扫码登录：网页的二维码 uuid 记下扫码的用户（和位置），网页就以这个用户登录
		s.route("POST /appapi/login/scan", r -> {
			if (r.user == null) {
				return StandInServer.error(-1, "请先登录");
			}
			JsonObject login = store.findOne("weblogins", "uuid", r.get("uuid"));
			if (login == null) {
				return StandInServer.error(-1, "二维码已失效");
			}
			store.copy(login, r.params, "lat", "lng");
			login.addProperty("userid", r.userId());
			return StandInServer.ok(null);
		});
	}
}
