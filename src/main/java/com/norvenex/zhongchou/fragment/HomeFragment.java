/*
 * Runs the home screen: a looping banner filled from a server request, a row of tiles that open
 * other activities, and a search box that also accepts web addresses. onCreateView inflates the
 * layout, adds a CycleViewPager child fragment, starts loadSliderData and wires the listeners. The
 * response comes back through onSuccessResult with flag 1, which decodes and parses it and hands
 * the items to initSlider. While the user types, afterTextChanged keeps the trimmed text in str
 * and toggles the delete, go and search views. onClick saves str into a comma-joined history in
 * shared preferences, which beforeTextChanged reloads as suggestions.
 */
package com.norvenex.zhongchou.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.telrodex.util.SharedPreferencesUtils;
import com.telrodex.util.UIHelper;
import com.dranenor.zhongchou.picturechoose.ScreenUtils;
import com.norvenex.zhongchou.CategoryListActivity;
import com.norvenex.zhongchou.ChoujiangListActivity;
import com.norvenex.zhongchou.GiftListActivity;
import com.norvenex.zhongchou.HomeWebActivity;
import com.norvenex.zhongchou.ImageZSActivity;
import com.norvenex.zhongchou.LayerListActivity;
import com.norvenex.zhongchou.LibraryActivity;
import com.norvenex.zhongchou.LoginActivity;
import com.norvenex.zhongchou.MainActivity;
import com.norvenex.zhongchou.MyApplication;
import com.norvenex.zhongchou.R;
import com.norvenex.zhongchou.WebViewActivity;
import com.norvenex.zhongchou.entity.HomeSpliderInfo;
import com.norvenex.zhongchou.entity.HomeSpliderResult;
import com.norvenex.zhongchou.entity.URLs;
import com.norvenex.zhongchou.homeslider.CycleViewPager;
import com.norvenex.zhongchou.homeslider.ViewFactory;
import com.norvenex.zhongchou.utils.Base64;
import com.norvenex.zhongchou.utils.MyConstans;
import com.norvenex.zhongchou.utils.MyRequestCallBack;
import com.norvenex.zhongchou.utils.Tools;
import com.zijunlin.Zxing.Demo.CaptureActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HomeFragment extends BaseFragment implements View.OnClickListener, TextWatcher {

	@SuppressWarnings("unused")
	private MainActivity mActivity;
	@ViewInject(R.id.lv_home)
	ListView lv;//主页
	@ViewInject(R.id.topbar_title)
	TextView topTittle;//页面标题
	@ViewInject(R.id.fragment_home_login)
	LinearLayout btnLogin;//登录按钮
	@ViewInject(R.id.tv_autocomplete)
	AutoCompleteTextView actv;
	@ViewInject(R.id.topbar_layout)
	RelativeLayout topbarLayout;//顶部标题栏
	@ViewInject(R.id.fragment_home_delete)
	ImageButton delete;
	/**
	 * 积分
	 */
	@ViewInject(R.id.layout_jifen)
	RelativeLayout jifen;
	@ViewInject(R.id.iv_jifen)
	ImageView iconJifen;
	/**
	 * 众筹 
	 */
	@ViewInject(R.id.layout_zhongchou)
	RelativeLayout zhongchou;
	/**
	 * 图书耗材
	 */
	@ViewInject(R.id.layout_book)
	RelativeLayout book;
	@ViewInject(R.id.iv_book)
	ImageView iconBook;
	/**
	 * 礼金
	 */
	@ViewInject(R.id.layout_gift)
	RelativeLayout gift;
	/**
	 * 律师树 
	 */
	@ViewInject(R.id.layout_lvshi)
	RelativeLayout layer;
	/**
	 * 技能超市
	 */
	@ViewInject(R.id.layout_skill)
	RelativeLayout skill;
	/**
	 * 校友抽奖
	 */
	@ViewInject(R.id.layout_choujiang)
	RelativeLayout choujiang;
	/**
	 * 校友商场
	 */
	@ViewInject(R.id.layout_shangcheng)
	RelativeLayout shangcheng;
	@ViewInject(R.id.fragment_home_go)
	TextView go;
	@ViewInject(R.id.fragmentHome_iv_search)
	LinearLayout search;//搜索图标
	@ViewInject(R.id.layout_ib_zxing)
	LinearLayout layout_zxing;
	String tabName;
	String searchStr;
	String str;

	private List<ImageView> views = new ArrayList<>();
	private CycleViewPager cycleViewPager;
	private CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener() {

		@Override
		public void onImageClick(HomeSpliderInfo info, int postion, View imageView) {
			if (cycleViewPager.isCycle()) {
				String content = decodeUrl(info.Action.replace("{userid}", MyApplication.getId()));
				Intent intent = new Intent(getActivity(), WebViewActivity.class);
				intent.putExtra("tag", 11);
				intent.putExtra("title", "浏览");
				intent.putExtra("url", Uri.decode(content));
				getActivity().startActivity(intent);
			}
		}

	};

	public HomeFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast means this fragment can only be hosted by MainActivity; any other host throws
		// ClassCastException. mActivity is the Context used for the history, the request and most
		// intents.
		mActivity = (MainActivity) activity;
	}

	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		// Panning instead of resizing keeps the layout fixed when the keyboard opens over the
		// search box.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.fragment_home);
		ScreenUtils.initScreen(mActivity);
		// The login button is shown only when the current id equals this fixed string; otherwise
		// it keeps its layout visibility.
		if("55234c3115cac3164d000001".equals(MyApplication.getId())){
			btnLogin.setVisibility(View.VISIBLE);
		}
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// The pager is created and committed only once per fragment instance, so recreating the
		// view reuses the existing child fragment.
		if(cycleViewPager== null){
			cycleViewPager = new CycleViewPager();
			transaction.replace(R.id.fragment_cycle_viewpager_content, cycleViewPager);
			transaction.commit();
		}
		// The request is asynchronous, so the banner is filled later by onSuccessResult.
		loadSliderData();
		// The arguments bundle must be present, or this call throws; a missing key gives a null
		// title.
		tabName = getArguments().getString("intent_String_tabname");
		topTittle.setText(tabName);
		delete.setOnClickListener(this);
		jifen.setOnClickListener(this);
		layout_zxing.setOnClickListener(this);
		zhongchou.setOnClickListener(this);
		book.setOnClickListener(this);
		gift.setOnClickListener(this);
		layer.setOnClickListener(this);
		skill.setOnClickListener(this);
		choujiang.setOnClickListener(this);
		shangcheng.setOnClickListener(this);
		go.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
		// Suggestions are loaded before the watcher is attached, so the first keystroke already
		// sees the saved history.
		initAutoCompleteTextView();
		actv.addTextChangedListener(this);
		// The key listener only logs and returns false, so every key event still reaches the
		// default handling.
		getContentView().setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				Log.d("dev test", "event.getKeyCode() = " + event.getKeyCode());
				return false;
			}
		});
		
	}

	private void findViewId() {
		lv = (ListView) mActivity.findViewById(R.id.lv_home);
		topTittle = (TextView) mActivity.findViewById(R.id.topbar_title);
		// 自动完成
		actv = (AutoCompleteTextView) mActivity
				.findViewById(R.id.tv_autocomplete);
		// 积分
		jifen = (RelativeLayout) mActivity.findViewById(R.id.layout_jifen);
		// 众筹
		zhongchou = (RelativeLayout) mActivity
				.findViewById(R.id.layout_zhongchou);

		book = (RelativeLayout) mActivity
				.findViewById(R.id.layout_book);
		
		iconJifen = (ImageView) mActivity
				.findViewById(R.id.iv_jifen);
		
		iconBook = (ImageView) mActivity
				.findViewById(R.id.iv_book);
		
		delete = (ImageButton) mActivity
				.findViewById(R.id.fragment_home_delete);
		
		search = (LinearLayout) mActivity
				.findViewById(R.id.fragmentHome_iv_search);
	}

	// 设置自动提示
	private void initAutoCompleteTextView() {
		// History is read with "" as the default. Empty history sets no adapter, so any adapter
		// set earlier stays in place.
		searchStr = (String) SharedPreferencesUtils.getParam(
				mActivity, "autocomplete", "");
		if(!TextUtils.isEmpty(searchStr)){
			String[] searchContent = searchStr.split(",");
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					mActivity, android.R.layout.simple_list_item_1,
					searchContent);
			actv.setAdapter(adapter);
		}
	}

	/**
	 * An empty parameter map is passed to Tools.getParamsQueryNew. Callback flag 1 routes the
	 * response to case 1 of onSuccessResult, and httpHandler is inherited from BaseFragment.
	 */
	public void loadSliderData() {
		Map<String, String> params = new HashMap<>();
		RequestParams rp = Tools.getParamsQueryNew(params, mActivity);
		httpHandler = MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.GET, URLs.HOME_SLIDER_URL, rp, new MyRequestCallBack(this, 1, false));
	}

	@Override
	public void onSuccessResult(String str, int flag) {
		super.onSuccessResult(str, flag);
		// The body is Base64-decoded and then processed with the token by Tools.getString before
		// any JSON parsing.
		String string = Tools.getString(MyApplication.getToken(),
				Base64.decode(str));
		Log.d("dev test", "str = " + string);
		switch (flag) {
		case 1:
			HomeSpliderResult hsr = HomeSpliderResult.parseToT(string,
                    HomeSpliderResult.class);
            // The banner is rebuilt only when the result is non-null, has code 0 and has at least
            // one item; otherwise it is left as it was.
            if (MyConstans.objectNotNull(hsr) && 0 == hsr.getCode()
					&& MyConstans.objectNotNull(hsr.data) && hsr.data.size() > 0) {
				List<String> urls = new ArrayList<>();
                for (HomeSpliderInfo info : hsr.data) {
					urls.add(info.Pic);
				}
				initSlider(hsr.data);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Builds n+2 views, with the last item in front and the first item at the end, so the pager
	 * can wrap around. For items A, B, C the views are C, A, B, C, A. The list must not be empty;
	 * its only caller guarantees this.
	 */
	public void initSlider(List<HomeSpliderInfo> infos) {
		views.clear();
		views.add(ViewFactory.getImageView(getActivity(), infos.get(infos.size() - 1), ScreenUtils.getScreenW(), 70));
        for (int i = 0; i < infos.size(); i++) {
			views.add(ViewFactory.getImageView(getActivity(), infos.get(i), ScreenUtils.getScreenW(), 70));
		}
		views.add(ViewFactory.getImageView(getActivity(), infos.get(0), ScreenUtils.getScreenW(), 70));
		cycleViewPager.setCycle(true);	
	    //在加载数据前设置是否循环
	    cycleViewPager.setData(views, infos, mAdCycleViewListener);
	    // Auto-scrolling is turned on with a 5000 ms interval between pages.
	    cycleViewPager.setWheel(true);
		//设置轮播
	    cycleViewPager.setTime(5000);	    
	}

	@Override
	public void onFaileResult(String str, int flag) {
		super.onFaileResult(str, flag);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the scan started from the camera tile returns here. The decoded text arrives in the
		// "Code" extra, and a null intent is ignored. The request code is not checked.
		if (data != null) {
			ImageZSActivity.getZxingContent(mActivity, data.getStringExtra("Code"));
		}
	}
	
	/**
	 * Treats text as a web address when it is longer than two characters, does not start with a
	 * dot, and its first dot is not the last character. The text before the first dot must also
	 * contain no CJK ideograph. For example, "abc.com" passes, while "中文.com", ".com" and "ab."
	 * fail.
	 */
	private boolean isURL(String url) {
		boolean result = false;
		if (url.length() > 2 && !url.startsWith(".") && url.contains(".")
				&& url.indexOf('.') < url.length() - 1) {
			String str = url.substring(0, url.indexOf('.'));
			if (!isChineseChar(str)) {
				result = true;
			}
		}
		return result;
	}

	public static boolean isChineseChar(String str) {
		boolean temp = false;
		// The range U+4E00 to U+9FA5 covers the common CJK unified ideographs. One match anywhere
		// in the string is enough to return true.
		Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
		Matcher m = p.matcher(str);
		if (m.find()) {
			temp = true;
		}
		return temp;
	}

	@Override
	public void onClick(View v) {
		// Before any button is handled, the last typed text is added to the comma-joined history
		// under "autocomplete". The duplicate check compares whole terms of the joined
		// string.
		if(!TextUtils.isEmpty(str)){
			if(!Arrays.asList(searchStr.split(",")).contains(str)){
				if(TextUtils.isEmpty(searchStr)){
					searchStr = str;
				} else {
					searchStr = searchStr + "," + str;
				}
				SharedPreferencesUtils.setParam(mActivity, "autocomplete", searchStr);
			}
		}
		// Read before the switch because the points and book tiles pass this text on as
		// searchContent, with SEARCH_TITLE true.
		String searchContent = actv.getText().toString().trim();
		switch (v.getId()) {
		case R.id.fragment_home_delete:
			actv.setText("");
			break;
		case R.id.fragment_home_login:
			Intent intentL = new Intent(getActivity(), LoginActivity.class);
			intentL.putExtra("finish", true);
			// Started through the activity, so the 114 result is delivered to the activity's
			// onActivityResult, not to this fragment's.
			getActivity().startActivityForResult(intentL,
					114);
			getActivity().overridePendingTransition(R.anim.search_in,
					R.anim.activity_exit);
			break;
		case R.id.layout_ib_zxing: 
			Intent openCameraIntent = new Intent(mActivity, CaptureActivity.class); 
			// Started through the fragment, so the scan result comes back to this fragment's
			// onActivityResult.
			startActivityForResult(openCameraIntent, 0);
			break;
		case R.id.fragment_home_go:
			String content = decodeUrl(actv.getText().toString().trim());
			Intent intent = new Intent(getActivity(), WebViewActivity.class);
			intent.putExtra("tag", 11);
			intent.putExtra("title", "浏览");
			intent.putExtra("url", Uri.decode(content));
			getActivity().startActivity(intent);
			break;
		case R.id.layout_jifen:
			// 跳转到积分商城
			Intent intent1 = new Intent(mActivity,
					CategoryListActivity.class);
			intent1.putExtra("TITle",
					getString(R.string.jifen));
			if (searchContent.equals("")) {
				intent1.putExtra("SEARCH_TITLE", false);
			} else {
				intent1.putExtra("SEARCH_TITLE", true);
				intent1.putExtra("searchContent", searchContent);
			}
			intent1.putExtra("CATEGORY_URL",
					URLs.GET_SCORE_CATEGORY);
			mActivity.startActivity(intent1);

			break;
		case R.id.layout_choujiang:
			Intent cjIntent = new Intent(mActivity, ChoujiangListActivity.class);
			// The draw list and the mall both open ChoujiangListActivity; only choujiang_flag
			// differs, 0 here and 1 below.
			cjIntent.putExtra("choujiang_flag", 0);
			mActivity.startActivity(cjIntent);
			break;
		case R.id.layout_shangcheng:
			Intent scIntent = new Intent(mActivity, ChoujiangListActivity.class);
			scIntent.putExtra("choujiang_flag", 1);
			mActivity.startActivity(scIntent);
			break;
		case R.id.layout_gift:
			Intent gIntent = new Intent(mActivity, GiftListActivity.class);
			mActivity.startActivity(gIntent);
			break;
		case R.id.layout_skill:
			String servUrl = URLs.SERVICE_HANDLE_URL;
			Intent sIntent = new Intent(mActivity, HomeWebActivity.class);
			sIntent.putExtra("web_load_title",
					"技能超市");
			sIntent.putExtra("web_load_url", servUrl);
			mActivity.startActivity(sIntent);
			break;
		case R.id.layout_zhongchou:
		    // This tile has no screen and only shows a toast.
		    UIHelper.ToastMessage(getActivity(), "挑战你的想象力，猜猜下一个新奇版块是什么？^-^");
			break;
		case R.id.layout_book:
			Intent intent2 = new Intent(mActivity,
					LibraryActivity.class);
			intent2.putExtra("TITle",
					getString(R.string.book));
			if (searchContent.equals("")) {
				intent2.putExtra("SEARCH_TITLE", false);
			} else {
				intent2.putExtra("SEARCH_TITLE", true);
				intent2.putExtra("searchContent", searchContent);
			}
			intent2.putExtra("CATEGORY_URL",
					URLs.GET_BOOK_CATEGORY);
			mActivity.startActivity(intent2);

			break;
		case R.id.layout_lvshi:
			Intent layerIntent = new Intent(mActivity, LayerListActivity.class);
			mActivity.startActivity(layerIntent);
			break;
		}
	}

	public String decodeUrl(String url) {
		if (!TextUtils.isEmpty(url)) {
			if (!url.startsWith("http")) {
				url = "http://" + url;
			}
		}
		return url;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// Rebuilding the adapter on every edit lets terms saved by onClick show up without
		// reopening the screen.
		initAutoCompleteTextView();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// str keeps the last trimmed text so that the next onClick can add it to the history.
		str = actv.getText().toString().trim();
		if (str.length() > 0) {
			delete.setVisibility(View.VISIBLE);
			// The go button appears only for text that isURL accepts. The points and book icons
			// switch to search versions while any text is present.
			if (isURL(str)) {
				go.setVisibility(View.VISIBLE);
			} else {
				go.setVisibility(View.GONE);
			}
			iconJifen.setImageResource(R.drawable.ic_jifen_search);
			iconBook.setImageResource(R.drawable.ic_book_search);
			search.setVisibility(View.GONE);
		} else {
			iconJifen.setImageResource(R.drawable.ic_jifen_normal);
			iconBook.setImageResource(R.drawable.ic_book_normal);
			delete.setVisibility(View.GONE);
			go.setVisibility(View.GONE);
			search.setVisibility(View.VISIBLE);
		}
	}
}
