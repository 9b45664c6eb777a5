/*
 * Static helpers that turn raw values into display strings: image and avatar paths, relative
 * times, birthdays and ages from second-based timestamps, distance from the app's stored location,
 * and money in units of 万. The methods hold no state of their own, and every formatter is created
 * locally.
 */
package com.norvenex.zhongchou.utils;

import com.umeng.socialize.utils.Log;
import com.norvenex.zhongchou.MyApplication;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class StringUtils {

	private final static double PI = 3.141592653589793;
	private final static double R = 6371229;//地球半径
	private final static double Pi = 3.14;
	private final static double EARTH_RADIUS = 6371.004;//地球半径
	/*
	* 在图片文件名前加上尺寸前缀，得到压缩图片的地址
	* @return
	*/
	public static String getImgUrl(String thumb,String num)
	{
	// Everything up to and including the last slash is kept; with no slash, lastIndexOf gives -1
	// and the whole name gets the prefix, so "a/b.jpg" with "200" gives "a/200_b.jpg".
	String first=thumb.substring(0, thumb.lastIndexOf("/")+1);
	String last=thumb.substring(thumb.lastIndexOf("/")+1, thumb.length());
	last=num+"_"+last;
	return first+last;
	}
	/***
	 * 格式化时间
	 */	
	public static String formatTime(long curTime, long pastTime) {
	// curTime is in milliseconds and pastTime in seconds, and a further 480 seconds is taken off,
	// so a gap of 7680 s becomes 7200 s and gives "2小时前"; negative results fall into "刚刚".
	long seconds=((curTime-pastTime*1000)/1000)-480;
	if (seconds < 60) {
		return "刚刚";
	} else if (seconds < 60 * 60) {
		return seconds / 60 + "分钟前";
	} else if (seconds < 60 * 60 * 24) {
		return seconds / 3600 + "小时前";
	} else if (seconds < 60 * 60 * 24 * 2) {
		return "昨天";
	} else if (seconds < 60 * 60 * 24 * 3) {
		return "前天";
	} else {
		int tempInt=(int) (seconds / 86400);
		return tempInt+"天前";
	}
	}
	
	public static String formatBirthday(String userBirthday)
	{
		SimpleDateFormat format;
		format = new SimpleDateFormat("yy-MM-dd");
		String end = "";
		Date endDate;
		try {
			// The birthday is a timestamp in seconds; null or non-numeric text makes Long.valueOf
			// throw, which yields the empty string.
			endDate = new Date(Long.valueOf(userBirthday)*1000L);
		} catch (Exception e) {
			//发生错误的话说明这个生日为无效的日期，直接 return 空值
			return end;
		}
		
		Log.d("shui", "格式化生日-----------"+format.format(endDate));
		end = format.format(endDate);
		return end;
	}
	public static String getAgeByBirthday(String userBirthday)
	{
		/*
		 * 根据传进来的出生日期，算出用户年龄。
		 */
		String age = "";
		long birthday;//取时间戳
		Date birthDate;//时间戳转成日期 
		Calendar cal;//日历控件 
		try {
			birthday = Long.valueOf(userBirthday)*1000L;
			birthDate = new Date(birthday);
			cal = Calendar.getInstance();
		} catch (Exception e) {
			return age;
		}
		if (cal.before(birthDate)) {
		  throw new IllegalArgumentException(
		      "The birthDay is before Now.It's unbelievable!");
		}
		// Today's fields must be read before setTime reuses the same Calendar for the birth date.
		int yearNow = cal.get(Calendar.YEAR);
		int monthNow = cal.get(Calendar.MONTH);
		int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);
		cal.setTime(birthDate);

		int yearBirth = cal.get(Calendar.YEAR);
		int monthBirth = cal.get(Calendar.MONTH);
		int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);

		// A year is taken off if the birthday has not come yet this year, so 2000-12-31 to 2020-01-01 gives "19".
		int age2 = yearNow - yearBirth; // 计算整岁数
		if (monthNow < monthBirth || (monthNow == monthBirth && dayOfMonthNow < dayOfMonthBirth)) {
			age2--;
		}
		
		
		int ageInt=age2;
		
		String strAge=String.valueOf(ageInt);
		age=strAge;
		return age;
	}
	/*
	 * 根据userid 返回头像的相对路径，id为空时返回空串
	 */
	public static String getUserPhotoAddress(String id)
	{
		if (id==null||id.equals("")) {
			return "";
		}
		// The first two and the next two characters of the id's MD5 code form two directory
		// levels, giving "xx/yy/<id>.jpg".
		String keyid=MD5.GetMD5Code(id);
		String first=keyid.substring(0, 2);
		String last=keyid.substring(2, 4);
		return first+"/"+last+"/"+id+".jpg";
	}
	/*
	 * 根据公司id 返回logo的相对路径，id为空时返回空串
	 */
	public static String getEnterprisePhotoAddress(String id)
	{
		if (id==null||id.equals("")) {
			return "";
		}
		String keyid=MD5.GetMD5Code(id);
		String first=keyid.substring(0, 2);
		String last=keyid.substring(2, 4);
		return first+"/"+last+"/"+id+"_logo.jpg";
	}
	

//------------------------------计算两点之间的距离-------------------------
	public static String getPointDistance(double[]loc){

		String distance ;
		// loc holds latitude then longitude; when the check fails or the length is not 2, a fixed
		// "0.05km" is returned.
		if (MyConstans.objectNotNull(loc)&&loc.length==2) {
		double x, y, mDistance;  
		// Flat approximation: the longitude difference scaled by the cosine of the mean latitude
		// gives east-west metres, the latitude difference gives north-south metres, and hypot
		// combines them; R is in metres, hence the division by 1000.
		x = (loc[1] - MyApplication.getLon()) * PI * R* Math.cos(((loc[0] + MyApplication.getLat().floatValue()) / 2) * PI / 180) / 180;  
		y = (MyApplication.getLat().floatValue() - loc[0]) * PI * R / 180;  
		mDistance = Math.hypot(x, y);  
		DecimalFormat df=new DecimalFormat("######0.00");	
		distance=df.format(mDistance/1000)+"km";	
		}else {
		  distance ="0.05km";
		}
		return distance;
	}

	public static String strCompareTo(String numb[], String token) {
		for (int j = 1; j <= numb.length; j++) {
			for (int i = numb.length - 1; i >= 1; i--) {
				if (numb[i].compareTo(numb[i - 1]) < 0) {
					String temp = numb[i];
					numb[i] = numb[i - 1];
					numb[i - 1] = temp;
				}
			}
		}

		String allString = "";
		for (int j = 1; j <= numb.length; j++) {
			if (j == numb.length) {
				allString = allString + "=value" + "kkkllklk";
			}

		}

		return null;
	}
	//--------------------------distance——to-km----------------
	public static String mTokm(int i)
	{
		DecimalFormat df=new DecimalFormat("######0.00");
		// Metres to kilometres with two decimals, e.g. 1500 gives "1.50".
		double dis=i/1000.0;
		return df.format(dis);
	}
	/**
	 * @param money
	 * @Description 格式化double类型的数,保留两位小数
	 * @return
	 */
	public static String doubleFormat(double money) {
		// At least one integer digit and exactly two decimals, so 3 gives "3.00".
		DecimalFormat df = new DecimalFormat("#############0.00");
		return df.format(money);
	}
	public static String formatMoney(int money) {
		String doubleStr = "";
		// Amounts are shown in 万: 30000 gives "3万", 25000 "2.5万", 5000 "0.5万", 12300 "1.23万", 300
		// "0.03万", and other values are cut to tens, then rounded to two decimals, so 12345 gives
		// "1.23万"; zero gives "0万".
		if (money % 10000 == 0) {
			doubleStr = money / 10000 + "万";
		} else if (money % 1000 == 0 && money % 10000 != 0) {
			if (money > 10000) {
				doubleStr = money / 10000 + "." + (money % 10000) / 1000 + "万";
			} else {
				doubleStr = "0." + money / 1000 + "万";
			}
		} else if (money % 100 == 0 && money % 1000 != 0 && money % 10000 != 0) {
			doubleStr = String.valueOf(money / 100);
			if (money > 10000) {
				StringBuilder sb = new StringBuilder(doubleStr);
				sb.insert(sb.length() - 2, '.');
				doubleStr = sb.toString() + "万";
			} else {
				doubleStr = "0." + String.format("%02d", money / 100) + "万";
			}
		} else {
			doubleStr = String.valueOf(money / 10);
			if (money > 10000) {
				StringBuilder sb = new StringBuilder(doubleStr);
				sb.insert(sb.length() - 3, '.');
				doubleStr = sb.toString();
			} else {
				doubleStr = "0." + String.format("%03d", money / 10);
			}
			doubleStr = String.format("%.2f", Double.parseDouble(doubleStr))
					+ "万";
		}
		return doubleStr;
	}
}
