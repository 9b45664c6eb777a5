/*
 * Serializable wrapper that carries a whole list of IMMessage objects as one object. The getter
 * logs the list size on each call, so a null list set through setUserAll would throw there.
 */
package com.norvenex.zhongchou.xgtalk;

import android.util.Log;

import com.tencent.android.talk.IMMessage;

import java.io.Serializable;
import java.util.ArrayList;

public class IMListInfo implements Serializable {

	private static final long serialVersionUID = -6086926639445816828L;

	private ArrayList<IMMessage> userAll = new ArrayList<IMMessage>();
	public void setUserAll(ArrayList<IMMessage> userAll) {
		this.userAll = userAll;
	}
	public ArrayList<IMMessage> getUserAll() {
		Log.d("IMListInfo test", "userAll.size = " + userAll.size());
		return userAll;
	}
}
