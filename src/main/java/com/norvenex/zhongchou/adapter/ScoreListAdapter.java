package com.norvenex.zhongchou.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrodex.adapter.ListBaseAdapter;
import com.telrodex.util.CommonUtil;
import com.telrodex.view.ViewHolder;
import com.norvenex.zhongchou.R;
import com.norvenex.zhongchou.entity.Moneyket;
import com.norvenex.zhongchou.entity.Score;
import com.norvenex.zhongchou.entity.URLs;
import com.norvenex.zhongchou.lazylist.ImageLoader;
import com.norvenex.zhongchou.utils.DensityUtil;
import com.norvenex.zhongchou.utils.StringUtils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Binds score entries. There is no holder class: each bind looks up its views through
 * ViewHolder.get.
 */
public class ScoreListAdapter extends ListBaseAdapter<Score> {
	/*
	 * 
	 * 参数
	 */
	private List<Score> list;
	private Context context;
	private ImageLoader loader;

	/*
	 * 构造函数
	 */
	public ScoreListAdapter(Context context, List<Score> list) {
		super(context, list);
		this.list = list;
		this.context = context;
		loader = new ImageLoader(context);
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View initView(int position, View view, ViewGroup arg2) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.layout_item_score_list, arg2, false);

		}
		Score score = list.get(position);

		ImageView ivBook = ViewHolder.get(view,
				R.id.iv_icon_score);

		TextView tvTittle = ViewHolder.get(view,
				R.id.tv_tittle_score);

		TextView scoreIntro = ViewHolder.get(view,
				R.id.tv_score_second_tittle);

		TextView jifen = ViewHolder.get(view, R.id.tv_score_jifen);

		TextView shengyuday = ViewHolder.get(view, R.id.tv_score_date);

		// Image width is the screen width minus 4dp on each side. For example, a 1080px screen at
		// density 3 gives 1080 - 12 * 2 = 1056.
		int imgWidth = CommonUtil.
				getScreenWidth(context) - DensityUtil.dip2px(context, 4) * 2;

		// An empty thumb skips the image load and clears the image.
		if (!TextUtils.isEmpty(score.getThumb())) {
			StringUtils.getImgUrl(score.getThumb(), "380");
			loader.DisplayImage(URLs.HOST + score.getThumb(), ivBook, imgWidth,
					0, false);
		} else {
			loader.DisplayImage(null, ivBook, imgWidth, 0, false);
			ivBook.setImageDrawable(null);
		}

		tvTittle.setText(replaceBlank(score.getTitle()));

		scoreIntro.setText(score.getDescript());

		// intValue drops the fraction, so a value of 12.8 shows as 12.
		String strRent = "奖励积分：" + score.getMoney().intValue();
		SpannableString sp = new SpannableString(strRent);

		// The span starts at 5, the length of "奖励积分：", so only the number is green.
		sp.setSpan(
				new ForegroundColorSpan(Color
						.parseColor("#6abd49")), 5,
				strRent.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		jifen.setText(sp);

		Moneyket mKet = score.moneyt;
		// Copies left = Remain / (Rebate + Take_out + money), truncated by the int cast. For
		// example, Remain 100 and a sum of 30 give 3.
		int remain = (int) (score.Remain / (mKet.Rebate + mKet.Take_out + score
				.getMoney()));
		shengyuday.setText("仅剩：" + remain + "份");

		return view;
	}

	/**
	 * Each "\n" becomes a space, and null gives "". Other whitespace, such as "\r", is left as it
	 * is.
	 */
	public String replaceBlank(String str) {
		String dest = "";
		if (str != null) {
			Pattern p = Pattern.compile("\n");
			Matcher m = p.matcher(str);
			dest = m.replaceAll(" ");
		}
		return dest;
	}

}
