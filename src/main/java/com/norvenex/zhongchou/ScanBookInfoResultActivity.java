/*
 * Shows one book, either found by an ISBN scan or passed in for editing, and lets the user set
 * sale price, deposit and daily rent, then publish, update or delete their copy on the server.
 * onCreate first requests the user's profile. Only when that reply arrives are the personal or
 * enterprise rent defaults set and, if no Book came in the intent, the ISBN lookup sent. Every
 * request goes through MyRequestCallBack with an integer flag, and onSuccessResult and
 * onFaileResult switch on that flag. After a successful publish or update, a cover photo taken or
 * picked earlier is uploaded and its URL attached to the copy; only then does the activity finish
 * with RESULT_OK.
 */
package com.norvenex.zhongchou;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.telrodex.util.BitmapUtil;
import com.telrodex.util.SharedPreferencesUtils;
import com.telrodex.util.UIHelper;
import com.norvenex.zhongchou.entity.AddResult;
import com.norvenex.zhongchou.entity.Book;
import com.norvenex.zhongchou.entity.BookScanResult;
import com.norvenex.zhongchou.entity.ImageUrlResult;
import com.norvenex.zhongchou.entity.Result;
import com.norvenex.zhongchou.entity.URLs;
import com.norvenex.zhongchou.entity.UserInfo;
import com.norvenex.zhongchou.entity.UserInfoResult;
import com.norvenex.zhongchou.lazylist.ImageLoader;
import com.norvenex.zhongchou.utils.AnimUtils;
import com.norvenex.zhongchou.utils.Base64;
import com.norvenex.zhongchou.utils.DialogUtils;
import com.norvenex.zhongchou.utils.MyConstans;
import com.norvenex.zhongchou.utils.MyRequestCallBack;
import com.norvenex.zhongchou.utils.StringUtils;
import com.norvenex.zhongchou.utils.Tools;
import com.norvenex.zhongchou.utils.UploadImgUtil;
import com.norvenex.zhongchou.views.SelectNumberPopupWindow;
import com.norvenex.zhongchou.views.SelectPicPopupWindow;
import com.zijunlin.Zxing.Demo.CaptureActivity;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements OnUploadProcessListener so UploadImgUtil reports the cover upload back through
 * onUploadDone.
 */
public class ScanBookInfoResultActivity extends BaseActivity implements
		UploadImgUtil.OnUploadProcessListener {
	/**
	 * Intent extra key for the scanned code; also used when this activity restarts itself for a
	 * new scan.
	 */
	public static final String SCAN_RESULT = "SCAN_RESULT";
	
	@ViewInject(R.id.layout_ib_back)
	LinearLayout back;
	@ViewInject(R.id.book_name)
	TextView book_name;
	@ViewInject(R.id.book_author)
	TextView author;
	@ViewInject(R.id.book_price)
	TextView book_price;
	@ViewInject(R.id.tv_introduct)
	TextView introduct;
	@ViewInject(R.id.activity_scanresult_update)
	Button update;
	@ViewInject(R.id.activity_scanresult_delete)
	Button delete;
	@ViewInject(R.id.btn_go_online)
	Button pub;
	@ViewInject(R.id.activity_scanresult_enterprisepub)
	LinearLayout enterpriseCheck;
	@ViewInject(R.id.activity_scanresult_personpub)
	LinearLayout personCheck;
	@ViewInject(R.id.et_beizhu)
	EditText explain;
	@ViewInject(R.id.iv_cover)
	ImageView iv_cover;
	@ViewInject(R.id.iv_enterprisepub)
	ImageView iv_enterprisePub;
	@ViewInject(R.id.iv_personpub)
	ImageView iv_personPub;
	@ViewInject(R.id.layout_cover)
	RelativeLayout layout_cover;
	@ViewInject(R.id.layout_zxing)
	RelativeLayout layout_zxing;
	@ViewInject(R.id.activity_scanresult_btnlayout)
	LinearLayout btnLayout;
	@ViewInject(R.id.layout_yajin)
	RelativeLayout layout_deposit;
	@ViewInject(R.id.layout_zujin)
	RelativeLayout layout_rent;
	@ViewInject(R.id.layout_sale)
	RelativeLayout layout_price;
	@ViewInject(R.id.topbar_title)
	TextView topTittle;
	@ViewInject(R.id.tv_yajin)
	TextView tv_deposit;
	@ViewInject(R.id.tv_zujin)
	TextView tv_rent;
	@ViewInject(R.id.tv_sale)
	TextView tv_price;
	@ViewInject(R.id.iv_camera)
	ImageView iv_camera;

	/**
	 * Sale price, deposit and rent are kept as decimal text such as "25.5", sent unchanged as
	 * request parameters and replaced by mHandler when the user picks a new value.
	 */
	private String currentPrice;
	private String currentDeposit;
	private String currentRent;
	SelectNumberPopupWindow numPopupWindow;
	/**
	 * Scanned ISBN from the intent; sent by doSearch and handed on when the server rejects it.
	 */
	String scanResultCode;
	private Book book;
	private ImageLoader loader;

	/**
	 * True when opened to edit an existing copy; it selects the title text and the update/delete
	 * buttons instead of the publish button.
	 */
	private boolean isUpdate = false;
	/**
	 * Server id of the user's copy; given by the intent when editing, replaced by the id returned
	 * from a publish, and needed by update, delete and postBookPhoto.
	 */
	private String bookUserID = "";
	/**
	 * Set true only after the ISBN lookup returns a book; the publish button refuses to act while
	 * it is false.
	 */
	private boolean getedBookInfoFlag = false;
	private UserInfo userInfo = null;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		loader = new ImageLoader(this);
		// Read first because mHandler decodes upload replies with this token.
		token = (String) SharedPreferencesUtils.getParam(this,
				"ACCOUNT_TOKEN", "");
		isUpdate = getIntent().getBooleanExtra("update", false);
		bookUserID = getIntent().getStringExtra("bookuserid");
		// Cover images the user uploaded earlier; when present, the first one is shown instead of
		// the catalogue cover.
		userImages = getIntent().getStringArrayExtra("userimages");
		setContentView(R.layout.activity_scan_result);

		userInfo = MyApplication.userInfo;
		bitBase64 = "";
		// ViewUtils.inject fills the @ViewInject fields, so it must run after setContentView and
		// before any of them, such as topTittle, is used.
		ViewUtils.inject(this);
		if (isUpdate) {
			topTittle.setText("修改图书信息");
		} else {
			topTittle.setText("扫描图书信息");
		}

		scanResultCode = getIntent().getStringExtra(SCAN_RESULT);
		book = (Book) getIntent().getSerializableExtra("book");
		// The profile request is sent whether or not a Book came in; the ISBN lookup waits for its
		// reply under flag 139810.
		loadUserData();
		if (book != null) {
			book_name.setText(book.getTitle());
			// Each author gets a leading space, e.g. ["A","B"] gives " A B".
			String bookAuthors = "";
			String[] authors = book.getAuthor();
			if (authors != null && authors.length > 0) {
				for (String author : authors) {
					bookAuthors += (" " + author);
				}
			}
			author.setText("作者：" + bookAuthors);
			String summary = book.getSummary();
			if (summary == null || summary.equals("")) {
				summary = "无";
			}
			introduct.setText(summary);
			// The price fills both the sale and deposit rows, so the deposit starts equal to the
			// price; Float.toString gives text like "25.5", which the popup handlers pad later.
			Float price = book.getPrice();
			tv_price.setText(price + "元");
			tv_deposit.setText(price + "元");
			currentDeposit = price.toString();
			currentPrice = price.toString();
			
			String[] images = book.getImages();
			String imageUrl = "";
			// The user's own image is preferred, with the user cover host; otherwise the catalogue
			// image with the catalogue host. getImgUrl is asked for size "200". With neither,
			// imageUrl stays empty and only URLs.HOST is loaded.
			if(userImages != null && userImages.length > 0) {
				imageUrl = userImages[0];
				imageUrl = StringUtils.getImgUrl(URLs.BOOK_COVER_HOST_USER + imageUrl, "200");
			} else if (images != null && images.length > 0) {
				imageUrl = images[0];
				Log.d("debug test", "imageUrl = " + imageUrl);
				// The catalogue's placeholder path means there is no real cover, so the user is
				// asked to shoot or pick one; that photo is uploaded after publishing.
				if(imageUrl.equals("/no_book_pic.jpg")) {
					showuploadBookPicDialog();
				}
				imageUrl = StringUtils.getImgUrl(URLs.BOOK_COVER_HOST + imageUrl, "200");
			}
			loader.DisplayImage(URLs.HOST + (imageUrl), iv_cover, 0, 0, false);
			// The remark saved at the last publish or update is offered again here.
			explain.setText((String) SharedPreferencesUtils.getParam(this,
					"REMARKS", ""));
		}
		// Editing shows the update and delete buttons; a new scan shows only the publish button.
		if (isUpdate) {
			pub.setVisibility(View.INVISIBLE);
			btnLayout.setVisibility(View.VISIBLE);
		} else {
			pub.setVisibility(View.VISIBLE);
			btnLayout.setVisibility(View.GONE);
		}

		layout_deposit.setOnClickListener(this);
		layout_rent.setOnClickListener(this);
		layout_price.setOnClickListener(this);
		pub.setOnClickListener(this);
		layout_zxing.setOnClickListener(this);
		back.setOnClickListener(this);
		update.setOnClickListener(this);
		delete.setOnClickListener(this);
		iv_camera.setOnClickListener(this);
		enterpriseCheck.setOnClickListener(this);
		personCheck.setOnClickListener(this);
	}

	/**
	 * enterprisePub records whether the account may publish as an enterprise; currentEnterprisePub
	 * is the mode now selected and sent as withEp.
	 */
	private boolean enterprisePub = false;
	private boolean currentEnterprisePub = false;

	/**
	 * Sets the default mode from the loaded profile. An empty enterprise id selects personal
	 * publishing with rent 0.25; any other id selects enterprise publishing with rent 0.15. With
	 * no profile nothing changes and currentRent stays as it was.
	 */
	private void initPubCheck() {
		if (userInfo != null) {
			if (userInfo.Enterprise.getId().equals("")) {
				enterprisePub = false;
				currentEnterprisePub = false;
				iv_personPub.setBackgroundResource(R.drawable.iv_pub_selected);
				iv_enterprisePub.setBackgroundResource(R.drawable.iv_pub_normal);
				tv_rent.setText("0.25元/天");
				currentRent = "0.25";
			} else {
				enterprisePub = true;
				currentEnterprisePub = true;
				iv_personPub.setBackgroundResource(R.drawable.iv_pub_normal);
				iv_enterprisePub.setBackgroundResource(R.drawable.iv_pub_selected);
				tv_rent.setText("0.15元/天");
				currentRent = "0.15";
			}
		}
	}

	/**
	 * Requests the profile of the user id stored in preferences. The reply arrives in
	 * onSuccessResult under flag 139810; this is the only request that passes the extra true
	 * argument to MyRequestCallBack.
	 */
	private void loadUserData() {
		String userID = (String) SharedPreferencesUtils.getParam(this, "ID", "");
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", userID);
		RequestParams rp = Tools.getParamsQueryNew(params, this);
		MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.GET,
				URLs.USERINFO, rp, new MyRequestCallBack(this,
						139810, true));
	}

	/**
	 * 通过条形码获取书籍信息
	 * 
	 * @param code
	 */
	private void doSearch(String code) {
		// The reply arrives in onSuccessResult under flag 1.
		Map<String, String> params = new HashMap<String, String>();
		params.put("isbn", code);
		RequestParams rp = Tools.getParamsQueryNew(params, this);
		MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.GET,
				URLs.ISBN_SEARCH, rp, new MyRequestCallBack(this, 1));
	}

	@Override
	public void onSuccessResult(String response, int flag) {
		super.onSuccessResult(response, flag);
		// Every reply is Base64 text that Tools.getString turns, with the application token, into
		// the JSON parsed below.
		String string = Tools.getString(MyApplication.getToken(),Base64.decode(response));
		Log.v(TAG, "bookInfo>>>>" +string);
		switch (flag) {
		// 解析图书信息
		case 1:
			BookScanResult bsr = BookScanResult.parseToT(string,
					BookScanResult.class);
			// The msg field holds either the server's non-standard-ISBN text or a count. A count
			// above zero means the user already published this book, which later triggers the
			// confirm dialog.
			if (MyConstans.objectNotNull(bsr)
					&& !TextUtils.isEmpty(bsr.getMsg())) {
				// A code the server rejects as an ISBN is handed to ScanReusltActivity under the
				// key scan_result, and this screen closes.
				if (bsr.getMsg().equals("不是一个标准的isbn")) {
					Intent intent = new Intent(ScanBookInfoResultActivity.this,
							ScanReusltActivity.class);
					intent.putExtra("scan_result", scanResultCode);
					startActivity(intent);
					finish();
					break;
				} else {
					if (Integer.parseInt(bsr.getMsg()) > 0) {
						isExistBook = true;
					}
				}
			}
			// Fills the views as onCreate does, except that only catalogue images are considered;
			// with no images, the empty path is still passed through getImgUrl.
			if (MyConstans.objectNotNull(bsr)
					&& MyConstans.objectNotNull(bsr.getBook())
					&& bsr.getCode() == 0) {
				book = bsr.getBook();
				book_name.setText(book.getTitle());
				String bookAuthors = "";
				String[] authors = book.getAuthor();
				if (authors != null && authors.length > 0) {
					for (String author : authors) {
						bookAuthors += (" " + author);
					}
				}
				author.setText("作者：" + bookAuthors);
				String summary = book.getSummary();
				if (summary == null || summary.equals("")) {
					summary = "无";
				}
				introduct.setText(summary);
				Float price = book.getPrice();
				tv_price.setText(price + "元");
				tv_deposit.setText(price + "元");
				currentDeposit = price.toString();
				currentPrice = price.toString();
				String[] images = book.getImages();
				String imageUrl = "";
				if (images != null && images.length > 0) {
					imageUrl = images[0];
					Log.d("debug test", "imageUrl = " + imageUrl);
					if(imageUrl.equals("/no_book_pic.jpg")) {
						showuploadBookPicDialog();
					}
				}
				imageUrl = StringUtils.getImgUrl(URLs.BOOK_COVER_HOST + imageUrl, "200");
				loader.DisplayImage(URLs.HOST + (imageUrl), iv_cover, 0, 0,
						false);
				explain.setText((String) SharedPreferencesUtils.getParam(this,
						"REMARKS", ""));
				// Only this success path enables publishing.
				getedBookInfoFlag = true;
			} else {
				UIHelper.ToastMessage(ScanBookInfoResultActivity.this,
						"图书信息不存在");
			}
			break;
		// 发布图书
		case 2:
			// The publish button is disabled when a publish is sent without the confirm dialog, so
			// any reply turns it back on.
			if (!pub.isEnabled()) {
				pub.setEnabled(true);
			}
			AddResult ar = AddResult.parseToT(string, AddResult.class);
			if (MyConstans.objectNotNull(ar)) {
				if (ar.getCode() == 0) {
					// Publishing returns the new copy's id, which uploadBookPic stores before
					// uploading the chosen cover. MyApplication.userInfoUpdate is set to true.
					uploadBookPic(ar.getData().getBookuserid());
					MyApplication.userInfoUpdate = true;
					UIHelper.ToastMessage(this, "发布成功");
				} else if (ar.getCode() == -3012) {
					if (!MyApplication.getIsVaild()) {
						DialogUtils.showBindDialog(this);
					}
				} else {
					UIHelper.ToastMessage(this, ar.getMsg());
				}
			}
			break;
		// 修改图书
		case 3:
			Result thirdResult = Result.parseToT(string, Result.class);
			if (MyConstans.objectNotNull(thirdResult)) {
				if (thirdResult.getCode() == 0) {
					UIHelper.ToastMessage(this, "修改成功");
					// After a successful update, the cover, if one was chosen, is uploaded for the
					// same copy id; otherwise uploadBookPic finishes the screen at once.
					uploadBookPic(bookUserID);
				} else {
					UIHelper.ToastMessage(this, thirdResult.getMsg());
				}
			} else {
				UIHelper.ToastMessage(this, "发布失败");
			}
			break;
		case 4:
			Result forthResult = Result.parseToT(string, Result.class);
			if (MyConstans.objectNotNull(forthResult)) {
				if (forthResult.getCode() == 0) {
					MyApplication.userInfoUpdate = true;
					UIHelper.ToastMessage(this, "删除成功");
					// RESULT_OK is returned to the caller before the screen closes.
					setResult(RESULT_OK);
					finish();
				} else {
					UIHelper.ToastMessage(this, "错误信息："
							+ forthResult.getMsg() + ",请检查书籍是否已借出。");
				}
			} else {
				UIHelper.ToastMessage(this, "删除失败");
			}
			break;

		case 139810:
			UserInfoResult uir = UserInfoResult.parseToT(string,
					UserInfoResult.class);
			// 设置手机验证和余额用户初始化信息
			if (MyConstans.objectNotNull(uir) && uir.getCode() == 0) {
				if (MyConstans.objectNotNull(uir.data)) {

					// The fresh profile replaces the copies held in MyApplication and preferences,
					// then sets the publishing mode.
					userInfo = uir.data;
					MyApplication.userInfo = userInfo;
					MyApplication.userId = userInfo.Id;
					MyApplication.accountRemain = userInfo.money.remain;
					MyApplication.setAccountRemain(userInfo.money.remain);
					SharedPreferencesUtils.setParam(this, "telvalid",
							userInfo.telvalid);
					SharedPreferencesUtils.setParam(this, "myuserid",
							userInfo.Id);
					initPubCheck();

					// The ISBN lookup is sent only here, after the profile is known, and only when
					// no Book came in the intent but a code did.
					if (book == null && !TextUtils.isEmpty(scanResultCode)) {
						doSearch(scanResultCode);
					}
				}

			}
			break;
		case 12289:
			// Flag 12289 answers postBookPhoto. On code 0 the cover chain is complete and the
			// activity closes with RESULT_OK; on other codes the screen stays open.
			Result addPicResult = Result.parseToT(string, Result.class);
			if (MyConstans.objectNotNull(addPicResult)) {
				if (addPicResult.getCode() == 0) {
					UIHelper.ToastMessage(this, "图书图片上传成功");
					setResult(RESULT_OK);
					finish();
				}
			}
			Log.d("asker", "上传图书图片返回信息" + string);
			break;
		}
	}

	private String[] userImages;

	/**
	 * Offers the camera (request code 1) or the gallery (request code 4660). The dialog cannot be
	 * dismissed by touching outside it. onActivityResult stores the result in file.
	 */
	public void showuploadBookPicDialog() {
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle("提示").setMessage("对不起，未获取到书籍封面，请上传书籍封面。")
				.setPositiveButton("去拍照", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						startActivityForResult(camera, 1);
					}
				}).setNegativeButton("相册", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent picture = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						startActivityForResult(picture, 4660);
					}
				}).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * 发布完图书后上传封面
	 */
	public void uploadBookPic(String bookuserid) {
		// Stores the copy id for postBookPhoto, which runs later from mHandler.
		bookUserID = bookuserid;
		// With no chosen file, or one that no longer exists, there is nothing to upload, so the
		// screen finishes at once with RESULT_OK.
		if (file != null) {
			if (file.exists()) {
				toUploadFile(file);
			} else {
				setResult(RESULT_OK);
				finish();
			}
		}else{
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onFaileResult(String response, int flag) {
		super.onFaileResult(response, flag);
		// Re-enabled on failure as well, so a failed publish does not leave the button disabled.
		if (!pub.isEnabled()) {
			pub.setEnabled(true);
		}
		Log.d("asker", "请求失败的数据"
				+ Tools.getString(MyApplication.getToken(),Base64.decode(response)));
		UIHelper.ToastMessage(this, "连接异常,请重试");
		switch (flag) {
		case 1:
			// A failed lookup keeps publishing blocked.
			getedBookInfoFlag = false;
			break;
		case 139810:
			// When the profile request fails, the profile already held in MyApplication and copied
			// into userInfo in onCreate sets the mode. The ISBN lookup is not sent on this path.
			initPubCheck();
			break;
		default:
			break;
		}
	}

	/**
	 * Set from the lookup's msg count; when true, the publish button asks before publishing again.
	 */
	private boolean isExistBook = false;
	String bitBase64 = "";

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.layout_ib_back:
			finish();
			break;
		case R.id.layout_zxing:
			Intent i = new Intent(this, CaptureActivity.class);
			// The scanner's result returns through the data != null branch of onActivityResult,
			// which restarts this screen for the new code.
			startActivityForResult(i, 0);
			break;
		case R.id.btn_go_online:
			// Publishing needs, in order: a looked-up book, a logged-in user (startActivityLogin
			// returning false), a validated phone and, for a book already published, the user's
			// confirmation.
			if (getedBookInfoFlag) {
				if (!AnimUtils.startActivityLogin(this)) {
					if (!MyApplication.getIsVaild()) {
						// 显示绑定手机号对话框
						DialogUtils.showBindDialog(this);
					}
					else {
						if (isExistBook) {
							AlertDialog dialog = new AlertDialog.Builder(this)
									.setTitle("提示")
									.setMessage("您已经发布过该书籍，确认再次发布吗？")
									.setPositiveButton("再次发布",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// The confirm path calls publishMyBook without
													// disabling the publish button.
													publishMyBook();

												}
											})
									.setNegativeButton("不了",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {

												}
											}).create();
							dialog.setCanceledOnTouchOutside(true);
							dialog.show();
						} else {
							// Stays disabled until the flag 2 reply or a failure re-enables it, so
							// a second tap cannot send another publish.
							pub.setEnabled(false);
							publishMyBook();
						}
					}
				}
			} else {
				UIHelper.ToastMessage(this, "图书信息获取失败，请重新获取发布");
			}
			break;
		case R.id.activity_scanresult_update:
			// The checks compare text, so only the exact value "0.00" is refused; "0" or "0.0"
			// would pass.
			if (currentPrice.equals("0.00")) {
				UIHelper.ToastMessage(this, "抱歉，售价不能为0，请重新设置");
				return;
			}
			if (currentDeposit.equals("0.00")) {
				UIHelper.ToastMessage(this, "抱歉，押金不能为0，请重新设置");
				return;
			}

			// The remark is saved so that onCreate can prefill it on the next visit.
			String remark = explain.getText().toString().trim();
			SharedPreferencesUtils.setParam(this, "REMARKS", remark);
			Map<String, String> updateParams = new HashMap<String, String>();
			// An update sends the copy id instead of a book id and does not send withEp; the reply
			// arrives under flag 3.
			updateParams.put("bookuserid", bookUserID);
			updateParams.put("userid", MyApplication.getId());
			updateParams.put("lat", MyApplication.getLat() + "");
			updateParams.put("lng", MyApplication.getLon() + "");
			updateParams.put("rent", currentRent);
			updateParams.put("isrenting", "true");
			updateParams.put("sellprice", currentPrice);
			updateParams.put("deposit", currentDeposit);
			updateParams.put("remarks", remark);
			RequestParams rpUpdate = Tools.getParamsQueryNew(updateParams,
					ScanBookInfoResultActivity.this);
			MyApplication
					.getHttpUtilsInstance()
					.send(HttpRequest.HttpMethod.PUT, URLs.UPDATE_MY_BOOK, rpUpdate,
							new MyRequestCallBack(ScanBookInfoResultActivity.this, 3));
			break;
		case R.id.activity_scanresult_delete:
			new AlertDialog.Builder(ScanBookInfoResultActivity.this)
					.setTitle("删除").setMessage("确定要删除本书吗?")
					.setPositiveButton("删除", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Sent only after confirmation. The copy id goes in bookuserids, and
							// the reply arrives under flag 4.
							dialog.dismiss();

							Map<String, String> deleteParams = new HashMap<String, String>();
							deleteParams.put("bookuserids", bookUserID);
							deleteParams.put("userid", MyApplication.getId());
							RequestParams rpDelete = Tools.getParamsQueryNew(
									deleteParams, ScanBookInfoResultActivity.this);
							MyApplication
									.getHttpUtilsInstance()
									.send(HttpRequest.HttpMethod.DELETE,
											URLs.ADD_MY_BOOK,
											rpDelete,
											new MyRequestCallBack(ScanBookInfoResultActivity.this, 4));
						}
					}).setNegativeButton("取消", null).show();
			break;
		case R.id.iv_camera:
			startCamera();
			break;
		case R.id.layout_yajin:

			// Rewrites the decimal part so that, read as an integer, it counts hundredths. "25"
			// becomes "25.0" and gives 25 and 0. "25.5" becomes "25.50" and gives 25 and 50.
			// "25.05" stays as it is and gives 25 and 5. The rewritten text is stored back into
			// currentDeposit and keeps its amount.
			if (!currentDeposit.contains(".")) {
				currentDeposit += ".0";
			}
			String[] prices = currentDeposit.split("\\.");
			Log.v(TAG, "押金小数位》》》》" + prices[1] + "...." + currentDeposit);
			if (prices[1].length() == 1 && !prices[1].equals("0")) {
				currentDeposit += "0";
			}
			prices = currentDeposit.split("\\.");
			// The popup gets the integer and hundredths parts. The argument just before mHandler
			// is 0, the mHandler case that stores a deposit.
			numPopupWindow = new SelectNumberPopupWindow(
					ScanBookInfoResultActivity.this, Integer.parseInt(prices[0]),
					Integer.parseInt(prices[1]), 1000, 0, 99, 0, 0, mHandler);
			numPopupWindow.showAtLocation(
					(View) ScanBookInfoResultActivity.this.findViewById(R.id.layout_main),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.layout_zujin:
			// Rent has no padding step: "0.25" splits into 0 and 25, "0.15" into 0 and 15.
			String[] rentPrices = currentRent.split("\\.");
			// The limits passed differ between enterprise and personal publishing; 1 is the
			// mHandler case that stores rent.
			if (currentEnterprisePub) {
				numPopupWindow = new SelectNumberPopupWindow(
						ScanBookInfoResultActivity.this,
						Integer.parseInt(rentPrices[0]),
						Integer.parseInt(rentPrices[1]), 0, 0, 20, 15, 1,
						mHandler);
			} else {
				numPopupWindow = new SelectNumberPopupWindow(
						ScanBookInfoResultActivity.this,
						Integer.parseInt(rentPrices[0]),
						Integer.parseInt(rentPrices[1]), 0, 0, 50, 25, 1,
						mHandler);
			}

			numPopupWindow.showAtLocation(
					(View) ScanBookInfoResultActivity.this.findViewById(R.id.layout_main),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.layout_sale:
			// Same padding as for the deposit: "30" becomes "30.0" and gives 30 and 0, and "30.5"
			// becomes "30.50" and gives 30 and 50. The argument 2 is the mHandler case that stores
			// the sale price.
			if (!currentPrice.contains(".")) {
				currentPrice += ".0";
			}
			String[] p = currentPrice.split("\\.");
			if (p[1].length() == 1 && !p[1].equals("0")) {
				currentPrice += "0";
			}
			p = currentPrice.split("\\.");
			numPopupWindow = new SelectNumberPopupWindow(
					ScanBookInfoResultActivity.this, Integer.parseInt(p[0]),
					Integer.parseInt(p[1]), 1000, 0, 99, 0, 2, mHandler);
			numPopupWindow.showAtLocation(
					(View) ScanBookInfoResultActivity.this.findViewById(R.id.layout_main),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.activity_scanresult_personpub:
			// Switching to personal restores rent 0.25 and drops any rent picked before.
			if (currentEnterprisePub) {
				iv_personPub.setBackgroundResource(R.drawable.iv_pub_selected);
				iv_enterprisePub.setBackgroundResource(R.drawable.iv_pub_normal);
				currentEnterprisePub = false;
				tv_rent.setText("0.25元/天");
				currentRent = "0.25";
			}
			break;
		case R.id.activity_scanresult_enterprisepub:
			// Only an enterprise account can switch to enterprise publishing, which resets rent to
			// 0.15; other accounts get a notice on how to register an enterprise.
			if (enterprisePub) {
				if (!currentEnterprisePub) {
					iv_personPub.setBackgroundResource(R.drawable.iv_pub_normal);
					iv_enterprisePub
							.setBackgroundResource(R.drawable.iv_pub_selected);
					currentEnterprisePub = true;
					tv_rent.setText("0.15元/天");
					currentRent = "0.15";
				}
			} else {
				noticeDialog(
						"企业发布",
						"你好，欢迎你的企业为网友分享图书！\n由于企业发布图书后，网友借书的时候会先查看企业基本情况，为了更好的对企业进行形象展示，需要的资料比较多，请你前往PC版网站www.bookshare.example， 登陆后台进行企业认证及上传形象图片和企业介绍。");
			}
			break;
		}
	}

	/**
	 * Validates price and deposit as the update button does and saves the remark. It then POSTs
	 * book id, location, prices, remark and withEp to ADD_MY_BOOK, with the reply under flag 2.
	 */
	private void publishMyBook() {
		if (currentPrice.equals("0.00")) {
			UIHelper.ToastMessage(this, "抱歉，售价不能为0，请重新设置");
		} else if (currentDeposit.equals("0.00")) {
			UIHelper.ToastMessage(this, "抱歉，押金不能为0，请重新设置");
		} else {
			String remark = explain.getText().toString().trim();
			SharedPreferencesUtils.setParam(this, "REMARKS", remark);
			Map<String, String> params = new HashMap<String, String>();
			params.put("bookid", book.getId());
			params.put("userid", MyApplication.getId());
			params.put("lat", MyApplication.getLat() + "");
			params.put("lng", MyApplication.getLon() + "");
			params.put("rent", currentRent);
			params.put("isrenting", "true");
			params.put("sellprice", currentPrice);
			params.put("deposit", currentDeposit);
			params.put("withEp", String.valueOf(currentEnterprisePub));
			params.put("remarks", remark);
			Log.v("test", "sellprice>>>" + currentPrice);
			RequestParams rp = Tools.getParamsQueryNew(params, this);
			MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST,
					URLs.ADD_MY_BOOK, rp, new MyRequestCallBack(this, 2));
		}
	}

	/**
	 * Shows a message with a single dismiss button.
	 */
	private void noticeDialog(String title, String content) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(content)
				.setNegativeButton("知道了", null).show();
	}

	/**
	 * Asks the user to bind a phone number and starts BindPhoneActivity with request code 113.
	 */
	private void showDialog() {
		new AlertDialog.Builder(this).setTitle("绑定手机号")
				.setMessage("你的账户没有绑定手机号,是否需要绑定你的手机号?")
				.setPositiveButton("绑定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(
								ScanBookInfoResultActivity.this,
								BindPhoneActivity.class);
						startActivityForResult(intent, 113);
					}
				}).setNegativeButton("取消", null).show();
	}

	// 发布图书
	public void publishBook() {

		// A shorter publish: only book id, the user id from preferences, location and rent, also
		// answered under flag 2.
		if (getedBookInfoFlag) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("bookid", book.getId());
			params.put("userid", (String) SharedPreferencesUtils.getParam(this,
					"ID", ""));
			params.put("lat", String.valueOf(MyApplication.getLat()));
			params.put("lng", String.valueOf(MyApplication.getLon()));
			params.put("rent", currentRent);
			params.put("isrenting", "true");
			RequestParams rp = Tools.getParamsQueryNew(params, this);
			MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST,
					URLs.ADD_MY_BOOK, rp, new MyRequestCallBack(this, 2));
		} else {
			UIHelper.ToastMessage(ScanBookInfoResultActivity.this,
					"图书信息获取失败，请重新获取发布");
		}
	}

	/**
	 * Cover chosen by camera or gallery. onActivityResult writes it, and uploadBookPic uploads it;
	 * it stays null if the user never picks one.
	 */
	File file;

	/**
	 * Shows the take-photo/pick-photo menu, whose buttons itemsOnClick handles.
	 */
	private void startCamera() {
		menuWindow = new SelectPicPopupWindow(this, itemsOnClick);
		menuWindow.showAtLocation((View) findViewById(R.id.layout_main),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("debug test", "requestCode = " + requestCode);
		Log.d("debug test", "resultCode = " + resultCode);
		Log.d("debug test", "data = " + data);
		// Camera results carry a bitmap under the "data" extra and are handled only while external
		// storage is mounted.
		if (requestCode == 1 && resultCode == RESULT_OK && data != null) { // 相机
			String sdState = Environment.getExternalStorageState();
			if (sdState.equals(Environment.MEDIA_MOUNTED)) {
				Bundle bundle = data.getExtras();
				Log.d("debug test", "bundle = " + bundle);
				Bitmap bitmap = (Bitmap) bundle.get("data");
				// A landscape bitmap is rotated 90 degrees so the cover is portrait, e.g. 160x120
				// becomes 120x160. A portrait one is scaled to its own size, which gives a new
				// bitmap of the same dimensions.
				if (bitmap.getWidth() > bitmap.getHeight()) {
					Matrix matrix = new Matrix();
					matrix.postRotate(90);
					bitmap = Bitmap.createBitmap(bitmap, 0, 0,
							bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				} else {
					bitmap = Bitmap.createScaledBitmap(bitmap,
							bitmap.getWidth(), bitmap.getHeight(), true);
				}
				// compressImage runs twice, once for the preview and once for the file to upload.
				iv_cover.setImageBitmap(BitmapUtil
						.compressImage(bitmap));
				file = com.norvenex.zhongchou.utils.BitmapUtil.bitmapToFile(BitmapUtil
						.compressImage(bitmap));
			}
		} else if (requestCode == 4660
				&& resultCode == RESULT_OK && data != null) { // 相册
			// The gallery returns a content Uri. The file path is read from the MediaColumns.DATA
			// column and loaded scaled down by Tools.getSmallBitmap.
			Uri selectedImage = data.getData();
			String[] filePathColumns = { MediaStore.MediaColumns.DATA };
			Cursor c = getContentResolver().query(selectedImage,
					filePathColumns, null, null, null);
			c.moveToFirst();
			int columnIndex = c.getColumnIndex(filePathColumns[0]);
			String picturePath = c.getString(columnIndex);
			c.close();
			Bitmap bitmap = Tools.getSmallBitmap(picturePath);

			file = com.norvenex.zhongchou.utils.BitmapUtil.bitmapToFile(bitmap);
			iv_cover.setImageBitmap(bitmap);
		} else if (data != null) {
			String code = data.getStringExtra("Code");
			Intent intent = new Intent(ScanBookInfoResultActivity.this,
					ScanBookInfoResultActivity.class);
			intent.putExtra(SCAN_RESULT, code);
			startActivity(intent);
			finish();
		} else if (requestCode == 113 && resultCode == RESULT_OK) {
			// 绑定成功
			UIHelper.ToastMessage(ScanBookInfoResultActivity.this, "已成功绑定手机号");
		} 
	}

	/**
	 * Account token read in onCreate; mHandler decodes upload replies with it.
	 */
	String token;
	/**
	 * Dismisses the menu first, then starts the camera or gallery with the same request codes as
	 * showuploadBookPicDialog, so onActivityResult handles both alike.
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_photo:
				Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(camera, 1);
				break;
			case R.id.btn_pick_photo:
				Intent picture = new Intent(Intent.ACTION_PICK,
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(picture, 4660);
				break;
			default:
				break;
			}

		}
	};

	private SelectPicPopupWindow menuWindow;

	/**
	 * Created on the main thread, so its messages run there and may touch the views. The number
	 * popups send picked values as what 0, 1 or 2, and onUploadDone forwards upload results as
	 * what 22.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String str = String.valueOf(msg.obj);
			switch (msg.what) {
			case 0:
				tv_deposit.setText(str + "元");
				currentDeposit = str;
				break;
			case 1:
				tv_rent.setText(str + "元/天");
				currentRent = str;
				break;
			case 2:
				tv_price.setText(str + "元");
				currentPrice = str;
				break;
			case 22:
				// arg1 1 leads to decoding the reply with the token and attaching its data, the
				// image URL, to the copy through postBookPhoto. arg1 3 shows obj as a message;
				// other values are ignored.
				if (msg.arg1 == 1) {
					String data = Tools.getString(token,Base64.decode(String.valueOf(msg.obj)));
					ImageUrlResult result = Result.parseToT(data,
							ImageUrlResult.class);
					postBookPhoto(result.data);
				} else if (msg.arg1 == 3) {
					// 返回错误信息
					UIHelper.ToastMessage(ScanBookInfoResultActivity.this, String.valueOf(msg.obj));
				}
			default:
				break;
			}
		}
	};

	/**
	 * Popups still showing are dismissed so they are not left attached to the finished activity's
	 * window.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (numPopupWindow != null && numPopupWindow.isShowing()) {
			numPopupWindow.dismiss();
		}

		if (menuWindow != null && menuWindow.isShowing()) {
			menuWindow.dismiss();
		}
	}

	/**
	 * 上传图书图片url
	 */
	private void postBookPhoto(String url) {
		// Links the uploaded image URL to the stored copy id. The reply arrives under flag 12289,
		// which closes the screen.
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", MyApplication.getId());
		params.put("uri", url);
		params.put("bookuserid", bookUserID);
		RequestParams rp = Tools.getParamsQueryNew(params, ScanBookInfoResultActivity.this);
		MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST,
				URLs.UPLOAD_BOOK_PIC, rp, new MyRequestCallBack(this, 12289));
	}

	private final String TAG = ScanBookInfoResultActivity.class.getSimpleName();

	/**
	 * Passes the result to mHandler as what 22, with the response code in arg1 and the reply text
	 * in obj.
	 */
	@Override
	public void onUploadDone(int responseCode, String message) {

		Message msg = Message.obtain();
		msg.what = 22;
		msg.arg1 = responseCode;
		msg.obj = message;
		mHandler.sendMessage(msg);
	}

	@Override
	public void onUploadProcess(int uploadSize) {

	}

	@Override
	public void initUpload(int fileSize) {

	}

	/**
	 * 上传图书封面
	 * 
	 * @param file
	 */
	private void toUploadFile(File file) {
		// Uploads as form field "file". Tools.getParamsKeyString packs the "book" key into the
		// _data field, and the user id goes in the query string. The reply returns through
		// onUploadDone.
		String fileKey = "file";
		UploadImgUtil uploadUtil = UploadImgUtil.getInstance(this);
		uploadUtil.setOnUploadProcessListener(this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", "book");

		Map<String, String> params1 = new HashMap<String, String>();
		params1.put("_data", Tools.getParamsKeyString(params,ScanBookInfoResultActivity.this));
		uploadUtil.uploadFile(file, fileKey, URLs.IMAGE_POST_URL + "?userid="
				+ MyApplication.getId(), params1);
	}
}
