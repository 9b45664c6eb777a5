/*
 * These tests cover the Yunxin paid chat. chat() opens YunxinChatActivity with the gift,
 * quick-reply and red-picture actions, and each test then works the MessageFragment's widgets,
 * which find() locates by type and label. List cells are built fresh from the adapter through
 * item(). Accounts are signed in with ContactsTest.login, which returns the signed-in id. Balances
 * and side effects are checked directly in StandInServer's store through remain() and findOne, so
 * a test can see money move without going through the UI. redPicture() makes an incoming custom
 * message backed by a real PNG file, so its cell and the viewer have a picture to show.
 */
package com.norvenex.zhongchou;

import static com.norvenex.zhongchou.ContactsTest.ID;
import static com.norvenex.zhongchou.ContactsTest.login;
import static com.norvenex.zhongchou.ContactsTest.text;
import static com.norvenex.zhongchou.ServerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.netease.nim.demo.session.action.GiftAction;
import com.netease.nim.demo.session.action.QuickAction;
import com.netease.nim.demo.session.action.RedPicAction;
import com.netease.nim.demo.session.extension.RedPicAttachment;
import com.netease.nim.uikit.session.SessionCustomization;
import com.netease.nim.uikit.session.fragment.MessageFragment;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.norvenex.standin.StandInServer;
import com.norvenex.zhongchou.entity.UserInfo;
import com.norvenex.zhongchou.views.MyEditText;
import com.norvenex.zhongchou.yxtalk.RedPicPayActivity;
import com.norvenex.zhongchou.yxtalk.WatchRedPicActivity;
import com.norvenex.zhongchou.yxtalk.YunxinChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/** The Yunxin chat: pay per message (customer's credit, provider's settle and end), gift and quick-reply actions, red pictures. */
@RunWith(RobolectricTestRunner.class)
public class YunxinTest {
	/**
	 * Chat partners built on the shared ID prefix; they must match rows in the server's users
	 * table, or remain() cannot find them.
	 */
	static final String TEACHER = ID + "1301", STUDENT = ID + "1302", PAUPER = ID + "1305";

	@Test
	public void customerSendsWhileCreditLastsAndPastesAreReported() {
		String me = login("13800001303");
		YunxinChatActivity a = chat(TEACHER);
		// The tip shows the partner's price per message, 2.0.
		assertEquals("小贴士: 对方设置了付费聊天，每条2.0元", text(a, R.id.yunxin_chat_pay_tip_text));
		// 2 元 + 50 点 is one message at 2 元
		send(a, "老师好");
		assertEquals(1, list(a).getAdapter().getCount());
		send(a, "在吗");
		// The second message is refused for lack of credit: the list keeps one item and the text
		// stays in the input box.
		assertEquals("您的余额不足，不能发送消息", ShadowToast.getTextOfLatestToast());
		assertEquals(1, list(a).getAdapter().getCount());
		assertEquals("在吗", find(fragment(a).getView(), MyEditText.class, null).getText().toString());

		ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText("", "加我微信 abc"));
		// The paste goes through the edit box's context-menu handler, as a user's paste would. The
		// 200 ms idle lets delayed main-looper work run before the test polls the pastes table for
		// a row from this account.
		find(fragment(a).getView(), MyEditText.class, null).onTextContextMenuItem(android.R.id.paste);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		waitFor(() -> StandInServer.get().store.findOne("pastes", "fromid", me) != null);
		assertEquals("加我微信 abc", StandInServer.get().store.findOne("pastes", "fromid", me).get("content").getAsString());
	}

	@Test
	public void providerSettlesThenEndsTheTrade() {
		login("13800001301");
		// The end card's subtitle begins with the provider's nickname, so userInfo is set by hand
		// here.
		MyApplication.userInfo = new UserInfo();
		MyApplication.userInfo.nickname = "云老师";
		YunxinChatActivity a = chat(STUDENT);
		assertEquals("聊天收益: 4.8元", text(a, R.id.yunxin_chat_pay_tip_account));
		// Read before settling, so the assertion below measures only what settling added.
		float before = remain(TEACHER);
		a.findViewById(R.id.yunxin_chat_pay_tip_settle).performClick();
		waitFor(() -> "结算成功".equals(ShadowToast.getTextOfLatestToast()));
		// 4 元 and 200 点 frozen, less the platform's 20%
		assertEquals(before + 4.8f, remain(TEACHER), 0.001f);

		a.findViewById(R.id.yunxin_chat_pay_tip_finish).performClick();
		// Ending needs the confirmation dialog's positive button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "结束成功".equals(ShadowToast.getTextOfLatestToast()));
		// The end-of-trade card is the first cell in the list.
		View end = item(a, 0);
		assertEquals("付费聊天已结束", ((TextView) end.findViewById(R.id.nim_message_item_pay_chat_title)).getText().toString());
		assertTrue(((TextView) end.findViewById(R.id.nim_message_item_pay_chat_subtitle)).getText().toString()
				.startsWith("云老师结束了本次聊天, 您在此次付费聊天中得到了4.8"));
		// Ending removes the trade row for this customer from the server.
		assertNull(StandInServer.get().store.findOne("chattrades", "Customer", STUDENT));
		waitFor(() -> text(a, R.id.yunxin_chat_pay_tip_account).equals("聊天收益: 0.0元"));
	}

	@Test
	public void giftAndQuickReplyActionsSendCardsThatOpenTheirPages() {
		login("13800001304");
		YunxinChatActivity a = chat(PAUPER);
		// The gift action opens ChoujiangListActivity with the partner in toid. receiveResult then
		// feeds back a Gift_data JSON string as that list would, which the chat turns into a card.
		find(fragment(a).getView(), Button.class, "礼物").performClick();
		Intent gifts = shadowOf(a).getNextStartedActivity();
		assertEquals(ChoujiangListActivity.class.getName(), gifts.getComponent().getClassName());
		assertEquals(PAUPER, gifts.getStringExtra("toid"));
		shadowOf(a).receiveResult(gifts, Activity.RESULT_OK, new Intent().putExtra("Gift_data",
				"{\"code\":0,\"data\":{\"thumb\":\"/upload/gift/rose.png\",\"title\":\"玫瑰\",\"url\":\"http://gift.example/1\"}}"));
		View gift = item(a, 0);
		assertEquals("玫瑰", ((TextView) gift.findViewById(R.id.nim_message_item_sendgift_subtitle)).getText().toString());
		gift.performClick();
		// Tapping the gift card passes its url on as web_load_url.
		assertEquals("http://gift.example/1", shadowOf(a).getNextStartedActivity().getStringExtra("web_load_url"));

		find(fragment(a).getView(), Button.class, "快捷回复").performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		ActivityController<ShareUrlActivity> share = Robolectric.buildActivity(ShareUrlActivity.class, pick).setup();
		((android.widget.GridView) share.get().findViewById(R.id.shared_url_gridview)).performItemClick(null, 1, 1);
		assertEquals("http://m.weibo.cn", shadowOf(share.get()).getNextStartedActivity().getStringExtra("url"));
		// Pausing and resuming is what makes ShareUrlActivity finish after it has opened the link.
		// Its result code and intent are then handed back to the chat.
		share.pause().resume();
		assertTrue(share.get().isFinishing());
		shadowOf(a).receiveResult(pick, shadowOf(share.get()).getResultCode(), shadowOf(share.get()).getResultIntent());
		// The quick-reply card comes after the gift card, at index 1.
		View quick = item(a, 1);
		assertEquals("http://m.weibo.cn", ((TextView) quick.findViewById(R.id.nim_message_item_sendgift_subtitle)).getText().toString());
		quick.performClick();
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://m.weibo.cn", web.getStringExtra("url"));
	}

	@Test
	public void unpaidRedPictureStaysHiddenUntilPaid() throws Exception {
		String me = login("13800001304");
		YunxinChatActivity a = chat(TEACHER);
		IMMessage pic = redPicture();
		// Passes the message straight to the fragment's incoming observer, as if it had arrived
		// from the teacher.
		fragment(a).incomingMessageObserver.onEvent(Collections.singletonList(pic));
		View cell = item(a, 0);
		assertEquals(View.VISIBLE, cell.findViewById(R.id.nim_message_item_red_pic_top).getVisibility());
		// Before payment the cell shows its cover and hides the picture.
		assertEquals(View.GONE, cell.findViewById(R.id.nim_message_item_red_pic_img).getVisibility());
		cell.performClick();
		RedPicPayActivity pay = Robolectric.buildActivity(RedPicPayActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		// The fee is read from the pay screen, so the balance checks do not hard-code a price.
		float fee = Float.parseFloat(text(pay, R.id.activity_red_pic_pay_account));
		float teacher = remain(TEACHER);
		pay.findViewById(R.id.activity_red_pic_pay_btn).performClick();
		waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
		// Expects the payer to have held 10 before paying, and the teacher to gain the whole fee.
		assertEquals(10 - fee, remain(me), 0.001f);
		assertEquals(teacher + fee, remain(TEACHER), 0.001f);
		WatchRedPicActivity watch = Robolectric.buildActivity(WatchRedPicActivity.class, shadowOf(pay).getNextStartedActivity()).setup().get();
		// Idling lets the viewer finish loading, so its loading layer is gone and the image is
		// set.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, watch.findViewById(R.id.loading_layout).getVisibility());
		assertNotNull(((android.widget.ImageView) watch.findViewById(R.id.watch_image_view)).getDrawable());
		// The cell is rebuilt after payment and now shows the picture.
		assertEquals(View.VISIBLE, item(a, 0).findViewById(R.id.nim_message_item_red_pic_img).getVisibility());

		// without the money the picture is not bought
		login("13800001305");
		// Opens the pay screen directly with the picture in INTENT_EXTRA_IMAGE, without going
		// through a chat.
		Intent again = new Intent(a, RedPicPayActivity.class).putExtra("INTENT_EXTRA_IMAGE", redPicture());
		RedPicPayActivity broke = Robolectric.buildActivity(RedPicPayActivity.class, again).setup().get();
		broke.findViewById(R.id.activity_red_pic_pay_btn).performClick();
		waitFor(() -> "余额不足，请先充值".equals(ShadowToast.getTextOfLatestToast()));
		// A refused payment opens no viewer.
		assertNull(shadowOf(broke).getNextStartedActivity());
	}

	/** Opens the chat as its opener would (YunxinChatActivity.start's extras), with the session's actions; the card views are the app's. */
	private static YunxinChatActivity chat(String account) {
		SessionCustomization customization = new SessionCustomization();
		// The order here sets the order of the action buttons: gift, quick reply, red picture.
		customization.actions = new ArrayList<>(Arrays.asList(new GiftAction(), new QuickAction(), new RedPicAction()));
		Intent in = new Intent(RuntimeEnvironment.getApplication(), YunxinChatActivity.class)
				.putExtra("account", account).putExtra("customization", customization);
		YunxinChatActivity a = Robolectric.buildActivity(YunxinChatActivity.class, in).setup().get();
		// Waits until the fragment is attached and its view exists; every helper below reads
		// through it.
		waitFor(() -> fragment(a) != null && fragment(a).getView() != null);
		return a;
	}

	private static MessageFragment fragment(YunxinChatActivity a) {
		// The message fragment sits in the yunxin_chat_layout container.
		return (MessageFragment) a.getSupportFragmentManager().findFragmentById(R.id.yunxin_chat_layout);
	}

	private static ListView list(YunxinChatActivity a) {
		return find(fragment(a).getView(), ListView.class, null);
	}

	private static View item(YunxinChatActivity a, int i) {
		// Builds the cell anew with no recycled view, so it shows the adapter's current data
		// rather than what was last drawn.
		return list(a).getAdapter().getView(i, null, list(a));
	}

	private static void send(YunxinChatActivity a, String text) {
		// Fills the fragment's first MyEditText, then taps the button labelled with the send text.
		find(fragment(a).getView(), MyEditText.class, null).setText(text);
		find(fragment(a).getView(), Button.class, "发送").performClick();
	}

	/** A red picture the teacher sent, already on this device. */
	private static IMMessage redPicture() throws Exception {
		// A real 30×40 PNG is written so the attachment path points at an existing file.
		File file = File.createTempFile("redpic", ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		RedPicAttachment attachment = new RedPicAttachment();
		attachment.setPath(file.getPath());
		IMMessage m = MessageBuilder.createCustomMessage(TEACHER, SessionTypeEnum.P2P, "红包照片消息", attachment);
		m.setDirect(MsgDirectionEnum.In);
		m.setFromAccount(TEACHER);
		// Marked incoming, from TEACHER, with its attachment already transferred, so no download
		// is needed.
		m.setAttachStatus(AttachStatusEnum.transferred);
		return m;
	}

	private static float remain(String id) {
		// Reads money.remain from the users row with this Id; an unknown id gives a null row and
		// this throws.
		JsonObject user = StandInServer.get().store.findOne("users", "Id", id);
		return user.getAsJsonObject("money").get("remain").getAsFloat();
	}

	/**
	 * Pre-order depth-first search that returns the first view of the type whose text equals text,
	 * or the first of that type when text is null. Matching text casts to TextView, so it is only
	 * used with TextView kinds such as Button. Returns null when nothing matches.
	 */
	private static <T extends View> T find(View v, Class<T> type, String text) {
		if (type.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString()))) {
			return type.cast(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = find(((ViewGroup) v).getChildAt(i), type, text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
