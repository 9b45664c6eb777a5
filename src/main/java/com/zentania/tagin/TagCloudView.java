/*
 * Shows tags as TextViews placed on a rotating sphere computed by TagCloud. The constructor
 * creates one TextView and one LayoutParams per tag and stores each list index in its tag with
 * setParamNo, which lets changPosition find the matching view. A Timer posts message 1 every 30 ms
 * to a handler bound to the constructing thread's looper; the handler rotates the sphere along
 * cutx/cuty unless a finger is down. Dragging rotates by the finger's offset from the centre, and
 * releasing stores the drag vector as the new spin direction. The timer is cancelled on detach and
 * recreated on attach.
 */
package com.zentania.tagin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint({ "ViewConstructor", "HandlerLeak" })
public class TagCloudView extends RelativeLayout {
	private float centerX;
	private float centerY;
	private float radius;
	private Context mContext;
	private TagCloud mTagCloud;
	private List<TextView> mTextView;
	private List<LayoutParams> mParams;
	// Extra damping applied only to rotation driven by finger movement.
	private final float TOUCH_SCALE_FACTOR = .8f;
	// 15% of the smaller half-dimension, subtracted from every left margin; for a 600x400 view
	// this gives centerX 300, centerY 200, radius 190 and shiftLeft 30.
	private int shiftLeft;
	private TagClickSetting tagClickSet;
	RelativeLayout navigation_bar;
	
	/**
	 * 设定点击标签之后要去进行的操作
	 */
	public interface TagClickSetting{
		void tagClick(String url);
	}
	
	/**
	 * 设定点击标签之后的操作,该方法载入调用者定义的方法
	 * @param tagSetting 调用者定义的点击标签之后的执行方法
	 */
	public void setTagClickSetting(TagClickSetting tagSetting){
		tagClickSet = tagSetting;
	}

	// Rotation angles handed to TagCloud on each step.
	private float mAngleX;
	private float mAngleY;
	float dowx=0;
	float dowy=0;
	// A non-zero starting direction, so the cloud spins before any touch.
	float cutx = 100;
	float cuty = 100;
	// True while a finger is down or moving; it stops the timer ticks from rotating the cloud.
	boolean flag = false;
	private float tspeed;
	private Timer timer;
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(flag==false){
				// With cutx = cuty = 100, radius 190 and tspeed 0.3, each tick gives mAngleX ≈
				// 100/190·0.3·0.8 ≈ 0.126 and mAngleY ≈ -0.126.
				mAngleX = (cuty / radius) * tspeed * 0.8f;
				mAngleY = -cutx / radius * tspeed * 0.8f;
				changPosition();
			}
		};
	};


	TextView mTextView1;

	public TagCloudView(Context context, int viewWidth, int viewHeight, List<Tag> tags){
		// Defaults: text size 6 to 10 and scroll speed 0.3.
		this(context, viewWidth, viewHeight, tags, 6, 10 , 0.3f);
	}

	/**
	 * 配置标签云,并且进行初始化
	 * @param context Context
	 * @param viewWidth   View的宽度,像素值
	 * @param viewHeight  View的长度,像素值
	 * @param tags	每个标签的相关内容,在Tag类中
	 * @param textSizeMin	字体的最小值,实际字体大小会在所有字体中实现线性化
	 * @param textSizeMax	字体的最大值,实际字体大小会在所有字体中实现线性化
	 * @param scrollSpeed	标签移动速度
	 */
	public TagCloudView(Context context, int viewWidth, int viewHeight, List<Tag> tags, int textSizeMin, int textSizeMax, float scrollSpeed) {
		super(context);
		mContext=context;
		tspeed = scrollSpeed;
		// Integer division happens before widening, so an odd width of 601 gives centerX 300.
		centerX = viewWidth / 2;
		centerY = viewHeight / 2;
		// 95% of the smaller half-dimension keeps the sphere inside both axes.
		radius = Math.min(centerX * .95f, centerY * .95f);
		shiftLeft = (int) Math.min(centerX * .15f, centerY * .15f);
		// The tag cloud to store the tags, start rotation, and create the tag cloud at the start

		mTagCloud = new TagCloud(tags, (int)radius, textSizeMin, textSizeMax);

		// Both colours are opaque white in 0..1 RGBA.
		mTagCloud.setTagColor1(new float[] { 1, 1, 1, 1 });
		mTagCloud.setTagColor2(new float[] { 1, 1, 1, 1 }); 

		mTagCloud.setRadius((int) radius);
		mTagCloud.create(true);
		mTagCloud.setAngleY(mAngleY);
		mTagCloud.update();
		mTextView = new ArrayList<TextView>();
		mParams=new ArrayList<LayoutParams>();

		//define every tag control to show the tag;
		Iterator iterator = mTagCloud.iterator();
		int i=0;
		while (iterator.hasNext()) {
			Tag tempTag = (Tag) iterator.next();
			// Links each tag to its index in mTextView and mParams for later updates.
			tempTag.setParamNo(i);
			mTextView.add(new TextView(mContext));
			mTextView.get(i).setText(tempTag.getText());
			mParams.add(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			mParams.get(i).addRule(ALIGN_PARENT_LEFT);
			mParams.get(i).addRule(ALIGN_PARENT_TOP);
			//define every tag location
			mParams.get(i).setMargins((int) (centerX - shiftLeft + tempTag.getLoc2DX()), (int) (centerY + tempTag.getLoc2DY()), 0, 0); //Spacing from top or from left
			mTextView.get(i).setLayoutParams(mParams.get(i));
			mTextView.get(i).setSingleLine(true);

			// Show the colored, sized tag
			int color=Color.argb((int)(tempTag.getAlpha()*255), (int)(tempTag.getColorR()*255), (int)(tempTag.getColorG()*255), (int)(tempTag.getColorB()*255)); 
			mTextView.get(i).setTextColor(color);
			// Base size times the depth scale, truncated to an int.
			mTextView.get(i).setTextSize((int) (tempTag.getTextSize() * tempTag.getScale()));
			addView(mTextView.get(i));
			// The listener captures this tag's url.
			mTextView.get(i).setOnClickListener(OnTagClickListener(tempTag.getUrl()));
			mTextView.get(i).setTag(i);
			i++;
		}

		timer = new Timer();
		TimerTask task = new TimerTask() {
			public void run() {
				handler.sendEmptyMessage(1);
			}
		};
		// Starts at once and repeats every 30 ms.
		timer.schedule(task, 0, 30);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The constructor already started a timer, so a new one is created only after a detach has
		// set it to null.
		if (timer == null) {
			timer = new Timer();
			timer.schedule(new TimerTask() {
				public void run() {
					handler.sendEmptyMessage(1);
				}
			}, 0, 30);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		// Drops ticks already queued, so none run after detach.
		handler.removeMessages(1);
	}
	@Override 
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
	}
	/**
	 * 处理手指的触屏动作
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float upx;
		float upy;
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				flag = true;
				dowx = event.getX();
				dowy = event.getY();
				jzx = dowx;
				jzy = dowy;
				break;
			case MotionEvent.ACTION_UP:{
				flag = false;
				upx = event.getX();
				upy = event.getY();
				// On release, the vector from the down point to the up point becomes the spin
				// direction for later ticks; a 50 px drag to the right gives cutx 50 and a
				// negative mAngleY.
				cutx = upx - dowx;
				cuty = upy - dowy;
				break;
			}
			case MotionEvent.ACTION_MOVE:{
				flag = true;
				upx = event.getX();
				upy = event.getY();

				// While moving, rotation follows the finger's offset from the view centre rather
				// than from the down point, scaled by 5.
				cutx = upx - centerX;
				cuty = upy - centerY;
				mAngleX = (cuty / radius) * 5 * tspeed * TOUCH_SCALE_FACTOR;
				mAngleY = -cutx / radius * 5 * tspeed * TOUCH_SCALE_FACTOR;
				Log.d("asker", "收拾滑动"+mAngleX+"-------"+mAngleY);
				changPosition();

				// jzx and jzy advance only after the finger moves more than 25 px on that axis.
				if(Math.abs(upx-jzx)>25){
					jzx = upx;
				}
				if(Math.abs(upy-jzy)>25){
					jzy = upy;
				}
			}
			break;
			default:
				break;
		}
		// Every touch event is consumed.
		return true;
	}
	float jzx=0;
	float jzy=0;
	private void changPosition(){
		mTagCloud.setAngleX(mAngleX);
		mTagCloud.setAngleY(mAngleY);
		mTagCloud.update();

		Iterator iterator = mTagCloud.iterator();
		while (iterator.hasNext()) {
			Tag tempTag = (Tag) iterator.next();
			// The tag's stored index picks the view; its LayoutParams object is updated in place.
			mParams.get(tempTag.getParamNo()).setMargins((int) (centerX - shiftLeft + tempTag.getLoc2DX()), (int) (centerY + tempTag.getLoc2DY()), 0, 0);
			mTextView.get(tempTag.getParamNo()).setTextSize((int) (tempTag.getTextSize() * tempTag.getScale()));

			// Show the colored, sized tag
			int color=Color.argb((int)(tempTag.getAlpha()*255), (int)(tempTag.getColorR()*255), (int)(tempTag.getColorG()*255), (int)(tempTag.getColorB()*255)); 
			mTextView.get(tempTag.getParamNo()).setTextColor(color);
			// Called for each tag in iteration order, so the last tag iterated ends up drawn on
			// top.
			mTextView.get(tempTag.getParamNo()).bringToFront();
		}
	}
	
	/**
	 * 设定OnClickListener
	 * @param str URL 
	 */
	OnClickListener OnTagClickListener(final String str){
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				// setTagClickSetting must have been called before any tag is clicked.
				tagClickSet.tagClick(str);
			}
		};
	}
}
