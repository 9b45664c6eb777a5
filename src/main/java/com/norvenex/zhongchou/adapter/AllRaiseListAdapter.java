/*
 * Binds crowdfunding entries to rows built from item_crowdfunding_list. initView inflates a row
 * only when no recycled view is given, keeps its child views in a ViewHolder stored as the view
 * tag, and then fills in title, description, formatted amount and days left. It also asks the
 * ImageLoader to fetch the cover from URLs.HOST plus the entry's thumb path. The progress bar and
 * participant count are hidden on every bind.
 */
package com.norvenex.zhongchou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telrodex.adapter.ListBaseAdapter;
import com.telrodex.util.CommonUtil;
import com.norvenex.zhongchou.R;
import com.norvenex.zhongchou.entity.CrowdFundingInfo;
import com.norvenex.zhongchou.entity.URLs;
import com.norvenex.zhongchou.lazylist.ImageLoader;
import com.norvenex.zhongchou.utils.DensityUtil;
import com.norvenex.zhongchou.utils.StringUtils;

import java.util.List;

public class AllRaiseListAdapter extends ListBaseAdapter<CrowdFundingInfo> {
	private Context context;
	private List<CrowdFundingInfo> crowdFundingList;
	private ImageLoader loader;
	/**
	 * Both fields are overwritten on each initView call, so they only hold the row currently being
	 * bound.
	 */
	private ViewHolder mHolder;
	private CrowdFundingInfo crowdInfo;

	public AllRaiseListAdapter(Context context,
			List<CrowdFundingInfo> crowdFundingList) {
		super(context, crowdFundingList);
		this.context = context;
		this.crowdFundingList = crowdFundingList;
		this.loader = new ImageLoader(context);
	}

	/**
	 * Keeps a row's child views so that a recycled convertView is rebound through getTag instead
	 * of repeating the findViewById lookups.
	 */
	class ViewHolder {
		public ImageView image; // 封面图
		public TextView title;// 标题
		public TextView describle;
		public ProgressBar progress; // 进度条
		public TextView totalMoney;// 筹资金额
		public TextView remainTime;// 剩余时间
		public TextView attendPerson;// 参与人数
	}

	@Override
	public View initView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_crowdfunding_list, parent, false);
			mHolder.image = (ImageView) convertView
					.findViewById(R.id.list_crodfunding_image);
			mHolder.title = (TextView) convertView
					.findViewById(R.id.list_crowdfunding_title);
			mHolder.describle = (TextView) convertView
					.findViewById(R.id.list_crowdfunding_descripe);
			mHolder.progress = (ProgressBar) convertView
					.findViewById(R.id.list_crowdfunding_bar);
			mHolder.totalMoney = (TextView) convertView
					.findViewById(R.id.list_crowdfunding_allmoney);
			mHolder.remainTime = (TextView) convertView
					.findViewById(R.id.list_crowdfunding_remaintime);
			mHolder.attendPerson = (TextView) convertView
					.findViewById(R.id.list_crowdfunding_attend);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		crowdInfo = crowdFundingList.get(position);
		mHolder.title.setText(crowdInfo.title);
		mHolder.describle.setText(crowdInfo.descript);
		mHolder.progress.setVisibility(View.GONE);
		mHolder.totalMoney.setText(moneyFormat(crowdInfo.getedmoney,
				crowdInfo.money));
		// endtime is multiplied by 1000, so it is read as seconds and compared with the
		// millisecond clock. Integer division truncates: an end 3 days and 5 hours ahead gives 3,
		// and an end 5 hours past gives 0.
		long shengyu_days = (crowdInfo.endtime * 1000l - System
				.currentTimeMillis()) / (24 * 60 * 60 * 1000);
		mHolder.remainTime.setText("剩余" + (int) shengyu_days + "天");
		mHolder.attendPerson.setVisibility(View.GONE);

		// The cover width is the screen width minus twice what DensityUtil.dip2px returns for 4,
		// and 0 is passed as the height.
		int imgWidth = CommonUtil.getScreenWidth(context)
				- DensityUtil.dip2px(context, 4) * 2;
		loader.DisplayImage(URLs.HOST + crowdInfo.thumb, mHolder.image,
				imgWidth, 0, false);

		return convertView;
	}

	/**
	 * Both amounts are formatted, but the returned text is the yuan sign followed by the formatted
	 * total amount only.
	 */
	private String moneyFormat(int getMoney, int allMoney) {
		String formatedGetMoney = StringUtils.formatMoney(getMoney);
		String formatedAllMoney = StringUtils.formatMoney(allMoney);
		return "￥" + formatedAllMoney;
	}

}
