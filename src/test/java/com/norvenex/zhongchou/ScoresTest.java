/*
 * Drives the app's quiz screens under Robolectric against the StandInServer, and reads that
 * server's store directly to check balances, points, answers and collections. Each test first
 * signs in through the real login request and writes the same preferences the screens read. It
 * then builds activities, taps their views and calls waitFor, which runs the main looper until the
 * asynchronous replies have arrived. The helpers tab, items, row and open find a quiz row in a
 * pager tab by its title text and follow the tap into ScoreDetialActivity. A @Before hook resets a
 * static flag so one test cannot leak into the next.
 */
package com.norvenex.zhongchou;

import static com.norvenex.zhongchou.ServerTestSupport.call;
import static com.norvenex.zhongchou.ServerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.norvenex.standin.StandInServer;
import com.norvenex.zhongchou.entity.LoginResult;
import com.norvenex.zhongchou.entity.Result;
import com.norvenex.zhongchou.entity.Score;
import com.norvenex.zhongchou.entity.URLs;
import com.norvenex.zhongchou.fragment.BaseListviewFragement;
import com.norvenex.zhongchou.views.MyViewPager;
import com.telrodex.util.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** Scores: the quiz hub, answering for a reward, my and collected quizzes, points to money. */
@RunWith(RobolectricTestRunner.class)
public class ScoresTest {

	@Before
	public void notYetChecked() {
		// isSetInfo is static, so it survives from one test to the next in the same JVM.
		// aWrongAnswerEarnsNothing waits for it to become true, so it must start false or that
		// wait would pass at once.
		MyApplication.isSetInfo = false;
	}

	/**
	 * Pairs consecutive varargs as key, value; for example params("tel", "1", "password", "2")
	 * gives {tel=1, password=2}. A repeated key keeps its later value. An odd count throws
	 * ArrayIndexOutOfBoundsException on the last key.
	 */
	private static Map<String, String> params(String... kv) {
		Map<String, String> m = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}

	/** Logs in the way LoginActivity does (prefs ID, ACCOUNT_TOKEN, login, telvalid). */
	private static JsonObject login(String tel, boolean telvalid) {
		// The final true makes call build the request without the stored token and decode the
		// reply without one, because no token exists yet.
		LoginResult u = LoginResult.parseToT(call(HttpMethod.POST, URLs.LOGIN, params("tel", tel, "password", "123456"), true),
				LoginResult.class);
		// The token has to be stored before any later call that is not a login, because those
		// calls are built and decoded with MyApplication.getToken().
		SharedPreferencesUtils.setParam(MyApplication.getInstance(), "ID", u.getData().getId());
		SharedPreferencesUtils.setParam(MyApplication.getInstance(), "ACCOUNT_TOKEN", u.getData().token);
		SharedPreferencesUtils.setParam(MyApplication.getInstance(), "login", true);
		SharedPreferencesUtils.setParam(MyApplication.getInstance(), "telvalid", telvalid);
		// Kept in step with the ID preference, so code that reads the static field sees the same
		// user.
		MyApplication.userId = u.getData().getId();
		// Later assertions read balances from this object after server actions, such as before + 5
		// in rightAnswersEarnTheRewardAndMoveToAnswered.
		return StandInServer.get().store.findOne("users", "Id", u.getData().getId());
	}

	private static float remain(JsonObject user) {
		// A user record without a money object gives a NullPointerException here.
		return user.getAsJsonObject("money").get("remain").getAsFloat();
	}

	/** The list fragment of tab i, once its list has come. */
	private static BaseListviewFragement tab(FragmentActivity a, int i) {
		MyViewPager pager = (MyViewPager) a.findViewById(R.id.pager);
		// Selecting the page first makes the pager show it before getItem(i) is used to reach that
		// page's fragment.
		pager.setCurrentItem(i);
		BaseListviewFragement f = (BaseListviewFragement) ((FragmentPagerAdapter) pager.getAdapter()).getItem(i);
		// The fragment fills lv and its adapter asynchronously, so rows are counted only once both
		// exist. waitFor fails after ten seconds.
		waitFor(() -> f.lv != null && items(f.lv) != null);
		return f;
	}

	private static ListAdapter items(ListView lv) {
		ListAdapter a = lv.getAdapter();
		// A list with header or footer views wraps its real adapter in HeaderViewListAdapter.
		// Unwrapping it makes positions match data positions, and open adds getHeaderViewsCount
		// back for the click.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** The row of the quiz with this title as the user sees it, or -1. */
	private static int row(BaseListviewFragement f, String title) {
		// Each row is built fresh through getView(i, null, lv) and matched on its displayed title,
		// so a match reflects what the user would see rather than the data objects.
		for (int i = 0; i < items(f.lv).getCount(); i++) {
			TextView tv = (TextView) items(f.lv).getView(i, null, f.lv).findViewById(R.id.tv_tittle_score);
			if (title.equals(tv.getText().toString())) {
				return i;
			}
		}
		return -1;
	}

	/** Taps the quiz in the list and opens the detail screen the tap starts. */
	private static ScoreDetialActivity open(FragmentActivity a, BaseListviewFragement f, String title) {
		// performItemClick positions count header views, so the header count is added to the data
		// row. row returns -1 for a title that is not listed, so callers open only titles they
		// know are listed.
		f.lv.performItemClick(null, row(f, title) + f.lv.getHeaderViewsCount(), 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ScoreDetialActivity.class.getName(), next.getComponent().getClassName());
		// Robolectric records a started intent but does not launch it, so the detail screen is
		// built from that intent here.
		ScoreDetialActivity d = Robolectric.buildActivity(ScoreDetialActivity.class, next).setup().get();
		// Ten seconds of main-looper time run the pending delayed work before the test taps any
		// answers.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // 答题倒计时
		return d;
	}

	/**
	 * Always opens the quiz from the first tab of a newly built hub.
	 */
	private static ScoreDetialActivity openFromHub(String title) {
		CategoryListActivity hub = Robolectric.buildActivity(CategoryListActivity.class).setup().get();
		return open(hub, tab(hub, 0), title);
	}

	@Test
	public void hubListsQuizzesSearchesAndOpensMyCollections() {
		login("13800000086", true);
		CategoryListActivity hub = Robolectric.buildActivity(CategoryListActivity.class).setup().get();
		BaseListviewFragement all = tab(hub, 0);
		// The unfiltered first tab must list both of these seeded quizzes.
		assertTrue(row(all, "垃圾分类小知识") >= 0 && row(all, "读书月竞猜") >= 0);
		hub.findViewById(R.id.layout_ib_option).performClick();
		// The option button shows a popup window; its item_collect entry is what starts the
		// collections screen.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.item_collect).performClick();
		Intent next = shadowOf(hub).getNextStartedActivity();
		assertEquals(MyCollectActivity.class.getName(), next.getComponent().getClassName());
		// aCollectedQuizShowsInMyCollections builds MyCollectActivity with this same tag 2 and
		// reads its tab 2.
		assertEquals(2, next.getIntExtra("tag", 0));

		// 首页搜索框带着关键词进来：第一页是搜索结果
		Intent search = new Intent().putExtra("SEARCH_TITLE", true).putExtra("searchContent", "节约");
		CategoryListActivity found = Robolectric.buildActivity(CategoryListActivity.class, search).setup().get();
		BaseListviewFragement result = tab(found, 0);
		// Exactly one quiz matches the keyword, and it sits at row 0.
		assertEquals(1, items(result.lv).getCount());
		assertEquals(0, row(result, "节约用水"));
	}

	@Test
	public void rightAnswersEarnTheRewardAndMoveToAnswered() {
		JsonObject user = login("13800000081", true);
		// The balance is taken before answering, so the correct submission must add exactly 5 to
		// it.
		float before = remain(user);
		CategoryListActivity hub = Robolectric.buildActivity(CategoryListActivity.class).setup().get();
		ScoreDetialActivity d = open(hub, tab(hub, 0), "垃圾分类小知识");
		// Answer options are found by numeric view ids. As the comments below show, ids in the 0s,
		// 100s and 200s belong to the first question, the second question and the knowledge
		// question.
		assertEquals("有害垃圾", ((TextView) d.findViewById(1)).getText().toString());
		d.findViewById(1).performClick(); // 第1题单选：有害垃圾
		d.findViewById(100).performClick(); // 第2题多选：旧报纸、塑料瓶
		d.findViewById(102).performClick();
		d.findViewById(200).performClick(); // 知识题：厨余垃圾
		d.findViewById(R.id.btn_submit).performClick();
		// The success toast shows the reward, so waiting for "5.0" confirms the server has paid
		// out before the balance is checked.
		waitFor(() -> "5.0".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(before + 5, remain(user), 0.001);

		// 同一屏接着是下一题（节约用水，没有知识题）：答错的在本地判掉，不交
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals("节约用水从我做起", ((TextView) d.findViewById(R.id.tv_score_intro)).getText().toString());
		d.findViewById(1).performClick(); // 倒掉
		d.findViewById(R.id.btn_submit).performClick();
		long wait = System.currentTimeMillis() + 1000; // 交了的话，服务器的回复在这之内到
		// Waits until either a 回答错误 toast appears or one second has passed. The assertFalse then
		// proves that no such toast came.
		waitFor(() -> ShadowToast.showedToast("回答错误") || System.currentTimeMillis() > wait);
		assertFalse(ShadowToast.showedToast("回答错误"));

		// 答过的题从“全部”里去掉，出现在“已答题”里
		d.finish();
		// Hands the detail screen's result code and intent back to the hub, as the system would,
		// before the hub's lists are checked again.
		shadowOf(hub).receiveResult(d.getIntent(), shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
		// tab(hub, 0) is called inside the condition, so each poll fetches the fragment and its
		// rows afresh.
		waitFor(() -> row(tab(hub, 0), "垃圾分类小知识") < 0);
		// Tab 1 is the 已答题 tab, where the answered quiz must be the first row.
		assertEquals(0, row(tab(hub, 1), "垃圾分类小知识"));
	}

	@Test
	public void aWrongAnswerEarnsNothing() {
		JsonObject user = login("13800000087", true);
		float before = remain(user);
		ScoreDetialActivity d = openFromHub("节约用水");
		d.findViewById(1).performClick(); // 倒掉
		d.findViewById(R.id.btn_submit).performClick();
		waitFor(() -> MyApplication.isSetInfo); // 资料已完善，本地判错，不交
		// A raw token-signed call follows, so the server's own judgement is checked without the
		// screen.
		assertEquals(before, remain(user), 0.001);
		// 服务器也按存的答案判
		Result r = Result.parseToT(call(HttpMethod.POST, URLs.SUBMIT_ANSWER,
				params("scoreid", "5e0000000000000000000802", "answers", "1\": [2]}"), false), Result.class);
		// The wrong raw submission is refused with this message, pays nothing and leaves no
		// scoreanswers record for the user.
		assertEquals("回答错误", r.getMsg());
		assertEquals(before, remain(user), 0.001);
		assertNull(StandInServer.get().store.findOne("scoreanswers", "userid", user.get("Id").getAsString()));
	}

	@Test
	public void unboundPhoneAndUnfinishedProfileStopTheAnswer() {
		// Passing telvalid false stores the phone as unbound for this user.
		JsonObject user = login("13800000082", false);
		ScoreDetialActivity d = openFromHub("节约用水");
		d.findViewById(0).performClick(); // 浇花：答对，但过不了关
		d.findViewById(R.id.btn_submit).performClick();
		// The positive button of the first alert leads on to BindPhoneActivity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(BindPhoneActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());

		// With the phone now marked bound, the next submit gets past the phone check. Resetting
		// the recorded dialogs stops the old bind dialog from still counting as the latest one.
		SharedPreferencesUtils.setParam(MyApplication.getInstance(), "telvalid", true);
		ShadowAlertDialog.reset();
		d.findViewById(R.id.btn_submit).performClick();
		// ProgressDialog extends AlertDialog, so the second check skips a loading dialog and waits
		// for the real question.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof AlertDialog
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)); // 问过资料是否完善
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ImproveUserInfoActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
		// This user's balance stays 0, showing that neither stop paid a reward.
		assertEquals(0, remain(user), 0.001);
	}

	@Test
	public void myQuizzesListWhatIPublished() {
		login("13800000085", true);
		// Tag 2 together with tab 2 selects the page of quizzes this user published.
		MyPubActivity a = Robolectric.buildActivity(MyPubActivity.class, new Intent().putExtra("tag", 2)).setup().get();
		BaseListviewFragement mine = tab(a, 2);
		// This user has published exactly two quizzes.
		assertEquals(2, items(mine.lv).getCount());
		ScoreDetialActivity d = open(a, mine, "节约用水");
		assertEquals("节约用水从我做起", ((TextView) d.findViewById(R.id.tv_score_intro)).getText().toString());
	}

	@Test
	public void aCollectedQuizShowsInMyCollections() {
		login("13800000086", true);
		ScoreDetialActivity d = openFromHub("读书月竞猜");
		// isRet is read through reflection. Tapping before it leaves 0 would act before the
		// collected state has come.
		waitFor(() -> (int) ReflectionHelpers.getField(d, "isRet") != 0); // the collected-or-not answer has come
		d.findViewById(R.id.rl_collect).performClick();
		// The collect request is asynchronous, so the store is polled before MyCollectActivity is
		// built.
		waitFor(() -> StandInServer.get().store.findOne("concerns", "modid", "5e0000000000000000000803") != null);
		MyCollectActivity a = Robolectric.buildActivity(MyCollectActivity.class, new Intent().putExtra("tag", 2)).setup().get();
		assertEquals(0, row(tab(a, 2), "读书月竞猜"));
	}

	@Test
	public void pointsBecomeMoneyFromFiveThousandUp() {
		// The first user holds 4900 points, below the threshold; the second user, signed in later,
		// holds 6000.
		JsonObject few = login("13800000084", true);
		AccountBalanceActivity balance = Robolectric.buildActivity(AccountBalanceActivity.class).setup().get();
		// The balance screen fills the static accountScore from its reply, so polling it makes
		// sure the reply has come before the tap.
		waitFor(() -> MyApplication.accountScore == 4900);
		balance.findViewById(R.id.account_balance_exchange_jifen_rel).performClick();
		assertEquals("积分必须大于5000以上才可以兑换", ShadowToast.getTextOfLatestToast());
		// With 4900 points the exchange row only shows a toast and starts nothing.
		assertNull(shadowOf(balance).getNextStartedActivity());

		JsonObject user = login("13800000083", true);
		float before = remain(user);
		AccountBalanceActivity rich = Robolectric.buildActivity(AccountBalanceActivity.class).setup().get();
		waitFor(() -> MyApplication.accountScore == 6000);
		rich.findViewById(R.id.account_balance_exchange_jifen_rel).performClick();
		ScoreExchangeActivity x = Robolectric.buildActivity(ScoreExchangeActivity.class,
				shadowOf(rich).getNextStartedActivityForResult().intent).setup().get();
		x.findViewById(R.id.score_btn).performClick(); // 默认选中中间一项（第 31 项）：3100 积分 = 31 元
		waitFor(x::isFinishing);
		assertEquals(593, shadowOf(x).getResultCode());
		// The exchange takes 6000 − 3100 = 2900 points and adds 31 to remain, which is 100 points
		// per yuan. The first user's 4900 points are unchanged.
		assertEquals(2900, user.get("score").getAsFloat(), 0.001);
		assertEquals(before + 31, remain(user), 0.001);
		assertEquals(4900, few.get("score").getAsFloat(), 0.001);
	}

	@Test
	public void olderScreensListQuizzesAndShowTheirPicture() {
		login("13800000086", true);
		ScoreListActivity old = Robolectric.buildActivity(ScoreListActivity.class).setup().get();
		// The test polls ScoreListActivity's public lv field until it has rows.
		waitFor(() -> old.lv.getAdapter() != null && items(old.lv).getCount() > 0);
		// Position 1 is clicked while getItem(0) is read, so the list carries one header view
		// before its first data row.
		old.lv.performItemClick(null, 1, 0);
		Score score = (Score) items(old.lv).getItem(0);
		ScoreDetialActivity d = Robolectric.buildActivity(ScoreDetialActivity.class, shadowOf(old).getNextStartedActivity()).setup().get();
		assertEquals(score.getDescript(), ((TextView) d.findViewById(R.id.tv_score_intro)).getText().toString());

		CategoryScoreListActivity pager = Robolectric.buildActivity(CategoryScoreListActivity.class).setup().get();
		assertEquals("积分列表", ((TextView) pager.findViewById(R.id.topbar_title)).getText().toString());

		ImageActivity image = Robolectric.buildActivity(ImageActivity.class, new Intent().putExtra("score", score)).setup().get();
		// The picture key is HOST plus the thumb path with 480_ inserted after score/, so
		// score/a.jpg becomes score/480_a.jpg.
		String picture = URLs.HOST + score.getThumb().replace("score/", "score/480_"); // the app's loader keeps what it loaded
		// The identity check (==) proves the ImageView shows the very bitmap that the memory cache
		// holds under that key.
		waitFor(() -> MyApplication.getMemoryCache().get(picture) != null
				&& MyApplication.getMemoryCache().get(picture) == ((BitmapDrawable) ((ImageView) image.findViewById(R.id.iv)).getDrawable()).getBitmap());
	}
}
