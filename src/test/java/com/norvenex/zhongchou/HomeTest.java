package com.norvenex.zhongchou;

import static com.norvenex.zhongchou.ServerTestSupport.call;
import static com.norvenex.zhongchou.ServerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.norvenex.standin.StandInServer;
import com.norvenex.zhongchou.entity.LoginResult;
import com.norvenex.zhongchou.entity.URLs;
import com.norvenex.zhongchou.fragment.BaseListviewFragement;
import com.norvenex.zhongchou.fragment.CrowdfundingCollectFragment;
import com.norvenex.zhongchou.fragment.CrowdfundingPubFragment;
import com.norvenex.zhongchou.views.MyViewPager;
import com.norvenex.zhongchou.xgtalk.IMDetailActivity;
import com.telrodex.util.SharedPreferencesUtils;
import com.zijunlin.Zxing.Demo.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/** Home tab jobs H4–H6, H8–H15: lottery, mall and gift grids, lawyers, business pages, crowdfunding, duobao, the number guess. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	static final String LOTTERY = "5e0000000000000000000611", BOOKSHOP = "5e0000000000000000000651", CARD = "5e0000000000000000000661",
			SIGNED = "5e0000000000000000000662", CAFE = "5e0000000000000000000643";

	static Map<String, String> params(String... kv) {
		Map<String, String> m = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}

	/** Logs in the way LoginActivity does (prefs ID, ACCOUNT_TOKEN, login, telvalid); returns the server's row. */
	static JsonObject login(String tel, boolean telvalid) {
		LoginResult u = LoginResult.parseToT(call(HttpMethod.POST, URLs.LOGIN, params("tel", tel, "password", "123456"), true),
				LoginResult.class);
		SharedPreferencesUtils.setParam(MyApplication.getInstance(), "ID", u.getData().getId());
		SharedPreferencesUtils.setParam(MyApplication.getInstance(), "ACCOUNT_TOKEN", u.getData().token);
		SharedPreferencesUtils.setParam(MyApplication.getInstance(), "login", true);
		SharedPreferencesUtils.setParam(MyApplication.getInstance(), "telvalid", telvalid);
		MyApplication.userId = u.getData().getId();
		return StandInServer.get().store.findOne("users", "Id", u.getData().getId());
	}

	static Intent next(Activity a, Class<?> expected) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(expected.getName(), i.getComponent().getClassName());
		return i;
	}

	static String loaded(Activity a, int webViewId) {
		return shadowOf((WebView) a.findViewById(webViewId)).getLastLoadedUrl();
	}

	/** The page the stand-in server serves at this address. */
	static String page(String url) {
		try (Scanner s = new Scanner(new URL(url).openStream(), "UTF-8")) {
			return s.useDelimiter("\\A").next();
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	static Adapter items(AdapterView<?> v) {
		Adapter a = v.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** The text of view textId in each row, as the user sees it (null rows until the list has come). */
	static List<String> rows(AdapterView<?> v, int textId) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; items(v) != null && i < items(v).getCount(); i++) {
			out.add(((TextView) items(v).getView(i, null, v).findViewById(textId)).getText().toString());
		}
		return out;
	}

	static AbsListView grid(Activity a) {
		AbsListView g = ((PullToRefreshGridView) a.findViewById(R.id.choujiang_grid)).getRefreshableView();
		waitFor(() -> items(g) != null);
		return g;
	}

	static BaseListviewFragement tab(FragmentActivity a, int i) {
		MyViewPager pager = (MyViewPager) a.findViewById(R.id.pager);
		pager.setCurrentItem(i);
		BaseListviewFragement f = (BaseListviewFragement) ((FragmentPagerAdapter) pager.getAdapter()).getItem(i);
		waitFor(() -> f.lv != null && items(f.lv) != null);
		return f;
	}

	@Test
	public void lotteryGridOpensItemsAndRecordsInTheWebScreen() {
		ChoujiangListActivity a = Robolectric.buildActivity(ChoujiangListActivity.class).setup().get();
		assertEquals("天天抽奖", ((TextView) a.findViewById(R.id.choujiang_topbar_title)).getText().toString());
		AbsListView g = grid(a);
		assertEquals("周末幸运大抽奖", rows(g, R.id.choujiang_item_title).get(0));
		assertEquals("50", rows(g, R.id.choujiang_score).get(0));
		g.performItemClick(null, 0, 0);
		assertEquals(URLs.CHOUJIANG_DETAIL_URL + "?id=" + LOTTERY, next(a, HomeWebActivity.class).getStringExtra("web_load_url"));
		a.findViewById(R.id.choujiang_record).performClick();
		assertEquals(URLs.CHOUJIANG_HISTORY_URL, next(a, HomeWebActivity.class).getStringExtra("web_load_url"));
	}

	@Test
	public void mallGridShowsPricesAndOpensTheGoodsPage() {
		ChoujiangListActivity a = Robolectric.buildActivity(ChoujiangListActivity.class,
				new Intent().putExtra(ChoujiangListActivity.CHOUJIANG_FLAG, 1)).setup().get();
		assertEquals("购买记录", ((TextView) a.findViewById(R.id.choujiang_record)).getText().toString());
		AbsListView g = grid(a);
		assertEquals("￥ 59.0", rows(g, R.id.choujiang_score).get(1));
		g.performItemClick(null, 1, 0);
		HomeWebActivity web = Robolectric.buildActivity(HomeWebActivity.class, next(a, HomeWebActivity.class)).setup().get();
		assertEquals(URLs.MALL_DETAIL_URL + "?id=5e0000000000000000000622", loaded(web, R.id.enterprise_webview));
		assertTrue(page(loaded(web, R.id.enterprise_webview)).contains("帆布书包"));
	}

	@Test
	public void giftGridShowsWhatIsLeft() {
		GiftListActivity a = Robolectric.buildActivity(GiftListActivity.class).setup().get();
		AbsListView g = grid(a);
		assertEquals("剩余38份", rows(g, R.id.choujiang_score).get(0));
		g.performItemClick(null, 0, 0);
		assertEquals(URLs.GIFT_DETAIL_URL + "?id=5e0000000000000000000631", next(a, HomeWebActivity.class).getStringExtra("web_load_url"));
		a.findViewById(R.id.choujiang_record).performClick();
		assertEquals(URLs.GIFT_HISTORY_URL, next(a, HomeWebActivity.class).getStringExtra("web_load_url"));
	}
}
