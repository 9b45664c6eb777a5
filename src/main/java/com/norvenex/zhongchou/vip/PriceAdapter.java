/*
 * Row views of the VIP price list, one per PriceOption, showing its label and a checked or
 * unchecked mark.
 */
package com.norvenex.zhongchou.vip;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvenex.zhongchou.R;
import com.telrodex.adapter.ListBaseAdapter;

import java.util.List;

/**
 * 会员价格列表（放在 ListViewLinearLayout 里）
 */
public class PriceAdapter extends ListBaseAdapter<PriceOption> {
	private Activity activity;

	public PriceAdapter(Activity activity, List<PriceOption> list) {
		super(activity, list);
		this.activity = activity;
	}

	@Override
	public View initView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused; both of its views are set every time, so no old state stays.
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.item_vip_price, parent, false);
		}
		// mList is the list given to the base adapter, so flags changed on it show on the next
		// redraw.
		PriceOption option = mList.get(position);
		((TextView) convertView.findViewById(R.id.vip_price_label)).setText(option.label);
		((ImageView) convertView.findViewById(R.id.vip_price_check))
				.setImageResource(option.selected ? R.drawable.checked : R.drawable.pressed);
		return convertView;
	}
}
