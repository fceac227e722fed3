/*
 * Supplies the Universal Image Loader singleton and display options for goods thumbnails,
 * first-level category icons and home adverts. The loader is fetched on first use and kept in a
 * static field; each options getter builds a new DisplayImageOptions and also stores it in the
 * shared options field, which therefore holds whichever was built last.
 */
package com.norteren.operation;

import com.renrodex.client.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class OperationImage {
	private static ImageLoader imageLoader;  //图片加载控制
	private static DisplayImageOptions options; //图加载参数
	
	 /**
	  * 获取图片加载控制
	  * @return 图片加载控制
	  */
	 public static ImageLoader getImageLoader(){
		 // getInstance is asked only on the first call; later calls return the cached loader.
		 if(imageLoader==null){
			 imageLoader=ImageLoader.getInstance();
		 }
		 return imageLoader;
	 }
	 
	 /**
	  * 获取图片加载配置
	  * @return 图片加载配置
	  */
	 public static DisplayImageOptions getDisplayImageOptions(){
			options = new DisplayImageOptions.Builder()
			    .showImageOnLoading(R.drawable.goodssmall_error)  //图片加载过程中显示照片
				.showImageForEmptyUri(R.drawable.goodssmall_error)  //图片url为空时显示照片
				.showImageOnFail(R.drawable.goodssmall_error)    //图片加载失败时显示照片
			    .cacheInMemory(true)   //缓存
			    .cacheOnDisk(true)
			    .considerExifParams(true) //当照片含有exif头信息是根据头信息的方向属性进行顺时针旋转
			    .build();
		 return options;
	 }
	 
	 /**
	  * 获取一级分类图片加载配置
	  * @return 图片加载配置
	  */
	 public static DisplayImageOptions getFirstCategorOptions(){
			// Category icons get a placeholder while loading and for an empty URI but none on
			// failure, and are drawn by RoundedBitmapDisplayer with a corner radius of 200.
			options = new DisplayImageOptions.Builder()
			    .showImageOnLoading(R.drawable.category_error)   //图片加载过程中显示照片
				.showImageForEmptyUri(R.drawable.category_error)  //图片url为空时显示照片
			    .cacheInMemory(true)    //缓存
			    .cacheOnDisk(true)
			    .considerExifParams(true) //当照片含有exif头信息是根据头信息的方向属性进行顺时针旋转
			    .displayer(new RoundedBitmapDisplayer(200)) //  圆角图片
			    .build();
		 return options;
	 }
	 
	 /**
	  * 获取首页广告图片加载配置
	  * @return 图片加载配置
	  */
	 public static DisplayImageOptions getHomeADOptions(){
			// Advert options set no placeholder images, only memory and disk caching and EXIF
			// rotation.
			options = new DisplayImageOptions.Builder()
			    .cacheInMemory(true)
			    .cacheOnDisk(true)
			    .considerExifParams(true) //当照片含有exif头信息是根据头信息的方向属性进行顺时针旋转
			    .build();
		 return options;
	 }
}
