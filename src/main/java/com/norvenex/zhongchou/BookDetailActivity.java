/*
 * Shows one listed book copy, identified by the "bookUserId" intent extra, and lets the user chat
 * about it, borrow, return, buy, mark it as a favourite and share it. onCreate sends the detail
 * request, and its response, handled in onSuccessResult case 6, feeds initBook. initBook fills the
 * views, builds the two-tab pager and then asks for the favourite state (case 4). Building the
 * comment tab triggers the reply request (case 2). Each request passes a number to
 * MyRequestCallBack that matches the case in onSuccessResult or onFaileResult that handles its
 * reply. The fields isRet, tag and pendingView carry state between taps, responses and returning
 * child activities.
 */
package com.norvenex.zhongchou;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.shizhefei.view.indicator.FixedIndicatorView;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.slidebar.LayoutBar;
import com.shizhefei.view.indicator.slidebar.ScrollBar;
import com.tencent.android.talk.IMMessage;
import com.umeng.socialize.controller.UMSocialService;
import com.telrodex.util.SharedPreferencesUtils;
import com.telrodex.util.UIHelper;
import com.norvenex.zhongchou.entity.Address;
import com.norvenex.zhongchou.entity.Book;
import com.norvenex.zhongchou.entity.BookDetailEntity;
import com.norvenex.zhongchou.entity.BookDetailResult;
import com.norvenex.zhongchou.entity.BookType;
import com.norvenex.zhongchou.entity.BookUser;
import com.norvenex.zhongchou.entity.Collect;
import com.norvenex.zhongchou.entity.CollectResult;
import com.norvenex.zhongchou.entity.Enterprise;
import com.norvenex.zhongchou.entity.Location;
import com.norvenex.zhongchou.entity.Owner;
import com.norvenex.zhongchou.entity.ReplyInfo;
import com.norvenex.zhongchou.entity.ReplyResult;
import com.norvenex.zhongchou.entity.Result;
import com.norvenex.zhongchou.entity.URLs;
import com.norvenex.zhongchou.entity.UserInfo;
import com.norvenex.zhongchou.lazylist.ImageLoader;
import com.norvenex.zhongchou.utils.AnimUtils;
import com.norvenex.zhongchou.utils.Base64;
import com.norvenex.zhongchou.utils.ConstellationUtil;
import com.norvenex.zhongchou.utils.DensityUtil;
import com.norvenex.zhongchou.utils.DialogUtils;
import com.norvenex.zhongchou.utils.MyConstans;
import com.norvenex.zhongchou.utils.MyRequestCallBack;
import com.norvenex.zhongchou.utils.ShareUtils;
import com.norvenex.zhongchou.utils.StringUtils;
import com.norvenex.zhongchou.utils.TextUtils;
import com.norvenex.zhongchou.utils.Tools;
import com.norvenex.zhongchou.views.MyViewPager;
import com.norvenex.zhongchou.views.SildingFinishLayout;
import com.norvenex.zhongchou.xgtalk.IMDetailActivity;
import com.norvenex.zhongchou.xgtalk.MyDBAdapter;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookDetailActivity extends BaseActivity{

	private static final double EARTH_RADIUS = 6371.004;
	private static final double Pi = 3.14;
	
	@ViewInject(R.id.layout_ib_back)
	LinearLayout layout_back;
	@ViewInject(R.id.topbar_title)
	TextView topTittle;
	
	@ViewInject(R.id.book_detail_tvcollect)
	TextView tv_collect;
	@ViewInject(R.id.book_cover)
	ImageView bookPhoto;
	@ViewInject(R.id.book_price)
	TextView bookPrice;
	@ViewInject(R.id.book_rentemoney)
	TextView bookRentmony;
	@ViewInject(R.id.book_deposit)
	TextView book_deposit;
	@ViewInject(R.id.book_detail_enterprise)
	LinearLayout layout_enterprise;
	@ViewInject(R.id.layout_share)
	LinearLayout layout_share;
	
	@ViewInject(R.id.book_detail_js)
	TextView tv_borrow;
	@ViewInject(R.id.tv_gm)
	LinearLayout layout_gm;
	@ViewInject(R.id.tv_type)
	TextView book_type;
	@ViewInject(R.id.tv_js)
	LinearLayout layout_js;
	@ViewInject(R.id.book_detail_distance)
	TextView distance;
	@ViewInject(R.id.book_detail_addtime)
	TextView addtime;
	@ViewInject(R.id.book_detail_remark)
	TextView tv_remark;
	private Book book;
	private BookUser bookUser;
	@ViewInject(R.id.bookdetail_tv_zx)
	TextView tv_zx;
	@ViewInject(R.id.tv_bookname)
	TextView bookName;
	@ViewInject(R.id.tv_bookauthor)
	TextView author;
	
	@ViewInject(R.id.iv_autohor_header)
	CircleImageView header;
	@ViewInject(R.id.tv_author_name)
	TextView ownerName;
	@ViewInject(R.id.tv_author_sex)
	TextView ownerSex;
	@ViewInject(R.id.book_detail_constellation)
	TextView constellation;
	
	@ViewInject(R.id.book_detail_iventerprise)
	ImageView enterprisePhoto;
	@ViewInject(R.id.book_detail_enterprisetitle)
	TextView enterpriseTitle;
	@ViewInject(R.id.book_detail_enterprisedescrible)
	TextView enterpriseDescrible;
	
	@ViewInject(R.id.book_detail_viewPager)
	MyViewPager viewPager;
	@ViewInject(R.id.book_detail_indicator)
	FixedIndicatorView bookIndicator;
	
	@ViewInject(R.id.silding_layout)
	SildingFinishLayout sildingLayout;
	
	private MyApplication mApplication;
	private HttpHandler<String> httpHandler;
	private HttpHandler<String> httpHandlerReply;
	private LayoutInflater inflate;
	private ImageLoader loader;
	IndicatorViewPager indicatorViewPager;
	
	private TextView item_tv_introduct;
	private TextView item_tv_more;
	private LinearLayout item_layout;
	private ListView item_listView;
	private RelativeLayout item_more;
	private TextView item_noInfo;	
	/**
	 * Comment page requested from the server; it is never changed here, so every refresh reloads
	 * the first page.
	 */
	private int pageNo=1;
	/**
	 * One more than the five replies shown inline, so a sixth row tells case 2 of onSuccessResult
	 * that there are more comments to see.
	 */
	private int DefaultPageSize=6;
	private List<ReplyInfo> replyList=new ArrayList<>();
	private EditText item_etReply;
	private Button item_btnReply;
	private String userId="";
	/**
	 * Favourite state: 0 while unknown or after the check failed, 1 for already saved, 2 for
	 * confirmed not saved. actionGroup chooses the add or delete request from it.
	 */
	private int isRet=0;
	/**
	 * Mode from the launching intent: 4 is the return-book flow and 5 is the dunning view (see
	 * setBtn). actionGroup also sets it to 4 when the current user is the renter.
	 */
	private int tag = 0;
	private String bookUserId="";
	/**
	 * The action view tapped while the phone number was unbound, kept so onActivityResult can
	 * replay it after BindPhoneActivity returns.
	 */
	private View pendingView;
	/**
	 * First image name resized by StringUtils.getImgUrl; it is shown as the cover under whichever
	 * prefix initBook picks.
	 */
	private String imgUrl;
    /**
     * All image names and their URL prefix, both handed to ImageZSActivity when the cover is
     * tapped; user-uploaded images replace the catalogue images when present.
     */
    private String[] imgUrls;
    private String img_pre;
    private MyDBAdapter db;
    private LinearLayout item_parentLayout;
    int age = 0;
    
    private UMSocialService mController;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		db=MyDBAdapter.getInstance(this);
		loader=new ImageLoader(this);
		userId=MyApplication.getId();
		mController = MyApplication.getUmentControl(this);
		tag = getIntent().getIntExtra("tag", 0);
		bookUserId=getIntent().getStringExtra("bookUserId");
		Log.v("bookuserid", bookUserId+"");
		// The translucent status bar flag needs API 19 or later, and it is set before
		// setContentView so the layout is built with it.
		if(Build.VERSION.SDK_INT >= 19){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
         }
		setContentView(R.layout.book_detail);
		isValid = (Boolean) SharedPreferencesUtils.getParam(this, "telvalid", false);
		// Injection must run after setContentView and before the listeners below, because the
		// annotated view fields stay null until then.
		ViewUtils.inject(this);
		layout_back.setOnClickListener(this);
		bookPhoto.setOnClickListener(this);
		layout_share.setOnClickListener(this);
		// Detail loading is asynchronous, so setBtn applies the tag-based labels first; initBook
		// may overwrite the borrow label later from the server's rental and sale flags.
		loadData();	
		setBtn();
	}

	/**
	 * Fills every view from the detail response and then builds the tab pager. The pager is built
	 * here, not in onCreate, because the intro page reads book. The method ends by requesting the
	 * favourite state. A null book only shows a toast, and a null bookUser leaves all price, owner
	 * and status views untouched.
	 */
	private void initBook(BookDetailEntity bookEntity) {
		book=bookEntity.book;
		bookUser=bookEntity.bookuser;
		if(book!=null){
			bookName.setText(book.getTitle());
			// Authors are joined with a leading space each, so ["A","B"] becomes " A B" after the
			// label.
			String[] authors = book.getAuthor();
			String authorAll = "";
			if(authors != null){
				for (String author : authors) {
					authorAll += " " + author;
				}
			}
			this.author.setText("作者:"+authorAll);
			// Without a catalogue image imgUrl stays unset.
			if(book.getImages()!=null&&book.getImages().length>0)
			imgUrl = StringUtils.getImgUrl(book.getImages()[0], "200");
			img_pre = URLs.IMG_URL_PRE;
			imgUrls = book.getImages();
		}else{
			UIHelper.ToastMessage(this, "没有书籍信息");
		}
		if(bookUser!=null){
			if(bookUser.book !=null){
				List<BookType> bookClass = bookUser.book.Class;
				// Only the first category is shown; an empty list leaves the type label as laid
				// out.
				if(bookClass.size()>0)
				book_type.setText("类型:"+bookClass.get(0).Name);
			}
		    String tmpRent = TextUtils.formatMoney(bookUser.rent);
		    String tmpDeposit = TextUtils.formatMoney(bookUser.deposit);
		    String tmpPrice = TextUtils.formatMoney(bookUser.sellprice);
		    
		    String strRent = "租金:￥"+tmpRent+"/天";
		    String strDeposit = "押金:￥"+tmpDeposit;
		    String strPrice = "售价:￥"+tmpPrice;
			// The range 3 to amount length plus 4 starts at the currency sign, which is the fourth
			// character of the label. For a rent of "1.50" it spans 3 to 8, covering the sign and
			// the amount for the orange colouring.
			bookRentmony.setText(TextUtils.textFormat(3, String.valueOf(tmpRent).length()+4, strRent,"#ff9801"));
			book_deposit.setText(TextUtils.textFormat(3, String.valueOf(tmpDeposit).length()+4, strDeposit,"#ff9801"));
			bookPrice.setText(TextUtils.textFormat(3, String.valueOf(tmpPrice).length()+4, strPrice,"#ff9801"));
			
			final Owner o=bookUser.owner;
			if(o!=null){
				int userPhotoWidth = DensityUtil.dip2px(this, 60);
				String userImgUrl = URLs.IMG_TOUXIANG + StringUtils.getUserPhotoAddress(o.getId());
				loader.DisplayImage(userImgUrl,header,userPhotoWidth,userPhotoWidth,false);
				ownerName.setText(o.getUsername());
				header.setOnClickListener(this);
				// Any sex value other than the one matched here gets the female sign, followed by
				// the age computed from the birthday.
				if(o.getSex().equalsIgnoreCase("男"))
					ownerSex.setText("♂"+StringUtils.getAgeByBirthday(""+o.getBirthday()));
				else
				ownerSex.setText("♀"+StringUtils.getAgeByBirthday(""+o.getBirthday()));
				StringUtils.formatBirthday(""+o.getBirthday());
				// A birthday that cannot be parsed into a star sign throws, and then the sign
				// label is hidden instead of showing stale text.
				try {
					constellation.setText(ConstellationUtil.calculateConstellation(StringUtils.formatBirthday(""+o.getBirthday())));
				} catch (Exception e) {
					constellation.setVisibility(View.GONE);
				}
			}
		   // When the copy is rented, borrowing is disabled. An empty renter id leaves buying
		   // disabled too. When the renter is the current user, both actions are re-enabled and
		   // the label offers a return; any other renter blocks buying.
		   if(bookUser.isrented){//已借出
			   tv_borrow.setText("已借出");
			   layout_js.setEnabled(false);
			   if(android.text.TextUtils.isEmpty(bookUser.renter.getId())){//销售书籍
				   layout_gm.setEnabled(false);
			   }else{ //借阅书籍
				   if(userId.equals(bookUser.renter.getId())){ //如果是自己借的书籍
					   layout_gm.setEnabled(true);
					   layout_js.setEnabled(true);
					   tv_borrow.setText("还书");
				   }else{
					   layout_gm.setEnabled(false);
				   }
			   }
			
		   }
		   // Sold status is checked last, so it overrides anything the rental branch re-enabled.
		   if(bookUser.issold){
			   tv_borrow.setText("已售出");
			   layout_js.setEnabled(false);
			   layout_gm.setEnabled(false);
		   }
		     double [] loc = bookUser.loc;
		     distance.setText(StringUtils.getPointDistance(loc));
		     addtime.setText(StringUtils.formatTime(new Date().getTime(), new Date(bookEntity.activeTime).getTime()));
			 //企业版
			 if(bookUser.isEnterprise){
				 layout_enterprise.setVisibility(View.VISIBLE);
			     final Enterprise enterprise=bookUser.enterprise;
			     if(enterprise!=null){
				    enterpriseTitle.setText(enterprise.Name);
				    Address address = enterprise.getAddress();
				    String city = "";
				    String more = "";
				    if(address != null){
				    	city = address.City.Name;
				    	more = address.More;
				    }
					enterpriseDescrible.setText("地址:"+city+more);
				    int userPhotoWidth = DensityUtil.dip2px(this, 70);
				
				    String owerId = "";
				    if(o!=null)
				    	owerId = o.getId();
				    String userImgUrl = URLs.PRE_ENTERPRISE + StringUtils.getEnterprisePhotoAddress(owerId);
				    loader.DisplayImage(userImgUrl,enterprisePhoto,userPhotoWidth,userPhotoWidth,false);
				    // Tapping the panel opens EnterpriseActivity with a request URL built from the
				    // enterprise id.
				    layout_enterprise.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
		                     Map<String, String> params=new HashMap<String, String>();
						     params.put("id", enterprise.getId());
						     String url=Tools.getParamsUrl(params, BookDetailActivity.this, URLs.GET_ENTERPRISE);
		                     Intent intent=new Intent(BookDetailActivity.this, EnterpriseActivity.class);
		                     intent.putExtra("url", url);
						     startActivity(intent);	
						}
					});
			    }
			 }else{
				 layout_enterprise.setVisibility(View.GONE);
			 }
			 
			 // Remarks that are null or empty hide the row rather than show a bare label.
			 if(null!=bookUser.remarks&&!bookUser.remarks.equals("")){
				 tv_remark.setText("备注:"+bookUser.remarks);	
			 }else{
				 tv_remark.setVisibility(View.GONE);
			 }
			
			 String[] bookImages = bookUser.userimages;
			 // User-uploaded photos take priority: the prefix switches to the user image path so
			 // the cover and the full-screen viewer use the same source.
			 if(bookImages!=null&&bookImages.length>0){
		        imgUrls = bookImages;
		        img_pre = URLs.IMG_URL_PRE_USER;
		        imgUrl = StringUtils.getImgUrl(bookImages[0], "200");
		        loader.DisplayImage(URLs.IMG_URL_PRE_USER+imgUrl, bookPhoto,0,0,false);
			 }else{
				 loader.DisplayImage(URLs.IMG_URL_PRE+imgUrl, bookPhoto,0,0,false);
			 }
		}
	    bookIndicator.setScrollBar(new LayoutBar(getApplicationContext(), R.layout.layout_slidebar, ScrollBar.Gravity.CENTENT_BACKGROUND));
		// Offscreen limit 2 keeps both tabs alive, so the comment page and its layout listener are
		// not torn down when switching tabs.
		viewPager.setOffscreenPageLimit(2);
		indicatorViewPager = new IndicatorViewPager(bookIndicator, viewPager);
		indicatorViewPager.setSildingLayout(sildingLayout);
		inflate = LayoutInflater.from(getApplicationContext());
		indicatorViewPager.setAdapter(adapter);
		// Zero prepared pages, so each tab page is built by the adapter only when it is needed.
		indicatorViewPager.setPagePrepareNumber(0);
		// The favourite check is sent only after the details arrive, and its answer sets isRet
		// before the user can tap the favourite action.
		getIsCollect();
	}

	public static double getDistance(Location loA,Location loB)
	{
		return EARTH_RADIUS * Math.acos(Math.sin(loA.getLat()) * Math.sin(loB.getLat()) * Math.cos(loA.getLng() - loB.getLng()) + Math.cos(loA.getLat()) * Math.cos(loB.getLat())) * Pi / 180;
	}

	/**
	 * Only tags 4 and 5 change the action bar; any other tag keeps the layout defaults.
	 */
	private void setBtn(){
		switch (tag) {
		case 4://被借书籍
			tv_borrow.setText("还书");
			break;
		// The dunning view hides borrowing and buying and relabels the consult action as a
		// reminder to the renter.
		case 5:
			layout_js.setVisibility(View.GONE);
			layout_gm.setVisibility(View.GONE);
			tv_zx.setText("催还");
			break;
		default:
			break;
		}
	}
	
    /** 
     * 更新数据项
     */
	private void loadData() {
			Map<String, String> params = new HashMap<String, String>();
			params.put("bookuserid", bookUserId);
			RequestParams rp = Tools.getParamsQueryNew(params,this);
		    httpHandler = MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.GET,  URLs.UPDATE_MY_BOOK,
		    		rp,
		    		new MyRequestCallBack(this,6,true));
	}
	
	//获取回复列表	
	private void getReplyData() {
			Map<String, String> params = new HashMap<String, String>();
			params.put("bookuserid", bookUserId);
	        params.put("page",""+pageNo);
			params.put("pagesize",""+DefaultPageSize);
			RequestParams rp = Tools.getParamsQueryNew(params,this);
		    httpHandlerReply = MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.GET,  URLs.BOOK_REPLY,
		    		rp,
		    		new MyRequestCallBack(this,2,false));
	}

	/**
	 * Handles the consult, borrow, buy and favourite taps; onActivityResult also calls it again
	 * with pendingView. Every branch does nothing unless AnimUtils.startActivityLogin returns
	 * false, and all but the favourite branch also need bookUser to be loaded.
	 */
	public void actionGroup(View view){
		
		Intent in;
		switch (view.getId()) {

	    case R.id.tv_zx://咨询
            if(bookUser!=null&&!AnimUtils.startActivityLogin(this)){
        	
 			String id=null;
 			String name=null;
 			// In the dunning view the chat partner is the renter, otherwise it is the owner. A
 			// missing id or name ends the case without opening a chat.
 			if (tag==5) {
 				if (null==bookUser.renter||android.text.TextUtils.isEmpty(bookUser.renter.getId())||android.text.TextUtils.isEmpty(bookUser.renter.getUsername())){
 					break;
 				}else{
 					id=bookUser.renter.getId();
 					name=bookUser.renter.getUsername();
 				}
 			}else{
 				if (null==bookUser.owner){
 					break;
 				}else{
 					id=bookUser.owner.getId();
 					name=bookUser.owner.getUsername();
 				}
 			}
			if (MyApplication.getId().equalsIgnoreCase(id)) {
				UIHelper.ToastMessage(BookDetailActivity.this, "自己不能跟自己聊天。");
				break;
			}
			
			// The partner is stored in the local chat database once, so repeated taps do not add
			// duplicates.
			if (!db.isExistID(MyApplication.getId(),id)){
				db.insert(MyApplication.getId(),id, name);
			}
			
			in=new Intent();
			in.setClass(BookDetailActivity.this, IMDetailActivity.class);
			
			// The message is addressed from the partner to the current user, which
			// IMDetailActivity receives as the conversation to open.
			IMMessage im=new IMMessage();
			im.msgType=0;
			im.fromUser=id;
			im.toUser=MyApplication.getId();
			in.putExtra("immsg", im);
			in.putExtra("nickname", name);
			startActivity(in);	
			}
	    	break;
	    	
		case R.id.tv_js://借阅
          if(bookUser!=null&&!AnimUtils.startActivityLogin(this)){ 	
			// If the current user is the renter, the tap becomes a return: tag 4 skips the balance
			// check and sends tag 2 to the code screen instead of 0.
			if(bookUser.renter!=null&&bookUser.isrented){
				if(userId.equals(bookUser.renter.getId())){ //自己借的书籍，现在去还书，生成还书二维码
					tag = 4;
				}
			}
        if(MyApplication.getIsVaild()){
		  // Borrowing requires the account balance to be at least the selling price; a shortfall
		  // opens the top-up dialog instead of the code screen.
		  if(tag != 4 && MyApplication.accountRemain < bookUser.sellprice.floatValue()){
			  DialogUtils.showPayDialog(this, "借阅图书");
		  }else{
			in=new Intent(this,TwoDimensionCodeCreateActivity.class);
			if(tag ==4)
			in.putExtra("tag", 2);
			else
			in.putExtra("tag", 0);
			in.putExtra("userId", userId);
			in.putExtra("bookUserId", bookUser.Id);
			startActivity(in);
		  }
		   }else{
			// Without a bound phone the view is saved and the bind dialog shown; the same branch
			// runs again after binding succeeds.
			pendingView=view;
			showDialog();
		   }
          }
	    	break;
	    	
		case R.id.tv_gm://购买
		   if(bookUser!=null&&!AnimUtils.startActivityLogin(this)){
		     // The balance check comes before the phone check when buying, so a low balance shows
		     // the top-up dialog even when the phone is not bound.
		     if(MyApplication.accountRemain < bookUser.sellprice.floatValue()){
			   DialogUtils.showPayDialog(this, "购买图书");
		     }else{
		    	if(MyApplication.getIsVaild()){
			       in=new Intent(this,TwoDimensionCodeBorrowActivity.class);
			       in.putExtra("tag", 1);//标记借书还是购买    		        
			       in.putExtra("bookUserId", bookUser.Id);
			       in.putExtra("userId", userId);
			       startActivity(in);
		    	}else{
		    		pendingView=view;
		    		showDialog();
		    	}
		    }
		  }
        	break;
        	
		case R.id.tv_sc://收藏
           if(!AnimUtils.startActivityLogin(this)){
		
		 // isRet 0 and 2 both send the add request (POST, answered in case 1), and 1 sends the
		 // delete request (DELETE, answered in case 5). Responses then flip isRet between 1 and 2.
		 switch (isRet) {
		 case 0:////添加收藏
			Map<String, String> params0=new HashMap<String, String>();
			params0.put("userid", MyApplication.getId());
			params0.put("modid", bookUserId);
			params0.put("module", "book");
			RequestParams rp0=Tools.getParamsQueryNew(params0,BookDetailActivity.this);
		        MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST,  URLs.COLECT,
		    		      rp0,
		    		      new MyRequestCallBack(this,1));
			break;
		 case 1:////取消收藏
			Map<String, String> params1=new HashMap<String, String>();
			params1.put("userid", MyApplication.getId());
			params1.put("modid", bookUserId);
			params1.put("module", "book");
			RequestParams rp1=Tools.getParamsQueryNew(params1,BookDetailActivity.this);
		        MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.DELETE,  URLs.COLECT,
		    		      rp1,
		    		      new MyRequestCallBack(this,5));
			break;
		 case 2:
			Map<String, String> params=new HashMap<String, String>();
			params.put("userid", MyApplication.getId());
			params.put("modid", bookUserId);
			params.put("module", "book");
			RequestParams rp=Tools.getParamsQueryNew(params,BookDetailActivity.this);
		        MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST,  URLs.COLECT,
		    		      rp,
		    		      new MyRequestCallBack(this,1));
			break;
		    }
		  }
			
        	break;
		
         default:
        	break;
	}
	  
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(httpHandler!=null)
		httpHandler.cancel(true);
		if(httpHandlerReply!=null)
			httpHandlerReply.cancel(true);	
	}
	
	//获得是否收藏	
			
     private void getIsCollect() {
			Map<String, String> params=new HashMap<String, String>();
			params.put("userid", MyApplication.getId());
			params.put("modid", bookUserId);
			params.put("module", "book");
			RequestParams rp=Tools.getParamsQueryNew(params,BookDetailActivity.this);
		        MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.GET,  URLs.CHECK_COLECT,
		    		      rp,
		    		      new MyRequestCallBack(this,4,false));
	      }
     
     /**
      * Offers phone binding; the result arrives in onActivityResult under request code 113.
      */
     private void showDialog() {
    	new AlertDialog.Builder(this)
		  .setTitle("绑定手机号")
		  .setMessage("你的账户没有绑定手机号,是否需要绑定你的手机号?")
		  .setPositiveButton("绑定", new DialogInterface.OnClickListener() {
			  @Override
			  public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(BookDetailActivity.this, BindPhoneActivity.class);
				startActivityForResult(intent, 113);
			  }
		   }).setNegativeButton("取消",null).show();
	  }
     
  
	@Override
	public void onSuccessResult(String response, int flag) {
		super.onSuccessResult(response, flag);
		String string = Tools.getString(MyApplication.getToken(),
				Base64.decode(response));
		com.umeng.socialize.utils.Log.v("Test", "reply>>>>" + string);
		switch (flag) {
		case 1:
				Result result=Result.parseToT(string, Result.class);
			    // A failed add keeps isRet unchanged and shows the server's message.
			    if(MyConstans.objectNotNull(result)){
				  if(result.getCode()==0){
					UIHelper.ToastMessage(BookDetailActivity.this, "收藏成功");
					tv_collect.setText("已收藏");
					isRet=1;
				}else if(MyConstans.objectNotNull(result)){
				     UIHelper.ToastMessage(BookDetailActivity.this,result.getMsg());
			    }
			    }
			break;
		
			
		case 2:
			ReplyResult rr = ReplyResult.parseToT(string,ReplyResult.class);
			int size;
			if (MyConstans.objectNotNull(rr) && rr.getCode() == 0
					&& MyConstans.objectNotNull(rr.data) && rr.data.size() > 0) {
                    	replyList=rr.data;
                    	item_layout.removeAllViews();
                    	item_noInfo.setVisibility(View.GONE);
                    	// Up to five replies are drawn inline. With six returned, size becomes 5
                    	// and the "see more" text appears; with three, all three are drawn and the
                    	// text is cleared.
                    	if(replyList.size()<=5){
							
							item_tv_more.setText("");
							size=replyList.size();
						}else{
							size=5;
							item_tv_more.setText("查看更多评论");
						}
						// Rows are rebuilt from scratch on every response because the container
						// was emptied above, so a refresh after a new comment does not duplicate
						// entries.
						for (int i = 0; i < size; i++) {
							View view=View.inflate(this, R.layout.item_discussinfo, null);
							ImageView photo = (ImageView) view.findViewById(R.id.item_discussinfo_ib);
							TextView content = (TextView) view.findViewById(R.id.item_discuss_content);
							TextView user = (TextView) view.findViewById(R.id.item_discuss_user);
							TextView addTime = (TextView) view.findViewById(R.id.item_discuss_addtime);
							final ReplyInfo replyInfo = replyList.get(i);
							content.setText(replyInfo.Content);
							addTime.setText(StringUtils.formatTime(new Date().getTime(),new Date(replyInfo.Addtime).getTime()));					
							if(MyConstans.objectNotNull(replyInfo.User)){
							user.setText(replyInfo.User.Username);
							final int userPhotoWidth = DensityUtil.dip2px(this, 50);
							String imgUrl =URLs.IMG_TOUXIANG + StringUtils.getUserPhotoAddress(replyInfo.User.getId());
							loader.DisplayImage(imgUrl,photo,userPhotoWidth,userPhotoWidth,false);
							}
							
							photo.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// Tapping a reply avatar opens the user's own profile
										// screen or a guest profile; without user data a guest
										// profile is opened with an empty id.
										if(MyConstans.objectNotNull(replyInfo.User)){
										   if(replyInfo.User.Id.equals(userId)){
											 Intent intent = new Intent(BookDetailActivity.this, UserDetailActivity.class);
											 startActivity(intent);
										   }else{
												Intent intent = new Intent(BookDetailActivity.this, GuestUserDetailActivity.class);
												intent.putExtra("userid", replyInfo.User.Id);
												startActivity(intent);
										   }
										}else{
											Intent intent = new Intent(BookDetailActivity.this, GuestUserDetailActivity.class);
											intent.putExtra("userid","");
											startActivity(intent);
										}
									}
							});
							item_layout.addView(view);
							// A one-pixel grey divider goes between rows only, never after the
							// last one.
							if(i!=(size-1)){
								View divider=new View(this);
								LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
								divider.setLayoutParams(params);
								divider.setPadding(0, 3, 0, 3);
								divider.setBackgroundColor(Color.parseColor("#999999"));
								item_layout.addView(divider);
							}
						}
			}else{
				// An unsuccessful or empty reply list shows the placeholder and clears the "see
				// more" text.
				item_noInfo.setVisibility(View.VISIBLE);
				item_tv_more.setText("");
			}
			break;

		case 3:
			Toast.makeText(this, "发表评论成功", Toast.LENGTH_SHORT).show();
			break;	
			
		case 4:
			    CollectResult cr=CollectResult.parseToT(string, CollectResult.class);
		        if(MyConstans.objectNotNull(cr)&&cr.getCode()==0){
		    	Collect collect=cr.getData();
		    	if(MyConstans.objectNotNull(collect)){
		    	// Already saved maps to 1 and not saved to 2, never to 0, so a later tap on the
		    	// favourite action sends the matching request.
		    	if(collect.isRet()){//已收藏
		    		isRet=1;
		    		tv_collect.setText("已收藏");   		
		    	}else{
		    		isRet=2;
		    		tv_collect.setText("收藏");
		    	}
		    	}
		        }else if(MyConstans.objectNotNull(cr)){
		        	UIHelper.ToastMessage(BookDetailActivity.this,cr.getMsg());
		        }
			
			break;
		
		 case 5:
			 Result result1=Result.parseToT(string, Result.class);
		        if(MyConstans.objectNotNull(result1)&&result1.getCode()==0){
		        		UIHelper.ToastMessage(BookDetailActivity.this, "取消收藏成功");
		        		tv_collect.setText("收藏");
		        		isRet=2;
		        }else if(MyConstans.objectNotNull(result1)){
		    	UIHelper.ToastMessage(BookDetailActivity.this, result1.getMsg());
			    }
			break;
			
		 case 6:
			 BookDetailResult bookResult = BookDetailResult.parseToT(string,BookDetailResult.class);
				if (MyConstans.objectNotNull(bookResult)) {
					// Code 0 with data fills the screen; any other code shows the server's
					// message, so the final branch here is never reached.
					if (bookResult.getCode() == 0) {
						BookDetailEntity bdEntity=bookResult.data;
						if(MyConstans.objectNotNull(bdEntity)){
							 initBook(bdEntity);	
						}else{
							UIHelper.ToastMessage(BookDetailActivity.this, "没有查询到数据信息");		
						}
					} else if(MyConstans.objectNotNull(bookResult)&&bookResult.getCode()!=0){
						UIHelper.ToastMessage(BookDetailActivity.this, bookResult.getMsg());	
					} else if(MyConstans.objectNotNull(bookResult)){
						  UIHelper.ToastMessage(BookDetailActivity.this, "书籍信息获取失败");
					  }
				}
		 break;
			
		default:
			break;

		}
	}
	
	@Override
	public void onFaileResult(String response, int flag) {
		// Failures show a toast for the add and delete requests. A failed favourite check resets
		// isRet to 0, so the next tap tries to add. Other flags are ignored.
		super.onFaileResult(response, flag);
		Tools.getString(MyApplication.getToken(),Base64.decode(response));
		switch (flag) {
		case 1:
			UIHelper.ToastMessage(BookDetailActivity.this, "服务器连接异常");
			break;
		case 4:
			isRet=0;
			break;
			
		case 5:
			UIHelper.ToastMessage(BookDetailActivity.this, "服务器连接异常");
			break;

		default:
			break;
		}
	}
	
	 @Override
	  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 super.onActivityResult(requestCode, resultCode, data);
		 if(requestCode == 109&&resultCode ==Activity.RESULT_OK){
			 if(data.getBooleanExtra("hasComment",false))
			 getReplyData();
		 }else if(requestCode == 113&&resultCode ==Activity.RESULT_OK){
			 // 113 comes back from BindPhoneActivity once the phone is bound; the tapped action runs again.
			 if(pendingView!=null) actionGroup(pendingView);
		 }
	  }
	 
	private void addFriend(String id) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", (String)SharedPreferencesUtils.getParam(
				BookDetailActivity.this, "ID", ""));
		params.put("contactid", id);
		
		RequestParams rp = Tools.getParamsQueryNew(params, this);
		MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST,
				URLs.GET_FRIEND_LIST, rp, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						UIHelper.ToastMessage(BookDetailActivity.this, "添加成功！");
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						UIHelper.ToastMessage(BookDetailActivity.this, "添加失败！");
					}
				});
	}
    // Resizes the view pager so it fits the taller of the intro text and the comment list
    private Handler mHandler = new Handler() {
    	// The pager height becomes the larger of the intro text height and the comment layout
    	// height, plus 100 pixels.
    	@Override
    	public void handleMessage(Message msg) {
    		int introHeight = item_tv_introduct.getHeight();
    		if(layout_height == 0){
    			LinearLayout.LayoutParams params; 
    			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, introHeight+100);  
    			viewPager.setMinimumHeight(DensityUtil.dip2px(BookDetailActivity.this,600));
    			viewPager.setLayoutParams(params);
    		}
    		// setLayoutParams causes another layout pass and so another message. Storing the last
    		// value in pre_height ends that loop. Example: a comment layout of 400 gives 480, an
    		// intro of 900 sets the height to 1000, and the next pass again reports 480, which
    		// equals pre_height, so nothing changes.
    		if(layout_height != pre_height){
    			pre_height = layout_height;
    			layout_height = introHeight > layout_height ? introHeight : layout_height;
    			LinearLayout.LayoutParams params; 
    			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, layout_height+100);  		   
    			viewPager.setMinimumHeight(DensityUtil.dip2px(BookDetailActivity.this,600));
    			viewPager.setLayoutParams(params);
    		}
    	}
    };
    /**
     * Shared between the global layout listener, which writes the comment layout height plus 80,
     * and the handler, which compares it with the previous value.
     */
    int layout_height = 0,pre_height = 0;
    
    
	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent in;
		switch (v.getId()) {
		case R.id.layout_ib_back:
			finish();
			break;
		//分享
		case R.id.layout_share:
			// The share link carries this copy's id and, when user info is loaded, the current
			// user's number; otherwise the number is empty.
			UserInfo mUserInfo = MyApplication.userInfo; 
			String number = "";
			if(null != mUserInfo){
				number = mUserInfo.number+"";
			}
			String url = "http://www.bookshare.example/mobile/share/book?id="+this.bookUserId+"&&number=" + number;
			String content = "500米内以书会友，免费竞猜赢2部手机活动进行中";
			ShareUtils.openUmengShare(content, url, null, mController, this);
			break;
		case R.id.book_cover://书籍封面图片
			Intent intent = new Intent(BookDetailActivity.this,ImageZSActivity.class);
			intent.putExtra("urls", imgUrls); 
			intent.putExtra("imgPre",img_pre); 
			startActivity(intent);
			break;
		case R.id.iv_autohor_header:
			// The owner avatar listener is set only after owner data is loaded. It opens the
			// user's own profile when the ids match, ignoring case, and a guest profile otherwise.
			String id = bookUser.owner.getId();
			if(MyApplication.getId().equalsIgnoreCase(id)){
				in = new Intent(BookDetailActivity.this, UserDetailActivity.class);
				startActivity(in);
			}else{
				in = new Intent(BookDetailActivity.this, GuestUserDetailActivity.class);
				in.putExtra("userid", bookUser.owner.getId());
				startActivity(in);
			}
			break;
		default:
			break;
		}
	}
    
	/**
	 * Supplies two tabs, the book intro and the comments. Each page view is captured into fields
	 * that onSuccessResult and the resize handler use later, so those fields stay null until the
	 * page is built.
	 */
	private IndicatorViewPager.IndicatorPagerAdapter adapter = new IndicatorViewPager.IndicatorViewPagerAdapter() {

		private String[] tabName = { "书籍简介", "评论"};

		@Override
		public View getViewForTab(int position, View convertView, ViewGroup container) {
			if (convertView == null) {
				convertView = inflate.inflate(R.layout.tab_top, container, false);
			}
			TextView textView = (TextView) convertView;
			textView.setText(tabName[position]);
			return convertView;
		}

		@Override
		public View getViewForPage(final int position, View convertView, ViewGroup container) {

           // The intro text is taken from book at build time; a null book shows an empty summary.
           if (position == 0) {
			     if (convertView == null) {
				       convertView = inflate.inflate(R.layout.book_intro, container, false);
				}
			     item_tv_introduct = (TextView) convertView.findViewById(R.id.tv_book_intro);
				 item_tv_introduct.setPadding(12, 12, 12, 12);
				 item_tv_introduct.setText(book!=null?book.getSummary():"");
			} else if (position == 1) {
			    if (convertView == null) {
				    convertView = inflate.inflate(R.layout.item_comment_layout, null,false);			    
			    }
			     item_tv_more=(TextView) (convertView.findViewById(R.id.tv_moreinfo));
			     item_layout = (LinearLayout) convertView.findViewById(R.id.item_comment_layout);
			     item_parentLayout = (LinearLayout) convertView.findViewById(R.id.item_comment_parentlayout);
			     item_more=(RelativeLayout)convertView.findViewById(R.id.item_comment_more);
			     item_noInfo=(TextView)convertView.findViewById(R.id.item_comment_noinfo);
			     // "See more" opens the full comment list for request code 109, so a new comment
			     // posted there refreshes this tab.
			     item_more.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(BookDetailActivity.this, CommentListActivity.class);
							intent.putExtra("bookId", bookUser.Id);
							startActivityForResult(intent, 109);
						}
				});
		
                ViewTreeObserver observer=item_parentLayout.getViewTreeObserver();
                // The listener stays registered and fires on every layout of the comment
                // container, including layouts caused by new rows and by the pager resize, which
                // the handler's pre_height check absorbs.
                observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {              	
        					@Override
        					public void onGlobalLayout() {
        						layout_height=item_parentLayout.getHeight();
        						layout_height+=80;
        						Log.v("test", "layout高度>>>"+layout_height);
        						mHandler.sendEmptyMessage(0);
        					}
        				});
				// Replies are fetched only once the views that show them exist; an earlier
				// response would find item_layout null.
				getReplyData();
			}
				
			return convertView;
		}

		@Override
		public int getCount() {
			return tabName.length;
		}

	};
    boolean isValid = false;
}
