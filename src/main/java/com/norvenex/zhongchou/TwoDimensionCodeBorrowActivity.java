/*
 * Shows a purchase QR code for a book and lets the current user buy that book from the same
 * screen. onCreate reads the book-owner and counterpart ids from the launching Intent, sizes the
 * code to half the screen width and renders it in init. Tapping the buy button opens a
 * confirmation dialog, and its positive action posts the purchase. A successful purchase triggers
 * a second request for the user's balance and score, which are cached on MyApplication before the
 * activity finishes. The two requests are told apart in onSuccessResult by the flag values 1 and 2
 * given to MyRequestCallBack.
 */
package com.norvenex.zhongchou;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.telrodex.create_two_dimension_code.TwoDimensionCode;
import com.telrodex.util.CommonUtil;
import com.telrodex.util.UIHelper;
import com.norvenex.zhongchou.entity.Result;
import com.norvenex.zhongchou.entity.URLs;
import com.norvenex.zhongchou.entity.UserAccountResult;
import com.norvenex.zhongchou.utils.Base64;
import com.norvenex.zhongchou.utils.MyConstans;
import com.norvenex.zhongchou.utils.MyRequestCallBack;
import com.norvenex.zhongchou.utils.Tools;

import java.util.HashMap;
import java.util.Map;

/**
 * 二维码
 *
 */
public class TwoDimensionCodeBorrowActivity extends BaseActivity {

	@ViewInject(R.id.ib_twodimisioncode)
	Button ib_gm;

	@ViewInject(R.id.layout_ib_back)
	LinearLayout back;

	@ViewInject(R.id.iv_twodimisioncode)
	ImageView ivTwoDimensionCode;

	@ViewInject(R.id.topbar_title)
	TextView topTittle;

	@ViewInject(R.id.tv_twodimisioncode_hint)
	TextView tv;

	/**
	 * Payload encoded into the QR code, built in init from the two ids.
	 */
	public String str = "";

	private int tag = 0;

	/** 本书所属用户id */
	private String bookUserId = "";
	/** 本书交易人id */
	private String userId = "";
	private String bookRentId = "";

	private int width;// 屏幕分辨率宽

	/**
	 * Used for both width and height, so the rendered code is square.
	 */
	private int zxingWidth;// 二维码宽高

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tag = getIntent().getIntExtra("tag", 0);
		// getStringExtra returns null when the extra is missing, and the string concatenation in
		// init then embeds the text "null" in the payload.
		bookUserId = getIntent().getStringExtra("bookUserId");
		userId = getIntent().getStringExtra("userId");
		width = CommonUtil.getScreenWidth(this);
		setContentView(R.layout.two_dimension_borrowcode);
		// Injection must follow setContentView, because the annotated fields are looked up in the
		// inflated layout; the listener calls below would otherwise hit null fields.
		ViewUtils.inject(this);
		ib_gm.setOnClickListener(this);
		back.setOnClickListener(this);
		// Integer math on half the screen: a 1080 px screen gives 540, and 1081 also gives 540.
		zxingWidth = width * 5 / 10;
		// init needs both the injected views and zxingWidth, so it runs last.
		init();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		AlertDialog.Builder dialog = null;
		switch (v.getId()) {
		case R.id.layout_ib_back:
			this.finish();
			break;
		case R.id.ib_twodimisioncode:

			// The purchase request is only sent from the dialog's confirm button; the cancel
			// button has a null listener and just closes the dialog.
			dialog = new AlertDialog.Builder(this);
			dialog.setTitle("购买").setMessage(
					"1.确定后将直接完成购买结算。\n2.费用包括图书售价和租金。\n3.购买完成后本书将自动转入你的发布列表下。\n4.当你购买后如果不想发布本书,"
							+ "请你到‘我的发布’列表下删除本书。")
					.setPositiveButton("确定购买",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									// 请求购买接口
									Map<String, String> params = new HashMap<String, String>();
									// Sends the book-owner id from the Intent as bookuserid and
									// the logged-in user's id as buyerid.
									params.put("bookuserid", bookUserId);
									params.put("buyerid", MyApplication.getId());
									RequestParams rp = Tools.getParamsQueryNew(
											params,
											TwoDimensionCodeBorrowActivity.this);
									// Flag 1 routes the reply to the purchase branch of
									// onSuccessResult.
									MyApplication.getHttpUtilsInstance().send(
											HttpRequest.HttpMethod.POST,
											URLs.GET_GETBOOK, rp,
											new MyRequestCallBack(
													TwoDimensionCodeBorrowActivity.this,
													1, true));
								}
							}).setNegativeButton("取消购买", null).show();
			break;
		default:
			break;
		}
	}

	@Override
	public void onSuccessResult(String str, int flag) {
		super.onSuccessResult(str, flag);
		// The body is Base64-decoded and passed with the session token through Tools.getString
		// before any parsing; both branches below parse the resulting text.
		str = Tools.getString(MyApplication.getToken(), Base64.decode(str));
		switch (flag) {
		case 1:
			// A non-null result with code 0 is a success and starts the balance refresh. Any other
			// code shows the server's msg. A result that fails to parse shows a generic failure
			// toast.
			Result result = Result.parseToT(str, Result.class);
			if (MyConstans.objectNotNull(result)
					&& result.getCode().intValue() == 0) {
				UIHelper.ToastMessage(TwoDimensionCodeBorrowActivity.this,
						"购买成功");
				loadDataRemain();
			} else if (MyConstans.objectNotNull(result)
					&& result.getCode().intValue() != 0) {
				UIHelper.ToastMessage(TwoDimensionCodeBorrowActivity.this,
						result.getMsg());
			} else {
				UIHelper.ToastMessage(TwoDimensionCodeBorrowActivity.this,
						"购买失败");
			}
			break;
		case 2:
			UserAccountResult res = UserAccountResult
					.parseToT(str, UserAccountResult.class);
			if (MyConstans.objectNotNull(res)
					&& res.getCode().intValue() == 0) {
				// The cached balance and score change only when the code is 0 and data is present.
				if (MyConstans.objectNotNull(res.data)) {
					MyApplication.accountRemain = res.data.money.remain;
					MyApplication.accountScore = res.data.score;
				}
			} else if (MyConstans.objectNotNull(res)
					&& res.getCode().intValue() != 0) {
				UIHelper.ToastMessage(TwoDimensionCodeBorrowActivity.this,
						res.getMsg());
			}
			// finish runs whatever the refresh returned, so the screen closes after a purchase
			// even if the balance could not be read.
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onFaileResult(String str, int flag) {
		super.onFaileResult(str, flag);
		str = Tools.getString(MyApplication.getToken(), Base64.decode(str));
	}

	/**
	 * Re-reads only money.remain and score for the current user via GET, with flag 2, so the
	 * cached account figures reflect the purchase.
	 */
	private void loadDataRemain() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", MyApplication.getId());
		params.put("fields", "money.remain,score");
		RequestParams rp = Tools.getParamsQueryNew(params, this);
		MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.GET,
				URLs.USERINFO, rp, new MyRequestCallBack(this, 2, true));
	}

	private void init() {
		topTittle.setText("二维码-购买");
		str = "bookbuy://" + bookUserId + "//" + userId;
		Bitmap bit = TwoDimensionCode.Create2DCode(str, zxingWidth,
				zxingWidth);
		ivTwoDimensionCode.setImageBitmap(bit);
	}
}
