/*
 * Shows a one-pass guide of full-screen images in a ViewPager and, on its last page, a button that
 * opens the main screen. onCreate turns each drawable in images into an ImageView kept in pages.
 * GuideAdapter serves those same views to the pager, and the page listener shows the start button
 * only on the final page.
 */
package com.norteren.module.start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.renrodex.client.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;

/**
 * 功能介绍页：新安装或更新后启动时显示一次，滑到最后一页点“立即体验”进入主界面
 */
public class FunctionScroller extends Activity {

	private Context context;
	private ViewPager viewPager;
	private Button startbtn;
	/** 介绍页图片，按顺序显示 */
	private int[] images = { R.drawable.w1, R.drawable.w2, R.drawable.w3 };
	private ArrayList<View> pages = new ArrayList<View>();

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("FunctionScroller");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FunctionScroller");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.function_scroller);
		JKApplication.getInstance().addActivity(this);
		PushAgent.getInstance(this).onAppStart();
		context = this;

		// One view per image, built once; with three images the pager has pages 0 to 2.
		for (int i = 0; i < images.length; i++) {
			ImageView image = new ImageView(context);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			image.setImageResource(images[i]);
			pages.add(image);
		}

		startbtn = (Button) findViewById(R.id.startbtn);
		startbtn.setOnClickListener(onClickListener);
		viewPager = (ViewPager) findViewById(R.id.ScrollLayout);
		viewPager.setAdapter(new GuideAdapter());
		viewPager.setOnPageChangeListener(onPageChangeListener);
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == startbtn) {
				// finish() after starting the main screen means Back from there does not return to
				// the guide.
				Intent intent = new Intent(context, FragmentActivity_Main.class);
				startActivity(intent);
				finish();
			}
		}
	};

	/** 只有最后一页显示“立即体验”按钮 */
	ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			// With three pages the button shows only at position 2, and it hides again if the user
			// swipes back.
			if (position == pages.size() - 1) {
				startbtn.setVisibility(View.VISIBLE);
			} else {
				startbtn.setVisibility(View.GONE);
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	class GuideAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so a page is matched by
			// identity.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page has a single view that is reused. The pager removes it in destroyItem
			// before it is added again, which it has to be, since a view can have only one parent.
			container.addView(pages.get(position));
			return pages.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
