/*
 * ArrayAdapter that renders one row per IMMessage, showing peer name, content label, delivery
 * status, relative time, unread badge and avatar. Each bind queries MyDBAdapter for the name, send
 * result, read timestamps and unread count, so rows reflect the database at draw time. setData
 * appends messages, and formatTime turns a message's age into a relative label.
 */
package com.norvenex.zhongchou.xgtalk;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.android.talk.IMMessage;
import com.norvenex.zhongchou.GuestUserDetailActivity;
import com.norvenex.zhongchou.R;
import com.norvenex.zhongchou.entity.URLs;
import com.norvenex.zhongchou.lazylist.ImageLoader;
import com.norvenex.zhongchou.utils.DensityUtil;
import com.norvenex.zhongchou.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class IMMsgAdapter extends ArrayAdapter<IMMessage> {
	public  ArrayList<IMMessage> notifyList;
	private Context mContext;
	private MyDBAdapter db;
	private ImageLoader loader;
	public IMMsgAdapter(Context context) {
		super(context, 0);
		this.mContext = context;
		loader = new ImageLoader(mContext);
		db = MyDBAdapter.getInstance(context);
	}

	/**
	 * Existing items are kept and the new ones appended. Iteration holds the list's lock so other
	 * code synchronizing on the same list cannot change it mid-loop.
	 */
	public void setData(ArrayList<IMMessage> data) {
		this.notifyList = data;
		synchronized (data) {
			for (IMMessage info : data) {
				add(info);
			}
		}
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NotifyHolder holder;
		// Row views are inflated once and recycled, and their child views are cached in a
		// NotifyHolder tag.
		if (convertView == null) {
			holder = new NotifyHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.notify_item, null);


			holder.iconImg = (ImageView) convertView.findViewById(R.id.item_img);
			holder.titleTv = (TextView) convertView.findViewById(R.id.item_title);
			holder.contenTv = (TextView) convertView.findViewById(R.id.item_string);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.unreadText = (TextView) convertView.findViewById(R.id.unread);
			holder.flag = (TextView)convertView.findViewById(R.id.item_string_flag);
	
			convertView.setTag(holder);
		} else {
			holder = (NotifyHolder) convertView.getTag();
		}
		final IMMessage notify = getItem(position);
		
		holder.titleTv.setText(db.getNameById(notify.toUser, notify.fromUser));
		if(notify.contentType == 1)
		{
			holder.contenTv.setText("图片");
		}
		else if(notify.contentType == 2)
		{
			//语音
			holder.contenTv.setText("语音");
		}
		else if(notify.content.startsWith("NORVENEX*#*#:SEND_GIFT"))
		{
			//抽奖
			
			if(notify.type == 0)
			{
				holder.contenTv.setText("收到一个抽奖");
			}
			else 
			{
				holder.contenTv.setText("送出一个抽奖");
			}
		}
		else 
		{
			holder.contenTv.setText(notify.content);
		}
		
		// The message row is looked up by utime. isSuccessed 0 means sent and 1 means failed.
		MyIMMessage myMsg = db.getMessageByTime(String.valueOf(notify.utime));
		int isSuccess = myMsg.isSuccessed;
		
		// Type 1 marks a message this user sent, so only those rows show a status flag. For other
		// isSuccess values the flag keeps whatever text the recycled row had.
		if(notify.type == 1) 
		{
			if(holder.flag.getVisibility()==View.GONE)
			{
				holder.flag.setVisibility(View.VISIBLE);
			}
	
			if(isSuccess == 0 )
			{
				long otime = db.getOutTimeById(notify.toUser, notify.fromUser);
				long ntime = db.getInTimeById(notify.toUser, notify.fromUser);
				// A row counts as read if the peer's in-time is later than their out-time, or if
				// the out-time is later than this message. For example, with otime 1000 and ntime
				// 900, utime 950 is read and utime 1100 is delivered.
				if(ntime > otime)
				{
					holder.flag.setText("[已读] ");
				}
				else if(otime > notify.utime)
				{
					holder.flag.setText("[已读] ");
				}
				else 
				{
					holder.flag.setText("[已送达] ");
				}
			}
			else if( isSuccess == 1 )
			{
				holder.flag.setText("[发送失败] ");
			}
				
			
		}
		else 
		{
			if(holder.flag.getVisibility()==View.VISIBLE)
			holder.flag.setVisibility(View.GONE);
		}

		// utime is treated as epoch milliseconds, like System.currentTimeMillis().
		holder.time.setText(formatTime(System.currentTimeMillis(),notify.utime));
		
	
		// A zero count hides the badge; any other count is shown as a number.
		int count = db.getUnreadCountOfId(notify.toUser, notify.fromUser);
		if(count == 0)
		{
			holder.unreadText.setVisibility(View.GONE);
		}
		else 
		{
			holder.unreadText.setVisibility(View.VISIBLE);
			holder.unreadText.setText(String.valueOf(count));
		}

		int imgWith = DensityUtil.dip2px(mContext, 60);
		String downloadPath = StringUtils.getImgUrl(URLs.IMG_TOUXIANG + StringUtils.getUserPhotoAddress(notify.fromUser) , "200");
		
		loader.DisplayImage(downloadPath, holder.iconImg, imgWith, imgWith, false);
		// The listener is reset on every bind so a recycled row opens the current sender's detail
		// screen.
		holder.iconImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,GuestUserDetailActivity.class); 
				intent.putExtra("userid", notify.fromUser);
				mContext.startActivity(intent);
				
			}
		});
		
		return convertView;
	}
	
	
	public static class NotifyHolder {
		public ImageView iconImg;
		public TextView titleTv;
		public TextView contenTv;
		public TextView time;
		public TextView unreadText;
		public TextView flag;
	}

	
	
	/**
	 * Formats epoch milliseconds as hours:minutes:seconds in the default time zone.
	 */
	private String date(long l){
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		Date dt = new Date(l);
        return sdf.format(dt);
		
	}
	
	/**
	 * Works on whole seconds of age. Under 60 (negative included) gives the just-now label, 7,500
	 * s gives 7500/3600 = 2 hours, 1–3 days get the yesterday and day-before labels, and anything
	 * older shows addtime as month-day.
	 */
	public String formatTime(long nowtime ,long addtime){
		String result = "";
		long sub = (nowtime - addtime)/1000;
		
		if(sub < 60){
			result = "刚刚";
		}else if(sub>= 60 && sub < 60*60){
			result = sub/60 +"分钟前";
		}else if(sub>= 60*60 && sub < 60*60*24){
			result = sub/60/60 +"小时前";
		}else if(sub >= 60*60*24 && sub < 60*60*24*2){
			result = "昨天";
		}else if(sub >= 60*60*24*2 && sub < 60*60*24*3){
			result = "前天";
		}else{
			SimpleDateFormat formatter = new SimpleDateFormat("MM-dd");
			Date date = new Date(addtime);
			result = formatter.format(date);
		}

		return result;
	}
	
}
