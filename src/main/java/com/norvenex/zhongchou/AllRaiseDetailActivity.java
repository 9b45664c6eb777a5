/*
 * Shows one crowdfunding project: it loads the detail by the id from the launching intent, fills
 * the title, image, amounts, remaining days, description and one row per support tier, then asks
 * the server whether the user has collected the project. Each request goes through
 * MyRequestCallBack with a request-type number, and onSuccessResult switches on it: 1 detail, 2
 * add collection, 3 remove collection, 4 collection check. The field isRet carries the collection
 * state from the check response to the collect button. A tier's pay screen returning RESULT_OK
 * under request code 108 triggers a reload of the detail.
 */
package com.norvenex.zhongchou;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.socialize.controller.UMSocialService;
import com.telrodex.util.CommonUtil;
import com.telrodex.util.UIHelper;
import com.norvenex.zhongchou.entity.Collect;
import com.norvenex.zhongchou.entity.CollectResult;
import com.norvenex.zhongchou.entity.CrowdFundingDetailInfo;
import com.norvenex.zhongchou.entity.CrowdFundingDetailResult;
import com.norvenex.zhongchou.entity.CrowdFundingType;
import com.norvenex.zhongchou.entity.Result;
import com.norvenex.zhongchou.entity.URLs;
import com.norvenex.zhongchou.entity.UserInfo;
import com.norvenex.zhongchou.lazylist.ImageLoader;
import com.norvenex.zhongchou.utils.AnimUtils;
import com.norvenex.zhongchou.utils.Base64;
import com.norvenex.zhongchou.utils.DensityUtil;
import com.norvenex.zhongchou.utils.MyConstans;
import com.norvenex.zhongchou.utils.MyRequestCallBack;
import com.norvenex.zhongchou.utils.ShareUtils;
import com.norvenex.zhongchou.utils.StringUtils;
import com.norvenex.zhongchou.utils.Tools;
import com.norvenex.zhongchou.views.SildingFinishLayout;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AllRaiseDetailActivity extends BaseActivity {
	private UMSocialService mController;
	@ViewInject(R.id.layout_share)
	LinearLayout layout_share;
	@ViewInject(R.id.layout_ib_back)
	LinearLayout layout_back;
	@ViewInject(R.id.activity_crowfunding_collect)
	LinearLayout collectLayout;// 收藏的layout
	@ViewInject(R.id.activity_crowdfounding_collectiv)
	ImageView iv_collect;
	@ViewInject(R.id.title)
	TextView title;
	private ImageLoader loader;
	@ViewInject(R.id.activity_crowdfounding_detail_image)
	ImageView activity_crowdfounding_detail;
	@ViewInject(R.id.tv_getmoney)
	TextView tv_getMoney;
	@ViewInject(R.id.tv_allmoney)
	TextView tv_allMoney;
	@ViewInject(R.id.remaintime)
	TextView tv_remainTime;
	@ViewInject(R.id.btn_progressinfo)
	TextView progressInfo;
	@ViewInject(R.id.content)
	TextView tv_content;
	@ViewInject(R.id.activity_crowdfunding_paylayout)
	LinearLayout payLayout;

	@ViewInject(R.id.book_detail_tvcollect)
	TextView tv_collect;
	@ViewInject(R.id.btn_enterinfo)
	LinearLayout enterInfo;
	@ViewInject(R.id.ll_layout)
	SildingFinishLayout layout;
	private CrowdFundingDetailInfo info;
	private String goodsid;
	private final String TAG = "AllRaiseDetailActivity";
	private String cfid;
	private String saveFileName = "我要投资";
	/**
	 * Set only from the collection-check response; its id is sent as modid when adding or
	 * removing, so those requests rely on the check having returned data.
	 */
	private Collect collect;
	/**
	 * Collection state: 0 until the check response arrives, 1 collected, 2 not collected;
	 * crowFoundingCollect picks remove, add or a failure toast from it.
	 */
	private int isRet = 0;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mController = MyApplication.getUmentControl(this);
		loader = new ImageLoader(AllRaiseDetailActivity.this);
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.activity_crowdfounding_detail);
		ViewUtils.inject(this);
		// cfid is reused for the detail load, the share link, the pay intent and the reload after
		// payment.
		cfid = getIntent().getStringExtra("CFID");
		// 是否是我的页面的跳转
		boolean from_mine = getIntent().getBooleanExtra("FROM_MINE", false);
		// FROM_MINE picks the alternate detail endpoint for this first load; the reload in
		// onActivityResult uses the regular endpoint either way.
		if (from_mine) {
			loadData(URLs.GET_ZHONGCHOU_DETAIL_MINE, cfid);
		} else {
			loadData(URLs.GET_ZHONGCHOU_DETAIL, cfid);
		}

		enterInfo.setOnClickListener(this);
		progressInfo.setOnClickListener(this);
		layout_back.setOnClickListener(this);
		layout_share.setOnClickListener(this);
		collectLayout.setOnClickListener(this);
		activity_crowdfounding_detail.setOnClickListener(this);
		setOnClick(collectLayout, activity_crowdfounding_detail, layout_share);
	}

	private void loadData(String url, String classid) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("cfid", classid);
		RequestParams rp = Tools.getParamsQueryNew(params, AllRaiseDetailActivity.this);
		// Request type 1 routes the answer to the detail branch of onSuccessResult.
		MyApplication.getHttpUtilsInstance().send(HttpMethod.GET, url, rp,
				new MyRequestCallBack(AllRaiseDetailActivity.this, 1, true));
	}

	@Override
	public void onSuccessResult(String response, int requestType) {
		// Every answer, whatever its request type, is Base64-decoded and passed with the app token
		// through Tools.getString before it is parsed.
		String string = Tools.getString(MyApplication.getToken(), Base64.decode(response));
		switch (requestType) {
		case 1:
			CrowdFundingDetailResult cfr = CrowdFundingDetailResult.parseToT(string, CrowdFundingDetailResult.class);
			if (MyConstans.objectNotNull(cfr)) {
				// A non-zero code or missing data only shows the server message; the views keep
				// what they showed before.
				if (cfr.getCode() == 0 && MyConstans.objectNotNull(cfr.data)) {
					info = cfr.data;
					init(info);
					// The check is keyed by the detail's Id and is only sent after a successful
					// detail load, so the collect button has no usable state before that.
					checkIsCollected(info.Id);
				} else {
					UIHelper.ToastMessage(AllRaiseDetailActivity.this, cfr.getMsg());
				}
			}
			break;
		case 2:// 添加收藏请求
			Result rsAdd = Result.parseToT(string, Result.class);
			if (MyConstans.objectNotNull(rsAdd)) {
				if (rsAdd.getCode() == 0) {
					UIHelper.ToastMessage(AllRaiseDetailActivity.this, "收藏成功");
					// The state flips only on success; on failure isRet keeps its value, so the
					// next tap repeats the same request.
					isRet = 1;
					setCollectImgRes(isRet);
				} else {
					UIHelper.ToastMessage(AllRaiseDetailActivity.this, rsAdd.getMsg());
				}
			}
			break;
		case 3:// 取消收藏请求
			Result rsDelete = Result.parseToT(string, Result.class);
			if (MyConstans.objectNotNull(rsDelete)) {
				if (rsDelete.getCode() == 0) {
					UIHelper.ToastMessage(AllRaiseDetailActivity.this, "已取消收藏");
					isRet = 2;
					setCollectImgRes(isRet);
				} else {
					UIHelper.ToastMessage(AllRaiseDetailActivity.this, rsDelete.getMsg());
				}
			}
			break;
		case 4://是否收藏请求
			CollectResult cr = CollectResult.parseToT(string, CollectResult.class);
			if (MyConstans.objectNotNull(cr)) {
				// A null data object leaves isRet unchanged, so it can stay at 0 and the collect
				// button keeps answering with a failure toast.
				if (cr.getCode() == 0) {
					collect = cr.getData();
					if (MyConstans.objectNotNull(collect)) {
						if (collect.isRet()) {
							isRet = 1;
							setCollectImgRes(isRet);
						}
						else {
							isRet=2;
							setCollectImgRes(isRet);
						}
					}
				} else {
					UIHelper.ToastMessage(AllRaiseDetailActivity.this, cr.getMsg());
				}
			}
			break;
		}
	}
	/**
	 * Only 1 and 2 change the views; any other value, such as 0, leaves text and icon as they are.
	 * It never touches isRet.
	 */
	public void setCollectImgRes(int state){
		switch (state) {
		case 1:
			//已收藏时，设置文字与图片为已收藏的状态
			tv_collect.setText("已收藏");
			iv_collect.setBackgroundResource(R.drawable.icon_collect_selected);
			break;
		case 2:
			//未收藏时，设置文字与图片为收藏的状态
			tv_collect.setText("收藏");
			iv_collect.setBackgroundResource(R.drawable.icon_collect_normal);
			break;
		default:
			break;
		}
		
	}
	@Override
	public void onClick(View v) {
		// The base class handler runs first for every click, before the id switch here.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.layout_ib_back:
			finish();
			break;
		// 分享操作
		case R.id.layout_share:
			UserInfo mUserInfo = MyApplication.userInfo;
			String number = "";
			// Without a logged-in user the number parameter is empty but the link is still built
			// and shared.
			if (mUserInfo != null) {
				number = mUserInfo.number + "";
			}
			String shareUrl = "http://share.example/mobile/share/crowdfunding?id=" + cfid + "&&number=" + number;
			String content = "小额捐助众筹项目进行创业实战，判断自己的商业眼光，免费竞猜赢2部手机进行中";
			ShareUtils.openUmengShare(content, shareUrl, null, mController, AllRaiseDetailActivity.this);
			break;
		// 查看大图
		case R.id.activity_crowdfounding_detail_image:
			// info is null until a detail response succeeds, so taps before that do nothing.
			if (info == null) {
				break;
			}
			Intent in = new Intent(getApplicationContext(), ImageZSActivity.class);
			in.putExtra("urls", new String[] { info.thumb });
			in.putExtra("imgPre", URLs.HOST);
			startActivity(in);
			break;
		// 进度说明
		case R.id.btn_progressinfo:
			Intent intent = new Intent(AllRaiseDetailActivity.this, WebViewActivity.class);
			intent.putExtra("title", "进度说明");
			intent.putExtra("tag", 97);
			startActivity(intent);
			break;
		// 项目说明
		case R.id.btn_enterinfo:
			if (info == null) {
				break;
			}
			Intent intent2 = new Intent(AllRaiseDetailActivity.this, CrowdfundingIntroductActivity.class);
			intent2.putExtra("content", info.content);
			startActivity(intent2);
			break;
		// 点击了收藏
		case R.id.activity_crowfunding_collect:
			crowFoundingCollect();
			break;
		}

	}

	/**
	 * 收藏或者取消收藏
	 */
	private void crowFoundingCollect() {
		// The collection request is sent only when AnimUtils.startActivityLogin returns false;
		// otherwise nothing happens here.
		if (!AnimUtils.startActivityLogin(AllRaiseDetailActivity.this)) {
			//0为加载未完成，1为已收藏，2为未收藏
			switch (isRet) {
			// Reached when the user taps before the collection-check response has set the state.
			case 0:
				UIHelper.ToastMessage(AllRaiseDetailActivity.this, "收藏失败");
				break;
			case 1:// 已经收藏了,需要设置取消收藏
				Map<String, String> params = new HashMap<String, String>();
				params.put("userid", MyApplication.getId());
				params.put("module", "crowdfunding");
				params.put("modid", collect.getId());
				RequestParams rp = Tools.getParamsQueryNew(params, this);
				// DELETE with request type 3, whose answer sets isRet to 2 on success.
				MyApplication.getHttpUtilsInstance().send(HttpMethod.DELETE, URLs.COLECT, rp,
						new MyRequestCallBack(this, 3));
				break;
			case 2:// 没有收藏，需要设置收藏
				Map<String, String> params1 = new HashMap<String, String>();
				params1.put("userid", MyApplication.getId());
				params1.put("module", "crowdfunding");
				params1.put("modid", collect.getId());
				RequestParams rp1 = Tools.getParamsQueryNew(params1, this);
				// POST with request type 2, whose answer sets isRet to 1 on success.
				MyApplication.getHttpUtilsInstance().send(HttpMethod.POST, URLs.COLECT, rp1,
						new MyRequestCallBack(this, 2));
				break;

			
			}
		}

	}

	public void init(CrowdFundingDetailInfo info) {
		title.setText(info.title);
		// Screen width minus 4dp on each side; for example a 1080px screen at density 3 gives 1080
		// - 12*2 = 1056px.
		final int imgWidth = CommonUtil.getScreenWidth(this) - DensityUtil.dip2px(this, 4) * 2;
		loader.DisplayImage(URLs.HOST + info.thumb, activity_crowdfounding_detail, imgWidth, 0, false);

		// The initial icon comes from info.concern using the same 1/2 coding, but isRet is not set
		// here; only the check response sets it.
		setCollectImgRes(info.concern);
		// 修改有色字体的内容
		String money = "已筹资 ￥" + StringUtils.formatMoney(info.getedmoney);
		SpannableString sp_getMoney = new SpannableString(money);
		// The span starts at index 3, so the three-character label stays plain and the space,
		// currency sign and amount are coloured.
		sp_getMoney.setSpan(new ForegroundColorSpan(Color.parseColor("#009ee8")), 3, money.length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		tv_getMoney.setText(sp_getMoney);

		String allMoney = "目标筹资 ￥" + StringUtils.formatMoney(info.money);
		SpannableString sp_money = new SpannableString(allMoney);
		int money1 = info.money;
		// Starting at 0, the whole target line is coloured, label included.
		sp_money.setSpan(new ForegroundColorSpan(Color.parseColor("#009ee8")), 0, allMoney.length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		tv_allMoney.setText(sp_money);
		// endtime is in seconds and is scaled to milliseconds; integer division truncates toward
		// zero, so 2.5 days left shows 2 and 1.5 days past shows -1.
		long shengyu_days = (info.endtime * 1000L - System.currentTimeMillis()) / (86400000);
		tv_remainTime.setText("剩余:" + shengyu_days + "天");

		progressInfo.setText("进度？");
		progressInfo.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		progressInfo.getPaint().setAntiAlias(true);

		tv_content.setText(info.descript);

		// Clearing first keeps a reload after payment from appending a second set of tier rows.
		payLayout.removeAllViews();
		addLayout(payLayout, info);
	}

	private void addLayout(LinearLayout layout, final CrowdFundingDetailInfo info) {

		// A null or empty tier list leaves the pay area empty.
		if (info.oversells == null || info.oversells.size() <= 0) {
			return;
		}

		// Sorts in place by CrowdFundingType's natural order, so rows follow that order and
		// info.oversells itself is reordered.
		Collections.sort(info.oversells);

		Log.d("crowdfunding test", "info.oversells.size() = " + info.oversells.size());
		for (int i = 0; i < info.oversells.size(); i++) {
			// Declared final so each row's pay listener captures its own tier.
			final CrowdFundingType foundingType = info.oversells.get(i);

			View childView = View.inflate(this, R.layout.item_crowdfunding_layout, null);

			TextView raiseMoney = (TextView) childView.findViewById(R.id.item_givemoney);
			TextView content = (TextView) childView.findViewById(R.id.item_content);
			Button pay = (Button) childView.findViewById(R.id.item_buy);

			String moeny;
			// Every tier, including the last, gets the same ButtonName ￥ Money text on both the
			// button and the row label.
			if (i == info.oversells.size() - 1) {
				pay.setText(foundingType.ButtonName + " ￥" + foundingType.Money);
				moeny = foundingType.ButtonName + " ￥" + foundingType.Money;
			} else {
				pay.setText(foundingType.ButtonName + " ￥" + foundingType.Money);
				moeny = foundingType.ButtonName + " ￥" + foundingType.Money;
			}

			SpannableString sp_money = new SpannableString(moeny);
			// Colouring always starts at the fourth character regardless of ButtonName length;
			// with a three-character name exactly the name stays plain.
			sp_money.setSpan(new ForegroundColorSpan(Color.parseColor("#009ee8")), 3, moeny.length(),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			int money = foundingType.Money;
			raiseMoney.setText(sp_money);
			content.setText(foundingType.Descript);
			// 将内容添加
			layout.addView(childView);

			pay.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					// Opens the pay screen only when AnimUtils.startActivityLogin returns false.
					if (!AnimUtils.startActivityLogin(AllRaiseDetailActivity.this)) {
						Intent intent = new Intent(AllRaiseDetailActivity.this, PayActivity.class);
						intent.putExtra("content", foundingType.Descript);
						intent.putExtra("money", foundingType.Money);
						intent.putExtra("cfid", cfid);
						intent.putExtra("goodsid", foundingType.Id);
						// Request code 108 is the one onActivityResult checks to reload the
						// detail.
						startActivityForResult(intent, 108);
					}
				}
			});
		}
	}

	private void checkIsCollected(String id) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", MyApplication.getId());
		params.put("module", "crowdfunding");
		params.put("modid", id);
		RequestParams rp = Tools.getParamsQueryNew(params, this);
		// Request type 4 leads to the collection-state branch; the third argument differs from the
		// detail load's.
		MyApplication.getHttpUtilsInstance().send(HttpMethod.GET, URLs.CHECK_COLECT, rp,
				new MyRequestCallBack(AllRaiseDetailActivity.this, 4, false));
	}

	@Override
	public void onFaileResult(String response, int requestType) {
		// Every failed request, of any type, shows the same toast and leaves isRet and the views
		// unchanged.
		UIHelper.ToastMessage(this, "服务器连接错误");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A successful payment reloads the detail so the raised amount and tier rows are rebuilt.
		if (requestCode == 108 && resultCode == RESULT_OK) {
			// 需要刷新数据
			loadData(URLs.GET_ZHONGCHOU_DETAIL, cfid);
		}
	}
}
