/*
 * Shows a thumbnail by inserting "_160" before the last four characters of the URL, so "img/a.jpg"
 * becomes "img/a_160.jpg", using Universal Image Loader with OperationUtil's thumbnail options.
 */
package com.norteren.operation;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class LoadGoodsImage {
	/*
	 *加载上端的图片 
	 */
	public static void loadImaeg_160(String ImageURL,ImageView image){
		String extension=ImageURL.substring(ImageURL.length()-4);
		String name=ImageURL.substring(0, ImageURL.length()-4);
		String url=name+"_160"+extension;
		
		ImageLoader.getInstance().displayImage(url, image, OperationUtil.getGoodsThumbnails());
	} 
	
}
