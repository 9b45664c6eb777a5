package com.norvenex.zhongchou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrodex.adapter.ListBaseAdapter;
import com.norvenex.zhongchou.R;
import com.norvenex.zhongchou.entity.EnterpriseInfo;
import com.norvenex.zhongchou.entity.URLs;
import com.norvenex.zhongchou.lazylist.ImageLoader;
import com.norvenex.zhongchou.utils.DensityUtil;
import com.norvenex.zhongchou.utils.StringUtils;

import java.util.List;

/**
 * Binds one enterprise per row of item_layout_enterprise: name, full address, distance and the
 * owner's photo.
 */
public class EnterpriseListAdapter extends ListBaseAdapter<EnterpriseInfo> {
	private ViewHolder mHolder;
	/*
	 * 
	 * 参数
	 */
	private List<EnterpriseInfo> list;
	private Context context;
	private ImageLoader loader;

	/*
	 * 构造函数
	 */
	public EnterpriseListAdapter(Context context, List<EnterpriseInfo> list) {
		super(context, list);
		this.list = list;
		this.context = context;
		loader = new ImageLoader(context);
	}

	@Override
	public View initView(int position, View view, ViewGroup arg2) {
		// A holder is built only when a row is first inflated and is stored in the view's tag, so
		// recycled rows skip the findViewById lookups.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.item_layout_enterprise, arg2, false);
			mHolder = new ViewHolder();
			mHolder.photo = (ImageView) view
					.findViewById(R.id.fragment_enterprise_photo);
			mHolder.name = (TextView) view
					.findViewById(R.id.fragment_enterprise_name);
			mHolder.profile = (TextView) view
					.findViewById(R.id.fragment_enterprise_address);
			mHolder.distance = (TextView) view
					.findViewById(R.id.fragment_enterprise_distance);
			view.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) view.getTag();
		}
		EnterpriseInfo eInfo = list.get(position);
		mHolder.name.setText(eInfo.name);

		EnterpriseInfo.Address address = eInfo.address;

		// The address parts are joined with no separator. For example, province "A", city "B",
		// district "C" and more "D" give "ABCD".
		String eddress = address.province.Name + address.city.Name
				+ address.district.Name + address.more;

		mHolder.profile.setText("地址：" + eddress);

		mHolder.distance.setText(StringUtils
				.getPointDistance(eInfo.loc));
		// The photo is requested at 70dp converted to pixels, with the same width and height, so
		// it loads as a square.
		int imgW = DensityUtil.dip2px(context, 70);
		// The photo address is built from the owner's Id, not from the enterprise itself.
		String imgUrl = URLs.PRE_ENTERPRISE
				+ StringUtils.getEnterprisePhotoAddress(eInfo.Owner.Id);
		loader.DisplayImage(imgUrl, mHolder.photo, imgW, imgW, false);
		return view;
	}

	class ViewHolder {
		public TextView name;
		public TextView sex;
		public TextView profile;
		public TextView distance;
		public TextView nearTime;
		public ImageView photo;
		public LinearLayout ll_bookCount;
		public TextView bookCount;
		public TextView constellation;

	}
}
