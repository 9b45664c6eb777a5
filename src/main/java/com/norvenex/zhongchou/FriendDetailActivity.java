/*
 * Shows a friend's profile header: the nickname from the launching Intent becomes the title, the
 * avatar is loaded from a URL built from the friend's ID, and a blurred copy of a bundled image
 * fills the header background. A GET request for the friend's details is also sent with flag 1.
 * Its reply comes back through onSuccessResult, which decodes it and parses it into a LoginResult
 * holding a User.
 */
package com.norvenex.zhongchou;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.norvenex.zhongchou.entity.LoginResult;
import com.norvenex.zhongchou.entity.URLs;
import com.norvenex.zhongchou.entity.User;
import com.norvenex.zhongchou.utils.Base64;
import com.norvenex.zhongchou.utils.GaoSiImg;
import com.norvenex.zhongchou.utils.MyConstans;
import com.norvenex.zhongchou.utils.MyRequestCallBack;
import com.norvenex.zhongchou.utils.StringUtils;
import com.norvenex.zhongchou.utils.Tools;

import java.util.HashMap;
import java.util.Map;

public class FriendDetailActivity extends BaseActivity {

	
	@ViewInject(R.id.bg_tou)
	RelativeLayout bgTou;
	@ViewInject(R.id.top_tit)
	TextView tittle;
	@ViewInject(R.id.touxiang)
	ImageView touxiang;
	
	/**
	 * Friend ID from the "ID" extra; it keys both the info request and the avatar URL.
	 */
	String friendId;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_detail);
		ViewUtils.inject(this);
		
		friendId = this.getIntent().getStringExtra("ID");
		String nickName = this.getIntent().getStringExtra("NickName");
		
		tittle.setText(nickName);
		// The request runs asynchronously, so the avatar and background below are set up without
		// waiting for the reply.
		getFriendInfo(friendId);
		
		MyApplication.getBitmapUtilsInstance().display(touxiang,URLs.IMG_TOUXIANG + StringUtils.getUserPhotoAddress(friendId));
		
		Bitmap bit = BitmapFactory.decodeResource(this.getResources(),  
	            R.drawable.tt);  
		
		Drawable bg = GaoSiImg.BoxBlurFilter(bit);
	    // The blur result is applied only when BoxBlurFilter returns a drawable; on null the
	    // layout's own background stays.
	    if(bg!=null){
	    	bgTou.setBackgroundDrawable(bg);
	    }
	}
	
	public void actionBack(View view){
		onBackPressed();
	}
	
	public void actionChait(View view){
		
	}
	
	private void getFriendInfo(String friendId){
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", friendId);
		
		RequestParams rp = Tools.getParamsQueryNew(params, FriendDetailActivity.this);
		MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.GET, URLs.GET_FRIEND_INFO, rp, new MyRequestCallBack(this, 1));
		
	}
	
	@Override
	public void onSuccessResult(String response, int flag) {
		super.onSuccessResult(response, flag);
		
		// The body is Base64-decoded and passed with the session token through Tools.getString
		// before parsing. The User is read only when parsing succeeded, the code is 0 and data is
		// present.
		LoginResult lr = LoginResult.parseToT(Tools.getString(MyApplication.getToken(), Base64.decode(response)), LoginResult.class);
		
		if(MyConstans.objectNotNull(lr)){
			if(lr.getCode() == 0){
				User u = lr.getData();
				if(MyConstans.objectNotNull(u)){
					
				}
			}
		}
	}
	
	@Override
	public void onFaileResult(String response, int flag) {
		super.onFaileResult(response, flag);
	}

}
