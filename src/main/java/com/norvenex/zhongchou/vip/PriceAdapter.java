package com.norvenex.zhongchou.vip;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvenex.zhongchou.R;

import java.util.List;

/**
 * 会员价格列表（放在 ListViewLinearLayout 里）
 */
public class PriceAdapter extends BaseAdapter {
	private Activity activity;
	private List<PriceOption> list;

	public PriceAdapter(Activity activity, List<PriceOption> list) {
		this.activity = activity;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.item_vip_price, parent, false);
		}
		PriceOption option = list.get(position);
		((TextView) convertView.findViewById(R.id.vip_price_label)).setText(option.label);
		((ImageView) convertView.findViewById(R.id.vip_price_check))
				.setImageResource(option.selected ? R.drawable.checked : R.drawable.pressed);
		return convertView;
	}
}
