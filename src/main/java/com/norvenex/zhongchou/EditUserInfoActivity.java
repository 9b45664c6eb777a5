/*
 * Edits a user's profile. onCreate reads the UserInfo passed in the Intent and fills the form
 * through initEdit, and initGV sets up a draggable grid of profile photos backed by listMap. A new
 * photo arrives through the static setImageBitmap (picked up in onResume), the gallery result in
 * onActivityResult, or the image chooser callback. Each one is uploaded as a file by toUploadFile;
 * the result reaches mHandler, postPhoto registers the returned path, and the 0x1002 response adds
 * it to the grid. Submitting first sends the photo order and current avatar through changeIcon,
 * then sends the profile fields, and onSuccessResult handles each response by the flag its request
 * was sent with.
 */
package com.norvenex.zhongchou;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.socialize.facebook.controller.utils.ToastUtil;
import com.telrodex.util.CommonUtil;
import com.telrodex.util.SharedPreferencesUtils;
import com.telrodex.util.UIHelper;
import com.dranenor.zhongchou.picturechoose.ChoosePicActivity;
import com.norvenex.zhongchou.entity.ImageUrlResult;
import com.norvenex.zhongchou.entity.Result;
import com.norvenex.zhongchou.entity.URLs;
import com.norvenex.zhongchou.entity.UrlResult;
import com.norvenex.zhongchou.entity.UserInfo;
import com.norvenex.zhongchou.lazylist.ImageLoader;
import com.norvenex.zhongchou.utils.Base64;
import com.norvenex.zhongchou.utils.BitmapUtil;
import com.norvenex.zhongchou.utils.ConstellationUtil;
import com.norvenex.zhongchou.utils.DateUtils;
import com.norvenex.zhongchou.utils.DensityUtil;
import com.norvenex.zhongchou.utils.MyConstans;
import com.norvenex.zhongchou.utils.MyRequestCallBack;
import com.norvenex.zhongchou.utils.StringUtils;
import com.norvenex.zhongchou.utils.Tools;
import com.norvenex.zhongchou.utils.UploadImgUtil;
import com.norvenex.zhongchou.utils.UploadImgUtil.OnUploadProcessListener;
import com.norvenex.zhongchou.views.DragGridBaseAdapter;
import com.norvenex.zhongchou.views.DragGridView;
import com.norvenex.zhongchou.views.DragGridView.GridScrollListener;
import com.norvenex.zhongchou.views.MyScrollView;
import com.norvenex.zhongchou.views.SelectPicPopupWindow;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 *  个人信息修改页面
 */
public class EditUserInfoActivity extends BaseActivity implements GridScrollListener,ImageChooserListener, OnUploadProcessListener {

	/**
	 * Its background is replaced by the blurred avatar that handler receives from the thread
	 * started in initEdit.
	 */
	@ViewInject(R.id.editinfo_top_layout)
	RelativeLayout topLayout;
	@ViewInject(R.id.layout_ib_back)
	LinearLayout back;
	@ViewInject(R.id.layout_commit)
	LinearLayout commit;
	@ViewInject(R.id.tv_sex)
	TextView tv_sex;
	@ViewInject(R.id.et_email)
	EditText et_email;
	@ViewInject(R.id.et_qq)
	EditText et_qq;

	@ViewInject(R.id.userinfo_tv_birthday)
	TextView userinfo_tv_birthday;
	@ViewInject(R.id.et_education)
	EditText et_education;
	@ViewInject(R.id.et_profile)
	EditText et_profile;
	@ViewInject(R.id.et_personpage)
	EditText et_personPage;
	@ViewInject(R.id.et_nickname)
	EditText et_nickName;
	@ViewInject(R.id.et_number)
	EditText et_number;
	@ViewInject(R.id.et_phonenumber)
	EditText et_phoneNumber;
	@ViewInject(R.id.et_age)
	EditText et_age;
	@ViewInject(R.id.tv_xinzuo)
	TextView xinzuo;
	/**
	 * May be null when the Intent carries no "userInfo" extra; initEdit then leaves every field
	 * empty.
	 */
	private UserInfo mUserInfo;
	@ViewInject(R.id.layout_college)
	LinearLayout layout_college;
	@ViewInject(R.id.layout_profile)
	LinearLayout layout_profile;
	@ViewInject(R.id.layout_sex)
	LinearLayout layout_sex;
	@ViewInject(R.id.layout_age)
	LinearLayout layout_age;
	@ViewInject(R.id.layout_birthday)
	LinearLayout layout_birthday;
	
	@ViewInject(R.id.activity_edituserinfo_myscroll)
	MyScrollView mScrollView;
	@ViewInject(R.id.activity_userinfo_userphoto)
	ImageView photo;
	@ViewInject(R.id.activity_userinfo_gridview)
	DragGridView gridView;
	private LayoutInflater mInflater;
	private String token;
	private MyApplication mApplication;
	/**
	 * Set in initGV; iconItemWidth is the square size of each grid cell used by the adapter's
	 * getView.
	 */
	private int gridViewWidth;
	private int iconItemWidth;
	private UserIconDragGridViewAdapter imageDragAdapter;
	private final String TAG = "EditUserInfoActivity";
	/**
	 * Each bitmap queued for upload is appended here, and the 0x1002 response pairs the returned
	 * path with getLast().
	 */
	private LinkedList<Bitmap> bitmapList = new LinkedList<Bitmap>();
	/**
	 * Keyed by the path from the upload response; getView checks it before asking ImageLoader to
	 * download.
	 */
	private Map<String,Bitmap> bitmapMap = new HashMap<String,Bitmap>();
	private int screenWidth;
	private SelectPicPopupWindow menuWindow; //头像弹出窗口

	private ArrayList<String> urlList = new ArrayList<String>();
	/**
	 * Each entry holds a server-relative path under "imgUrl". The adapter keeps this same list
	 * object, so edits here followed by notifyDataSetChanged redraw the grid. Its order after
	 * dragging is what changeIcon sends as "uriorders".
	 */
	private ArrayList<HashMap<String, Object>> listMap = new ArrayList<HashMap<String, Object>>();
	/**
	 * Decides whether MainActivity or UserDetailActivity is told that the profile changed after a
	 * successful save.
	 */
	private boolean from_main;
	public static List<String> pathsList = new ArrayList<String>();	//图片
	//是否有图片上传
	private static boolean isImagepathsChange = false;
	private ImageLoader loader;
	/**
	 * Path without URLs.HOST, sent as "uri" by changeIcon; getView replaces it with the first grid
	 * photo.
	 */
	private String currentIconUrl = "";
	private ImageChooserManager imageChooserManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		screenWidth = CommonUtil.getScreenWidth(this);
		token = (String)SharedPreferencesUtils.getParam(this, "ACCOUNT_TOKEN", "");
		mUserInfo = (UserInfo)getIntent().getSerializableExtra("userInfo");
		from_main = getIntent().getBooleanExtra("from_main", false);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		
		setContentView(R.layout.activity_edituserinfo);
		// Must follow setContentView so the @ViewInject fields resolve; the listener calls below
		// would otherwise hit null views.
		ViewUtils.inject(this);
		// Clicks go to onClick. layout_age and layout_profile are registered but fall into its
		// default case.
		back.setOnClickListener(this);
		commit.setOnClickListener(this);
		layout_sex.setOnClickListener(this);
		layout_age.setOnClickListener(this);
		layout_profile.setOnClickListener(this);
		setOnClick(et_age,layout_birthday);
		loader = new ImageLoader(EditUserInfoActivity.this);
		mApplication = MyApplication.getInstance();
		// initGV must run before initEdit, because setUserPhotos calls notifyDataSetChanged on the
		// adapter that initGV creates.
		initGV();
		initEdit();
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is set by setImageBitmap from the picker screen opened by the grid's add tile.
		// The static bitmap is queued and uploaded, and the flag is cleared so a later resume does
		// not upload it again.
		if(isImagepathsChange == true){
			bitmapList.addLast(bitmap);
			upLoadIcon(bitmap);
			isImagepathsChange = false;
		}
	}
	
	
	private void initGV(){
		// Example: a 1080 px wide screen at density 3 loses 75 px for 25 dp, giving 1005 px;
		// integer division then gives cells of 251 px.
		gridViewWidth = DensityUtil.getScreenWidthHeight(this)[0] - DensityUtil.dip2px(getApplicationContext(), 25);
		iconItemWidth = gridViewWidth/4;
		imageDragAdapter = new UserIconDragGridViewAdapter(getApplicationContext(), listMap);
		gridView.setAdapter(imageDragAdapter,mScrollView);
		gridView.setGridScroll(this);
		
		gridView.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {				
				// The add tile is the adapter's extra cell at index listMap.size(), so only that
				// position opens the picker; tapping a photo does nothing here.
				if(position == listMap.size()){
					if(listMap.size() >= 8){
						UIHelper.ToastMessage(getApplicationContext(), "头像最多上传八张");
					}else{
						Intent i = new Intent();
						i.setClass(EditUserInfoActivity.this, ChoosePicActivity.class);
						i.putExtra("choose_pic_by", 2);
						startActivity(i);
					}
						

				}
			}

		});
		
	}

	private void initEdit(){
		if(mUserInfo != null){
			setUserPhotos(mUserInfo.photos);
			currentIconUrl = mUserInfo.photo;
			loader.DisplayImage(URLs.HOST + mUserInfo.photo, photo,200,200,false);
			// The blur runs off the main thread; the bitmap is handed to handler with what 0 so
			// the background change happens on the main thread.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					Bitmap bitmap = loader.getBlurBitmap(URLs.HOST + mUserInfo.photo, 0, 0, false);
					if(bitmap != null){
						handler.obtainMessage(0, bitmap).sendToTarget();
					}
				}
			}).start();
			
			// The sex row is shown only when the user number is below 22001 and hidden otherwise.
			if(mUserInfo.number < 22001){
				tv_sex.setText(mUserInfo.sex);
			}else{
				layout_sex.setVisibility(View.GONE);
			}
			
			et_age.setText(StringUtils.getAgeByBirthday("" + mUserInfo.birthday));
			xinzuo.setText(ConstellationUtil.calculateConstellation(StringUtils.formatBirthday(mUserInfo.birthday+"")));
			String[] date = DateUtils.getBirthdayByLongTime(mUserInfo.birthday);
			// When the conversion does not yield three parts, the birthday text stays unset, and
			// showBirthdayDialog then starts from today's date.
			if (date==null || date.length!=3) {
				
			}else {
				userinfo_tv_birthday.setText(date[0]+"-"+date[1]+"-"+date[2]);
			}
			et_phoneNumber.setText(mUserInfo.tel);
			et_education.setText(mUserInfo.education);
			if(!mUserInfo.sex.equalsIgnoreCase("")){
				tv_sex.setText(mUserInfo.sex);
			}
			if(!mUserInfo.nickname.equalsIgnoreCase("")){
				et_nickName.setText(mUserInfo.nickname);
			}
			// An empty profile is shown as the placeholder "无", which submitData would send back
			// as the profile text.
			if(!mUserInfo.profile.equalsIgnoreCase("")){
				et_profile.setText(mUserInfo.profile);
			}else{
				et_profile.setText("无");
			}
			if(!mUserInfo.qq.equalsIgnoreCase("")){
				et_qq.setText(mUserInfo.qq);
			}
			if(!mUserInfo.homepage.equalsIgnoreCase("")){
				et_personPage.setText(mUserInfo.homepage);
			}
			et_number.setText(mUserInfo.number+"");
		}
	}
	
	/**
	 * Appends to whatever listMap already holds; a null array leaves the grid with only the add
	 * tile.
	 */
	private void setUserPhotos(String[] photos){
		if(photos != null){
			for(int i = 0; i < photos.length; i++){
				HashMap<String,Object> m = new HashMap<String, Object>();
				m.put("imgUrl", photos[i]);
				listMap.add(m);
			}
			imageDragAdapter.notifyDataSetChanged();
		}
	}
	
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.layout_ib_back:
			finish();
			break;
		case R.id.layout_commit:
			submitData();
			break;
		case R.id.layout_sex:
			sexDialog();
			break;
		case R.id.layout_birthday:
			showBirthdayDialog();
			break;
		default:
			break;
		}
	}
	
	int year;
	int monthOfYear;
	int dayOfMonth;
	private void showBirthdayDialog(){
		String alreadyTime = userinfo_tv_birthday.getText().toString();
		// Reads the "yyyy-MM-dd" text back; the month is reduced by one because DatePicker months
		// start at zero. Example: "1990-05-12" gives 1990, 4, 12.
		String[] arrayDate = alreadyTime.split("-");
		if (arrayDate.length==3) {
			year = Integer.valueOf(arrayDate[0]);
			monthOfYear = Integer.valueOf(arrayDate[1])-1;
			dayOfMonth = Integer.valueOf(arrayDate[2]);
		}else {// 初始化时间为当前时间
			final Calendar calendar = Calendar.getInstance();
			year = calendar.get(Calendar.YEAR);
			monthOfYear = calendar.get(Calendar.MONTH);
			dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		}
		/*
		 * 获取系统当前时间的年月日
		 */
		final Calendar calendar = Calendar.getInstance();
		int nowYear = calendar.get(Calendar.YEAR);
		int nowMonthOfYear = calendar.get(Calendar.MONTH);
		int nowDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		DatePickerDialog picker = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker datePicker, int selectedYear,
										  int selectedMonth, int selectedDay) {
						// Zero-pads to two digits: selectedMonth 4 becomes "05" and selectedDay 7
						// becomes "07", giving a compact "yyyyMMdd" string such as "19900507".
						String month = String.valueOf(selectedMonth+1);
						String day = String.valueOf(selectedDay);
						if (selectedMonth<9 ) {
							month = "0"+(selectedMonth+1);
						}
						if (selectedDay<=9) {
							day = "0"+selectedDay;
						}
						String time = selectedYear+""+month+""+day;
						Date d = new Date(); 
						try { 
							SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
							// If parsing fails, d keeps the current time, which is not after the
							// later currentTimeMillis, so the date is accepted.
							d = sdf.parse(time);
						} catch (Exception e) { 
							System.out.println(e);
						}
						Log.d("asker", "选择日期"+d.getTime()+"当前日期"+System.currentTimeMillis());
						// A future birthday is rejected and the text, constellation and age stay
						// unchanged.
						if (d.getTime() > System.currentTimeMillis()) {
							Toast.makeText(getApplicationContext(), "生日不能大于当前日期", 100).show();
						}else {
							userinfo_tv_birthday.setText(selectedYear + "-" + month+ "-"
									+ day);
							// The constellation gets an unpadded "y-m-d" string built from the raw
							// picker values.
							xinzuo.setText(ConstellationUtil.calculateConstellation(selectedYear+"-"+(selectedMonth+1)+"-"+selectedDay));
							/**
							 * 设置年龄
							 */
							int age = nowYear - selectedYear;
							if (nowMonthOfYear <= selectedMonth) {
								if (selectedMonth == nowMonthOfYear) {
									if (nowDayOfMonth < selectedDay) {
										age--;
									}
								}else {
									age--;
								}
							}
							et_age.setText(age+"");

						}
					}
				}, year, monthOfYear, dayOfMonth);
		picker.setTitle("请选择出生日期");
		picker.show();
	}
	
	/**
	 * Stores the list and raises the same flag that makes onResume upload the static bitmap.
	 */
	public static void setImagePathList(List<String> list){
		pathsList = list;
		isImagepathsChange = true;
	}
	
	/**
	 * Written by another screen before this one resumes and read in onResume.
	 */
	public static Bitmap bitmap;
	public static void setImageBitmap(Bitmap bitmap){
		EditUserInfoActivity.bitmap = bitmap;
		isImagepathsChange = true;
	}
	
    /**
     * The chosen label goes straight into tv_sex, which submitData sends as "sex".
     */
    String[] items = { "男", "女" };

	private void sexDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				tv_sex.setText(items[which]);
			}
		});
		builder.setTitle("性别");
		builder.show();
	}
	
	/**
	 * changeIcon sends the photo order (flag 0x2001) before the profile PUT (flag 0x250). Each
	 * response is handled separately in onSuccessResult, and only a 0x250 success closes the
	 * screen.
	 */
	private void submitData(){
		changeIcon();
		Map<String, String> params = new HashMap<String, String>();

		params.put("userid", MyApplication.getId());
		params.put("sex", tv_sex.getText().toString());
		params.put("email", et_email.getText().toString());
		params.put("qq", et_qq.getText().toString());
		params.put("birthday", userinfo_tv_birthday.getText().toString());
		params.put("education", et_education.getText().toString().trim());
		// Location and "more" are always sent as empty strings.
		params.put("city", "");
		params.put("province", "");
		params.put("country", "");
		params.put("more", "");
		params.put("profile", et_profile.getText().toString().trim());
		params.put("homepage", et_personPage.getText().toString().trim());
		params.put("nickname", et_nickName.getText().toString().trim());
		RequestParams rp = Tools.getParamsQueryNew(params, this);
		MyApplication.getHttpUtilsInstance().send(HttpMethod.PUT, URLs.USERINFO, rp,
                new MyRequestCallBack(this, 0x250,true));
	}
	
	/**
	 * Joins the grid paths with commas and no trailing comma: ["a.jpg","b.jpg","c.jpg"] becomes
	 * "a.jpg,b.jpg,c.jpg", and an empty grid gives "".
	 */
	private void changeIcon(){
		
		StringBuilder builder = new StringBuilder();
		for(int i =0;i < listMap.size();i++){
			String url = (String) listMap.get(i).get("imgUrl");
			if(i == listMap.size() - 1){
				builder.append(url);
			}else{
				builder.append(url + ",");
			}
		}
		
		Log.v("test", "currentIcon>>>>" + currentIconUrl);
		Log.v("test", "urls>>>" + builder.toString());
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", MyApplication.getId());
		params.put("uri", currentIconUrl);
		params.put("uriorders", builder.toString());
		RequestParams rp = Tools.getParamsQueryNew(params, this);
		MyApplication.getHttpUtilsInstance().send(HttpMethod.PUT, URLs.USERICON, rp,
								new MyRequestCallBack(this, 0x2001,true));
	}
	
	@Override
	public void onSuccessResult(String response, int flag) {
		super.onSuccessResult(response, flag);
		// The body is Base64-decoded and passed with the app token through Tools.getString before
		// any flag-specific parsing.
		String string = Tools.getString(MyApplication.getToken(), Base64.decode(response));
		com.umeng.socialize.utils.Log.v(TAG, "提交数据成功》》》》"+string);
		cancelProgressDialog();
		switch (flag) {
		// Profile save. Code 0 triggers the static change flag on the calling screen and closes
		// this one; any other code shows the server message.
		case 0x250:
			Result result = Result.parseToT(string, Result.class);
			Log.d("asker", "提交数据"+string);
			if (MyConstans.objectNotNull(result) && result.getCode()== 0) {
				UIHelper.ToastMessage(this, "资料修改完成");
				if(from_main)
					MainActivity.setUserInfoChanged(true);
				else
					UserDetailActivity.setUserInfoChanged(true);
				finish();
			}else if (MyConstans.objectNotNull(result) && result.getCode()!=0) {
				UIHelper.ToastMessage(this, result.getMsg());
			}
			break;
		// Response to postPhoto. The new path is tied to the last queued bitmap for immediate
		// display and appended as a new grid tile.
		case 0x1002:
			UrlResult ur = UrlResult.parseToT(string, UrlResult.class);
			Log.d("asker", "头像参数修改"+string);
			if(MyConstans.objectNotNull(ur) && MyConstans.objectNotNull(ur.data) && ur.getCode() == 0){
				bitmapMap.put(ur.data.uri, bitmapList.getLast());
				HashMap<String,Object> map = new HashMap<String, Object>();
				map.put("imgUrl", ur.data.uri);
				listMap.add(map);
				imageDragAdapter.notifyDataSetChanged();
				
			}else if(MyConstans.objectNotNull(ur) && ur.getCode() != 0){
				UIHelper.ToastMessage(this, ur.getMsg());
			}else{
				UIHelper.ToastMessage(this, "上传图片失败");
			}
			break;
		// Delete response. The tile was already removed locally, so a failure only shows the
		// message and does not restore it.
		case 0x1003:
			com.umeng.socialize.utils.Log.d("asker", "图片删除数据"+string);
			Result re = Result.parseToT(string, Result.class);
			if(MyConstans.objectNotNull(re) && re.getCode() == 0){
				UIHelper.ToastMessage(this, "删除成功");
			}else if (MyConstans.objectNotNull(re) && re.getCode()!=0) {
				UIHelper.ToastMessage(this, re.getMsg());
			}
			break;
			
		// Photo-order update; only success gets a toast.
		case 0x2001:
			Result result2 = Result.parseToT(string, Result.class);
			Log.d("asker", "提交数据"+string);
			if (MyConstans.objectNotNull(result2) && result2.getCode()==0) {
				UIHelper.ToastMessage(this, "头像修改完成");
			}
			break;
		}
	}
	
	@Override
	public void onFaileResult(String response, int flag) {
		super.onFaileResult(response, flag);
		com.umeng.socialize.utils.Log.v(TAG, "提交数据失败》》》》"+Tools.getString(MyApplication.getToken(), Base64.decode(response)));
		Toast.makeText(this, "提交数据失败", Toast.LENGTH_SHORT).show();
		cancelProgressDialog();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 294 matches the code the chooser is built with in itemsOnClick; submit hands the
		// result to the library, which calls onImageChosen.
		if(resultCode == RESULT_OK && (requestCode == 291  || requestCode == 294)) {

		   imageChooserManager.submit(requestCode, data);
		   
		}else if(requestCode == 0 && resultCode == RESULT_OK && data != null){
				// Gallery pick with request 0: the content Uri is resolved to a file path through
				// the MediaStore DATA column, then scaled down by Tools.getSmallBitmap.
				Uri selectedImage = data.getData();
				String[] filePathColumns={MediaStore.Images.Media.DATA};
				Cursor c = getContentResolver().query(selectedImage, filePathColumns, null, null, null);
				c.moveToFirst();
				int columnIndex = c.getColumnIndex(filePathColumns[0]);
				String picturePath = c.getString(columnIndex);
				c.close();
				
				Bitmap bitmap = Tools.getSmallBitmap(picturePath); 
				if(bitmapList.size() == 5){
					Toast.makeText(this, "最多只能上传八张图片", Toast.LENGTH_SHORT).show();
					return;
				}else{
					bitmapList.addLast(bitmap);
					upLoadIcon(bitmap);
				}
		}
	
	}
	
	/**
	 * 上传头像
	 * @param bit
	 */
	public void upLoadIcon(Bitmap bit) {
		// The dialog is closed by onSuccessResult or onFaileResult, by mHandler on an upload
		// error, or right away when bit is null.
		showProgressDialog("正在提交, 请稍候。");
		if(bit == null){
			ToastUtil.showToast(getApplicationContext(), "加载失败");
			cancelProgressDialog();
		}else{
			File file = BitmapUtil.bitmapToFile(bit);
			toUploadFile(file);
		}
	}
	
	
	/**
	 * position indexes listMap. The entry is removed and the grid refreshed before the DELETE is
	 * sent, and the redraw rebinds every delete button with its new position.
	 */
	public void deleteUserIcon(int position){
		String url = (String) listMap.get(position).get("imgUrl");
		Map<String, String> params = new HashMap<String, String>();
		MyApplication.getInstance();
		params.put("userid", MyApplication.getId());
		params.put("uri", url);
		RequestParams rp = Tools.getParamsQueryNew(params, this);
		listMap.remove(position);
		imageDragAdapter.notifyDataSetChanged();
		MyApplication.getHttpUtilsInstance().send(HttpMethod.DELETE, URLs.USERICON, rp,
								new MyRequestCallBack(this, 0X1003,true));
	}

	/**
	 * 头像拖拽排序适配器
	 */
	public class UserIconDragGridViewAdapter extends BaseAdapter implements DragGridBaseAdapter
	{
		private List<HashMap<String, Object>> list;
		private LayoutInflater mInflater;
		/**
		 * -1 means no cell is hidden; DragGridView sets it through setHideItem so the dragged
		 * photo's slot looks empty.
		 */
		private int mHidePosition = -1;

		public UserIconDragGridViewAdapter(Context context, List<HashMap<String, Object>> list) {
			this.list = list;
			mInflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount()
		{
			// n photos give n+1 cells while n < 8, the extra cell being the add tile; at 8 or more
			// the count is 8 with no add tile. Example: 3 photos give 4 cells.
			return list.size() < 8 ? list.size()+1 : 8;
		}
		@Override
		public Object getItem(int position)
		{
			return list.get(position);
		}
		@Override
		public long getItemId(int position)
		{
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			// A fresh view is inflated on every call and sized to a square of iconItemWidth.
			convertView = mInflater.inflate(R.layout.item_user_icon, null);
			convertView .setLayoutParams(new AbsListView.LayoutParams(iconItemWidth,iconItemWidth));
			
			ImageView mImageView = (ImageView) convertView .findViewById(R.id.usericon_item);
			final ImageView mImageViewDelete = (ImageView) convertView.findViewById(R.id.usericon_delete);
			
			// Runs on every bind. When currentIconUrl is non-empty, the first grid photo is loaded
			// into the large avatar and its path, with HOST stripped, becomes currentIconUrl, so
			// moving a photo to the front changes what changeIcon sends.
			if (list.size()>0) {
				String firstUrl = URLs.HOST + (String)list.get(0).get("imgUrl");
				if(currentIconUrl.length() > 0 && !firstUrl.equals(currentIconUrl)){
					loader.DisplayImage(firstUrl, photo,200,200,false);
					currentIconUrl = firstUrl.replace(URLs.HOST, "");
				}
			}
			
			// The cell at index list.size() is the add tile, with no delete button.
			if(position == list.size() && list.size() < 8){
				if(list.size() == 8){
					convertView.setVisibility(View.GONE);
				}else{
					mImageView.setImageResource(R.drawable.addpicture_80);
					mImageViewDelete.setVisibility(View.GONE);
				}
			}else{
				// Photo cells use a bitmap from bitmapMap when present and otherwise load through
				// ImageLoader; in that branch the cell at mHidePosition is made invisible.
				String url = URLs.HOST + (String) list.get(position).get("imgUrl");
	            if(url != null && bitmapMap.containsKey(url)){
	            	mImageView.setImageBitmap(bitmapMap.get(url));
	            }else{
	            	loader.DisplayImage(url, mImageView,200,200,false);
	            	mImageView.setVisibility(View.VISIBLE);
	            	if(position == mHidePosition){
	            		convertView.setVisibility(View.INVISIBLE);
					}
	            }
				
				mImageViewDelete.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						deleteUserIcon(position);
					}
				});
			}
			
			return convertView;
		}
		@Override
		public void reorderItems(int oldPosition, int newPosition)
		{
			if(oldPosition < list.size() && oldPosition >= 0){
				HashMap<String,Object> temp = list.get(oldPosition);
				if(oldPosition < newPosition)
				{
					for(int i = oldPosition; i < newPosition; i++)
					{
						Collections.swap(list, i, i+1);
					}
				}
				else if(oldPosition > newPosition)
				{
					for(int i = oldPosition; i > newPosition; i--)
					{
						Collections.swap(list, i, i-1);
					}
				}
				list.set(newPosition, temp);
			}
		}
		@Override
		public void setHideItem(int hidePosition)
		{
			this.mHidePosition = hidePosition;
			notifyDataSetChanged();
		}
		/**
		 * Returns the live list shared with listMap.
		 */
		public List<HashMap<String, Object>> getList() {
			return list;
		}
		
	}
		
	@Override
	public void onscroller(boolean flag) {
		if(flag){
			swipeBackLayout.sliding = false;
		}else{
			swipeBackLayout.sliding = true;
		}
		
	}
	
	/**
	 * Receives upload results posted by onUploadDone with what 22. arg1 1 decodes the body and
	 * registers the path through postPhoto, leaving the dialog open for that request; arg1 3 shows
	 * the message and closes the dialog. Other codes are ignored.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 22:
				if(msg.arg1 == 1){
					String data = Tools.getString(token, Base64.decode(String.valueOf(msg.obj)));
					ImageUrlResult result = ImageUrlResult.parseToT(data,ImageUrlResult.class);
					postPhoto(result.data);
				}else if(msg.arg1 == 3){
					UIHelper.ToastMessage(EditUserInfoActivity.this, String.valueOf(msg.obj));
	        		cancelProgressDialog();
				}
				break;

	
			}
		}
		
	};
	
	@Override
	public void onError(String message) {
		UIHelper.ToastMessage(this, message);
	}
	
	 //为弹出窗口实现监听类
    private OnClickListener  itemsOnClick = new OnClickListener(){

		public void onClick(View v) {
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_photo:
				imageChooserManager = new ImageChooserManager(EditUserInfoActivity.this, 294);
				imageChooserManager.setImageChooserListener(EditUserInfoActivity.this);
				try {
					imageChooserManager.choose();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.btn_pick_photo:
				//获取系统共享相册权限进入相册
				Intent picture = new Intent(Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);//这个是到系统图库
				startActivityForResult(picture, 0);//进入相册
				break;
			default:
				break;
			}
		}
	}; 

	// 将模糊后的头像设为顶部背景
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Bitmap bitmap = (Bitmap) msg.obj;
				topLayout.setBackgroundDrawable(new BitmapDrawable(bitmap));
				break;
			default:
				break;
			}
		}

	};
    
	@Override
	public void onImageChosen(final ChosenImage image) {
		runOnUiThread(new Runnable() {
			
			@Override
			@TargetApi(12)
			public void run() {
				if(image != null){
					Bitmap bitmap = Tools.getSmallBitmap(image.getFileThumbnail()); 
					if(bitmapList.size() == 9){
						Toast.makeText(EditUserInfoActivity.this, "最多只能上传八张图片", Toast.LENGTH_SHORT).show();
						return;
					}else{
						bitmapList.addLast(bitmap);
						upLoadIcon(bitmap);
					}
				}
			}
		});
	}
	
	@Override
	public void onUploadDone(int responseCode, String message) {
			Message msg = Message.obtain();
			msg.what = 22;
			msg.arg1 = responseCode;
			msg.obj = message;
			mHandler.sendMessage(msg);
		
	}

	@Override
	public void onUploadProcess(int uploadSize) {
	}


	@Override
	public void initUpload(int fileSize) {
		
	}
	
	@SuppressWarnings("deprecation")
	private void toUploadFile(File file) {
		String fileKey = "file";
		UploadImgUtil uploadUtil = UploadImgUtil.getInstance(this);
		uploadUtil.setOnUploadProcessListener(this);
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", "userphoto");
		Map<String, String> params1 = new HashMap<String, String>();
		params1.put("_data", Tools.getParamsKeyString(params, EditUserInfoActivity.this));	
		
		uploadUtil.uploadFile( file, fileKey, URLs.IMAGE_POST_URL + "?userid=" + MyApplication.getId(), params1);
		
	}
	
	@SuppressWarnings("deprecation")
	private void postPhoto(String url){
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", MyApplication.getId());
		params.put("uri", url);
		params.put("setDefPhoto", "true");
		RequestParams rp = Tools.getParamsQueryNew(params, this);
		MyApplication.getHttpUtilsInstance().send(HttpMethod.POST, URLs.USERICON, rp,
								new MyRequestCallBack(this, 0X1002,true));
		
	}

}
