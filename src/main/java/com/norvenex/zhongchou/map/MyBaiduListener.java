package com.norvenex.zhongchou.map;

import android.app.Activity;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.norvenex.zhongchou.MyApplication;

/**
 * 百度定位结果：定位成功时把经纬度存进 MyApplication.shared（LAT、LON），其他结果不处理。
 */
public class MyBaiduListener implements BDLocationListener {

	public MyBaiduListener(Activity activity) {
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		if (location == null || (location.getLocType() != BDLocation.TypeGpsLocation
				&& location.getLocType() != BDLocation.TypeNetWorkLocation)) {
			return;
		}
		MyApplication.shared.edit().putString("LAT", String.valueOf(location.getLatitude()))
				.putString("LON", String.valueOf(location.getLongitude())).commit();
	}
}
