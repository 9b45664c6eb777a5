/*
 * Lists the user's skill orders as buyer, and SellFragment reuses it as seller. It loads one list
 * through load(), which runs on every onResume and on every setStatus filter change. The reply
 * lands in onSuccessResult, which refills the shared orders list through the adapter and shows the
 * empty text when nothing came back. Tapping a row opens the order detail, passing the
 * buyer/seller flag and the order id. The seller value also decides which party's nickname each
 * row shows.
 */
package com.norvenex.zhongchou.skill;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.http.client.HttpRequest;
import com.norvenex.zhongchou.MyApplication;
import com.norvenex.zhongchou.R;
import com.norvenex.zhongchou.entity.SkillOrderEntity;
import com.norvenex.zhongchou.entity.SkillOrderResult;
import com.norvenex.zhongchou.entity.URLs;
import com.norvenex.zhongchou.fragment.BaseFragment;
import com.norvenex.zhongchou.utils.MyRequestCallBack;
import com.norvenex.zhongchou.utils.RequestUtils;
import com.norvenex.zhongchou.utils.ResponseDecoder;
import com.norvenex.zhongchou.utils.Tools;
import com.norvenex.zhongchou.utils.ValidUtils;
import com.telrodex.adapter.ListBaseAdapter;
import com.telrodex.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我买到的技能订单（SellFragment：我卖出的），可按状态筛选；点一行看订单详情。每次回到页面都重新加载。
 */
public class BuyFragment extends BaseFragment {
	/** 0 买家，1 卖家（同订单详情的 skill_order_detail_seller） */
	protected int seller = 0;
	/** 筛选的订单状态，空为全部 */
	private String status = "";
	/**
	 * This same list is handed to OrderAdapter, so it is filled through adapter.refresh rather
	 * than directly; the click listener and the empty check read it.
	 */
	private List<SkillOrderEntity> orders = new ArrayList<SkillOrderEntity>();
	private OrderAdapter adapter;
	private TextView emptyText;

	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		setContentView(R.layout.fragment_skill_order);
		ListView listView = (ListView) findViewById(R.id.fragment_skill_order_listview);
		emptyText = (TextView) findViewById(R.id.fragment_skill_order_empty);
		adapter = new OrderAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), SKillOrderDetailActivity.class);
				// The detail screen gets the same 0/1 flag this fragment uses, so it knows which
				// side is viewing.
				intent.putExtra("skill_order_detail_seller", seller);
				intent.putExtra("skill_order_detail_orderId", orders.get(position).Id);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading on each resume means an order changed on the detail screen shows up when the
		// user comes back.
		load();
	}

	public void setStatus(String status) {
		// The status is stored before load() because load() reads the field to build the query.
		this.status = status;
		load();
	}

	private void load() {
		Map<String, String> params = new HashMap<String, String>();
		// The server only sees "sell" or "buy": seller 1 gives "sell", and any other value gives
		// "buy".
		params.put("type", seller == 1 ? "sell" : "buy");
		// The status string goes out as-is, so the empty default asks for orders in every state.
		params.put("status", status);
		// Callback flag 1 is the only request this fragment sends, so the flag is not checked in
		// onSuccessResult.
		MyApplication.getHttpUtils().send(HttpRequest.HttpMethod.GET, URLs.SKILL_ORDER_URL,
				Tools.getParamsQueryNew(params, getActivity()), new MyRequestCallBack(this, 1));
	}

	@Override
	public void onSuccessResult(String result, int flag) {
		// The raw reply is decoded first, then decrypted, then parsed into SkillOrderResult.
		SkillOrderResult response = SkillOrderResult.parseToT(RequestUtils.decryptResponse(getActivity(), ResponseDecoder.decode(result)),
				SkillOrderResult.class);
		// refresh refills orders, the adapter's list (refresh(null) empties it)
		if (ValidUtils.isValid(response) && response.getCode() == 0 && ValidUtils.isValid(response.data)) {
			adapter.refresh(response.data);
		} else {
			adapter.refresh(null);
		}
		// The empty text follows orders after the refresh. A failed or empty reply clears the
		// list, so it shows.
		emptyText.setVisibility(orders.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onFaileResult(String result, int flag) {
		// On failure only a toast is shown; the list and empty text keep what they had.
		ToastUtils.show(getActivity(), "获取订单失败");
	}

	/** 订单状态的文字，同订单详情 */
	static String statusName(int status) {
		switch (status) {
		case -3:
			return "已退款";
		case -2:
			return "卖家拒绝退款";
		case -1:
			return "正申请退款";
		case 0:
			return "等待付款";
		case 1:
			return "正在进行中";
		case 2:
			return "卖家已确认交付";
		default:
			return "订单完成";
		}
	}

	/**
	 * Built on the fragment's orders list, so rows index the same data the click listener reads.
	 */
	class OrderAdapter extends ListBaseAdapter<SkillOrderEntity> {
		OrderAdapter() {
			super(getActivity(), orders);
		}

		@Override
		public View initView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are inflated only when there is no recycled view; otherwise the old row's
				// four texts are overwritten.
				convertView = inflater.inflate(R.layout.item_skill_order, parent, false);
			}
			SkillOrderEntity o = orders.get(position);
			((TextView) convertView.findViewById(R.id.item_skill_order_name)).setText(o.SkillMarket.ClassName);
			((TextView) convertView.findViewById(R.id.item_skill_order_status)).setText(statusName(o.Status));
			((TextView) convertView.findViewById(R.id.item_skill_order_user)).setText(
					seller == 1 ? "买家: " + o.Buyer.Nickname : "卖家: " + o.Seller.Nickname);
			((TextView) convertView.findViewById(R.id.item_skill_order_fee)).setText("共" + o.Count + "份 合计:¥" + o.TotalFee);
			return convertView;
		}
	}
}
