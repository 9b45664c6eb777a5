package com.norvenex.zhongchou.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrodex.adapter.ListBaseAdapter;
import com.norvenex.zhongchou.GuestUserDetailActivity;
import com.norvenex.zhongchou.MyApplication;
import com.norvenex.zhongchou.R;
import com.norvenex.zhongchou.UserDetailActivity;
import com.norvenex.zhongchou.entity.NearUser;
import com.norvenex.zhongchou.entity.URLs;
import com.norvenex.zhongchou.lazylist.ImageLoader;
import com.norvenex.zhongchou.utils.ConstellationUtil;
import com.norvenex.zhongchou.utils.DensityUtil;
import com.norvenex.zhongchou.utils.StringUtils;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Lists nearby users and records the id of every row it binds. checkList uses those ids to drop
 * users already shown.
 */
public class NearPeopleListAdapter extends ListBaseAdapter<NearUser> {
	private ViewHolder mHolder;

	/*
	 * 
	 * 参数
	 */
	private List<NearUser> list;
	private Context context;
	private ImageLoader loader;
	private LinkedList<String> recordList;

	/**
	 * The Handler binds to the looper of the thread that creates the adapter. Only what == 0 is
	 * handled: it swaps in msg.obj as the list and redraws.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// Unchecked cast: the sender must put a List<NearUser> in obj.
				list = (List<NearUser>) msg.obj;
				NearPeopleListAdapter.this.notifyDataSetChanged();
				break;
			}
		}
	};

	/*
	 * 构造函数
	 */
	public NearPeopleListAdapter(Context context, List<NearUser> list) {
		super(context, list);
		this.list = list;
		this.context = context;
		loader = new ImageLoader(context);
		recordList = new LinkedList<String>();
	}

	@Override
	public View initView(final int position, View view, ViewGroup arg2) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.item_layout_near, arg2, false);
			mHolder = new ViewHolder();
			mHolder.photo = (ImageView) view
					.findViewById(R.id.fragment_nearpeople_photo);
			mHolder.he_level = (ImageView) view
					.findViewById(R.id.fragment_nearPeople_level_heart);
			mHolder.ce_level = (ImageView) view
					.findViewById(R.id.fragment_nearPeople_level_ce);
			mHolder.name = (TextView) view
					.findViewById(R.id.fragment_nearPeople_name);
			mHolder.sex = (TextView) view
					.findViewById(R.id.fragment_nearPeople_sex);
			mHolder.distance = (TextView) view
					.findViewById(R.id.fragment_nearpeople_distance);
			mHolder.profile = (TextView) view
					.findViewById(R.id.fragment_nearpeople_file);
			mHolder.nearTime = (TextView) view
					.findViewById(R.id.fragment_nearpeople_time);
			mHolder.constellation = (TextView) view
					.findViewById(R.id.fragment_nearPeople_constellation);

			mHolder.ll_bookCount = (LinearLayout) view
					.findViewById(R.id.fragment_nearPeople_bookcount);
			mHolder.bookCount = (TextView) view
					.findViewById(R.id.fragment_nearpeople_tv_bookcount);
			view.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) view.getTag();
		}
		NearUser people = list.get(position);

		// Every bind appends, so an id appears once for each time its row is shown, including when
		// a row scrolls back into view.
		recordList.add(people.Id);

		mHolder.name.setText(people.Username);

		mHolder.ce_level.setVisibility(View.GONE);
		mHolder.he_level.setVisibility(View.GONE);
		if (people.special != null) {
			if (people.special.length > 0) {
				// "tops" shows the heart level icon and "ce" shows the ce icon. Any other string
				// is ignored.
				for (String s : people.special) {
					if (s.equals("tops")) {
						mHolder.he_level.setVisibility(View.VISIBLE);
					} else if (s.equals("ce")) {
						mHolder.ce_level.setVisibility(View.VISIBLE);
					}
				}
			} else {
				mHolder.ce_level.setVisibility(View.GONE);
				mHolder.he_level.setVisibility(View.GONE);
			}
		}
		// Sex is compared case-insensitively with "男". Any other value gets the female background
		// and symbol.
		if (people.Sex.equalsIgnoreCase("男")) {
			mHolder.sex.setBackgroundResource(R.drawable.near_people_sex_bg);
			mHolder.sex.setText("♂"
					+ StringUtils.getAgeByBirthday(people.Birthday + ""));
		} else {
			mHolder.sex.setBackgroundResource(R.drawable.near_people_sex_girl);
			mHolder.sex.setText("♀"
					+ StringUtils.getAgeByBirthday(people.Birthday + ""));
		}
		StringUtils.formatBirthday(people.Birthday + "");
		// If the birthday cannot be formatted or the constellation cannot be computed, the
		// constellation field is hidden.
		try {
			mHolder.constellation.setText(ConstellationUtil
					.calculateConstellation(StringUtils.formatBirthday(people.Birthday
							+ "")));
			mHolder.constellation.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			mHolder.constellation.setVisibility(View.GONE);
		}
		mHolder.profile.setText(people.Profile);
		// The add time is shown relative to the current time.
		mHolder.nearTime.setText(StringUtils.formatTime(
				System.currentTimeMillis(), people.Addtime));
		mHolder.distance.setText(StringUtils.getPointDistance(people.Loc));

		int bookCount = people.BookCount;
		// A count of zero or less hides the whole book-count block.
		if (bookCount > 0) {
			mHolder.ll_bookCount.setVisibility(View.VISIBLE);
			mHolder.bookCount.setText(bookCount + "");
		} else {
			mHolder.ll_bookCount.setVisibility(View.GONE);
		}
		int imgW = DensityUtil.dip2px(context, 70);
		String imgU = "";
		// The first uploaded photo is used when there is one. Otherwise the avatar address is
		// built from the user id at size "200".
		if (people.Photos != null && people.Photos.length > 0)
			imgU = URLs.HOST + people.Photos[0];
		else
			imgU = StringUtils.getImgUrl(URLs.IMG_TOUXIANG
					+ StringUtils.getUserPhotoAddress(people.Id), "200");

		loader.DisplayImage(imgU, mHolder.photo, imgW, imgW, false);
		// The listener is set again on every bind, so a recycled row opens the user at its current
		// position.
		mHolder.photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String id = list.get(position).Id;
				Intent intent = null;
				// Your own id opens UserDetailActivity with no extra. Any other id opens
				// GuestUserDetailActivity with "userid".
				if (MyApplication.getId().equalsIgnoreCase(id)) {
					intent = new Intent(context, UserDetailActivity.class);
				} else {
					intent = new Intent(context, GuestUserDetailActivity.class);
					intent.putExtra("userid", id);
				}
				context.startActivity(intent);
			}
		});

		return view;
	}

	/**
	 * Removes from tempList, in place, every user whose id has already been bound. It does nothing
	 * if either list is empty.
	 */
	private void checkList(List<NearUser> tempList) {
		if (tempList.size() > 0 && recordList.size() > 0) {
			Iterator<NearUser> iterator = tempList.iterator();
			while (iterator.hasNext()) {
				NearUser temp = iterator.next();
				if (recordList.contains(temp.Id)) {
					iterator.remove();
				}
			}
		}
	}

	class ViewHolder {
		public ImageView he_level;
		public ImageView ce_level;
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
