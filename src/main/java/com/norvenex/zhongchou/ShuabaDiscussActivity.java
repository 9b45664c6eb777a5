/*
 * Shows one post passed in through the intent extra "shuabaInfo" and lets the user read and add
 * comments on it. onCreate fills the header from that object in init, then loadData fetches the
 * comment list. Results come back through onSuccessResult with flag 1 (list load) or 2 (reply
 * posted), and a posted reply triggers another flag-1 load. Tapping a comment row makes the next
 * reply go to that row's author (isAt/atUserId). Once a reply succeeds, isUpdate is set, so
 * leaving the screen returns the latest server copy of the post to the caller as the activity
 * result.
 */
package com.norvenex.zhongchou;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.telrodex.util.CommonUtil;
import com.telrodex.util.UIHelper;
import com.norvenex.zhongchou.entity.Result;
import com.norvenex.zhongchou.entity.ShuabaInfo;
import com.norvenex.zhongchou.entity.TalkComment;
import com.norvenex.zhongchou.entity.URLs;
import com.norvenex.zhongchou.lazylist.ImageLoader;
import com.norvenex.zhongchou.utils.Base64;
import com.norvenex.zhongchou.utils.DensityUtil;
import com.norvenex.zhongchou.utils.MyConstans;
import com.norvenex.zhongchou.utils.MyRequestCallBack;
import com.norvenex.zhongchou.utils.StringUtils;
import com.norvenex.zhongchou.utils.Tools;
import com.norvenex.zhongchou.views.MyGridView;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShuabaDiscussActivity extends BaseActivity{
	@ViewInject(R.id.layout_ib_back)
	LinearLayout layout_back;
	@ViewInject(R.id.topbar_title)
	TextView topbar_title;
	
	@ViewInject(R.id.item_discuss_content)
	TextView content;
	@ViewInject(R.id.item_discuss_user)
	TextView userName;
	@ViewInject(R.id.item_discuss_addtime)
	TextView addTime;
	@ViewInject(R.id.item_discuss_distance)
	TextView distance;
	@ViewInject(R.id.item_discussinfo_ib)
	ImageView photo;
	@ViewInject(R.id.item_dynamic_gallery)
	MyGridView pictureGallery;
	@ViewInject(R.id.item_dynamic_iv)
	ImageView pub_photo;
	@ViewInject(R.id.activity_dynamic_commentlayout)
	LinearLayout commentLayout;
	
	@ViewInject(R.id.btn_replay)
	Button btn_replay;
	
	@ViewInject(R.id.et_replay)
	EditText et_replay;
	
	private ImageLoader loader;
	/**
	 * Holds the post as last returned by the server. It is what gets handed back to the caller on
	 * exit, unlike di, which stays the intent copy.
	 */
	private ShuabaInfo currentDynamicInfo;
	private ShuabaInfo mTalkComment;
	/**
	 * Side length in px of each square grid cell, computed once in onCreate and read by
	 * MyGalleryAdapter.getView.
	 */
	private int imgWidth;
	
	/**
	 * Set only after a reply succeeds; it decides whether exiting sets RESULT_OK with the
	 * refreshed post.
	 */
	private boolean isUpdate=false;
	
	/**
	 * The post from the intent extra. init renders it, and its Id keys both the load and the reply
	 * requests, so a missing extra fails here first.
	 */
	private ShuabaInfo di;
	
	private String atUserId;
	
	/**
	 * True after a comment row is tapped; loadReply then sends atUserId as "atid". It is cleared
	 * only when a reply succeeds.
	 */
	private boolean isAt=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loader = new ImageLoader(this);
		di = (ShuabaInfo) getIntent().getSerializableExtra("shuabaInfo");
		// The content view must be set before ViewUtils.inject, or the annotated fields would find
		// no views.
		setContentView(R.layout.activity_dynamicdiscuss);
		ViewUtils.inject(this);
		int width=CommonUtil.getScreenWidth(this);
		int dip2px = DensityUtil.dip2px(ShuabaDiscussActivity.this, 85);
		// Three cells share the width left after an 85dp allowance. For example, if 85dp is 255 px
		// on a 1080-px screen, each cell is (1080-255)/3 = 275 px.
		imgWidth=(width-dip2px)/3;
		// init must run before loadData because it renders di, the same object that supplies the
		// request Id.
		init();
		loadData();
		layout_back.setOnClickListener(this);
		btn_replay.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
		case R.id.layout_ib_back:
			// isUpdate is cleared before finish() so the overridden finish does not build the
			// result a second time.
			if(isUpdate){
				isUpdate=false;
				Intent intent=new Intent();
				intent.putExtra("shuabaInfo", currentDynamicInfo);
				setResult(RESULT_OK, intent);
			}
			this.finish();
			break;
		case R.id.btn_replay:
			//发表评论
			String replyContent = et_replay.getText().toString().trim();
			// trim() means input made only of spaces is also rejected.
			if(replyContent.equals("")){
				UIHelper.ToastMessage(this, "请输入要评论的内容");
				return;
			}
			loadReply(replyContent);
			
			break;
		default:break;
		}
	}
	
	/**
	 * Requests the comment list for di.Id. The answer arrives in onSuccessResult with flag 1.
	 */
	private void loadData(){
		Map<String,String> params=new HashMap<String,String>();
		params.put("adsid", di.Id);
		
		RequestParams rp=Tools.getParamsQueryNew(params, ShuabaDiscussActivity.this);
		MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.GET, URLs.SHUABA_COMMENT, rp, 
				new MyRequestCallBack(this, 1, true));
	}
	
	
	
	@Override
	public void onSuccessResult(String result, int flag) {
		super.onSuccessResult(result, flag);
		// The response is Base64-decoded and passed with the app token through Tools.getString to
		// get the JSON text that both cases parse.
		String json= Tools.getString(MyApplication.getToken(), Base64.decode(result));
		switch(flag){
		case 1:
			ShuabaCommentResult tr=ShuabaCommentResult.parseToT(json, ShuabaCommentResult.class);
			// The list is shown only when parsing gave an object, data is present and the code is
			// 0. With a non-zero code only the server message is shown; if parsing failed, nothing
			// is shown.
			if(MyConstans.objectNotNull(tr)&&MyConstans.objectNotNull(tr.data)&&tr.getCode()==0){
				mTalkComment=tr.data;
				// The server copy replaces currentDynamicInfo, so the post returned on exit
				// includes the new comments.
				currentDynamicInfo=mTalkComment;
				initCommentData(mTalkComment.Comments);
			}else if(MyConstans.objectNotNull(tr)){
				UIHelper.ToastMessage(this, tr.getMsg());
			}
			break;
		case 2:
			Result tr1=Result.parseToT(json, Result.class);
			if(MyConstans.objectNotNull(tr1)&&tr1.getCode()==0){
				UIHelper.ToastMessage(this, "评论成功");
				
				isUpdate=true;
				
				// The reply target is reset so that the next reply is a plain comment unless
				// another row is tapped.
				isAt = false;
				et_replay.setHint("");
				et_replay.setText("");
				et_replay.clearFocus();
				//获得InputMethodManager 的实例：
				InputMethodManager imm = (InputMethodManager)  getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et_replay.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				
				//重新加载评论
				loadData();
			}else if(MyConstans.objectNotNull(tr1)){
				UIHelper.ToastMessage(this, tr1.getMsg());
			}
			break;
		}
	}
	
	@Override
	public void onFaileResult(String result, int flag) {
		super.onFaileResult(result, flag);
		Tools.getString(MyApplication.getToken(), Base64.decode(result));
		
		
	}
	
	
	/**
	 * Rebuilds the comment area from l: one inflated row per comment, or a placeholder text when l
	 * is empty.
	 */
	private void initCommentData(List<TalkComment> l) {
		// 移除所有 repiles
		commentLayout.removeAllViews();

		if(l.size()>0){
			for (final TalkComment comment:l) {
				View v = View.inflate(this, R.layout.item_dynamic_discuss, null);
				ImageView photo = (ImageView) v.findViewById(R.id.item_discussinfo_ib);
				TextView content = (TextView) v.findViewById(R.id.item_discuss_content);
				TextView user = (TextView) v.findViewById(R.id.item_discuss_user);
				TextView addTime = (TextView) v.findViewById(R.id.item_discuss_addtime);

				// A non-empty At username turns the row into a reply line, for example "回复
				// Bob:text" instead of just "text".
				if(!TextUtils.isEmpty(comment.At.Username)){
					content.setText("回复  "+comment.At.Username+":"+comment.Content);
				}else{
					content.setText(comment.Content);
				}
				addTime.setText(StringUtils.formatTime(new Date().getTime(), new Date(comment.Timestamp).getTime()));
				user.setText(comment.User.Username);
				int px = DensityUtil.dip2px(this, 40);
				String iconUrl = URLs.IMG_TOUXIANG + StringUtils.getUserPhotoAddress(comment.User.getId());
				loader.DisplayImage(iconUrl, photo,px,px,false);
				
				//点击评论
				v.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						
						// The hint shows who the reply goes to; atUserId and isAt carry that
						// choice into loadReply.
						et_replay.setHint("回复"+comment.User.Username+":");
						atUserId=comment.User.Id;
						isAt=true;
						
					    et_replay.setFocusable(true); 
					    et_replay.setFocusableInTouchMode(true); 
					    et_replay.requestFocus(); 
					    InputMethodManager inputManager = (InputMethodManager)      et_replay.getContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
					    inputManager.showSoftInput(et_replay, 0); 
					    
					}
				});
				//点击头像
				photo.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(MyConstans.objectNotNull(comment.User)){
							// The viewer's own avatar opens UserDetailActivity with no extra. Any
							// other user opens GuestUserDetailActivity with that user's id. A
							// missing User still opens the guest page, with an empty id.
							if(comment.User.Id.equals(MyApplication.getId())){
								Intent intent=new Intent(ShuabaDiscussActivity.this,UserDetailActivity.class);
								startActivity(intent);
							}else{
								Intent intent=new Intent(ShuabaDiscussActivity.this,GuestUserDetailActivity.class);
								intent.putExtra("userid", comment.User.Id);
								startActivity(intent);
							}
						}else{
							Intent intent=new Intent(ShuabaDiscussActivity.this,GuestUserDetailActivity.class);
							intent.putExtra("userid", "");
							startActivity(intent);
						}
						 
					}
				});
				commentLayout.addView(v);
			}
		}else{
			TextView tv=new TextView(this);
			tv.setText("暂无评论，快去坐沙发吧！");
			tv.setGravity(Gravity.CENTER_VERTICAL);
			tv.setTextSize(15);
			commentLayout.addView(tv);
		}
		
	}
	
	/**
	 * Builds the reply parameters on the calling thread and sends the POST from a new thread. The
	 * result comes back with flag 2.
	 */
	private  void  loadReply(final String content) {
		
		final Map<String, String> params=new HashMap<String, String>();
		params.put("adsid", di.Id);
		params.put("userid", MyApplication.getId());
		params.put("content", content);
		// "atid" is added only after a comment row was tapped; otherwise the reply goes to the
		// post itself.
		if(isAt){
			params.put("atid", atUserId);
		}
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				RequestParams rp=Tools.getParamsQueryNew(params, ShuabaDiscussActivity.this);
				MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST, URLs.SHUABA_COMMENT, rp,  new MyRequestCallBack(ShuabaDiscussActivity.this, 2, true));
			}
		}).start();

	}

	private void init(){
		topbar_title.setText("刷吧评论");
		content.setText(di.Content);
		addTime.setText(StringUtils.formatTime(new Date().getTime(), new Date(di.Addtime).getTime()));
		userName.setText(di.User.Username);
		distance.setText(StringUtils.getPointDistance(di.Loc));

		int px = DensityUtil.dip2px(this, 50);
		String iconUrl = URLs.IMG_TOUXIANG + StringUtils.getUserPhotoAddress(di.User.Id);
		// The post author's avatar always opens the guest detail page, even when the author is the
		// viewer.
		loader.DisplayImage(iconUrl, photo, px, px, false);
		photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(ShuabaDiscussActivity.this,GuestUserDetailActivity.class);
				intent.putExtra("userid", di.User.Id);
				startActivity(intent);
			}
		});
		
		final String[] images=di.Images;
	
		// Exactly one image is shown in the large single view and the grid is hidden. Two or more
		// use the grid. A null or empty array also shows the grid, which then has zero cells
		// because getCount returns 0 for null.
		if(images!=null&&images.length>0){
			if(images.length==1){
				pub_photo.setTag(images[0]);
				pub_photo.setVisibility(View.VISIBLE);
				pictureGallery.setVisibility(View.GONE);
				// Width and height of 0 are passed so the single image is kept at its original
				// size rather than scaled to a cell.
				loader.DisplayImage(URLs.HOST+images[0], pub_photo, 0, 0, false);
				//这里要保留原图
				pub_photo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent in = new Intent(ShuabaDiscussActivity.this, ImageZSActivity.class);
						in.putExtra("urls", images);
						in.putExtra("imgPre", URLs.HOST);
						startActivity(in);
					}
				});
			}else{
				pub_photo.setVisibility(View.GONE);
				pictureGallery.setVisibility(View.VISIBLE);
				loadImages(pictureGallery, images);
			}
		}else{
			
			pub_photo.setVisibility(View.GONE);
			pictureGallery.setVisibility(View.VISIBLE);
			loadImages(pictureGallery, images);
		}
		
		//点击事件
		pictureGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent in = new Intent(ShuabaDiscussActivity.this, ImageZSActivity.class);
				// The full path array plus the tapped position lets ImageZSActivity open on the
				// chosen picture. Each entry is a path joined to URLs.HOST.
				in.putExtra("urls", images);
				in.putExtra("imgPre", URLs.HOST);
				in.putExtra("position", position);
				startActivity(in);
			}
		});
		
	}
	
	private void loadImages(GridView gallery,String[] images){
		gallery.setAdapter(new MyGalleryAdapter(images));
	}
	
	
	/** 适配器 */
	class MyGalleryAdapter extends BaseAdapter{
		private String[] images;
		public MyGalleryAdapter(String[] images){
			this.images=images;
		}
		@Override
		public int getCount() {
			// A null array counts as zero cells, which lets init pass di.Images through even when
			// the post has none.
			return images == null ? 0 : images.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new ImageView is built for every position instead of reusing convertView. Each one
			// is sized imgWidth by imgWidth and center-cropped into its square.
			ImageView image=new ImageView(ShuabaDiscussActivity.this);
			AbsListView.LayoutParams params=new AbsListView.LayoutParams(imgWidth, imgWidth);
			image.setLayoutParams(params);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image.setTag(images[position]);
			loader.DisplayImage(URLs.HOST+images[position], image, imgWidth, imgWidth,false);
			return image;
		}
	}
	
	@Override
	public void onBackPressed() {
		if(isUpdate){
			isUpdate=false;
			Intent intent=new Intent();
			intent.putExtra("shuabaInfo", currentDynamicInfo);
			setResult(RESULT_OK, intent);
		}
		this.finish();
	}
	
	@Override
	public void finish() {
		//功能的回退都调用该方法
		if(isUpdate){
			isUpdate=false;
			Intent intent = new Intent();
			intent.putExtra("shuabaInfo", currentDynamicInfo);
			setResult(RESULT_OK, intent);
		}
		super.finish();
	}
	
	/**
	 * Adds the data field that the flag-1 JSON is parsed into, giving the post together with its
	 * Comments list.
	 */
	class ShuabaCommentResult extends Result{
		public ShuabaInfo data;
		
	}
}
