/*
 * Shows one post received in the intent under "dynamicInfo" and its comments, and lets the user
 * add a comment or reply to someone. The comment list is fetched with a GET tagged flag 1, and a
 * new comment is sent as a POST tagged flag 2. Both responses reach onSuccessResult, which
 * Base64-decodes the body and passes it with the app token to Tools.getString before parsing. A
 * successful post sets isUpdate and reloads the list. On finish, the last loaded DynamicInfo goes
 * back to the caller as RESULT_OK. Tapping a comment sets atUserId and isAt, which turn the next
 * post into a reply to that comment's author.
 */
package com.norvenex.zhongchou;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.norvenex.zhongchou.entity.DynamicInfo;
import com.norvenex.zhongchou.entity.Result;
import com.norvenex.zhongchou.entity.TalkComment;
import com.norvenex.zhongchou.entity.TalkCommentResult;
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

/***
 * 动态评论
 * */
public class DynamicDiscussActivity extends BaseActivity {

	/**
	 * These fields are filled by ViewUtils.inject in onCreate and stay null before that call, so
	 * any code that touches them must run after injection.
	 */
	@ViewInject(R.id.item_discuss_addtime)
	TextView addTime;
	@ViewInject(R.id.item_discuss_distance)
	TextView distance;
	@ViewInject(R.id.item_discussinfo_ib)
	ImageView photo;
	@ViewInject(R.id.item_discuss_user)
	TextView userName;
	@ViewInject(R.id.item_discuss_content)
	TextView content;
	
	@ViewInject(R.id.et_replay)
	EditText et_replay;
	@ViewInject(R.id.btn_replay)
	Button btn_replay;
	@ViewInject(R.id.item_dynamic_gallery)
	MyGridView pictureGallery;
	@ViewInject(R.id.item_dynamic_iv)
	ImageView pub_photo;
	@ViewInject(R.id.topbar_title)
	TextView topbar_title;
	@ViewInject(R.id.layout_ib_back)
	LinearLayout layout_back;
	
	
	/**
	 * Cleared and rebuilt from scratch on every comment load.
	 */
	@ViewInject(R.id.activity_dynamic_commentlayout)
	LinearLayout commentLayout;
	
	private ImageLoader loader;
	/**
	 * Side length in pixels of each square cell in the multi-image grid, set in onCreate and read
	 * by MyGalleryAdapter.
	 */
	private int imgWidth;
	/**
	 * Set by tapping a comment row; it is sent as "atid" only while isAt is true.
	 */
	private String atUserId;
	
	/**
	 * di is the post from the intent and supplies talkid for both requests; currentDynamicInfo is
	 * the latest server copy and stays null until a flag-1 load succeeds.
	 */
	private DynamicInfo di;
	private DynamicInfo currentDynamicInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loader = new ImageLoader(this);
		// init and loadData both dereference di, so this extra is a precondition for opening the
		// screen.
		di = (DynamicInfo) this.getIntent().getSerializableExtra(
				"dynamicInfo");
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.activity_dynamicdiscuss);
		// Injection must follow setContentView, because the annotated ids are looked up in that
		// layout.
		ViewUtils.inject(this);

		int screenWidth = CommonUtil.getScreenWidth(this);
		int paddingWidth = DensityUtil.dip2px(this, 85);
		// Three grid columns share the width left after 85dp of padding. For example, a 1080 px
		// screen where 85dp comes to 255 px gives (1080 - 255) / 3 = 275 px per cell.
		imgWidth = (screenWidth - paddingWidth) / 3;
		init();
		loadData();
		
		layout_back.setOnClickListener(this);
		btn_replay.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.layout_ib_back:
			if(isUpdate){
				Intent intent = new Intent();
				intent.putExtra("dynamicInfo", currentDynamicInfo);
				setResult(RESULT_OK, intent );
			}
			finish();
			break;
		case R.id.btn_replay:
			// Trimming means whitespace-only input counts as empty and gets the toast instead of a
			// request.
			String replyContent = et_replay.getText().toString().trim();
			if(replyContent.equals("")){
				UIHelper.ToastMessage(this, "请输入要评论的内容");
			}else{
				loadReply(replyContent);
			}
			break;
		}
	}
	

	private void loadData() {
		// The flag 1 passed to the callback is what routes this response to the comment-list
		// branch of onSuccessResult.
		Map<String, String> params = new HashMap<String, String>();
		params.put("talkid", di.Id);

		RequestParams rp = Tools.getParamsQueryNew(params, this);
		MyApplication
				.getHttpUtilsInstance()
				.send(HttpRequest.HttpMethod.GET, URLs.USER_DYNAMIC_COMMENT, rp,
						new MyRequestCallBack(this, 1, true));
	}

	@Override
	public void onSuccessResult(String result, int flag) {

		super.onSuccessResult(result, flag);
		String result_string = Tools.getString(MyApplication.getToken(),
				Base64.decode(result));

		switch (flag) {
		case 1:
			TalkCommentResult tcr = TalkCommentResult.parseToT(result_string, TalkCommentResult.class);
			// A comment list is applied only when the parsed result and its data are both non-null
			// and the code is 0. Any other outcome shows the server message, if a result was
			// parsed.
			if(MyConstans.objectNotNull(tcr) && MyConstans.objectNotNull(tcr.data)){
				if (tcr.getCode() == 0) {
					//初始化评论
					mTalkComment = tcr.data;
					// currentDynamicInfo and mTalkComment point to the same object, so the result
					// sent back on finish holds the freshly loaded comments.
					currentDynamicInfo = mTalkComment;
					initCommentData(mTalkComment.Comments);
				} else {
					if(MyConstans.objectNotNull(tcr)){
						UIHelper.ToastMessage(DynamicDiscussActivity.this, tcr.getMsg());
					}
				}
			}else{
				if(MyConstans.objectNotNull(tcr)){
					UIHelper.ToastMessage(DynamicDiscussActivity.this, tcr.getMsg());
				}
			}
			break;
		case 2:
			Result replyResult = Result.parseToT(result_string, Result.class);
			if(MyConstans.objectNotNull(replyResult)){
				if (replyResult.getCode() == 0) {
					UIHelper.ToastMessage(DynamicDiscussActivity.this, "评论成功");
					isUpdate = true;
					// Resetting isAt and the hint means the next post is a plain comment unless a
					// row is tapped again.
					isAt = false;
					et_replay.setHint("");
					et_replay.setText("");
					et_replay.clearFocus();
					InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);     
					im.hideSoftInputFromWindow(et_replay.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					// The list is reloaded from the server rather than having the new comment
					// appended locally.
					loadData();
				}else{
					if(MyConstans.objectNotNull(replyResult)){
						UIHelper.ToastMessage(DynamicDiscussActivity.this, replyResult.getMsg());
					}
				}
			}else{
				if(MyConstans.objectNotNull(replyResult)){
					UIHelper.ToastMessage(DynamicDiscussActivity.this, replyResult.getMsg());
				}
			}
			
			break;
		default:
			break;
		}
	}

	@Override
	public void onFaileResult(String result, int flag) {
		super.onFaileResult(result, flag);
		Tools.getString(MyApplication.getToken(),
				Base64.decode(result));

	}

	private DynamicInfo mTalkComment;
	
	/**
	 * Builds one inflated row per comment, in the server's order, or a placeholder text when the
	 * list is empty. comments must be non-null, and each comment needs non-null At and User
	 * because both are dereferenced.
	 */
	private void initCommentData(List<TalkComment> comments) {
		commentLayout.removeAllViews();
		if (comments.size() > 0) {
			for (final TalkComment comment : comments) {
				View convertView = View.inflate(this,
						R.layout.item_dynamic_discuss, null);
				ImageView iv = (ImageView) convertView
						.findViewById(R.id.item_discussinfo_ib);
				TextView tv = (TextView) convertView
						.findViewById(R.id.item_discuss_content);
				TextView user = (TextView) convertView
						.findViewById(R.id.item_discuss_user);
				TextView time = (TextView) convertView
						.findViewById(R.id.item_discuss_addtime);
				
				// A non-empty At username marks the comment as a reply, and its text gets the "回复
				// name:" prefix.
				if(!TextUtils.isEmpty(comment.At.Username)){
					tv.setText("回复  "+ comment.At.Username +":" + comment.Content);
				}else{
					tv.setText(comment.Content);
				}

				// The comment age is formatted relative to the current time, from the comment's
				// Timestamp value.
				time.setText(StringUtils.formatTime(new Date().getTime(),
						new Date(comment.Timestamp).getTime()));
				user.setText(comment.User.Username);
				int width = DensityUtil.dip2px(this, 40);
				String userPhotoUrl = URLs.IMG_TOUXIANG
						+ StringUtils
								.getUserPhotoAddress(comment.User.getId());
				loader.DisplayImage(userPhotoUrl, iv, width, width, false); // 加载用户头像
				
				
				// Tapping a row only prepares a reply: it sets the hint, target id and isAt, then
				// focuses the field and opens the keyboard. Nothing is sent until the reply button
				// is pressed.
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						et_replay.setHint("回复" + comment.User.Username + ":");
						
						atUserId = comment.User.Id;
						
						isAt = true;
						
						et_replay.setFocusable(true); 
						et_replay.setFocusableInTouchMode(true);
						et_replay.requestFocus();
						//唤醒键盘
						InputMethodManager inputManager =(InputMethodManager)et_replay.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManager.showSoftInput(et_replay,0);
					}
				});

				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// The user's own avatar opens UserDetailActivity with no extra; any other
						// user opens GuestUserDetailActivity with that user's id.
						if (MyConstans.objectNotNull(comment.User)) {
							if (comment.User.Id.equals(MyApplication.getId())) {
								Intent intent = new Intent(
										DynamicDiscussActivity.this,
										UserDetailActivity.class);
								startActivity(intent);
							} else {
								Intent intent = new Intent(
										DynamicDiscussActivity.this,
										GuestUserDetailActivity.class);
								intent.putExtra("userid", comment.User.Id);
								startActivity(intent);
							}
						} else {
							Intent intent = new Intent(
									DynamicDiscussActivity.this,
									GuestUserDetailActivity.class);
							intent.putExtra("userid", "");
							startActivity(intent);
						}

					}
				});
				commentLayout.addView(convertView);
			}
		}else{
			TextView mTextView = new TextView(this);
			mTextView.setText("暂无评论，快去坐沙发吧！");
			mTextView.setGravity(Gravity.CENTER_VERTICAL);
			mTextView.setTextSize(15);
			commentLayout.addView(mTextView);
		}
		
	}
	
	/**
	 * Becomes true only after a successful post and is never reset, so the result is returned on
	 * every later exit.
	 */
	private boolean isUpdate = false;
	
	private void loadReply(String content){
		// Parameters are collected on the calling thread; only the send call runs on the new
		// thread started below.
		final Map<String, String> params = new HashMap<String, String>();
		params.put("talkid", di.Id);// 动态id
		params.put("userid", MyApplication.getId());// 发送的用户
		params.put("content", content);// 评论内容

		// "atid" is included only for replies, so a plain comment leaves the key out entirely.
		if (isAt) {
			params.put("atid", atUserId);// @对象
		}
		
		new Thread(new Runnable(){
			@Override
			public void run() {
				RequestParams rp = Tools.getParamsQueryNew(params,
						DynamicDiscussActivity.this);
				MyApplication
						.getHttpUtilsInstance()
						.send(HttpRequest.HttpMethod.POST, URLs.USER_DYNAMIC_COMMENT, rp,
								new MyRequestCallBack(DynamicDiscussActivity.this, 2,
										true));
			}
			
		}).start();
	}
	
	

	/*** 动态消息初始化 **/
	private void init() {
		topbar_title.setText("动态评论");
		// Header views are filled from the intent copy, di, and are not refreshed when comments
		// reload.
		content.setText(di.Content);
		addTime.setText(StringUtils.formatTime(new Date().getTime(), new Date( di.Addtime).getTime()));
		userName.setText(di.User.Username);
		distance.setText(StringUtils.getPointDistance(di.Loc));

		int width = DensityUtil.dip2px(this, 50);
		String userPhotoUrl = URLs.IMG_TOUXIANG + StringUtils.getUserPhotoAddress(di.User.Id);
		loader.DisplayImage(userPhotoUrl, photo, width, width, false); // 加载用户头像
		photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DynamicDiscussActivity.this,
						GuestUserDetailActivity.class);
				intent.putExtra("userid", di.User.Id);
				startActivity(intent);
			}
		});
		// -------------------图片-----------------------
		final String[] images = di.Images;
		// With one image, the single large ImageView is shown at natural size (0, 0 passed to the
		// loader). With several images, the grid is used. With none, the grid stays visible with
		// an adapter whose count is 0.
		if (images != null && images.length > 0) {// 有图  开始初始化图片
			if(images.length == 1){
				pub_photo.setTag(images[0]);
				pub_photo.setVisibility(View.VISIBLE);
				pictureGallery.setVisibility(View.GONE);
				loader.DisplayImage(URLs.HOST + images[0], pub_photo, 0, 0,false); // 加载动态图片
				
				pub_photo.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent in = new Intent(DynamicDiscussActivity.this,ImageZSActivity.class);
						// The viewer gets relative paths plus URLs.HOST as a prefix. No position
						// is passed here, unlike the grid click below.
						in.putExtra("urls", images);
						in.putExtra("imgPre", URLs.HOST);
						startActivity(in);
					}
				});
			}else{
				pub_photo.setVisibility(View.GONE);
				pictureGallery.setVisibility(View.VISIBLE);
				loadImages(pictureGallery, images);// 有图
			}
			
		} else {//无图
			pub_photo.setVisibility(View.GONE);
			pictureGallery.setVisibility(View.VISIBLE);
			loadImages(pictureGallery, images);
		}

		
		
		pictureGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {

				Intent in = new Intent(DynamicDiscussActivity.this,
						ImageZSActivity.class);
				in.putExtra("urls", images);
				in.putExtra("imgPre", URLs.HOST);
				// position is the tapped cell's index in images, so the viewer can open at that
				// picture.
				in.putExtra("position", position);
				startActivity(in);
			}
		});
	}
	// 加载图片
	private void loadImages(GridView gallery, String[] images) {
		gallery.setAdapter(new MyGalleryAdapter(images));
	}

	/**
	 * Set when a comment row is tapped and cleared after a successful post. loadReply reads it to
	 * decide whether to send "atid".
	 */
	private boolean isAt;// 是否为@回复
	
	/** 返回监听 **/
	@Override
	public void onBackPressed() {
		if(isUpdate){
			Intent intent = new Intent();
			intent.putExtra("dynamicInfo", currentDynamicInfo);
			setResult(RESULT_OK, intent );
		}
		finish();
	}
	
	/**
	 * The back button and the top-bar back both end up here, so every exit through finish returns
	 * currentDynamicInfo when isUpdate is set.
	 */
	@Override
	public void finish() {
		if(isUpdate){
			Intent intent = new Intent();
			intent.putExtra("dynamicInfo", currentDynamicInfo);
			setResult(RESULT_OK, intent );
		}
		super.finish();
	}
	
	/** 图片适配器 */
	class MyGalleryAdapter extends BaseAdapter {

		/**
		 * May be null, in which case getCount returns 0 and getView is never asked for a cell.
		 */
		private String[] images;

		public MyGalleryAdapter(String[] images) {
			this.images = images;
		}

		@Override
		public int getCount() {
			return images == null ? 0 : images.length;
		}

		@Override
		public Object getItem(int position) {
			// Returns the index itself rather than the path; the click listener reads images by
			// position instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is not reused, so each call builds a fresh square cell of imgWidth
			// pixels. The tag holds the relative path, and the loader gets the same path prefixed
			// with URLs.HOST.
			ImageView image = new ImageView(DynamicDiscussActivity.this);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(imgWidth, imgWidth);
			image.setLayoutParams(params);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image.setTag(images[position]);
			loader.DisplayImage(URLs.HOST + images[position], image, imgWidth,
					imgWidth, false);
			return image;
		}
	}
}
