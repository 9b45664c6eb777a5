/*
 * Shows the details of one posting passed in through the Intent, lets the user pick a visibility
 * area and a number of days, and pays for publication. onCreate binds the views, works out the
 * grid cell size and calls init, which fills the views and picks the layouts from the posting's
 * paid and verified flags. The price request (flag 1) and the payment request (flag 2) both answer
 * through onSuccessResult. The field choosedArea and the two prices are shared state: the spinner
 * and the price response write them, and the pay button reads them to work out the total.
 */
package com.norvenex.zhongchou;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.telrodex.bean.BaseEntity;
import com.telrodex.util.CommonUtil;
import com.telrodex.util.UIHelper;
import com.norvenex.zhongchou.entity.Result;
import com.norvenex.zhongchou.entity.ShuabaInfo;
import com.norvenex.zhongchou.entity.URLs;
import com.norvenex.zhongchou.lazylist.ImageLoader;
import com.norvenex.zhongchou.utils.Base64;
import com.norvenex.zhongchou.utils.DensityUtil;
import com.norvenex.zhongchou.utils.MyConstans;
import com.norvenex.zhongchou.utils.MyRequestCallBack;
import com.norvenex.zhongchou.utils.StringUtils;
import com.norvenex.zhongchou.utils.Tools;
import com.norvenex.zhongchou.views.MyGridView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShuabaDetailActivity extends BaseActivity{

	@ViewInject(R.id.topbar_title)
	TextView topbar_title;
	@ViewInject(R.id.item_sdetail_content)
	TextView content;
	@ViewInject(R.id.item_sdetail_addtime)
	TextView addTime;
	@ViewInject(R.id.item_sdetail_user)
	TextView userName;
	@ViewInject(R.id.item_sdetail_distance)
	TextView distance;
	@ViewInject(R.id.item_sdetail_ib)
	ImageView photo;
	@ViewInject(R.id.item_sdetail_iv)
	ImageView pub_photo;
	@ViewInject(R.id.item_sdetail_gallery)
	MyGridView pictureGallery;
	@ViewInject(R.id.layout_ib_back)
	LinearLayout layout_back;
	@ViewInject(R.id.shuaba_detail_pay_btn)
	Button payBtn;
	@ViewInject(R.id.shuaba_detail_state)
	TextView detailState;
	@ViewInject(R.id.shuaba_detail_haspay)
	TextView detailHaspay;
	@ViewInject(R.id.shuaba_detail_reject)
	TextView detailReject;//rejectReason
	@ViewInject(R.id.shuaba_detail_addtime)
	TextView tv_addTime;
	@ViewInject(R.id.shuaba_detail_start)
	TextView tv_startTime;
	@ViewInject(R.id.shuaba_detail_end)
	TextView tv_endTime;
	@ViewInject(R.id.shuaba_detail_area)
	TextView detailArea;
	@ViewInject(R.id.shuaba_detail_days)
	TextView tv_days;
	@ViewInject(R.id.shuaba_detail_days_edit)
	EditText editDays;
	@ViewInject(R.id.shuaba_detail_area_spinner)
	Spinner areaSpinner;
	@ViewInject(R.id.shuaba_detail_base_layout)
	LinearLayout baseLayout;
	@ViewInject(R.id.shuaba_detail_settings_layout)
	LinearLayout settingsLayout;
	@ViewInject(R.id.shuaba_detail_verifyRes_layout)
	LinearLayout verifyResLayout;
	@ViewInject(R.id.shuaba_detail_verified_layout)
	LinearLayout verifedLayout;
	
	/**
	 * Both prices stay 0 until a flag 1 response succeeds, so a total worked out before then comes
	 * to 0.
	 */
	private int neiberPrice=0;
	private int allCityPrice=0;
	/**
	 * 1 means the whole city and 2 means nearby. These are the same codes that init reads from
	 * ShowArea and that pay sends as showarea. The default of 1 matches the spinner's first item.
	 */
	private int choosedArea =1;

	/**
	 * Side length in pixels of each square grid cell, set in onCreate before the adapter can ask
	 * for a view.
	 */
	private int imgWidth;
	private ShuabaInfo di;
	private ImageLoader loader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loader = new ImageLoader(this);
		// init reads this object's fields without a null check, so the extra must be present.
		di =	(ShuabaInfo)getIntent().getSerializableExtra("shuaba_detial_info");
		setContentView(R.layout.activity_shuaba_detail);
		// Injection has to follow setContentView, or the annotated views cannot be found.
		ViewUtils.inject(this);
		int windowsWidth = CommonUtil.getScreenWidth(this);
		int paddingLeftRight = DensityUtil.dip2px(this, 85);
		// For example, if dip2px gives 255 for 85dp, a 1080 px screen gives (1080-255)/3 = 275 px
		// per cell, so three cells fit in a row.
		imgWidth = (windowsWidth-paddingLeftRight)/3;
		init();
		layout_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
		case R.id.layout_ib_back :
			finish();
			break;
		case R.id.shuaba_detail_pay_btn:
			// An empty field would make parseInt throw, so the user gets a prompt and the method
			// returns.
			if(TextUtils.isEmpty(editDays.getText())) {
				UIHelper.ToastMessage(this, "请先输入可见天数");
				return;
			}
			int days = Integer.parseInt(editDays.getText().toString());
			int totalCount = 0;
			String areaStr = "";
			// The total is days times the unit price of the chosen area. For example, 3 days at an
			// all-city price of 5 gives 15.
			if(choosedArea==1){
				areaStr="全城可见";
				totalCount=days*allCityPrice;
			}else {
				areaStr="附近可见";
				totalCount=days*neiberPrice;
			}
			// If the balance cannot cover the total, the recharge dialog appears instead of the
			// confirmation.
			if(MyApplication.accountRemain<totalCount){
				showPayDialog();
				return;
			}
			String message = "可见区域："+areaStr+"\n可见天数："+days+"天\n支付金额："+totalCount+"元";
			// Nothing is sent yet. Payment starts only from the confirm dialog's positive button.
			showDoneDialog(message, choosedArea,days);
			break;
		}
	}
	
	/**
	 * Offers a recharge. Its positive button opens AccountRemainActivity for a result under
	 * request code 108.
	 */
	public void showPayDialog(){
    	AlertDialog.Builder builder = new AlertDialog.Builder(ShuabaDetailActivity.this);
    	builder.setTitle("余额不足")
    	.setMessage("很抱歉，您的账户余额不足，请先充值，谢谢")
    	.setPositiveButton("充值", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(ShuabaDetailActivity.this, AccountRemainActivity.class);
				startActivityForResult(intent, 108);
			}
		})
		.setNegativeButton("取消", null)
		.show();
    }
	
	/**
	 * The area and days parameters are final so that the button listener can capture them and pass
	 * them on to pay.
	 */
	public void showDoneDialog(String message,final int area,final int days){
    	AlertDialog.Builder builder = new AlertDialog.Builder(ShuabaDetailActivity.this);
    	builder.setTitle("请确认您的刷吧发布")
    	.setMessage(message).setPositiveButton("支付", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				pay(area,days);
			}
		})
		.setNegativeButton("取消", null)
		.show();
    }
	
	/**
	 * Posts the posting id, area code and days. Flag 2 sends the reply to the payment branch of
	 * onSuccessResult.
	 */
	public void pay(int area,int days){
		Map<String, String> params = new HashMap<String, String>();
		params.put("adsid", di.Id);
		params.put("showarea", String.valueOf(area));
		params.put("day", String.valueOf(days));
		RequestParams rp = Tools.getParamsQueryNew(params, ShuabaDetailActivity.this);
		MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST, URLs.SHUABA_PAY, rp, new MyRequestCallBack(ShuabaDetailActivity.this, 2, true));
	}

	/**
	 * Fills the common fields, the avatar and the images, then uses HasPay, VerifyRes and Verified
	 * to choose which status layouts to show.
	 */
	private void init() {
		topbar_title.setText("刷吧详情");
		content.setText(di.Content);
		
		addTime.setText(StringUtils.formatTime(new Date().getTime(), new Date(di.Addtime).getTime()));
		userName.setText(di.User.Username);
		
		distance.setText(StringUtils.getPointDistance(di.Loc));
		payBtn.setOnClickListener(this);
		
		int imgSize = DensityUtil.dip2px(this, 50);
		//显示头像
		String imgUrl = URLs.IMG_TOUXIANG+StringUtils.getUserPhotoAddress(di.User.Id);
		loader.DisplayImage(imgUrl, photo,  imgSize,imgSize,false);
		photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ShuabaDetailActivity.this,GuestUserDetailActivity.class);
				intent.putExtra("userid",di.User.Id);
				startActivity(intent);
			}
		});
		//显示图片
		final String[] images = di.Images;
		// Only a posting with exactly one image uses the single large ImageView. Every other case,
		// including null or empty, uses the grid, and the adapter reports 0 items for a null
		// array.
		if(images!=null) {
			if(images.length>0){
				if(images.length == 1){
					
					pub_photo.setTag(images[0]);
					pub_photo.setVisibility(View.VISIBLE);
					pictureGallery.setVisibility(View.GONE);
					// Passing 0,0 as the size leaves the target size to the loader. The grid
					// cells, by contrast, pass imgWidth.
					loader.DisplayImage(URLs.HOST+images[0], pub_photo,  0,0,false);
					pub_photo.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent in = new Intent(ShuabaDetailActivity.this,ImageZSActivity.class);
							in.putExtra("urls", images);
							in.putExtra("imgPre", URLs.HOST);
							startActivity(in);
						}
					});
				}else{
					pub_photo.setVisibility(View.GONE);
					pictureGallery.setVisibility(View.VISIBLE);
					loadImages(pictureGallery,images);
				}
			}else{
				pub_photo.setVisibility(View.GONE);
				pictureGallery.setVisibility(View.VISIBLE);
				loadImages(pictureGallery,images);
			}
		}else{
			pub_photo.setVisibility(View.GONE);
			pictureGallery.setVisibility(View.VISIBLE);
			loadImages(pictureGallery,images);
		}
		// The viewer gets the full array, the host prefix and the tapped position, so it opens at
		// that image.
		pictureGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent in = new Intent(ShuabaDetailActivity.this,ImageZSActivity.class);
				in.putExtra("urls", images);
				in.putExtra("imgPre", URLs.HOST);
				in.putExtra("position", position);
				startActivity(in);
			}
		});
		
		tv_addTime.setText(getDate(di.Addtime));
		
		// There are four states: paid and approved shows the publication period and area; approved
		// but unpaid loads prices and shows the settings; verified but rejected shows only the
		// status; anything else counts as pending and hides the verified layout.
		if(di.HasPay&&di.VerifyRes){
			detailState.setText("已成功发布");
			verifyResLayout.setVisibility(LinearLayout.VISIBLE);
			tv_startTime.setText(getDate(di.Startime));
			tv_endTime.setText(getDate(di.Endtime));
			tv_days.setText(String.valueOf(di.Days));
			if(di.ShowArea==1){
				detailArea.setText("全城可见");
			}else if(di.ShowArea==2){
				detailArea.setText("附近可见");
			}
		}else if(!di.HasPay && di.VerifyRes){
			
			// The request is asynchronous, so the prices stay 0 until the flag 1 response arrives.
			getShuabaPrice();
			
			detailState.setText("已审核通过");
			settingsLayout.setVisibility(LinearLayout.VISIBLE);
			
			List<String> list = new ArrayList<String>();
			list.add("全城可见");
			list.add("附近可见");
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			areaSpinner.setAdapter(adapter);
			areaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Position 0 becomes 1 (all city) and position 1 becomes 2 (nearby). This
						// works only because the list order at 282 matches those codes.
						choosedArea = position+1;
						parent.setVisibility(LinearLayout.VISIBLE);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						parent.setVisibility(LinearLayout.VISIBLE);
					}
				});
			
		}else if(di.Verified && !di.VerifyRes){
			detailState.setText("审核未通过");
		}else{
			detailState.setText("正在审核中");
			verifedLayout.setVisibility(LinearLayout.GONE);
		}
		
		if(di.HasPay){
			detailHaspay.setText("已支付");
		}else{
			detailHaspay.setText("尚未支付");
		}
		
		if(!TextUtils.isEmpty(di.RejectReason)){
			detailReject.setText(di.RejectReason);
		}else {
			detailReject.setText("无");
		}
	}

	
	/**
	 * Sends no parameters of its own. Flag 1 sends the reply to the price branch of
	 * onSuccessResult.
	 */
	private void getShuabaPrice(){
		Map<String, String> params = new HashMap<String, String>();
		
		RequestParams rp = Tools.getParamsQueryNew(params, this);
		
		MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.GET, URLs.SHUABA_PRICE,rp,new MyRequestCallBack(this, 1, true));
	}
	
	@Override
	public void onSuccessResult(String result, int flag) {
		super.onSuccessResult(result, flag);
		// The raw reply is Base64-decoded and then passed through Tools.getString with the session
		// token before any parsing. The flag then picks the branch.
		String result_decode = Tools.getString(MyApplication.getToken(),Base64.decode(result));
		Log.d("！！！！！！！！！！！！！lihua test", "！！！！！！！！！！！！1success str = "+result_decode);
		switch(flag){
		case 1:
			PriceResult priceResult = PriceResult.parseToT(result_decode, PriceResult.class);
			if(MyConstans.objectNotNull(priceResult)&&MyConstans.objectNotNull(priceResult.data)
					&&priceResult.getCode()==0){
				// AdsPrice1 is the nearby price and AdsPrice2 is the all-city price, the reverse
				// of the area codes 1 and 2.
				neiberPrice = priceResult.data.AdsPrice1;
				allCityPrice = priceResult.data.AdsPrice2;
			}else if(MyConstans.objectNotNull(priceResult)){
				// A non-zero code shows the server message. If parsing gave null, nothing is
				// shown.
				UIHelper.ToastMessage(this, priceResult.getMsg());
			}
			break;
		case 2:
			PayedResult payedResult = PayedResult.parseToT(result_decode, PayedResult.class);
			if(MyConstans.objectNotNull(payedResult)&&MyConstans.objectNotNull(payedResult.data)
					&&payedResult.getCode()==0){
				// On success the caller gets RESULT_OK with shuba_haspay set to true, and the
				// screen closes.
				UIHelper.ToastMessage(this, "恭喜，成功支付"+payedResult.data.money+"元，您的新刷吧已成功发布。");
				Intent intent = new Intent();
				intent.putExtra("shuba_haspay", true);
				setResult(RESULT_OK, intent);
				finish();
			}else if(MyConstans.objectNotNull(payedResult)){
				UIHelper.ToastMessage(this, payedResult.getMsg());
			}
			break;
		}
		
	}
	
	@Override
	public void onFaileResult(String result, int flag) {
		super.onFaileResult(result, flag);
		Tools.getString(MyApplication.getToken(),Base64.decode(result));
	}
	
	//The result of getShuabaPrice
	class PriceResult extends Result{
		/**
		 * Set only when parsing succeeds. The code checks it for null before reading the prices.
		 */
		public PriceData data ;
	}
	
	/**
	 * The two unit prices, read by the pay button as whole amounts.
	 */
	class PriceData extends BaseEntity{
		public int AdsPrice1;
		public int AdsPrice2;
	}

	
	//The result of pay
	class PayedResult extends Result{
		/**
		 * Holds the amount charged, which the success toast shows.
		 */
		public PayedData data ;
	}
	
	/**
	 * money is the amount the server reports as charged.
	 */
	class PayedData extends BaseEntity{
		public int money;
	}
	
	

	/**
	 * Replaces the grid's adapter with a new one over the given array, which may be null.
	 */
	private void loadImages(GridView gallery,String[] images) {
		gallery.setAdapter(new MyGalleryAdapter(images));
	}

	/**
	 * A grid adapter with one square image cell per URL path, each path prefixed with URLs.HOST.
	 */
	class MyGalleryAdapter extends BaseAdapter {
		private String[] images;
		public MyGalleryAdapter(String[] images) {
			this.images = images;
		}

		@Override
		public int getCount() {
			// A null array counts as empty, so getView is never asked for a position.
			return images == null ? 0 : images.length;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the path. Click handling works from the position
			// instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new ImageView is built on every call and convertView is not reused, so each cell
			// is sized imgWidth by imgWidth and cropped to fill.
			ImageView image = new ImageView(ShuabaDetailActivity.this);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(imgWidth,imgWidth);
			image.setLayoutParams(params);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// The tag records the path the view was asked to show.
			image.setTag(images[position]);
			loader.DisplayImage(URLs.HOST+images[position],image,imgWidth,imgWidth,false);
			return image;
		}
	}

	/**
	 * Treats time as seconds since the epoch and multiplies by 1000 for Date. For example, 60
	 * becomes 60000 ms, one minute past the epoch, formatted in the device's default time zone.
	 */
	@SuppressLint("SimpleDateFormat")
	private String getDate(long time){
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(new Date(time*1000));
	}
}
