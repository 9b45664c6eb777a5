/*
 * Drives the Me tab's screens under Robolectric against the server, each test logging in as its
 * own seeded user and then checking both the screens and the user's stored row. login stores the
 * same preferences and MyApplication fields as the login screen and loads userInfo as the Me page
 * does; the read helpers pull text out of views, dialogs, list rows and fetched URLs. Money tests
 * read the balance from the server's users row after the screen reports success. PayTask's answer
 * is shared static state, reset after each test.
 */
package com.norvenex.zhongchou;

import static com.norvenex.zhongchou.ServerTestSupport.call;
import static com.norvenex.zhongchou.ServerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.norvenex.standin.StandInServer;
import com.norvenex.zhongchou.entity.LoginResult;
import com.norvenex.zhongchou.entity.URLs;
import com.norvenex.zhongchou.entity.UserInfoResult;
import com.norvenex.zhongchou.views.SwitchButton;
import com.norvenex.zhongchou.vip.VipCenterActivity;
import com.telrodex.util.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** The Me tab's screens against the stand-in server, each test with its own seeded user. */
@RunWith(RobolectricTestRunner.class)
public class MeTest {

	/**
	 * The paid answer is static, so a test that sets it would otherwise make later tests' payments
	 * succeed.
	 */
	@After
	public void unpaid() {
		PayTask.setAnswerPaid(false);
	}

	/** Logs in the way LoginActivity stores it, and loads the user info the way the Me page does. */
	private static void login(String tel) {
		// Every test account shares the password 123456.
		Map<String, String> p = new HashMap<String, String>();
		p.put("tel", tel);
		p.put("password", "123456");
		LoginResult r = LoginResult.parseToT(call(HttpMethod.POST, URLs.LOGIN, p, true), LoginResult.class);
		Context c = RuntimeEnvironment.getApplication();
		SharedPreferencesUtils.setParam(c, "ID", r.getData().getId());
		SharedPreferencesUtils.setParam(c, "ACCOUNT_TOKEN", r.getData().token);
		SharedPreferencesUtils.setParam(c, "login", true);
		MyApplication.userId = r.getData().getId();
		p.clear();
		p.put("userid", MyApplication.userId);
		// userInfo is fetched after userId is set, as its request takes the user's id.
		MyApplication.userInfo = UserInfoResult.parseToT(call(HttpMethod.GET, URLs.USERINFO, p, false), UserInfoResult.class).data;
		// telvalid comes from the server's user info, unlike HomeTest where the test chooses it.
		SharedPreferencesUtils.setParam(c, "telvalid", MyApplication.userInfo.telvalid);
		// Both set to -1 so waits such as accountRemain == 0 pass only once a screen has loaded
		// the balance afresh.
		MyApplication.accountRemain = MyApplication.accountScore = -1;
	}

	private static <T extends Activity> T start(Class<T> c) {
		// An explicit intent naming the class, with no extras.
		return Robolectric.buildActivity(c, new Intent(RuntimeEnvironment.getApplication(), c)).setup().get();
	}

	private static JsonObject user(String tel) {
		return StandInServer.get().store.findOne("users", "tel", tel);
	}

	private static float remain(String tel) {
		// Reads the balance from the user's stored row, not from what the screen shows.
		return user(tel).getAsJsonObject("money").get("remain").getAsFloat();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** The texts of a list's first row (after the pull-to-refresh header). */
	private static String firstRow(ListView lv) {
		// Waits for more than one item because item 0 is the header row.
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 1);
		return texts(lv.getAdapter().getView(1, null, lv));
	}

	/** All texts shown in a view tree, in order. */
	private static String texts(View v) {
		// A TextView (EditText and Button included) gives its own text; a ViewGroup gives its
		// children's texts joined depth first; any other view gives "".
		if (v instanceof TextView) {
			return ((TextView) v).getText().toString();
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
			sb.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
		}
		return sb.toString();
	}

	private static String dialogMessage() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Returns "" when there is no dialog or it has no message, so contains checks inside
		// waitFor never throw.
		return d == null || shadowOf(d).getMessage() == null ? "" : shadowOf(d).getMessage().toString();
	}

	private static String fetch(String url) throws Exception {
		// Reads the whole body and decodes it as UTF-8.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void webPagesOfTheMeTabLoadFromTheServer() throws Exception {
		login("13800000017");
		int[] tags = { 4, 5, 6, 7, 8, 9, 12, 13, 14 };
		// Paired with tags by index, so both arrays must keep the same length and order.
		String[] titles = { "大礼包说明", "小确幸", "设置用户：10017", "发烧会", "我的影响力", "我的博学币", "小水滴上线啦", "用户帮助", "关于我们" };
		for (int i = 0; i < tags.length; i++) {
			Intent in = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("tag", tags[i]);
			WebViewActivity w = Robolectric.buildActivity(WebViewActivity.class, in).setup().get();
			String url = shadowOf((android.webkit.WebView) w.findViewById(R.id.webview_webview)).getLastLoadedUrl();
			assertTrue(url, fetch(url).contains(titles[i]));
		}
	}

	@Test
	public void myPostsAndCollectionsShowThreeTabs() {
		login("13800000017");
		for (Activity a : new Activity[] { start(MyPubActivity.class), start(MyCollectActivity.class) }) {
			assertEquals(3, ((android.support.v4.view.ViewPager) a.findViewById(R.id.pager)).getAdapter().getCount());
			// The title and tab labels are joined with no separator, so one string checks all of
			// them.
			assertEquals(a instanceof MyPubActivity ? "我的发布书籍刷吧积分" : "我的收藏书籍刷吧积分",
					text(a, R.id.topbar_title) + texts(a.findViewById(R.id.tabs)));
		}
	}

	@Test
	public void moneyFlowRecordsList() {
		login("13800000016");
		// Row texts are joined, so the pattern spans type, note and amount.
		assertTrue(firstRow(start(RecordActivity.class).lv).matches("充值支付宝充值.*20\\.0"));
	}

	@Test
	public void businessCardIsEditedAndSavedIntoItsQrCode() throws Exception {
		login("13800000017");
		MyCardActivity a = start(MyCardActivity.class);
		click(a, R.id.layout_edit);
		// The first click switches to edit mode with the user's name and mobile filled in.
		waitFor(() -> text(a, R.id.mycard_tv_name).equals("设置用户"));
		assertEquals("13800000017", text(a, R.id.mycard_tv_mobile));
		type(a, R.id.mycard_tv_org, "小水滴书店");
		click(a, R.id.layout_edit);
		// The second click saves, and the button label returns to 编辑.
		waitFor(() -> text(a, R.id.mycard_tv_edit).equals("编辑"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.mycard_imag_layout).getVisibility());
		// the card's QR image (a BMP) now holds the new company
		String bmp = fetch(com.norvenex.zhongchou.utils.Tools.getParamsStrUrl(URLs.WECARD_IMG, a));
		// The image is 256 by 256; after the 54-byte BMP header come 3 bytes per pixel in rows
		// stored bottom up, 768 bytes each, with no padding.
		int[] px = new int[256 * 256];
		for (int i = 0; i < px.length; i++) {
			// One channel is copied into grey RGB by multiplying by 0x010101; for i = 0, the
			// top-left pixel, the offset is 54 + (255 * 256 + 0) * 3 = 195894.
			px[i] = bmp.charAt(54 + ((255 - i / 256) * 256 + i % 256) * 3) * 0x010101;
		}
		assertTrue(new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(256, 256, px)))).getText()
				.contains("\nORG:小水滴书店\n"));
	}

	@Test
	public void officialAccountIsCopiedOnLongPress() {
		GongzhonghaoActivitity a = start(GongzhonghaoActivitity.class);
		a.findViewById(R.id.gongtonghao_text).performLongClick();
		// Item 0 of the long-press menu copies the account name.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("examplewxacct", ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
	}

	@Test
	public void mePageLinksBusinessPlatformAndOrdersForAVerifiedEnterprise() {
		login("13800000017");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Page 4 of the main pager is the Me tab.
		main.viewPager.setCurrentItem(4);
		// The business platform row only becomes visible once the user info shows a verified
		// enterprise.
		waitFor(() -> main.findViewById(R.id.setting_shangwu) != null
				&& main.findViewById(R.id.setting_shangwu).getVisibility() == View.VISIBLE);
		// Earlier starts from MainActivity's setup are dropped so the next intent is the one from
		// this click.
		shadowOf(main).clearNextStartedActivities();
		click(main, R.id.setting_shangwu);
		Intent in = shadowOf(main).getNextStartedActivity();
		assertTrue(in.getBooleanExtra("isBinding", false) && in.getStringExtra("url").startsWith(URLs.GET_ENTERPRISE));
		String data = android.net.Uri.parse(in.getStringExtra("url")).getQueryParameter("_data");
		// The url's _data parameter is Base64 JSON carrying the enterprise id.
		assertTrue(new String(android.util.Base64.decode(data, 0)).contains("\"id\":\"5e00000000000000000e0017\""));
		click(main, R.id.set_system_dingdan);
		assertTrue(shadowOf(main).getNextStartedActivity().getStringExtra("web_load_url").contains("/mobile/enterprise/lottery/order"));
	}

	@Test
	public void weChatBindIsNotAvailableAndBoundUserCashesOut() {
		login("13800000017");
		BindWXActivity unbound = start(BindWXActivity.class);
		click(unbound, R.id.bind_wx);
		// A user not yet bound keeps the cash-out button hidden and gets no OAuthInfo.
		assertEquals(View.GONE, unbound.findViewById(R.id.bind_cash).getVisibility());
		assertFalse(user("13800000017").has("OAuthInfo"));

		login("13800000012");
		BindWXActivity a = start(BindWXActivity.class);
		click(a, R.id.bind_wx);
		assertEquals("您已绑定过了", ShadowToast.getTextOfLatestToast());
		click(a, R.id.bind_cash_search);
		// A bound user's withdrawable balance, 20.00, is shown in a dialog.
		waitFor(() -> dialogMessage().contains("可提现余额20.00元"));
		click(a, R.id.bind_cash);
		waitFor(() -> dialogMessage().contains("微信钱包"));
		// Cashing out takes the whole balance, leaving 0.
		assertEquals(0f, remain("13800000012"), 0f);
	}

	@Test
	public void settingsVersionSwitchesAndLogout() {
		login("13800000017");
		SettingActivity a = start(SettingActivity.class);
		click(a, R.id.set_version);
		waitFor(() -> "当前已是最新版本1.0".equals(ShadowToast.getTextOfLatestToast()));
		((SwitchButton) a.findViewById(R.id.set_switchbutton_browse_memory)).setChecked(true);
		// Each switch writes its own preference; turning on one leaves isBigImg false.
		assertEquals(true, SharedPreferencesUtils.getParam(a, "isBrowseMemory", false));
		assertEquals(false, SharedPreferencesUtils.getParam(a, "isBigImg", false));
		click(a, R.id.set_btn_logout);
		// Logout clears the token, login state and userInfo once the server answers.
		waitFor(() -> "".equals(MyApplication.getToken()));
		assertFalse(MyApplication.getIsLogin());
		assertNull(MyApplication.userInfo);
		Intent login = shadowOf(a).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// Exactly these two flags, so the screens from before login are cleared.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags()); // 登录前的界面不留在返回栈里
	}

	@Test
	public void notificationSwitchesAreKeptAndHideTheirRows() {
		// Runs with no login; the switches are kept only in preferences.
		NotifySettingsActivity a = start(NotifySettingsActivity.class);
		click(a, R.id.notify_sound_switch);
		// Turning sound off also hides the ringtone row.
		assertEquals(false, SharedPreferencesUtils.getParam(a, NotifySettingsActivity.SOUND_KEY, true));
		assertEquals(View.GONE, a.findViewById(R.id.set_notify_ringtone).getVisibility());
		click(a, R.id.is_notify_switchbutton);
		assertEquals(View.GONE, a.findViewById(R.id.notify_set_layout).getVisibility());
		// A new screen reads the stored state back.
		assertEquals(false, ((SwitchButton) start(NotifySettingsActivity.class).findViewById(R.id.is_notify_switchbutton)).isChecked());
	}

	@Test
	public void feedbackIsSentWithTheContactPhone() {
		login("13800000017");
		FeedBackActivity a = start(FeedBackActivity.class);
		click(a, R.id.feed_layout_commit);
		// An empty opinion is refused locally, with this longer message.
		assertEquals("意见不能为空，请您先填写意见", ShadowToast.getTextOfLatestToast());
		int[] fields = { R.id.feed_content, R.id.feed_name, R.id.feed_tel, R.id.feed_email };
		String[] values = { "  ", "小王", "13912345678", "w@example.com" };
		for (int i = 0; i < 4; i++) {
			type(a, fields[i], values[i]);
		}
		click(a, R.id.feed_layout_commit);
		// Whitespace alone passes the local check but the server refuses it with the shorter
		// message, and the screen stays open.
		waitFor(() -> "意见不能为空".equals(ShadowToast.getTextOfLatestToast())); // 服务器拒收：页面留着
		assertFalse(a.isFinishing());
		type(a, R.id.feed_content, "希望多一些书");
		click(a, R.id.feed_layout_commit);
		waitFor(a::isFinishing);
		// The contact phone is stored with the opinion.
		assertEquals("13912345678", StandInServer.get().store.findOne("feedback", "content", "希望多一些书").get("tel").getAsString());
	}

	@Test
	public void passwordChangeNeedsTheRightOldPassword() {
		login("13800000018");
		ModifyPswActivity a = start(ModifyPswActivity.class);
		type(a, R.id.modify_oldpsw, "wrong1");
		type(a, R.id.modify_newpsw_psw, "newpass1");
		type(a, R.id.modify_newpsw_again, "newpass1");
		click(a, R.id.modify_sure_btn);
		// A wrong old password is refused by the server and the screen stays.
		waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
		type(a, R.id.modify_oldpsw, "123456");
		click(a, R.id.modify_sure_btn);
		waitFor(a::isFinishing);
		assertEquals("newpass1", user("13800000018").get("password").getAsString());
	}

	@Test
	public void chatPriceIsSetWithinTheMaximum() {
		login("13800000017");
		ChatPaySettingActivity a = start(ChatPaySettingActivity.class);
		// The maximum, 200.0, is loaded from the server.
		waitFor(() -> text(a, R.id.chat_pay_set_max_tv).contains("200.0分"));
		type(a, R.id.chat_pay_set_et, "300");
		click(a, R.id.chat_pay_set_sure);
		// Values over the maximum are refused locally at once.
		assertEquals("最大只能设置200.0分币", ShadowToast.getTextOfLatestToast());
		type(a, R.id.chat_pay_set_et, "150");
		click(a, R.id.chat_pay_set_sure);
		waitFor(a::isFinishing);
		// The stored price is the entered value divided by 100: 150 becomes 1.5.
		assertEquals(1.5f, user("13800000017").get("chatPrice").getAsFloat(), 0f);
	}

	@Test
	public void balanceOfOneYuanOrLessCannotBeWithdrawnNorFewPointsExchanged() {
		login("13800000011");
		AccountBalanceActivity a = start(AccountBalanceActivity.class);
		// This user holds 0.50.
		waitFor(() -> text(a, R.id.account_balance_num).equals("0.50"));
		click(a, R.id.account_balance_withdraw);
		// Withdrawing needs more than 1 yuan, and exchanging points needs more than 5000, so both
		// only toast.
		assertEquals("金额必须大于1元以上才可以提现", ShadowToast.getTextOfLatestToast());
		click(a, R.id.account_balance_exchange_jifen_rel);
		assertEquals("积分必须大于5000以上才可以兑换", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void topUpStaysUnpaidUnlessAlipayAnswersPaid() {
		login("13800000014");
		AccountRemainActivity a = start(AccountRemainActivity.class);
		// Waits for the screen's own load, which replaces the -1 set by login.
		waitFor(() -> MyApplication.accountRemain == 0);
		click(a, R.id.account_sure_btn);
		// With the default unpaid answer the top-up fails and the stored balance stays 0.
		waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0f, remain("13800000014"), 0f);

		PayTask.setAnswerPaid(true);
		click(a, R.id.account_choose_layout);
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 of the amount dialog picks 100 once confirmed.
		choose.getListView().performItemClick(null, 1, 1);
		choose.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> text(a, R.id.account_tv).equals("100元"));
		click(a, R.id.account_sure_btn);
		// A paid answer raises both the app's cached balance and the stored one to 100.
		waitFor(() -> MyApplication.accountRemain == 100);
		assertEquals(100f, remain("13800000014"), 0f);
	}

	@Test
	public void withdrawalBindsAlipayLowersTheBalanceAndShowsInRecords() {
		login("13800000013");
		WithDrawActivity a = start(WithDrawActivity.class);
		type(a, R.id.withdraw_num, "0.5");
		// A user with no Alipay account bound is shown a binding dialog when first withdrawing.
		click(a, R.id.withdraw_btn);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.bind_dialog_account) != null);
		AlertDialog bind = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) bind.findViewById(R.id.bind_dialog_account)).setText("pay@example.com");
		((EditText) bind.findViewById(R.id.bind_dialog_realname)).setText("王小二");
		// The negative button is the one that submits the binding here.
		bind.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor(() -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()));
		click(a, R.id.withdraw_btn);
		// Once bound, 0.5 is refused with an error on the field rather than a toast.
		waitFor(() -> ((EditText) a.findViewById(R.id.withdraw_num)).getError() != null);
		type(a, R.id.withdraw_num, "5");
		click(a, R.id.withdraw_btn);
		waitFor(() -> "提现成功".equals(ShadowToast.getTextOfLatestToast()));
		// Withdrawing 5 leaves 25 stored.
		assertEquals(25f, remain("13800000013"), 0f);

		assertTrue(firstRow(start(RecordActivity.class).lv).matches("提现提现到支付宝 pay@example.com.*5\\.0"));
	}

	@Test
	public void vipIsBoughtFromTheBalanceOrRefusedWhenShort() {
		login("13800000015");
		VipCenterActivity a = start(VipCenterActivity.class);
		View list = a.findViewById(R.id.vip_center_list);
		// Waits for all five VIP options before picking one.
		waitFor(() -> ((android.view.ViewGroup) list).getChildCount() == 5);
		((android.view.ViewGroup) list).getChildAt(3).performClick();
		// The check box must be ticked before the pay button goes ahead.
		click(a, R.id.vip_center_check_box);
		click(a, R.id.vip_center_pay_btn);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "购买成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("season", user("13800000015").get("vipLevel").getAsString());
		// The price is taken from the balance, leaving 28.
		assertEquals(28f, remain("13800000015"), 0f);

		login("13800000011");
		VipCenterActivity poor = start(VipCenterActivity.class);
		waitFor(() -> ((android.view.ViewGroup) poor.findViewById(R.id.vip_center_list)).getChildCount() == 5);
		click(poor, R.id.vip_center_pay_btn);
		// This user's 0.50 balance cannot pay for the default option, so the dialog title reports
		// it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "余额不足".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
	}

	@Test
	public void cacheClearedAtLoginFillsAgain() {
		SettingActivity s = start(SettingActivity.class);
		click(s, R.id.set_clear_cache);
		// Clearing the cache shows 0KB before logging in.
		waitFor(() -> text(s, R.id.activity_setting_cachesize).equals("0KB"));
		LoginActivity l = start(LoginActivity.class);
		type(l, R.id.phone, "13800000017");
		type(l, R.id.password, "123456");
		// Logs in through the login screen itself rather than the login helper, so its own loading
		// refills the cache.
		click(l, R.id.login_submit);
		waitFor(l::isFinishing);
		ImageView card = (ImageView) start(MyCardActivity.class).findViewById(R.id.mycard_img);
		// Waits until the card image is no longer the default icon.
		waitFor(() -> shadowOf(card.getDrawable()).getCreatedFromResId() != R.drawable.default_icon); // the card's picture has come
		assertFalse(text(start(SettingActivity.class), R.id.activity_setting_cachesize).equals("0KB"));
	}
}
