/*
 * Robolectric tests that drive the account screens through their views and dialogs against the
 * test server's data store, then check both the UI and the stored records. The helpers read that
 * store directly (users, SMS codes, picture codes), so a test can type the exact code the server
 * issued and assert what the server saved. signInNewUser registers a fresh phone number over HTTP
 * and copies the login result into shared preferences and MyApplication, which is where the
 * screens look for the signed-in user. Anything that waits on a network reply is polled with
 * waitFor rather than asserted at once.
 */
package com.norvenex.zhongchou;

import static com.norvenex.zhongchou.ScanTest.backTo;
import static com.norvenex.zhongchou.ScanTest.crop;
import static com.norvenex.zhongchou.ScanTest.gallery;
import static com.norvenex.zhongchou.ServerTestSupport.call;
import static com.norvenex.zhongchou.ServerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.norvenex.standin.StandInServer;
import com.norvenex.zhongchou.entity.LoginResult;
import com.norvenex.zhongchou.entity.URLs;
import com.norvenex.zhongchou.entity.UserInfoResult;
import com.telrodex.util.CommonUtil;
import com.telrodex.util.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/** Account: login, visitor, register with SMS code, terms, password reset, forced offline, bind phone, profile. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Returns the stored user with that phone, or null when there is none. Tests call addProperty
	 * on the result to change what the server later returns for that user.
	 */
	private static JsonObject user(String tel) {
		return StandInServer.get().store.findOne("users", "tel", tel);
	}

	private static String smsCode(String tel) {
		// Dereferences findOne's result straight away, so it throws when no code has been sent to
		// that phone.
		return StandInServer.get().store.findOne("smscodes", "tel", tel).get("code").getAsString();
	}

	/**
	 * Arguments alternate key and value. An odd count throws ArrayIndexOutOfBoundsException when
	 * it reaches the last key.
	 */
	private static Map<String, String> params(String... kv) {
		Map<String, String> m = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}

	private static String newTel() {
		// (int)(Math.random() * 8999) is 0..8998, so the number runs from 13700001000 to
		// 13700009998, always 11 digits.
		return "1370000" + (1000 + (int) (Math.random() * 8999));
	}

	/** A new user registered through the server and signed in the way LoginActivity does it (prefs, userId). */
	private static String signInNewUser() {
		String tel = newTel();
		// REGISTER needs the code the server stores for this number, so SENDSMS must come first.
		call(HttpMethod.POST, URLs.SENDSMS, params("tel", tel), true);
		call(HttpMethod.POST, URLs.REGISTER, params("tel", tel, "nickname", "n" + tel, "password", "pass1234", "smscode", smsCode(tel)), true);
		// Empty profile fields are set on the stored user before login, so the profile data the
		// server returns holds empty strings for them.
		for (String f : new String[] { "sex", "qq", "profile", "homepage", "email", "education", "photo" }) {
			user(tel).addProperty(f, "");
		}
		LoginResult login = LoginResult.parseToT(call(HttpMethod.POST, URLs.LOGIN, params("tel", tel, "password", "pass1234"), true),
				LoginResult.class);
		// Map.of rejects null values, so a login result without an id, token or ticket fails here
		// and not later in a screen.
		Map<String, Object> prefs = Map.of("ID", login.getData().getId(), "ACCOUNT_TOKEN", login.getData().token,
				"ACCOUNT_TICKET", login.getData().ticket, "login", true);
		prefs.forEach((k, v) -> SharedPreferencesUtils.setParam(MyApplication.getInstance(), k, v));
		// MyApplication keeps its own static copy of the id, so it is set alongside the
		// preferences.
		MyApplication.userId = login.getData().getId();
		return tel;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String error(Activity a, int id) {
		// getError() is null when no error is set, so this throws if validation did not flag the
		// field.
		return ((TextView) a.findViewById(id)).getError().toString();
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static Intent started() {
		// Every activity started in the app is recorded on the application's shadow, and each call
		// takes the next one off that record.
		return shadowOf(MyApplication.getInstance()).getNextStartedActivity();
	}

	private static void waitForToast(String text) {
		// Toasts can come from network callbacks, so this polls instead of checking once.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Presses the latest dialog's positive button (its listener runs from the main looper). */
	private static void clickPositive() {
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Without idling, listeners posted to the main looper would not have run by the time the
		// caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The month is zero-based, as in DatePickerDialog, so a month argument of 4 is saved as month
	 * 05, which the registration test's format check confirms.
	 */
	private static void pickDate(int year, int month, int day) {
		((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(year, month, day);
		clickPositive();
	}

	@Test
	public void loginRefusesBadPhoneBeforeAnyRequestThenWrongAndRightPassword() {
		// setup() takes the activity through create, start and resume, so its views exist before
		// any typing.
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(a, R.id.password, "123456");
		click(a, R.id.login_submit);
		assertEquals("此项不能为空", error(a, R.id.phone));
		type(a, R.id.phone, "1380000000");
		click(a, R.id.login_submit);
		assertEquals("手机号码格式不正确", error(a, R.id.phone));
		assertNull(ShadowDialog.getLatestDialog()); // no request went out: its progress dialog never showed

		// The seeded account 13800000001 rejects 654321 and accepts 123456, as the toast and then
		// the finish show.
		type(a, R.id.phone, "13800000001");
		type(a, R.id.password, "654321");
		click(a, R.id.login_submit);
		waitForToast("手机号或密码错误");
		type(a, R.id.password, "123456");
		click(a, R.id.login_submit);
		waitFor(a::isFinishing);
		assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
		// The seeded account's id, which the login screen writes under the preference key ID.
		assertEquals("5e0000000000000000000001", SharedPreferencesUtils.getParam(a, "ID", ""));
		assertEquals(user("13800000001").get("token").getAsString(), MyApplication.getToken());
	}

	@Test
	public void visitorEntryClearsIdAndToken() {
		// Signs a user in first, so there is an id and a token for the visitor button to clear.
		signInNewUser();
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(a, R.id.login_visitor);
		// The default "x" tells a stored empty id apart from a missing key.
		assertEquals("", SharedPreferencesUtils.getParam(a, "ID", "x"));
		assertEquals("", MyApplication.getToken());
		assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void registerInThreeStepsThenWrongAndRightSmsCode() throws Exception {
		String tel = newTel();
		ActivityController<RegisterNewActivity> c = Robolectric.buildActivity(RegisterNewActivity.class).setup();
		RegisterNewActivity r = c.get();
		type(r, R.id.register_user_name, "新人" + tel);
		shadowOf(r).setCurrentFocus(r.findViewById(R.id.register_user_name)); // the field being typed in
		click(r, R.id.register_first_next);
		waitFor(() -> r.findViewById(R.id.register_second_layout).getVisibility() == View.VISIBLE);
		gallery();
		click(r, R.id.register_new_userphoto);
		backTo(c, crop(started())); // the picker: tap the picture; the crop screen: 确定
		assertEquals(View.VISIBLE, r.findViewById(R.id.register_new_userphoto).getVisibility());
		assertEquals("新人" + tel, text(r, R.id.register_user_name));
		click(r, R.id.register_layout_sex);
		// Item 1 of the sex list is the one the server later stores as 女.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		click(r, R.id.register_layout_birthday);
		pickDate(1995, 4, 20);
		click(r, R.id.register_second_next);
		assertEquals(View.VISIBLE, r.findViewById(R.id.register_third_layout).getVisibility());
		// Dropping the first digit leaves 10 digits, which fails the phone format check.
		type(r, R.id.phone, tel.substring(1));
		type(r, R.id.password, "abcd1234");
		click(r, R.id.register_third_next);
		assertEquals("手机号码格式不正确", error(r, R.id.phone));
		// The format error also leaves a dialog with a 确定 button, which must be dismissed before
		// retrying.
		press(DialogInterface.BUTTON_POSITIVE, "确定");
		type(r, R.id.phone, tel);
		click(r, R.id.register_third_next);
		// The SMS screen is started for a result, so its intent comes from the register activity's
		// shadow, not from the application's.
		waitFor(() -> shadowOf(r).peekNextStartedActivityForResult() != null);
		Intent sms = shadowOf(r).getNextStartedActivityForResult().intent;

		// The same intent is used twice: the first screen gets a wrong code, the second the right
		// one.
		SmsVertifyActivity wrong = Robolectric.buildActivity(SmsVertifyActivity.class, sms).setup().get();
		waitFor(() -> text(wrong, R.id.activity_smsvertify_describle).contains(tel));
		// Picks a code that cannot match the issued one: 111111 if the issued code is 000000,
		// otherwise 000000.
		type(wrong, R.id.activity_smsvertify_input, smsCode(tel).equals("000000") ? "111111" : "000000");
		click(wrong, R.id.complete_button);
		waitForToast("验证码错误");
		waitFor(wrong::isFinishing);
		// After the wrong code, no user record exists for this phone.
		assertNull(user(tel));

		SmsVertifyActivity s = Robolectric.buildActivity(SmsVertifyActivity.class, sms).setup().get();
		waitFor(() -> text(s, R.id.activity_smsvertify_describle).contains(tel));
		type(s, R.id.activity_smsvertify_input, smsCode(tel));
		click(s, R.id.complete_button);
		waitFor(s::isFinishing);
		// 0 is the value of Activity.RESULT_CANCELED, and the same 0 is fed back to the register
		// screen below.
		assertEquals(0, shadowOf(s).getResultCode());
		shadowOf(r).receiveResult(sms, 0, shadowOf(s).getResultIntent()); // handed back towards the login screen, prefilled
		assertEquals(tel, shadowOf(r).getResultIntent().getStringExtra("phoneNum"));
		assertEquals("abcd1234", shadowOf(r).getResultIntent().getStringExtra("passWord"));
		JsonObject u = user(tel);
		assertEquals("新人" + tel, u.get("nickname").getAsString());
		assertEquals("女", u.get("sex").getAsString());
		// The birthday is stored in seconds, hence the multiplication by 1000 to get milliseconds
		// for the date format.
		assertEquals("1995-05-20", new java.text.SimpleDateFormat("yyyy-MM-dd").format(u.get("birthday").getAsLong() * 1000));
		assertTrue(u.get("photo").getAsString().startsWith("/upload/userphoto/"));
		assertEquals("abcd1234", u.get("password").getAsString());
		// the uploaded avatar is served back at its address
		java.net.HttpURLConnection avatar = (java.net.HttpURLConnection) new java.net.URL(URLs.HOST + u.get("photo").getAsString()).openConnection();
		// A real HTTP request to URLs.HOST, so the server must be serving files as well as the
		// API.
		assertEquals(200, avatar.getResponseCode());
		assertTrue(avatar.getContentLength() > 0);
	}

	@Test
	public void termsShowTheServersText() {
		RulesActivity a = Robolectric.buildActivity(RulesActivity.class).setup().get();
		// The expected text is read from the store, so the test holds no copy of the terms.
		String terms = StandInServer.get().store.findOne("shuoming", "tag", "tiaokuan").get("content").getAsString();
		waitFor(() -> terms.equals(text(a, R.id.tv)));
	}

	@Test
	public void oldRegisterChecksThePhoneThenAsksForTheSmsCode() {
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		((android.widget.CheckBox) a.findViewById(R.id.activity_register_checkbox)).setChecked(true);
		type(a, R.id.nickname, "老用户");
		type(a, R.id.password, "abcd1234");
		type(a, R.id.phone, "13800000001");
		// 13800000001 is already registered, so the first attempt must be refused with that toast
		// before any SMS screen opens.
		click(a, R.id.sign_in_button);
		waitForToast("该手机号已经被注册,请使用找回密码功能");
		String tel = newTel();
		type(a, R.id.phone, tel);
		click(a, R.id.sign_in_button);
		waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
		Intent sms = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(SmsVertifyActivity.class.getName(), sms.getComponent().getClassName());
		assertEquals(tel, sms.getStringExtra("phoneNum"));

		RegisterNewActivity.bitmap = null; // 这条路不选头像（别的测试可能留下了一张）
		SmsVertifyActivity s = Robolectric.buildActivity(SmsVertifyActivity.class, sms).setup().get();
		waitFor(() -> text(s, R.id.activity_smsvertify_describle).contains(tel));
		type(s, R.id.activity_smsvertify_input, smsCode(tel));
		click(s, R.id.complete_button);
		waitFor(s::isFinishing);
		assertEquals(tel, shadowOf(s).getResultIntent().getStringExtra("phoneNum"));
	}

	@Test
	public void forgottenPasswordIsResetWithAnSmsCode() {
		String tel = signInNewUser();
		ForgetPswActivity f = Robolectric.buildActivity(ForgetPswActivity.class,
				new Intent().putExtra("phone_num", tel)).setup().get();
		// The phone arrives through the phone_num extra, so the code goes to this user's number.
		click(f, R.id.activity_bindphone_get);
		waitFor(() -> f.findViewById(R.id.activity_bindphone_notice).getVisibility() == View.VISIBLE);
		type(f, R.id.activity_bindphone_input, smsCode(tel).equals("000000") ? "111111" : "000000");
		click(f, R.id.activity_reset_psw);
		waitForToast("验证码错误");
		type(f, R.id.activity_bindphone_input, smsCode(tel));
		click(f, R.id.activity_reset_psw);
		waitFor(() -> shadowOf(f).peekNextStartedActivityForResult() != null);

		SetNewPswActivity s = Robolectric.buildActivity(SetNewPswActivity.class,
				shadowOf(f).getNextStartedActivityForResult().intent).setup().get();
		// A password of seven digits is rejected on the screen itself, so the toast can be
		// asserted without waiting.
		type(s, R.id.set_newpsw_psw, "1234567");
		type(s, R.id.set_newpsw_psw_again, "1234567");
		click(s, R.id.set_newpsw_btn);
		assertEquals("密码必须大于六位，并且不能只包含数字", ShadowToast.getTextOfLatestToast());
		type(s, R.id.set_newpsw_psw, "newpass1");
		type(s, R.id.set_newpsw_psw_again, "newpass1");
		click(s, R.id.set_newpsw_btn);
		waitFor(s::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
		assertEquals("newpass1", user(tel).get("password").getAsString());
	}

	@Test
	public void forcedOfflineSignsInAgainWithTheKeyOrGoesToLogin() {
		String tel = signInNewUser();
		String oldToken = MyApplication.getToken();
		// The same key is stored on the server's user and, just below, in the preferences
		// ExitActivity reads.
		user(tel).addProperty("reloginKey", "k-" + tel); // what the push to the old device carries
		MyApplication.getInstance().getSharedPreferences(ExitActivity.RE_LOGIN_NAME, 0).edit()
				.putString(ExitActivity.RE_LOGIN_POST_KEY, "k-" + tel).commit();
		ExitActivity e = Robolectric.buildActivity(ExitActivity.class).setup().get();
		press(DialogInterface.BUTTON_POSITIVE, "重新登录");
		waitFor(e::isFinishing);
		assertEquals(user(tel).get("token").getAsString(), MyApplication.getToken());
		// A token different from the old one shows that a new login happened.
		assertFalse(oldToken.equals(MyApplication.getToken()));

		// With the key cleared, the dialog offers a negative 退出 button, which leads to the login
		// screen.
		MyApplication.getInstance().getSharedPreferences(ExitActivity.RE_LOGIN_NAME, 0).edit().clear().commit();
		Robolectric.buildActivity(ExitActivity.class).setup();
		press(DialogInterface.BUTTON_NEGATIVE, "退出");
		Intent login = started();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags()); // 旧的界面不留在返回栈里
		assertEquals("", MyApplication.getToken());
	}

	@Test
	public void payGateSendsUnboundUserToBindPhoneWhichBindsIt() {
		String tel = signInNewUser();
		// The stored user and the local telvalid preference are both set to false, so the pay gate
		// sees an unbound phone.
		user(tel).addProperty("telvalid", false);
		SharedPreferencesUtils.setParam(MyApplication.getInstance(), "telvalid", false);
		WebViewActivity w = Robolectric.buildActivity(WebViewActivity.class).setup().get();
		w.functionJS("1");
		// The dialog's positive button is what starts BindPhoneActivity, as the next assertion
		// checks.
		clickPositive();
		Intent bind = started();
		assertEquals(BindPhoneActivity.class.getName(), bind.getComponent().getClassName());

		BindPhoneActivity b = Robolectric.buildActivity(BindPhoneActivity.class, bind).setup().get();
		waitFor(() -> ((ImageView) b.findViewById(R.id.image_vertify)).getDrawable() != null); // the picture captcha
		String newTel = newTel();
		type(b, R.id.activity_bindphone_phonenumber, newTel);
		// The picture code is looked up by the device IMEI, which is the key the server stored it
		// under.
		type(b, R.id.input_vertify, StandInServer.get().store.findOne("vercodes", "phoneid", CommonUtil.getIMEI(b)).get("code").getAsString());
		click(b, R.id.activity_bindphone_get);
		waitFor(() -> b.findViewById(R.id.activity_bindphone_notice).getVisibility() == View.VISIBLE);
		type(b, R.id.activity_bindphone_input, smsCode(newTel));
		click(b, R.id.activity_bindphone_bind);
		waitFor(b::isFinishing);
		assertTrue(user(newTel).get("telvalid").getAsBoolean());
		assertTrue(MyApplication.getIsVaild());
	}

	@Test
	public void ownProfileOpensTheEditorWhichSavesDetailsAndPhotos() throws Exception {
		String tel = signInNewUser();
		ActivityController<UserDetailActivity> dc = Robolectric.buildActivity(UserDetailActivity.class).setup();
		UserDetailActivity d = dc.get();
		waitFor(() -> ("n" + tel).equals(text(d, R.id.tv_nickname)));
		assertEquals(tel, text(d, R.id.tv_phone));
		click(d, R.id.user_detail_edit);
		Intent edit = started();
		assertEquals(EditUserInfoActivity.class.getName(), edit.getComponent().getClassName());

		ActivityController<EditUserInfoActivity> ec = Robolectric.buildActivity(EditUserInfoActivity.class, edit).setup();
		EditUserInfoActivity e = ec.get();
		GridView grid = (GridView) e.findViewById(R.id.activity_userinfo_gridview);
		gallery();
		// Position 0 is the add tile while no photos exist.
		grid.performItemClick(null, 0, 0); // the add tile
		backTo(ec, crop(started()));
		assertEquals("n" + tel, text(e, R.id.et_nickname));
		waitFor(() -> grid.getAdapter().getCount() == 2); // the new photo and the add tile
		// The photo is already saved on the server before the editor is committed.
		assertEquals(1, user(tel).getAsJsonArray("photos").size());
		type(e, R.id.et_nickname, "改名" + tel);
		click(e, R.id.layout_sex);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		click(e, R.id.layout_commit);
		waitFor(e::isFinishing);
		assertEquals("改名" + tel, user(tel).get("nickname").getAsString());
		assertEquals("男", user(tel).get("sex").getAsString());

		dc.pause().resume(); // back on the profile, which reloads
		waitFor(() -> ("改名" + tel).equals(text(d, R.id.tv_nickname)));
	}

	@Test
	public void detailsNeededToEarnAreAllRequiredThenSaved() {
		String tel = signInNewUser();
		// Filled from the server before the screen is built, so the screen starts from the user's
		// current details.
		MyApplication.userInfo = UserInfoResult.parseToT(call(HttpMethod.GET, URLs.USERINFO, params("userid", MyApplication.getId()), false),
				UserInfoResult.class).data;
		ImproveUserInfoActivity a = Robolectric.buildActivity(ImproveUserInfoActivity.class).setup().get();
		click(a, R.id.layout_improve_commit);
		// Missing items are reported one at a time: sex first, then income once a birthday has
		// been picked.
		assertEquals("请选择性别", ShadowToast.getTextOfLatestToast());
		click(a, R.id.layout_improve_sex);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		click(a, R.id.layout_improve_birthday);
		pickDate(1990, 0, 15);
		click(a, R.id.layout_improve_commit);
		assertEquals("请填写您的月收入", ShadowToast.getTextOfLatestToast());
		type(a, R.id.et_income, "5000");
		click(a, R.id.layout_improve_commit);
		waitFor(a::isFinishing);
		assertEquals("完善成功", ShadowToast.getTextOfLatestToast());
		assertTrue(user(tel).get("isset_attribute").getAsBoolean());
		assertEquals("5000", user(tel).get("income").getAsString());
	}

	@Test
	public void bindPhoneRefusesAWrongPictureCode() {
		signInNewUser();
		BindPhoneActivity b = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
		waitFor(() -> ((ImageView) b.findViewById(R.id.image_vertify)).getDrawable() != null); // the picture captcha
		String code = StandInServer.get().store.findOne("vercodes", "phoneid", CommonUtil.getIMEI(b)).get("code").getAsString();
		String newTel = newTel();
		type(b, R.id.activity_bindphone_phonenumber, newTel);
		// Again a value that cannot match the issued code: 4321 if the code is 1234, otherwise
		// 1234.
		type(b, R.id.input_vertify, code.equals("1234") ? "4321" : "1234");
		click(b, R.id.activity_bindphone_get);
		waitForToast("图形验证码错误");
		// The wrong picture code stops the request before the server issues any SMS code for this
		// number.
		assertNull(StandInServer.get().store.findOne("smscodes", "tel", newTel));
	}

	/** Presses the latest dialog's button the way a user can: it is shown, with its word. */
	private static void press(int which, String word) {
		android.widget.Button b = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(which);
		// Checking visibility and label means the test only presses a button a user could actually
		// see and read.
		assertEquals(View.VISIBLE, b.getVisibility());
		assertEquals(word, b.getText().toString());
		b.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
