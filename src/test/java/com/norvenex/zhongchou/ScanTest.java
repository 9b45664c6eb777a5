/*
 * Robolectric tests with native graphics, so bitmaps hold real pixels. They build QR pictures with
 * ZXing, save them as PNG files under external storage, and feed them to the scanner screen or to
 * the image viewer's long-press menu, then follow the intents those screens start. Borrow, return,
 * buy and web-login codes are checked against the server's store and toasts; other text must route
 * to a web page, a contact card, a book lookup or a raw-text screen. Picture tests fill the Media
 * provider and walk the picker, preview, crop and chat screens.
 */
package com.norvenex.zhongchou;

import static com.norvenex.zhongchou.BooksTest.copy;
import static com.norvenex.zhongchou.BooksTest.login;
import static com.norvenex.zhongchou.BooksTest.remain;
import static com.norvenex.zhongchou.BooksTest.start;
import static com.norvenex.zhongchou.BooksTest.store;
import static com.norvenex.zhongchou.BooksTest.text;
import static com.norvenex.zhongchou.ServerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.dranenor.zhongchou.picturechoose.ChoosePathActivity;
import com.dranenor.zhongchou.picturechoose.ChoosePicActivity;
import com.dranenor.zhongchou.picturechoose.CropImageActivity;
import com.dranenor.zhongchou.picturechoose.PicturePreviewActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.norvenex.zhongchou.entity.URLs;
import com.norvenex.zhongchou.xgtalk.IMDetailActivity;
import com.norvenex.zhongchou.xgtalk.MyIMMessage;
import com.tencent.android.talk.IMMessage;
import com.zijunlin.Zxing.Demo.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Scan and pictures: the scanner, decoding a QR in the image viewer, raw text; the viewer, picker and crop. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanTest {
	/**
	 * Two user ids written into scanned codes and compared with the owner and renter ids in the
	 * store.
	 */
	static final String S1 = "5e0000000000000000001401", S2 = "5e0000000000000000001402";

	/**
	 * Encodes in UTF-8 so non-ASCII text such as "你好 hello" survives, then copies each module to
	 * one pixel; i walks row by row, so i = 301 sets pixel (1, 1).
	 */
	static Bitmap qr(String text) throws Exception {
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300,
				Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
		Bitmap b = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		for (int i = 0; i < 300 * 300; i++) {
			b.setPixel(i % 300, i / 300, m.get(i % 300, i / 300) ? Color.BLACK : Color.WHITE);
		}
		return b;
	}

	/**
	 * The nanoTime file name keeps repeated saves in the same directory from overwriting each
	 * other; mkdirs creates the directory on first use.
	 */
	static String png(Bitmap b, String dir) throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), dir + "/" + System.nanoTime() + ".png");
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f.getPath();
	}

	/**
	 * Waits until a start has been recorded, then takes it off the queue, so successive calls
	 * return successive starts.
	 */
	static Intent next(Activity a) {
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	/** Opens the picture in the image viewer, long-presses it and picks "识别二维码". */
	static ImageZSActivity scan(String path) {
		ImageZSActivity a = start(ImageZSActivity.class, new Intent().putExtra("array", true)
				.putExtra("urls", new ArrayList<String>(Arrays.asList(path))));
		// Long-pressing before the cache entry under path plus "big" and the current page view
		// exist would find nothing to press.
		waitFor(() -> MyApplication.getMemoryCache().get(path + "big") != null && a.galleryViewPager.mCurrentView != null);
		// The wait below compares against this dialog so it catches the menu the long press opens,
		// not one left over from an earlier scan in the same test.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		a.galleryViewPager.mCurrentView.performLongClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		return a;
	}

	static ImageZSActivity scanText(String text) throws Exception {
		return scan(png(qr(text), "qr"));
	}

	@Test
	public void meScanOpensBookPublishWithTheCode() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Page 4 holds the set_saomiao button; the wait covers its views appearing after the page
		// switch.
		main.viewPager.setCurrentItem(4);
		waitFor(() -> main.findViewById(R.id.set_saomiao) != null);
		main.findViewById(R.id.set_saomiao).performClick();
		// The scanner's intent is reused below with an image_path extra, so it decodes the saved
		// picture instead of the camera.
		Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
		// Clearing the queue keeps next(main) from returning this scanner start instead of the
		// screen opened after the result.
		shadowOf(main).clearNextStartedActivities();
		CaptureActivity c = start(CaptureActivity.class, new Intent(open).putExtra("image_path", png(qr("9787101012347"), "qr")));
		assertTrue(c.isFinishing());
		// Robolectric does not pass results between activities by itself, so the scanner's result
		// code and intent are handed to main here.
		shadowOf(main).receiveResult(open, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		Intent pub = next(main);
		assertEquals(ScanBookInfoResultActivity.class.getName(), pub.getComponent().getClassName());
		assertEquals("9787101012347", pub.getStringExtra("SCAN_RESULT"));
	}

	@Test
	public void homeScanFollowsTheCode_businessScanIsDropped_imageWithoutCodeSaysSo() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.layout_ib_zxing).performClick();
		Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
		shadowOf(main).clearNextStartedActivities();
		// A blank 200x200 picture holds no code: the scanner shows a toast and stays open.
		CaptureActivity none = start(CaptureActivity.class, new Intent(open).putExtra("image_path", png(Bitmap.createBitmap(200, 200,
				Bitmap.Config.ARGB_8888), "qr")));
		assertEquals("未发现二维码", ShadowToast.getTextOfLatestToast());
		assertFalse(none.isFinishing());
		CaptureActivity c = start(CaptureActivity.class, new Intent(open).putExtra("image_path", png(qr("9787101012347"), "qr")));
		shadowOf(main).receiveResult(open, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		Intent book = next(main);
		assertEquals(ScanBookInfoResultActivity.class.getName(), book.getComponent().getClassName());
		assertEquals("9787101012347", book.getStringExtra("SCAN_RESULT"));

		EnterpriseActivity e = start(EnterpriseActivity.class, new Intent().putExtra("isBinding", true).putExtra("url", "about:blank"));
		e.findViewById(R.id.enterprise_binding).performClick();
		Intent bind = shadowOf(e).getNextStartedActivityForResult().intent;
		shadowOf(e).clearNextStartedActivities();
		assertEquals(CaptureActivity.class.getName(), bind.getComponent().getClassName());
		// A result carrying Code "bind" must start nothing and leave the screen open.
		shadowOf(e).receiveResult(bind, Activity.RESULT_OK, new Intent().putExtra("Code", "bind"));
		assertNull(shadowOf(e).getNextStartedActivity());
		assertFalse(e.isFinishing());
	}

	@Test
	public void borrowCodeFromCodeScreenMovesBookToBorrower_returnCodeGivesItBack() throws Exception {
		// c is the id of a new copy of the book under S1; both balances are read before any scan.
		String c = copy(S1, BooksTest.HONGLOU);
		float renter = remain(S2), owner = remain(S1);
		// The code is generated under one login and scanned under another, so the scan is made by
		// a different account from the one that showed the code.
		login("13800000142");
		Activity code = start(TwoDimensionCodeCreateActivity.class, new Intent().putExtra("tag", 0).putExtra("bookUserId", c)
				.putExtra("userId", S2));
		// The bitmap actually shown on screen is saved and scanned, so the test reads whatever
		// text that screen encoded.
		Bitmap shown = ((BitmapDrawable) ((ImageView) code.findViewById(R.id.iv_twodimisioncode)).getDrawable()).getBitmap();
		login("13800000141");
		scan(png(shown, "qr"));
		waitFor(() -> store().findOne("bookusers", "Id", c).get("isrented").getAsBoolean());
		assertEquals(S2, store().findOne("bookusers", "Id", c).get("renterid").getAsString());
		// A borrow moves 30 from S2 to S1: balances of 100 and 50 become 70 and 80; the 0.001
		// delta absorbs float rounding.
		assertEquals(renter - 30, remain(S2), 0.001);
		assertEquals(owner + 30, remain(S1), 0.001);
		waitFor(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));

		scanText("givenback://" + c + "//" + S2);
		waitFor(() -> !store().findOne("bookusers", "Id", c).get("isrented").getAsBoolean());
		scanText("bookborrow://" + c + "//" + S1);
		waitFor(() -> "不能借自己的书".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void eachCodeReachesItsEndpoint_rawTextIsShown() throws Exception {
		login("13800000141");
		String c = copy(S1, BooksTest.XIYOU);
		scanText("bookbuy://" + c + "//" + S2);
		waitFor(() -> store().findOne("bookusers", "Id", c).get("ownerid").getAsString().equals(S2));

		// A web-login code is "login//" plus a uuid: a known uuid gets S1 as its userid in
		// "weblogins", and an unknown one gives the expired-code toast.
		scanText("login//webpage-0001");
		waitFor(() -> store().findOne("weblogins", "uuid", "webpage-0001").get("userid").getAsString().equals(S1));
		scanText("login//webpage-gone");
		waitFor(() -> "二维码已失效".equals(ShadowToast.getTextOfLatestToast()));

		// scanText returns the viewer, so next reads the screen the scan opened.
		Intent web = next(scanText("http://www.example.com/a"));
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://www.example.com/a", web.getStringExtra("url"));
		String vcard = "BEGIN:VCARD\nVERSION:3.0\nFN:Zhang San\nTEL:13800000000\nEND:VCARD";
		assertEquals(vcard, next(scanText(vcard)).getStringExtra("vcard_info"));
		Intent book = next(scanText("9787101012347"));
		assertEquals(ScanBookInfoResultActivity.class.getName(), book.getComponent().getClassName());
		assertEquals("9787101012347", book.getStringExtra("SCAN_RESULT"));

		// Text that matches none of the forms above opens the raw-result screen, which is started
		// here from that intent.
		Intent raw = next(scanText("你好 hello"));
		ScanReusltActivity r = start(ScanReusltActivity.class, raw);
		assertEquals("你好 hello", text(r, R.id.scanresult_content_tv));
		r.findViewById(R.id.layout_ib_back).performClick();
		assertTrue(r.isFinishing());
	}

	@Test
	public void viewerSwipesSavesTheLoadedPictureAndTapCloses() throws Exception {
		ImageZSActivity a = start(ImageZSActivity.class, new Intent().putExtra("imgPre", URLs.IMG_URL_PRE) // a book's catalogue covers
				.putExtra("urls", new String[] {"/b9787020002207.jpg", "/b9787532100019.jpg"}));
		assertEquals("1/2", text(a, R.id.imagezs_tv));
		a.galleryViewPager.setCurrentItem(1);
		assertEquals("2/2", text(a, R.id.imagezs_tv));
		// The wait lets page 2's picture finish loading before its bitmap is read.
		waitFor(() -> a.galleryViewPager.mCurrentView != null && a.galleryViewPager.mCurrentView.getDrawable() != null);
		Bitmap shown = ((BitmapDrawable) a.galleryViewPager.mCurrentView.getDrawable()).getBitmap();
		a.findViewById(R.id.doownload_img).performClick();
		File saved = new File(Environment.getExternalStorageDirectory(), "zhongchou");
		// The check expects exactly one file in "zhongchou", so it relies on that directory being
		// empty before the download.
		waitFor(() -> saved.list() != null && saved.list().length == 1);
		Bitmap got = BitmapFactory.decodeFile(saved.listFiles()[0].getPath());
		assertEquals(shown.getWidth(), got.getWidth());
		assertEquals("下载成功" + saved.listFiles()[0].getAbsolutePath(), ShadowToast.getTextOfLatestToast());
		// For example, (200, 100, 50) against (202, 99, 51) differs by 4 in total and passes.
		int want = shown.getPixel(1, 1), was = got.getPixel(1, 1); // saved as a JPEG: the same colour, give or take a step
		assertTrue(Math.abs(Color.red(want) - Color.red(was)) + Math.abs(Color.green(want) - Color.green(was))
				+ Math.abs(Color.blue(want) - Color.blue(was)) < 6);
		// A single tap on the picture closes the viewer.
		a.galleryViewPager.mCurrentView.performClick();
		assertTrue(a.isFinishing());
	}

	/** The device's media store, holding the paths in pictures. */
	public static class Media extends ContentProvider {
		/**
		 * Tests replace this static list before registering the provider; an empty list yields a
		 * cursor with no rows.
		 */
		static List<String> pictures = new ArrayList<String>();

		/**
		 * Every argument is ignored: the cursor has one DATA column and one row for each path.
		 */
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
			pictures.forEach(path -> c.addRow(new Object[] {path}));
			return c;
		}

		public boolean onCreate() { return true; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** Opens the picker the caller's intent asks for and taps its first recent picture (then 确定). */
	static Intent pick(Intent open, boolean confirm) {
		// With confirm false, the tap itself must start the next screen, because next waits for a
		// start either way.
		ChoosePicActivity p = start(ChoosePicActivity.class, open);
		p.findViewById(R.id.picture1).performClick();
		if (confirm) {
			p.findViewById(R.id.cp_confirm).performClick();
		}
		return next(p);
	}

	static Intent crop(Intent open) {
		CropImageActivity c = start(CropImageActivity.class, pick(open, false));
		ImageView v = (ImageView) c.findViewById(R.id.cropImg); // pinch open, lift the first finger, drag the other 10 left
		// The fingers start 200 px apart around the view's centre and spread to 240 and then 300,
		// zooming in.
		int x = v.getWidth() / 2, y = v.getHeight() / 2;
		touch(v, MotionEvent.ACTION_DOWN, 0, x - 100, y);
		// The action's index bits name pointer 1 as the finger going down.
		touch(v, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 0, x - 100, y, 1, x + 100, y);
		touch(v, MotionEvent.ACTION_MOVE, 0, x - 120, y, 1, x + 120, y);
		touch(v, MotionEvent.ACTION_MOVE, 0, x - 150, y, 1, x + 150, y);
		// Without index bits this lifts pointer 0, leaving finger 1 down; the matrix is read after
		// the pinch ends.
		touch(v, MotionEvent.ACTION_POINTER_UP, 0, x - 150, y, 1, x + 150, y);
		float[] was = new float[9], now = new float[9];
		v.getImageMatrix().getValues(was);
		// Finger 1 moves from x+150 to x+140, so the picture should shift by -10 in x.
		touch(v, MotionEvent.ACTION_MOVE, 1, x + 150, y);
		touch(v, MotionEvent.ACTION_MOVE, 1, x + 140, y);
		v.getImageMatrix().getValues(now);
		assertTrue(was[Matrix.MSCALE_X] > 1.2 * Math.min(x, y) * 1.6 / 40); // zoomed in past the frame-filling scale
		assertEquals("the picture follows the finger that stays", -10, now[Matrix.MTRANS_X] - was[Matrix.MTRANS_X], 0.5);
		c.findViewById(R.id.crop_confirm).performClick();
		return next(c);
	}

	@Test
	public void pickedPictureReachesWriteWordAndChat() throws Exception {
		// With no provider registered, the path layout has one child; once Media is registered,
		// child 1 opens the folder screen.
		ChoosePicActivity empty = start(ChoosePicActivity.class, new Intent().putExtra("choose_pic_by", 1));
		assertEquals(1, ((ViewGroup) empty.findViewById(R.id.cp_path_layout)).getChildCount());
		String pic = png(qr("picture"), "DCIM");
		Media.pictures = Arrays.asList(pic);
		// Registered under the "media" authority, the authority MediaStore queries go to, so the
		// picker's queries reach Media.
		Robolectric.setupContentProvider(Media.class, "media");

		ChoosePicActivity p = start(ChoosePicActivity.class, new Intent().putExtra("choose_pic_by", 1));
		((ViewGroup) p.findViewById(R.id.cp_path_layout)).getChildAt(1).performClick();
		ChoosePathActivity folder = start(ChoosePathActivity.class, next(p));
		GridView grid = (GridView) folder.findViewById(R.id.path_gridview);
		// getView builds item 0's view through the adapter, so the click reaches the listener the
		// adapter set without the grid laying out.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.path_picture).performClick();
		folder.findViewById(R.id.path_preview).performClick();
		PicturePreviewActivity preview = start(PicturePreviewActivity.class, next(folder));
		preview.findViewById(R.id.pp_confirm).performClick();
		start(WriteWordActivity.class, next(preview));
		waitFor(() -> WriteWordActivity.pathsList1.contains(pic));

		login("13800000141");
		// A message from S2 to S1 opens that conversation under the account logged in above.
		IMMessage chat = new IMMessage();
		chat.fromUser = S2;
		chat.toUser = S1;
		IMDetailActivity im = start(IMDetailActivity.class, new Intent().putExtra("immsg", chat));
		im.findViewById(R.id.im_detail_picture).performClick();
		// The picker's result intent reaches the chat by starting IMDetailActivity with it.
		IMDetailActivity back = start(IMDetailActivity.class, pick(next(im), true));
		ListView list = (ListView) back.findViewById(R.id.im_detail_list);
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertTrue(((MyIMMessage) list.getAdapter().getItem(0)).message.content.contains(new File(pic).getName()));
	}

	/** One touch event on v: the action, then each finger down as id, x, y. */
	static void touch(View v, int action, float... fingers) {
		// Each finger takes three values, so 6 values give 2 pointers; values left over after the
		// last full group are ignored.
		int n = fingers.length / 3;
		MotionEvent.PointerProperties[] p = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] c = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			p[i] = new MotionEvent.PointerProperties();
			p[i].id = (int) fingers[3 * i];
			p[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			c[i] = new MotionEvent.PointerCoords();
			c[i].x = fingers[3 * i + 1];
			c[i].y = fingers[3 * i + 2];
		}
		long t = SystemClock.uptimeMillis();
		// Down time and event time are both now; the pointer ids let the view follow the same
		// finger across events.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, n, p, c, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
	}

	/** One picture in the phone's gallery, for the picker. */
	static void gallery() throws Exception {
		// A single blank 40x40 picture is enough for the picker's first recent slot.
		Media.pictures = Arrays.asList(png(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888), "DCIM"));
		Robolectric.setupContentProvider(Media.class, "media");
	}

	/** The picker's way back must bring the screen that opened it to the top again (those above it cleared), not a new copy; it then resumes there. */
	static void backTo(ActivityController<?> opener, Intent back) {
		assertEquals(opener.get().getClass().getName(), back.getComponent().getClassName());
		int reuse = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
		// The mask checks both bits are set, whatever other flags the intent carries.
		assertEquals("brought back, not a new copy", reuse, back.getFlags() & reuse);
		// This lifecycle sequence replays how Android hands a new intent to a stopped single-top
		// activity before it resumes.
		opener.pause().stop().newIntent(back).restart().resume();
	}
}
