/*
 * Exercises the skill-market screens (list, skill wall, publishing, buying, orders and refunds)
 * under Robolectric, acting as several seeded users in turn. login switches the current user: it
 * calls the login endpoint, writes the ID, ACCOUNT_TOKEN and login preferences and sets
 * MyApplication.userId, so later requests and screens act for that user. Screens started for a
 * result are run by hand. The test reads the intent that was asked for, builds that activity and
 * passes its result back with receiveResult. Money and order state are checked directly in the
 * StandInServer store through remain and status.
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
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.norvenex.standin.StandInServer;
import com.norvenex.zhongchou.entity.LoginResult;
import com.norvenex.zhongchou.entity.SkillBuyResult;
import com.norvenex.zhongchou.entity.SkillDetailListEntity;
import com.norvenex.zhongchou.entity.SkillDetailListResult;
import com.norvenex.zhongchou.entity.URLs;
import com.norvenex.zhongchou.skill.SKillOrderDetailActivity;
import com.norvenex.zhongchou.skill.SkillBuyActivity;
import com.norvenex.zhongchou.skill.SkillDetailListActivity;
import com.norvenex.zhongchou.skill.SkillListActivity;
import com.norvenex.zhongchou.skill.SkillOrderActivity;
import com.norvenex.zhongchou.skill.SkillPriceActivity;
import com.norvenex.zhongchou.skill.SkillPubActivity;
import com.norvenex.zhongchou.skill.SkillRefundActivity;
import com.norvenex.zhongchou.skill.SkillSingleDetailActivity;
import com.norvenex.zhongchou.skill.SkillSpecialActivity;
import com.telrodex.util.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/** The skill market's screens against the stand-in server, with the users and skills of skills.json. */
@RunWith(RobolectricTestRunner.class)
public class SkillsTest {
	/**
	 * Phone numbers of the seeded users, plus the teacher's user id and the teacher's math skill
	 * id. Tests sign in with the numbers and check records by the ids.
	 */
	private static final String TEACHER = "13800001211", BUYER = "13800001212", POOR = "13800001213", NEWBIE = "13800001214",
			RETOUCHER = "13800001215", TEACHER_ID = "5e0000000000000000001211", MATH_SKILL = "5e00000000000000000d0001";

	/**
	 * Unlike the quiz tests' login, this one does not write the telvalid preference.
	 */
	private static String login(String tel) {
		Map<String, String> p = new HashMap<String, String>();
		p.put("tel", tel);
		p.put("password", "123456");
		LoginResult r = LoginResult.parseToT(call(HttpMethod.POST, URLs.LOGIN, p, true), LoginResult.class);
		SharedPreferencesUtils.setParam(RuntimeEnvironment.getApplication(), "ID", r.getData().getId());
		SharedPreferencesUtils.setParam(RuntimeEnvironment.getApplication(), "ACCOUNT_TOKEN", r.getData().token);
		SharedPreferencesUtils.setParam(RuntimeEnvironment.getApplication(), "login", true);
		// Returns the user id. The buying test uses it to look up that user's orders.
		return MyApplication.userId = r.getData().getId();
	}

	/** Starts a screen with the given intent, or with extras given as name, value pairs. */
	private static <T extends Activity> T start(Class<T> c, Object... extras) {
		// A single argument is taken as a ready intent, so one lone extra name cannot be passed.
		// With more arguments, they are put as name, value pairs of Serializable extras; int and
		// boolean values box to Serializable types.
		Intent i = extras.length == 1 ? (Intent) extras[0] : new Intent(RuntimeEnvironment.getApplication(), c);
		// The loop runs only for two or more arguments. An odd count of three or more ends with
		// ArrayIndexOutOfBoundsException.
		for (int k = 0; extras.length > 1 && k < extras.length; k += 2) {
			i.putExtra((String) extras[k], (Serializable) extras[k + 1]);
		}
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** The intent the activity started last, checked to be for the given screen. */
	private static Intent started(Activity a, Class<?> c) {
		// getNextStartedActivity consumes the recorded intent, so the next call returns the
		// following start or null. If nothing was started, getComponent throws a
		// NullPointerException.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	private static float remain(String tel) {
		// Looks the user up by phone number, so any user's balance can be read whoever is signed
		// in.
		return StandInServer.get().store.findOne("users", "tel", tel).getAsJsonObject("money").get("remain").getAsFloat();
	}

	private static int status(String orderId) {
		// The Status values seen in these tests are -1 after the buyer asks for a refund and -3
		// after the seller grants it.
		return StandInServer.get().store.findOne("skillorders", "Id", orderId).get("Status").getAsInt();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/** All texts shown in a view tree (list rows through their adapter). */
	private static String texts(View v) {
		// Appends each TextView's text and recurses into children, separating results with spaces.
		// Tests rely on that spacing, for example when matching "摄影修图 订单完成".
		StringBuilder sb = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() : "");
		// Every adapter row of a ListView is rendered through getView, so rows off screen are
		// counted too.
		for (int i = 0; v instanceof ListView && i < ((ListView) v).getAdapter().getCount(); i++) {
			sb.append(texts(((ListView) v).getAdapter().getView(i, null, (ListView) v))).append(' ');
		}
		// A ListView is also a ViewGroup, so its attached children are visited as well and rows
		// can appear twice. Tests therefore only use contains.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			sb.append(texts(((ViewGroup) v).getChildAt(i))).append(' ');
		}
		return sb.toString();
	}

	private static String pages(SkillOrderActivity a) {
		StringBuilder sb = new StringBuilder();
		// Collects the texts of every fragment that has a view, whichever page is showing, so rows
		// are found on either tab.
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			sb.append(f.getView() == null ? "" : texts(f.getView()));
		}
		return sb.toString();
	}

	private static void clickDialog() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs whatever work the positive button posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String dialogTitle() {
		// String.valueOf turns a null title into "null" instead of throwing, so polling works
		// before any titled dialog exists.
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	private static View popup(int id) {
		// Only the most recently shown popup window is searched.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	/** Runs the skill category screen the activity asked for, picks a child of a group and hands the result back. */
	private static void pickCategory(Activity from, int group, int child) {
		// The same intent that was asked for is given back to receiveResult, which pairs the reply
		// with its request.
		Intent asked = shadowOf(from).getNextStartedActivityForResult().intent;
		SkillSpecialActivity s = start(SkillSpecialActivity.class, asked);
		ExpandableListView lv = (ExpandableListView) s.findViewById(R.id.skill_special_list);
		// The category list arrives asynchronously.
		waitFor(() -> lv.getExpandableListAdapter() != null);
		// group and child are indexes into the expandable adapter; for example (1, 1) is 设计创意 /
		// 摄影修图 in the list test.
		lv.getExpandableListAdapter().getChildView(group, child, false, null, lv).performClick();
		// RESULT_OK is passed back whatever the category screen set; only its result intent is
		// taken from it.
		shadowOf(from).receiveResult(asked, Activity.RESULT_OK, shadowOf(s).getResultIntent());
	}

	/** Buys through the buy screen: count, a start time next year, pay. */
	private static SkillBuyActivity buy(String count) {
		Map<String, String> p = new HashMap<String, String>();
		p.put("uid", TEACHER_ID);
		// The teacher's skills are fetched with a raw call, and the first of them is passed to the
		// buy screen as its data.
		SkillDetailListEntity math = SkillDetailListResult.parseToT(call(HttpMethod.GET, URLs.SKILL_DETAIL_LIST_URL, p, false),
				SkillDetailListResult.class).data.get(0);
		SkillBuyActivity b = start(SkillBuyActivity.class, "skill_detail_buy_data", math);
		type(b, R.id.activity_skill_buy_count, count);
		b.findViewById(R.id.activity_skill_buy_start_time).performClick();
		((DatePicker) popup(R.id.popup_date_pick_date)).updateDate(Calendar.getInstance().get(Calendar.YEAR) + 1, 0, 15);
		popup(R.id.popup_date_pick_ok).performClick();
		// Payment is only tapped here; each caller waits for the outcome itself.
		b.findViewById(R.id.activity_skill_buy_pay_btn).performClick();
		return b;
	}

	/** An order of one, bought by the signed-in user (raw call: setup for the order screens). */
	private static String order(String skillId) {
		Map<String, String> p = new HashMap<String, String>();
		p.put("skillId", skillId);
		// Posts an order with only skillId and skips the buy screen. Returns the new order's id.
		return SkillBuyResult.parseToT(call(HttpMethod.POST, URLs.SKILL_ORDER_URL, p, false), SkillBuyResult.class).data.orderid;
	}

	private static SKillOrderDetailActivity detail(String orderId, int seller) {
		// A seller value of 0 opens the buyer's view of the order and 1 opens the seller's view,
		// as the refund test uses them.
		SKillOrderDetailActivity d = start(SKillOrderDetailActivity.class, "skill_order_detail_seller", seller, "skill_order_detail_orderId", orderId);
		// The test waits for the button layout to become visible before callers press its buttons.
		waitFor(() -> d.findViewById(R.id.skill_order_detail_btn_layout).getVisibility() == View.VISIBLE);
		return d;
	}

	@Test
	public void homeSkillTileOpensTheWebSkillMarket() {
		// HomeTest's helpers open the main screen and build the web screen it started.
		MainActivity m = HomeTest.open(MainActivity.class);
		m.findViewById(R.id.layout_skill).performClick();
		HomeWebActivity web = Robolectric.buildActivity(HomeWebActivity.class, HomeTest.next(m, HomeWebActivity.class)).setup().get();
		assertTrue(HomeTest.page(HomeTest.loaded(web, R.id.enterprise_webview)).contains("初高中数学一对一辅导"));
	}

	@Test
	public void skillListFiltersByCategoryAndOpensAPersonsSkills() {
		login(BUYER);
		SkillListActivity a = start(SkillListActivity.class);
		ListView lv = (ListView) a.findViewById(R.id.fragment_skill_list_listview);
		// At least two skills are listed before filtering, and the 摄影修图 filter leaves exactly one.
		waitFor(() -> lv.getAdapter().getCount() >= 2);
		a.findViewById(R.id.activity_skill_list_option).performClick();
		popup(R.id.skill_option_category_search).performClick();
		pickCategory(a, 1, 1); // 设计创意 / 摄影修图
		waitFor(() -> lv.getAdapter().getCount() == 1);
		assertEquals("分类：摄影修图", text(a, R.id.fragment_skill_list_category));
		assertTrue(texts(lv).contains("修图师 ♀") && texts(lv).contains("摄影修图"));
		shadowOf(lv).performItemClick(0);
		assertEquals("5e0000000000000000001215", started(a, SkillDetailListActivity.class).getStringExtra("skill_detail_list_id"));
	}

	@Test
	public void skillWallOpensASkillAndItsBuyScreenAndOwnSkillsCanBeDeleted() {
		login(BUYER);
		SkillDetailListActivity d = start(SkillDetailListActivity.class, "skill_detail_list_id", TEACHER_ID, "skill_detail_list_user_icon", "",
				"skill_detail_list_distance", "1.00km", "skill_detail_list_nickname", "数学老师", "skill_detail_list_sex", "女");
		ViewGroup rows = (ViewGroup) d.findViewById(R.id.activity_skill_list_detail_type_layout);
		// The teacher has one skill row.
		waitFor(() -> rows.getChildCount() == 1);
		assertEquals("数学老师 ♀", text(d, R.id.activity_skill_list_detail_name));
		assertTrue(texts(d.findViewById(R.id.activity_skill_list_detail_skill_layout)).contains("家教辅导"));
		rows.getChildAt(0).performClick();
		SkillSingleDetailActivity s = start(SkillSingleDetailActivity.class, started(d, SkillSingleDetailActivity.class));
		assertEquals("30.0元/小时", text(s, R.id.activity_skill_single_detail_price));
		assertEquals("“ 初高中数学一对一辅导 ”", text(s, R.id.activity_skill_single_detail_descripe));
		s.findViewById(R.id.activity_skill_single_detail_buy).performClick();
		// The buy screen receives the whole skill entity, which is checked by its Id.
		assertEquals(MATH_SKILL, ((SkillDetailListEntity) started(s, SkillBuyActivity.class).getSerializableExtra("skill_detail_buy_data")).Id);

		login(RETOUCHER);
		// With isMine, the screen lists the signed-in user's own skills, each with a delete
		// button.
		SkillDetailListActivity mine = start(SkillDetailListActivity.class, "skill_detail_list_isMine", true);
		ViewGroup own = (ViewGroup) mine.findViewById(R.id.activity_skill_list_detail_type_layout);
		waitFor(() -> own.getChildCount() == 2);
		// Deleting the second of two skills asks for confirmation, then removes both the row and
		// the store record.
		own.getChildAt(1).findViewById(R.id.item_skill_detail_delete).performClick();
		clickDialog();
		waitFor(() -> own.getChildCount() == 1);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertNull(StandInServer.get().store.findOne("skills", "Id", "5e00000000000000000d0003"));
	}

	@Test
	public void publishingAPaidSkillPaysTheClassAndTheSkillShowsInTheList() throws Exception {
		login(NEWBIE);
		SkillPubActivity p = start(SkillPubActivity.class);
		p.findViewById(R.id.skill_pub_special_skill).performClick();
		pickCategory(p, 0, 1); // 上门维修：标签 5 元，最低售价 30 元
		// Choosing a category that charges a tag fee turns the done button into 付款.
		waitFor(() -> "付款".equals(text(p, R.id.skill_pub_done)));
		p.findViewById(R.id.skill_pub_describe).performClick();
		((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("水电上门维修");
		clickDialog();
		assertEquals("此技能标签售价:5元", text(p, R.id.skill_pub_tip));
		p.findViewById(R.id.skill_pub_price).performClick();
		Intent asked = shadowOf(p).getNextStartedActivityForResult().intent;
		SkillPriceActivity price = start(SkillPriceActivity.class, asked);
		// The price screen opens at the category's minimum price of 30.0.
		assertEquals("30.0", text(price, R.id.skill_price_edit));
		type(price, R.id.skill_price_edit, "20");
		price.findViewById(R.id.skill_price_unit_text).performClick();
		// Item 1 of the unit dialog is the hour unit. It is shown later as /小时 and stored as
		// UnitTime 3600.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		price.findViewById(R.id.skill_price_done).performClick();
		// A price of 20 is below the 30 minimum and is refused with a toast; 40 is then accepted.
		assertEquals("售价不能低于30.0元", ShadowToast.getTextOfLatestToast());
		type(price, R.id.skill_price_edit, "40");
		price.findViewById(R.id.skill_price_done).performClick();
		shadowOf(p).receiveResult(asked, Activity.RESULT_OK, shadowOf(price).getResultIntent());
		assertEquals("40/小时", text(p, R.id.skill_pub_price_text));
		GridView grid = (GridView) p.findViewById(R.id.skill_pub_pic_grid);
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.usericon_item).performClick(); // 加图：选图方式 4
		Intent choose = shadowOf(p).getNextStartedActivityForResult().intent;
		assertEquals(4, choose.getIntExtra("choose_pic_by", -1));
		File photo = File.createTempFile("skill", ".png");
		// A real 8×8 PNG is written so that publishing has a file to upload.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(photo));
		shadowOf(p).receiveResult(choose, Activity.RESULT_OK, new Intent().putExtra("skill_pic_list", new ArrayList<String>(Arrays.asList(photo.getPath()))));
		// The grid grows from one cell to two once the picture has been added.
		waitFor(() -> grid.getAdapter().getCount() == 2);
		p.findViewById(R.id.skill_pub_done).performClick();
		// Publishing asks the user to confirm the 5 yuan tag fee before paying.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("您即将支付5元"));
		clickDialog();
		waitFor(p::isFinishing);
		// NEWBIE ends with 15 after paying the 5 yuan tag fee, so started with 20.
		assertEquals(15f, remain(NEWBIE), 0.001);
		JsonObject published = StandInServer.get().store.findOne("skills", "Descript", "水电上门维修");
		assertEquals(3600, published.get("UnitTime").getAsInt());
		// The uploaded photo is stored under /upload/skillmarket/.
		assertTrue(published.getAsJsonArray("Photos").get(0).getAsString().startsWith("/upload/skillmarket/"));
		ListView lv = (ListView) start(SkillListActivity.class).findViewById(R.id.fragment_skill_list_listview);
		// The published skill shows up in the list under 新手艺人.
		waitFor(() -> texts(lv).contains("新手艺人"));
	}

	@Test
	public void buyingTakesThePriceAndOpensTheOrderAndTooLittleMoneyIsRefused() {
		login(BUYER);
		float before = remain(BUYER);
		SkillBuyActivity b = buy("2");
		// Two units at 30.0 each show a price of 60.0, and exactly 60 later leaves the buyer's
		// balance.
		assertEquals("60.0", text(b, R.id.activity_skill_buy_pay_price));
		waitFor(b::isFinishing);
		// On success the buy screen finishes and opens the order detail with the new order id.
		String orderId = started(b, SKillOrderDetailActivity.class).getStringExtra("skill_order_detail_orderId");
		assertEquals(TEACHER_ID, StandInServer.get().store.findOne("skillorders", "Id", orderId).get("sellerid").getAsString());
		assertEquals(before - 60, remain(BUYER), 0.001);

		String poor = login(POOR);
		SkillBuyActivity refused = buy("1");
		// POOR holds 1 yuan, less than one unit. So a 余额不足 dialog appears, the screen stays open,
		// no money moves and no order is stored.
		waitFor(() -> "余额不足".equals(dialogTitle()));
		assertFalse(refused.isFinishing());
		assertEquals(1f, remain(POOR), 0.001);
		assertTrue(StandInServer.get().store.find("skillorders", "buyerid", poor).isEmpty());
	}

	@Test
	public void refundIsAskedByTheBuyerRefusedToOthersAndGrantedByTheSeller() {
		login(BUYER);
		String orderId = order(MATH_SKILL);
		// paid is the balance after the order has already taken its price.
		float paid = remain(BUYER);
		SKillOrderDetailActivity d = detail(orderId, 0);
		assertEquals("正在进行中...", text(d, R.id.skill_order_detail_status));
		assertEquals("卖家: 数学老师", text(d, R.id.skill_order_detail_user_name));
		d.findViewById(R.id.skill_order_detail_refund_btn).performClick();
		SkillRefundActivity r = start(SkillRefundActivity.class, started(d, SkillRefundActivity.class));
		assertEquals("申请退款", text(r, R.id.skill_refund_title));
		type(r, R.id.skill_refund_et, "时间不合适");
		r.findViewById(R.id.skill_refund_buyer_btn).performClick();
		waitFor(r::isFinishing);
		// The buyer's refund request moves the order's Status to -1.
		assertEquals(-1, status(orderId));

		login(POOR); // 不是这个订单的卖家
		// Opens the seller-side refund screen as a user who is not this order's seller.
		SkillRefundActivity other = start(SkillRefundActivity.class, "skill_refund_orderid", orderId, "skill_refund_is_seller", 1);
		other.findViewById(R.id.skill_refund_seller_agree).performClick();
		waitFor(() -> "操作失败！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(other.isFinishing());
		assertEquals(-1, status(orderId));

		login(TEACHER);
		SKillOrderDetailActivity s = detail(orderId, 1);
		assertEquals("正申请退款...", text(s, R.id.skill_order_detail_status));
		assertEquals("时间不合适", text(s, R.id.skill_order_detail_refund_reason));
		s.findViewById(R.id.skill_order_detail_refund_btn).performClick();
		SkillRefundActivity handle = start(SkillRefundActivity.class, started(s, SkillRefundActivity.class));
		assertEquals("处理退款", text(handle, R.id.skill_refund_title));
		handle.findViewById(R.id.skill_refund_seller_agree).performClick();
		waitFor(handle::isFinishing);
		// Granting the refund moves Status to -3 and gives the 30 back to the buyer.
		assertEquals(-3, status(orderId));
		assertEquals(paid + 30, remain(BUYER), 0.001);
	}

	@Test
	public void ordersAreListedAndDeliveryThenAcceptancePaysTheSeller() {
		login(BUYER);
		String orderId = order("5e00000000000000000d0002"); // 修图师的摄影修图，15 元
		login(RETOUCHER);
		float before = remain(RETOUCHER);
		SkillOrderActivity orders = start(SkillOrderActivity.class);
		// The sell tab lists the orders in which the signed-in user is the seller.
		orders.findViewById(R.id.activity_skill_order_sell).performClick();
		waitFor(() -> pages(orders).contains("买家: 技能买家"));
		SKillOrderDetailActivity s = detail(orderId, 1);
		// The seller confirms delivery first; the buyer's confirmation afterwards completes the
		// order and pays the seller 15.
		s.findViewById(R.id.skill_order_detail_complete_btn).performClick();
		clickDialog();
		waitFor(() -> "卖家已确认交付".equals(text(s, R.id.skill_order_detail_status)));

		login(BUYER);
		SKillOrderDetailActivity d = detail(orderId, 0);
		d.findViewById(R.id.skill_order_detail_complete_btn).performClick();
		clickDialog();
		waitFor(() -> "订单完成".equals(text(d, R.id.skill_order_detail_status)));
		assertEquals(before + 15, remain(RETOUCHER), 0.001);
		SkillOrderActivity mine = start(SkillOrderActivity.class);
		// The finished order shows in the buyer's list, and the refunding filter chosen next hides
		// it.
		waitFor(() -> pages(mine).contains("摄影修图 订单完成"));
		mine.findViewById(R.id.activity_skill_order_option).performClick();
		popup(R.id.skill_order_options_refunding).performClick();
		waitFor(() -> !pages(mine).contains("摄影修图"));
	}
}
