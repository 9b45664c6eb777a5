/*
 * Drives the home tab's screens under Robolectric against the server that ServerTestSupport and
 * StandInServer give access to, checking both what each screen shows or starts and the rows the
 * server's store holds afterwards. The shared helpers log in by writing the same preferences and
 * MyApplication fields the app reads, open screens with typed extras, take the next started
 * intent, read a WebView's last URL and fetch that page, and read list rows through their
 * adapters. A test that needs a user calls login before it acts, because the screens check login
 * state when a button or bridge call runs. Results that come from a server reply are awaited with
 * waitFor, never asserted straight away.
 */
package com.norvenex.zhongchou;

import static com.norvenex.zhongchou.ServerTestSupport.call;
import static com.norvenex.zhongchou.ServerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.norvenex.standin.StandInServer;
import com.norvenex.zhongchou.entity.LoginResult;
import com.norvenex.zhongchou.entity.URLs;
import com.norvenex.zhongchou.fragment.BaseListviewFragement;
import com.norvenex.zhongchou.fragment.CrowdfundingPubFragment;
import com.norvenex.zhongchou.utils.Tools;
import com.norvenex.zhongchou.utils.WebViewInterfaceUtils;
import com.norvenex.zhongchou.views.MyViewPager;
import com.norvenex.zhongchou.xgtalk.IMDetailActivity;
import com.telrodex.util.SharedPreferencesUtils;
import com.zijunlin.Zxing.Demo.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/** Home tab: search box, browser, lottery/mall/gift, lawyers, business pages, crowdfunding, duobao, number guess. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	/**
	 * Record ids that tests pass as extras or compare against. ID61 and ID62 are the ids the
	 * server gives the users who log in as 13800000061 and 13800000062; the guess and follow tests
	 * look up their rows by them.
	 */
	static final String LOTTERY = "5e0000000000000000000611", BOOKSHOP = "5e0000000000000000000651", CARD = "5e0000000000000000000661",
			CAFE = "5e0000000000000000000643", ID61 = "5e0000000000000000000061", ID62 = "5e0000000000000000000062";

	static Map<String, String> params(String... kv) {
		Map<String, String> m = new HashMap<String, String>();
		// Arguments are read in pairs, so an odd count throws ArrayIndexOutOfBoundsException on
		// the last key. A repeated key keeps its later value, e.g. params("id", CAFE) gives
		// {id=CAFE}.
		for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
		return m;
	}

	/** Logs in the way LoginActivity does (prefs ID, ACCOUNT_TOKEN, login, telvalid); returns the server's row. */
	static JsonObject login(String tel, boolean telvalid) {
		// Every test account shares the password 123456; the user's id and token come from the
		// parsed login reply.
		LoginResult u = LoginResult.parseToT(call(HttpMethod.POST, URLs.LOGIN, params("tel", tel, "password", "123456"), true), LoginResult.class);
		SharedPreferencesUtils.setParam(MyApplication.getInstance(), "ID", u.getData().getId());
		SharedPreferencesUtils.setParam(MyApplication.getInstance(), "ACCOUNT_TOKEN", u.getData().token);
		SharedPreferencesUtils.setParam(MyApplication.getInstance(), "login", true);
		// telvalid is passed in rather than read from the server, so a test can present a user
		// without a bound phone, as the guess test does with false.
		SharedPreferencesUtils.setParam(MyApplication.getInstance(), "telvalid", telvalid);
		MyApplication.userId = u.getData().getId();
		// The user's server row is returned so a test can read fields such as the ticket or the
		// balance.
		return row("users", "Id", u.getData().getId());
	}

	static JsonObject row(String table, String field, String value) {
		// Reads the server's store directly and returns null when no row matches, which lets tests
		// wait for a row to appear or to vanish.
		return StandInServer.get().store.findOne(table, field, value);
	}

	/** Starts the screen with extras given as name, value, name, value... */
	static <T extends Activity> T open(Class<T> c, Object... extras) {
		Intent i = new Intent();
		for (int k = 0; k < extras.length; k += 2) {
			Object v = extras[k + 1];
			// Only Integer and Boolean values keep their type; any other value is cast to String,
			// so passing e.g. a Long throws ClassCastException.
			if (v instanceof Integer) i.putExtra((String) extras[k], (Integer) v);
			else if (v instanceof Boolean) i.putExtra((String) extras[k], (Boolean) v);
			else i.putExtra((String) extras[k], (String) v);
		}
		// setup() takes the activity through create, start and resume, so its first load has begun
		// before the test acts.
		return Robolectric.buildActivity(c, i).setup().get();
	}

	static Intent next(Activity a, Class<?> expected) {
		// Each call takes one intent off Robolectric's queue of started activities, so two calls
		// in a row check two successive starts; with none queued, getComponent throws
		// NullPointerException.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(expected.getName(), i.getComponent().getClassName());
		return i;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static boolean toast(String s) {
		// Compared in this order so that no toast at all gives false rather than an exception,
		// which waitFor can keep polling.
		return s.equals(ShadowToast.getTextOfLatestToast());
	}

	static String loaded(Activity a, int webViewId) {
		// Only the URL given to the WebView is known here; page() has to fetch it to see the
		// content.
		return shadowOf((WebView) a.findViewById(webViewId)).getLastLoadedUrl();
	}

	/** The page the stand-in server serves at this address. */
	static String page(String url) {
		try (Scanner s = new Scanner(new URL(url).openStream(), "UTF-8")) {
			// \A matches only at the start of input, so the one token is the whole body; an empty
			// body makes next() throw NoSuchElementException.
			return s.useDelimiter("\\A").next();
		} catch (IOException e) {
			// An IOException is turned into an AssertionError so a page that cannot be fetched
			// fails the test.
			throw new AssertionError(e);
		}
	}

	/** The text of view textId in each row as the user sees it, once the list has come. */
	static List<String> rows(AdapterView<?> v, int textId) {
		waitFor(() -> v.getAdapter() != null);
		// Pull-to-refresh lists wrap their adapter in a HeaderViewListAdapter; unwrapping means
		// index 0 is the first data row, not the header.
		Adapter a = v.getAdapter() instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) v.getAdapter()).getWrappedAdapter() : v.getAdapter();
		List<String> out = new ArrayList<String>();
		// getView with a null convertView builds a fresh row, so the text is read from the
		// adapter's data rather than from rows already on screen.
		for (int i = 0; i < a.getCount(); i++) out.add(((TextView) a.getView(i, null, v).findViewById(textId)).getText().toString());
		return out;
	}

	static AbsListView grid(Activity a) {
		// The pull-to-refresh wrapper is not itself the AdapterView; its inner grid is what has
		// the adapter and takes item clicks.
		return ((PullToRefreshGridView) a.findViewById(R.id.choujiang_grid)).getRefreshableView();
	}

	static AbsListView tab(FragmentActivity a, int i) {
		MyViewPager pager = (MyViewPager) a.findViewById(R.id.pager);
		pager.setCurrentItem(i);
		// The fragment is taken from the pager's adapter at the same index that was selected.
		BaseListviewFragement f = (BaseListviewFragement) ((FragmentPagerAdapter) pager.getAdapter()).getItem(i);
		// lv stays null until the fragment has built its view.
		waitFor(() -> f.lv != null);
		return f.lv;
	}

	/** A list page no screen of the app hosts, opened in the screen it is made for. */
	static AbsListView hosted(FragmentActivity host, BaseListviewFragement f) {
		// Added with no container and committed at once, so the fragment's views exist as soon as
		// this line returns.
		host.getSupportFragmentManager().beginTransaction().add(f, "home").commitNow();
		// Marks the page as visible to the user, as a pager would for its current page.
		f.setUserVisibleHint(true);
		return f.lv;
	}

	@Test
	public void searchBoxRemembersTextOpensAddressesAndSearchesTiles() {
		MainActivity m = open(MainActivity.class);
		TextView box = (TextView) m.findViewById(R.id.tv_autocomplete);
		box.setText("读书");
		m.findViewById(R.id.layout_book).performClick();
		assertEquals("读书", next(m, LibraryActivity.class).getStringExtra("searchContent"));
		assertEquals("读书", SharedPreferencesUtils.getParam(m, "autocomplete", ""));
		box.setText("www.example.com/a");
		m.findViewById(R.id.fragment_home_go).performClick();
		assertEquals("http://www.example.com/a", next(m, WebViewActivity.class).getStringExtra("url"));
		box.setText("读");
		m.findViewById(R.id.layout_book).performClick();
		assertEquals("读书,www.example.com/a,读", SharedPreferencesUtils.getParam(m, "autocomplete", ""));
	}

	@Test
	public void everyBrowserTagLoadsAServedPage() {
		// Tag 11 is absent here because that tag loads the url extra as given, which is checked on
		// its own below.
		for (int tag : new int[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 12, 13, 14, 97, 98, 99, 100}) {
			assertTrue(tag + "", page(loaded(open(WebViewActivity.class, "tag", tag), R.id.webview_webview)).contains("<body>"));
		}
		assertEquals("http://www.example.com/a", loaded(open(WebViewActivity.class, "tag", 11, "url", "http://www.example.com/a"), R.id.webview_webview));
	}

	@Test
	public void guessBridgeNeedsLoginAndABoundPhoneAndTakesOneGuess() {
		// Tag 5 hosts the guessing page whose script calls functionJS and friendRecord.
		WebViewActivity a = open(WebViewActivity.class, "tag", 5);
		a.functionJS("13579");
		next(a, LoginActivity.class);
		login("13800000063", false);
		a.functionJS("13579");
		// A user without a bound phone gets a dialog; its positive button leads to binding the
		// phone.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The dialog click's follow-up work is posted to the main looper and runs only when the
		// looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
		next(a, BindPhoneActivity.class);

		login("13800000061", true);
		// Given with commas and spaces, the guess is stored and shown as 13579.
		a.functionJS("1, 3, 5, 7, 9");
		waitFor(() -> row("lotteryguesses", "userid", ID61) != null);
		waitFor(() -> page(loaded(a, R.id.webview_webview)).contains("我：13579"));
		a.functionJS("24680");
		// A second guess by the same user is refused.
		waitFor(() -> toast("您已经竞猜过了"));
		// Another user's id opens the guest profile, while the user's own id opens their own
		// detail screen.
		a.friendRecord(ID62);
		assertEquals(ID62, next(a, GuestUserDetailActivity.class).getStringExtra("userid"));
		a.friendRecord(ID61);
		next(a, UserDetailActivity.class);
	}

	@Test
	public void activityFormIsSubmittedAndAPhotoUploadedFromItsLinks() throws Exception {
		login("13800000062", true);
		WebViewActivity a = open(WebViewActivity.class, "tag", 100);
		WebView w = (WebView) a.findViewById(R.id.webview_webview);
		String show = "/appapi/activity/show_page?id=5e0000000000000000000681";
		// The form goes as a URL-encoded JSON value in a; the path after :/ is the page shown once
		// the signup succeeds.
		shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, URLs.HOST + "/appapi/activity/signup?id=5e0000000000000000000681&a="
				+ Uri.encode("{\"realname\":\"张三\",\"pcardnum\":\"\",\"tel\":\"13800000062\",\"sex\":\"男\"}") + ":/" + show);
		waitFor(() -> toast("提交成功"));
		assertTrue(loaded(a, R.id.webview_webview).startsWith(URLs.HOST + show));
		// The page fetched again now counts the one signup just made.
		assertTrue(page(loaded(a, R.id.webview_webview)).contains("已报名 1 人"));
		shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "http://www.other.example/news");
		// A link to another site is handed to an outside viewer and the WebView stays on the
		// activity page.
		assertEquals("http://www.other.example/news", shadowOf(a).getNextStartedActivity().getDataString()); // 其他网站交给浏览器
		assertTrue(loaded(a, R.id.webview_webview).startsWith(URLs.HOST + show));
		// 页面脚本在 WebView 自己的线程里调登录接口
		Thread script = new Thread(() -> ((WebViewInterfaceUtils) shadowOf(w).getJavascriptInterface("WebViewInterfaceUtils")).JumpToLogin());
		// The bridge is called off the main thread, as page script would call it, so the dialog it
		// opens can only appear after being posted to the main looper.
		script.start();
		script.join();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("去登录", ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		// The picked image must exist as a real file, since the cursor below hands back its path.
		File pic = new File(a.getCacheDir(), "pic.png"); // 上传照片：从图库选一张
		try (FileOutputStream out = new FileOutputStream(pic)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Uri picked = Uri.parse("content://home.test/pic/1");
		// Any query on the picked URI yields a cursor whose every column holds the file's path.
		shadowOf(a.getContentResolver()).setCursor(picked, new BaseCursor() {
			public boolean moveToFirst() { return true; }
			public int getColumnIndex(String column) { return 0; }
			public String getString(int column) { return pic.getPath(); }
			public void close() {}
		});
		// The upload link is opened first, ahead of chooseFile.
		shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, URLs.HOST + "/appapi/activity/upload?id=5e0000000000000000000681");
		a.chooseFile("photo");
		// The result answers the picker intent just started, returning the fake content URI.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picked));
		waitFor(() -> toast("上传成功"));
		assertTrue(row("activityphotos", "key", "photo").get("file").getAsString().length() > 0);
	}

	@Test
	public void lotteryWebPostsTheNumberAndSignsIntoTheMallWithATicket() {
		JsonObject me = login("13800000062", true);
		HomeWebActivity a = open(HomeWebActivity.class, "web_load_url", URLs.CHOUJIANG_DETAIL_URL + "?id=" + LOTTERY);
		assertTrue(page(loaded(a, R.id.enterprise_webview)).contains("周末幸运大抽奖"));
		// An empty phone number is refused with a toast at once, before any request.
		a.functionPostNum("", LOTTERY);
		assertTrue(toast("手机号码是空的"));
		a.functionPostNum("13800000062", LOTTERY);
		waitFor(() -> toast("操作成功"));
		assertNotNull(row("lotteryrecords", "number", "13800000062"));
		a.functionAuth("http://www.fundmall.example/m");
		waitFor(a::isFinishing);
		// The mall link is opened through its SSO login path carrying the user's ticket, with the
		// original link URL-encoded as referer.
		assertEquals("http://www.fundmall.example/mobile/sso/Login?ticket=" + me.get("ticket").getAsString() + "&referer="
				+ Uri.encode("http://www.fundmall.example/m"), next(a, HomeWebSecondActivity.class).getStringExtra("web_load_url"));
	}

	@Test
	public void aLotteryFromAChatIsSentAsAGiftAndAnUnpaidAlipayAnswerLeavesTheOrderUnpaid() {
		login("13800000062", true);
		// Opened from a chat with toid, the screen sends the lottery it navigates to as a gift to
		// that user rather than showing it.
		HomeWebSecondActivity s = open(HomeWebSecondActivity.class, "from_talk_choujiang", true, "toid", ID61);
		WebView w = (WebView) s.findViewById(R.id.enterprise_webview);
		shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "http://www.mall.example/mobile/scoreMall/lottery/show?id=" + LOTTERY + "&ticket=t");
		s.findViewById(R.id.enterprise_send).performClick();
		waitFor(s::isFinishing);
		// Static callback the gift flow reports its result through; false is passed here.
		ChoujiangListActivity.sendGiftSuccessed(false);
		assertNotNull(row("giftkeys", "toid", ID61));

		String pay = "http://www.mall.example/mobile/scoreMall/mall/pay?id=M1001";
		HomeWebSecondActivity mall = open(HomeWebSecondActivity.class, "web_load_url", pay);
		// The payment SDK answers unpaid unless PayTask.setAnswerPaid(true) was set, so the order
		// stays unpaid and the pay page remains loaded.
		mall.payByAlipay("M1001", "校徽保温杯", 39.9);
		waitFor(() -> toast("支付失败"));
		assertEquals(pay, loaded(mall, R.id.enterprise_webview));
	}

	@Test
	public void lotteryAndMallGridsOpenItemsAndRecordsInTheWebScreen() {
		ChoujiangListActivity a = open(ChoujiangListActivity.class);
		// With no flag the grid shows lottery items by their score cost.
		assertEquals(List.of("50", "20"), rows(grid(a), R.id.choujiang_score));
		grid(a).performItemClick(null, 0, 0);
		assertEquals(URLs.CHOUJIANG_DETAIL_URL + "?id=" + LOTTERY, next(a, HomeWebActivity.class).getStringExtra("web_load_url"));
		a.findViewById(R.id.choujiang_record).performClick();
		assertEquals(URLs.CHOUJIANG_HISTORY_URL, next(a, HomeWebActivity.class).getStringExtra("web_load_url"));

		ChoujiangListActivity mall = open(ChoujiangListActivity.class, ChoujiangListActivity.CHOUJIANG_FLAG, 1);
		// Flag 1 switches the same screen to mall goods, with prices shown after ￥ to one decimal,
		// as in ￥ 59.0.
		assertEquals(List.of("￥ 39.9", "￥ 59.0"), rows(grid(mall), R.id.choujiang_score));
		grid(mall).performItemClick(null, 1, 0);
		assertTrue(page(next(mall, HomeWebActivity.class).getStringExtra("web_load_url")).contains("帆布书包"));
	}

	@Test
	public void giftGridShowsWhatIsLeft() {
		GiftListActivity a = open(GiftListActivity.class);
		// Gift items show how many are left.
		assertEquals(List.of("剩余38份"), rows(grid(a), R.id.choujiang_score));
		grid(a).performItemClick(null, 0, 0);
		assertTrue(page(next(a, HomeWebActivity.class).getStringExtra("web_load_url")).contains("凭券到店领取一杯"));
	}

	@Test
	public void lawyersOpenTheirBusinessPage() {
		LayerListActivity a = open(LayerListActivity.class);
		assertEquals(List.of("明理律师事务所", "公正律师事务所"), rows(a.lv, R.id.fragment_enterprise_name));
		// Position 2 is past the list's header row that rows() skips, so it picks a listed lawyer,
		// whose business page is then fetched.
		a.lv.performItemClick(null, 2, 0);
		assertTrue(page(next(a, EnterpriseActivity.class).getStringExtra("url")).contains("知识产权、合同审查"));
	}

	@Test
	public void businessPageConcernNeedsLoginAndChatOpensTheTalk() {
		String url = Tools.getParamsUrl(params("id", CAFE), MyApplication.getInstance(), URLs.GET_ENTERPRISE);
		EnterpriseActivity a = open(EnterpriseActivity.class, "url", url);
		// Following needs a login, so a logged-out user is sent to the login screen.
		a.functionConcern("POST", CAFE);
		next(a, LoginActivity.class);

		login("13800000062", true);
		a.functionConcern("POST", CAFE);
		waitFor(() -> row("enterpriselisten", "userid", ID62) != null);
		// The fetched business page now offers 取消关注, meaning the follow was stored.
		assertTrue(page(Tools.getParamsUrl(params("id", CAFE), a, URLs.GET_ENTERPRISE)).contains("取消关注"));
		a.functionConcern("DELETE", CAFE);
		waitFor(() -> row("enterpriselisten", "userid", ID62) == null);
		a.functionChat(ID61, "水滴咖啡馆");
		assertEquals("水滴咖啡馆", next(a, IMDetailActivity.class).getStringExtra("nickname"));

		// Opened with isBinding, the page shows a binding button that starts the scanner with
		// isBinding carried over.
		EnterpriseActivity mine = open(EnterpriseActivity.class, "url", url, "isBinding", true); // 我的“商务平台”
		mine.findViewById(R.id.enterprise_binding).performClick();
		assertTrue(next(mine, CaptureActivity.class).getBooleanExtra("isBinding", false));
	}

	@Test
	public void enterpriseDirectoryListsAllBusinesses() {
		EnterpriseListActivity a = open(EnterpriseListActivity.class, "TITle", "商家");
		AbsListView all = tab(a, 0);
		// Tab 0 lists the four businesses the server holds.
		assertEquals(4, rows(all, R.id.fragment_enterprise_name).size());
		all.performItemClick(null, 3, 0);
		assertTrue(page(next(a, EnterpriseActivity.class).getStringExtra("url")).contains("校园里的咖啡馆"));
	}

	@Test
	public void crowdfundingTabsListSearchAndExplain() {
		AllRaiseActivity a = open(AllRaiseActivity.class, "TITle", "众筹");
		assertEquals(List.of("校园二手书店", "毕业季音乐会"), rows(tab(a, 0), R.id.list_crowdfunding_title));
		a.findViewById(R.id.layout_ib_option).performClick();
		// The explain entry lives in a popup window, reached through the application's latest
		// popup.
		shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.item_explain).performClick();
		assertEquals(2, next(a, WebViewActivity.class).getIntExtra("tag", 0));

		a.findViewById(R.id.layout_ib_search).performClick();
		// The search string comes back as the result of the search screen and filters tab 0 to
		// matching titles.
		shadowOf(a).receiveResult(next(a, SearchActivity.class), Activity.RESULT_OK, new Intent().putExtra("search", "音乐"));
		assertEquals(List.of("毕业季音乐会"), rows(tab(a, 0), R.id.list_crowdfunding_title));
	}

	@Test
	public void projectDetailCollectsAndOffersItsTiers() {
		login("13800000062", true);
		AllRaiseDetailActivity d = open(AllRaiseDetailActivity.class, "CFID", BOOKSHOP);
		// Waits for the title and for the private field isRet to reach 2, read by reflection,
		// before clicking.
		waitFor(() -> "校园二手书店".equals(text(d, R.id.title)) && (int) ReflectionHelpers.getField(d, "isRet") == 2);
		assertTrue(text(d, R.id.tv_getmoney).startsWith("已筹资 ￥"));
		d.findViewById(R.id.activity_crowfunding_collect).performClick();
		waitFor(() -> "已收藏".equals(text(d, R.id.book_detail_tvcollect)));
		// Tab 2 of the crowdfunding list shows the projects the user has collected.
		assertEquals(List.of("校园二手书店"), rows(tab(open(AllRaiseActivity.class, "TITle", "众筹"), 2), R.id.list_crowdfunding_title));

		// The first child of the pay layout is the cheapest tier, priced at 8.
		View cheapest = ((ViewGroup) d.findViewById(R.id.activity_crowdfunding_paylayout)).getChildAt(0).findViewById(R.id.item_buy);
		assertEquals("支持 ￥8", ((TextView) cheapest).getText().toString());
		cheapest.performClick();
		assertEquals(CARD, next(d, PayActivity.class).getStringExtra("goodsid"));
	}

	@Test
	public void aShortBalanceGoesToTopUpAndAPaidTierShowsInJoined() {
		JsonObject me = login("13800000061", true);
		// Set to -1 so the pay screen does not start from a balance a previous screen already
		// loaded.
		MyApplication.accountRemain = -1;
		PayActivity big = open(PayActivity.class, "content", "签名书", "money", 50, "cfid", BOOKSHOP, "goodsid", "5e0000000000000000000662");
		// A 50 price above the balance turns the pay button into 充值, which leads to topping up.
		waitFor(() -> "充值".equals(text(big, R.id.activity_pay_btnpay)));
		assertEquals("余额不足", text(big, R.id.activity_pay_notmore));
		big.findViewById(R.id.activity_pay_btnpay).performClick();
		next(big, AccountRemainActivity.class);

		PayActivity small = open(PayActivity.class, "content", "借书卡", "money", 8, "cfid", BOOKSHOP, "goodsid", CARD);
		small.findViewById(R.id.activity_pay_btnpay).performClick();
		waitFor(small::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(small).getResultCode());
		// Paying 8 leaves 2 in the user's stored balance.
		assertEquals(2, me.getAsJsonObject("money").get("remain").getAsFloat(), 0.001);
		// Tab 1 lists the projects the user has joined.
		assertEquals(List.of("校园二手书店"), rows(tab(open(AllRaiseActivity.class, "TITle", "众筹"), 1), R.id.list_crowdfunding_title));
	}

	@Test
	public void introAndMyPublishedAndCollectedProjects() {
		CrowdfundingIntroductActivity i = open(CrowdfundingIntroductActivity.class, "content", "<p>书店由社团运营</p>");
		// Content given as HTML is shown through loadDataWithBaseURL, not through a URL.
		assertTrue(shadowOf((WebView) i.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data.contains("书店由社团运营"));

		login("13800000061", true);
		MyPubActivity pub = open(MyPubActivity.class);
		AbsListView mine = hosted(pub, new CrowdfundingPubFragment());
		assertEquals(List.of("校园二手书店"), rows(mine, R.id.list_crowdfunding_title));
		// Position 1 is the first data row after the header; opened from the user's own list it
		// carries FROM_MINE.
		mine.performItemClick(null, 1, 0);
		assertTrue(next(pub, AllRaiseDetailActivity.class).getBooleanExtra("FROM_MINE", false));

		// A second project is collected straight through the API, then expected in the collections
		// screen.
		call(HttpMethod.POST, URLs.COLECT, params("module", "crowdfunding", "modid", "5e0000000000000000000652"), false);
		MyCollectedListActivity c = open(MyCollectedListActivity.class);
		((MyViewPager) c.findViewById(R.id.my_collected_viewPager)).setCurrentItem(2); // 众筹
		// Fragment index 2 in the manager is assumed to be the third pager page.
		BaseListviewFragement collected = (BaseListviewFragement) c.getSupportFragmentManager().getFragments().get(2);
		assertEquals(List.of("毕业季音乐会"), rows(collected.lv, R.id.list_crowdfunding_title));
	}

	@Test
	public void duobaoNeedsLoginAndOpensDetailLotteryAndRecords() {
		DuoBaoListActivity a = open(DuoBaoListActivity.class);
		assertEquals(List.of("一元夺宝：移动电源", "周末幸运大抽奖"), rows(grid(a), R.id.choujiang_item_title));
		grid(a).performItemClick(null, 0, 0);
		// Opening an item needs a login.
		next(a, LoginActivity.class);

		login("13800000062", true);
		grid(a).performItemClick(null, 0, 0);
		// The started intent is built into the detail screen to check the page it loads.
		DuoBaoDetailActivity d = Robolectric.buildActivity(DuoBaoDetailActivity.class, next(a, DuoBaoDetailActivity.class)).setup().get();
		assertTrue(page(loaded(d, R.id.enterprise_webview)).contains("移动电源"));
		grid(a).performItemClick(null, 1, 0);
		// A lottery item in the duobao grid opens the lottery history detail instead, loading the
		// same detail URL as the lottery list.
		Intent lottery = next(a, ChoujiangHistoryDetailActivity.class);
		assertEquals(URLs.CHOUJIANG_DETAIL_URL + "?id=" + LOTTERY,
				loaded(Robolectric.buildActivity(ChoujiangHistoryDetailActivity.class, lottery).setup().get(), R.id.enterprise_webview));
		a.findViewById(R.id.choujiang_record).performClick();
		assertTrue(page(loaded(Robolectric.buildActivity(DuoBaoRecordActivity.class, next(a, DuoBaoRecordActivity.class)).setup().get(),
				R.id.enterprise_webview)).contains("夺宝记录"));
	}

	@Test
	public void theGuessTakesFiveDigits() {
		login("13800000062", true);
		SmallGiftActivity a = open(SmallGiftActivity.class);
		TextView number = (TextView) a.findViewById(R.id.small_gift_guess_num);
		number.setText("2468");
		a.findViewById(R.id.small_gift_guess_btn).performClick();
		// Four digits are refused locally with a toast, and nothing reaches the server.
		assertTrue(toast("请输入五位竞猜数字"));
		assertNull(row("lotteryguesses", "userid", ID62));
		number.setText("24680");
		a.findViewById(R.id.small_gift_guess_btn).performClick();
		waitFor(() -> toast("提交成功"));
		// After one accepted guess the button is hidden.
		assertEquals(View.GONE, a.findViewById(R.id.small_gift_guess_btn).getVisibility());
		assertEquals("24680", row("lotteryguesses", "userid", ID62).get("numbers").getAsString());
	}
}
