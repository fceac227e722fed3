/*
 * Downloads an image in the variant that matches screen density: downPic inserts a suffix before
 * the URL's last dot and passes the result to ConnectHttp.downloadFile.
 */
package com.norteren.operation;

import android.content.Context;
import android.util.DisplayMetrics;

import com.norteren.http.ConnectHttp;

public class OperationAdapter {
	
	/**
	 * @方法 判断分辨率
	 */
	public void checkDPI(Context context){
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		double dpi = dm.densityDpi;
	}

	public static void downPic( Context context,String url){
		String url_result = null;
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		double dpi = dm.densityDpi;
		// A densityDpi of 320 or more uses _320, 240 to 319 uses _240, 160 to 239 uses _160, and
		// below 160 uses _120. So 480 turns "p/a.png" into "p/a_320.png", and 213 turns it into
		// "p/a_160.png".
		if(dpi >= 320){
			//使用320
			url_result = url.substring(0, url.lastIndexOf("."))+"_320"+url.substring(url.lastIndexOf("."));
		}else if(dpi >= 240){
			//使用240
			url_result = url.substring(0, url.lastIndexOf("."))+"_240"+url.substring(url.lastIndexOf("."));
		}else if(dpi >= 160){
			//使用160
			url_result = url.substring(0, url.lastIndexOf("."))+"_160"+url.substring(url.lastIndexOf("."));
		}else if(dpi < 160){
			//使用120
			url_result = url.substring(0, url.lastIndexOf("."))+"_120"+url.substring(url.lastIndexOf("."));
		}
		ConnectHttp.downloadFile(context,url_result);
		
	}
	
}
