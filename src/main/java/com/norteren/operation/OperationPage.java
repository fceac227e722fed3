package com.norteren.operation;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renrodex.client.R;

public class OperationPage {
	
	/**
	 * 显示内容页面
	 * @param loadimage 加载图片
	 * @param contentPage 内容页面
	 * @param loadPage 加载页面
	 * @param errorPage 错误页面
	 */
	public static void setContent(ImageView loadimage, RelativeLayout contentPage, RelativeLayout loadPage, RelativeLayout errorPage){
		// The three pages are exclusive. Each method leaves exactly one of them visible.
		System.out.println("显示内容页面...");
		loadimage.clearAnimation();     //取消动画
		contentPage.setVisibility(View.VISIBLE);
		loadPage.setVisibility(View.GONE);
		errorPage.setVisibility(View.GONE);
	}
	
	/**
	 * 如果page为1，显示加载页面
	 * @param context 上下文
	 * @param loadimage 加载图片
	 * @param contentPage 内容页面
	 * @param loadPage 加载页面
	 * @param errorPage 错误页面
	 * @param page 显示标识
	 */
	public static void setLoadPage(Context context, ImageView loadimage, RelativeLayout contentPage, RelativeLayout loadPage, RelativeLayout errorPage, int page){
		// Any value other than 1 leaves every view and the animation untouched.
		if(page==1){    //显示加载页面
			System.out.println("显示加载页面...");
			// The animation is loaded from resources again on every call.
			Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_animation);  //加载动画
			loadimage.startAnimation(hyperspaceJumpAnimation);   //开始动画
			loadPage.setVisibility(View.VISIBLE);
			contentPage.setVisibility(View.GONE);
			errorPage.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 如果page为1，显示错误页面
	 * @param loadimage 加载图片
	 * @param contentPage 内容页面
	 * @param loadPage 加载页面
	 * @param errorPage 错误页面
	 * @param page 显示标识
	 */
	public static void setErrorPage(ImageView loadimage, RelativeLayout contentPage, RelativeLayout loadPage, RelativeLayout errorPage, int page){
		if(page==1){    //显示错误页面
			System.out.println("显示错误页面...");
			loadPage.setVisibility(View.GONE);
			contentPage.setVisibility(View.GONE);
			errorPage.setVisibility(View.VISIBLE);
			// The loading animation is stopped so it does not keep running while its page is
			// hidden.
			loadimage.clearAnimation();       //取消动画
		}
	}
}
