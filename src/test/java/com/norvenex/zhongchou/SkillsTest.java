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
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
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

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/** The skill market's screens (jobs K2–K11) against the stand-in server, with the skill users of skills.json. */
@RunWith(RobolectricTestRunner.class)
public class SkillsTest {
	private static final String TEACHER = "13800001211", BUYER = "13800001212", POOR = "13800001213", NEWBIE = "13800001214",
			RETOUCHER = "13800001215";
	private static final String MATH_SKILL = "5e00000000000000000d0001", PHOTO_SKILL = "5e00000000000000000d0002";

	private static void login(String tel) {
		Map<String, String> p = new HashMap<String, String>();
		p.put("tel", tel);
		p.put("password", "123456");
		LoginResult r = LoginResult.parseToT(call(HttpMethod.POST, URLs.LOGIN, p, true), LoginResult.class);
		Context c = RuntimeEnvironment.getApplication();
		SharedPreferencesUtils.setParam(c, "ID", r.getData().getId());
		SharedPreferencesUtils.setParam(c, "ACCOUNT_TOKEN", r.getData().token);
		SharedPreferencesUtils.setParam(c, "login", true);
		MyApplication.userId = r.getData().getId();
	}

	private static <T extends Activity> T start(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i == null ? new Intent(RuntimeEnvironment.getApplication(), c) : i).setup().get();
	}

	/** The intent the activity started last, checked to be for the given screen. */
	private static Intent started(Activity a, Class<?> c) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	private static JsonObject row(String table, String id) {
		return StandInServer.get().store.findOne(table, "Id", id);
	}

	private static float remain(String tel) {
		return StandInServer.get().store.findOne("users", "tel", tel).getAsJsonObject("money").get("remain").getAsFloat();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String texts(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText().toString();
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; v instanceof ListView && i < ((ListView) v).getAdapter().getCount(); i++) {
			sb.append(texts(((ListView) v).getAdapter().getView(i, null, (ListView) v))).append(' ');
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			sb.append(texts(((ViewGroup) v).getChildAt(i))).append(' ');
		}
		return sb.toString();
	}

	/** The texts of the screen's pages (its fragments). */
	private static String pages(SkillOrderActivity a) {
		StringBuilder sb = new StringBuilder();
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			sb.append(f.getView() == null ? "" : texts(f.getView()));
		}
		return sb.toString();
	}

	private static void clickDialog(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** The skill category screen as a result for the screen that asked for it: picks the child of a group. */
	private static void pickCategory(Activity from, int group, int child) {
		Intent asked = shadowOf(from).getNextStartedActivityForResult().intent;
		SkillSpecialActivity s = start(SkillSpecialActivity.class, asked);
		ExpandableListView lv = (ExpandableListView) s.findViewById(R.id.skill_special_list);
		waitFor(() -> lv.getExpandableListAdapter() != null);
		lv.getExpandableListAdapter().getChildView(group, child, false, null, lv).performClick();
		assertTrue(s.isFinishing());
		shadowOf(from).receiveResult(asked, Activity.RESULT_OK, shadowOf(s).getResultIntent());
	}

	private static SkillDetailListEntity skill(String uid, String id) {
		Map<String, String> p = new HashMap<String, String>();
		p.put("uid", uid);
		for (SkillDetailListEntity s : SkillDetailListResult.parseToT(call(HttpMethod.GET, URLs.SKILL_DETAIL_LIST_URL, p, false),
				SkillDetailListResult.class).data) {
			if (s.Id.equals(id)) {
				return s;
			}
		}
		return null;
	}

	/** Buys through the buy screen (count, a start time next year); returns the screen. */
	private static SkillBuyActivity buy(SkillDetailListEntity s, String count) {
		SkillBuyActivity b = start(SkillBuyActivity.class, new Intent(RuntimeEnvironment.getApplication(), SkillBuyActivity.class)
				.putExtra("skill_detail_buy_data", s));
		((EditText) b.findViewById(R.id.activity_skill_buy_count)).setText(count);
		b.findViewById(R.id.activity_skill_buy_start_time).performClick();
		PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((DatePicker) pw.getContentView().findViewById(R.id.popup_date_pick_date)).updateDate(Calendar.getInstance().get(Calendar.YEAR) + 1, 0, 15);
		pw.getContentView().findViewById(R.id.popup_date_pick_ok).performClick();
		b.findViewById(R.id.activity_skill_buy_pay_btn).performClick();
		return b;
	}

	/** An order bought by the signed-in user (raw call: setup for the order screens). */
	private static String order(String skillId) {
		Map<String, String> p = new HashMap<String, String>();
		p.put("skillId", skillId);
		p.put("count", "1");
		return SkillBuyResult.parseToT(call(HttpMethod.POST, URLs.SKILL_ORDER_URL, p, false), SkillBuyResult.class).data.orderid;
	}

	private static SKillOrderDetailActivity detail(String orderId, int seller) {
		SKillOrderDetailActivity d = start(SKillOrderDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				SKillOrderDetailActivity.class).putExtra("skill_order_detail_seller", seller).putExtra("skill_order_detail_orderId", orderId));
		waitFor(() -> d.findViewById(R.id.skill_order_detail_btn_layout).getVisibility() == View.VISIBLE);
		return d;
	}

	@Test
	public void skillListFiltersByCategoryAndOpensAPersonsSkills() {
		login(BUYER);
		SkillListActivity a = start(SkillListActivity.class, null);
		ListView lv = (ListView) a.findViewById(R.id.fragment_skill_list_listview);
		waitFor(() -> lv.getAdapter().getCount() >= 2);
		a.findViewById(R.id.activity_skill_list_option).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.skill_option_category_search).performClick();
		pickCategory(a, 1, 1); // 设计创意 / 摄影修图
		waitFor(() -> lv.getAdapter().getCount() == 1);
		assertEquals("分类：摄影修图", text(a, R.id.fragment_skill_list_category));
		assertTrue(texts(lv).contains("修图师 ♀") && texts(lv).contains("摄影修图"));
		shadowOf(lv).performItemClick(0);
		Intent i = started(a, SkillDetailListActivity.class);
		assertEquals("5e0000000000000000001215", i.getStringExtra("skill_detail_list_id"));
		assertEquals("女", i.getStringExtra("skill_detail_list_sex"));
	}

	@Test
	public void skillWallShowsSkillsOpensOneAndItsBuyScreen() {
		login(BUYER);
		SkillDetailListActivity d = start(SkillDetailListActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				SkillDetailListActivity.class).putExtra("skill_detail_list_id", "5e0000000000000000001211").putExtra("skill_detail_list_user_icon", "")
				.putExtra("skill_detail_list_distance", "1.00km").putExtra("skill_detail_list_nickname", "数学老师").putExtra("skill_detail_list_sex", "女"));
		ViewGroup rows = (ViewGroup) d.findViewById(R.id.activity_skill_list_detail_type_layout);
		waitFor(() -> rows.getChildCount() == 1);
		assertEquals("数学老师 ♀", text(d, R.id.activity_skill_list_detail_name));
		assertTrue(texts(d.findViewById(R.id.activity_skill_list_detail_skill_layout)).contains("家教辅导"));
		rows.getChildAt(0).performClick();
		SkillSingleDetailActivity s = start(SkillSingleDetailActivity.class, started(d, SkillSingleDetailActivity.class));
		assertEquals("30.0元/小时", text(s, R.id.activity_skill_single_detail_price));
		assertEquals("“ 初高中数学一对一辅导 ”", text(s, R.id.activity_skill_single_detail_descripe));
		s.findViewById(R.id.activity_skill_single_detail_buy).performClick();
		SkillDetailListEntity bought = (SkillDetailListEntity) started(s, SkillBuyActivity.class).getSerializableExtra("skill_detail_buy_data");
		assertEquals(MATH_SKILL, bought.Id);
	}

	@Test
	public void ownSkillWallDeletesASkill() {
		login(RETOUCHER);
		SkillDetailListActivity d = start(SkillDetailListActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				SkillDetailListActivity.class).putExtra("skill_detail_list_isMine", true));
		ViewGroup rows = (ViewGroup) d.findViewById(R.id.activity_skill_list_detail_type_layout);
		waitFor(() -> rows.getChildCount() == 2);
		assertEquals("我的技能墙", text(d, R.id.activity_skill_list_detail_title));
		rows.getChildAt(1).findViewById(R.id.item_skill_detail_delete).performClick();
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(row("skills", "5e00000000000000000d0003"));
		waitFor(() -> rows.getChildCount() == 1);
	}

	@Test
	public void publishingAPaidSkillPaysTheClassAndShowsTheSkill() {
		login(NEWBIE);
		SkillPubActivity p = start(SkillPubActivity.class, null);
		p.findViewById(R.id.skill_pub_special_skill).performClick();
		pickCategory(p, 0, 1); // 生活服务 / 上门维修：标签 5 元，最低售价 30 元
		waitFor(() -> "付款".equals(text(p, R.id.skill_pub_done)));
		assertEquals("此技能标签售价:5元", text(p, R.id.skill_pub_tip));
		p.findViewById(R.id.skill_pub_describe).performClick();
		((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("水电上门维修");
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		p.findViewById(R.id.skill_pub_price).performClick();
		Intent asked = shadowOf(p).getNextStartedActivityForResult().intent;
		SkillPriceActivity price = start(SkillPriceActivity.class, asked);
		assertEquals("30.0", text(price, R.id.skill_price_edit));
		((EditText) price.findViewById(R.id.skill_price_edit)).setText("20");
		price.findViewById(R.id.skill_price_unit_text).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		price.findViewById(R.id.skill_price_done).performClick();
		assertEquals("售价不能低于30.0元", ShadowToast.getTextOfLatestToast());
		((EditText) price.findViewById(R.id.skill_price_edit)).setText("40");
		price.findViewById(R.id.skill_price_done).performClick();
		shadowOf(p).receiveResult(asked, Activity.RESULT_OK, shadowOf(price).getResultIntent());
		assertEquals("40/小时", text(p, R.id.skill_pub_price_text));
		p.findViewById(R.id.skill_pub_done).performClick();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("您即将支付5元"));
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		waitFor(p::isFinishing);
		assertEquals(15f, remain(NEWBIE), 0.001);
		JsonObject published = StandInServer.get().store.findOne("skills", "userid", "5e0000000000000000001214");
		assertEquals("水电上门维修", published.get("Descript").getAsString());
		assertEquals(3600, published.get("UnitTime").getAsInt());
		SkillListActivity list = start(SkillListActivity.class, null);
		ListView lv = (ListView) list.findViewById(R.id.fragment_skill_list_listview);
		waitFor(() -> texts(lv).contains("新手艺人"));
	}

	@Test
	public void classFeeWithTooSmallABalanceIsRefused() {
		login(POOR);
		SkillPubActivity p = start(SkillPubActivity.class, null);
		p.findViewById(R.id.skill_pub_special_skill).performClick();
		pickCategory(p, 1, 0); // 平面设计：标签 10 元
		waitFor(() -> "付款".equals(text(p, R.id.skill_pub_done)));
		p.findViewById(R.id.skill_pub_done).performClick();
		assertEquals("请填写技能描述", ShadowToast.getTextOfLatestToast());
		p.findViewById(R.id.skill_pub_describe).performClick();
		((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("海报设计");
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		p.findViewById(R.id.skill_pub_price).performClick();
		shadowOf(p).receiveResult(shadowOf(p).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("skill_price_value", "60").putExtra("skill_price_unit", "次"));
		p.findViewById(R.id.skill_pub_done).performClick();
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> "余额不足".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		assertEquals(1f, remain(POOR), 0.001);
		assertNull(StandInServer.get().store.findOne("skills", "userid", "5e0000000000000000001213"));
	}

	@Test
	public void buyingTakesThePriceAndOpensTheOrderAndTooLittleMoneyIsRefused() {
		login(BUYER);
		float before = remain(BUYER);
		SkillBuyActivity b = buy(skill("5e0000000000000000001211", MATH_SKILL), "2");
		assertEquals("60.0", text(b, R.id.activity_skill_buy_pay_price));
		waitFor(b::isFinishing);
		String orderId = started(b, SKillOrderDetailActivity.class).getStringExtra("skill_order_detail_orderId");
		JsonObject o = row("skillorders", orderId);
		assertEquals(2, o.get("Count").getAsInt());
		assertEquals("5e0000000000000000001211", o.get("sellerid").getAsString());
		assertEquals(before - 60, remain(BUYER), 0.001);

		login(POOR);
		SkillBuyActivity refused = buy(skill("5e0000000000000000001211", MATH_SKILL), "1");
		waitFor(() -> "余额不足".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		assertFalse(refused.isFinishing());
		assertEquals(1f, remain(POOR), 0.001);
		assertTrue(StandInServer.get().store.find("skillorders", "buyerid", "5e0000000000000000001213").isEmpty());
	}

	@Test
	public void refundIsAskedByTheBuyerRefusedToOthersAndGrantedByTheSeller() {
		login(BUYER);
		String orderId = order(MATH_SKILL);
		float paid = remain(BUYER);
		SKillOrderDetailActivity d = detail(orderId, 0);
		assertEquals("正在进行中...", text(d, R.id.skill_order_detail_status));
		assertEquals("卖家: 数学老师", text(d, R.id.skill_order_detail_user_name));
		d.findViewById(R.id.skill_order_detail_refund_btn).performClick();
		SkillRefundActivity r = start(SkillRefundActivity.class, started(d, SkillRefundActivity.class));
		assertEquals("申请退款", text(r, R.id.skill_refund_title));
		((EditText) r.findViewById(R.id.skill_refund_et)).setText("时间不合适");
		r.findViewById(R.id.skill_refund_buyer_btn).performClick();
		waitFor(r::isFinishing);
		assertEquals(-1, row("skillorders", orderId).get("Status").getAsInt());

		login(POOR); // 不是这个订单的卖家
		SkillRefundActivity other = start(SkillRefundActivity.class, new Intent(RuntimeEnvironment.getApplication(), SkillRefundActivity.class)
				.putExtra("skill_refund_orderid", orderId).putExtra("skill_refund_is_seller", 1));
		other.findViewById(R.id.skill_refund_seller_agree).performClick();
		waitFor(() -> "操作失败！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(other.isFinishing());
		assertEquals(-1, row("skillorders", orderId).get("Status").getAsInt());

		login(TEACHER);
		SKillOrderDetailActivity s = detail(orderId, 1);
		assertEquals("正申请退款...", text(s, R.id.skill_order_detail_status));
		assertEquals("时间不合适", text(s, R.id.skill_order_detail_refund_reason));
		assertEquals("处理退款", text(s, R.id.skill_order_detail_refund_btn));
		s.findViewById(R.id.skill_order_detail_refund_btn).performClick();
		SkillRefundActivity handle = start(SkillRefundActivity.class, started(s, SkillRefundActivity.class));
		assertEquals("处理退款", text(handle, R.id.skill_refund_title));
		handle.findViewById(R.id.skill_refund_seller_agree).performClick();
		waitFor(handle::isFinishing);
		assertEquals(-3, row("skillorders", orderId).get("Status").getAsInt());
		assertEquals(paid + 30, remain(BUYER), 0.001);
	}

	@Test
	public void ordersListDeliveryAndAcceptancePayTheSeller() {
		login(BUYER);
		String orderId = order(PHOTO_SKILL);
		login(RETOUCHER);
		float before = remain(RETOUCHER);
		SkillOrderActivity orders = start(SkillOrderActivity.class, null);
		orders.findViewById(R.id.activity_skill_order_sell).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		waitFor(() -> pages(orders).contains("买家: 技能买家"));
		SKillOrderDetailActivity s = detail(orderId, 1);
		s.findViewById(R.id.skill_order_detail_complete_btn).performClick();
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> "卖家已确认交付".equals(text(s, R.id.skill_order_detail_status)));

		login(BUYER);
		SKillOrderDetailActivity d = detail(orderId, 0);
		d.findViewById(R.id.skill_order_detail_complete_btn).performClick();
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> "订单完成".equals(text(d, R.id.skill_order_detail_status)));
		assertEquals(before + 15, remain(RETOUCHER), 0.001);
		SkillOrderActivity mine = start(SkillOrderActivity.class, null);
		waitFor(() -> pages(mine).contains("摄影修图 订单完成"));
		mine.findViewById(R.id.activity_skill_order_option).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.skill_order_options_refunding).performClick();
		waitFor(() -> !pages(mine).contains("摄影修图"));
	}
}
