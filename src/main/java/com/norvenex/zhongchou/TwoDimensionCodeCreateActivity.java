/*
 * Renders one of three QR codes for a book: borrow, buy or return, chosen by the integer "tag"
 * extra of the launching Intent. onCreate reads the tag and the two ids, sizes the code to 70% of
 * the screen width and calls init. init sets the title, the guide text and the encoded payload for
 * the chosen case. The back button is the only interaction.
 */
package com.norvenex.zhongchou;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.telrodex.create_two_dimension_code.TwoDimensionCode;
import com.telrodex.util.CommonUtil;

/**
 * 二维码
 *
 */
public class TwoDimensionCodeCreateActivity extends BaseActivity {

	@ViewInject(R.id.layout_ib_back)
	LinearLayout back;

	@ViewInject(R.id.iv_twodimisioncode)
	ImageView ivTwoDimensionCode;

	@ViewInject(R.id.topbar_title)
	TextView topTittle;

	@ViewInject(R.id.tv_twodimisioncode_hint)
	TextView tv;

	public String str = "";

	private int tag = 0;

	/** 本书所属用户id */
	private String bookUserId = "";
	/** 本书交易人id */
	private String userId = "";
	private String bookRentId = "";

	private int width;// 屏幕分辨率宽

	private int zxingWidth;// 二维码宽高

	/**
	 * Guide text for the borrow, return and buy steps. init shows it for the borrow and return
	 * codes; the buy case never calls setText on the hint view.
	 */
	private String tv_givenback = "借书流程\n1、充值。\n" + "2、聊天约见。\n"
			+ "3、请对方当面扫码（书的主人扫码）。\n" + "4、小水滴自动扣除押金。\n\n"
			+ "还书流程\n1、聊天约见。\n" + "2、请对方当面扫码（书的主人扫码）。\n"
			+ "3、小水滴自动完成结算并自动扣除平台费用为租金的20%。\n\n"
			+ "购买流程一（先借后买）\n1、先借书。\n" + "2、看几天以后直接点击购买。\n"
			+ "3、平台自动购书款与租金结算，小水滴扣除成交额5%。\n\n" + "购买流程二（当面购买）\n"
			+ "1、可以扫码也可以现金交易。\n" + "2、如果扫码，扣除成交额5%。如果现金交易，请及时删除发布信息。\n";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tag = getIntent().getIntExtra("tag", 0);
		bookUserId = getIntent().getStringExtra("bookUserId");
		userId = getIntent().getStringExtra("userId");
		width = CommonUtil.getScreenWidth(this);
		setContentView(R.layout.two_dimension_code);
		ViewUtils.inject(this);
		// For example, a 1080 px screen gives a 756 px square code; integer division drops any
		// fraction.
		zxingWidth = width * 7 / 10;
		// init reads the injected views, so it must come after ViewUtils.inject.
		init();
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.layout_ib_back:
			this.finish();
			break;
		default:
			break;
		}
	}

	private void init() {

		// tag defaults to 0 when the extra is absent, so a missing tag yields the borrow code. A
		// value outside 0–2 matches no case and leaves the title, hint and image as the layout
		// defines them.
		switch (tag) {
		case 0:// 借书
			topTittle.setText("二维码-借书");
			tv.setText(tv_givenback);
			str = "bookborrow://" + bookUserId + "//" + userId;

			Bitmap bit = TwoDimensionCode.Create2DCode(str, zxingWidth,
					zxingWidth);
			ivTwoDimensionCode.setImageBitmap(bit);
			Log.v("qrdebug", "借书》》》" + bookUserId + "....." + userId);

			break;
		case 1:// 购买
			topTittle.setText("二维码-购买");
			str = "bookbuy://" + bookUserId + "//" + userId;

			// Reuses the bit variable declared in case 0, since all cases of a switch share one
			// scope.
			bit = TwoDimensionCode.Create2DCode(str, zxingWidth, zxingWidth);
			ivTwoDimensionCode.setImageBitmap(bit);
			Log.v("qrdebug", "购买》》》" + bookUserId + "....." + userId);
			break;
		case 2:// 还书
			topTittle.setText("二维码-还书");
			tv.setText(tv_givenback);
			str = "givenback://" + bookUserId + "//" + userId;
			bit = TwoDimensionCode.Create2DCode(str, zxingWidth, zxingWidth);
			ivTwoDimensionCode.setImageBitmap(bit);
			Log.v("qrdebug", "还书》》》" + bookUserId + "....." + userId);
			break;
		}


	}
}
