/*
 * Binds a chat conversation to a ListView, one row per MyIMMessage, in reverse order of the
 * backing list. getView inflates one layout that holds both an incoming half (ll1) and an outgoing
 * half (ll2), shows the half that matches message.type, then picks a text, image, voice or gift
 * card view from contentType and a marker prefix in the content. A time header appears on the
 * first row and after gaps of more than three minutes. Rows also wire taps that open profile, web,
 * lottery and image viewer screens, and long presses that offer copy or resend through the
 * ReSendListener set by setReSendListener.
 */
package com.norvenex.zhongchou.xgtalk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrodex.bean.BaseEntity;
import com.dranenor.zhongchou.picturechoose.MyImageLoader;
import com.norvenex.zhongchou.GuestUserDetailActivity;
import com.norvenex.zhongchou.HomeWebActivity;
import com.norvenex.zhongchou.ImageZSActivity;
import com.norvenex.zhongchou.MyApplication;
import com.norvenex.zhongchou.R;
import com.norvenex.zhongchou.WebViewActivity;
import com.norvenex.zhongchou.entity.Result;
import com.norvenex.zhongchou.entity.URLs;
import com.norvenex.zhongchou.lazylist.ImageLoader;
import com.norvenex.zhongchou.utils.DensityUtil;
import com.norvenex.zhongchou.utils.LruCacheUtils;
import com.norvenex.zhongchou.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.ocpsoft.prettytime.PrettyTime;

public class IMDetailAdapter extends BaseAdapter {
	private Context mContext;
	private List<MyIMMessage> list;
	private ImageLoader loader;
	private ClipboardManager clip;
	private int screenWidth;
	/**
	 * Static and shared by all adapters; millisecsToDateString uses it for relative times within
	 * the last day.
	 */
	private static PrettyTime prettyTime=new PrettyTime();
	
	/**
	 * Must be set through setReSendListener before a user picks resend in showDialog, because that
	 * choice calls reSend on it directly.
	 */
	private ReSendListener listener;
	private MyDBAdapter db;

	private String userId;
	private MyImageLoader mMyImageLoader;
	private MyHashMap map=new MyHashMap();
	/**
	 * Shared application cache; within this class only BitmapTask reads it and writes to it, keyed
	 * by file path.
	 */
	LruCacheUtils memoryCache = MyApplication.getMemoryCache();
	
	private Activity activity;

	/**
	 * The context is cast to Activity, so this adapter must be built with an Activity.
	 * displayWidth caps the width of text bubbles in getView.
	 */
	public IMDetailAdapter(Context context, String userId,
			List<MyIMMessage> list, int displayWidth) {
		this.mContext = context;
		mMyImageLoader = MyImageLoader
				.getInstance(3, MyImageLoader.Type.LIFO);
		loader = new ImageLoader(mContext);
		db = MyDBAdapter.getInstance(mContext);
		this.list = list;
		this.userId = userId;
		this.screenWidth = displayWidth;
		this.activity = (Activity) context;
		clip = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
	}

	/**
	 * 刷新数据
	 * 
	 * @param list
	 */
	public void refresh(List<MyIMMessage> list) {
		// Keeps the caller's list reference rather than a copy, so later changes to that list
		// appear at the next redraw.
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so getView is never asked for an item.
		return list == null ? 0 : list.size();
	}

	@Override
	public MyIMMessage getItem(int position) {
		// Position is mirrored: with 5 messages, position 0 reads index 4 and position 4 reads
		// index 0, so the list's last element is the top row.
		return list.get(list.size() - 1 - position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so the adapter offers no per-message ids.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final MyIMMessage imDetailInfo = getItem(position);

		int role = imDetailInfo.message.type;
		// The holder made here is replaced in both branches below: freshly filled when inflating,
		// or taken from the recycled view's tag.
		DetailHolder detailHolder = new DetailHolder();
		if (convertView == null) {
			detailHolder = new DetailHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.msg_from_item, null);
			detailHolder.ll1 = (RelativeLayout) convertView
					.findViewById(R.id.ll1);
			detailHolder.ll2 = (RelativeLayout) convertView
					.findViewById(R.id.ll2);
			detailHolder.iconImg1 = (ImageView) convertView
					.findViewById(R.id.pho1);
			detailHolder.iconImg2 = (ImageView) convertView
					.findViewById(R.id.pho2);
			detailHolder.to_pic1 = (ImageView) convertView
					.findViewById(R.id.to_pic1);
			detailHolder.to_pic2 = (ImageView) convertView
					.findViewById(R.id.to_pic2);
			detailHolder.contentTv1 = (TextView) convertView
					.findViewById(R.id.qcontent1);
			detailHolder.contentTv2 = (TextView) convertView
					.findViewById(R.id.qcontent2);
			detailHolder.timeTv = (TextView) convertView
					.findViewById(R.id.sendTimeView);
			// gray1 and contentTv1 point at the same view (qcontent1); gray2 and contentTv2 share
			// qcontent2. The code below works through gray1/gray2.
			detailHolder.gray1 = (TextView) convertView
					.findViewById(R.id.qcontent1);
			detailHolder.gray2 = (TextView) convertView
					.findViewById(R.id.qcontent2);
			detailHolder.pro_layout1 = (FrameLayout) convertView
					.findViewById(R.id.pro_layout1);
			detailHolder.pro_layout2 = (FrameLayout) convertView
					.findViewById(R.id.pro_layout2);
			detailHolder.fl1 = (FrameLayout) convertView
					.findViewById(R.id.fl1);
			detailHolder.fl2 = (FrameLayout) convertView
					.findViewById(R.id.fl2);
			detailHolder.to_progressBar1 = (ProgressBar) convertView
					.findViewById(R.id.to_progressBar1);
			detailHolder.to_progressBar2 = (ProgressBar) convertView
					.findViewById(R.id.to_progressBar2);
			detailHolder.from_user = (TextView) convertView
					.findViewById(R.id.from_user);
			detailHolder.isSuccsessText = (TextView) convertView
					.findViewById(R.id.is_succsess_text2);
			detailHolder.pb2 = (ProgressBar) convertView
					.findViewById(R.id.progressBar_load2);
			detailHolder.send_voice_layout = (RelativeLayout) convertView
					.findViewById(R.id.send_voice_layout);
			detailHolder.receiver_voice_layout = (RelativeLayout) convertView
					.findViewById(R.id.receiver_voice_layout);
			detailHolder.iv_voice1 = (ImageView) convertView
					.findViewById(R.id.iv_voice1);
			detailHolder.iv_voice2 = (ImageView) convertView
					.findViewById(R.id.iv_voice2);
			detailHolder.iv_unread_voice1 = (ImageView) convertView
					.findViewById(R.id.iv_unread_voice1);
			detailHolder.msg_status2 = (ImageView) convertView
					.findViewById(R.id.msg_status2);
			detailHolder.tv_length1 = (TextView) convertView
					.findViewById(R.id.tv_length1);
			detailHolder.tv_length2 = (TextView) convertView
					.findViewById(R.id.tv_length2);
			detailHolder.pb_sending1 = (ProgressBar) convertView
					.findViewById(R.id.pb_sending1);
			detailHolder.pb_sending2 = (ProgressBar) convertView
					.findViewById(R.id.pb_sending2);
			detailHolder.voiceLayout1 = (FrameLayout) convertView
					.findViewById(R.id.voice_layout1);
			detailHolder.voiceLayout2 = (FrameLayout) convertView
					.findViewById(R.id.voice_layout2);
			
			detailHolder.sendGiftLayout1 = (RelativeLayout) convertView.findViewById(R.id.msg_send_gift_layout1);
			detailHolder.sendGiftLayout2 = (RelativeLayout) convertView.findViewById(R.id.msg_send_gift_layout2);
			detailHolder.sendGiftImg1 = (ImageView) convertView.findViewById(R.id.msg_send_gift_img1);
			detailHolder.sendGiftImg2 = (ImageView) convertView.findViewById(R.id.msg_send_gift_img2);
			detailHolder.sendGiftTitle1 = (TextView) convertView.findViewById(R.id.msg_send_gift_title1);
			detailHolder.sendGiftTitle2 = (TextView) convertView.findViewById(R.id.msg_send_gift_title2);
			detailHolder.sendGiftmsg1 = (TextView) convertView.findViewById(R.id.msg_send_gift_msg1);
			detailHolder.sendGiftmsg2 = (TextView) convertView.findViewById(R.id.msg_send_gift_msg2);
			
			// Stored so a recycled convertView skips every findViewById call on later binds.
			convertView.setTag(detailHolder);
		} else {
			detailHolder = (DetailHolder) convertView.getTag();
		}
		int size = DensityUtil.dip2px(mContext, 40);

		// Type 0 is a received message and 1 a sent one; any other type changes neither half's
		// visibility and leaves them as the recycled row had them.
		switch (role) {
		// 收消息
		case 0: {
			detailHolder.ll2.setVisibility(View.GONE);
			detailHolder.ll1.setVisibility(View.VISIBLE);
			
			String imgUrl = URLs.IMG_TOUXIANG
					+ StringUtils.getUserPhotoAddress(imDetailInfo.message.fromUser);
			loader.DisplayImage(imgUrl, detailHolder.iconImg1,
					40, 40, false);

			// Opens the profile of the adapter's conversation userId, not the message's fromUser.
			detailHolder.iconImg1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent in = new Intent();
					in.setClass(mContext, GuestUserDetailActivity.class);
					in.putExtra("userid", userId);
					mContext.startActivity(in);
				}
			});
			// Caps the bubble at 65% of the display width, e.g. 1080 px wide gives 1080 * 13 / 20
			// = 702 px.
			detailHolder.gray1.setMaxWidth(screenWidth * 13 / 20);
			
			// Gift messages carry a marker prefix followed by a serialized payload; the prefix is
			// stripped and the rest parsed into SendGiftResult. The card is filled and made
			// clickable only when data parsed.
			if(imDetailInfo.message.content.startsWith("NORVENEX*#*#:SEND_GIFT")){
				detailHolder.sendGiftLayout1.setVisibility(View.VISIBLE);
				detailHolder.gray1.setVisibility(View.GONE);
				String str = imDetailInfo.message.content.replace("NORVENEX*#*#:SEND_GIFT", "");
				final SendGiftResult result = SendGiftResult.parseToT(str, SendGiftResult.class);
				if(result.data!=null){
					detailHolder.sendGiftTitle1.setText("您收到好友送出的一个抽奖");
					detailHolder.sendGiftmsg1.setText(result.data.title+"");
					loader.DisplayImage(URLs.HOST+result.data.thumb, detailHolder.sendGiftImg1, 70, 70, false);
					detailHolder.sendGiftLayout1.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent cjIntent = new Intent(mContext,HomeWebActivity.class);
							cjIntent.putExtra("web_load_title", "抽奖");
							cjIntent.putExtra("web_load_url", result.data.url);
							mContext.startActivity(cjIntent);
						}
					});
						
				}
				
			}else{
				detailHolder.sendGiftLayout1.setVisibility(View.GONE);
				detailHolder.gray1.setVisibility(View.VISIBLE);
			}
			
			// Both branches set colour, underline and click handler, because a recycled row may
			// still carry a link style from an earlier message.
			if(isURL(imDetailInfo.message.content)){
				detailHolder.gray1.setTextColor(Color.parseColor("#009ee8"));
				// setFlags replaces all paint flags with only the underline flag, which is why
				// anti-aliasing is switched back on just after.
				detailHolder.gray1.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
				detailHolder.gray1.getPaint().setAntiAlias(true);
				detailHolder.pro_layout1.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String content =decodeUrl(imDetailInfo.message.content);						
						Intent intent = new Intent(mContext,
								WebViewActivity.class);
						intent.putExtra("tag", 11);
						intent.putExtra("title", "浏览");
						intent.putExtra("url", Uri.decode(content));
						mContext.startActivity(intent);
					}
				});
			}
			else{
				detailHolder.gray1.setTextColor(Color.parseColor("#484848"));
				detailHolder.gray1.getPaint().setUnderlineText(false);
				detailHolder.gray1.getPaint().setAntiAlias(true);
				// Dropping the listener keeps a recycled row from opening a link that belonged to
				// a previous message.
				detailHolder.pro_layout1.setOnClickListener(null);
			}
			detailHolder.gray1.setText(imDetailInfo.message.content);
			detailHolder.pro_layout1.setTag(imDetailInfo);
			detailHolder.pro_layout1.setClickable(true);

			// msgType 1 shows the sender's name label above the bubble.
			if (imDetailInfo.message.msgType == 1) {
				if (detailHolder.from_user.getVisibility() == View.GONE) {
					detailHolder.from_user.setVisibility(View.VISIBLE);
				}
				detailHolder.from_user.setText(imDetailInfo.message.fromUser);
			}
			// Image message: shows the image frame, hides the text and voice views, clears the
			// text and loads the small image URL at 220 x 220.
			if (imDetailInfo.message.contentType == 1) {
				if (detailHolder.to_pic1.getVisibility() == View.GONE) {
					detailHolder.to_pic1.setVisibility(View.VISIBLE);
				}
				if (detailHolder.fl1.getVisibility() == View.GONE
						) {
					detailHolder.fl1.setVisibility(View.VISIBLE);
				}
				detailHolder.receiver_voice_layout.setVisibility(View.GONE);
				detailHolder.pro_layout1.setVisibility(View.GONE);
				detailHolder.gray1.setText("");
				final String u = imDetailInfo.smallImageUrl;
				loader.DisplayImage(u, detailHolder.to_pic1,
						 220, 220, true);

			} else if (imDetailInfo.message.contentType == 2) {
				detailHolder.fl1.setVisibility(View.GONE);
				detailHolder.pro_layout1.setVisibility(View.GONE);
				detailHolder.receiver_voice_layout.setVisibility(View.VISIBLE);
				detailHolder.tv_length1.setText(imDetailInfo.voiceTime + "\"");
				detailHolder.voiceLayout1
						.setOnClickListener(new VoicePlayClickListener(
								imDetailInfo, detailHolder.iv_voice1,
								detailHolder.iv_unread_voice1, this, activity));
				ImageDownloader.getInstance(mContext).download(mContext, imDetailInfo.voiceRemotePath, new RequestListener() {

					@Override
					public void onResult(int isSuccess, Object data) {
					}
				});
			} else {
				// Plain text: only the text bubble is shown.
				detailHolder.fl1.setVisibility(View.GONE);
				detailHolder.receiver_voice_layout.setVisibility(View.GONE);
				detailHolder.pro_layout1.setVisibility(View.VISIBLE);
			}
			
			break;
		}
		// 发消息
		case 1: {
			detailHolder.ll1.setVisibility(View.GONE);
			detailHolder.ll2.setVisibility(View.VISIBLE);
			detailHolder.gray2.setMaxWidth(screenWidth * 13 / 20);
			String imgUrl = URLs.IMG_TOUXIANG
					+ StringUtils.getUserPhotoAddress(MyApplication.userId);
			loader.DisplayImage(imgUrl, detailHolder.iconImg2,
					40, 40, false);

			// isSuccessed 0 means sent, 1 failed and -1 still sending; only -1 shows the spinner.
			int flag = imDetailInfo.isSuccessed;
			if (flag == 0) {
				detailHolder.pb2.setVisibility(View.GONE);
				detailHolder.isSuccsessText.setVisibility(View.VISIBLE);
				// getItem(position) is the same message as imDetailInfo. The database read and
				// delivered times for this message and conversation decide the label.
				long outTime = db.getOutTimeById(getItem(position).myId,
						userId);
				long inTime = db.getInTimeById(getItem(position).myId,
						userId);
				// Read when the in time is later than the out time, or the out time is later than
				// the message's utime. E.g. outTime 1000 and utime 900 gives read; outTime 800
				// with inTime 700 gives delivered.
				if (inTime > outTime) {
					detailHolder.isSuccsessText.setText("已读");
				} else if (outTime > imDetailInfo.message.utime) {
					detailHolder.isSuccsessText.setText("已读");
				} else {
					detailHolder.isSuccsessText.setText("已送达");
				}
			} else if (flag == 1) {
				detailHolder.pb2.setVisibility(View.GONE);
				detailHolder.isSuccsessText.setVisibility(View.VISIBLE);
				detailHolder.isSuccsessText.setText("发送失败");

			} else if (flag == -1) {
				detailHolder.isSuccsessText.setVisibility(View.GONE);
				detailHolder.pb2.setVisibility(View.VISIBLE);
			}
			
			// Same gift card path as for received messages, with the wording for a gift the user
			// sent.
			if(imDetailInfo.message.content.startsWith("NORVENEX*#*#:SEND_GIFT")){
				detailHolder.sendGiftLayout2.setVisibility(View.VISIBLE);
				detailHolder.gray2.setVisibility(View.GONE);
				String str = imDetailInfo.message.content.replace("NORVENEX*#*#:SEND_GIFT", "");
				final SendGiftResult result = SendGiftResult.parseToT(str, SendGiftResult.class);
				if(result.data!=null){
					detailHolder.sendGiftTitle2.setText("您送给好友一个抽奖");
					detailHolder.sendGiftmsg2.setText(result.data.title+"");
					loader.DisplayImage(URLs.HOST+result.data.thumb, detailHolder.sendGiftImg2, 70, 70, false);
					detailHolder.sendGiftLayout2.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent cjIntent = new Intent(mContext,HomeWebActivity.class);
							cjIntent.putExtra("web_load_title", "抽奖");
							cjIntent.putExtra("web_load_url", result.data.url);
							mContext.startActivity(cjIntent);
						}
					});
						
				}
				
			}else{
				detailHolder.sendGiftLayout2.setVisibility(View.GONE);
				detailHolder.gray2.setVisibility(View.VISIBLE);
			}
			if(isURL(imDetailInfo.message.content) ){
				// Sent links use gray text instead of the blue used on received bubbles.
				detailHolder.gray2.setTextColor(Color.parseColor("#8A8A8A"));
				detailHolder.gray2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
				detailHolder.gray2.getPaint().setAntiAlias(true);
				detailHolder.pro_layout2.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						 String content=decodeUrl(imDetailInfo.message.content.trim());
						Intent intent = new Intent(mContext,
								WebViewActivity.class);
						intent.putExtra("tag", 11);
						intent.putExtra("title", "浏览");
						intent.putExtra("url", Uri.decode(content));
						mContext.startActivity(intent);
					}
				});
			}else{
				detailHolder.gray2.getPaint().setUnderlineText(false);
				detailHolder.gray2.getPaint().setAntiAlias(true);
				detailHolder.gray2.setTextColor(Color.parseColor("#484848"));
				detailHolder.pro_layout2.setOnClickListener(null);
			}

			detailHolder.gray2.setText(imDetailInfo.message.content);
			detailHolder.pro_layout2.setTag(imDetailInfo);
			detailHolder.pro_layout2.setClickable(true);

			if (imDetailInfo.message.contentType == 1) {
				if (detailHolder.to_pic2.getVisibility() == View.GONE) {
					detailHolder.to_pic2.setVisibility(View.VISIBLE);
				}
				if (detailHolder.fl2.getVisibility() == View.GONE
						) {
					detailHolder.fl2.setVisibility(View.VISIBLE);
				}
				detailHolder.pro_layout2.setVisibility(View.GONE);
				detailHolder.send_voice_layout.setVisibility(View.GONE);
				detailHolder.gray2.setText("");
				// Sent images load from localImageUrl, while received ones use smallImageUrl.
				String u = imDetailInfo.localImageUrl;
				loader.DisplayImage(u, detailHolder.to_pic2,
						220, 220, true);

			} else if (imDetailInfo.message.contentType == 2) {
				detailHolder.fl2.setVisibility(View.GONE);
				detailHolder.pro_layout2.setVisibility(View.GONE);
				detailHolder.send_voice_layout.setVisibility(View.VISIBLE);
				detailHolder.tv_length2.setText(imDetailInfo.voiceTime + "\"");
				// No unread indicator is passed for the user's own voice messages.
				detailHolder.voiceLayout2
						.setOnClickListener(new VoicePlayClickListener(
								imDetailInfo, detailHolder.iv_voice2, null,
								this, activity));
			} else {
				detailHolder.fl2.setVisibility(View.GONE);
				detailHolder.send_voice_layout.setVisibility(View.GONE);
				detailHolder.pro_layout2.setVisibility(View.VISIBLE);
			}
			
			break;
		}
		default:
			break;
		}

		// Row 0 always shows its time. Later rows show it only when utime is more than 180000 ms
		// after the row above: a 179000 ms gap hides it, 181000 ms shows it.
		if(position!=0&&!haveTimeGap(getItem(position-1).message.utime, imDetailInfo.message.utime)){
			detailHolder.timeTv.setVisibility(View.GONE);
		}else{
			detailHolder.timeTv.setVisibility(View.VISIBLE);
			detailHolder.timeTv.setText(millisecsToDateString(imDetailInfo.message.utime));
		}
		// Any role other than 1, including unknown types, takes the incoming image view.
		ImageView picImg=null;
		if(role==1)
			picImg = detailHolder.to_pic2;
		else
			picImg = detailHolder.to_pic1;
		// Loads every image URL of this message's conversation from the database and opens the
		// viewer at the index of bigImageUrl. indexOf gives -1 when the URL is absent, and nothing
		// opens when the list is empty.
		picImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String url = imDetailInfo.bigImageUrl;

				ArrayList<String> imageList=db.getAllImage(getItem(
						position).myId, userId);
				if(imageList.size()>0){
					int position=imageList.indexOf(url);
					Intent in = new Intent(mContext, ImageZSActivity.class);
					in.putExtra("urls", imageList);
					in.putExtra("imgPre", URLs.HOST);
					in.putExtra("position",position );
					in.putExtra("array", true);
					mContext.startActivity(in);
				}
				
			}
		});
		// Both bubbles open the same menu. Returning false leaves the long press unconsumed.
		detailHolder.pro_layout1.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				showDialog(getItem(position));
				return false;
			}
		});
		detailHolder.pro_layout2.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				showDialog(getItem(position));
				return false;
			}
		});
		return convertView;
	}
	
	/**
	 * Text messages (contentType 0) offer copy, plus resend when isSuccessed is 1. Other content
	 * offers resend only when isSuccessed is 1.
	 */
	private void showDialog(final MyIMMessage msg){
		String[] items=null;
		if(msg.message.contentType==0){
			if(msg.isSuccessed==1)
				items=new String[]{"复制", "重新发送"};
			else
				items=new String[]{"复制"};
		}else{
			if(msg.isSuccessed==1)
				items=new String[]{ "重新发送"};
		}
		if(items.length>0){
		final String[] itemsArg=items;
		AlertDialog dialog = new AlertDialog.Builder(mContext)
				.setItems(items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Chosen by the label text, so labels here must match the strings built
						// above. The two checks are independent ifs.
						if (itemsArg[which].equals("复制")) {
							clip.setText(msg.message.content);
						}if (itemsArg[which].equals("重新发送")) {
							listener.reSend(msg);
						} 
					}
				}).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		}
	}

	/**
	 * Formats a millisecond time as 24-hour hour:minute in the device's default time zone.
	 */
	private String date(long time) {
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		Date dt = new Date(time);
		return sdf.format(dt);
	}

	public void setReSendListener(ReSendListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Implemented by the screen that owns the adapter; it receives the message the user chose to
	 * resend.
	 */
	public static interface ReSendListener {
		public void reSend(MyIMMessage msg);
	}

	/**
	 * Caches the views of one inflated row; fields ending in 1 belong to the incoming half, those
	 * ending in 2 to the outgoing half.
	 */
	public static class DetailHolder {
		public ImageView iconImg1;		
		public ImageView iconImg2;
		public RelativeLayout ll1;
		public RelativeLayout ll2;
		public TextView contentTv1;
		public TextView contentTv2;
		public TextView timeTv;
		public TextView gray1;
		public TextView gray2;
		public ImageView to_pic1, to_pic2;
		public ProgressBar to_progressBar1, to_progressBar2;
		public TextView fail1, fail2;
		public ProgressBar pb1, pb2;
		public FrameLayout pro_layout1, pro_layout2,fl1,fl2;
		public TextView from_user;
		public ImageView iv_unread_voice1;
		public ImageView msg_status2;
		public TextView tv_length1, tv_length2;
		public ImageView iv_voice1, iv_voice2;
		public ProgressBar pb_load2, pb_load1;
		public ProgressBar pb_sending1, pb_sending2;
		public RelativeLayout send_voice_layout,
				receiver_voice_layout;
		public TextView isSuccsessText;
		public FrameLayout voiceLayout1, voiceLayout2;
		
		public RelativeLayout sendGiftLayout1;
		public RelativeLayout sendGiftLayout2;
		public ImageView sendGiftImg1;
		public ImageView sendGiftImg2;
		public TextView sendGiftTitle1;
		public TextView sendGiftTitle2;
		public TextView sendGiftmsg1;
		public TextView sendGiftmsg2;
	}

	/**
	 * Decodes a local image file into a 100 x 100 thumbnail off the main thread, reusing or
	 * filling the shared memory cache keyed by the path.
	 */
	class BitmapTask extends AsyncTask<String, Void, Bitmap> {
		String url = "";
		ImageView itemView;
		Context c;

		public BitmapTask(Context c, String url, ImageView itemView) {
			this.url = url;
			this.itemView = itemView;
			this.c = c;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			try{
			Bitmap bitmap = null;
			bitmap = memoryCache.get(url);
			if (bitmap != null) {
				return bitmap;
			} else {
				try {
					bitmap = BitmapFactory.decodeFile(url);
				} catch (OutOfMemoryError e) { // 内存不够的情况。
					System.gc();
					bitmap = null;
				}
				if (bitmap != null) {
					// extractThumbnail scales and center-crops to exactly 100 x 100, so cached
					// bitmaps stay small whatever the file's size.
					bitmap = ThumbnailUtils.extractThumbnail(bitmap, 100, 100);
					memoryCache.put(url, bitmap);
					return bitmap;
				}

			}
			}catch(OutOfMemoryError e){
				System.gc();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// Any null result leads to the default icon.
			if (itemView != null && result != null)
				itemView.setImageBitmap(result);
			else
				itemView.setImageResource(R.drawable.default_icon);
		}

	}
		
		/**
		 * Heuristic link test: longer than 2 chars, not starting with a dot, with a dot that is
		 * not the last char, and no Chinese character before the first dot. E.g. "1.5" returns
		 * true, "a." returns false (too short), and a Chinese word before the dot returns false.
		 */
		private boolean isURL(String url){
			 boolean seemsUrl = false;
			 if(url.length()>2&&!url.startsWith(".")&&url.contains(".")&&url.indexOf('.')<url.length()-1){
				 String str=url.substring(0,url.indexOf('.'));
				 if(isChineseChar(str))
					 seemsUrl=false;
				 else
					 seemsUrl=true;
			 }
			 return seemsUrl;
		}
		
		/**
		 * Returns true if any char falls in the Unicode range 4E00 to 9FA5, the main block of CJK
		 * ideographs.
		 */
		public static boolean isChineseChar(String str)  
	    {  
	        boolean temp = false;  
	        Pattern p=Pattern.compile("[\u4e00-\u9fa5]");  
	        Matcher m=p.matcher(str);  
	        if(m.find())  
	            temp =  true;
	          
	        return temp;
	    }
		
		/**
		 * Strictly greater than three minutes; equal or negative gaps return false.
		 */
		public static boolean haveTimeGap(long lastTime,long time){
			int gap=180000;//3分钟自动添加时间
			return time-lastTime>gap;
		}
		
		/**
		 * Under 86400000 ms (one day) old, including future times, it gives a PrettyTime relative
		 * phrase; older times use month-day and 24-hour time.
		 */
		public static String millisecsToDateString(long timestamp){
			String s;
			if(System.currentTimeMillis()-timestamp<86400000){//一天内
				s=prettyTime.format(new Date(timestamp));
			}else{
				SimpleDateFormat format=new SimpleDateFormat("MM-dd HH:mm");
				s=format.format(new Date(timestamp));
			}
			return s;
		}
		
		public String decodeUrl(String url){
			if (!TextUtils.isEmpty(url)) {
				if (!url.startsWith("http://") && !url.startsWith("https://")) {
					return "http://" + url;
				}
			}
			return url;
		}

		
		/**
		 * Gift payload: thumb is appended to URLs.HOST for the image, title fills the card text,
		 * and url is opened in HomeWebActivity.
		 */
		class SendGiftEntity extends BaseEntity {
			public String thumb;
			public String title;
			public String url;
		}
		
		/**
		 * data stays null when the payload has no gift object; getView checks this before filling
		 * the card.
		 */
		class SendGiftResult extends Result {
			public SendGiftEntity data;
		}
}
