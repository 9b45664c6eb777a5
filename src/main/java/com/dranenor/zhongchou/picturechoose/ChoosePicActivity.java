/*
 * Lets the user pick pictures from the five newest images or take a new photo, then hands the
 * chosen paths to a screen picked by the static CHOOSE_PIC_BY mode read from the launching intent.
 * onStart calls init each time the screen becomes visible, which rebuilds the five thumbnails and
 * the album rows and restores check marks from chooseList, which keeps its contents across those
 * rebuilds. Thumbnail clicks go through ChooseListener, which updates chooseList and the tile
 * marks; in modes 2 and 3 only one path is kept and the crop screen opens at once. The camera file
 * path is kept in takePicPath and saved in the instance state, so onActivityResult can still find
 * it if the activity is recreated.
 */
package com.dranenor.zhongchou.picturechoose;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telrodex.util.UIHelper;
import com.norvenex.zhongchou.BaseActivity;
import com.norvenex.zhongchou.R;
import com.norvenex.zhongchou.WriteWordActivity;
import com.norvenex.zhongchou.lazylist.ImageLoader;
import com.norvenex.zhongchou.xgtalk.IMDetailActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ChoosePicActivity extends BaseActivity {

	/**
	 * Mode for the current pick, set from the "choose_pic_by" extra in onCreate and read by
	 * CropImageActivity: 0 IM, 1 write-word post, 2 user avatar, 3 registration, -1 when the extra
	 * is absent. Being static, it holds the value from the most recent onCreate.
	 */
	public static int CHOOSE_PIC_BY = -1;
	
	private int mWidth;
	private int mHeight;
	private LinearLayout back;
	private ScrollView cpScroll;  // 主布局需要处理的对象
	private FrameLayout takePicture;
	private FrameLayout cpPicture1;
	private FrameLayout cpPicture2;
	private FrameLayout cpPicture3;
	private FrameLayout cpPicture4;
	private FrameLayout cpPicture5;
	private ImageView picture1;
	private ImageView picture2;
	private ImageView picture3;
	private ImageView picture4;
	private ImageView picture5;
	private ImageView pictureCheck1;
	private ImageView pictureCheck2;
	private ImageView pictureCheck3;
	private ImageView pictureCheck4;
	private ImageView pictureCheck5;
	
	private TextView previewText;
	private TextView cpConfirm;
	private List<FrameLayout> layoutList;
	private List<ImageView> imageList;
	private List<ImageView> checkList;
	/**
	 * Up to 100 newest image paths; for i below 5, entry i is the picture shown in tile i of
	 * layoutList, imageList and checkList.
	 */
	private List<String> lastHundred;
	/**
	 * Selected paths in click order. It is a field that init never clears, so selections survive
	 * trips to preview or crop and back.
	 */
	private List<String> chooseList = new LinkedList<String>();
	private MyImageLoader imageLoader;  // 加载最近照片
	private ImageLoader mImageLoader;
	
	private ListLinearLayout cpPathLayout;
	private List<PhotoAlbumLVItem> itemList;
	private PictureManager pictureManager; // 图片管理类
	
	/**
	 * Index of the tile last marked as chosen, or -1. Modes 2 and 3 use it to unmark the previous
	 * tile when a new one is picked.
	 */
	private int lastPosition = -1;
	private String takePicPath;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the camera output path so onActivityResult can send it on after the activity is
		// recreated.
		if(savedInstanceState != null) {
			takePicPath = savedInstanceState.getString("take_pic_path");
		}
		if(Build.VERSION.SDK_INT >= 19) {
			// android4.4全透明状态栏
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.activity_picture_choose);
		
		CHOOSE_PIC_BY = getIntent().getIntExtra("choose_pic_by", -1); //选择图片的功能
		
		ScreenUtils.initScreen(this);
		// Runs before initView, because initView applies mWidth and mHeight to every tile.
		setWidthHeight();
		pictureManager = new PictureManager(this);
		
		initView();
		
		imageLoader = MyImageLoader.getInstance(3, MyImageLoader.Type.LIFO);  // 加载最近照片
		mImageLoader = new ImageLoader(this);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("take_pic_path", takePicPath);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		init();
	}
	
	/**
	 * Tiles are square, a third of the screen width: on a 1080 px wide screen each is 360 x 360.
	 */
	public  void setWidthHeight() {
		
		// 按照屏幕宽度的1/3设置
		mWidth = ScreenUtils.getScreenW()/3;
		mHeight = mWidth;
	}
	
	/**
	 * Expects the layout to already carry layout params, as views inflated from XML do.
	 */
	public void setLayoutParams(FrameLayout layout) {
		ViewGroup.LayoutParams params = layout.getLayoutParams();
		params.width = mWidth;
		params.height = mHeight;
		layout.setLayoutParams(params);
	}
	
	
	// 加载控件
	private void initView() {
		back = (LinearLayout) findViewById(R.id.cp_layout_back);
		cpScroll = (ScrollView) findViewById(R.id.cp_scrollview);
		takePicture = (FrameLayout) findViewById(R.id.cp_take_picture);
		cpPicture1 = (FrameLayout) findViewById(R.id.cp_picture_1);
		cpPicture2 = (FrameLayout) findViewById(R.id.cp_picture_2);
		cpPicture3 = (FrameLayout) findViewById(R.id.cp_picture_3);
		cpPicture4 = (FrameLayout) findViewById(R.id.cp_picture_4);
		cpPicture5 = (FrameLayout) findViewById(R.id.cp_picture_5);
		picture1 = (ImageView) findViewById(R.id.picture1);
		picture2 = (ImageView) findViewById(R.id.picture2);
		picture3 = (ImageView) findViewById(R.id.picture3);
		picture4 = (ImageView) findViewById(R.id.picture4);
		picture5 = (ImageView) findViewById(R.id.picture5);
		pictureCheck1 = (ImageView) findViewById(R.id.picture_check1);
		pictureCheck2 = (ImageView) findViewById(R.id.picture_check2);
		pictureCheck3 = (ImageView) findViewById(R.id.picture_check3);
		pictureCheck4 = (ImageView) findViewById(R.id.picture_check4);
		pictureCheck5 = (ImageView) findViewById(R.id.picture_check5);
		cpPathLayout = (ListLinearLayout) findViewById(R.id.cp_path_layout);
		previewText = (TextView) findViewById(R.id.cp_preview);
		cpConfirm = (TextView) findViewById(R.id.cp_confirm);
		
		// Avatar (2) and registration (3) modes go straight to cropping, so the preview button is
		// hidden.
		if(CHOOSE_PIC_BY == 2 || CHOOSE_PIC_BY == 3) { // 选择头像时没有预览功能
			previewText.setVisibility(View.GONE);
		}
		
		// 设置尺寸
		setLayoutParams(takePicture); // 拍照
		setLayoutParams(cpPicture1);
		setLayoutParams(cpPicture2);
		setLayoutParams(cpPicture3);
		setLayoutParams(cpPicture4);
		setLayoutParams(cpPicture5);
		
		// The three lists are filled in the same order, so index i always names the frame, image
		// and check mark of the same tile.
		layoutList = new ArrayList<FrameLayout>();
		layoutList.add(cpPicture1);
		layoutList.add(cpPicture2);
		layoutList.add(cpPicture3);
		layoutList.add(cpPicture4);
		layoutList.add(cpPicture5);
		
		imageList = new ArrayList<ImageView>();
		imageList.add(picture1);
		imageList.add(picture2);
		imageList.add(picture3);
		imageList.add(picture4);
		imageList.add(picture5);
		
		checkList = new ArrayList<ImageView>();
		checkList.add(pictureCheck1);
		checkList.add(pictureCheck2);
		checkList.add(pictureCheck3);
		checkList.add(pictureCheck4);
		checkList.add(pictureCheck5);
		
		back.setOnClickListener(listener);
		takePicture.setOnClickListener(listener);
		previewText.setOnClickListener(listener);
		cpConfirm.setOnClickListener(listener);
	}
	
	// 获取最近照片信息
	public void init() {
		
		// With 3 paths, count is 3 and only tiles 0 to 2 are shown and loaded; with 100, only
		// tiles 0 to 4 are used. Tiles beyond count are left as they are.
		lastHundred = pictureManager.getLatestImagePaths(100);
		lastPosition = -1;
		if(lastHundred.size() > 0) {
			int count;
			if(lastHundred.size() < 5) {
				count = lastHundred.size();
			} else {
				count = 5;
			}
			for(int i=0; i<count; i++) {
				layoutList.get(i).setVisibility(View.VISIBLE);
				imageLoader.loadImage(lastHundred.get(i), imageList.get(i), mWidth, mHeight);
				// Re-marks tiles whose path is still in chooseList; lastPosition ends on the
				// highest such index.
				boolean chosen = chooseList.contains(lastHundred.get(i));
				checkList.get(i).setVisibility(chosen ? View.VISIBLE : View.GONE);
				if(chosen) {
					imageList.get(i).setColorFilter(Color.parseColor("#77000000"));
					lastPosition = i;
				} else {
					imageList.get(i).setColorFilter(null);
				}
				// A fresh listener per pass binds index i to the path at i in the list just
				// loaded.
				imageList.get(i).setOnClickListener(new ChooseListener(i));
			}
		}
		
		// 获取路径信息
		itemList = new ArrayList<PhotoAlbumLVItem>();
		// The first album row is the recent-photos entry, with its count and the newest path as
		// cover, or null when there are none; ListLinearLayout treats position 0 as this entry.
		itemList.add(new PhotoAlbumLVItem("最近照片", lastHundred.size(), lastHundred.size() > 0 ? lastHundred.get(0) : null));
		itemList.addAll(pictureManager.getImagePathsByContentProvider());
		
		PhotoAlbumLVAdapter adapter = new PhotoAlbumLVAdapter(this, itemList, ScreenUtils.getScreenW());
		cpPathLayout.bindLinearLayout(adapter);

	}
	
	/**
	 * Captures the path when built, so a click always toggles the picture shown when init last
	 * ran.
	 */
	class ChooseListener implements View.OnClickListener {
		
		private int i;
		private String path;
		public ChooseListener(int i) {  // 获取按下是第几张图片
			this.i = i;
			path = lastHundred.get(i);
		}

		@Override
		public void onClick(View v) {
			// A second click on a chosen tile deselects it in every mode.
			if(chooseList.contains(path)) {
				chooseList.remove(path);
				checkList.get(i).setVisibility(View.GONE);
				imageList.get(i).setColorFilter(null);
			} else {
				if(CHOOSE_PIC_BY == 2) {  // 制作头像
					// Single choice: the new path goes to the front and the old one at index 1 is
					// dropped. With chooseList [a], clicking b gives [b, a] and then [b], and a's
					// tile is cleared through lastPosition.
					chooseList.add(0, path);
					checkList.get(i).setVisibility(View.VISIBLE);
					imageList.get(i).setColorFilter(Color.parseColor("#77000000"));
					if(chooseList.size() > 1) {
						chooseList.remove(1);
						if(lastPosition >= 0) {
							checkList.get(lastPosition).setVisibility(View.GONE);
							imageList.get(lastPosition).setColorFilter(null);
						}
					}
					lastPosition = i;
					Intent intent = new Intent();
					intent.setClass(ChoosePicActivity.this, CropImageActivity.class);
					intent.putExtra("picture_list", (Serializable)chooseList);
					// Returns before setPreviewSize, so the button counts are not changed in this
					// mode.
					startActivity(intent);
					return;
				}
				if(CHOOSE_PIC_BY == 3) {  // 注册界面选择图片
					chooseList.add(0, path);
					checkList.get(i).setVisibility(View.VISIBLE);
					imageList.get(i).setColorFilter(Color.parseColor("#77000000"));
					if(chooseList.size() > 1) {
						chooseList.remove(1);
						if(lastPosition >= 0) {
							checkList.get(lastPosition).setVisibility(View.GONE);
							imageList.get(lastPosition).setColorFilter(null);
						}
					}
					lastPosition = i;
					Intent intent = new Intent();
					intent.setClass(ChoosePicActivity.this, CropImageActivity.class);
					intent.putExtra("picture_list", (Serializable)chooseList);
					startActivity(intent);
					return;
				}
				// pathsList1 holds pictures already attached to the post: with 6 there and 3
				// chosen here, 6 + 3 = 9, so the click is refused with a toast.
				if(CHOOSE_PIC_BY == 1 && WriteWordActivity.pathsList1.size()+ chooseList.size() == 9) { // 说说写一行字
					UIHelper.ToastMessage(ChoosePicActivity.this, "说说最多只能发表九张图片");
					return;
				}
				// Modes 0 and 1 append, keeping click order.
				chooseList.add(path);
				checkList.get(i).setVisibility(View.VISIBLE);
				imageList.get(i).setColorFilter(Color.parseColor("#77000000"));
			}
			setPreviewSize();
		}
		
	}
	
	//为预览按钮添加数字
	public void setPreviewSize() {
		// Both buttons show the selection count, or plain labels when nothing is chosen.
		int size = chooseList.size();
		if(size > 0) {
			previewText.setText("预览（"+ size+ "）");
			cpConfirm.setText("确定（" + size +"）");
		} else {
			previewText.setText("预览");
			cpConfirm.setText("确定");
		}
	}
	
	private View.OnClickListener listener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.cp_layout_back:
				finish();
				break;
			case R.id.cp_take_picture:  // 拍照
				// The camera writes into a "norvenex" folder on external storage. The
				// millisecond timestamp gives each capture its own file name.
				File f1 = new File(Environment.getExternalStorageDirectory(), "norvenex");
				if(!f1.exists()) {
					f1.mkdir();
				}
				String filename = System.currentTimeMillis() + ".jpg";
				File outputImage = new File(f1, filename);
				// Stored before launching the camera, since the camera result does not bring the
				// path back.
				takePicPath = outputImage.getAbsolutePath();
				Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent1.putExtra("orientation", 0);
				intent1.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outputImage));
				// Request code 1 matches the case handled in onActivityResult.
				startActivityForResult(intent1, 1);
				break;
			case R.id.cp_preview:
				if(chooseList.size() > 0) {
					Intent intent = new Intent();
					intent.setClass(ChoosePicActivity.this, PicturePreviewActivity.class);
					intent.putExtra("picture_list", (Serializable)chooseList);
					startActivity(intent);
				} else {
					UIHelper.ToastMessage(ChoosePicActivity.this, "请至少选择一张照片");
				}
				break;
			case R.id.cp_confirm:
				 // 将选中的图片返回前面的界面
				if(chooseList.size() > 0) {
					Intent intent = new Intent();
					switch (CHOOSE_PIC_BY) {
					case 0:   // IM功能
						IMDetailActivity.setImagePathList(chooseList);
						intent.setClass(ChoosePicActivity.this, IMDetailActivity.class);
						startActivity(intent);
						finish();
						break;
					case 1:  //  说说写一行字
						WriteWordActivity.setImagePathList(chooseList);
						intent.setClass(ChoosePicActivity.this, WriteWordActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
						finish();
						break;
					case 2:     // 制作用户头像
						intent.setClass(ChoosePicActivity.this, CropImageActivity.class);
						// 发送被选取图片集合
						intent.putExtra("picture_list", (Serializable)chooseList);
						startActivity(intent);
						break;
					case 3:   // 注册页面
						intent.setClass(ChoosePicActivity.this, CropImageActivity.class);
						intent.putExtra("picture_list", (Serializable)chooseList);
						startActivity(intent);
						break;
					}	
				} else {
					UIHelper.ToastMessage(ChoosePicActivity.this, "请至少选择一张照片");
				}
				
				break;

			default:
				break;
			}
		}
		
	};
	
	@Override
	protected void onActivityResult(int requestCode , int resultCode, Intent data) {
		// A cancelled or failed capture returns another code and is ignored.
		if(resultCode == RESULT_OK) {
			switch(requestCode)
			{
			case 1:{
				// This local list hides the field, so the new photo goes to preview on its own and
				// is not added to the current selection.
				List<String> chooseList = new LinkedList<String>();
				if(takePicPath != null) {  // 将这张图片添加到预览的集合中
					chooseList.add(takePicPath);
				}
				Intent intent = new Intent();
				intent.setClass(this, PicturePreviewActivity.class);
				intent.putExtra("picture_list", (Serializable)chooseList);
				startActivity(intent);
				//发送广播通知图库更新照片
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, 
						Uri.parse("file://"+takePicPath)));
			}
			}
		}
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
	 * Encodes at JPEG quality 100, then re-encodes with quality dropping by 10 (100, 90, ... 0)
	 * until the result is at most 100 KB or quality falls below 0. Sizes use integer division, so
	 * 102,399 bytes counts as 100 KB and stops the loop. The last bytes written are decoded back
	 * into a new Bitmap.
	 */
	public Bitmap compressImage(Bitmap image){
		ByteArrayOutputStream baos = new ByteArrayOutputStream();  
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);  
        int options = 100;  
        Log.v("BitmapUtil", "图片大小》》》》" + (baos.toByteArray().length / 1024));  
        while ( (baos.toByteArray().length / 1024) > 100 && options >= 0) { // 循环判断如果压缩后图片是否大于100kb,大于继续压缩         
            baos.reset();// 重置baos即清空baos  
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
            options -= 10;// 每次都减少10  
        }  
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中  
        Log.v("BitmapUtil", "压缩后的图片大小》》》》" + (baos.toByteArray().length / 1024));  
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
		return bitmap;
	}
}
