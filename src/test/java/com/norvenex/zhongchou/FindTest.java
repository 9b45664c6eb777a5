package com.norvenex.zhongchou;

import static com.norvenex.zhongchou.ServerTestSupport.call;
import static com.norvenex.zhongchou.ServerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.norvenex.zhongchou.entity.LoginResult;
import com.norvenex.zhongchou.entity.URLs;
import com.norvenex.zhongchou.fragment.NeiberFragment;
import com.telrodex.util.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The Find tab: people nearby, posts, comments and likes, shuabas from posting through review and payment. */
@RunWith(RobolectricTestRunner.class)
public class FindTest {

	@Test
	public void nearbyPeopleByActivityThenByDistanceAndSex() {
		login("13800000901");
		here(39.902, 116.402);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.activity_main_find_layout).performClick();
		waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.fragment_find_pager + ":0") != null);
		NeiberFragment near = (NeiberFragment) main.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.fragment_find_pager + ":0");
		waitFor(() -> rows(near.lv, R.id.fragment_nearPeople_name).size() > 0);
		assertEquals(Arrays.asList("老王", "小美", "阿杰"), rows(near.lv, R.id.fragment_nearPeople_name).subList(0, 3));

		main.findViewById(R.id.fragment_find_more).performClick();
		View options = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		options.findViewById(R.id.item_distance).performClick();
		waitFor(() -> rows(near.lv, R.id.fragment_nearPeople_name).get(0).equals("阿杰"));
		List<String> byDistance = rows(near.lv, R.id.fragment_nearPeople_name);
		assertEquals("老王", byDistance.get(byDistance.size() - 1));
		main.findViewById(R.id.fragment_find_more).performClick();
		options.findViewById(R.id.item_girl).performClick();
		waitFor(() -> !rows(near.lv, R.id.fragment_nearPeople_name).contains("阿杰"));
		assertEquals(Arrays.asList("小水滴", "小美"), rows(near.lv, R.id.fragment_nearPeople_name));
	}

	// ---- helpers ----

	/** Signs in the way LoginActivity does: a LOGIN call, then the prefs it writes. */
	static String login(String tel) {
		Map<String, String> p = new HashMap<String, String>();
		p.put("tel", tel);
		p.put("password", "123456");
		LoginResult r = LoginResult.parseToT(call(HttpMethod.POST, URLs.LOGIN, p, true), LoginResult.class);
		SharedPreferencesUtils.setParam(MyApplication.getInstance(), "ID", r.getData().getId());
		SharedPreferencesUtils.setParam(MyApplication.getInstance(), "ACCOUNT_TOKEN", r.getData().token);
		SharedPreferencesUtils.setParam(MyApplication.getInstance(), "login", true);
		MyApplication.userId = r.getData().getId();
		return MyApplication.userId;
	}

	/** The position the location listener would have stored. */
	static void here(double lat, double lng) {
		MyApplication.shared.edit().putString("LAT", "" + lat).putString("LON", "" + lng).commit();
	}

	/** The text of one view in every row the list's adapter draws. */
	static List<String> rows(ListView lv, int id) {
		List<String> out = new ArrayList<String>();
		ListAdapter a = lv == null ? null : lv.getAdapter();
		if (a instanceof HeaderViewListAdapter) {
			a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		}
		for (int i = 0; a != null && i < a.getCount(); i++) {
			out.add(((TextView) a.getView(i, null, lv).findViewById(id)).getText().toString());
		}
		return out;
	}
}
