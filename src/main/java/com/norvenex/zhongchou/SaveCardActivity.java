/*
 * Shows a contact card received as the "vcard_info" intent string, lets the user save it into the
 * device contacts, and lets the user follow, unfollow or remove the card's owner as a friend.
 * onCreate parses the string on a worker thread. praseVcard fills cardInfo and posts message 0,
 * and the handler then fills the views on the main thread and sends the relationship query. Server
 * replies reach onSuccessResult under request codes 3 to 6, which set isRet and the button label
 * that the next add_friend click dispatches on. Saving runs insert on another thread and reports
 * back through message 1.
 */
package com.norvenex.zhongchou;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tencent.android.talk.IMCloudCallback;
import com.tencent.android.talk.IMCloudManager;
import com.telrodex.util.UIHelper;
import com.norvenex.zhongchou.entity.CardInfo;
import com.norvenex.zhongchou.entity.Collect;
import com.norvenex.zhongchou.entity.CollectResult;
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

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

public class SaveCardActivity extends BaseActivity {

	/**
	 * Wrapper rows for each card field; initData hides a wrapper when its field is empty, so only
	 * filled fields are shown.
	 */
	private LinearLayout name_layout, tel_layout, mobile_layout, addr_layout,
			org_layout, email_layout, host_layout, title_layout, note_layout;

	/**
	 * Avatar URL built in initData and used by insert as the key into memoryCache, so it stays
	 * null until the card has been shown.
	 */
	String imgUrl;

	private TextView tv_name, tv_tel, tv_mobile, tv_email, tv_org, tv_addr,
			tv_host, tv_title, tv_note;

	private CircleImageView userPhoto;

	/**
	 * Written by praseVcard on the worker thread, then read on the main thread after message 0 and
	 * by insert; it is null until parsing finishes, which is why the photo click checks it.
	 */
	private CardInfo cardInfo;

	private LinearLayout back;

	private Button saveBtn, addFriend;

	private FrameLayout addFriendLayout;

	private ImageLoader loader;

	/**
	 * 获取vcard 字符串数据
	 */
	private String vcardstr = "";

	/**
	 * 缓存器
	 */
	LruCacheUtils memoryCache;

	/**
	 * Relationship state from the server: 0 means no usable answer, 1 friend (click removes the
	 * friend), 2 following (click unfollows), 3 neither (click follows); each successful action
	 * updates it so the next click sends the opposite request.
	 */
	private int isRet = 0;

	/**
	 * Becomes true once the relationship query (code 3) has answered, whether or not it succeeded;
	 * until then an add_friend click only shows a toast.
	 */
	private boolean isCanAdd = false;

	/**
	 * Created in a field initializer without a Looper, so it binds to the thread that builds the
	 * activity, the main thread; worker threads post here so view work runs on the UI thread.
	 * Message 0 means parsing is done, message 1 means saving finished with a Boolean in obj.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				initData(cardInfo);
				// loadConcernData reads cardInfo.Userid, so it may only run after parsing has set
				// cardInfo.
				loadConcernData();
				break;
			case 1:
				cancelProgressDialog();
				// obj holds the Boolean that insert returned, posted from the save thread.
				boolean flag = (Boolean) msg.obj;
				if (flag) {
					UIHelper.ToastMessage(SaveCardActivity.this, "\u4fdd\u5b58\u6210\u529f");
					// Only a successful save closes the screen; after a failure the activity stays
					// open so the user can press save again.
					finish();
				} else {
					UIHelper.ToastMessage(SaveCardActivity.this, "\u4fdd\u5b58\u5931\u8d25");
				}
				break;
			default:
				break;
			}
		};
	};

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layout_ib_back:
				finish();
				break;
			case R.id.save_card_btn:
				showProgressDialog("\u6b63\u5728\u4fdd\u5b58, \u8bf7\u7a0d\u5019\u3002");
				// insert makes several ContentResolver writes, so it runs off the UI thread; its
				// result comes back as message 1, which also dismisses this progress dialog.
				new Thread(new Runnable() {

					@Override
					public void run() {
						boolean flag = insert(cardInfo);
						handler.obtainMessage(1, flag).sendToTarget();
					}
				}).start();
				break;
			case R.id.save_userphoto:
				if (cardInfo != null) {
					Intent intent;
					// The user's own card opens their own profile page; any other card opens the
					// guest page with the owner's userid as an extra.
					if (MyApplication.getId().equalsIgnoreCase(cardInfo.Userid)) {
						intent = new Intent(SaveCardActivity.this,
								UserDetailActivity.class);
					} else {
						intent = new Intent(SaveCardActivity.this,
								GuestUserDetailActivity.class);
						intent.putExtra("userid", cardInfo.Userid);
					}
					startActivity(intent);
				}
				break;
			case R.id.add_friend:
				if (isCanAdd) {
					// isRet picks the request, and the request code given to MyRequestCallBack (6,
					// 5 or 4) picks the matching branch in onSuccessResult.
					switch (isRet) {
					case 0:
						UIHelper.ToastMessage(SaveCardActivity.this, "\u64cd\u4f5c\u5931\u8d25");
						break;
					case 1:
						// 删除好友
						Map<String, String> params = new HashMap<String, String>();
						params.put("userid", MyApplication.getId());
						// Removing a friend identifies the other user as contactid, while
						// following and unfollowing use listenUserid.
						params.put("contactid", cardInfo.Userid);
						com.lidroid.xutils.http.RequestParams rp = Tools
								.getParamsQueryNew(params,
										SaveCardActivity.this);
						MyApplication.getHttpUtilsInstance().send(
								HttpRequest.HttpMethod.DELETE, URLs.GET_FRIEND_LIST, rp,
								new MyRequestCallBack(SaveCardActivity.this,
										6, true));
						break;
					case 2:
						// 取消关注
						Map<String, String> params1 = new HashMap<String, String>();
						params1.put("userid", MyApplication.getId());
						params1.put("listenUserid", cardInfo.Userid);
						com.lidroid.xutils.http.RequestParams rp1 = Tools
								.getParamsQueryNew(params1,
										SaveCardActivity.this);
						MyApplication.getHttpUtilsInstance().send(
								HttpRequest.HttpMethod.DELETE, URLs.GET_CONCERN, rp1,
								new MyRequestCallBack(SaveCardActivity.this, 5,
										true));
						break;
					case 3:
						// 关注
						Map<String, String> params2 = new HashMap<String, String>();
						params2.put("userid", MyApplication.getId());
						params2.put("listenUserid", cardInfo.Userid);
						com.lidroid.xutils.http.RequestParams rp2 = Tools
								.getParamsQueryNew(params2,
										SaveCardActivity.this);
						MyApplication.getHttpUtilsInstance().send(
								HttpRequest.HttpMethod.POST, URLs.GET_CONCERN, rp2,
								new MyRequestCallBack(SaveCardActivity.this, 4,
										true));
						break;
					}
				} else {
					UIHelper.ToastMessage(SaveCardActivity.this, "\u6b63\u5728\u521d\u59cb\u5316\u6570\u636e\uff0c\u8bf7\u7a0d\u540e\u518d\u70b9\u51fb\u6b64\u6309\u94ae");
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_savecard);
		loader = new ImageLoader(this);
		vcardstr = getIntent().getStringExtra("vcard_info");
		memoryCache = MyApplication.getMemoryCache();
		Log.d("vcard test", "vcard str = " + vcardstr);
		initview();
		new Thread(new Runnable() {
			@Override
			public void run() {
				praseVcard(vcardstr);
			}
		}).start();
	}

	/**
	 * 初始化控件
	 */
	private void initview() {
		back = (LinearLayout) findViewById(R.id.layout_ib_back);
		addFriendLayout = (FrameLayout) findViewById(R.id.add_friend_layout);
		name_layout = (LinearLayout) findViewById(R.id.save_name_layout);
		email_layout = (LinearLayout) findViewById(R.id.save_email_layout);
		mobile_layout = (LinearLayout) findViewById(R.id.save_mobile_layout);
		tel_layout = (LinearLayout) findViewById(R.id.save_tel_layout);
		org_layout = (LinearLayout) findViewById(R.id.save_org_layout);
		addr_layout = (LinearLayout) findViewById(R.id.save_addr_layout);
		title_layout = (LinearLayout) findViewById(R.id.save_title_layout);
		host_layout = (LinearLayout) findViewById(R.id.save_host_layout);
		note_layout = (LinearLayout) findViewById(R.id.save_note_layout);
		tv_name = (TextView) findViewById(R.id.save_tv_name);
		tv_email = (TextView) findViewById(R.id.save_tv_email);
		tv_mobile = (TextView) findViewById(R.id.save_tv_mobile);
		tv_tel = (TextView) findViewById(R.id.save_tv_tel);
		tv_host = (TextView) findViewById(R.id.save_tv_host);
		tv_org = (TextView) findViewById(R.id.save_tv_org);
		tv_addr = (TextView) findViewById(R.id.save_tv_addr);
		tv_note = (TextView) findViewById(R.id.save_tv_note);
		tv_title = (TextView) findViewById(R.id.save_tv_title);
		userPhoto = (CircleImageView) findViewById(R.id.save_userphoto);
		saveBtn = (Button) findViewById(R.id.save_card_btn);
		addFriend = (Button) findViewById(R.id.add_friend);
		// The follow/friend button is shown and given a listener only when
		// AnimUtils.startActivityLogin returns false; otherwise it stays hidden and cannot be
		// clicked.
		if (!AnimUtils.startActivityLogin(this)) {
			addFriendLayout.setVisibility(View.VISIBLE);
			addFriend.setOnClickListener(listener);
		}
		back.setOnClickListener(listener);
		saveBtn.setOnClickListener(listener);
		userPhoto.setOnClickListener(listener);
	}

	/**
	 * Asks the server with GET for the relationship between the current user (userid) and the card
	 * owner (listenUserid); the reply returns to onSuccessResult as request code 3.
	 */
	private void loadConcernData() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", MyApplication.getId());
		params.put("listenUserid", cardInfo.Userid);

		com.lidroid.xutils.http.RequestParams rp = Tools.getParamsQueryNew(
				params, this);

		MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.GET,
				URLs.GET_ISCONCERN, rp,
				new MyRequestCallBack(this, 3, true));
	}

	@Override
	public void onSuccessResult(String content, int requestCode) {
		super.onSuccessResult(content, requestCode);
		// Every reply is Base64-decoded and then passed with the app token through
		// Tools.getString; all branches parse the resulting json.
		String json = Tools.getString(MyApplication.getToken(),
				Base64.decode(content));
		switch (requestCode) {
		case 3:
			CollectResult cr = CollectResult.parseToT(json, CollectResult.class);
			// Set before the result is checked, so the button becomes usable even when the query
			// fails, in which case isRet 0 makes the click show a failure toast.
			isCanAdd = true;
			if (MyConstans.objectNotNull(cr) && cr.getCode() == 0) {
				Collect collect = cr.getData();
				// When the code is 0 but no data came back, isRet keeps its earlier value, which
				// is 0 on the first query.
				if (MyConstans.objectNotNull(collect)) {
					// Friend status is checked first: a reply with both contact and listen true
					// gives isRet 1, not 2.
					if (collect.contact) {
						isRet = 1;
						addFriend.setText("\u5220\u9664\u597d\u53cb");
					} else if (collect.listen) {
						isRet = 2;
						addFriend.setText("\u53d6\u6d88\u5173\u6ce8");
					} else {
						isRet = 3;
						addFriend.setText("\u5173\u6ce8\u6b64\u7528\u6237");
					}
				}
			} else {
				isRet = 0;
				if (cr != null) {
					UIHelper.ToastMessage(SaveCardActivity.this, cr.getMsg());
				}
			}
			break;
		case 4:
			// 关注
			Result result = Result.parseToT(json, Result.class);
			if (result.getCode() == 0) {
				// After a successful follow, an IM message goes to the followed user, and the
				// shared concernRfresh flag is raised, as in case 5.
				sendConcernMessage(cardInfo.Userid);
				UIHelper.ToastMessage(SaveCardActivity.this, "\u5df2\u6210\u529f\u5173\u6ce8");
				addFriend.setText("\u53d6\u6d88\u5173\u6ce8");
				isRet = 2;
				MyApplication.concernRfresh = true;
			} else {
				if (result != null) {
					UIHelper.ToastMessage(SaveCardActivity.this,
							result.getMsg());
				}
			}
			break;
		case 5:
			// 取消关注
			Result resultC = Result.parseToT(json, Result.class);
			if (resultC.getCode() == 0) {
				UIHelper.ToastMessage(SaveCardActivity.this, "\u5df2\u53d6\u6d88\u5173\u6ce8");
				addFriend.setText("\u5173\u6ce8\u6b64\u7528\u6237");
				isRet = 3;
				MyApplication.concernRfresh = true;
			} else {
				if (resultC != null) {
					UIHelper.ToastMessage(SaveCardActivity.this,
							resultC.getMsg());
				}
			}
			break;
		case 6:
			Result resultD = Result.parseToT(json, Result.class);
			if (resultD.getCode() == 0) {
				// 删除好友成功
				UIHelper.ToastMessage(SaveCardActivity.this, "\u5df2\u5220\u9664\u8be5\u597d\u53cb");
				// Removing a friend moves the state to 3, so the next click follows the user
				// again; unlike cases 4 and 5, this branch does not raise concernRfresh.
				isRet = 3;
				addFriend.setText("\u5173\u6ce8\u6b64\u7528\u6237");
			} else {
				if (resultD != null) {
					UIHelper.ToastMessage(SaveCardActivity.this,
							resultD.getMsg());
				}
			}
			break;
		}
	}

	/**
	 * 解析vcard字符串
	 * 
	 * @param vcard
	 */
	private void praseVcard(String vcard) {
		// Each line is read as one "KEY:value" field, with the key matched exactly; lines with any
		// other key are ignored, and a key that appears twice keeps its last value.
		String[] lines = vcard.split("\n");
		CardInfo info;
		// A string made only of newlines splits into an empty array, so nothing is parsed and
		// message 0 is never sent.
		if (lines.length > 0) {
			info = new CardInfo();
		} else {
			return;
		}
		for (String line : lines) {
			// 只按第一个冒号拆分，值里可能含有冒号（如URL）
			String[] parts = line.split(":", 2);
			if (parts[0].equals("USERID")) {
				info.Userid = parts[1];
			} else if (parts[0].equals("N")) {
				info.Name = parts[1];
			} else if (parts[0].equals("EMAIL")) {
				info.Email = parts[1];
			} else if (parts[0].equals("TEL")) {
				info.Tel = parts[1];
			} else if (parts[0].equals("TEL;CELL")) {
				info.Mobile = parts[1];
			} else if (parts[0].equals("ADR")) {
				info.Addr = parts[1];
			} else if (parts[0].equals("ORG")) {
				info.Org = parts[1];
			} else if (parts[0].equals("TITLE")) {
				info.Title = parts[1];
			} else if (parts[0].equals("NOTE")) {
				info.Note = parts[1];
			} else if (parts[0].equals("URL")) {
				info.Host = parts[1];
			}
		}
		// The result is published to the field only after every line is parsed, and then message 0
		// hands control to the main thread.
		cardInfo = info;

		handler.sendEmptyMessage(0);
	}

	/**
	 * 把对象存进通讯录
	 */
	public boolean insert(CardInfo cardinfo) {
		// Creates one empty raw contact, then adds one Data row tied to its id for each non-empty
		// field, each row naming its kind through MIMETYPE. It returns false for null input or
		// when any step throws; rows inserted before the exception remain in the contacts store.
		ContentValues values;
		if (cardinfo != null) {
			try {

				// Inserting empty values creates the raw contact with no account columns set;
				// ContentUris.parseId then reads the new row id from the end of the returned Uri.
				values = new ContentValues();
				// 获取ContactsContract.RawContacts的Uri
				Uri rawContactUri = getContentResolver().insert(
						RawContacts.CONTENT_URI, values);
				// 根据返回的Uri获取rawContactId
				long rawContactId = ContentUris.parseId(rawContactUri);
				if (!TextUtils.isEmpty(cardinfo.Name)) {
					// The same ContentValues is reused for every row, so clearing it drops the
					// previous row's columns; without this, for example, Phone.NUMBER would be
					// carried into the email row.
					values.clear();

					values.put(StructuredName.RAW_CONTACT_ID, rawContactId);

					values.put(Data.MIMETYPE,
							StructuredName.CONTENT_ITEM_TYPE);
					// 添加名字
					values.put(StructuredName.GIVEN_NAME, cardinfo.Name);

					// 向Data表中添加姓名
					getContentResolver().insert(
							ContactsContract.Data.CONTENT_URI, values);
				}

				if (!TextUtils.isEmpty(cardinfo.Mobile)) {

					values.clear();

					values.put(Phone.RAW_CONTACT_ID, rawContactId);

					values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);

					// 添加移动电话
					values.put(Phone.NUMBER, cardinfo.Mobile);
					// 设置移动电话这个Phone的类型，如果没有这一句，插入的数据类型会是其他类型
					// （这里可以改成其他类型数据试试）
					values.put(Phone.TYPE, Phone.TYPE_MOBILE);

					// 向Data表中添加电话号码
					getContentResolver().insert(
							ContactsContract.Data.CONTENT_URI, values);
				}
				// Tel is stored as TYPE_HOME and Mobile as TYPE_MOBILE, so a card with both
				// numbers gives two phone rows.
				if (!TextUtils.isEmpty(cardinfo.Tel)) {

					values.clear();

					values.put(Phone.RAW_CONTACT_ID, rawContactId);

					values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);

					// 添加电话
					values.put(Phone.NUMBER, cardinfo.Tel);
					// 设置这个Phone的类型，如果没有这一句，插入的数据类型会是其他类型
					values.put(Phone.TYPE, Phone.TYPE_HOME);

					// 向Data表中添加电话号码
					getContentResolver().insert(
							ContactsContract.Data.CONTENT_URI, values);
				}
				if (!TextUtils.isEmpty(cardinfo.Email)) {
					values.clear();
					values.put(Email.RAW_CONTACT_ID, rawContactId);
					values.put(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
					// 添加Email
					values.put(Email.DATA, cardinfo.Email);

					// 设置Email这个Email的类型，如果没有这一句，插入的数据类型会是其他类型
					values.put(Email.TYPE, Email.TYPE_WORK);

					// 向Data表中添加Email
					getContentResolver().insert(
							ContactsContract.Data.CONTENT_URI, values);
				}
				if (!TextUtils.isEmpty(cardinfo.Org)) {
					values.clear();
					values.put(Organization.RAW_CONTACT_ID, rawContactId);
					values.put(Organization.COMPANY, cardinfo.Org);
					values.put(Organization.TYPE,
							Organization.TYPE_WORK);
					values.put(
							android.provider.ContactsContract.Data.MIMETYPE,
							Organization.CONTENT_ITEM_TYPE);
					getContentResolver().insert(
							ContactsContract.Data.CONTENT_URI, values);
				}
				// Title gets its own Organization row separate from the company row, so a card
				// with both ORG and TITLE yields two organization rows.
				if (!TextUtils.isEmpty(cardinfo.Title)) {
					values.clear();
					values.put(Organization.RAW_CONTACT_ID, rawContactId);
					values.put(Organization.TITLE, cardinfo.Title);
					values.put(Organization.TYPE, Organization.TYPE_WORK);
					values.put(
							android.provider.ContactsContract.Data.MIMETYPE,
							Organization.CONTENT_ITEM_TYPE);
					getContentResolver().insert(
							ContactsContract.Data.CONTENT_URI, values);
				}
				if (!TextUtils.isEmpty(cardinfo.Addr)) {
					values.clear();
					values.put(StructuredPostal.RAW_CONTACT_ID, rawContactId);
					values.put(StructuredPostal.FORMATTED_ADDRESS, cardinfo.Addr);
					values.put(StructuredPostal.TYPE, StructuredPostal.TYPE_WORK);
					values.put(
							android.provider.ContactsContract.Data.MIMETYPE,
							StructuredPostal.CONTENT_ITEM_TYPE);
					getContentResolver().insert(
							ContactsContract.Data.CONTENT_URI, values);
				}
				if (!TextUtils.isEmpty(cardinfo.Note)) {
					values.clear();
					values.put(Note.RAW_CONTACT_ID, rawContactId);
					values.put(Note.NOTE, cardinfo.Note);
					values.put(
							android.provider.ContactsContract.Data.MIMETYPE,
							Note.CONTENT_ITEM_TYPE);
					getContentResolver().insert(
							ContactsContract.Data.CONTENT_URI, values);
				}

				if (!TextUtils.isEmpty(cardinfo.Host)) {
					values.clear();
					values.put(Website.RAW_CONTACT_ID, rawContactId);
					values.put(Website.URL, cardinfo.Host);
					values.put(Website.TYPE, Website.TYPE_HOMEPAGE);
					values.put(
							android.provider.ContactsContract.Data.MIMETYPE,
							Website.CONTENT_ITEM_TYPE);
					getContentResolver().insert(
							ContactsContract.Data.CONTENT_URI, values);
				}
				// 得到头像bitmap
				Bitmap bitmap = memoryCache.get(imgUrl);
				// When memoryCache holds no bitmap under imgUrl, the contact is kept without a
				// photo and the save still counts as a success.
				if (bitmap == null) {
					return true;
				}
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				// PNG is lossless, so the quality value 100 has no effect; the encoded bytes go
				// into the Photo.PHOTO column.
				bitmap.compress(CompressFormat.PNG, 100, os);
				byte[] avatar = os.toByteArray();
				// 向ContactsContract.Data表插入头像信息
				values.clear();
				values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
				// This literal is the MIME type of Photo.CONTENT_ITEM_TYPE, the Data kind for a
				// contact photo.
				values.put(ContactsContract.Data.MIMETYPE,
						"vnd.android.cursor.item/photo");
				values.put(ContactsContract.CommonDataKinds.Photo.PHOTO,
						avatar);
				getContentResolver().insert(
						ContactsContract.Data.CONTENT_URI, values);
				return true;
			} catch (Exception ex) {

			}
		}
		return false;
	}

	/**
	 * 初始化Ui数据
	 */
	private void initData(CardInfo info) {
		// The avatar URL is URLs.IMG_TOUXIANG plus the path that StringUtils derives from the
		// card's Userid; keeping it in imgUrl lets insert find the same bitmap in memoryCache.
		// Each field below sets its text when non-empty and otherwise hides its wrapper row.
		imgUrl = URLs.IMG_TOUXIANG + StringUtils.getUserPhotoAddress(info.Userid);
		loader.DisplayImage(imgUrl, userPhoto, 0, 0, false);
		if (!TextUtils.isEmpty(info.Name)) {
			tv_name.setText(info.Name);
		} else {
			name_layout.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(info.Mobile)) {
			tv_mobile.setText(info.Mobile);
		} else {
			mobile_layout.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(info.Tel)) {
			tv_tel.setText(info.Tel);
		} else {
			tel_layout.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(info.Email)) {
			tv_email.setText(info.Email);
		} else {
			email_layout.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(info.Org)) {
			tv_org.setText(info.Org);
		} else {
			org_layout.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(info.Addr)) {
			tv_addr.setText(info.Addr);
		} else {
			addr_layout.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(info.Title)) {
			tv_title.setText(info.Title);
		} else {
			title_layout.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(info.Host)) {
			tv_host.setText(info.Host);
		} else {
			host_layout.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(info.Note)) {
			tv_note.setText(info.Note);
		} else {
			note_layout.setVisibility(View.GONE);
		}

	}

	/**
	 * This override and the lifecycle overrides after it only call the superclass and add no
	 * behavior.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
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
	 * 发送关注消息
	 * 
	 * @param userId
	 */
	public void sendConcernMessage(String userId) {
		// Sends the followed user an IM text made of the current user's nickname plus a fixed
		// message, with userId trimmed first; both callbacks are empty, so the delivery result is
		// ignored, and any exception is only printed.
		try {
			IMCloudManager.sendMsgToUserId(this.getApplicationContext(),
					userId.trim(), (MyApplication.userInfo.nickname
							+ "\u5173\u6ce8\u4e86\u4f60\uff0c\u76f8\u4e92\u5173\u6ce8\u6210\u4e3a\u597d\u53cb\uff0c\u53ef\u8ba2\u9605\u5bf9\u65b9\u7559\u8a00\u3002").toString(),
					new IMCloudCallback() {

						@Override
						public void onSuccess(Object arg0, int arg1) {
						}

						@Override
						public void onFail(Object arg0, int arg1, String arg2) {
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
