/*
 * Runs the screen for publishing a new skill or, when the intent asks for edit mode, changing an
 * existing one. Field pickers report back through onActivityResult, which stores the returned
 * values and redraws their text. Choosing a skill class starts a status check, and its reply
 * decides whether the done button is locked, reads as pay, or reads as publish. The photo grid
 * shows the bitmaps list, whose last entry is kept as an add-picture tile, while uploadedPaths
 * holds image paths and is swapped in step with it on drag. After a successful payment a
 * background upload task starts, and submitSkill sends the form as a POST for a new skill or a PUT
 * for an edit, with every server reply routed by request code in onSuccessResult.
 */
package com.norvenex.zhongchou.skill;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.norvenex.zhongchou.BaseActivity;
import com.norvenex.zhongchou.MyApplication;
import com.norvenex.zhongchou.R;
import com.norvenex.zhongchou.loader.ImageLoader;
import com.norvenex.zhongchou.entity.Result;
import com.norvenex.zhongchou.entity.SkillCheckEntity;
import com.norvenex.zhongchou.entity.SkillCheckResult;
import com.norvenex.zhongchou.entity.SkillDetailListEntity;
import com.norvenex.zhongchou.entity.URLs;
import com.norvenex.zhongchou.utils.DensityUtils;
import com.norvenex.zhongchou.utils.HttpCallback;
import com.norvenex.zhongchou.utils.ImageUploader;
import com.norvenex.zhongchou.utils.RequestUtils;
import com.norvenex.zhongchou.utils.ResponseDecoder;
import com.norvenex.zhongchou.utils.ValidUtils;
import com.norvenex.zhongchou.views.MyDragGridView;
import com.norvenex.zhongchou.views.MyScrollView;
import com.norvenex.zhongchou.views.PicGridCallback;
import com.telrodex.util.ScreenUtils;
import com.telrodex.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SkillPubActivity extends BaseActivity implements ImageLoader.ImageLoadListener, ImageUploader.UploadListener, MyDragGridView.GridDragListener{
	
	/**
	 * Side of one square grid cell in pixels, set in initViews; PicGridAdapter sizes cells with it
	 * and it is the target size passed to imageLoader.
	 */
	public int itemSize;
	
	/**
	 * Codes 1 to 4 tag HTTP calls: each is handed to an HttpCallback and comes back as requestCode
	 * in onSuccessResult. They are separate from the literal codes onActivityResult switches on,
	 * where 1 means a skill type pick rather than a status check.
	 */
	private static final int EDIT_REQUEST = 4;
	
	private static final int CHECK_STATUS_REQUEST = 1;
	
	private static final int PAY_CLASS_REQUEST = 2;
	
	private static final int PUBLISH_REQUEST = 3;
	
	/**
	 * Activity request code for the photo picker, matched by the case in onActivityResult that
	 * starts PhotoLoader on the returned paths.
	 */
	public static final int PIC_LIST_REQUEST = 5;
	
	private LinearLayout backButton;
	
	private LinearLayout specialSkillLayout;
	
	private LinearLayout describeLayout;
	
	private LinearLayout priceLayout;
	
	private LinearLayout timeLayout;
	
	private MyDragGridView picGrid;
	
	private TextView titleText;
	
	private TextView tagText;
	
	private TextView describeText;
	
	private TextView priceText;
	
	private TextView timeText;
	
	private TextView tipText;
	
	private Button doneButton;
	
	private MyScrollView scrollView;
	
	private int screenWidth;
	
	private int padding;
	
	private PicGridAdapter picAdapter;
	
	/**
	 * Static, so it is shared by every instance and outlives the activity, which is why onCreate
	 * clears it. initPhotoGrid adds host-prefixed paths in edit mode, PhotoLoader adds picked
	 * paths, and reorderItems swaps it at the same indices as bitmaps.
	 */
	public static List<String> uploadedPaths = new ArrayList<String>();
	
	/**
	 * Reply of the last class status check; showPayDialog reads its price, so it only holds data
	 * after a CHECK_STATUS_REQUEST reply.
	 */
	SkillCheckResult checkResult;
	
	/**
	 * Holds the existing skill's Id in edit mode but the chosen class id after a type pick;
	 * submitSkill sends it as skillId or classid to match.
	 */
	String skillId;
	
	String descript;
	
	/**
	 * Price and unit kept as strings for submitSkill. In edit mode unitTime is the seconds count
	 * as text, such as "3600"; after a price pick it is the unit label the picker returned.
	 */
	String unitFee;
	
	String unitTime;
	
	/**
	 * Grid data in display order: the add-picture bitmap from initPhotoGrid is placed last and
	 * photos are inserted before it.
	 */
	LinkedList<Bitmap> bitmaps = new LinkedList<Bitmap>();
	
	private ImageLoader imageLoader;
	
	boolean isEditMode = false;
	
	private SkillDetailListEntity skillDetail;
	
	private String serviceTimeCustomer;
	
	private List<String> picList = new ArrayList<String>();
	
	private Handler handler = new SkillPubHandler(SkillPubActivity.this);
	
	/**
	 * Emptied at the start of each submit by uploadPhotosThenSubmit.
	 */
	List<String> photosToUpload = new ArrayList<String>();
	
	/**
	 * One listener instance serves the back button, the done button and the four field rows.
	 */
	private View.OnClickListener clickListener = new ClickListener(this);

	/**
	 * Order matters: loadIntentExtras must run before initViews, which reads isEditMode and
	 * skillDetail, and imageLoader must exist before initViews because initPhotoGrid uses it to
	 * fetch existing photos in edit mode.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
	    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	    }
		loadIntentExtras();
		setContentView(R.layout.activity_skill_pub);
		imageLoader = new ImageLoader(this);
		imageLoader.setImageLoadListener(this);
		
		// Both lists are emptied before initPhotoGrid adds the placeholder; uploadedPaths is
		// static and would otherwise keep paths from an earlier screen.
		bitmaps.clear();
		uploadedPaths.clear();
		initViews();
	}
	
	/**
	 * Edit mode requires the skill_detail_list_data extra, whose fields are read directly. The
	 * numeric fee and unit become strings so submitSkill can send them unchanged; in publish mode
	 * these fields stay null until the pickers return values.
	 */
	private void loadIntentExtras(){
		Intent intent = getIntent();
		isEditMode = intent.getBooleanExtra("skill_detail_list_is_change", false);
		if(isEditMode){
			skillDetail = (SkillDetailListEntity) intent.getSerializableExtra("skill_detail_list_data");
			Log.d("daishihao test", skillDetail.Id);
			serviceTimeCustomer = skillDetail.ServiceTimeCustomer;
			descript = skillDetail.Descript;
			skillId = skillDetail.Id;
			unitFee = String.valueOf(skillDetail.UnitFee);
			unitTime = String.valueOf(skillDetail.UnitTime);
		}
	}
	
	private void initViews(){
		backButton = (LinearLayout) findViewById(R.id.skill_pub_back);
		doneButton = (Button) findViewById(R.id.skill_pub_done);
		scrollView = (MyScrollView) findViewById(R.id.skill_pub_myscroll);
		specialSkillLayout = (LinearLayout) findViewById(R.id.skill_pub_special_skill);
		describeLayout = (LinearLayout) findViewById(R.id.skill_pub_describe);
		priceLayout = (LinearLayout) findViewById(R.id.skill_pub_price);
		timeLayout = (LinearLayout) findViewById(R.id.skill_pub_time);
		
		titleText = (TextView) findViewById(R.id.skill_pub_title);
		
		tagText = (TextView) findViewById(R.id.skill_pub_tag_text);
		describeText = (TextView) findViewById(R.id.skill_pub_describe_text);
		priceText = (TextView) findViewById(R.id.skill_pub_price_text);
		timeText = (TextView) findViewById(R.id.skill_pub_time_text);
		
		tipText = (TextView) findViewById(R.id.skill_pub_tip);
		
		picGrid = (MyDragGridView) findViewById(R.id.skill_pub_pic_grid);
		
		padding = DensityUtils.dip2px(this, 50.0F); // 左右的边距相加
		screenWidth = ScreenUtils.getScreenWidth(this);
		// Integer division of the width left after the margins. For a 1080 px screen and 150 px of
		// margins it is (1080 - 150) / 3 = 310.
		itemSize = (screenWidth - padding) / 3;
		
		if(isEditMode){
			titleText.setText("修改技能");
			
			tagText.setText(skillDetail.SkillClass.Name);
			specialSkillLayout.setEnabled(false); // 不允许修改技能名称和审核过程；
			describeText.setText(skillDetail.Descript);
			// Shows fee, 元/ and a unit label, e.g. UnitFee 50 with UnitTime 3600 reads 50元/小时.
			priceText.setText(skillDetail.UnitFee + "元/" + formatUnit(skillDetail.UnitTime));
			timeText.setText(skillDetail.ServiceTimeCustomer);
			
			doneButton.setText("修改");
		}
    	
    	initPhotoGrid();
    	
    	backButton.setOnClickListener(clickListener);
    	doneButton.setOnClickListener(clickListener);
    	specialSkillLayout.setOnClickListener(clickListener);
    	describeLayout.setOnClickListener(clickListener);
    	priceLayout.setOnClickListener(clickListener);
    	timeLayout.setOnClickListener(clickListener);
    	
	}
	
	/**
	 * Maps a unit in seconds to its display label: 0 gives 单, 60 gives 分钟, 3600 gives 小时, and any
	 * other value falls through to 天.
	 */
	private String formatUnit(int unit){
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
	 * Asks the user to confirm paying the price from the last status check; the confirmation is
	 * handled by PayConfirmListener.
	 */
	final void showPayDialog(){
		new AlertDialog.Builder(this).setTitle("提示")
		.setMessage("您即将支付" + checkResult.data.price + "元，如有积分会优先使用积分，请再次确认。")
		.setPositiveButton("确定", new PayConfirmListener(this))
		.setNegativeButton("取消", null)
		.create().show();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Adds the add-picture bitmap before any photo so it ends up last, then binds the adapter. In
	 * edit mode each existing photo path is recorded with the host prefix and handed to
	 * imageLoader with an ImageView that is never added to the layout; loaded bitmaps arrive
	 * through onImageLoaded.
	 */
	private void initPhotoGrid(){
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.addpicture);
		bitmaps.add(bitmap);
		picAdapter = new PicGridAdapter(this);
    	picGrid.setup(picAdapter, scrollView);
    	picGrid.setGridScroll(this);
    	
    	if(isEditMode){ // 获取在修改状态下已有的照片；
    		for(String str : skillDetail.Photos){
    			ImageView image = new ImageView(this);
    			uploadedPaths.add(URLs.HOST + str);
    			imageLoader.loadImage(URLs.HOST + str, image, itemSize, itemSize, false);
    		}
    	}
	}

	/**
	 * Turns swiping off on the inherited swipeBackLayout while a grid cell is being dragged and
	 * back on when the drag ends.
	 */
	@Override
	public void onDragStateChanged(boolean dragGrid) {
		if(dragGrid){
			swipeBackLayout.swipeEnabled = false;
		}else{
			swipeBackLayout.swipeEnabled = true;
		}		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks and results without data are ignored, so the fields keep their previous
		// values.
		if(resultCode != RESULT_OK || data == null){
			return;
		}
		switch(requestCode){
		// Only shows a toast asking the user to try paying again; nothing is retried here.
		case 0:
			ToastUtils.showToast(this, "系统检测到您已成功充值，请再次尝试支付");
			break;
		case 1:
			// A new skill type replaces skillId and at once triggers a status check, whose reply
			// resets the done button.
			skillId = data.getStringExtra("skill_type_id");
			String skillName = data.getStringExtra("skill_type_name");
			tagText.setText(skillName);
			checkOrPaySkillClass(skillId, false);
			break;
		case 2:
			descript = data.getStringExtra("skill_descripe_text");
			describeText.setText(descript);
			break;
		case 3:
			unitFee = data.getStringExtra("skill_price_value");
			unitTime = data.getStringExtra("skill_price_unit");
			// Shows fee/unit as returned, e.g. 50/小时; submitSkill later turns the label into
			// seconds.
			priceText.setText(unitFee + "/" + unitTime);
			break;
		case 4:
			serviceTimeCustomer = data.getStringExtra("skill_time_text");
			timeText.setText(serviceTimeCustomer);
			break;
		case PIC_LIST_REQUEST:
			// The picked photos are loaded one at a time through the handler rather than all in
			// one pass.
			picList = (List<String>) data.getSerializableExtra("skill_pic_list");
			handler.post(new PhotoLoader(picList));
			break;
		}
	}
	
	/**
	 * Each run loads one path, adds its bitmap and path, refreshes the grid, and reposts itself
	 * 200 ms later until every path is done. A three-path list runs at about 0, 200 and 400 ms,
	 * spreading the decoding over several handler turns.
	 */
	class PhotoLoader implements Runnable {
		
		private List<String> photoList;
		
		private int index;
		
		public PhotoLoader(List<String> list){
			photoList = list;
			index = 0;
			Log.d("daishihao test", "list.size = " + list.size());
		}
		
		@Override
		public void run() {
			String path = photoList.get(index);
			Bitmap bitmap = RequestUtils.loadBitmap(path);
			// The add-picture placeholder must stay last in bitmaps, so picked photos are inserted
			// just before it, keeping their picked order.
			bitmaps.add(bitmaps.size() - 1, bitmap);
			uploadedPaths.add(path);
			picAdapter.notifyDataSetChanged();
			
			index ++;
			if(index < photoList.size()){
				handler.postDelayed(this, 200);
			}
		}
		
	}
	
	/**
	 * Shows progress, empties any earlier upload list, and runs PhotoUploadTask on a new thread
	 * rather than the calling one.
	 */
	final void uploadPhotosThenSubmit(){
		showProgressDialog("正在提交, 请稍候。");
		if(photosToUpload.size() > 0){
			photosToUpload.clear();
		}
		new Thread(new PhotoUploadTask(this)).start();
	}
	
	/**
	 * Sends one file as the form field named file to the image upload URL with the user id in the
	 * query; completion comes back through onUploadDone.
	 */
	final void uploadImage(File file) {
		ImageUploader uploader = ImageUploader.getInstance(this);
		uploader.setUploadListener(this);
		Map<String, String> params = new HashMap<String, String>();
		// 要求传的参数，区分用户上传的图片；
		params.put("key", "skillmarket");
		uploader.uploadFile(file, "file", URLs.IMAGE_POST_URL + "?userid=" + MyApplication.getId(),
				RequestUtils.getUploadParams(params, this));
	}
	
	/**
	 * Builds the form from the stored fields and sends it; the reply comes back to onSuccessResult
	 * as EDIT_REQUEST or PUBLISH_REQUEST.
	 */
	final void submitSkill(List<String> photos){
		StringBuilder stringBuilder = new StringBuilder();
		Map<String, String> params = new HashMap<String, String>();
		// Joins the paths with commas and no trailing comma, e.g. [a, b, c] becomes a,b,c.
		if(photos.size() > 0){
			int i = 0;
			for(String str : photos){
				stringBuilder.append(str);
				if(i != photos.size() - 1){
					stringBuilder.append(",");
				}
				i++;
			}
			params.put("photos", stringBuilder.toString());
		}else{
			// With no photos an edit sends - while a new skill sends an empty string.
			if(isEditMode){
				params.put("photos", "-");
			}else{
				params.put("photos", "");
			}
		}
		
		// Availability is always sent as all seven weekdays and all 24 hours; only the free-text
		// service time varies.
		params.put("week", "0,1,2,3,4,5,6");
		params.put("hour", "0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23");
		// Taken from the visible text, which holds either the picker result or the existing
		// skill's value.
		params.put("serviceTimeCustomer", timeText.getText().toString());
		params.put("descript", descript); // 描述文字；
		if(isEditMode){
			params.put("skillId", skillId); // 技能Id，当且仅当修改时使用；
		}else{
			params.put("classid", skillId); // 技能标签Id，当且仅当发布时使用；
		}
		params.put("unitFee", unitFee); // 价格；
		
		
		// Unit labels become seconds: 次 gives 0, 分钟 60, 小时 3600. Anything else, such as the
		// numeric string loaded in edit mode, is sent unchanged.
		if(unitTime.equals("次")){
			params.put("unitTime", "0");
		}else if(unitTime.equals("分钟")){
			params.put("unitTime", "60");
		}else if(unitTime.equals("小时")){
			params.put("unitTime", "3600");
		}else{
			params.put("unitTime", unitTime);
		}
		
		RequestParams param = RequestUtils.getRequestParams(params, this);
		
		// Edits go as PUT and new skills as POST to the same URL.
		if(isEditMode){
			MyApplication.getHttpUtils().send(HttpRequest.HttpMethod.PUT, URLs.SKILL_PUB_URL, param, new HttpCallback(this, EDIT_REQUEST, true));
		}else{
			MyApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST, URLs.SKILL_PUB_URL, param, new HttpCallback(this, PUBLISH_REQUEST, true));
		}
	}
	
	/**
	 * Checking and paying share one class URL: a GET asks for the class status, a POST with
	 * useScore=true pays for it. Each shows its own progress dialog, which onSuccessResult
	 * cancels.
	 */
	final void checkOrPaySkillClass(String classId, boolean pay){
		Map<String, String> params = new HashMap<String, String>();
		params.put("classid", classId);
		if(pay){
			showProgressDialog("正在付款，请稍候");
			params.put("useScore", "true");
			RequestParams param = RequestUtils.getRequestParams(params, this);
			MyApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST, URLs.SKILL_CLASS_PAY_URL, param, new HttpCallback(this, PAY_CLASS_REQUEST, false));
		}else{
			showProgressDialog("正在查询技能状态，请稍候");
			RequestParams param = RequestUtils.getRequestParams(params, this);
			MyApplication.getHttpUtils().send(HttpRequest.HttpMethod.GET, URLs.SKILL_CLASS_PAY_URL, param, new HttpCallback(this, CHECK_STATUS_REQUEST, false));
		}
	}
	
	/**
	 * Cancels the progress dialog first, then decodes the body and decrypts it with the app's
	 * secret key before parsing it for the request code that started the call.
	 */
	@Override
	public void onSuccessResult(String result, int requestCode) {
		super.onSuccessResult(result, requestCode);
		cancelProgressDialog();
		String str = RequestUtils.decrypt(MyApplication.getSecretKey(), ResponseDecoder.decode(result));
		Log.d("BaseActivity", "str = " + str);
		switch(requestCode){
		case CHECK_STATUS_REQUEST:
			checkResult = SkillCheckResult.parseToT(str, SkillCheckResult.class);
			if(ValidUtils.isNotNull(checkResult) && checkResult.getCode() == 0
					&& ValidUtils.isNotNull(checkResult.data)){
				// Already published: warn and lock the done button in gray so the same class
				// cannot be submitted again.
				if(checkResult.data.hasPublish){
					showPublishHint(checkResult.data, 0);
					doneButton.setBackgroundColor(Color.GRAY);
					doneButton.setEnabled(false);
				}else{
					doneButton.setBackgroundResource(R.drawable.btn_blue_selector);
					doneButton.setEnabled(true);
					// needpay switches the button to 付款 and shows the price in the tip line;
					// otherwise the tip is hidden and the button reads 发布.
					if(checkResult.data.needpay){
						tipText.setVisibility(View.VISIBLE);
						String str1 = "此技能标签售价:" + checkResult.data.price + "元";
						tipText.setText(str1);
						doneButton.setText("付款");
					}else{
						tipText.setVisibility(View.GONE);
						doneButton.setText("发布");
					}
				}
			}else{
				// Failure shows the server message when there is one, else a fixed toast; the
				// replies below follow the same pattern.
				if(ValidUtils.isNotNull(checkResult) && !TextUtils.isEmpty(checkResult.getMsg())){
					ToastUtils.showToast(this, checkResult.getMsg());
				}else{
					ToastUtils.showToast(this, "检查该技能状态失败");
				}
			}
			break;
		case PAY_CLASS_REQUEST:
			Result payResult = Result.parseToT(str, Result.class);
			// Code 0 goes on to upload the photos and submit. -1004 offers a recharge. Any other
			// code shows a failure message.
			if(ValidUtils.isNotNull(payResult) && payResult.getCode() == 0){
				ToastUtils.showToast(this, "付款成功");
				uploadPhotosThenSubmit();
			}else if(ValidUtils.isNotNull(payResult) && payResult.getCode() == -1004){
				showInsufficientBalanceDialog();
			}else if(ValidUtils.isNotNull(payResult) && !TextUtils.isEmpty(payResult.getMsg())){
				ToastUtils.showToast(this, payResult.getMsg());
			}else{
				ToastUtils.showToast(this, "付款失败");
			}
			break;
		case PUBLISH_REQUEST:
			Result publishResult = Result.parseToT(str, Result.class);
			if(ValidUtils.isNotNull(publishResult) && publishResult.getCode() == 0){
				ToastUtils.showToast(this, "技能发布成功");
				setResult(RESULT_OK);
				finish();
			}else if(ValidUtils.isNotNull(publishResult) && !TextUtils.isEmpty(publishResult.getMsg())){
				ToastUtils.showToast(this, publishResult.getMsg());
			}else{
				ToastUtils.showToast(this, "技能发布失败");
			}
			break;
		case EDIT_REQUEST:
			Result editResult = Result.parseToT(str, Result.class);
			if(ValidUtils.isNotNull(editResult) && editResult.getCode() == 0){
				ToastUtils.showToast(this, "技能修改成功");
				setResult(RESULT_OK);
				finish();
			}else if(ValidUtils.isNotNull(editResult) && !TextUtils.isEmpty(editResult.getMsg())){
				ToastUtils.showToast(this, editResult.getMsg());
			}else{
				ToastUtils.showToast(this, "技能修改失败");
			}
			break;
		}
	}
	
	/**
	 * Offers a recharge after payment fails with code -1004; RechargeListener handles the choice.
	 */
	private void showInsufficientBalanceDialog(){
		new AlertDialog.Builder(this).setTitle("余额不足").setMessage("您的账户余额不足，您想要现在充值吗？")
		.setPositiveButton("去充值", new RechargeListener(this))
		.setNegativeButton("暂不", null)
		.create().show();
	}
	
	/**
	 * type 0 gives the already-published text and type 1 the pay-before-publish text with the
	 * price; any other type leaves the message null.
	 */
	private void showPublishHint(SkillCheckEntity result, int type){
		String text = null;
		if(type == 0){
			text = "您好，该技能您已经发布过了，不可以重复发布。";
		}else if(type == 1){
			text = "您好, 发布该技能需要您支付" + result.price + "元，可关闭此提示框，在界面下方进行支付，您可以在完善技能信息后付款，也可以先行付款，系统会为您保留该技能的付款标识，不会重复付款。";
		}
		new AlertDialog.Builder(this).setTitle("提示").setMessage(text)
		.setPositiveButton("知道了", null)
		.create().show();
	}

	@Override
	public void onFaileResult(String result, int requestCode) {
		super.onFaileResult(result, requestCode);
	}
	
	/**
	 * Turns each finished upload into message 22, with the file index in arg1 and the path in obj,
	 * and sends it to the handler so it is handled on the handler's thread.
	 */
	@Override
	public void onUploadDone(int index, String path) {
		Message msg = Message.obtain();
		msg.what = 22;
		msg.arg1 = index;
		msg.obj = path;
		handler.sendMessage(msg);
	}

	@Override
	public void onUploadStart(int index) {
		
	}

	@Override
	public void onUploadProgress(int index) {
		
	}
	
	@Override
	public void onImageLoaded(Bitmap bitmap) {
		// Photos loaded in edit mode go just before the add-picture placeholder added in
		// initPhotoGrid, so it stays at the end and the photos keep their arrival order.
		bitmaps.add(bitmaps.size() - 1, bitmap);
		picAdapter.notifyDataSetChanged();
	}

	/**
	 * Draws bitmaps as square cells and implements PicGridCallback so the drag grid can move and
	 * highlight entries.
	 */
	public class PicGridAdapter extends BaseAdapter implements PicGridCallback {

		Context context;

		private String[] items;

		private LayoutInflater inflater;

		private int selectedPos = -1;

		public PicGridAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		public PicGridAdapter(Context context, String[] items) {
			this(context);
			this.items = items;
		}

		@Override
		public int getCount() {
			return bitmaps.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		public List<Bitmap> getBitmaps(){
			return bitmaps;
		}

		/**
		 * Inflates a new cell on every call, ignoring convertView, and sizes it to itemSize by
		 * itemSize.
		 */
		@SuppressLint("ViewHolder") @Override
		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = inflater.inflate(R.layout.item_user_icon,null);
			convertView.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));
			ImageView image = (ImageView) convertView.findViewById(R.id.usericon_item);
			ImageView delete = (ImageView) convertView.findViewById(R.id.usericon_delete);
			
			image.setClickable(true);
			image.setImageBitmap(bitmaps.get(position));

			image.setOnClickListener(new PicClickListener(this, position));
			// The last cell is the add-picture tile, so its delete icon is hidden.
			if(position == bitmaps.size() - 1){
				delete.setVisibility(View.GONE);
			}
			delete.setOnClickListener(new PicDeleteListener(this, position));
			return convertView;
		}

		/**
		 * Moves an entry by swapping neighbours one step at a time, shifting the entries in
		 * between. Both positions must lie in 0 to count-2, so the tile at the end never moves and
		 * nothing lands on it. Moving 0 to 2 in [A,B,C,+] gives [B,A,C,+] then [B,C,A,+], and
		 * uploadedPaths gets the same swaps.
		 */
		@Override
		public void reorderItems(int oldPostion, int newPostion) {
			if (oldPostion < getCount() - 1 && oldPostion >= 0
					&& newPostion < getCount() - 1 && newPostion >= 0) {
				Bitmap bitmap = bitmaps.get(oldPostion);
				if (oldPostion < newPostion) {
					for (int i = oldPostion; i < newPostion; i++) {
						Collections.swap(bitmaps, i, i + 1);
						Collections.swap(uploadedPaths, i, i + 1);
					}
				} else if (oldPostion > newPostion) {
					for (int i = oldPostion; i > newPostion; i--) {
						Collections.swap(bitmaps, i, i - 1);
						Collections.swap(uploadedPaths, i, i - 1);
					}
				}
				bitmaps.set(newPostion, bitmap);
			}

		}

		/**
		 * Stores the highlighted position and redraws the grid.
		 */
		@Override
		public void setSelectedPosition(int selectPostion) {
			selectedPos = selectPostion;
			notifyDataSetChanged();
		}

	}
	
}
