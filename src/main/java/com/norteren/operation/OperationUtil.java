/*
 * Holds static helpers for an Android app: date and time-of-day window checks, price and title
 * formatting, dp/px conversion, image-loader display options, toasts, and many values kept in the
 * app's default SharedPreferences. Each setter writes one key and commits it synchronously,
 * returning whether the write succeeded. Each getter reads the same key with a fixed fallback.
 * checkTime reads the starttime and endtime keys, and checkData reads ipstart and ipend, so their
 * setters must store HH-mm-ss and yyyy-MM-dd strings respectively. The class keeps no fields; all
 * shared state lives in preferences.
 */
package com.norteren.operation;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.renrodex.client.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 操作工具类
 */
public class OperationUtil
{
	/**
	 * 判断时间是否在时间段内
	 * @param context
	 * @return
	 */
	public static boolean checkData(Context context)
	{
		// Parses the stored ipstart and ipend strings as yyyy-MM-dd. Any parse or other exception
		// is printed and the method returns false.
		try
		{
			String starttime = OperationUtil.getIPStart(context);
			String endtime = OperationUtil.getIPEnd(context);
			Date nowdate = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
			Date ds = sdf.parse(starttime);
			Date de = sdf.parse(endtime);
			boolean flagstart = ds.before(nowdate);//当前时间是否晚于开始时间
			boolean flagend = nowdate.before(de);//当前时间是否早于结束时间
			// && binds tighter than ||, so the test is: inside the open interval, or today's
			// string equals the start or end. Parsed dates fall at midnight, so on the end date
			// itself now is already past de. Only the string match keeps that whole day inside,
			// which makes both end days count.
			if (flagstart && flagend||starttime.equals(sdf.format(nowdate))||endtime.equals(sdf.format(nowdate)))
			{
				return true;
			}
			return false;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 获取版本号
	 */
	public static String getVersionName(Context context)
	{
		String version = null;
		try
		{
			PackageManager packageManager = context.getPackageManager();
			// Reads versionName from the app's own package info; if the lookup throws, null is
			// returned.
			PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			version = packInfo.versionName;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * 判断时间是否在时间段内
	 * 
	 * @param context
	 * @return
	 */
	public static boolean checkTime(Context context)
	{
		// The dash-separated HH-mm-ss pattern matches the stored form, such as the defaults
		// 10-00-00 and 21-00-00.
		DateFormat df = new SimpleDateFormat("HH-mm-ss");
		Calendar nowCal = Calendar.getInstance();
		Calendar start = Calendar.getInstance();
		Calendar end = Calendar.getInstance();
		try
		{
			// Formatting and then reparsing the current time drops the date. As a result, now,
			// start and end all land on the same base day and are compared by time of day alone.
			nowCal.setTime(df.parse(df.format(new Date())));
			start.setTime(df.parse(OperationUtil.getStartTime(context)));
			end.setTime(df.parse(OperationUtil.getEndTime(context)));
		} catch (ParseException e)
		{
			// On a parse failure only the message is printed. Any calendar not yet set keeps the
			// current full date and time, and the comparisons below still run.
			System.err.println("格式不正确");
		}
		int result1 = nowCal.compareTo(start);
		int result2 = nowCal.compareTo(end);
		// Both bounds are inclusive: with the defaults, 21-00-00 returns true and 21-00-01 returns
		// false. A start later than the end, such as 22-00-00 to 02-00-00, gives false at every
		// time.
		if (result1 >= 0 && result2 <= 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * Formats a numeric string to two decimals using DecimalFormat's default half-even rounding. A
	 * null or non-numeric input throws inside the try, is printed, and yields null.
	 */
	public static String getPrice(String p)
	{
		String price = null;
		try
		{
			Double dp = Double.parseDouble(p);
			DecimalFormat df = new DecimalFormat("#.00");

			price = df.format(dp);
			// "#.00" prints no leading zero, so 0.5 becomes ".50" and 0 becomes ".00". Only ".00"
			// is replaced, by "0".
			if (price.equals(".00"))
			{
				price = "0";
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return price;
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue)
	{
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds non-negative values to the nearest whole number.
		// For example, 3dp at density 1.5 gives 4.5 + 0.5 = 5. Negative results truncate toward
		// zero instead.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public static int px2dip(Context context, float pxValue)
	{
		final float scale = context.getResources().getDisplayMetrics().density;
		// Uses the same rounding: 100px at density 3.0 gives 33.33 + 0.5, which casts to 33.
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * 设置标题长度
	 * 
	 * @param title
	 */
	public static String changeTitleName(String title)
	{
		String src = null;
		// Titles of 20 or more characters keep their first 20 and gain "...", so a title of
		// exactly 20 grows to 23 characters. Shorter titles and null are returned as they are.
		if (title != null && title.length() >= 20)
		{
			src = title.substring(0, 20) + "...";
		} else
		{
			src = title;
		}
		return src;
	}

	/**
	 * 获取缩略图
	 * 
	 * @return
	 */
	public static DisplayImageOptions getGoodsThumbnails()
	{
		// Builds a new options object on each call. The same small placeholder drawable shows
		// while loading, for an empty URI and on failure. Images are cached in memory and on disk,
		// and EXIF orientation is applied.
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.goodssmall_error)
				.showImageForEmptyUri(R.drawable.goodssmall_error).showImageOnFail(R.drawable.goodssmall_error)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
		return options;
	}

	/**
	 * 获取大图
	 * 
	 * @return
	 */
	public static DisplayImageOptions getLargerPicture()
	{
		// Uses the same settings as getGoodsThumbnails, but with the large placeholder drawable.
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.goodsbig_error)
				.showImageForEmptyUri(R.drawable.goodsbig_error).showImageOnFail(R.drawable.goodsbig_error)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
		return options;
	}

	/**
	 * 获取当前时间
	 */
	public static String getTime()
	{
		// Formats with the default locale and time zone; the result has no year.
		SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm:ss");
		String time = df.format(new Date());
		return time;
	}

	/**
	 * 保存更新分类数据的时间
	 * 
	 * @param context
	 * @param ver
	 * @return
	 */
	public static boolean setupdateTime(Context context, String ver)
	{

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = prefs.edit();
		// Stores today's date as yyyy-MM-dd under updateTime, which getupdateTime reads back.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String time = df.format(new Date());
		editor.putString("updateTime", time);
		// commit writes synchronously and returns false if the write fails; every setter in this
		// class ends the same way.
		return editor.commit();

	}

	/**
	 * 获取更新分类的数据时间
	 * 
	 * @param context
	 * @return
	 */
	public static String getupdateTime(Context context)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String value = prefs.getString("updateTime", "");
		return value;
	}

	public static void getTip(Context context, JSONObject response)
	{
		try
		{
			// Either value of success shows the emsg text as a short toast. A missing success or
			// emsg key throws JSONException, which is caught and printed, so no toast appears.
			if (response.getBoolean("success") == true)
			{
				Toast.makeText(context, response.getString("emsg"), Toast.LENGTH_SHORT).show();
			} else
			{
				Toast.makeText(context, response.getString("emsg"), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	public static void setToast(Context context, String str)
	{
		Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
	}

	public static void setLoginToast(Context context)
	{
		Toast.makeText(context, "请先登录！", Toast.LENGTH_SHORT).show();
	}

	/**
	 * 保存登录状态
	 * 
	 * @param context
	 * @param isLogin
	 * @return
	 */
	public static boolean setLogin(Context context, boolean isLogin)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = prefs.edit();
		editor.putBoolean("isLogin", isLogin);
		return editor.commit();

	}

	/**
	 * 得到登录状态
	 * 
	 * @param context
	 * @return
	 */
	public static boolean getLogin(Context context)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Falls back to false, so the user counts as logged out until setLogin(true) has been
		// committed.
		boolean value = prefs.getBoolean("isLogin", false);
		return value;
	}

	/**
	 * 保存是否上传手机信息
	 */
	public static boolean setUploadDevice(Context context, boolean flag)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = prefs.edit();
		editor.putBoolean("isUploadDeviceInfo", flag);
		return editor.commit();
	}

	/**
	 * 得到是否上传手机信息标志
	 */
	public static boolean getUploadDevice(Context context)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Stays false until setUploadDevice(true) has been committed.
		boolean value = prefs.getBoolean("isUploadDeviceInfo", false);
		return value;
	}

	/**
	 * 保存时间
	 */
	public static boolean setInstalltime(Context context, String time)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = prefs.edit();
		editor.putString("installtime", time);
		return editor.commit();
	}

	/**
	 * 得到时间
	 */
	public static String getInstalltime(Context context)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String value = prefs.getString("installtime", "");
		return value;
	}

	/**
	 * 保存分类版本号
	 * 
	 * @param context
	 * @param ver
	 * @return
	 */
	public static boolean setCategoryVersion(Context context, String ver)
	{

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = prefs.edit();
		editor.putString("categoryVersion", ver);
		return editor.commit();

	}

	/**
	 * 获取分类版本号
	 * 
	 * @param context
	 * @return
	 */
	public static String getCategoryVersion(Context context)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Falls back to "0.0" when no category version has been stored; getAreaVersion does the
		// same for its key.
		String value = prefs.getString("categoryVersion", "0.0");
		return value;
	}

	/**
	 * 保存区域版本号
	 * 
	 * @param context
	 * @param ver
	 * @return
	 */
	public static boolean setAreaVersion(Context context, String ver)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = prefs.edit();
		editor.putString("areaVersion", ver);
		return editor.commit();
	}

	/**
	 * 获取区域版本号
	 * 
	 * @param context
	 * @return
	 */
	public static String getAreaVersion(Context context)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String value = prefs.getString("areaVersion", "0.0");
		return value;
	}

	/**
	 * 保存手机唯一标识
	 * 
	 * @param context
	 * @param IMME
	 * @return
	 */
	public static boolean setDevice_id(Context context, String IMME)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = prefs.edit();
		editor.putString("device_id", IMME);
		return editor.commit();
	}

	/**
	 * 获取手机唯一标识
	 * 
	 * @param context
	 * @return
	 */
	public static String getDevice_id(Context context)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String value = prefs.getString("device_id", "");
		return value;
	}

	/**
	 * 保存登录成功的token
	 */
	public static boolean setToken(Context context, String token)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = prefs.edit();
		editor.putString("token", token);
		return editor.commit();
	}

	public static String getToken(Context context)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String value = prefs.getString("token", "");
		return value;
	}

	/**
	 * 保存用户的登录和注册手机号码。
	 */
	public static boolean setUserTel(Context context, String userTel)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = prefs.edit();
		editor.putString("userTel", userTel);
		return editor.commit();
	}

	/**
	 * 获取用户的登录和注册手机号码。
	 */
	public static String getUserTel(Context context)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Falls back to "none" when no phone number has been saved.
		String value = prefs.getString("userTel", "none");
		return value;
	}

	/**
	 * 保存用户昵称。
	 */
	public static boolean setNickName(Context context, String nickName)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = prefs.edit();
		editor.putString("nickName", nickName);
		return editor.commit();
	}

	/**
	 * 获取用户昵称。
	 */
	public static String getNickName(Context context)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String value = prefs.getString("nickName", "");
		return value;
	}

	/**
	 * 获取软件版本号
	 * 
	 * @param context
	 * @return
	 */
	public static String getSoftVersion(Context context)
	{
		// Does the same lookup as getVersionName: returns versionName, or null when it throws.
		String version = null;
		try
		{
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			version = info.versionName;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return version;
	}

	public static boolean setADOnePath(Context context, String onePath)
	{
		// ADOnePath through ADFourPath are four independent string keys, each read back by its own
		// matching getter.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = prefs.edit();
		editor.putString("ADOnePath", onePath);
		return editor.commit();
	}

	public static String getADOnePath(Context context)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String value = prefs.getString("ADOnePath", "");
		return value;
	}

	public static boolean setADTwoPath(Context context, String twoPath)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = prefs.edit();
		editor.putString("ADTwoPath", twoPath);
		return editor.commit();
	}

	public static String getADTwoPath(Context context)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String value = prefs.getString("ADTwoPath", "");
		return value;
	}

	public static boolean setADThreePath(Context context, String threePath)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = prefs.edit();
		editor.putString("ADThreePath", threePath);
		return editor.commit();
	}

	public static String getADThreePath(Context context)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String value = prefs.getString("ADThreePath", "");
		return value;
	}

	public static boolean setADFourPath(Context context, String fourPath)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = prefs.edit();
		editor.putString("ADFourPath", fourPath);
		return editor.commit();
	}

	public static String getADFourPath(Context context)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String value = prefs.getString("ADFourPath", "");
		return value;
	}

	/**
	 * 是否有新版本
	 */
	public static boolean setISNewVersion(Context context, boolean flag)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = prefs.edit();
		editor.putBoolean("ishasNewVersion", flag);
		return editor.commit();
	}

	public static boolean getISNewVersion(Context context)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Stays false until setISNewVersion(true) has been committed.
		boolean value = prefs.getBoolean("ishasNewVersion", false);
		return value;
	}

	/*
	 * 最低配送价格
	 */
	public static boolean setLowPrice(Context context, float price)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = prefs.edit();
		editor.putFloat("lowPrice", price);
		return editor.commit();
	}

	public static float getLowPrice(Context context)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Falls back to 10 when no minimum has been stored. It is kept as a float, unlike the
		// string-valued delivery price and range.
		float value = prefs.getFloat("lowPrice", 10);
		return value;
	}
	/*
	 * 开始和结束时间，格式 HH-mm-ss
	 */

	public static boolean setStartTime(Context context, String starttime)
	{
		// The value must be in HH-mm-ss form, which checkTime parses; any other form makes
		// checkTime print an error. setEndTime has the same rule.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = prefs.edit();
		editor.putString("starttime", starttime);
		return editor.commit();
	}

	public static String getStartTime(Context context)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// These defaults, together with 21-00-00 for the end, make checkTime accept 10:00:00
		// through 21:00:00 when nothing has been stored.
		String value = prefs.getString("starttime", "10-00-00");
		return value;
	}

	public static boolean setEndTime(Context context, String endtime)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = prefs.edit();
		editor.putString("endtime", endtime);
		return editor.commit();
	}

	public static String getEndTime(Context context)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String value = prefs.getString("endtime", "21-00-00");
		return value;
	}

	/*
	 * 配送费用
	 */
	public static boolean setDeliveryprice(Context context, String deliveryprice)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = prefs.edit();
		editor.putString("deliveryprice", deliveryprice);
		return editor.commit();
	}

	public static String getDeliveryprice(Context context)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Delivery price here and delivery range below are kept as strings, each falling back to
		// "5".
		String value = prefs.getString("deliveryprice", "5");
		return value;
	}
    /*
     * 配送距离
     */
	public static boolean setDeliveryrange(Context context, String deliveryrange)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = prefs.edit();
		editor.putString("deliveryrange", deliveryrange);
		return editor.commit();
	}

	public static String getDeliveryrange(Context context)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String value = prefs.getString("deliveryrange", "5");
		return value;
	}

	public static boolean setIPUrl(Context context, String ipurl)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = prefs.edit();
		editor.putString("ipurl", ipurl);
		return editor.commit();
	}

	public static String getIPUrl(Context context)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Falls back to "close" when nothing has been stored.
		String value = prefs.getString("ipurl", "close");
		return value;
	}

	public static boolean setIPStart(Context context, String ipstart)
	{
		// The value must be in yyyy-MM-dd form, which checkData parses; setIPEnd has the same
		// rule.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = prefs.edit();
		editor.putString("ipstart", ipstart);
		return editor.commit();
	}

	public static String getIPStart(Context context)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String value = prefs.getString("ipstart", "");
		return value;
	}

	public static boolean setIPEnd(Context context, String ipend)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = prefs.edit();
		editor.putString("ipend", ipend);
		return editor.commit();
	}

	public static String getIPEnd(Context context)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String value = prefs.getString("ipend", "");
		return value;
	}

	public static boolean setRotationimg(Context context, String rotationimg)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = prefs.edit();
		editor.putString("rotationimg", rotationimg);
		return editor.commit();
	}

	public static String getRotationimg(Context context)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String value = prefs.getString("rotationimg", "");
		return value;
	}

	public static boolean setHomeLayout(Context context, String homelayout)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = prefs.edit();
		editor.putString("homelayout", homelayout);
		return editor.commit();
	}

	public static String getHomeLayou(Context context)
	{
		// Reads the homelayout key written by setHomeLayout.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String value = prefs.getString("homelayout", "");
		return value;
	}
}
