/*
 * The skill market list shows people who have published skills, optionally filtered by one
 * category. refresh() sends the query with the current classId. It runs once when the view is
 * created and again after each setCategory. onSuccessResult refills the shared sellers list
 * through the adapter and shows the empty text when nothing arrived. Tapping a row opens that
 * person's skill list, passing the profile fields the next screen shows.
 */
package com.norvenex.zhongchou.skill;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.http.client.HttpRequest;
import com.norvenex.zhongchou.MyApplication;
import com.norvenex.zhongchou.R;
import com.norvenex.zhongchou.entity.SkillEntity;
import com.norvenex.zhongchou.entity.SkillResult;
import com.norvenex.zhongchou.entity.URLs;
import com.norvenex.zhongchou.fragment.BaseFragment;
import com.norvenex.zhongchou.image.ImageLoader;
import com.norvenex.zhongchou.utils.MyRequestCallBack;
import com.norvenex.zhongchou.utils.RequestUtils;
import com.norvenex.zhongchou.utils.ResponseDecoder;
import com.norvenex.zhongchou.utils.StringUtils;
import com.norvenex.zhongchou.utils.Tools;
import com.norvenex.zhongchou.utils.ValidUtils;
import com.telrodex.adapter.ListBaseAdapter;
import com.telrodex.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 技能超市的列表：发布了技能的人，可按技能分类筛选；点一行看此人的技能。
 */
public class SkillListFragment extends BaseFragment {
	private ListView listView;
	private TextView categoryText;
	private TextView emptyText;
	/**
	 * This list is shared with SellerAdapter, so it is filled only through adapter.refresh.
	 */
	private List<SkillEntity> sellers = new ArrayList<SkillEntity>();
	private SellerAdapter adapter;
	private ImageLoader imageLoader;
	/** 筛选的技能分类，空为全部 */
	private String classId = "";

	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		setContentView(R.layout.fragment_skill_list);
		listView = (ListView) findViewById(R.id.fragment_skill_list_listview);
		categoryText = (TextView) findViewById(R.id.fragment_skill_list_category);
		emptyText = (TextView) findViewById(R.id.fragment_skill_list_empty);
		imageLoader = new ImageLoader(getActivity());
		adapter = new SellerAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SkillEntity s = sellers.get(position);
				Intent i = new Intent(getActivity(), SkillDetailListActivity.class);
				i.putExtra("skill_detail_list_id", s.Id);
				// The server sends the photo as a relative path, so the host is put in front here
				// and in the row image.
				i.putExtra("skill_detail_list_user_icon", URLs.HOST + s.photo);
				i.putExtra("skill_detail_list_distance", StringUtils.getPointDistance(s.loc));
				i.putExtra("skill_detail_list_nickname", s.nickname);
				i.putExtra("skill_detail_list_sex", s.sex);
				i.putExtra("skill_detail_list_activeTime", s.activetime);
				startActivity(i);
			}
		});
		// The first load starts here, once the list and adapter exist to take the reply.
		refresh();
	}

	/** 重新加载列表 */
	public void refresh() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("classid", classId);
		MyApplication.getHttpUtils().send(HttpRequest.HttpMethod.GET, URLs.SKILL_LIST_URL,
				Tools.getParamsQueryNew(params, getActivity()), new MyRequestCallBack(this, 1, true));
	}

	/** 只看某一分类的技能 */
	public void setCategory(String id, String name) {
		classId = id;
		// categoryText is touched here, so this must only be called after onCreateView has run.
		categoryText.setText("分类：" + name);
		categoryText.setVisibility(View.VISIBLE);
		refresh();
	}

	@Override
	public void onSuccessResult(String result, int flag) {
		SkillResult response = SkillResult.parseToT(RequestUtils.decryptResponse(getActivity(), ResponseDecoder.decode(result)),
				SkillResult.class);
		// refresh refills sellers, the adapter's list (refresh(null) empties it)
		if (ValidUtils.isValid(response) && response.getCode() == 0 && ValidUtils.isValid(response.data)) {
			adapter.refresh(response.data);
		} else {
			adapter.refresh(null);
		}
		// A failed or empty reply clears sellers, so the empty text appears.
		emptyText.setVisibility(sellers.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onFaileResult(String result, int flag) {
		ToastUtils.show(getActivity(), "获取技能列表失败");
	}

	class SellerAdapter extends ListBaseAdapter<SkillEntity> {
		SellerAdapter() {
			super(getActivity(), sellers);
		}

		@Override
		public View initView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_skill_list, parent, false);
			}
			SkillEntity s = sellers.get(position);
			StringBuilder skills = new StringBuilder();
			// Skill names are joined with "、", so skills A and B show as "A、B". With no skills the
			// text stays empty.
			if (s.skillMarket != null && s.skillMarket.Skill != null) {
				for (SkillEntity.Skill k : s.skillMarket.Skill) {
					skills.append(skills.length() > 0 ? "、" : "").append(k.ClassName);
				}
			}
			((TextView) convertView.findViewById(R.id.item_skill_list_name)).setText(s.nickname + ("男".equals(s.sex) ? " ♂" : " ♀"));
			((TextView) convertView.findViewById(R.id.item_skill_list_skills)).setText(skills.toString());
			((TextView) convertView.findViewById(R.id.item_skill_list_distance)).setText(StringUtils.getPointDistance(s.loc));
			((TextView) convertView.findViewById(R.id.item_skill_list_descript)).setText(
					s.skillMarket == null ? "" : s.skillMarket.Descript);
			// Photos are requested at 100 by 100.
			imageLoader.displayImage(URLs.HOST + s.photo, (ImageView) convertView.findViewById(R.id.item_skill_list_photo), 100, 100, false);
			return convertView;
		}
	}
}
