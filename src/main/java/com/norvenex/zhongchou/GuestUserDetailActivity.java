/*
 * Shows another user's public profile and lets the signed-in user follow, unfollow, unfriend, chat
 * with or report that user. loadData starts a profile request; the flag given to each
 * MyRequestCallBack picks the branch of onSuccessResult that handles its reply. A good profile
 * reply (flag 1) stores mUserInfo, asks for the follow state (flag 3) and then fills the views
 * through initData. The follow button reads the shared isRet state and sends a request whose reply
 * (flags 4 to 6) sets isRet again. A successful follow also sends an instant message, and addItem
 * records it in the local database and the stored conversation list.
 */
package com.norvenex.zhongchou;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tencent.android.talk.IMCloudCallback;
import com.tencent.android.talk.IMCloudManager;
import com.tencent.android.talk.IMMessage;
import com.telrodex.bean.BaseEntity;
import com.telrodex.util.UIHelper;
import com.telrodex.view.MyGridView;
import com.norvenex.zhongchou.cache.DiskLruCacheUtils;
import com.norvenex.zhongchou.entity.Collect;
import com.norvenex.zhongchou.entity.CollectResult;
import com.norvenex.zhongchou.entity.CountResult;
import com.norvenex.zhongchou.entity.Result;
import com.norvenex.zhongchou.entity.TalkContent;
import com.norvenex.zhongchou.entity.URLs;
import com.norvenex.zhongchou.entity.UserInfo;
import com.norvenex.zhongchou.entity.UserInfoResult;
import com.norvenex.zhongchou.lazylist.ImageLoader;
import com.norvenex.zhongchou.utils.AnimUtils;
import com.norvenex.zhongchou.utils.Base64;
import com.norvenex.zhongchou.utils.ConstellationUtil;
import com.norvenex.zhongchou.utils.DateUtils;
import com.norvenex.zhongchou.utils.DensityUtil;
import com.norvenex.zhongchou.utils.LruCacheUtils;
import com.norvenex.zhongchou.utils.MyConstans;
import com.norvenex.zhongchou.utils.MyRequestCallBack;
import com.norvenex.zhongchou.utils.StringUtils;
import com.norvenex.zhongchou.utils.Tools;
import com.norvenex.zhongchou.views.SelectPicPopupWindow;
import com.norvenex.zhongchou.xgtalk.DataHelper;
import com.norvenex.zhongchou.xgtalk.IMDetailActivity;
import com.norvenex.zhongchou.xgtalk.IMListInfo;
import com.norvenex.zhongchou.xgtalk.MyDBAdapter;
import com.norvenex.zhongchou.xgtalk.MyIMMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Click handling for every injected view goes through the overridden onClick, which calls the base
 * class first and then switches on the view id.
 */
public class GuestUserDetailActivity extends BaseActivity {
	@ViewInject(R.id.layout_ib_back)
	LinearLayout back;
	@ViewInject(R.id.tv_nickname)
	TextView nickName;//昵称
	@ViewInject(R.id.tv_number)
	TextView number;//号码
	@ViewInject(R.id.tv_sex)
	TextView sex;//性别
	@ViewInject(R.id.tv_age)
	TextView age;//年龄
	@ViewInject(R.id.tv_enterprise)
	TextView enterprise;//公司
	@ViewInject(R.id.tv_college)
	TextView college;//院校
	@ViewInject(R.id.tv_xinzuo)
	TextView xinzuo;//星座
	@ViewInject(R.id.tv_birthday)
	TextView birthday;//出生日期
	@ViewInject(R.id.tv_profile)
	TextView profile;//个人简介
	@ViewInject(R.id.tv_email)
	TextView email;//邮箱
	@ViewInject(R.id.tv_personpage)
	TextView personPage;//个人主页
	@ViewInject(R.id.activity_userinfo_userphoto)
	ImageView photo;//用户头像
	@ViewInject(R.id.activity_userinfo_chat)
	LinearLayout chat;//发送消息
	@ViewInject(R.id.activity_userinfo_addfriend)
	LinearLayout addFriend;//添加好友
	@ViewInject(R.id.user_detail_more)
	LinearLayout options;
	@ViewInject(R.id.activity_userinfo_btnlayout)
	LinearLayout btnLayout;
	/**
	 * Declared here but never assigned in this class.
	 */
	private SelectPicPopupWindow menuWindow;
	
	@ViewInject(R.id.getuserinfo_top_layout)
	RelativeLayout topLayout;
	//日行动态
	@ViewInject(R.id.activity_guestinfo_ll_bookcount)
	TextView tv_bookCount;
	@ViewInject(R.id.getuser_ll_bookcount)
	TextView tv_user_bookCount;
	@ViewInject(R.id.activity_guestuserinfo_distance)
	TextView tv_talkDiatance;
	@ViewInject(R.id.activity_guestuserinfo_talkcount)	
	TextView tv_talkCount;
	@ViewInject(R.id.activity_guestuserinfo_concern)
	TextView tv_concern;
	
	@ViewInject(R.id.getuser_sex)
	TextView user_sex;
	@ViewInject(R.id.getuser_constellation)
	TextView user_constellation;
	@ViewInject(R.id.getuser_time)
	TextView user_time;
	@ViewInject(R.id.getuser_distance)
	TextView user_distance;
	
	@ViewInject(R.id.activity_guestuserinfo_picture)
	ImageView iv_talkPicture;
	@ViewInject(R.id.activity_guestuserinfo_wordcontent)
	TextView tv_talkContent;
	@ViewInject(R.id.activity_guest_talklayout)
	LinearLayout talkParentLayout;
	@ViewInject(R.id.activity_guestuserinfo_wordlayout)	
	LinearLayout personDynamic_layout;
	
	@ViewInject(R.id.activity_guestinfo_bookcount)
	LinearLayout ll_bookCount;
	@ViewInject(R.id.getuser_bookcount)
	LinearLayout ll_user_bookCount;
	@ViewInject(R.id.guest_book)
	TextView mTvGuestBook;
	
	private PopupWindow mPopupWindow;
	@ViewInject(R.id.activity_userinfo_midlayout)
	FrameLayout midLayout;
	
	/**
	 * Holds one key, user_icon, with the avatar URL of the last profile shown on this screen,
	 * whichever user that was.
	 */
	private SharedPreferences shared;//保存图片地址
	private SharedPreferences.Editor editor;
	private MyDBAdapter db;
	private ClipboardManager clip;
	
	//是否是关注好友 0：请求失败；1：好友；2：已关注；3：未关注
	private int isRet = 0;
	private LayoutInflater mInflater;
	private ArrayList<TextView> infoTextList = new ArrayList<TextView>();//各个info的textview
	private ArrayList<EditText> infoEditList = new ArrayList<EditText>();//各个edittext的view
	/**
	 * Nothing in this class adds to this list.
	 */
	private LinkedList<Bitmap> bitmapList = new LinkedList<Bitmap>();//显示图片的列表
	/**
	 * The adapter shows a bitmap found here under its URL before it falls back to the image
	 * loader.
	 */
	private Map<String,Bitmap> bitmapMap = new HashMap<String,Bitmap>();//存放图片的map
	/**
	 * Full image URLs (host plus path) that back the photo grid; setUserPhotos rebuilds it and the
	 * grid click hands it to the image viewer.
	 */
	private ArrayList<String> iconUrlList = new ArrayList<String>();//图片的url集合
	ImageAdapter imageAdapter;//照片墙适配器
	private String userID = "";//传过来的用户ID
	private String userName = "";//用户昵称
	private ImageLoader loader;
	private LruCacheUtils mMemoeryCache;//内存缓存工具类
	private DiskLruCacheUtils mDiskLruCacheUtils;//磁盘缓存工具类
	private UserInfo mUserInfo;
	
	/**
	 * Created as a field of an activity that is built on the main thread, so it runs there; a
	 * message with what 0 carries the blurred avatar from the worker thread in setUserPhotos and
	 * sets it as the header background. Any other what value is ignored.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					Bitmap bitmap = (Bitmap) msg.obj;
					topLayout.setBackgroundDrawable(new BitmapDrawable(bitmap));
					break;
			}
		};
	};
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		db = MyDBAdapter.getInstance(GuestUserDetailActivity.this);
		loader = new ImageLoader(GuestUserDetailActivity.this);
		mMemoeryCache = MyApplication.getMemoryCache();
		shared = getSharedPreferences("user_icon_name", Context.MODE_PRIVATE);
		editor = shared.edit();
		mDiskLruCacheUtils = MyApplication.getDiskLruCache();
		
		// This may be null if the caller gave no extra; it is sent as is in every request below.
		userID=getIntent().getStringExtra("userid");
		setContentView(R.layout.activity_guestuserinfo);
		clip = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		ViewUtils.inject(this);
		back.setOnClickListener(this);
		addFriend.setOnClickListener(this);
		chat.setOnClickListener(this);
		mTvGuestBook.setOnClickListener(this);
		talkParentLayout.setOnClickListener(this);
		ll_bookCount.setOnClickListener(this);
		ll_user_bookCount.setOnClickListener(this);
		options.setOnClickListener(this);
		number.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// The copy menu opens only once a number has been filled in by initData. Returning
				// false leaves the long click unconsumed.
				if (!TextUtils.isEmpty(number.getText())) {
					final String[] items = new String[] { "复制"};
					if (items != null && items.length > 0) {
						AlertDialog dialog = new AlertDialog.Builder(GuestUserDetailActivity.this).setItems(items, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (items[which].equals("复制")) {
									clip.setText(number.getText().toString());
								}
							}
						}).create();
						dialog.setCanceledOnTouchOutside(true);
						dialog.show();
					}
				} 
				return false;
			}
		});
		initGV();
		initPopup();
		loadData();
	}

	/**
	 * Set once by initGV; iconItemWidth is the side of each square grid cell used by ImageAdapter.
	 */
	private int gridViewWidth;
	private int iconItemWidth;
	/**
	 * The grid spans the screen width minus a 25dp margin, cut into four columns. If 25dp comes to
	 * 75px on a 1080px screen, the width is 1005 and each cell is 251px, because integer division
	 * drops the remainder.
	 */
	private void initGV(){
		gridViewWidth=DensityUtil.getScreenWidthHeight(this)[0]-DensityUtil.dip2px(getApplicationContext(), 25);
		iconItemWidth = gridViewWidth / 4;
		imageAdapter=new ImageAdapter();
		gridView.setAdapter(imageAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The image viewer gets the whole URL list and the tapped index, so it can page
				// through every photo starting from the tapped one.
				Intent in = new Intent(GuestUserDetailActivity.this, ImageZSActivity.class);
				in.putExtra("urls", iconUrlList);
				in.putExtra("imgPre", URLs.HOST);
				in.putExtra("position", position);
				in.putExtra("array", true);
				startActivity(in);
			}
		});
	}
	/**
	 * Does nothing when the profile request failed and mUserInfo is null; onSuccessResult calls it
	 * on every branch of the flag 1 reply.
	 */
	private void initData(){
		if(mUserInfo!=null){
			sex.setText(mUserInfo.sex);
			String url;
			// The first wall photo is used as the avatar when there is one; otherwise it falls
			// back to the single photo field.
			if(mUserInfo.photos.length>0){
				url = URLs.HOST+mUserInfo.photos[0];
			}else{
				url = URLs.HOST+mUserInfo.photo;
			}
			// When the avatar URL differs from the one saved last time, both the full size and the
			// 200 size avatar keys are dropped from the memory and disk caches, so a stale picture
			// is not served.
			String lastUrl=shared.getString("user_icon", "no_value");
			if(!url.equals(lastUrl)){
				Log.d("dev test","the user icon is changed!!!!!!");
				String imgUrl=URLs.IMG_TOUXIANG+StringUtils.getUserPhotoAddress(mUserInfo.Id);
				String imgU=StringUtils.getImgUrl(imgUrl, "200");
				mMemoeryCache.removeImageCache(imgUrl);
				mDiskLruCacheUtils.removeKey(imgUrl);
				mMemoeryCache.removeImageCache(imgU);
				mDiskLruCacheUtils.removeKey(imgU);
			}
			setUserPhotos(mUserInfo.photos,url);
			age.setText(StringUtils.getAgeByBirthday(mUserInfo.birthday+""));
			xinzuo.setText(ConstellationUtil.calculateConstellation(StringUtils.formatBirthday(mUserInfo.birthday+"")));
			String[] date=DateUtils.getBirthdayByLongTime(mUserInfo.birthday);
			if(date!=null && date.length==3){
				birthday.setText(date[0]+"年"+date[1]+"月"+date[2]+"日");
			}
			college.setText(mUserInfo.education);
			profile.setText(mUserInfo.profile);
			number.setText(mUserInfo.number+"");
			enterprise.setText(mUserInfo.Enterprise.Name);
			personPage.setText(mUserInfo.homepage);
			nickName.setText(mUserInfo.nickname);
			email.setText(mUserInfo.email);
			birthday.setText(StringUtils.formatBirthday(mUserInfo.birthday+""));
			userName = mUserInfo.nickname;
			//和他的日行动态
			int talkCount=mUserInfo.counting!=null?mUserInfo.counting.TalkCount:0;
			if(talkCount>0){
				tv_talkCount.setText(talkCount+"");
				TalkContent lastTalk=mUserInfo.lastTalk;
				if(lastTalk!=null){
					int imgWidth = DensityUtil.dip2px(this, 60);
					tv_talkContent.setText(lastTalk.Content);
					tv_talkDiatance.setText(StringUtils.getPointDistance(lastTalk.Loc));
					String[] talkImages = lastTalk.Images;
					// The first image of the latest post is shown as a 60dp square. With no images
					// the view is made INVISIBLE rather than GONE, so the text keeps its position.
					if(talkImages.length>0){
						iv_talkPicture.setVisibility(View.VISIBLE);
						loader.DisplayImage(URLs.HOST+talkImages[0], iv_talkPicture,imgWidth,imgWidth,false);
					}else{
						iv_talkPicture.setVisibility(View.INVISIBLE);
					}
				}
			}else{
				talkParentLayout.setVisibility(View.GONE);
			}
			
			// Any sex value other than the exact male label, ignoring case, gets the female
			// symbol; both are followed by the age worked out from the birthday.
			if(mUserInfo.sex.equalsIgnoreCase("男")){
				user_sex.setText("♂"+StringUtils.getAgeByBirthday(mUserInfo.birthday+""));
			}else{
				user_sex.setText("♀"+StringUtils.getAgeByBirthday(mUserInfo.birthday+""));
			}
			
			StringUtils.formatBirthday(mUserInfo.birthday+"");
			// If the constellation cannot be worked out from the birthday, the label is hidden
			// instead of letting the exception escape.
			try{
				user_constellation.setText(ConstellationUtil.calculateConstellation(StringUtils.formatBirthday(mUserInfo.birthday+"")));
			}catch(Exception e){
				user_constellation.setVisibility(View.GONE);
			}
			user_time.setText(StringUtils.formatTime(System.currentTimeMillis(), mUserInfo.activetime));
			user_distance.setText(StringUtils.getPointDistance(mUserInfo.loc));
			
			CountResult countResult = mUserInfo.counting;
			// Both book count badges show only for a positive count; at zero, or when counting is
			// missing, both clickable containers are hidden, which also removes their click
			// targets.
			if (countResult!=null) {
				if (countResult.BookCount>0) {
					tv_bookCount.setVisibility(View.VISIBLE);
					tv_bookCount.setText(countResult.BookCount+"");
					tv_user_bookCount.setVisibility(View.VISIBLE);
					tv_user_bookCount.setText(countResult.BookCount+"");
				}else {
					ll_user_bookCount.setVisibility(View.GONE);
					ll_bookCount.setVisibility(View.GONE);
				}
			}else {
				ll_bookCount.setVisibility(View.GONE);
				ll_user_bookCount.setVisibility(View.GONE);
			}
		}
	}
	private View optionView;
	/**
	 * The empty BitmapDrawable background, together with outside touch and focus, lets the popup
	 * close on a touch outside it or on the back key on older Android releases. The listeners on
	 * its items are bound later, in onClick.
	 */
	private void initPopup(){
		optionView=LayoutInflater.from(this).inflate(R.layout.item_user_report, null);
		mPopupWindow=new PopupWindow(optionView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
	}
	
	/**
	 * The sharp avatar loads straight away; the blurred copy for the header is built on a worker
	 * thread and passed back through handler, since views may only be touched on the main thread.
	 */
	private void setUserPhotos(String[] photos, final String url) {
		loader.DisplayImage(url, photo, 0, 0, false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap=loader.getBlurBitmap(url, 0, 0, false);
				if(bitmap!=null){
					handler.obtainMessage(0, bitmap).sendToTarget();
				}
			}
		}).start();
		// commit writes synchronously, so the next initData compares against this URL.
		editor.putString("user_icon", url);
		editor.commit();
		
		// The list is rebuilt from scratch on each call. An empty photos array leaves an empty
		// grid.
		if(iconUrlList.size()>0){
			iconUrlList.clear();
		}
		for(int i=0;i<photos.length;i++){
			iconUrlList.add(URLs.HOST+photos[i]);
		}
		imageAdapter.notifyDataSetChanged();
	}
	/**
	 * The reply comes back under flag 2, where only a toast reports the outcome.
	 */
	private void addFriend(String id){
		//send friend request
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", MyApplication.getId());
		params.put("contactid", id);
		RequestParams rp=Tools.getParamsQueryNew(params,GuestUserDetailActivity.this);
		MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST, URLs.GET_FRIEND_LIST, rp,new MyRequestCallBack(GuestUserDetailActivity.this,2,true));
	}
	//查询是否已关注
	private void loadConcernData(){
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", MyApplication.getId());
		params.put("listenUserid", userID);
		RequestParams rp=Tools.getParamsQueryNew(params,GuestUserDetailActivity.this);
		MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.GET, URLs.GET_ISCONCERN, rp,new MyRequestCallBack(GuestUserDetailActivity.this,3, true));
	}
	
	/**
	 * The worker thread only builds the parameters and hands them to the shared HTTP utility; the
	 * reply arrives under flag 1.
	 */
	private void loadData(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("userid", MyApplication.getId());
				params.put("id", userID);
				RequestParams rp=Tools.getParamsQueryNew(params,GuestUserDetailActivity.this);
				MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.GET, URLs.GUEST, rp,new MyRequestCallBack(GuestUserDetailActivity.this,1, true));
			}
		}).start();

	}
	@Override
	public void onSuccessResult(String response,int flag) {
		super.onSuccessResult(response,flag);
		// Every reply body is Base64 decoded and then passed, together with the session token,
		// through Tools.getString before any parsing.
		response=Tools.getString(MyApplication.getToken(), Base64.decode(response));
		switch (flag) {
		case 1://用户信息
			UserInfoResult uir=UserInfoResult.parseToT(response, UserInfoResult.class);
			// Three outcomes: valid data, an error code whose server message is shown, or a null
			// or empty result with a generic message. Both failure outcomes hide the button bar so
			// that no follow or chat can start without a profile.
			if(MyConstans.objectNotNull(uir) && uir.getCode()==0 && MyConstans.objectNotNull(uir.data)){
				mUserInfo=uir.data;
				// A stored conversation entry for this user is renamed when the nickname has
				// changed, so the chat list shows the current name.
				if(db.isExistID(MyApplication.getId(), mUserInfo.Id)){
					if(!db.getNameById(MyApplication.getId(), mUserInfo.Id).equals(mUserInfo.nickname)){
						db.updateName(MyApplication.getId(), mUserInfo.Id, mUserInfo.nickname);
					}
				}
				loadConcernData();
			}else if(MyConstans.objectNotNull(uir)&& uir.getCode()!=0){
				UIHelper.ToastMessage(this, uir.getMsg());
				btnLayout.setVisibility(View.GONE);
			}else{
				btnLayout.setVisibility(View.GONE);
				UIHelper.ToastMessage(this, "用户信息获取失败");
			}
			initData();
			break;
		case 2://添加好友
			Result result = Result.parseToT(response, Result.class);
			if(MyConstans.objectNotNull(result) && result.getCode() == 0 ){
				UIHelper.ToastMessage(this, "添加成功");
			}else if(MyConstans.objectNotNull(result) && result.getCode()!=0 ){
				UIHelper.ToastMessage(this, result.getMsg());
			}else{
				UIHelper.ToastMessage(this, "添加失败");
			}
			break;
		case 3://是否已关注
			CollectResult cr=CollectResult.parseToT(response, CollectResult.class);
			// Friendship takes precedence over following. A success reply without data leaves
			// isRet unchanged.
			if(MyConstans.objectNotNull(cr)&&cr.getCode()==0){
				Collect c=cr.getData();
				if(MyConstans.objectNotNull(c)){
					if(c.contact){//是好友
						isRet=1;
						tv_concern.setText("删除好友");
					}else if(c.listen){//仅关注
						isRet=2;
						tv_concern.setText("取消关注");
					}else{
						isRet=3;
						tv_concern.setText("关注");
					}
				}
			}else{
				isRet=0;//请求失败
				if(MyConstans.objectNotNull(cr))
					UIHelper.ToastMessage(this, cr.getMsg());
			}
			break;
		case 4://关注
			Result result2 = Result.parseToT(response, Result.class);
			if(MyConstans.objectNotNull(result2) && result2.getCode()==0){
				// After a follow succeeds, a notification message goes to the followed user and
				// the global refresh flag is set so other screens reload their follow lists.
				sendConcernMessage(userID, userName);
				UIHelper.ToastMessage(this, "已成功关注");
				tv_concern.setText("取消关注");
				isRet=2;
				MyApplication.concernRfresh=true;
			}else{
				if(MyConstans.objectNotNull(result2))
					UIHelper.ToastMessage(this, result2.getMsg());
			}
			break;
		case 5://取消关注
			Result result1 = Result.parseToT(response, Result.class);
			if(MyConstans.objectNotNull(result1) && result1.getCode()==0){
				UIHelper.ToastMessage(this, "已取消关注");
				tv_concern.setText("关注");
				isRet=3;
				MyApplication.concernRfresh = true;
			}else {
				if(MyConstans.objectNotNull(result1))
					UIHelper.ToastMessage(this, result1.getMsg());
			}
			
			break;
		case 6://删除好友
			Result result3 = Result.parseToT(response, Result.class);
			if(MyConstans.objectNotNull(result3) && result3.getCode()==0){
				UIHelper.ToastMessage(this, "已删除该好友");
				isRet=3;
				tv_concern.setText("关注");
			}else {
				if(MyConstans.objectNotNull(result3))
					UIHelper.ToastMessage(this, result3.getMsg());
			}
			break;
		case 7://举报
			Result r=Result.parseToT(response, Result.class);
			if(MyConstans.objectNotNull(r)&&r.getCode()==0){
				UIHelper.ToastMessage(this, "举报成功");
			}
			break;
		}
	}
	
	//发送关注留言
	public void sendConcernMessage(String userId,String userName){
		try{
			IMCloudManager.sendMsgToUserId(getApplicationContext(),userId.trim(),MyApplication.userInfo.nickname+"关注了你，相互关注成为好友，可订阅对方留言。",
					new IMCloudCallback() {
						
						@Override
						public void onSuccess(Object data, int code) {
							MyIMMessage msg = new MyIMMessage();
							addItem(MyApplication.userInfo.nickname+"关注了你，相互关注成为好友，可订阅对方留言。", msg,MyApplication.getId(),userId.trim());
							msg.isSuccessed = 0;//设置消息发送成功
							db.updateMessageWithTime(msg.message.utime+"", msg.isSuccessed);
							Intent intentFilter = new Intent("com.qq.xgdemo.activity.IM_LISTVIEW");
					    	sendBroadcast(intentFilter);
						}
						
						@Override
						public void onFail(Object data, int code, String message) {
							UIHelper.ToastMessage(GuestUserDetailActivity.this, "发送关注留言失败，可去聊天界面重新发送");
							MyIMMessage msg = new MyIMMessage();
							addItem(MyApplication.userInfo.nickname+"关注了你，相互关注成为好友，可订阅对方留言。", msg,MyApplication.getId(),userId.trim());
							msg.isSuccessed = 1;//设置消息发送失败
							db.updateMessageWithTime(msg.message.utime+"", msg.isSuccessed);
							Intent intentFilter = new Intent("com.qq.xgdemo.activity.IM_LISTVIEW");
					    	sendBroadcast(intentFilter);
						}
					});
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	@Override
	public void onFaileResult(String response, int flag) {
		super.onFaileResult(response,flag);
		switch (flag) {
		// Only the profile request failure changes the screen, hiding the button bar; other
		// failures are left to the base class.
		case 1://请求好友信息失败
			btnLayout.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
		case R.id.layout_ib_back:
			GuestUserDetailActivity.this.finish();
			break;
		case R.id.guest_book:
			Intent intent=new Intent(GuestUserDetailActivity.this,OtherBookListActivity.class);
			intent.putExtra("userId", userID);
			startActivity(intent);
			break;
		case R.id.user_detail_more:
			// The item listeners are bound again on each open. The first item only closes the
			// popup, and the second opens the report reasons dialog.
			optionView.findViewById(R.id.item_lahei).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					mPopupWindow.dismiss();
				}
			});
			optionView.findViewById(R.id.item_report).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					showReportDialog(userID);
					mPopupWindow.dismiss();
				}
			});
			if(mPopupWindow.isShowing()){
				mPopupWindow.dismiss();
			}else{
				// The popup sits at the top right of midLayout, 20px from the right edge and one
				// status bar height down. A second tap on the button closes it.
				mPopupWindow.showAtLocation(midLayout, Gravity.TOP| Gravity.RIGHT, 20, Tools.getStatusHeight(this));
			}
			break;
		case R.id.activity_userinfo_addfriend:{
			// When startActivityLogin returns true, nothing else happens on this tap. Otherwise
			// isRet picks the request: 1 sends a DELETE for the friendship (flag 6), 2 a DELETE
			// for the follow (flag 5) and 3 a POST to follow (flag 4).
			if (!AnimUtils.startActivityLogin(GuestUserDetailActivity.this)){
				switch (isRet) {
					case 0:
						UIHelper.ToastMessage(this,"操作失败");
						break;
					case 1://删除好友
						Map<String, String> params3 = new HashMap<String, String>();
						params3.put("userid", MyApplication.getId());
						params3.put("contactid", userID);
						RequestParams rp=Tools.getParamsQueryNew(params3,this);
						MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.DELETE, URLs.GET_FRIEND_LIST, rp,new MyRequestCallBack(this,6,true));
						break;
					case 2://取消关注
						Map<String, String> params1 = new HashMap<String, String>();
						params1.put("userid", MyApplication.getId());
						params1.put("listenUserid", userID);
						RequestParams rp1=Tools.getParamsQueryNew(params1,this);
						MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.DELETE, URLs.GET_CONCERN, rp1,new MyRequestCallBack(this,5, true));
						break;
					case 3://关注
						Map<String, String> params0 = new HashMap<String, String>();
						params0.put("userid", MyApplication.getId());
						params0.put("listenUserid", userID);
						RequestParams rp0=Tools.getParamsQueryNew(params0,this);
						MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST, URLs.GET_CONCERN, rp0,new MyRequestCallBack(this,4, true));
						break;
				}
			}
		}
			break;
		case R.id.activity_userinfo_chat: {
			if(!AnimUtils.startActivityLogin(GuestUserDetailActivity.this)){
				// Ids are compared ignoring case, so the user cannot open a chat with themselves.
				if (MyApplication.getId().equalsIgnoreCase(userID)) {
					UIHelper.ToastMessage(this, "自己不能跟自己聊天。");
				}else{
					// A conversation row is created only when none exists, using the nickname
					// stored by initData.
					if (!db.isExistID(MyApplication.getId(),userID)) {
						db.insert(MyApplication.getId(),userID,userName);
					}
					Intent in = new Intent();
					in.setClass(GuestUserDetailActivity.this, IMDetailActivity.class);
					
					// The seed message names the other user as sender and the signed-in user as
					// receiver, with message type 0, before the chat screen opens.
					IMMessage im = new IMMessage();
					im.msgType = 0;
					im.fromUser = userID;
					im.toUser = MyApplication.getId();
					in.putExtra("immsg", im);
					in.putExtra("nickname", userName);
					startActivity(in);
				}
			}
			break;
		}
		case R.id.activity_guestinfo_bookcount:
			Intent intent1=new Intent(GuestUserDetailActivity.this,OtherBookListActivity.class);
			intent1.putExtra("userId", userID);
			startActivity(intent1);
			break;
			
		case R.id.getuser_bookcount:
			Intent intent2=new Intent(GuestUserDetailActivity.this,OtherBookListActivity.class);
			intent2.putExtra("userId", userID);
			startActivity(intent2);
			break;
		case R.id.activity_guest_talklayout:
			Intent in=new Intent(GuestUserDetailActivity.this,DynamicListActivity.class);
			in.putExtra("id", userID);
			in.putExtra("isMyTalk", false);
			startActivity(in);
			break;
		}
	}
	
	@ViewInject(R.id.activity_userinfo_gridview)
	MyGridView gridView;
	
	/**
	 * The report type sent is the text of the chosen reason. Only the first reason, harassment,
	 * attaches the chat history, as a JSON string under data.
	 */
	private void showReportDialog(final String id){
		final String[] items = new String[]{"骚扰信息","虚假身份","资料不当"};
		
		AlertDialog dialog=new AlertDialog.Builder(this).setTitle("举报原因").setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int position) {
				dialogInterface.dismiss();
				Map<String, String> params = new HashMap<String, String>();
				params.put("reportuserid", id);
				params.put("reportType", items[position]);//举报类型
				if(position==0){//举报骚扰的用户，需要取最后300条聊天记录
					String records=getLastCountRecords(300, id);
					params.put("data",records);
				}
				RequestParams rp=Tools.getParamsQueryNew(params,GuestUserDetailActivity.this);
				MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST, URLs.REPORT, rp,new MyRequestCallBack(GuestUserDetailActivity.this,7, true));
				
			}
		}).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	
	/*
	 * 获取聊天记录
	 */
	private String getLastCountRecords(int count,String userId){
		List<IMMessage> list =new ArrayList<IMMessage>();
		List<IMMessage> msgList = IMCloudManager.getHistoryMessagesOfUserId(GuestUserDetailActivity.this, userId, 0, count);
		List<Map<String,String>> mapList=new ArrayList<Map<String,String>>();
		Map<String,String> record;
		for(IMMessage imMessage:msgList){
			if(!imMessage.content.equals("norvenex*#:in_the_room")&&!imMessage.content.equals("norvenex*#:out_the_room")){
				record=new HashMap<String,String>();
				record.put("content", imMessage.content);
				record.put("timestamp", String.valueOf(imMessage.utime));
				if(imMessage.type==0){
					record.put("uid", imMessage.fromUser);
				}else{
					record.put("uid", imMessage.toUser);
				}
				
				mapList.add(record);
			}
		}
		return BaseEntity.javaToJson(mapList, new TypeToken<List<Map<String, String>>>(){}.getType());
	}
	
	//添加聊天记录
	private void addItem(String message,MyIMMessage imsg,String id,String userId){
		imsg.message.type = 1;//设置消息类别
		imsg.message.contentType = 0;
		imsg.message.content = message;
		imsg.message.msgType = 0;
		imsg.message.utime = new java.util.Date().getTime();
		imsg.userId = userId;
		imsg.myId = id;
		db.insertMsg(imsg);
		Object object = DataHelper.getSettings(getApplicationContext(),
				DataHelper.USER_ID);
		if (object != null) {
			IMListInfo user = (IMListInfo) object;
			boolean isExist = false;
			// Entries match by msgType; for type 0 the entry's fromUser must equal userId, for
			// type 1 its toUser. Because this method always sets msgType to 0, only the first case
			// can match here. Every match takes the new content, time and content type.
			if(user.getUserAll().size()>0){
				for (IMMessage key : user.getUserAll()) {
					int msg_type = imsg.message.msgType;
					int mt = key.msgType;
					if(mt==msg_type){
						switch(msg_type){
							case 0:
								if (key.fromUser.equals(userId)) {
									isExist = true;
									key.content = imsg.message.content;
									key.utime = imsg.message.utime;
									key.contentType = imsg.message.contentType;
									key.type = 1;
								}
								break;
							case 1:
								if (key.toUser.equals(userId)) {
									isExist = true;
									key.content = imsg.message.content;
									key.utime = imsg.message.utime;
									key.contentType = imsg.message.contentType;
									key.type = 1;
								}
								break;
						}
					}
				}
				// With no matching entry, a new one is appended with the other user as fromUser
				// and the signed-in user as toUser, and the list is saved back.
				if (!isExist) {
					IMMessage im = new IMMessage();
					im.type = 1;
					im.content = imsg.message.content;
					im.utime = imsg.message.utime;
					im.fromUser = userId;
					im.msgType = imsg.message.msgType;
					im.toUser = id;
					im.contentType = imsg.message.contentType;
					user.getUserAll().add(im);
				}
			}
			DataHelper.putSettings(getApplicationContext(), DataHelper.USER_ID,
					user);
		} else {
			// With no stored list yet, a new one is created holding just this message.
			IMListInfo ili = new IMListInfo();
			IMMessage im = new IMMessage();
			im.type = 1;
			im.content = imsg.message.content;
			im.utime = imsg.message.utime;
			im.fromUser = userId;
			im.msgType = imsg.message.msgType;
			im.toUser = id;
			im.contentType = imsg.message.contentType;
			ili.getUserAll().add(im);
			DataHelper.putSettings(getApplicationContext(), DataHelper.USER_ID,
					ili);
		}
	}
	
	/**
	 * Backs the read-only photo grid from iconUrlList. Cells are recycled through a ViewHolder tag
	 * and are forced square at iconItemWidth on every bind.
	 */
	class ImageAdapter extends BaseAdapter{
		final class ViewHolder{
			ImageView mIconImg;
			ImageView mIconDelete;
		}
		@Override
		public int getCount() {
			return iconUrlList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than a URL; the grid click reads iconUrlList
			// directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			if(convertView==null){
				convertView=getLayoutInflater().inflate(R.layout.item_user_icon, null);
				// Layout params are set on both new and recycled cells, so each cell keeps the
				// size computed by initGV.
				convertView.setLayoutParams(new AbsListView.LayoutParams(iconItemWidth, iconItemWidth));
				vh=new ViewHolder();
				vh.mIconImg=(ImageView) convertView.findViewById(R.id.usericon_item);
				vh.mIconDelete=(ImageView) convertView.findViewById(R.id.usericon_delete);
				convertView.setTag(vh);
			}else{
				vh=(ViewHolder) convertView.getTag();
				convertView.setLayoutParams(new AbsListView.LayoutParams(iconItemWidth, iconItemWidth));
			}
			String url=iconUrlList.get(position);
			if(url!=null && bitmapMap.containsKey(url)){
				vh.mIconImg.setImageBitmap(bitmapMap.get(url));
			}else{
				loader.DisplayImage(url, vh.mIconImg,0,0, false);
			}
			// The delete badge from the shared cell layout is hidden, because the photos on this
			// screen belong to another user.
			vh.mIconDelete.setVisibility(View.GONE);
			return convertView;
		}
	}
}
