/*
 * Tests one-to-one chat over the IM channel. Two users sign in with ContactsTest.login; his
 * messages are posted straight to the relay's /im/send with his ticket, and XGIMChannel.pollNow
 * makes this phone fetch them at once. The checks follow each message into the conversation list,
 * the unread badge, the notification and the chat screen, and into MyDBAdapter's unread counts and
 * names. ticketOf must run before the second login, since each login replaces the stored
 * ACCOUNT_TICKET. tearDown stops XGIMChannel so a channel started in one test is not running in
 * the next.
 */
package com.norvenex.zhongchou;

import static com.norvenex.zhongchou.ContactsTest.login;
import static com.norvenex.zhongchou.ContactsTest.names;
import static com.norvenex.zhongchou.ContactsTest.text;
import static com.norvenex.zhongchou.ServerTestSupport.call;
import static com.norvenex.zhongchou.ServerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.norvenex.standin.StandInServer;
import com.norvenex.zhongchou.entity.URLs;
import com.norvenex.zhongchou.xgtalk.ConversationListFragment;
import com.norvenex.zhongchou.xgtalk.IMDetailActivity;
import com.norvenex.zhongchou.xgtalk.IMReceiver;
import com.norvenex.zhongchou.xgtalk.MyDBAdapter;
import com.tencent.android.talk.IMMessage;
import com.tencent.android.tpush.im.XGIMChannel;
import com.telrodex.util.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** One-to-one chat through the IM relay: the conversation list, unread counts and the badge, the notice, the chat screen. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
	/**
	 * His user id; it is the sender in send(), paired with the ticket of phone 13800001012.
	 */
	static final String HIM = ContactsTest.ID + "1012";

	@After
	public void tearDown() {
		XGIMChannel.stop();
	}

	@Test
	public void messageShowsInConversationsWithUnreadBadgeAndNoticeThenDeleteClearsIt() throws Exception {
		// His ticket is taken before signing in as me, because my login replaces the stored
		// ticket.
		String hisTicket = ticketOf("13800001012");
		String me = login("13800001011");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = openConversations(main);

		send(hisTicket, me, "你好，小红");
		// pollNow fetches at once instead of waiting for the channel's own schedule.
		XGIMChannel.pollNow();
		TextView badge = (TextView) main.findViewById(R.id.main_unread);
		// The badge and the list update asynchronously, so both are awaited in one condition.
		waitFor(() -> badge.getVisibility() == View.VISIBLE && names(list, R.id.item_title).equals(Arrays.asList("小明")));
		assertEquals("1", badge.getText().toString());
		assertEquals(Arrays.asList("你好，小红"), names(list, R.id.item_string));
		assertEquals(Arrays.asList("1"), names(list, R.id.unread));

		// the notice opens the chat with him
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notice = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("小明", notice.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// The notice's PendingIntent starts the chat from the application, so the start is read
		// from the application's shadow.
		notice.contentIntent.send();
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(IMDetailActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(HIM, ((IMMessage) chat.getSerializableExtra("immsg")).fromUser);

		// long press: delete the conversation
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitFor(() -> badge.getVisibility() != View.VISIBLE);
		assertEquals(0, MyDBAdapter.getInstance(main).getUnreadCountOfId(me, HIM));
		assertEquals(View.VISIBLE, main.findViewById(R.id.no_msg_layout).getVisibility());
	}

	@Test
	public void chatSendsTextAndShowsTheReplyAsRead() {
		String hisTicket = ticketOf("13800001012");
		String me = login("13800001011");
		// The chat screen sends through the IM channel, so the channel is signed in first.
		ContactsTest.imLogin(me);
		IMMessage with = new IMMessage();
		with.fromUser = HIM;
		with.toUser = me;
		Intent in = new Intent(RuntimeEnvironment.getApplication(), IMDetailActivity.class);
		in.putExtra("immsg", with);
		in.putExtra("nickname", "小明");
		// fromUser in the IMMessage names the partner, and nickname fills the title.
		ActivityController<IMDetailActivity> screen = Robolectric.buildActivity(IMDetailActivity.class, in).setup();
		IMDetailActivity a = screen.get();
		assertEquals("小明", text(a, R.id.im_detail_title));

		((TextView) a.findViewById(R.id.im_detail_input)).setText("晚上一起吃饭吗");
		a.findViewById(R.id.im_detail_send).performClick();
		ListView list = (ListView) a.findViewById(R.id.im_detail_list);
		// The sent row shows 已送达 (delivered) once the relay accepts it, and the store must hold
		// exactly one copy of the text addressed to him.
		waitFor(() -> names(list, R.id.is_succsess_text2).contains("已送达"));
		assertEquals(1, StandInServer.get().store.find("im_messages", "to", HIM).stream()
				.filter(m -> m.get("content").getAsString().equals("晚上一起吃饭吗")).count());

		send(hisTicket, me, "好啊");
		XGIMChannel.pollNow();
		// A reply arriving while the chat is open becomes its second row and is counted as already
		// read.
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("好啊", ((com.norvenex.zhongchou.xgtalk.MyIMMessage) list.getAdapter().getItem(1)).message.content);
		assertEquals(0, MyDBAdapter.getInstance(a).getUnreadCountOfId(me, HIM));
		screen.pause().stop().destroy(); // the open chat is kept in a static field
	}

	/** The IM ticket a LOGIN gives the user (other users' sign-in, without this phone's prefs). */
	@Test
	public void signingInOnAnotherPhoneSendsThisOneToTheOfflineNotice() {
		String me = login("13800000002");
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// MainActivity signs the channel in; waiting for it means the sign-in from another device
		// below finds this session active.
		waitFor(XGIMChannel::isLoggedIn);
		// the same account signs in on another phone (another XG token)
		Map<String, String> p = new HashMap<String, String>();
		p.put("tel", "13800000002");
		p.put("password", "123456");
		// A second LOGIN stores a new ticket for the user; presenting it on /im/login with another
		// alias acts as a second device.
		call(HttpMethod.POST, URLs.LOGIN, p, true);
		String otherTicket = StandInServer.get().store.findOne("users", "Id", me).get("ticket").getAsString();
		p.clear();
		p.put("userid", me);
		p.put("ticket", otherTicket);
		p.put("alias", "another-phone");
		call(HttpMethod.POST, URLs.HOST + "/im/login", p, true);
		XGIMChannel.pollNow();
		// Polling delivers the sign-out, which the app records as a flag in the RE_LOGIN_NAME
		// preferences.
		waitFor(() -> main.get().getSharedPreferences(ExitActivity.RE_LOGIN_NAME, 0).getBoolean(ExitActivity.RE_LOGIN_KEY, false));
		// Pausing and resuming lets MainActivity see the flag and start ExitActivity; the saved
		// post key must equal the user's reloginKey in the store.
		main.pause().resume();
		assertEquals(ExitActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
		assertEquals(StandInServer.get().store.findOne("users", "Id", me).get("reloginKey").getAsString(),
				main.get().getSharedPreferences(ExitActivity.RE_LOGIN_NAME, 0).getString(ExitActivity.RE_LOGIN_POST_KEY, ""));
	}

	private static String ticketOf(String tel) {
		login(tel);
		// Returns the ACCOUNT_TICKET saved by that login, or "" if none was saved.
		return (String) SharedPreferencesUtils.getParam(MyApplication.getInstance(), "ACCOUNT_TICKET", "");
	}

	/** He sends a text to me through the relay, as his phone's IM channel does. */
	private static void send(String hisTicket, String to, String content) {
		Map<String, String> p = new HashMap<String, String>();
		p.put("userid", HIM);
		p.put("ticket", hisTicket);
		p.put("to", to);
		p.put("content", content);
		p.put("msgId", "1");
		// The msgId is the same on every send, yet two sends give an unread count of 2, so repeats
		// are not merged; each send must get code 0 from the relay.
		assertTrue(call(HttpMethod.POST, URLs.HOST + "/im/send", p, true).contains("\"code\":0"));
	}

	/** Taps the 消息 tab and waits for the IM login and the conversation list. */
	private static ListView openConversations(MainActivity main) {
		main.findViewById(R.id.activity_main_message_layout).performClick();
		// conversations() returns null until the fragment has a view, so the wait covers both the
		// IM login and the fragment.
		waitFor(() -> XGIMChannel.isLoggedIn() && conversations(main) != null);
		return conversations(main).lv;
	}

	private static ConversationListFragment conversations(MainActivity main) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			// Only a fragment with a view counts, so one that exists without a view is skipped.
			if (f instanceof ConversationListFragment && f.getView() != null) {
				return (ConversationListFragment) f;
			}
		}
		return null;
	}

	@Test
	public void heOpensTheChatAndWritesTwice_myListNoticeAndChatShowHisName() throws Exception {
		String hisTicket = ticketOf("13800001012");
		String me = login("13800001011");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = openConversations(main);

		// This control text tells my side that his chat screen is open; it stores his name,
		// awaited through getNameById, and is not counted as unread, since two texts later give a
		// count of 2.
		send(hisTicket, me, IMReceiver.IN_THE_ROOM); // his chat screen opens
		XGIMChannel.pollNow();
		waitFor(() -> "小明".equals(MyDBAdapter.getInstance(main).getNameById(me, HIM)));
		send(hisTicket, me, "你好");
		send(hisTicket, me, "在吗");
		XGIMChannel.pollNow();
		waitFor(() -> names(list, R.id.unread).equals(Arrays.asList("2")));
		assertEquals(Arrays.asList("小明"), names(list, R.id.item_title));
		Notification notice = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		// Besides the title extra, the shadow's content title also carries his name.
		assertEquals("小明", shadowOf(notice).getContentTitle());
		notice.contentIntent.send();
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent in = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		ActivityController<IMDetailActivity> chat = Robolectric.buildActivity(IMDetailActivity.class, in).setup();
		assertEquals("小明", text(chat.get(), R.id.im_detail_title));
		chat.pause().stop().destroy(); // the open chat is kept in a static field
	}
}
