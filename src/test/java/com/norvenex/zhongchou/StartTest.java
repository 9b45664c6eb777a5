/*
 * These tests drive app start-up under Robolectric. They check that the first SplashActivity
 * launch goes to GuideActivity and a later launch goes straight to MainActivity, that a signed-in
 * MainActivity fetches the user info, fills the home banner and shows the account on the me tab,
 * and that a newer version row brings up a forced-update dialog. signIn logs in through the server
 * and stores the returned id, token and ticket the way the app reads them. The tree-walking
 * helpers poll the view hierarchy through waitFor, because the activities load their data in the
 * background.
 */
package com.norvenex.zhongchou;

import static com.norvenex.zhongchou.ServerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.norvenex.standin.StandInServer;
import com.norvenex.zhongchou.entity.LoginResult;
import com.norvenex.zhongchou.entity.URLs;
import com.telrodex.util.SharedPreferencesUtils;

import com.norvenex.zhongchou.guide.GuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.Map;

/** The launch routing, the intro pages and the main shell. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * The splash starts its next activity later, so this peeks until one is recorded, then takes
	 * it with getNextStartedActivity so a later call sees the following start rather than this
	 * one.
	 */
	private static Intent next(ShadowActivity shadow) {
		waitFor(() -> shadow.peekNextStartedActivity() != null);
		return shadow.getNextStartedActivity();
	}

	@Test
	public void firstRunGoesThroughGuideThenLaterRunsStraightToMain() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent toGuide = next(shadowOf(splash));
		assertEquals(GuideActivity.class.getName(), toGuide.getComponent().getClassName());

		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, toGuide).setup().get();
		guide.findViewById(R.id.guide_start).performClick();
		// The guide's start button launches MainActivity at once, so no wait is needed here.
		assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

		// This second launch in the same test expects MainActivity, so it relies on what the
		// earlier splash and guide steps recorded.
		SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals(MainActivity.class.getName(), next(shadowOf(again)).getComponent().getClassName());
	}

	/** Signs the seed user in the way LoginActivity stores a login. */
	static void signIn(String tel) {
		// The response is parsed as a LoginResult; an unknown tel or a failed login would leave
		// getData() unusable and throw here.
		LoginResult login = LoginResult.parseToT(ServerTestSupport.call(HttpMethod.POST, URLs.LOGIN,
				new HashMap<String, String>(Map.of("tel", tel, "password", "123456")), true), LoginResult.class);
		SharedPreferencesUtils.setParam(MyApplication.getInstance(), "ID", login.getData().getId());
		SharedPreferencesUtils.setParam(MyApplication.getInstance(), "ACCOUNT_TOKEN", login.getData().token);
		SharedPreferencesUtils.setParam(MyApplication.getInstance(), "ACCOUNT_TICKET", login.getData().ticket);
		MyApplication.setLogin(true);
	}

	/**
	 * Depth-first search for the largest page count of any ViewPager in the tree. A pager without
	 * an adapter counts 0, and a leaf view runs no loop iterations and also gives 0.
	 */
	private static int slides(View v) {
		if (v instanceof ViewPager) {
			return ((ViewPager) v).getAdapter() == null ? 0 : ((ViewPager) v).getAdapter().getCount();
		}
		int n = 0;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			n = Math.max(n, slides(((ViewGroup) v).getChildAt(i)));
		}
		return n;
	}

	/**
	 * True as soon as any ImageView in the tree holds a BitmapDrawable; the search stops at the
	 * first hit.
	 */
	private static boolean slidePicture(View v) {
		if (v instanceof ImageView) {
			return ((ImageView) v).getDrawable() instanceof BitmapDrawable;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (slidePicture(((ViewGroup) v).getChildAt(i))) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void signedInMainLoadsUserInfoAndTheMeTabShowsIt() {
		signIn("13800000001");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// MainActivity is expected to open on page index 2.
		assertEquals(2, main.viewPager.getCurrentItem());
		// userInfo is filled in after the activity's request returns, so the test waits for it
		// before reading the nickname.
		waitFor(() -> MyApplication.userInfo != null);
		assertEquals("小水滴", MyApplication.userInfo.nickname);
		// the Home tab's banner holds the server's two slides (with a copy at each end to wrap around)
		ViewGroup slider = (ViewGroup) main.findViewById(R.id.fragment_cycle_viewpager_content);
		waitFor(() -> slider.getChildCount() > 0 && slides(slider) == 4);
		waitFor(() -> slidePicture(slider)); // a slide's picture, loaded from the server
		main.findViewById(R.id.activity_main_me_layout).performClick();
		// The top bar only exists once the me tab's view is built, hence the null check. The
		// expected text is the signed-in phone number, not the nickname.
		waitFor(() -> main.findViewById(R.id.topbar_name) != null
				&& "13800000001".equals(((TextView) main.findViewById(R.id.topbar_name)).getText().toString()));
	}

	/**
	 * Returns the first shown AlertDialog that is not a ProgressDialog, because ProgressDialog
	 * extends AlertDialog and a loading spinner would otherwise match. Returns null while none is
	 * shown.
	 */
	private static AlertDialog updateDialog() {
		for (Dialog d : ShadowAlertDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && !(d instanceof ProgressDialog)) {
				return (AlertDialog) d;
			}
		}
		return null;
	}

	@Test
	public void aNewerVersionOffersTheUpdateAndLevelFourForcesIt() {
		// Edits the first version row in the server's store in place. The finally block puts back
		// versionCode 1 and level 1 so other tests see no update.
		JsonObject version = StandInServer.get().store.table("version").get(0).getAsJsonObject();
		version.addProperty("versionCode", 2);
		version.addProperty("level", 4);
		try {
			Robolectric.buildActivity(MainActivity.class).setup();
			waitFor(() -> updateDialog() != null);
			AlertDialog dialog = updateDialog();
			assertEquals("关闭程序", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
			// With level 4 the dialog offers to close the app and cannot be dismissed.
			assertFalse(shadowOf(dialog).isCancelable());
		} finally {
			version.addProperty("versionCode", 1);
			version.addProperty("level", 1);
		}
	}
}
