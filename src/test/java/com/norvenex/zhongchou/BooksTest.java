/*
 * Exercises the book features end to end: most tests seed the server's store with book copies
 * through copy(), sign a user in with login(), drive activities with Robolectric and then check
 * both the screens and the store. The helpers form layers: start and idle run an activity and
 * drain the main looper; tab, rows, rowsWith and click read and tap the library hub's lists;
 * detail and qr read a book's detail screen and its QR code; positive confirms the latest dialog.
 * List loads finish asynchronously, so lists are read through the waitFor-based helpers. The store
 * comes from StandInServer.get(), and its user ids B1 and B2 tie the seeded data to whoever is
 * logged in.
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
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.norvenex.standin.StandInServer;
import com.norvenex.standin.Store;
import com.norvenex.zhongchou.entity.BookList;
import com.norvenex.zhongchou.entity.LoginResult;
import com.norvenex.zhongchou.entity.URLs;
import com.norvenex.zhongchou.fragment.BaseListviewFragement;
import com.norvenex.zhongchou.views.MyViewPager;
import com.telrodex.util.SharedPreferencesUtils;
import com.zijunlin.Zxing.Demo.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Books: the library hub and its tabs, detail, comments, borrow/return/buy codes, publish by ISBN. */
@RunWith(RobolectricTestRunner.class)
public class BooksTest {
	/**
	 * The tests treat B1 as the user that login("13800000071") signs in and B2 as the user behind
	 * "13800000072", for example as owner or renter ids.
	 */
	static final String B1 = "5e00000000000000000000b1", B2 = "5e00000000000000000000b2";
	/**
	 * Book ids in the store, each the letter b followed by the ISBN; publishByIsbn scans
	 * 9787101012347 and expects a copy whose bookid is SHIJI.
	 */
	static final String HONGLOU = "b9787020002207", XIYOU = "b9787532100019", SHIJI = "b9787101012347";

	static Store store() {
		return StandInServer.get().store;
	}

	/**
	 * Builds request parameters from alternating keys and values, so p("a","1","b","2") gives
	 * {a=1, b=2}; an odd count throws ArrayIndexOutOfBoundsException at the last key.
	 */
	static Map<String, String> p(String... kv) {
		Map<String, String> m = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}

	/** A real LOGIN, then what LoginActivity/MainActivity keep (password 123456 for the users of books.json). */
	static void login(String tel) {
		// Posts a real login, then fills the shared preferences and MyApplication statics the way
		// a successful sign-in would, so screens started afterwards treat this user as logged in.
		LoginResult r = LoginResult.parseToT(call(HttpMethod.POST, URLs.LOGIN, p("tel", tel, "password", "123456"), true), LoginResult.class);
		JsonObject u = store().findOne("users", "tel", tel);
		Context c = MyApplication.getInstance();
		SharedPreferencesUtils.setParam(c, "ID", r.getData().getId());
		SharedPreferencesUtils.setParam(c, "ACCOUNT_TOKEN", r.getData().token);
		SharedPreferencesUtils.setParam(c, "login", true);
		// telvalid comes from the store's user record rather than from the login response.
		SharedPreferencesUtils.setParam(c, "telvalid", u.get("telvalid").getAsBoolean());
		MyApplication.userId = r.getData().getId();
		// The balance is read straight from the store, so MyApplication.accountRemain matches the
		// server before any screen checks it.
		MyApplication.accountRemain = remain(r.getData().getId());
	}

	static float remain(String id) {
		return store().findOne("users", "Id", id).getAsJsonObject("money").get("remain").getAsFloat();
	}

	/** A copy of a book that owner has published (deposit 30, price 40, rent 0.25 a day). */
	static String copy(String owner, String bookid) {
		// Inserts a copy offered for both lending and sale and not yet rented, and returns the Id
		// the store assigned. The JSON uses single quotes and bare keys, which Gson's lenient
		// parseString accepts.
		return store().insert("bookusers", JsonParser.parseString("{bookid:'" + bookid + "',ownerid:'" + owner + "',renterid:'',loc:[39.9,116.4],"
				+ "rent:0.25,deposit:30,sellprice:40,remarks:'',canlent:true,isrenting:true,isrented:false,issold:false,isselling:true,"
				+ "addtime:1500000000,renttimes:0,userimages:[]}").getAsJsonObject()).get("Id").getAsString();
	}

	static <T extends Activity> T start(Class<T> c, Intent i) {
		// setup runs create, start, resume and visible; idle then drains what the activity posted
		// to the main looper.
		T a = Robolectric.buildActivity(c, i).setup().get();
		idle();
		return a;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static LibraryActivity hub() {
		return start(LibraryActivity.class, new Intent().putExtra("TITle", "图书"));
	}

	/** Shows tab i of the library hub; its list. */
	static ListView tab(LibraryActivity a, int i) {
		MyViewPager pager = (MyViewPager) a.findViewById(R.id.pager);
		// After the page switch the fragment's list may not exist yet, so the helper blocks until
		// lv is set.
		pager.setCurrentItem(i);
		BaseListviewFragement f = (BaseListviewFragement) ((FragmentPagerAdapter) pager.getAdapter()).getItem(i);
		waitFor(() -> f.lv != null);
		return f.lv;
	}

	/** The rows of a book list (each drawn as the user sees it). */
	static List<BookList> rows(ListView lv) {
		ListAdapter ad = lv.getAdapter();
		// Lists with header views wrap their adapter; unwrapping keeps positions in rows() aligned
		// with the data, and click() adds the header count back.
		ad = ad instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) ad).getWrappedAdapter() : ad;
		List<BookList> out = new ArrayList<BookList>();
		for (int i = 0; ad != null && i < ad.getCount(); i++) {
			// Each row's view is built, so the binding code runs as it would when the user
			// scrolls, and an error in it fails the test.
			ad.getView(i, null, lv);
			out.add((BookList) ad.getItem(i));
		}
		return out;
	}

	static boolean has(List<BookList> rows, String id) {
		// Matches either the copy's own id or its book's id, so a row can be found by the copy id
		// from copy() or by a book id.
		return rows.stream().anyMatch(b -> id.equals(b.getId()) || id.equals(b.getBook().id));
	}

	/** The rows, once the row of id (its own or its book's id) is there. */
	static List<BookList> rowsWith(ListView lv, String id) {
		// Rows arrive asynchronously; the list is read again after the wait so the caller gets one
		// that contains id.
		waitFor(() -> has(rows(lv), id));
		return rows(lv);
	}

	/** Clicks the row of id; the Intent the click starts. */
	static Intent click(Activity a, ListView lv, String id) {
		// Every row whose ids match is clicked, and the click position adds the header count
		// because performItemClick counts header rows.
		List<BookList> r = rows(lv);
		for (int i = 0; i < r.size(); i++) {
			if (has(r.subList(i, i + 1), id)) {
				lv.performItemClick(null, i + lv.getHeaderViewsCount(), 0);
			}
		}
		return shadowOf(a).getNextStartedActivity();
	}

	static String qr(Activity a) throws Exception {
		// Reads the image the code screen put in iv_twodimisioncode; a drawable that is not a
		// BitmapDrawable throws ClassCastException.
		Bitmap b = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.iv_twodimisioncode)).getDrawable()).getBitmap();
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		// ZXing turns the pixels into luminance, binarizes them and decodes; when no code is found
		// decode throws, which is why qr declares Exception.
		return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
	}

	static BookDetailActivity detail(String bookUserId, int tag) {
		BookDetailActivity d = start(BookDetailActivity.class, new Intent().putExtra("bookUserId", bookUserId).putExtra("tag", tag));
		// A filled book name marks the detail request as answered.
		waitFor(() -> !text(d, R.id.tv_bookname).isEmpty());
		return d;
	}

	static void positive() {
		// Clicks the positive button of the most recently shown AlertDialog, then drains the
		// looper so the click handler's work runs.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void hubMenuScanAndPublish_searchText_searchTab() {
		String xiyou = copy(B2, XIYOU);
		LibraryActivity a = hub();
		MyViewPager pager = (MyViewPager) a.findViewById(R.id.pager);
		// The hub starts with six pages; a finished search adds a seventh, as checked after the
		// search result is delivered.
		assertEquals(6, pager.getAdapter().getCount());
		a.findViewById(R.id.layout_ib_option).performClick();
		// The option button opens a popup window whose item_pub entry starts the scanner for a
		// result.
		shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.item_pub).performClick();
		Intent scan = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		// Delivers the scanner's result as if CaptureActivity returned the code under "Code"; the
		// hub passes it on to ScanBookInfoResultActivity as SCAN_RESULT.
		shadowOf(a).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("Code", "9787101012347"));
		Intent pub = shadowOf(a).getNextStartedActivity();
		assertEquals(ScanBookInfoResultActivity.class.getName(), pub.getComponent().getClassName());
		assertEquals("9787101012347", pub.getStringExtra("SCAN_RESULT"));

		a.findViewById(R.id.layout_ib_search).performClick();
		Intent search = shadowOf(a).getNextStartedActivityForResult().intent;
		SearchActivity s = start(SearchActivity.class, search);
		s.findViewById(R.id.layout_ib_search).performClick();
		// An empty query only shows a toast and keeps SearchActivity open.
		assertEquals("请输入要搜索的内容", ShadowToast.getTextOfLatestToast());
		assertFalse(s.isFinishing());
		((EditText) s.findViewById(R.id.tv_autocomplete)).setText("西游");
		s.findViewById(R.id.layout_ib_search).performClick();
		assertTrue(s.isFinishing());
		// The search screen's result code and Intent are handed back to the hub by hand, since the
		// two activities were built separately.
		shadowOf(a).receiveResult(search, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		assertEquals(7, pager.getAdapter().getCount());
		ListView lv = tab(a, 0);
		// Tab 0 then lists only books whose titles contain the query.
		assertTrue(rowsWith(lv, xiyou).stream().allMatch(b -> b.getBook().getTitle().contains("西游")));
		assertEquals(xiyou, click(a, lv, xiyou).getStringExtra("bookUserId"));
	}

	@Test
	public void nearbyListsBooksNotLentOut() {
		String lent = copy(B2, HONGLOU);
		// The copy is marked rented directly in the store, so the nearby tab must leave it out.
		store().findOne("bookusers", "Id", lent).addProperty("isrented", true);
		// Waits for a copy from the store's initial data, so the list is known to be loaded before
		// the rented copy's absence is checked.
		List<BookList> r = rowsWith(tab(hub(), 0), "5e00000000000000000000c1");
		assertFalse(has(r, lent));
		assertEquals("书友乙", r.stream().filter(b -> "5e00000000000000000000c1".equals(b.getId())).findFirst().get().getOwner().getUsername());
	}

	@Test
	public void categoryPickListsThatCategorysBooks() {
		String shiji = copy(B2, SHIJI);
		LibraryActivity a = hub();
		ListView lv = tab(a, 1);
		GridView grid = (GridView) a.findViewById(R.id.item_gv);
		// The category grid must hold four entries before one is picked; entry 2 lists only books
		// of the category asserted below.
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4);
		grid.performItemClick(null, 2, 0);
		assertTrue(rowsWith(lv, shiji).stream().allMatch(b -> b.getBook().Class.get(0).Name.equals("历史")));
	}

	@Test
	public void publishByIsbn_nonIsbnGoesToRawText() {
		login("13800000071");
		ScanBookInfoResultActivity s = start(ScanBookInfoResultActivity.class, new Intent().putExtra("SCAN_RESULT", "9787101012347"));
		waitFor(() -> text(s, R.id.book_name).equals("史记选"));
		// The deposit row and the sale row each open a two-wheel number picker; 25 and 5 give
		// 25.05, with the second wheel read as hundredths, as the shown text "25.05元" and the
		// stored values confirm.
		for (int row : new int[] { R.id.layout_yajin, R.id.layout_sale }) {
			s.findViewById(row).performClick();
			View pop = shadowOf(s.getApplication()).getLatestPopupWindow().getContentView();
			((NumberPicker) pop.findViewById(R.id.popup_number_one)).setValue(25);
			((NumberPicker) pop.findViewById(R.id.popup_number_two)).setValue(5);
			pop.findViewById(R.id.pop_sure).performClick();
			idle();
			s.findViewById(row).performClick(); // 再打开又不选：金额不变
			shadowOf(s.getApplication()).getLatestPopupWindow().dismiss();
		}
		assertEquals("25.05元", text(s, R.id.tv_yajin));
		// Going online posts the copy and finishes the screen; the store must then hold a B1 copy
		// of SHIJI whose deposit and sell price are both 25.05.
		s.findViewById(R.id.btn_go_online).performClick();
		waitFor(() -> s.isFinishing());
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		assertTrue(store().find("bookusers", "ownerid", B1).stream().anyMatch(c -> c.get("bookid").getAsString().equals(SHIJI)
				&& c.get("deposit").getAsFloat() == 25.05f && c.get("sellprice").getAsFloat() == 25.05f));

		// A scan result that is not an ISBN is not looked up; the screen finishes and passes the
		// raw text to ScanReusltActivity under scan_result.
		ScanBookInfoResultActivity bad = start(ScanBookInfoResultActivity.class, new Intent().putExtra("SCAN_RESULT", "hello"));
		waitFor(() -> bad.isFinishing());
		Intent raw = shadowOf(bad).getNextStartedActivity();
		assertEquals(ScanReusltActivity.class.getName(), raw.getComponent().getClassName());
		assertEquals("hello", raw.getStringExtra("scan_result"));
	}

	@Test
	public void myPublishedBookIsEditedAndDeleted() {
		login("13800000071");
		String mine = copy(B1, XIYOU);
		LibraryActivity a = hub();
		// Tab 2 lists only the logged-in user's own copies.
		ListView lv = tab(a, 2);
		List<BookList> r = rowsWith(lv, mine);
		assertTrue(r.stream().allMatch(b -> b.getOwner().getId().equals(B1)));
		// Builds the row of mine through the adapter, which counts header rows, to read the
		// amounts shown with two decimals from the deposit 30 and the price 40 set by copy().
		View row = lv.getAdapter().getView(lv.getHeaderViewsCount() + r.indexOf(r.stream().filter(b -> mine.equals(b.getId())).findFirst().get()), null, lv);
		assertEquals("押金:￥30.00", ((TextView) row.findViewById(R.id.tv_book_distance)).getText().toString());
		assertEquals("售价:￥40.00", ((TextView) row.findViewById(R.id.tv_book_borrow)).getText().toString());
		// Clicking an own copy opens the edit form instead of the detail screen.
		Intent edit = click(a, lv, mine);
		ScanBookInfoResultActivity s = start(ScanBookInfoResultActivity.class, edit);
		assertEquals("修改图书信息", text(s, R.id.topbar_title));
		((EditText) s.findViewById(R.id.et_beizhu)).setText("九成新");
		s.findViewById(R.id.activity_scanresult_update).performClick();
		waitFor(() -> s.isFinishing());
		assertEquals("九成新", store().findOne("bookusers", "Id", mine).get("remarks").getAsString());

		// The same Intent opens a fresh form for the delete path; deletion asks for confirmation,
		// which positive() accepts.
		ScanBookInfoResultActivity d = start(ScanBookInfoResultActivity.class, edit);
		d.findViewById(R.id.activity_scanresult_delete).performClick();
		positive();
		waitFor(() -> d.isFinishing());
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertNull(store().findOne("bookusers", "Id", mine));
	}

	@Test
	public void detailShowsBook_collectShowsInCollectedTab() {
		login("13800000071");
		String c = copy(B2, HONGLOU);
		BookDetailActivity d = detail(c, 1);
		assertEquals("红楼梦", text(d, R.id.tv_bookname));
		assertEquals("书友乙", text(d, R.id.tv_author_name));
		assertTrue(text(d, R.id.book_price).contains("40.00"));
		d.findViewById(R.id.tv_sc).performClick();
		// tv_sc toggles the collection, and its label changes once the server answers.
		waitFor(() -> text(d, R.id.book_detail_tvcollect).equals("已收藏"));

		LibraryActivity a = hub();
		// Tab 5 lists collected copies, and clicking one opens its detail with that copy's id.
		ListView lv = tab(a, 5);
		rowsWith(lv, c);
		assertEquals(c, click(a, lv, c).getStringExtra("bookUserId"));

		// Opened with tag 6, the detail still knows the copy is collected; a second click removes
		// it, leaving no concerns record for that copy.
		BookDetailActivity again = detail(c, 6);
		waitFor(() -> text(again, R.id.book_detail_tvcollect).equals("已收藏"));
		again.findViewById(R.id.tv_sc).performClick();
		waitFor(() -> text(again, R.id.book_detail_tvcollect).equals("收藏"));
		assertTrue(store().find("concerns", "modid", c).isEmpty());
	}

	@Test
	public void commentIsPostedAndListed() {
		login("13800000071");
		String c = copy(B2, HONGLOU);
		ActivityController<CommentListActivity> ac = Robolectric.buildActivity(CommentListActivity.class, new Intent().putExtra("bookId", c));
		CommentListActivity a = ac.create().get();
		ac.start().resume().visible();
		a.findViewById(R.id.btn_replay).performClick();
		// An empty comment is refused with a toast.
		assertEquals("发表信息不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.et_replay)).setText("值得一读");
		a.findViewById(R.id.btn_replay).performClick();
		ListView lv = (ListView) a.findViewById(R.id.item_discuss_lv);
		// The list holds only the new comment, because the fresh copy starts with none.
		waitFor(() -> lv.getAdapter().getCount() == 1);
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("值得一读", ((TextView) row.findViewById(R.id.item_discuss_content)).getText().toString());
		assertEquals("书友甲", ((TextView) row.findViewById(R.id.item_discuss_user)).getText().toString());
		a.finish();
		// Finishing reports hasComment=true to the caller.
		assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("hasComment", false));
	}

	@Test
	public void borrowAndReturnCodes_borrowedAndLentLists() throws Exception {
		login("13800000071");
		String c = copy(B2, HONGLOU);
		// These are the balances before borrowing; the deposit of 30 from copy() moves from renter
		// B1 to owner B2.
		float b1 = remain(B1), b2 = remain(B2);
		BookDetailActivity d = detail(c, 1);
		d.findViewById(R.id.tv_js).performClick();
		assertEquals("bookborrow://" + c + "//" + B1, qr(start(TwoDimensionCodeCreateActivity.class, shadowOf(d).getNextStartedActivity())));
		login("13800000072"); // the owner scans the code: ImageZSActivity sends this
		// Rather than scanning the code, the test posts the request that the owner's scan sends.
		call(HttpMethod.POST, URLs.GET_BOOK_RENT, p("userid", B2, "bookuserid", c, "renterid", B1), false);
		assertEquals(b1 - 30, remain(B1), 0.001);
		assertEquals(b2 + 30, remain(B2), 0.001);
		for (String side : new String[] { B1, B2 }) { // both sides show in 收支记录
			assertTrue(StandInServer.get().store.find("moneyflow", "userid", side).stream()
					.anyMatch(f -> f.get("Reason").getAsString().equals("借书押金")));
		}
		// The owner's tab 4 lists the lent copy.
		rowsWith(tab(hub(), 4), c);

		login("13800000071");
		LibraryActivity a = hub();
		// Back as the renter, tab 3 lists borrowed copies, and a click opens them with tag 4,
		// where the button shows 还书 (return).
		ListView lv = tab(a, 3);
		rowsWith(lv, c);
		Intent open = click(a, lv, c);
		assertEquals(4, open.getIntExtra("tag", 0));
		BookDetailActivity back = detail(open.getStringExtra("bookUserId"), 4);
		assertEquals("还书", text(back, R.id.book_detail_js));
		back.findViewById(R.id.tv_js).performClick();
		assertEquals("givenback://" + c + "//" + B1, qr(start(TwoDimensionCodeCreateActivity.class, shadowOf(back).getNextStartedActivity())));
		login("13800000072");
		call(HttpMethod.POST, URLs.GET_GIVEBACK, p("userid", B2, "bookuserid", c, "renterid", B1, "ownerid", B2), false);
		// After the return the renter is down exactly 0.25, one day's rent: minus the 30 deposit,
		// plus 30 back, minus 0.25.
		assertEquals(b1 - 0.25f, remain(B1), 0.001);
		assertFalse(store().findOne("bookusers", "Id", c).get("isrented").getAsBoolean());
	}

	@Test
	public void buyMovesMoneyAndTheBook() {
		login("13800000071");
		String c = copy(B2, XIYOU);
		float b1 = remain(B1), b2 = remain(B2);
		BookDetailActivity d = detail(c, 1);
		d.findViewById(R.id.tv_gm).performClick();
		// Clicking the code on the buy screen and confirming finishes the purchase without a
		// second user scanning.
		TwoDimensionCodeBorrowActivity buy = start(TwoDimensionCodeBorrowActivity.class, shadowOf(d).getNextStartedActivity());
		buy.findViewById(R.id.ib_twodimisioncode).performClick();
		positive();
		waitFor(() -> buy.isFinishing());
		// The buyer's balance is checked in MyApplication.accountRemain, which the app updates,
		// while the seller's is read from the store; 40 is the sell price from copy().
		assertEquals(b1 - 40, MyApplication.accountRemain, 0.001);
		assertEquals(b2 + 40, remain(B2), 0.001);
		assertEquals(B1, store().findOne("bookusers", "Id", c).get("ownerid").getAsString());
	}

	@Test
	public void borrowGates_login_unboundPhone_smallBalance() {
		String c = copy(B2, HONGLOU);
		// No login precedes this detail, so the borrow click sends the guest to LoginActivity.
		BookDetailActivity guest = detail(c, 1);
		guest.findViewById(R.id.tv_js).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
		shadowOf(guest).clearNextStartedActivities();

		// For this user, confirming the borrow dialog opens BindPhoneActivity for a result, the
		// unbound-phone case.
		login("13800000073");
		BookDetailActivity unbound = detail(c, 1);
		unbound.findViewById(R.id.tv_js).performClick();
		positive();
		assertEquals(BindPhoneActivity.class.getName(), shadowOf(unbound).getNextStartedActivityForResult().intent.getComponent().getClassName());

		// This user's balance is too small: confirming the borrow dialog opens
		// AccountRemainActivity instead of borrowing.
		login("13800000074");
		BookDetailActivity poor = detail(c, 1);
		poor.findViewById(R.id.tv_js).performClick();
		assertEquals("借阅图书", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		positive();
		assertEquals(AccountRemainActivity.class.getName(), shadowOf(poor).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anotherUsersBooks() {
		String c = copy(B2, SHIJI);
		OtherBookListActivity a = start(OtherBookListActivity.class, new Intent().putExtra("userId", B2));
		// Only B2's copies are listed, and a click opens the chosen copy's detail.
		assertTrue(rowsWith(a.lv, c).stream().allMatch(b -> b.getOwner().getId().equals(B2)));
		assertEquals(c, click(a, a.lv, c).getStringExtra("bookUserId"));
	}

	@Test
	public void collectedListSecondVersion() {
		login("13800000071");
		String c = copy(B2, SHIJI);
		// Collects the copy through the API directly; the collected-list screen's first fragment
		// must then show it.
		call(HttpMethod.POST, URLs.COLECT, p("userid", B1, "module", "book", "modid", c), false);
		MyCollectedListActivity a = start(MyCollectedListActivity.class, new Intent());
		ListView lv = ((BaseListviewFragement) a.getSupportFragmentManager().getFragments().get(0)).lv;
		rowsWith(lv, c);
		assertEquals(c, click(a, lv, c).getStringExtra("bookUserId"));
	}
}
