/*
 * Sizes ad, category and goods-detail image views to fit the current screen. Each method reads the
 * default display's width in pixels and subtracts fixed pixel margins. It then derives a height
 * from a fixed or caller-given ratio and replaces the view's layout params with new RelativeLayout
 * or LinearLayout params that carry those margins. The methods share no state and may be called in
 * any order, but each call overwrites whatever params the view already had.
 */
package com.norteren.operation;

import android.app.Activity;
import android.view.Display;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norteren.slider.SliderLayout;

public class OperationScale
{
	/**
	 * 广告图片
	 * 
	 * @param context
	 * @param ssv
	 */
	public static void setAdoneScale(Activity context, SliderLayout ssv)
	{
		Display mDisplay = context.getWindowManager().getDefaultDisplay();
		int w = mDisplay.getWidth();
		int h = mDisplay.getHeight();
		float widths = Float.parseFloat("282");
		float heights = Float.parseFloat("694");
		float scale = widths / heights;

		// 实际的宽
		int imw = w - 26;
		// Example: a 1080px display gives imw 1054 and imh (int)(1054 × 282/694) = 428. The 26px
		// taken off equals the two 13px side margins.
		int imh = (int) (imw * scale);
		RelativeLayout.LayoutParams imgvwDimens = new RelativeLayout.LayoutParams(
				imw, imh);
		imgvwDimens.setMargins(13, 0, 13, 0);
		ssv.setLayoutParams(imgvwDimens);

	}

	public static void setAdtwoScale(Activity context, ImageView ad_two)
	{
		Display mDisplay = context.getWindowManager().getDefaultDisplay();
		int w = mDisplay.getWidth();
		int h = mDisplay.getHeight();
		float widths = Float.parseFloat("210");
		float heights = Float.parseFloat("400");
		float heightall = Float.parseFloat("280");

		float scale = widths / heights;
		// The fraction 400/680 used here and the 280/680 used in setAdthreeScale sum to 1.
		// Together they split the width left after 36px of margins (13+5+5+13) between the two
		// views.
		float scall = heights / (heights + heightall);
		int imw = (int) ((w - 36) * scall);
		// Example: 1080px gives imw (int)(1044 × 0.588) = 614 and imh (int)(614 × 0.525) = 322.
		int imh = (int) (imw * scale);
		LinearLayout.LayoutParams imgvwDimens = new LinearLayout.LayoutParams(
				imw, imh);
		imgvwDimens.setMargins(13, 0, 5, 0);
		ad_two.setLayoutParams(imgvwDimens);

	}

	public static void setAdthreeScale(Activity context, ImageView ad_three)
	{
		Display mDisplay = context.getWindowManager().getDefaultDisplay();
		int w = mDisplay.getWidth();
		int h = mDisplay.getHeight();
		float widths = Float.parseFloat("100");
		float heights = Float.parseFloat("280");
		float heightall = Float.parseFloat("400");

		float scale = widths / heights;

		float scall = heights / (heights + heightall);
		// Example: 1080px gives imw 429 and imh 153. Adding ad two's 614 and the 36px of margins,
		// the row spans 1079px, with one pixel lost to int truncation.
		int imw = (int) ((w - 36) * scall);
		int imh = (int) (imw * scale);
		LinearLayout.LayoutParams imgvwDimens = new LinearLayout.LayoutParams(
				imw, imh);

		imgvwDimens.setMargins(5, 0, 13, 0);
		ad_three.setLayoutParams(imgvwDimens);

	}

	/**
	 * Sizes ad four exactly like ad three, adding only a 10px top margin.
	 */
	public static void setAdfourScale(Activity context, ImageView ad_four)
	{
		Display mDisplay = context.getWindowManager().getDefaultDisplay();
		int w = mDisplay.getWidth();
		int h = mDisplay.getHeight();
		float widths = Float.parseFloat("100");
		float heights = Float.parseFloat("280");
		float heightall = Float.parseFloat("400");

		float scale = widths / heights;

		float scall = heights / (heights + heightall);
		int imw = (int) ((w - 36) * scall);
		int imh = (int) (imw * scale);
		LinearLayout.LayoutParams imgvwDimens = new LinearLayout.LayoutParams(
				imw, imh);

		imgvwDimens.setMargins(5, 10, 13, 0);
		ad_four.setLayoutParams(imgvwDimens);
	}

	public static void setAdfiveScale(Activity context, ImageView ad_four)
	{
		Display mDisplay = context.getWindowManager().getDefaultDisplay();
		int w = mDisplay.getWidth();
		float widths = Float.parseFloat("235");
		float heights = Float.parseFloat("225");

		float scale = widths / heights;
		// The 52px is a 13px left margin on each of three tiles plus 13px more. Example: 1080px
		// gives 1028 / 3 = 342 wide and (int)(342 × 235/225) = 357 tall.
		int imw = (w - 52) / 3;

		int imh = (int) (imw * scale);
		LinearLayout.LayoutParams imgvwDimens = new LinearLayout.LayoutParams(
				imw, imh);

		imgvwDimens.setMargins(13, 0, 0, 13);
		ad_four.setLayoutParams(imgvwDimens);
	}

	/**
	 * 首页的分类图片
	 * 
	 * @param context
	 * @param categoryimage
	 */
	public static void setCategoryImage(Activity context, ImageView categoryimage)
	{
		Display mDisplay = context.getWindowManager().getDefaultDisplay();
		int w = mDisplay.getWidth();
		int h = mDisplay.getHeight();
		float widths = Float.parseFloat("200");
		float heights = Float.parseFloat("300");
		float scale = widths / heights;
		// Two tiles per row: 1080px gives 960 / 2 = 480 wide and (int)(480 × 200/300) = 320 tall.
		int imw = (w - 120) / 2;
		int imh = (int) (imw * scale);
		LinearLayout.LayoutParams imgvwDimens = new LinearLayout.LayoutParams(
				imw, imh);
		imgvwDimens.setMargins(10, 10, 10, 10);
		categoryimage.setLayoutParams(imgvwDimens);
	}

	/**
	 * 商品详情图片
	 * 
	 * @param context
	 * @param categoryimage
	 */
	public static void setGoodsDetailsImage(Activity context,
			ImageView categoryimage)
	{
		Display mDisplay = context.getWindowManager().getDefaultDisplay();
		int w = mDisplay.getWidth();
		int h = mDisplay.getHeight();
		// The view is square, and its side plus its two side margins fills the screen width.
		// Example: 1080px gives a side of 780 with 150px margins. A 700px screen is not above the
		// threshold, so it gives 550 with 75px margins.
		if (w > 700)
		{
			int imw = w - 300;
			int imh = imw;
			LinearLayout.LayoutParams imgvwDimens = new LinearLayout.LayoutParams(
					imw, imh);
			imgvwDimens.setMargins(150, 20, 150, 0);
			categoryimage.setLayoutParams(imgvwDimens);
		} else
		{
			int imw = w - 150;
			int imh = imw;
			LinearLayout.LayoutParams imgvwDimens = new LinearLayout.LayoutParams(
					imw, imh);
			imgvwDimens.setMargins(75, 15, 75, 0);
			categoryimage.setLayoutParams(imgvwDimens);
		}

	}

	/**
	 * 设置图片宽度适应手机屏幕
	 */
	public static void setWidthImage(Activity context, ImageView image,
			String w_image, String h_image, int flag)
	{
		Display mDisplay = context.getWindowManager().getDefaultDisplay();
		int w = mDisplay.getWidth();
		int h = mDisplay.getHeight();
		// The height string is parsed into widths and the width string into heights, so scale is
		// h_image / w_image. Example: a 750×300 image on a 1080px display becomes a 1080×432 view.
		float widths = Float.parseFloat(h_image);
		float heights = Float.parseFloat(w_image);
		float scale = widths / heights;
		int imw = w;
		int imh = (int) (imw * scale);

		// A flag of 1 uses RelativeLayout params and 2 uses LinearLayout params; any other value
		// leaves the view's params unchanged.
		if (flag == 1)//relativelayout
		{
			android.widget.RelativeLayout.LayoutParams imgvwDimens = new RelativeLayout.LayoutParams(
					imw, imh);
			image.setLayoutParams(imgvwDimens);
		} else if (flag == 2)
		{
			LinearLayout.LayoutParams imgvwDimens = new LinearLayout.LayoutParams(
					imw, imh);
			image.setLayoutParams(imgvwDimens);
		}

	}

}
