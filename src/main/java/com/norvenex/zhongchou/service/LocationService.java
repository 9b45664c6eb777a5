/*
 * Android service whose only behaviour is handing bound clients a binder that returns this running
 * service instance.
 */
package com.norvenex.zhongchou.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class LocationService extends Service{
	
	@Override
	public IBinder onBind(Intent intent) {
		return new BinderService();
	}
	
	public class BinderService extends Binder{
		/**
		 * Lets an in-process client call the service's methods directly.
		 */
		public LocationService getService(){
			return LocationService.this;
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

}
