/*
 * Drives the app's contact screens under Robolectric and checks both what they show and what the
 * server's store holds afterwards: the friend, following and fan lists, user search, another
 * user's profile (follow, delete friend, report, chat), a scanned card and the pinyin-grouped
 * friend list. Each test signs in first through login, which makes a real LOGIN call and then
 * writes the preferences and static fields that the screens read, so it must run before any
 * activity is built. Replies arrive asynchronously, so every check on loaded data sits behind
 * waitFor. Lists are read through names, which redraws each adapter row, and page and lv find the
 * pager's fragments by the tag the pager gives them.
 */
package com.norvenex.zhongchou;

import static com.norvenex.zhongchou.ServerTestSupport.call;
import static com.norvenex.zhongchou.ServerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.google.gson.Gson;
import com.norvenex.standin.StandInServer;
import com.norvenex.zhongchou.adapter.ContactAdapter;
import com.norvenex.zhongchou.entity.ConcernResult;
import com.norvenex.zhongchou.entity.Contacts;
import com.norvenex.zhongchou.entity.LoginResult;
import com.norvenex.zhongchou.entity.NearUser;
import com.norvenex.zhongchou.entity.URLs;
import com.norvenex.zhongchou.entity.UserInfo;
import com.norvenex.zhongchou.fragment.ConcatFragment;
import com.norvenex.zhongchou.xgtalk.DataHelper;
import com.norvenex.zhongchou.xgtalk.IMDetailActivity;
import com.norvenex.zhongchou.xgtalk.IMListInfo;
import com.tencent.android.talk.IMMessage;
import com.tencent.android.tpush.im.XGIMChannel;
import com.telrodex.util.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Contacts: friends, following, fans, user search, another user's profile (follow, friend, report, chat), scanned cards. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
	/**
	 * User ids are this prefix plus four digits that match the end of the phone number used to
	 * sign in: login("13800001001") yields ID + "1001", as the chat intent's toUser below
	 * confirms.
	 */
	static final String ID = "5e000000000000000000";

	@After
	public void tearDown() {
		// Only one test signs in to IM, but stopping the channel after every test means no IM
		// session carries into the next one.
		XGIMChannel.stop();
	}

	@Test
	public void friendsFollowingAndFansPages() {
		// Signing in before setup puts the id and token in prefs and MyApplication before
		// MainActivity starts loading anything.
		login("13800001001");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The contact tab hosts ContactMainFragment, whose pager holds friends at 0, following at
		// 1 and fans at 2.
		main.findViewById(R.id.activity_main_contact_layout).performClick();
		Fragment friends = page(main, 0);
		// The friend list fills from an async request, so its rows are polled until both friends
		// are drawn.
		waitFor(() -> names(lv(friends), R.id.fragment_nearPeople_name).size() == 2);
		assertEquals(Arrays.asList("安娜", "李雷"), names(lv(friends), R.id.fragment_nearPeople_name));
		// ListView positions count the pull-to-refresh header as 0, so position 2 is the second
		// friend. The chat intent carries that friend as fromUser and the signed-in user as
		// toUser.
		lv(friends).performItemClick(null, 2, 0);
		Intent chat = shadowOf(main).getNextStartedActivity();
		assertEquals(IMDetailActivity.class.getName(), chat.getComponent().getClassName());
		IMMessage im = (IMMessage) chat.getSerializableExtra("immsg");
		assertEquals(ID + "1002", im.fromUser);
		assertEquals(ID + "1001", im.toUser);

		Fragment concern = page(main, 1);
		// The following page keeps its own child fragments: users at index 0, and enterprises at
		// index 1 once that tab has been opened.
		Fragment users = concern.getChildFragmentManager().getFragments().get(0);
		waitFor(() -> names(lv(users), R.id.fragment_nearPeople_name).size() == 3);
		assertEquals(Arrays.asList("韩梅梅", "安娜", "李雷"), names(lv(users), R.id.fragment_nearPeople_name));
		concern.getView().findViewById(R.id.concern_main_enterprise).performClick();
		// The enterprise click only posts the fragment transaction; idling the main looper runs
		// it, so that get(1) exists on the next line.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Fragment enterprises = concern.getChildFragmentManager().getFragments().get(1);
		waitFor(() -> names(lv(enterprises), R.id.fragment_enterprise_name).size() == 1);
		assertEquals("明理律师事务所", names(lv(enterprises), R.id.fragment_enterprise_name).get(0));

		Fragment fans = page(main, 2);
		waitFor(() -> names(lv(fans), R.id.fragment_nearPeople_name).size() == 3);
		assertEquals(Arrays.asList("王小二", "安娜", "李雷"), names(lv(fans), R.id.fragment_nearPeople_name));
	}

	@Test
	public void searchUsersThenOpenProfile() {
		// A search with an empty box only shows a toast and sends no request.
		login("13800001001");
		ContactSearchActivity a = Robolectric.buildActivity(ContactSearchActivity.class).setup().get();
		a.findViewById(R.id.layout_ib_search).performClick();
		assertEquals("请输入要搜索的内容", ShadowToast.getTextOfLatestToast());
		((TextView) a.findViewById(R.id.tv_autocomplete)).setText("韩梅");
		a.findViewById(R.id.layout_ib_search).performClick();
		// The activity exposes its result list as the field lv.
		waitFor(() -> names(a.lv, R.id.fragment_nearPeople_name).size() > 0);
		assertEquals(Arrays.asList("韩梅梅"), names(a.lv, R.id.fragment_nearPeople_name));
		// After results arrive, the search button's label changes to the search-again text.
		assertEquals("重新搜索", ((TextView) a.findViewById(R.id.btn_search)).getText().toString());
		// Position 1 is the first result, because the header sits at 0; the profile is opened with
		// the "userid" extra.
		a.lv.performItemClick(null, 1, 0);
		Intent profile = shadowOf(a).getNextStartedActivity();
		assertEquals(GuestUserDetailActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(ID + "1003", profile.getStringExtra("userid"));

		a.findViewById(R.id.layout_ib_search).performClick(); // the form again
		((TextView) a.findViewById(R.id.tv_autocomplete)).setText("无此人");
		a.findViewById(R.id.layout_ib_search).performClick();
		// A search that matches nobody leaves the adapter empty and shows the empty-layout view.
		waitFor(() -> names(a.lv, R.id.fragment_nearPeople_name).isEmpty());
		assertEquals(View.VISIBLE, a.emptyLayout.getEmptyView().getVisibility());
	}

	@Test
	public void followFromProfileMakesFriendsThenDeleteFriendAndChat() {
		// me is the id of phone 13800001006; its profile is opened for user 1007.
		String me = login("13800001006");
		// IM has to be signed in here because following sends the followed user an IM notice, and
		// the conversation entry is only written when the relay acknowledges it.
		imLogin(me);
		// The notice text asserted below starts with this nickname, so the test sets it directly
		// instead of loading the user's info.
		MyApplication.userInfo = new UserInfo();
		MyApplication.userInfo.nickname = "赵六";
		GuestUserDetailActivity a = profile(ID + "1007");
		assertEquals("孙七", text(a, R.id.tv_nickname));
		a.findViewById(R.id.activity_userinfo_addfriend).performClick();
		// Once the follow succeeds, the button's label switches to the unfollow text.
		waitFor(() -> text(a, R.id.activity_guestuserinfo_concern).equals("取消关注"));
		assertTrue(fans(ID + "1007").contains("赵六"));
		// The notice is stored in the server's im_messages table under "to" = the followed user.
		waitFor(() -> !StandInServer.get().store.find("im_messages", "to", ID + "1007").isEmpty());
		assertEquals("赵六关注了你，相互关注成为好友，可订阅对方留言。",
				StandInServer.get().store.find("im_messages", "to", ID + "1007").get(0).get("content").getAsString());
		waitFor(() -> DataHelper.getSettings(a, DataHelper.USER_ID) != null); // the entry is added when the relay acknowledges
		// The conversation list is stored under DataHelper.USER_ID, which login set; its first
		// entry has the other user as fromUser and me as toUser.
		IMMessage entry = ((IMListInfo) DataHelper.getSettings(a, DataHelper.USER_ID)).getUserAll().get(0);
		assertEquals(ID + "1007", entry.fromUser);
		assertEquals(me, entry.toUser);

		// 孙七 also follows 赵六, so they are friends now
		GuestUserDetailActivity again = profile(ID + "1007");
		// Now that both users follow each other, the same button deletes the friend rather than
		// following.
		again.findViewById(R.id.activity_userinfo_addfriend).performClick();
		waitFor(() -> "已删除该好友".equals(ShadowToast.getTextOfLatestToast()));
		// Deleting a friend also removes my follow: the button reverts to the follow label and the
		// server's fan list for 1007 no longer has me.
		assertEquals("关注", text(again, R.id.activity_guestuserinfo_concern));
		assertFalse(fans(ID + "1007").contains("赵六"));

		// The chat button passes the profile user's id in the IMMessage and the nickname as a
		// separate extra.
		again.findViewById(R.id.activity_userinfo_chat).performClick();
		Intent chat = shadowOf(again).getNextStartedActivity();
		assertEquals(ID + "1007", ((IMMessage) chat.getSerializableExtra("immsg")).fromUser);
		assertEquals("孙七", chat.getStringExtra("nickname"));
	}

	@Test
	public void reportAsksForAReasonFirst() {
		String me = login("13800001006");
		GuestUserDetailActivity a = profile(ID + "1003");
		// The more button opens a popup window; its report item opens an AlertDialog of reasons,
		// and nothing is sent until one is picked, so the count is still 0.
		a.findViewById(R.id.user_detail_more).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.item_report).performClick();
		assertEquals(0, reports(me));
		// Reason 0 is sent as the report's reportType, stored with userid = the reporter.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitFor(() -> reports(me) == 1);
		assertEquals("骚扰信息", StandInServer.get().store.find("reports", "userid", me).get(0).get("reportType").getAsString());
		waitFor(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void scannedCardShowsItsFieldsAndFollowsItsUser() {
		login("13800001008");
		Intent in = new Intent(RuntimeEnvironment.getApplication(), SaveCardActivity.class);
		// The card is a vCard in the "vcard_info" extra, carrying USERID, N, TEL;CELL and ORG but
		// no EMAIL, so the email row stays GONE.
		in.putExtra("vcard_info", "BEGIN:VCARD\nUSERID:" + ID + "1003\nN:韩梅梅\nTEL;CELL:13800001003\nORG:明理律师事务所\nEND:VCARD");
		SaveCardActivity a = Robolectric.buildActivity(SaveCardActivity.class, in).setup().get();
		// The button label is filled in only once the follow state has been loaded, so the test
		// waits for it before reading the other fields.
		waitFor(() -> text(a, R.id.add_friend).equals("关注此用户"));
		assertEquals("韩梅梅", text(a, R.id.save_tv_name));
		assertEquals("13800001003", text(a, R.id.save_tv_mobile));
		assertEquals(View.GONE, a.findViewById(R.id.save_email_layout).getVisibility());
		// The same button toggles: following adds the signed-in user (phone 13800001008) to 1003's
		// fans, and a second click removes them.
		a.findViewById(R.id.add_friend).performClick();
		waitFor(() -> text(a, R.id.add_friend).equals("取消关注"));
		assertTrue(fans(ID + "1003").contains("钱八"));
		a.findViewById(R.id.add_friend).performClick();
		waitFor(() -> text(a, R.id.add_friend).equals("关注此用户"));
		assertFalse(fans(ID + "1003").contains("钱八"));
	}

	@Test
	public void friendDetailShowsNameOnBlurredBackground() {
		login("13800001001");
		Intent in = new Intent(RuntimeEnvironment.getApplication(), FriendDetailActivity.class);
		// The screen reads the exact keys "ID" and "NickName".
		in.putExtra("ID", ID + "1002");
		in.putExtra("NickName", "李雷");
		FriendDetailActivity a = Robolectric.buildActivity(FriendDetailActivity.class, in).setup().get();
		assertEquals("李雷", text(a, R.id.top_tit));
		// A BitmapDrawable background shows that the blurred image has been set on the view.
		assertTrue(a.findViewById(R.id.bg_tou).getBackground() instanceof android.graphics.drawable.BitmapDrawable);
	}

	@Test
	public void pinyinListGroupsFriendsByLetterAndFilters() {
		login("13800001001");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// ConcatFragment is added directly, with its tab-name argument, instead of being reached
		// through the tabs.
		ConcatFragment f = new ConcatFragment();
		Bundle args = new Bundle();
		args.putString("intent_String_tabname", "联系人");
		f.setArguments(args);
		// commitNow creates the fragment's view synchronously, so findViewById works on the next
		// line.
		main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
		ListView list = (ListView) f.findViewById(R.id.contact_listview);
		// Every row draws a sort_title, but names keeps only visible views, so sort_catalog yields
		// one letter per group: with two friends under different letters, that gives "A" and "L".
		waitFor(() -> names(list, R.id.sort_title).size() == 2);
		assertEquals(Arrays.asList("安娜", "李雷"), names(list, R.id.sort_title));
		assertEquals(Arrays.asList("A", "L"), names(list, R.id.sort_catalog));
		((TextView) f.findViewById(R.id.contact_filter_edit)).setText("l");
		assertEquals(Arrays.asList("李雷"), names(list, R.id.sort_title));
	}

	@Test
	public void pinnedListSectionRowsShowTheirLetterAlsoWhenRecycled() {
		// Two contacts are parsed with Gson so that each carries a pinyin, which the adapter
		// groups by.
		Contacts[] people = new Gson().fromJson("[{\"Id\":\"1\",\"nickname\":\"安娜\",\"pinyin\":\"anna\"},"
				+ "{\"Id\":\"2\",\"nickname\":\"李雷\",\"pinyin\":\"lilei\"}]", Contacts[].class);
		ListView list = new ListView(RuntimeEnvironment.getApplication());
		ContactAdapter adapter = new ContactAdapter(RuntimeEnvironment.getApplication(), 0, 0, Arrays.asList(people));
		// The view drawn for position 0 shows the letter "L" in its section title.
		View header = adapter.getView(0, null, list);
		TextView letter = (TextView) header.findViewById(R.id.contact_section_tittle);
		assertEquals("L", letter.getText().toString());
		// getType() == 1 marks position 2 as a section row.
		assertEquals(1, adapter.getItem(2).getType());
		// Passing the position-0 view back as convertView for position 2 must rewrite its letter
		// to "A", so a recycled section row cannot keep a stale letter.
		adapter.getView(2, header, list); // 滚动时分组标题行复用给另一个字母
		assertEquals("A", letter.getText().toString());
	}

	// ---- helpers ----

	/** Signs in the way LoginActivity does: a LOGIN call, then the prefs it writes. Returns the user's id. */
	static String login(String tel) {
		// Every test account uses the same password.
		Map<String, String> p = new HashMap<String, String>();
		p.put("tel", tel);
		p.put("password", "123456");
		LoginResult r = LoginResult.parseToT(call(HttpMethod.POST, URLs.LOGIN, p, true), LoginResult.class);
		// These are the keys LoginActivity writes; ACCOUNT_TICKET is read back by imLogin.
		SharedPreferencesUtils.setParam(MyApplication.getInstance(), "ID", r.getData().getId());
		SharedPreferencesUtils.setParam(MyApplication.getInstance(), "ACCOUNT_TOKEN", r.getData().token);
		SharedPreferencesUtils.setParam(MyApplication.getInstance(), "ACCOUNT_TICKET", r.getData().ticket);
		SharedPreferencesUtils.setParam(MyApplication.getInstance(), "login", true);
		MyApplication.userId = r.getData().getId();
		// DataHelper keys its saved conversation list by this id.
		DataHelper.USER_ID = MyApplication.userId;
		return MyApplication.userId;
	}

	/** Signs in to IM with the ticket of the last login. */
	static void imLogin(String id) {
		// The IM login needs the ticket saved by the last login call, so login must run first; the
		// null last argument means the code relies on polling isLoggedIn instead of a callback.
		com.tencent.android.talk.IMCloudManager.login(MyApplication.getInstance(), id,
				(String) SharedPreferencesUtils.getParam(MyApplication.getInstance(), "ACCOUNT_TICKET", ""), null);
		waitFor(XGIMChannel::isLoggedIn);
	}

	private static GuestUserDetailActivity profile(String id) {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), GuestUserDetailActivity.class);
		in.putExtra("userid", id);
		GuestUserDetailActivity a = Robolectric.buildActivity(GuestUserDetailActivity.class, in).setup().get();
		// The follow button label and the nickname come from separate requests, so the profile
		// counts as loaded only when both are non-empty.
		waitFor(() -> !text(a, R.id.activity_guestuserinfo_concern).isEmpty() && !text(a, R.id.tv_nickname).isEmpty());
		return a;
	}

	/** The nicknames of a user's fans, as the server now holds them. */
	private static List<String> fans(String id) {
		Map<String, String> p = new HashMap<String, String>();
		p.put("userid", id);
		List<String> out = new ArrayList<String>();
		// USER_BELISTENER returns the users who follow id; their Username values are collected.
		for (NearUser u : ConcernResult.parseToT(call(HttpMethod.GET, URLs.USER_BELISTENER, p, true), ConcernResult.class).data) {
			out.add(u.Username);
		}
		return out;
	}

	private static int reports(String me) {
		return StandInServer.get().store.find("reports", "userid", me).size();
	}

	private static Fragment page(MainActivity main, int i) {
		// This is the tag a support FragmentPagerAdapter gives to each page:
		// "android:switcher:<pager id>:<position>".
		String tag = "android:switcher:" + R.id.fragment_contact_pager + ":" + i;
		Fragment contacts = main.getSupportFragmentManager().getFragments().stream()
				.filter(f -> f instanceof com.norvenex.zhongchou.fragment.ContactMainFragment).findFirst().get();
		// Pages are attached after the tab opens, so the tag is polled until it resolves.
		waitFor(() -> contacts.getChildFragmentManager().findFragmentByTag(tag) != null);
		return contacts.getChildFragmentManager().findFragmentByTag(tag);
	}

	private static ListView lv(Fragment f) {
		// Every contact page is expected to be a BaseListviewFragement; any other fragment throws
		// ClassCastException here.
		return ((com.norvenex.zhongchou.fragment.BaseListviewFragement) f).lv;
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The text of one view in every row the list's adapter draws. */
	static List<String> names(ListView lv, int id) {
		List<String> out = new ArrayList<String>();
		// A null list or a list with no adapter gives an empty result. Unwrapping
		// HeaderViewListAdapter leaves out the pull-to-refresh header, so indexes here are data
		// positions.
		ListAdapter a = lv == null ? null : lv.getAdapter();
		if (a instanceof HeaderViewListAdapter) {
			a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		}
		for (int i = 0; a != null && i < a.getCount(); i++) {
			// Each row is drawn afresh with no convertView; every row must contain the view id, or
			// findViewById returns null and the call fails.
			TextView t = (TextView) a.getView(i, null, lv).findViewById(id);
			// Hidden views are skipped, which is how the pinyin list yields only the letters of
			// group heads.
			if (t.getVisibility() == View.VISIBLE) {
				out.add(t.getText().toString());
			}
		}
		return out;
	}
}
