/*
 * Shows the user's contacts as a list sorted by pinyin initial, with a side letter bar for jumping
 * and a text box for filtering. onCreateView builds the views and listeners, sets the title from
 * the "intent_String_tabname" argument and sends one friend-list request. onSuccessResult decodes
 * the reply, makes a copy of each contact with a sort letter and installs a new adapter. Typing in
 * the filter box filters contactDateList again and passes the sorted result to the current
 * adapter. The host must be a MainActivity, and the arguments bundle must be present.
 */
package com.norvenex.zhongchou.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.telrodex.util.ClearEditText;
import com.telrodex.util.SharedPreferencesUtils;
import com.norvenex.zhongchou.MainActivity;
import com.norvenex.zhongchou.MyApplication;
import com.norvenex.zhongchou.R;
import com.norvenex.zhongchou.adapter.SortAdapter;
import com.norvenex.zhongchou.entity.Contacts;
import com.norvenex.zhongchou.entity.ContactsList;
import com.norvenex.zhongchou.entity.URLs;
import com.norvenex.zhongchou.utils.Base64;
import com.norvenex.zhongchou.utils.MyConstans;
import com.norvenex.zhongchou.utils.MyRequestCallBack;
import com.norvenex.zhongchou.utils.Tools;
import com.norvenex.zhongchou.views.SideBar;
import com.norvenex.zhongchou.views.sort.CharacterParser;
import com.norvenex.zhongchou.views.sort.PinyinComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 联系人
 */
public class ConcatFragment extends BaseFragment {

	/**
	 * Set in onAttach. The request and the adapter built from the response use it as their
	 * context.
	 */
	MainActivity mActivity;

	private ListView sortListView;
	private SideBar sideBar;
	private TextView dialog;
	private SortAdapter adapter;
	private ClearEditText mClearEditText;
	@ViewInject(R.id.topbar_title)
	TextView topTittle;

	private CharacterParser characterParser;
	/**
	 * Processed contacts with sort letters. The filter always works from this list, not from the
	 * raw server data.
	 */
	private List<Contacts> contactDateList = new ArrayList<Contacts>();

	private PinyinComparator pinyinComparator;
	private String tabName;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (MainActivity) activity;
	}

	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		super.onCreateView(savedInstanceState);
		setContentView(R.layout.fragment_contact);
		initView();
		tabName = this.getArguments().getString("intent_String_tabname");
		topTittle.setText(tabName);
		getContactList();
	}

	private void initView() {

		sortListView = (ListView) findViewById(R.id.contact_listview);
		// This first adapter wraps the empty contactsList and is not attached to the list. The
		// listeners read the adapter field, so they reach whichever adapter the reply installs
		// later.
		adapter = new SortAdapter(getApplicationContext(), contactsList);

		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		mClearEditText = (ClearEditText) findViewById(R.id.contact_filter_edit);

		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);

		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				// getPositionForSection returns -1 when no row starts with that letter, and then
				// the list stays where it is.
				if (position != -1) {
					sortListView.setSelection(position);
				}

			}
		});

		mClearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	List<Contacts> contactsList = new ArrayList<Contacts>();

	private void getContactList() {
		Map<String, String> params = new HashMap<String, String>();
		// The user id comes from shared preferences under "ID", or an empty string if it is
		// absent.
		params.put("userid",
				(String) SharedPreferencesUtils.getParam(mActivity, "ID", ""));
		params.put("page", "1");
		params.put("pagesize", "1");
		RequestParams rp = Tools.getParamsQueryNew(params, mActivity);
		MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.GET,
				URLs.GET_FRIEND_LIST, rp,
				new MyRequestCallBack(ConcatFragment.this, 1));

	}

	@Override
	public void onSuccessResult(String response, int flag) {
		super.onSuccessResult(response, flag);
		String string = Tools.getString(MyApplication.getToken(),
				Base64.decode(response));
		Log.d("asker", "请求的联系人数据---------" + string);
		ContactsList cl = ContactsList.parseToT(string, ContactsList.class);
		// Any code of zero or above counts as success. A null or empty data list leaves the
		// current adapter in place.
		if (MyConstans.objectNotNull(cl) && cl.getCode() >= 0) {
			contactsList = cl.getData();
			if (MyConstans.listNotNull(contactsList)) {
				contactDateList = filledData(contactsList);
				// Each successful reply builds and attaches a fresh adapter, replacing the
				// placeholder from initView.
				adapter = new SortAdapter(mActivity, contactDateList);
				sortListView.setAdapter(adapter);
			}
		}

	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 */
	private void filterData(String filterStr) {
		List<Contacts> filterDateList = new ArrayList<Contacts>();

		if (TextUtils.isEmpty(filterStr)) {
			// An empty filter restores the full list. The sort below then reorders contactDateList
			// itself.
			filterDateList = contactDateList;
		} else {
			filterDateList.clear();
			for (Contacts sortModel : contactDateList) {
				String name = sortModel.getNickname();
				// A contact matches if the text occurs anywhere in its nickname or if
				// characterParser's spelling of the nickname starts with it.
				if (name.indexOf(filterStr.toString()) != -1
						|| characterParser.getSelling(name).startsWith(
								filterStr.toString())) {
					filterDateList.add(sortModel);
				}
			}
		}

		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		adapter.updateListView(filterDateList);
	}

	/**
	 * 为ListView填充数据
	 */
	private List<Contacts> filledData(List<Contacts> date) {
		List<Contacts> mCantactList = new ArrayList<Contacts>();
		Log.d("asker", "拼音" + date.toString());
		for (int i = 0; i < date.size(); i++) {
			// The copy gets only the nickname and a sort letter; no other field is set here.
			Contacts contacts = new Contacts();
			contacts.setNickname(date.get(i).getNickname());
			// 取拼音
			String pinyin = date.get(i).getPinyin();
			if (pinyin != null && pinyin.length() > 0) {
				// Takes the first pinyin character in upper case: "wang" gives "W", while a digit,
				// a symbol or a missing pinyin gives "#".
				String sortString = pinyin.substring(0, 1).toUpperCase();

				// 正则表达式，判断首字母是否是英文字母
				if (sortString.matches("[A-Z]")) {
					contacts.setSortLetters(sortString.toUpperCase());
				} else {
					contacts.setSortLetters("#");
				}
			} else {
				contacts.setSortLetters("#");
			}

			mCantactList.add(contacts);
		}
		return mCantactList;
	}

	@Override
	public void onFaileResult(String response, int flag) {
		super.onFaileResult(response, flag);
		Tools.getString(MyApplication.getToken(),
				Base64.decode(response));

	}
}
