/*
 * Drives the app's startup path under Robolectric. It builds the splash activity and follows the
 * Intent it starts, passing through the guide screen only when the splash chose it, then opens
 * MainActivity with the last Intent. Each of the five pager pages is selected in turn and the
 * texts of its visible TextViews are printed. Page 2 is then drawn into a bitmap and written as a
 * PNG under target/. started() waits for each screen's next Intent and collect() gathers the
 * texts.
 */
package com.norvenex.zhongchou;

import static com.norvenex.zhongchou.ServerTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvenex.zhongchou.guide.GuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileOutputStream;

/**
 * The README's start: runs the app in its host (Robolectric) against the stand-in server, from SplashActivity through the
 * intro pages to MainActivity, prints the visible texts of each tab and writes target/start-home.png.
 * Run with: mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// started blocks until the splash has queued a start, so a splash that moves on after a
		// delay still works.
		Intent next = started(shadowOf(splash));
		// The splash may go straight to MainActivity; only when it picked GuideActivity is the
		// guide built and its start button clicked, and next becomes the Intent the guide starts.
		if (next.getComponent().getClassName().equals(GuideActivity.class.getName())) {
			Activity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
			guide.findViewById(R.id.guide_start).performClick();
			next = started(shadowOf(guide));
		}
		// MainActivity is built with whichever Intent came last, so extras set by the splash or
		// the guide reach it.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		String[] names = { "消息", "联系人", "小水滴", "发现", "我" };
		for (int i = 0; i < names.length; i++) {
			// Passing false skips the scroll animation, so the page is current at once.
			main.viewPager.setCurrentItem(i, false);
			// An always-true condition makes waitFor return on its first check; the half-second
			// sleep between the two calls gives the newly shown page time to load before its texts
			// are read.
			waitFor(() -> true);
			Thread.sleep(500);
			waitFor(() -> true);
			StringBuilder texts = new StringBuilder();
			// The walk starts at the decor view, so the tab bar's labels are printed along with
			// the page.
			collect(main.getWindow().getDecorView(), texts);
			System.out.println("[tab " + names[i] + "] " + texts);
		}
		main.viewPager.setCurrentItem(2, false);
		waitFor(() -> true);
		View decor = main.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size; the class's NATIVE graphics mode is
		// what makes draw produce real pixels.
		Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bmp));
		try (FileOutputStream out = new FileOutputStream("target/start-home.png")) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("[screenshot] target/start-home.png");
	}

	/**
	 * Waits until the activity has queued a start, then consumes it, so the next call sees only
	 * later starts.
	 */
	private static Intent started(ShadowActivity shadow) {
		waitFor(() -> shadow.peekNextStartedActivity() != null);
		return shadow.getNextStartedActivity();
	}

	private static void collect(View v, StringBuilder out) {
		// A hidden view, or one with no on-screen rectangle, is skipped with its whole subtree, so
		// pager pages that are off screen add no text.
		if (!v.isShown() || !v.getGlobalVisibleRect(new android.graphics.Rect())) {
			return;
		}
		// Empty texts are skipped, and each kept text is followed by " | " as a separator.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.append(((TextView) v).getText()).append(" | ");
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
