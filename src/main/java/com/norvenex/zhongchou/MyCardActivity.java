/*
 * Shows the user's card as an image and lets the user switch to an edit form whose fields are
 * loaded from the card endpoint and saved back to it. Entering edit mode sends a GET tagged with
 * flag 1. Pressing the button again collects the fields and sends a PUT tagged with flag 2. Both
 * replies arrive in onSuccessResult, which decodes them and branches on the flag. The isEdit field
 * decides what the edit button and back() do, and a successful save removes the card image from
 * both caches before loading it again.
 */
package com.norvenex.zhongchou;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.norvenex.zhongchou.cache.DiskLruCacheUtils;
import com.norvenex.zhongchou.entity.CardInfo;
import com.norvenex.zhongchou.entity.CardResult;
import com.norvenex.zhongchou.entity.Result;
import com.norvenex.zhongchou.entity.URLs;
import com.norvenex.zhongchou.lazylist.ImageLoader;
import com.norvenex.zhongchou.utils.AnimUtils;
import com.norvenex.zhongchou.utils.Base64;
import com.norvenex.zhongchou.utils.LruCacheUtils;
import com.norvenex.zhongchou.utils.MyConstans;
import com.norvenex.zhongchou.utils.MyRequestCallBack;
import com.norvenex.zhongchou.utils.StringUtils;
import com.norvenex.zhongchou.utils.Tools;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Map;

public class MyCardActivity extends BaseActivity {

	private LinearLayout back;
	private FrameLayout infoLayout;
	private LinearLayout imgLayout;
	private LinearLayout edit;
	private TextView tv_edit;
	private EditText et_name;
	private EditText et_email;
	private EditText et_mobile;
	private EditText et_tel;
	private EditText et_host;
	private EditText et_org;
	private EditText et_addr;
	private EditText et_note;
	private EditText et_title;
	private TextView tv_toptitle;

	private CircleImageView userPhoto;
	private ImageView mycardImg;
	/**
	 * Card image address built with the request parameters; it is both the URL that gets loaded
	 * and the key removed from the memory and disk caches after a save.
	 */
	private String imagUrl;
	private ImageLoader loader;

	/**
	 * True while the form is showing: the edit button then sends the fields instead of opening the
	 * form, and back() returns to the image instead of finishing.
	 */
	private boolean isEdit = false;
	
	/**
	 * Application-wide caches, held here so the saved card's image can be removed by URL.
	 */
	LruCacheUtils memoryCache;
	DiskLruCacheUtils diskLruCache;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycard);

		loader = new ImageLoader(this);

		imagUrl = Tools.getParamsStrUrl(URLs.WECARD_IMG, this);
		memoryCache = MyApplication.getMemoryCache();
		diskLruCache = MyApplication.getDiskLruCache();
		initView();
	}

	private void initView() {
		back = (LinearLayout) findViewById(R.id.layout_ib_back);

		imgLayout = (LinearLayout) findViewById(R.id.mycard_imag_layout);
		mycardImg = (ImageView) findViewById(R.id.mycard_img);

		infoLayout = (FrameLayout) findViewById(R.id.mycard_edit_layout);
		edit = (LinearLayout) findViewById(R.id.layout_edit);
		tv_edit = (TextView) findViewById(R.id.mycard_tv_edit);
		tv_toptitle = (TextView) findViewById(R.id.topbar_title);

		et_name = (EditText) findViewById(R.id.mycard_tv_name);
		et_email = (EditText) findViewById(R.id.mycard_tv_email);
		et_mobile = (EditText) findViewById(R.id.mycard_tv_mobile);
		et_tel = (EditText) findViewById(R.id.mycard_tv_tel);
		et_host = (EditText) findViewById(R.id.mycard_tv_host);
		et_org = (EditText) findViewById(R.id.mycard_tv_org);
		et_addr = (EditText) findViewById(R.id.mycard_tv_addr);
		et_note = (EditText) findViewById(R.id.mycard_tv_note);
		et_title = (EditText) findViewById(R.id.mycard_tv_title);

		userPhoto = (CircleImageView) findViewById(R.id.mycard_userphoto);

		back.setOnClickListener(listener);
		edit.setOnClickListener(listener);

		// Loads the card image scaled to 250 by 250 as soon as the views are found.
		loader.DisplayImage(imagUrl, mycardImg, 250, 250, false);
		
	}


	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Fetches the card's text fields, not an image: a GET with no extra parameters to the card
	 * endpoint. The reply comes back in onSuccessResult under flag 1 and fills the form through
	 * initData.
	 */
	private void loadCardImg() {

		Map<String, String> params = new HashMap<String, String>();
		RequestParams rp = Tools.getParamsQueryNew(params, this);
		MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.GET, URLs.WECARD_URL, rp, new MyRequestCallBack(this, 1, true));

	}

	/**
	 * Sends all nine fields as a PUT to the same endpoint as the fetch. Flag 2 routes the reply to
	 * the branch that leaves edit mode and refreshes the image. The click handler passes empty
	 * strings, not null, for blank boxes.
	 */
	private void updateCardInfo(CardInfo info) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("name", info.Name);
		params.put("email", info.Email);
		params.put("tel", info.Tel);
		params.put("mobile", info.Mobile);
		params.put("addr", info.Addr);
		params.put("org", info.Org);
		params.put("title", info.Title);
		params.put("note", info.Note);
		params.put("host", info.Host);
		RequestParams rp = Tools.getParamsQueryNew(params, this);

		MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.PUT, URLs.WECARD_URL, rp, new MyRequestCallBack(this, 2, true));

	}

	private View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.layout_ib_back:
				back();
				break;
			case R.id.layout_edit:
				// If the login check returns true, the click ends here, so neither the edit state
				// nor any request changes.
				if (AnimUtils.startActivityLogin(MyCardActivity.this)) {
					return;
				}
				// Second press while editing: each box is copied, and an empty box becomes an
				// empty string, so a cleared email box sends email as "".
				if (isEdit) {
					CardInfo info = new CardInfo();

					if (!TextUtils.isEmpty(et_name.getText())) {
						info.Name = et_name.getText().toString();
					} else {
						info.Name = "";
					}
					if (!TextUtils.isEmpty(et_mobile.getText())) {
						info.Mobile = et_mobile.getText().toString();
					} else {
						info.Mobile = "";
					}
					if (!TextUtils.isEmpty(et_tel.getText())) {
						info.Tel = et_tel.getText().toString();
					} else {
						info.Tel = "";
					}
					if (!TextUtils.isEmpty(et_email.getText())) {
						info.Email = et_email.getText().toString();
					} else {
						info.Email = "";
					}
					if (!TextUtils.isEmpty(et_org.getText())) {
						info.Org = et_org.getText().toString();
					} else {
						info.Org = "";
					}
					if (!TextUtils.isEmpty(et_addr.getText())) {
						info.Addr = et_addr.getText().toString();
					} else {
						info.Addr = "";
					}
					if (!TextUtils.isEmpty(et_title.getText())) {
						info.Title = et_title.getText().toString();
					} else {
						info.Title = "";
					}
					if (!TextUtils.isEmpty(et_note.getText())) {
						info.Note = et_note.getText().toString();
					} else {
						info.Note = "";
					}
					if (!TextUtils.isEmpty(et_host.getText())) {
						info.Host = et_host.getText().toString();
					} else {
						info.Host = "";
					}

					// isEdit stays true here; only a successful flag 2 reply leaves edit mode, so
					// a failed save keeps the form open.
					updateCardInfo(info);

				} else {
					// First press: show the form, relabel the title and the button, then fetch the
					// current values to fill it.
					isEdit = true;
					imgLayout.setVisibility(View.GONE);
					infoLayout.setVisibility(View.VISIBLE);
					tv_toptitle.setText("编辑名片");
					tv_edit.setText("完成");
					loadCardImg();
				}
				break;
			}
		}
	};

	@Override
	public void onBackPressed() {
		back();
	}

	/**
	 * Shared by the back bar and the hardware back key. While editing, it leaves edit mode without
	 * sending the fields; otherwise it closes the activity.
	 */
	private void back() {
		if (isEdit) {
			isEdit = false;
			infoLayout.setVisibility(View.GONE);
			imgLayout.setVisibility(View.VISIBLE);
			tv_toptitle.setText("我的名片");
			tv_edit.setText("编辑");
		} else {
			finish();
		}
	}

	@Override
	public void onSuccessResult(String response, int flag) {
		super.onSuccessResult(response, flag);
		String str = response;
		// Replies are Base64-decoded and then passed with the session token through
		// Tools.getString; both branches below parse that text.
		str = Tools.getString(MyApplication.getToken(), Base64.decode(str));
		Log.d("demo test", "MyCardActivity flag = " + flag);
		Log.d("demo test", "MyCardActivity str = " + str);
		// The flag matches the number given to MyRequestCallBack in loadCardImg (1) and
		// updateCardInfo (2).
		switch (flag) {
		case 1:
			CardResult result = CardResult.parseToT(str, CardResult.class);
			// The form is filled only when the result is non-null, its code is 0 and its data is
			// non-null; otherwise the boxes stay as they were.
			if (MyConstans.objectNotNull(result) && result.getCode() == 0) {
				CardInfo u = result.data;
				if (MyConstans.objectNotNull(u)) {
					initData(u);
				}
			}
			break;
		case 2:
			Result result2 = Result.parseToT(str, Result.class);
			if (MyConstans.objectNotNull(result2) && result2.getCode() == 0) {

				isEdit = false;
				infoLayout.setVisibility(View.GONE);
				imgLayout.setVisibility(View.VISIBLE);
				tv_toptitle.setText("我的名片");
				tv_edit.setText("编辑");
				// Removing the URL from both caches first makes the following DisplayImage fetch
				// the image again instead of showing the copy cached before the save.
				memoryCache.removeImageCache(imagUrl);
				diskLruCache.removeKey(imagUrl);
				
				loader.DisplayImage(imagUrl, mycardImg, 250, 250, false);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Loads the avatar from a path derived from the user id. Then it puts each field's text in its
	 * box with the cursor at the end, so a 5-character name gets selection 5.
	 */
	private void initData(CardInfo u) {
		String imgUrl = URLs.IMG_TOUXIANG + StringUtils.getUserPhotoAddress((u.Userid));
		loader.DisplayImage(imgUrl, userPhoto, 0, 0, false);

		et_name.setText(u.Name);
		et_name.setSelection(u.Name.length());
		et_email.setText(u.Email);
		et_email.setSelection(u.Email.length());
		et_mobile.setText(u.Mobile);
		et_mobile.setSelection(u.Mobile.length());
		et_tel.setText(u.Tel);
		et_tel.setSelection(u.Tel.length());
		et_host.setText(u.Host);
		et_host.setSelection(u.Host.length());
		et_org.setText(u.Org);
		et_org.setSelection(u.Org.length());
		et_addr.setText(u.Addr);
		et_addr.setSelection(u.Addr.length());
		et_note.setText(u.Note);
		et_note.setSelection(u.Note.length());
		et_title.setText(u.Title);
		et_title.setSelection(u.Title.length());

	}

	@Override
	public void onFaileResult(String response, int flag) {
		super.onFaileResult(response, flag);
		String str = response;
		// Failure replies are decoded the same way, but isEdit and the views are left as they are,
		// so an edit in progress stays open.
		str = Tools.getString(MyApplication.getToken(), Base64.decode(str));
	}
}
