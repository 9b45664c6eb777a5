/*
 * Sends the app's requests through ServerTestSupport.call and decodes each reply with the matching
 * result entity's parseToT, checking a success code with its data and a negative error code with
 * its message. The second test runs in a fixed order: send an SMS, read the code from the server's
 * store, register, log in, then save the login token in shared preferences before the user-info
 * request.
 */
package com.norvenex.zhongchou;

import static com.norvenex.zhongchou.ServerTestSupport.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.google.gson.JsonObject;
import com.norvenex.standin.StandInServer;
import com.norvenex.zhongchou.entity.LoginResult;
import com.norvenex.zhongchou.entity.RegisterResult;
import com.norvenex.zhongchou.entity.URLs;
import com.norvenex.zhongchou.entity.UserInfoResult;
import com.norvenex.zhongchou.entity.VersionResult;
import com.telrodex.util.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/** The app's request/response protocol against the stand-in server, and the account calls it rests on. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {

	/**
	 * Takes keys and values in turn, so params("tel", "1", "password", "x") gives {tel=1,
	 * password=x}; a repeated key keeps its later value, and an odd count throws on the last key.
	 */
	private static Map<String, String> params(String... kv) {
		Map<String, String> m = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}

	@Test
	public void goodAnswerAndErrorCodeDecodeToEntities() {
		VersionResult version = VersionResult.parseToT(call(HttpMethod.GET, URLs.VERSION, params(), false), VersionResult.class);
		assertEquals(0, version.getCode().intValue());
		assertEquals(1, version.data.versionCode);
		LoginResult wrong = LoginResult.parseToT(call(HttpMethod.POST, URLs.LOGIN,
				params("tel", "13800000001", "password", "wrong"), true), LoginResult.class);
		// A rejected login comes back as a parsed entity with a negative code and a message, not
		// as an exception.
		assertTrue(wrong.getCode() < 0);
		assertEquals("手机号或密码错误", wrong.getMsg());
	}

	@Test
	public void registerThenLoginThenReadOwnInfoWithToken() {
		// (int)(random * 899) runs from 0 to 898, so the suffix is 100 to 998: a draw of 0.5 gives
		// 100 + 449, making tel "13900000549".
		String tel = "13900000" + (100 + (int) (Math.random() * 899));
		call(HttpMethod.POST, URLs.SENDSMS, params("tel", tel), true);
		// The code is read from the "smscodes" table; if nothing was stored for this tel, sms is
		// null and the call below fails.
		JsonObject sms = StandInServer.get().store.findOne("smscodes", "tel", tel);
		// The wrong code "x" is tried first, so a pass shows the server checks the code and not
		// the tel alone.
		RegisterResult badCode = RegisterResult.parseToT(call(HttpMethod.POST, URLs.REGISTER,
				params("tel", tel, "nickname", "n" + tel, "password", "secret1", "smscode", "x"), true), RegisterResult.class);
		assertTrue(badCode.getCode() < 0);
		RegisterResult reg = RegisterResult.parseToT(call(HttpMethod.POST, URLs.REGISTER,
				params("tel", tel, "nickname", "n" + tel, "password", "secret1", "smscode", sms.get("code").getAsString()), true),
				RegisterResult.class);
		assertEquals(0, reg.getCode().intValue());

		LoginResult login = LoginResult.parseToT(call(HttpMethod.POST, URLs.LOGIN,
				params("tel", tel, "password", "secret1"), true), LoginResult.class);
		// Register and login must report the same id, tying the token to the new account.
		assertEquals(reg.data.Id, login.getData().getId());
		assertFalse(login.getData().token.isEmpty());

		// replies are now keyed with the token: read back with it
		SharedPreferencesUtils.setParam(MyApplication.getInstance(), "ACCOUNT_TOKEN", login.getData().token);
		UserInfoResult info = UserInfoResult.parseToT(call(HttpMethod.GET, URLs.USERINFO, params("userid", login.getData().getId()), false),
				UserInfoResult.class);
		assertEquals("n" + tel, info.data.nickname);
	}
}
