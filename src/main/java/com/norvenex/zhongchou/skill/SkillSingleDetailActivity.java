/*
 * Shows one skill listing passed in by the launching intent, together with the owner's profile
 * unless the listing belongs to the current user. readIntentExtras fills the fields from extras,
 * then initViews binds them. The user header comes from separate profile extras, and the skill
 * name, price, service time, finished count, description and photos come from the serialized
 * entity. Photos load through an ImageLoader created before initViews, and the back, chat and buy
 * views share one listener built from this activity.
 */
package com.norvenex.zhongchou.skill;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvenex.zhongchou.BaseActivity;
import com.norvenex.zhongchou.MyApplication;
import com.norvenex.zhongchou.R;
import com.norvenex.zhongchou.image.ImageLoader;
import com.norvenex.zhongchou.entity.SkillDetailListEntity;
import com.norvenex.zhongchou.entity.URLs;
import com.norvenex.zhongchou.picturechoose.ScreenUtils;
import com.norvenex.zhongchou.utils.DateUtil;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * 单个项目的技能详情
 */
public class SkillSingleDetailActivity extends BaseActivity {
	private static final String TAG = "SkillSingleDetailActivity";
	
	private LinearLayout backLayout;
	
	private RelativeLayout userLayout;
	
	private CircleImageView userPhoto;
	
	private TextView nameView;
	
	private TextView distanceView;
	
	private TextView skillNameView;
	
	private TextView priceView;
	
	private TextView timeView;
	
	private TextView countView;
	
	private TextView descriptionView;
	
	private LinearLayout picContainer;
	
	private TextView chatView;
	
	private TextView buyView;
	
	/**
	 * When true, the profile extras are not read and the user header is hidden.
	 */
	private boolean isMine = false;
	
	private String userIcon;
	
	private String listId;
	
	private String distance;
	
	private String sex;
	
	private String nickname;
	
	/**
	 * Timestamp from the intent, 0 if absent; it is passed with the current time to
	 * DateUtil.getDateStr to build the header text.
	 */
	private long activeTime;
	
	SkillDetailListEntity detail; 
	
	/**
	 * 加载图片
	 */
	private ImageLoader imageLoader;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= 19) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		// Runs before initViews so that isMine and the profile fields are set when the views are
		// bound; imageLoader must also exist before initViews runs.
		readIntentExtras();
		setContentView(R.layout.activity_skill_single_detail);
		imageLoader = new ImageLoader(this);
		initViews();
	}

	/**
	 * 读取启动Activity时传来的参数。
	 */
	private void readIntentExtras() {
		Intent intent = getIntent();
		isMine = intent.getBooleanExtra("skill_detail_list_is_mine", false);
		if(!isMine){
			listId = intent.getStringExtra("skill_detail_list_id");
			userIcon = intent.getStringExtra("skill_detail_list_user_icon");
			distance = intent.getStringExtra("skill_detail_list_distance");
			nickname = intent.getStringExtra("skill_detail_list_nickname");
			sex = intent.getStringExtra("skill_detail_list_sex");
			activeTime = intent.getLongExtra("skill_detail_list_activeTime", 0L);
		}
		// Read whatever isMine is. It may be null, which initViews checks before filling the skill
		// views.
		detail = (SkillDetailListEntity) intent.getSerializableExtra("skill_detail_list_data");
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		backLayout = (LinearLayout) findViewById(R.id.activity_skill_single_detail_back);
		userLayout = (RelativeLayout) findViewById(R.id.activity_skill_single_detail_user_layout);
		userPhoto = (CircleImageView) findViewById(R.id.activity_skill_single_detail_user_photo);
		nameView = (TextView) findViewById(R.id.activity_skill_single_detail_name);
		distanceView = (TextView) findViewById(R.id.activity_skill_single_detail_distance);
		skillNameView = (TextView) findViewById(R.id.activity_skill_single_detail_skill_name);
		priceView = (TextView) findViewById(R.id.activity_skill_single_detail_price);
		timeView = (TextView) findViewById(R.id.activity_skill_single_detail_time);
		countView = (TextView) findViewById(R.id.activity_skill_single_detail_count);
		descriptionView = (TextView) findViewById(R.id.activity_skill_single_detail_descripe);
		chatView = (TextView) findViewById(R.id.activity_skill_single_detail_chat);
		buyView = (TextView) findViewById(R.id.activity_skill_single_detail_buy);
		picContainer = (LinearLayout) findViewById(R.id.activity_skill_single_detail_pic_container);
		
		backLayout.setOnClickListener(clickListener);
		chatView.setOnClickListener(clickListener);
		buyView.setOnClickListener(clickListener);
		
		//自己的技能不显示用户信息
		if(isMine){
			userLayout.setVisibility(View.GONE);
		}else{
			imageLoader.displayImage(userIcon, userPhoto, 50, 50, false);
			// Only the text 男, compared ignoring case, gives the male sign; any other value gets
			// the female sign.
			if(sex.equalsIgnoreCase("男")){
				nameView.setText(nickname + " " + "♂");
			}else{
				nameView.setText(nickname + " " + "♀");
			}
			// Built as the time text, a bar, and then the distance string exactly as received.
			distanceView.setText(DateUtil.getDateStr(System.currentTimeMillis(), activeTime) + " | " +  distance);
		}
		
		if(detail != null){
			skillNameView.setText(detail.SkillClass.Name);
			// Example: UnitFee 50 with UnitTime 3600 shows 50元/小时.
			priceView.setText(detail.UnitFee + "元/" + formatUnit(detail.UnitTime));
			timeView.setText(detail.ServiceTimeCustomer);
			countView.setText(String.valueOf(detail.FinishCount) + "笔");
			descriptionView.setText("“ " + detail.Descript + " ”");
			// A null or empty photo array leaves the container empty. Otherwise the first photo's
			// full URL is also registered in both the photo cache and the thumbnail cache.
			if(detail.Photos != null && detail.Photos.length > 0){
				MyApplication.getPhotoCache().putPhotoUrl(URLs.HOST + detail.Photos[0]);
				MyApplication.getThumbnailCache().putThumbnailUrl(URLs.HOST + detail.Photos[0]);
				// Each path is prefixed with URLs.HOST and shown in a new ImageView, appended in
				// array order, with 10 px left padding and a requested width of the screen width
				// minus 20.
				for (String s : detail.Photos) {
					ImageView imageView = new ImageView(this);
					imageView.setPadding(10, 0, 0, 0);
					imageLoader.displayImage(URLs.HOST + s, imageView, ScreenUtils.getScreenWidth() - 20, 0, false);
					picContainer.addView(imageView);
				}
			}
		}
	}

	/**
	 * Created at construction time, so it is ready when initViews registers it.
	 */
	private View.OnClickListener clickListener = new SkillSingleDetailClickListener(this);

	/**
	 * Maps UnitTime to a unit label. Only 0, 60 and 3600 are matched exactly; every other value,
	 * such as 86400 or 1800, falls through to 天.
	 */
	private String formatUnit(int unit) {
		//0为单，60为分钟,3600为小时,其余为天
		if(unit == 0){
			return "单";
		}else if(unit == 60){
			return "分钟";
		}else if(unit == 3600){
			return "小时";
		}else{
			return "天";
		}
		
	}
	
	
	
	/**
	 * These lifecycle overrides only delegate to the superclass.
	 */
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	
}
