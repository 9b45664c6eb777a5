/*
 * Binds a list of HomeItem entries to a list view, where each row shows the item's icon, model
 * name and introduction. Rows are inflated from the layout resource passed to the constructor, and
 * a row view the list hands back is refilled instead of being inflated again.
 */
package com.norvenex.zhongchou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrodex.view.ViewHolder;
import com.norvenex.zhongchou.R;
import com.norvenex.zhongchou.entity.HomeItem;

import java.util.List;

public class HomeListAdapter extends ArrayAdapter<HomeItem> implements
		View.OnClickListener {
	private Context context;
	private List<HomeItem> objects;
	private int resource;
	public HomeListAdapter(Context context, int resource, List<HomeItem> objects) {
		super(context, resource, objects);
		this.context = context;
		this.objects = objects;
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// attachToRoot is false because the list view adds the row itself, and the parent is
			// used only for layout params.
			convertView = LayoutInflater.from(context).inflate(resource,
					parent, false);
		}
		HomeItem hi = objects.get(position);
		ImageView icon = ViewHolder.get(convertView, R.id.iv_model);
		TextView modelName = ViewHolder.get(convertView, R.id.tv_model_name);
		TextView modelIntro = ViewHolder.get(convertView, R.id.tv_model_intro);
		// setImageResource takes a drawable resource id, so getModelIcon must return an R.drawable
		// value.
		icon.setImageResource(hi.getModelIcon());
		modelName.setText(hi.getModelName());
		modelIntro.setText(hi.getModelIntroduction());
		return convertView;
	}
	@Override
	public void onClick(View v) {
		
	}

}
