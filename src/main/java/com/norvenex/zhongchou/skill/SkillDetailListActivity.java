/*
 * Shows one user's skill wall. readIntent picks one of three modes: own skills, opened from an
 * order detail, or another user's profile. The mode decides the header, then the activity fetches
 * that user's skills by uid. Results come back through onSuccessResult under request code 1 (the
 * list) or 2 (a delete). A successful list draws colored tags in the flow layout and rows in
 * SkillDetailLinearLayout. Row taps open SkillSingleDetailActivity; the edit action opens
 * SkillPubActivity and the delete action opens a confirm dialog. After an edit or delete succeeds,
 * the activity sets ValidUtils.needRefresh and reloads.
 */
package com.norvenex.zhongchou.skill;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.norvenex.zhongchou.BackClickListener;
import com.norvenex.zhongchou.BaseActivity;
import com.norvenex.zhongchou.MyApplication;
import com.norvenex.zhongchou.R;
import com.norvenex.zhongchou.image.ImageLoader;
import com.norvenex.zhongchou.entity.Result;
import com.norvenex.zhongchou.entity.SkillDetailListEntity;
import com.norvenex.zhongchou.entity.SkillDetailListResult;
import com.norvenex.zhongchou.entity.URLs;
import com.norvenex.zhongchou.utils.DensityUtils;
import com.norvenex.zhongchou.utils.HttpCallback;
import com.norvenex.zhongchou.utils.MoneyUtils;
import com.norvenex.zhongchou.utils.RequestUtils;
import com.norvenex.zhongchou.utils.ResponseDecoder;
import com.norvenex.zhongchou.utils.ValidUtils;
import com.norvenex.zhongchou.views.XCFlowLayout;

import com.telrodex.util.ToastUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Implements both callbacks, so row taps from typeLayout and edit or delete actions from
 * SkillAdapter all arrive at this activity.
 */
public class SkillDetailListActivity extends BaseActivity implements SkillDetailLinearLayout.OnItemClickCallback,SkillAdapter.OnSkillActionListener {
	private static final String TAG = "SkillDetailListActivity";
	private LinearLayout backButton;
	private LinearLayout userLayout;
	private TextView titleText, nameText, distanceText, skillTitleText;
	private CircleImageView userPhoto;
	private XCFlowLayout skillFlowLayout;
	private SkillDetailLinearLayout typeLayout;
	/**
	 * In own mode this comes from MyApplication; otherwise it comes from the intent. It is sent as
	 * uid on every list request.
	 */
	String userId;
	private String nickname ;
	private String sex ;
	private String userIcon ;
	private String distance ;
	private long activeTime;
	private ImageLoader imageLoader;
	private List<SkillDetailListEntity> skillList = new ArrayList<SkillDetailListEntity>();
	private ViewGroup.MarginLayoutParams tagParams;
	private SkillAdapter skillAdapter;
	/**
	 * Read in readIntent before fromOrderDetail is checked, so own mode wins when both extras are
	 * true. It is also passed to every SkillAdapter built here.
	 */
	private boolean isMine = false;
	private boolean fromOrderDetail = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			// Transparent status bar默认底部和顶部为白色，构成的图形叫statusBarView，可以制成透明。以获得手机全屏的效果
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		// Must run before initViews and loadHeader, because both branch on the mode flags and on
		// the extras read here.
		readIntent();
		setContentView(R.layout.activity_skill_list_detail);
		imageLoader = new ImageLoader(this);
		initViews();
		initTagParams();
		// Depends on imageLoader and on the views found in initViews, and ends by starting the
		// list request.
		loadHeader();
	}
	/**
	 * Only the profile branch reads the icon, distance, sex and activeTime. A missing activeTime
	 * extra becomes 0.
	 */
	private void readIntent() {
		Intent intent = getIntent();
		fromOrderDetail = intent.getBooleanExtra("skill_detail_from_order_detail", false);
		isMine = intent.getBooleanExtra("skill_detail_list_isMine", false);
		if (isMine) {
			userId = MyApplication.getId();
		} else if(fromOrderDetail){
			userId = intent.getStringExtra("skill_detail_from_detail_id");
			nickname = intent.getStringExtra("skill_detail_from_detail_nickname");
		} else{
			userId = intent.getStringExtra("skill_detail_list_id");
			userIcon = intent.getStringExtra("skill_detail_list_user_icon");
			distance = intent.getStringExtra("skill_detail_list_distance");
			nickname = intent.getStringExtra("skill_detail_list_nickname");
			sex = intent.getStringExtra("skill_detail_list_sex");
			activeTime = intent.getLongExtra("skill_detail_list_activeTime", 0);
		}
	}
	private void initViews() {
		backButton = (LinearLayout) findViewById(R.id.activity_skill_list_detail_back);
		userLayout = (LinearLayout) findViewById(R.id.activity_skill_list_detail_user_layout);
		titleText = (TextView) findViewById(R.id.activity_skill_list_detail_title);
		userPhoto = (CircleImageView) findViewById(R.id.activity_skill_list_detail_user_photo);
		skillFlowLayout = (XCFlowLayout) findViewById(R.id.activity_skill_list_detail_skill_layout);
		nameText = (TextView) findViewById(R.id.activity_skill_list_detail_name);
		distanceText = (TextView) findViewById(R.id.activity_skill_list_detail_distance);
		skillTitleText = (TextView) findViewById(R.id.activity_skill_list_detail_skill_title);
		typeLayout = (SkillDetailLinearLayout) findViewById(R.id.activity_skill_list_detail_type_layout);
		
		backButton.setOnClickListener(new BackClickListener(this));
		// These two modes carry no profile extras, so the avatar block is hidden.
		if (isMine || fromOrderDetail) {
			userLayout.setVisibility(View.GONE);
		}
		// The avatar listener receives the activity itself, so it can reach the activity's state.
		userPhoto.setOnClickListener(new PhotoClickListener(this));
	}
	/**
	 * One params object is shared by every tag view. MarginLayoutParams margins are in pixels, so
	 * each side gets 5 px whatever the screen density.
	 */
	private void initTagParams() {
		tagParams = new ViewGroup.MarginLayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		tagParams.leftMargin = 5;
		tagParams.rightMargin = 5;
		tagParams.topMargin = 5;
		tagParams.bottomMargin = 5;
	}
	/**
	 * Sets the titles for the current mode, then starts the fetch. Only profile mode fills the
	 * avatar, the name with a gender mark and the "time | distance" line.
	 */
	private void loadHeader() {
		if (isMine) {
			titleText.setText("我的技能墙");
			skillTitleText.setText("我的技能");
		} else if(fromOrderDetail){
			titleText.setText(nickname);
			skillTitleText.setText("TA的技能");
		} else{
			int maxPixels = DensityUtils.dp2px(this, 130.0F);
			imageLoader.display(userIcon, userPhoto, maxPixels, maxPixels, false);
			// The comparison ignores case. Any value other than the male label gets the ♀ mark.
			if (sex.equalsIgnoreCase("男")) {
				nameText.setText(nickname+" ♂");
			} else {
				nameText.setText(nickname+" ♀");
			}
			distanceText.setText(MoneyUtils.formatTime(System.currentTimeMillis(), activeTime)+" | "+distance);
			titleText.setText(nickname);
		}
		loadSkillList();
	}
	/**
	 * For a non-empty list it clears the old tags, adds one tag per skill, then builds a new
	 * adapter and hands it to typeLayout, which rebuilds the rows. For an empty list only the
	 * title changes.
	 */
	private void showSkills(List<SkillDetailListEntity> datas) {
		if (datas.size()>0) {
			Random r = new Random();
			skillFlowLayout.removeAllViews();
			for (SkillDetailListEntity s : datas) {
				// 技能标签
				TextView t = new TextView(this);
				t.setText(s.SkillClass.Name);
				// A single index from 0 to 3 picks both the text color and the background, so each
				// tag uses one matching pair. The pick changes on every reload.
				int c = r.nextInt(4);
				t.setTextColor(getResources().getColor(ValidUtils.TEXT_COLORS[c]));
				t.setBackgroundResource(ValidUtils.BACKGROUND_RESOURCES[c]);
				skillFlowLayout.addView(t, tagParams);
			}
			// 显示列表
			skillAdapter = new SkillAdapter(this, datas, isMine);
			skillAdapter.setOnSkillActionListener(this);
			typeLayout.setAdapter(skillAdapter, this);
		} else { // 没有
			skillTitleText.setText("还未发布任何技能");
		}
	}
	/**
	 * Request code 1 routes the response to the list branch of onSuccessResult.
	 */
	private void loadSkillList(){
		Map<String, String> data = new HashMap<String, String>();
		data.put("uid", userId);
		RequestParams params = RequestUtils.buildParams(data, this);
		MyApplication.getHttpUtils().send(HttpRequest.HttpMethod.GET,
				URLs.SKILL_DETAIL_LIST_URL, params, new HttpCallback(this, 1, true));
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	public void onSuccessResult(String result, int requestFrom) {
		super.onSuccessResult(result, requestFrom);
		cancelProgressDialog();
		
		// The raw body goes through ResponseDecoder, then through RequestUtils.decode with the
		// application's request key. The parse in both branches below reads this decoded string.
		String decodeKey = RequestUtils.decode(MyApplication.getRequestKey(), ResponseDecoder.decode(result));
		com.umeng.socialize.utils.Log.d(TAG, "str = "+decodeKey);
		
		switch (requestFrom) {
		case 1:
			SkillDetailListResult response = SkillDetailListResult.parseToT(decodeKey, SkillDetailListResult.class);
			// Code 0 with non-empty data shows the skills. Any other outcome shows the empty
			// title, clears the tags and gives typeLayout an adapter built on null data.
			if (ValidUtils.isValid(response) && response.getCode()==0) {
				if (ValidUtils.isValid((Object) response.data)&&response.data.size()>0) {
					skillList = response.data;
					showSkills(skillList);
				} else {
					skillTitleText.setText("还未发布任何技能");
					skillFlowLayout.removeAllViews();
					skillAdapter = new SkillAdapter(this, null, isMine);
					typeLayout.setAdapter(skillAdapter, this);
				}
			} else {
				skillTitleText.setText("还未发布任何技能");
				skillFlowLayout.removeAllViews();
				skillAdapter = new SkillAdapter(this, null, isMine);
				typeLayout.setAdapter(skillAdapter, this);
			}
			break;
		case 2:
			Result deleteResult = Result.parseToT(decodeKey, Result.class);
			if (ValidUtils.isValid(deleteResult) && deleteResult.getCode()==0) {
				// Setting needRefresh makes SkillListActivity's onResume refresh its list when the
				// user returns there.
				ValidUtils.needRefresh = true;
				loadSkillList();
				ToastUtils.showToast(this, "删除成功");
			} else {
				ToastUtils.showToast(this, "删除失败");
			}
			break;
		default:
			break;
		}
	}
	@Override
	public void onFaileResult(String errorMsg, int requestFrom) {
		super.onFaileResult(errorMsg, requestFrom);
		cancelProgressDialog();
		if (requestFrom==1) {
			skillTitleText.setText("还未发布任何技能");
		}
	}
	@Override
	public void onItemClick(SkillAdapter adapter, int position) {
		Intent i = new Intent(this, SkillSingleDetailActivity.class);
		if (isMine) {
			i.putExtra("skill_detail_list_is_mine", true);
		} else {
			i.putExtra("skill_detail_list_id", userId);
			i.putExtra("skill_detail_list_user_icon", userIcon);
			i.putExtra("skill_detail_list_distance", distance);
			i.putExtra("skill_detail_list_nickname", nickname);
			i.putExtra("skill_detail_list_sex", sex);
			i.putExtra("skill_detail_list_activeTime", activeTime);
		}
		i.putExtra("skill_detail_list_data", adapter.getEntity(position));
		startActivity(i);
	}
	@Override
	public void onSkillAction(int action, SkillDetailListEntity data) {
		// Action 0 edits and action 1 deletes. Request code 0 is matched in onActivityResult.
		switch (action) {
		// 修改
		case 0:
			Intent i = new Intent(this, SkillPubActivity.class);
			i.putExtra("skill_detail_list_is_change", true);
			i.putExtra("skill_detail_list_data", data);
			startActivityForResult(i, 0);
			break;
		// 删除
		case 1:
			confirmDelete(data.Id);
			break;
		default:
			break;
		}
		
	}
	/**
	 * The negative button has no listener and only closes the dialog. No request is sent here; the
	 * positive button hands the skill id to DeleteConfirmListener.
	 */
	private void confirmDelete(String skillId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		AlertDialog dialog = builder.setTitle("提示").setMessage("您即将删除一个技能，确定删除吗")
		.setPositiveButton("确定", new DeleteConfirmListener(this, skillId))
		.setNegativeButton("取消", null).create();
		dialog.show();
	}
	/**
	 * Sends a DELETE with skillId to the publish URL. Request code 2 sends the reply to the delete
	 * branch of onSuccessResult.
	 */
	final void deleteSkill(String skillId) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("skillId", skillId);
		RequestParams params = RequestUtils.buildParams(data, this);
		MyApplication.getHttpUtils().send(HttpRequest.HttpMethod.DELETE,
				URLs.SKILL_PUB_URL, params, new HttpCallback(this, 2, true));
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK from the edit screen (request code 0) marks a refresh and reloads the
		// list.
		if (resultCode==RESULT_OK) {
			switch (requestCode) {
			case 0:
				ValidUtils.needRefresh = true;
				loadSkillList();
				break;

			default:
				break;
			}
		}
	}
}
