/*
 * Helpers for the chat layer: they detect whether this app's process is in the foreground and
 * which activity tops the task stack, show toasts only while the app is in front, and post a
 * system notification for an incoming IMMessage. showNotifation reuses or allocates a per-sender
 * notification id through MyDBAdapter. It skips notifying when the chat detail screen is on top
 * and the stored last_userid matches the sender. Otherwise it builds a broadcast PendingIntent
 * keyed by that same id. String-emptiness and external-storage checks sit alongside.
 */
package com.norvenex.zhongchou.xgtalk;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.tencent.android.talk.IMMessage;
import com.telrodex.util.SharedPreferencesUtils;
import com.norvenex.zhongchou.R;
import com.norvenex.zhongchou.utils.MyNotificationUtil;

import java.util.Iterator;
import java.util.List;

public class DemoUtil {
	
	private static String lastUserId;
	/**
	 * Matches running processes by name against this package and requires IMPORTANCE_FOREGROUND; a
	 * null process list leaves the result false.
	 */
	public static boolean isAppOnForeground(Context context) {
		boolean flag = false;
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);

		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		
		if (appProcesses != null) {
			for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
				if (appProcess.processName.equals(context.getPackageName())) {
					if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
						flag = true;
						break;
					}
				}
			}
		}
		return flag;
	}
	
	public static void showToast(final String toast ,final Context context) {
		
		// The foreground check comes first, so a toast requested while the app is in the
		// background is dropped. Posting to the main looper lets this be called from any thread.
		if(isAppOnForeground(context)){
			// The toast is posted to the main thread's looper
			new Handler(Looper.getMainLooper()).post(new Runnable() {
	            @Override
				public void run() {
	                Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
	            }
	        });
		}
	}
	
	// 0: app not on top, 1: app on top, 2: chat detail screen on top
	public static int foregroundState(Context context) {   
	      
	     ActivityManager activityManager = (ActivityManager) context   
	                .getSystemService(Context.ACTIVITY_SERVICE);   
	        String packageName = "com.norvenex.zhongchou";  
	         String className = "com.norvenex.zhongchou.xgtalk.IMDetailActivity";
	        // Only the single top task is asked for. If its top activity is IMDetailActivity in
	        // this package the result is 2, another activity of this package gives 1, and another
	        // package or an empty list gives 0.
	        List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);   
	        int result = 0;
	        if (tasksInfo.size() > 0) {   
	            ComponentName topActivity = tasksInfo.get(0).topActivity;
             	if (packageName.equals(topActivity.getPackageName()))
            	{   
            		if(topActivity.getClassName().equals(className)){
            			result = 2; 
            		}else{
            			 result = 1; 
            		}

            	}
	        }else {
	             result =   0;
	        }
	        return result;
	    }
	/**
	 * Returns true when the notification was posted or deliberately suppressed. It returns false
	 * if anything inside the try throws.
	 */
	public boolean showNotifation(final Context context , IMMessage msg , String user ){
		String from_user = msg.fromUser;
		String content = msg.content;
		long utime = msg.msgId;
		MyDBAdapter adapter = MyDBAdapter.getInstance(context);
		adapter.openDB();
		// -1 means no id is stored for the (toUser, fromUser) pair. A new id is the recipient's
		// last id plus one (last 3 gives 4), and storing it makes later messages from the same
		// sender replace the same notification.
		int notifyId = adapter.getNotifiyID(msg.toUser, from_user);
		if(notifyId == -1){
			notifyId = adapter.getLastNotifiyID(msg.toUser) + 1;
			adapter.insertNotifiy(msg.toUser, from_user, notifyId );
		}
		// The database steps sit outside the try, so a failure there reaches the caller instead of
		// returning false.
		adapter.closeDB();
		boolean flag = false;
		try {
			 // When the chat screen is open on this same sender, the message is already visible,
			 // so true is returned without posting anything.
			 if (foregroundState(context) == 2) {
				    String lastuserid = (String)SharedPreferencesUtils.getParam(context,
					"last_userid", "");
		        	if(lastuserid.equals(from_user))
			        	return true;  
		       }
			
			Bitmap btm = BitmapFactory.decodeResource(context.getResources(),  
                    R.drawable.ic_launcher);
			String msg_text = "";
			// Picture and voice types get fixed labels, gift messages are recognised by their
			// content prefix, and anything else shows the raw content. A null content would throw
			// here and end up as false.
			if(msg.contentType == 1)
			{
				msg_text = "图片";
			}
			else if(msg.contentType == 2)
			{
				msg_text = "语音";
			} 
			else if(content.startsWith("NORVENEX*#*#:SEND_GIFT"))
			{
				msg_text = "您收到好友送给您的一个抽奖";
			}else {
				msg_text = content;
			}
			NotificationCompat.Builder mBuilder =
			        new NotificationCompat.Builder(context)
			        .setSmallIcon(R.drawable.ic_launcher)
			        .setContentTitle(user)
			        .setContentText(msg_text);
			mBuilder.setLargeIcon(btm);
			mBuilder.setAutoCancel(true);
			Intent resultIntent = new Intent();
			resultIntent.setAction("com.xiaoshuid.zhongchou.SHOWIM");
			resultIntent.setPackage(context.getPackageName());
			resultIntent.putExtra("user_name", from_user);
			resultIntent.putExtra("immsg", msg);
			resultIntent.putExtra("nickname", user);
			resultIntent.putExtra("test" , true);
			
			// Using notifyId as the request code keeps one PendingIntent per sender.
			// FLAG_UPDATE_CURRENT swaps in the latest message's extras.
			PendingIntent resultPendingIntent =
			    PendingIntent.getBroadcast(
			    		context,
			    notifyId,
			    resultIntent,
			    PendingIntent.FLAG_UPDATE_CURRENT 
			);

			mBuilder.setContentIntent(resultPendingIntent);
			Notification notification =  mBuilder.getNotification();
			MyNotificationUtil nUtil = new MyNotificationUtil(context);
			nUtil.notify(notifyId, notification);
			flag =  true;
		} catch (Exception e) {
		}
		return flag;
	}
	

	/**
	 * True for null, empty or whitespace-only strings.
	 */
	public static boolean isEmpty(String str) {
		if ((str == null) || (str.length() == 0)
				|| (str.trim().length() == 0)) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * Only MEDIA_MOUNTED counts, so a read-only mount returns false.
	 */
	public static boolean isExitsSdcard() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);

	}
}
