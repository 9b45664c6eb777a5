/*
 * Handles Tencent location callbacks for an activity. On the first successful fix it caches the
 * position in the application object and in shared preferences, shows a toast, and posts the user
 * id with the coordinates to the server. It then unregisters itself, so one registration yields at
 * most one saved fix.
 */
package com.norvenex.zhongchou.utils;

import android.util.Log;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.telrodex.util.SharedPreferencesUtils;
import com.telrodex.util.UIHelper;
import com.norvenex.zhongchou.BaseActivity;
import com.norvenex.zhongchou.MyApplication;
import com.norvenex.zhongchou.entity.Location;
import com.norvenex.zhongchou.entity.URLs;

import java.util.HashMap;
import java.util.Map;

public class MyLocationListener implements TencentLocationListener {

	private BaseActivity context;

	public MyLocationListener(BaseActivity context) {
		this.context = context;
	}

	@Override
	public void onLocationChanged(TencentLocation location, int error,
			String reason) {
		Log.v("chuifeng", "监听");
		// Only ERROR_OK is handled; any other error code does nothing, so the listener stays
		// registered and waits for a later successful fix.
		switch (error) {
		case TencentLocation.ERROR_OK:
			Log.v("chuifeng", "提交");
			// 定位成功
			Location lo = new Location(location.getLatitude(), location.getLongitude(), location.getAddress());
			
			MyApplication.getInstance().saveObject(lo,"LOCATION");
			UIHelper.ToastMessage(context, "定位成功：" + location.getAddress());
			// 平台sharepre存储位置
			SharedPreferencesUtils.setParam(context, "LAT",
					location.getLatitude() + "");
			SharedPreferencesUtils.setParam(context, "LON",
					location.getLongitude() + "");
			SharedPreferencesUtils.setParam(context, "ADRESS", location.getAddress());
			
			Map<String, String> params = new HashMap<String, String>();
			params.put("userid",MyApplication.getId());
			params.put("lat",location.getLatitude()+"");
			params.put("lng",location.getLongitude()+"");
			RequestParams rp = Tools.getParamsQuery(
					params, context);
			MyApplication.getHttpUtilsInstance().send(
					HttpRequest.HttpMethod.POST,
					URLs.GET_USER_LOC, rp,
					new MyRequestCallBack(context , 1));
			// Unregistering after the first success makes this listener one-shot.
			TencentLocationManager.getInstance(context).removeUpdates(
					this);
			break;
		}
	}

	@Override
	public void onStatusUpdate(String name, int status, String desc) {
		Log.v("chuifeng", "状态改变");
	}

}
