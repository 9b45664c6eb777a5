/*
 * Exercises the Find tab and the screens behind it: people nearby, posts with likes, comments,
 * reports and deletion, and shuabas from publishing through review, liking, collecting and paying.
 * Each test checks both the screens and the rows the server's store holds afterwards. login signs
 * in by calling LOGIN and writing the prefs and MyApplication.userId that the screens use; some
 * tests call it again to switch users partway through. Lists are read through rows and row, which
 * draw rows from the wrapped adapter, so their indexes skip the pull-to-refresh header, whereas
 * performItemClick on the ListView itself needs +1. Async replies are awaited with waitFor, and
 * dialog buttons are pressed through ok, which idles the main looper so their handlers run.
 */
package com.norvenex.zhongchou;

import static com.norvenex.zhongchou.ScanTest.backTo;
import static com.norvenex.zhongchou.ScanTest.gallery;
import static com.norvenex.zhongchou.ScanTest.next;
import static com.norvenex.zhongchou.ScanTest.pick;
import static com.norvenex.zhongchou.ServerTestSupport.call;
import static com.norvenex.zhongchou.ServerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.norvenex.standin.StandInServer;
import com.norvenex.zhongchou.entity.DynamicInfo;
import com.norvenex.zhongchou.entity.DynamicResult;
import com.norvenex.zhongchou.entity.LoginResult;
import com.norvenex.zhongchou.entity.NearFilterEntity;
import com.norvenex.zhongchou.entity.ShuabaInfo;
import com.norvenex.zhongchou.entity.ShuabaResult;
import com.norvenex.zhongchou.entity.URLs;
import com.norvenex.zhongchou.fragment.BaseListviewFragement;
import com.norvenex.zhongchou.fragment.ShuabaCollectedFragment;
import com.norvenex.zhongchou.fragment.ShuabaPubFragment;
import com.norvenex.zhongchou.vip.VipCenterActivity;
import com.norvenex.zhongchou.xgtalk.IMDetailActivity;
import com.telrodex.util.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The Find tab: people nearby, posts with comments and likes, shuabas from posting through review and payment (find.json). */
@RunWith(RobolectricTestRunner.class)
public class FindTest {
	/**
	 * Phones 13800000901, 902 and 903 sign in as AJIE, XIAOMEI and LAOWANG respectively, as the
	 * stored userid and likes values checked below show.
	 */
	static final String AJIE = "5e0000000000000000000901", XIAOMEI = "5e0000000000000000000902", LAOWANG = "5e0000000000000000000903";

	@Test
	public void nearbyPeopleByActivityThenByDistanceAndSexThenChat() {
		login("13800000901");
		// The coordinates are written before the tab opens, so the nearby page has a position to
		// sort by distance.
		MyApplication.shared.edit().putString("LAT", "39.902").putString("LON", "116.402").commit(); // 定位结果
		MainActivity main = findTab();
		ListView near = page(main, 0).lv;
		waitFor(() -> rows(near, R.id.fragment_nearPeople_name).contains("阿杰"));
		assertInOrder(rows(near, R.id.fragment_nearPeople_name), "老王", "小美", "阿杰"); // 最近活跃在前
		v(main, R.id.fragment_find_more).performClick();
		// The popup's content view is captured once and reused after more is clicked again for the
		// second choice.
		View options = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		v(options, R.id.item_distance).performClick();
		// Switching to distance order reloads the list, so the test waits until the nearest user
		// is ahead of the farthest.
		waitFor(() -> rows(near, R.id.fragment_nearPeople_name).indexOf("阿杰") < rows(near, R.id.fragment_nearPeople_name).indexOf("老王"));
		assertInOrder(rows(near, R.id.fragment_nearPeople_name), "阿杰", "小美", "老王"); // 由近到远
		v(main, R.id.fragment_find_more).performClick();
		v(options, R.id.item_girl).performClick();
		// The girls filter reloads the list; male users drop out and female users remain.
		waitFor(() -> !rows(near, R.id.fragment_nearPeople_name).contains("阿杰"));
		List<String> girls = rows(near, R.id.fragment_nearPeople_name);
		assertTrue(girls.containsAll(Arrays.asList("小水滴", "小美")) && !girls.contains("老王"));

		near.performItemClick(null, girls.indexOf("小美") + 1, 0); // +1: the pull-to-refresh header
		Intent chat = shadowOf(main).getNextStartedActivity();
		assertEquals(IMDetailActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("小美", chat.getStringExtra("nickname"));
	}

	@Test
	public void postFeedLikeAndReport() {
		login("13800000901");
		ListView feed = page(findTab(), 1).lv;
		waitFor(() -> rows(feed, R.id.item_discuss_content).contains("今天花店新到一批郁金香"));
		// i indexes the wrapped adapter's data, and the same index reads the like count at 403.
		int i = rows(feed, R.id.item_discuss_content).indexOf("今天花店新到一批郁金香");
		v(row(feed, i), R.id.item_dynamic_zan).performClick();
		waitFor(() -> rows(feed, R.id.item_dynamic_zan_count).get(i).equals("1"));
		// A like is stored by adding the liker's id to the post's likes array in the talks table.
		assertTrue(store("talks", "Content", "今天花店新到一批郁金香").get("likes").toString().contains(AJIE));

		v(row(feed, i), R.id.item_discuss_iv).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 举报
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 虚假身份
		waitFor(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
		// The report is stored with userid = the reporter and reportuserid = the post's author.
		assertEquals(XIAOMEI, store("reports", "userid", AJIE).get("reportuserid").getAsString());
		assertEquals("虚假身份", store("reports", "userid", AJIE).get("reportType").getAsString());
	}

	@Test
	public void writePostAndShuabaWithPictureButNotAnEmptyOne() throws Exception {
		login("13800000902");
		WriteWordActivity write = Robolectric.buildActivity(WriteWordActivity.class).setup().get();
		// The row count is kept so the test can prove that an empty submit adds no talk.
		int talks = StandInServer.get().store.table("talks").size();
		v(write, R.id.layout_pub).performClick();
		assertEquals("请输入要发表的内容", ShadowToast.getTextOfLatestToast());
		assertEquals(talks, StandInServer.get().store.table("talks").size());

		((EditText) v(write, R.id.et_write)).setText("周末去爬山");
		v(write, R.id.layout_pub).performClick();
		// A successful publish finishes the activity, which marks completion.
		waitFor(write::isFinishing);
		assertEquals(XIAOMEI, store("talks", "Content", "周末去爬山").get("userid").getAsString());

		// With come_from = 1 the same activity publishes a shuaba instead of a post; the title
		// check at 434 confirms the mode.
		ActivityController<WriteWordActivity> sc = Robolectric.buildActivity(WriteWordActivity.class, new Intent().putExtra("come_from", 1)).setup();
		WriteWordActivity shua = sc.get();
		GridView grid = (GridView) v(shua, R.id.activity_write_gv);
		gallery();
		// With no picture chosen yet, the grid's only cell is the add button, so cell 0 opens the
		// picker.
		v(grid.getAdapter().getView(0, null, grid), R.id.usericon_item).performClick(); // 加号
		backTo(sc, pick(next(shua), true)); // 选图界面：点图片，确定
		assertEquals("刷吧", text(shua, R.id.topbar_title));
		waitFor(() -> grid.getAdapter().getCount() == 2); // 图片 + 加号
		((EditText) v(shua, R.id.et_write)).setText("新品玫瑰上市");
		v(shua, R.id.layout_pub).performClick();
		// A progress dialog comes first, so the test waits for a dialog whose message begins with
		// the published-shuaba text before pressing OK.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null // after the progress dialog
				&& String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith("您已成功发布了一个刷吧"));
		ok();
		assertTrue(shua.isFinishing());
		assertFalse(store("flowads", "Content", "新品玫瑰上市").get("Verified").getAsBoolean()); // 待审核
		// The uploaded picture's stored path sits under /upload/flowads/.
		assertTrue(store("flowads", "Content", "新品玫瑰上市").get("Images").toString().contains("/upload/flowads/"));
	}

	@Test
	public void commentOnAPostAndReplyToAComment() {
		login("13800000901");
		// XIAOMEI's posts are fetched through GUEST_DYNAMIC, and the last one is handed to the
		// screen as the "dynamicInfo" extra.
		List<DynamicInfo> talks = DynamicResult.parseToT(call(HttpMethod.GET, URLs.GUEST_DYNAMIC, params("id", XIAOMEI), false), DynamicResult.class).data;
		DynamicDiscussActivity discuss = Robolectric.buildActivity(DynamicDiscussActivity.class,
				new Intent().putExtra("dynamicInfo", talks.get(talks.size() - 1))).setup().get();
		View comments = v(discuss, R.id.activity_dynamic_commentlayout);
		((EditText) v(discuss, R.id.et_replay)).setText("真好看");
		v(discuss, R.id.btn_replay).performClick();
		waitFor(() -> texts(comments).contains("真好看"));
		((ViewGroup) comments).getChildAt(0).performClick();
		assertEquals("回复阿杰:", ((EditText) v(discuss, R.id.et_replay)).getHint().toString());
		((EditText) v(discuss, R.id.et_replay)).setText("谢谢");
		v(discuss, R.id.btn_replay).performClick();
		// A reply is rendered as "回复", two spaces, then the name, a colon and the text.
		waitFor(() -> texts(comments).contains("回复  阿杰:谢谢"));
		discuss.finish();
		// Finishing returns the updated dynamicInfo in the result intent, now holding the comment
		// and the reply, 2 in all.
		assertEquals(2, ((DynamicInfo) shadowOf(discuss).getResultIntent().getSerializableExtra("dynamicInfo")).Comments.size());
	}

	@Test
	public void shuabaFeedShowsPublishedOnesToLikeAndCollect() {
		login("13800000901");
		ListView feed = page(findTab(), 2).lv;
		// The shuaba page fills asynchronously, so its rows are read once it has any.
		waitFor(() -> rows(feed, R.id.item_shuaba_content).size() > 0);
		List<String> shown = rows(feed, R.id.item_shuaba_content);
		assertTrue(shown.containsAll(Arrays.asList("花店周年庆，买一送一", "新到荷兰郁金香，到店有礼")));
		assertFalse(shown.contains("开业大酬宾，全场八折") || shown.contains("新品上市，欢迎品尝")); // 未审核、未付费
		v(row(feed, shown.indexOf("花店周年庆，买一送一")), R.id.item_shuaba_zan).performClick();
		v(row(feed, shown.indexOf("新到荷兰郁金香，到店有礼")), R.id.item_shuaba_concern).performClick();
		// Collecting writes a concerns row whose modid is the shuaba's id and whose userid is the
		// collector.
		waitFor(() -> store("concerns", "modid", "5e00000000000000000b0006") != null);
		assertEquals(AJIE, store("concerns", "modid", "5e00000000000000000b0006").get("userid").getAsString());
		// Likes are stored in the flowads row's likes array, just as they are for talks.
		waitFor(() -> store("flowads", "Id", "5e00000000000000000b0004").get("likes").toString().contains(AJIE));
	}

	@Test
	public void commentOnAShuaba() {
		login("13800000903");
		// shuaba looks the item up by exact content in the first 50 of the list; if nothing
		// matches it returns null and the extra would be null.
		ShuabaDiscussActivity discuss = Robolectric.buildActivity(ShuabaDiscussActivity.class,
				new Intent().putExtra("shuabaInfo", shuaba(URLs.USER_SHUABA, "花店周年庆，买一送一"))).setup().get();
		assertEquals("刷吧评论", text(discuss, R.id.topbar_title));
		((EditText) v(discuss, R.id.et_replay)).setText("几点开门？");
		v(discuss, R.id.btn_replay).performClick();
		waitFor(() -> texts(v(discuss, R.id.activity_dynamic_commentlayout)).contains("几点开门？"));
		// Shuaba comments go to the flowads_comments table, stored with the commenter's id.
		assertEquals(LAOWANG, store("flowads_comments", "Content", "几点开门？").get("userid").getAsString());
	}

	@Test
	public void oneUsersPostsAndDeletingOwnPost() {
		login("13800000902");
		// The post to delete is created through the API directly, so deleting it leaves the seeded
		// posts untouched.
		call(HttpMethod.POST, URLs.USER_DYNAMIC, params("content", "这条要删掉", "lat", "39.95", "lng", "116.46"), false);
		DynamicListActivity mine = Robolectric.buildActivity(DynamicListActivity.class, new Intent().putExtra("isMyTalk", true)).setup().get();
		waitFor(() -> rows(mine.lv, R.id.item_discuss_content).contains("这条要删掉"));
		v(row(mine.lv, rows(mine.lv, R.id.item_discuss_content).indexOf("这条要删掉")), R.id.item_discuss_iv).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 删除
		waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		// findOne returns null once the talk row is gone.
		assertNull(store("talks", "Content", "这条要删掉"));

		// Signing in again switches to AJIE, who sees XIAOMEI's posts through the "id" extra
		// instead of isMyTalk.
		login("13800000901");
		DynamicListActivity guest = Robolectric.buildActivity(DynamicListActivity.class, new Intent().putExtra("id", XIAOMEI)).setup().get();
		waitFor(() -> rows(guest.lv, R.id.item_discuss_content).contains("今天花店新到一批郁金香"));
	}

	@Test
	public void myShuabasShowReviewStatesAndUnpaidOnesCantBeLikedOrCommented() {
		login("13800000901");
		MyPubActivity pub = Robolectric.buildActivity(MyPubActivity.class).setup().get();
		((ViewPager) v(pub, R.id.pager)).setCurrentItem(1); // 刷吧
		ShuabaPubFragment mine = fragment(pub, ShuabaPubFragment.class);
		// The signed-in user owns three shuabas, one for each review state.
		waitFor(() -> rows(mine.lv, R.id.fragment_shuaba_tv_state).size() == 3);
		assertEquals(Arrays.asList("正在审核中", "审核通过", "审核未通过"), rows(mine.lv, R.id.fragment_shuaba_tv_state));
		// Row 1 reads as approved, yet the screen refuses both like and comment with toasts, and
		// the server refuses the same shuaba with replies containing -1.
		v(row(mine.lv, 1), R.id.item_shuaba_zan).performClick();
		assertEquals("抱歉，审核通过并成功发布后方可点赞。", ShadowToast.getTextOfLatestToast());
		v(row(mine.lv, 1), R.id.item_shuaba_comment).performClick();
		assertEquals("抱歉，审核通过并成功发布后方可评论。", ShadowToast.getTextOfLatestToast());
		assertTrue(call(HttpMethod.POST, URLs.SHUABA_COMMENT, params("adsid", "5e00000000000000000b0002", "content", "好"), false).contains("-1"));
		assertTrue(call(HttpMethod.POST, URLs.SHUABA_ZAN, params("adsid", "5e00000000000000000b0002"), false).contains("-1"));

		call(HttpMethod.POST, URLs.HOST + "/admin/flowads/review", params("adsid", "5e00000000000000000b0001", "pass", "true"), true); // 运营方审核
		// The refresh handler is called directly instead of simulating a pull, so the list reloads
		// with the new review state.
		mine.onPullDownToRefresh(null);
		waitFor(() -> rows(mine.lv, R.id.fragment_shuaba_tv_state).get(0).equals("审核通过"));
		// An approved shuaba's detail button opens ShuabaDetailActivity.
		v(row(mine.lv, 0), R.id.fragment_shuaba_detail).performClick();
		assertEquals(ShuabaDetailActivity.class.getName(), shadowOf(pub).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void payingForAShuabaTakesDaysTimesPriceAndGoesToTopUpWhenShort() {
		login("13800000903");
		MyApplication.accountRemain = 20; // as MainActivity reads it from the user's info
		ShuabaDetailActivity detail = Robolectric.buildActivity(ShuabaDetailActivity.class,
				new Intent().putExtra("shuaba_detial_info", shuaba(URLs.MY_SHUABA, "老字号生煎，新店开张"))).setup().get();
		waitFor(FindTest::replied); // 价格
		assertEquals("已审核通过", text(detail, R.id.shuaba_detail_state));
		((EditText) v(detail, R.id.shuaba_detail_days_edit)).setText("5"); // 5 天 × 全城 5 元 > 20
		v(detail, R.id.shuaba_detail_pay_btn).performClick();
		// With 5 days the cost of 25 exceeds the balance of 20, so a dialog titled for a short
		// balance appears instead of payment.
		assertEquals("余额不足", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		ok(); // 充值
		assertEquals(AccountRemainActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

		((EditText) v(detail, R.id.shuaba_detail_days_edit)).setText("3");
		v(detail, R.id.shuaba_detail_pay_btn).performClick();
		ok(); // 支付
		waitFor(detail::isFinishing);
		assertEquals("恭喜，成功支付15元，您的新刷吧已成功发布。", ShadowToast.getTextOfLatestToast()); // 3 天 × 5 元
		// On success the screen finishes with RESULT_OK, and the shuaba's HasPay flag then reads
		// true in USER_SHUABA.
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		assertEquals(5.0, store("users", "Id", LAOWANG).getAsJsonObject("money").get("remain").getAsDouble(), 0.001);
		assertTrue(shuaba(URLs.USER_SHUABA, "老字号生煎，新店开张").HasPay);
		MyApplication.accountRemain = -1; // not read yet, for the tests after this one
	}

	@Test
	public void collectedShuabasListAndUncollect() {
		login("13800000903");
		// Collecting through COLECT with module "flowads" puts the shuaba on the collected list.
		call(HttpMethod.POST, URLs.COLECT, params("module", "flowads", "modid", "5e00000000000000000b0004"), false);
		MyCollectActivity collect = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
		((ViewPager) v(collect, R.id.pager)).setCurrentItem(1); // 刷吧
		ShuabaCollectedFragment list = fragment(collect, ShuabaCollectedFragment.class);
		waitFor(() -> rows(list.lv, R.id.item_shuaba_content).equals(Arrays.asList("花店周年庆，买一送一")));
		// Uncollecting removes the row from the list and deletes the user's concerns row on the
		// server.
		v(row(list.lv, 0), R.id.fragment_shuaba_collect_cancel).performClick();
		waitFor(() -> rows(list.lv, R.id.item_shuaba_content).isEmpty());
		assertTrue(StandInServer.get().store.find("concerns", "userid", LAOWANG).isEmpty());
	}

	@Test
	public void postsByTag() {
		login("13800000903");
		TagsDynamicActivity tags = Robolectric.buildActivity(TagsDynamicActivity.class,
				new Intent().putExtra("tags_id", "5e00000000000000000c0001").putExtra("tags_name", "鲜花")).setup().get();
		assertEquals("鲜花", text(tags, R.id.tags_activity_topbar_title));
		// The tag's post list is the BaseListviewFragement placed in the activity's container.
		ListView list = ((BaseListviewFragement) tags.getSupportFragmentManager().findFragmentById(R.id.tags_activity_container)).lv;
		waitFor(() -> rows(list, R.id.item_discuss_content).size() > 0);
		assertEquals(Arrays.asList("今天花店新到一批郁金香"), rows(list, R.id.item_discuss_content));
	}

	@Test
	public void nearbyFilterIsSavedAndItsVipOptionAsksToJoin() {
		login("13800000903");
		ActivityController<NearFilterActivity> screen = Robolectric.buildActivity(NearFilterActivity.class).setup();
		NearFilterActivity filter = screen.get();
		waitFor(FindTest::replied); // 会员配置
		v(filter, R.id.near_filter_woman).performClick();
		v(filter, R.id.near_filter_distance).performClick();
		v(filter, R.id.near_filter_age).performClick();
		// Age option 3 is picked and confirmed with ok; it is shown as "23-28" and saved as
		// "23_28".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		ok();
		assertEquals("23-28", text(filter, R.id.near_filter_age_text));
		// The VIP-only option asks to join first; confirming starts VipCenterActivity with
		// from_near_filter set.
		v(filter, R.id.near_filter_vip).performClick();
		ok(); // 开通会员
		Intent vip = shadowOf(filter).getNextStartedActivity();
		assertEquals(VipCenterActivity.class.getName(), vip.getComponent().getClassName());
		assertTrue(vip.getBooleanExtra("from_near_filter", false));

		// Confirming saves the filter as a NearFilterEntity under "near_filter_key": gender 2 for
		// the woman choice and order "near" for distance.
		v(filter, R.id.near_filter_confirm_btn).performClick();
		assertTrue(filter.isFinishing());
		NearFilterEntity saved = (NearFilterEntity) MyApplication.getInstance().readObject("near_filter_key");
		assertEquals(2, saved.gender);
		assertEquals("near", saved.order);
		assertEquals("23_28", saved.age);
		screen.pause().stop(); // gives swipe-back back to the other screens
	}

	// ---- helpers ----

	/** Signs in the way LoginActivity does: a LOGIN call, then the prefs it writes. */
	static void login(String tel) {
		// Unlike ContactsTest.login, this writes no ACCOUNT_TICKET and does not set
		// DataHelper.USER_ID.
		LoginResult r = LoginResult.parseToT(call(HttpMethod.POST, URLs.LOGIN, params("tel", tel, "password", "123456"), true), LoginResult.class);
		SharedPreferencesUtils.setParam(MyApplication.getInstance(), "ID", r.getData().getId());
		SharedPreferencesUtils.setParam(MyApplication.getInstance(), "ACCOUNT_TOKEN", r.getData().token);
		SharedPreferencesUtils.setParam(MyApplication.getInstance(), "login", true);
		MyApplication.userId = r.getData().getId();
	}

	/**
	 * Arguments are key, value pairs; a repeated key keeps its last value, and an odd count throws
	 * at kv[i + 1].
	 */
	static Map<String, String> params(String... kv) {
		Map<String, String> m = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}

	/**
	 * Returns a single matching row, or null when none matches, which assertNull and the != null
	 * waits rely on.
	 */
	static JsonObject store(String table, String field, String value) {
		return StandInServer.get().store.findOne(table, field, value);
	}

	/** A shuaba as a list (USER_SHUABA or MY_SHUABA) gives it. */
	static ShuabaInfo shuaba(String url, String content) {
		// Only page 1 with 50 items is searched, and the first exact content match wins.
		for (ShuabaInfo s : ShuabaResult.parseToT(call(HttpMethod.GET, url, params("page", "1", "pagesize", "50"), false), ShuabaResult.class).data) {
			if (s.Content.equals(content)) {
				return s;
			}
		}
		return null;
	}

	/** The main screen on its Find tab. */
	static MainActivity findTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		v(main, R.id.activity_main_find_layout).performClick();
		// The shuaba page at index 2 is awaited as the sign that the pager has attached its pages.
		waitFor(() -> page(main, 2) != null);
		return main;
	}

	/** The Find tab's page (0 nearby, 1 posts, 2 shuabas), by the tag its pager gives it. */
	static BaseListviewFragement page(MainActivity main, int index) {
		Fragment find = fragment(main, com.norvenex.zhongchou.fragment.FindMainFragment.class);
		// Returns null until FindMainFragment is attached, so callers can poll it through waitFor.
		return find == null ? null : (BaseListviewFragement) find.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.fragment_find_pager + ":" + index);
	}

	static <T extends Fragment> T fragment(FragmentActivity a, Class<T> type) {
		// Only the activity's own fragment manager is searched, not child managers; the first
		// match wins, or null if there is none.
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return type.cast(f);
			}
		}
		return null;
	}

	static View v(Object in, int id) {
		// Anything that is not an Activity is cast to View, so other types throw
		// ClassCastException.
		return in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
	}

	static String text(Object in, int id) {
		return ((TextView) v(in, id)).getText().toString();
	}

	/** Row i as the list's own adapter (without the pull-to-refresh header) draws it. */
	static View row(ListView lv, int i) {
		ListAdapter a = lv.getAdapter();
		// Each call draws a new row view with no convertView, so changes to it do not affect the
		// on-screen row.
		return (a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a).getView(i, null, lv);
	}

	/** The text of one view in every row of the list. */
	static List<String> rows(ListView lv, int id) {
		List<String> out = new ArrayList<String>();
		ListAdapter a = lv == null ? null : lv.getAdapter();
		// The count comes from the wrapped adapter, so the header is excluded and the indexes
		// match those used by row.
		int n = a == null ? 0 : a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter().getCount() : a.getCount();
		for (int i = 0; i < n; i++) {
			out.add(text(row(lv, i), id));
		}
		return out;
	}

	static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		// Collects depth-first every TextView's text, including nested ones and EditTexts, since
		// EditText extends TextView.
		if (v instanceof TextView) {
			out.add(((TextView) v).getText().toString());
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			out.addAll(texts(((ViewGroup) v).getChildAt(i)));
		}
		return out;
	}

	static void assertInOrder(List<String> list, String... names) {
		for (int i = 1; i < names.length; i++) {
			// Each name must be present and before the next; a later name that is missing gives
			// indexOf -1 and fails. The message prints the whole list.
			assertTrue(list + "", list.indexOf(names[i - 1]) >= 0 && list.indexOf(names[i - 1]) < list.indexOf(names[i]));
		}
	}

	/** Presses the latest dialog's positive button (its handler runs on the main looper). */
	static void ok() {
		// There must be a current AlertDialog, or this throws NullPointerException.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The progress dialog of the last request has been shown and closed. */
	static boolean replied() {
		// Returns false while no dialog has been shown yet, so waitFor keeps polling until the
		// latest dialog has been dismissed.
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && !d.isShowing();
	}

	@Test
	public void ownProfileOpensOwnPostsWithDelete() {
		login("13800000902");
		UserDetailActivity me = Robolectric.buildActivity(UserDetailActivity.class).setup().get();
		v(me, R.id.user_detail_talklayout).performClick();
		// The intent started by the own-posts entry is used to build the list, so it opens in
		// whatever mode the profile screen asked for.
		DynamicListActivity mine = Robolectric.buildActivity(DynamicListActivity.class, shadowOf(me).getNextStartedActivity()).setup().get();
		waitFor(() -> rows(mine.lv, R.id.item_discuss_content).contains("今天花店新到一批郁金香"));
		v(row(mine.lv, rows(mine.lv, R.id.item_discuss_content).indexOf("今天花店新到一批郁金香")), R.id.item_discuss_iv).performClick();
		// On the signed-in user's own post, the first menu item is delete.
		assertEquals("删除", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[0]);
	}
}
