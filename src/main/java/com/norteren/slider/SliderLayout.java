package com.norteren.slider;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Picture carousel: a ViewPager over the added slider pages with a dot indicator on top. Once
 * setDuration is given, it turns to the next page every that many milliseconds (back to the first
 * after the last), and holds still while a finger is on it.
 */
public class SliderLayout extends RelativeLayout {

	public enum Transformer {
		Default, Accordion
	}

	public enum PresetIndicators {
		Right_Bottom
	}

	private ViewPager mViewPager;
	private PagerIndicator mIndicator;
	private SliderAdapter mAdapter;
	private Transformer mTransformer = Transformer.Default;
	private long mDuration = 0;
	private Handler mHandler = new Handler();

	private Runnable mTurnPage = new Runnable() {
		@Override
		public void run() {
			int count = mAdapter.getCount();
			if (count > 1) {
				mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % count, true);
			}
			mHandler.postDelayed(this, mDuration);
		}
	};

	public SliderLayout(Context context) {
		this(context, null);
	}

	public SliderLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mAdapter = new SliderAdapter();
		mViewPager = new ViewPager(context);
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(mPageChangeListener);
		addView(mViewPager, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		mIndicator = new PagerIndicator(context);
		addView(mIndicator);
		setPresetIndicator(PresetIndicators.Right_Bottom);
	}

	public <T extends BaseSliderView> void addSlider(T slider) {
		mAdapter.sliders.add(slider);
		mAdapter.notifyDataSetChanged();
		mIndicator.setCount(mAdapter.getCount());
	}

	public void removeAllSliders() {
		mAdapter.sliders.clear();
		mAdapter.notifyDataSetChanged();
		mIndicator.setCount(0);
	}

	public void setPresetTransformer(Transformer transformer) {
		mTransformer = transformer;
		mAdapter.resetPages();
	}

	public void setPresetIndicator(PresetIndicators presetIndicator) {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		int margin = (int) (10 * getResources().getDisplayMetrics().density + 0.5f);
		if (presetIndicator == PresetIndicators.Right_Bottom) {
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lp.setMargins(margin, margin, margin, margin);
		}
		mIndicator.setLayoutParams(lp);
	}

	public void setIndicatorVisibility(PagerIndicator.IndicatorVisibility visibility) {
		mIndicator.setIndicatorVisibility(visibility);
	}

	/**
	 * Time between two automatic page turns, in milliseconds; the count starts again now.
	 */
	public void setDuration(long duration) {
		mDuration = duration;
		startAutoCycle();
	}

	private void startAutoCycle() {
		mHandler.removeCallbacks(mTurnPage);
		if (mDuration > 0) {
			mHandler.postDelayed(mTurnPage, mDuration);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mHandler.removeCallbacks(mTurnPage);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			startAutoCycle();
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		startAutoCycle();
	}

	@Override
	protected void onDetachedFromWindow() {
		mHandler.removeCallbacks(mTurnPage);
		super.onDetachedFromWindow();
	}

	private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// The support library of this app has no page transformer, so the accordion is done
			// here: the page going out folds towards its outer edge while the page coming in
			// unfolds from its inner edge.
			if (mTransformer != Transformer.Accordion) {
				return;
			}
			for (int i : mAdapter.views.keySet()) {
				View page = mAdapter.views.get(i);
				if (positionOffset > 0 && i == position) {
					page.setPivotX(page.getWidth());
					page.setScaleX(1 - positionOffset);
				} else if (positionOffset > 0 && i == position + 1) {
					page.setPivotX(0);
					page.setScaleX(positionOffset);
				} else {
					page.setScaleX(1);
				}
			}
		}

		@Override
		public void onPageSelected(int position) {
			mIndicator.setCurrent(position);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	private class SliderAdapter extends PagerAdapter {

		private List<BaseSliderView> sliders = new ArrayList<BaseSliderView>();
		/** The page views now in the pager, by position. */
		private HashMap<Integer, View> views = new HashMap<Integer, View>();

		@Override
		public int getCount() {
			return sliders.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Every page is made anew after a change, so removed sliders leave the pager.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View v = sliders.get(position).getView();
			container.addView(v);
			views.put(position, v);
			return v;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
			if (views.get(position) == object) {
				views.remove(position);
			}
		}

		void resetPages() {
			for (View page : views.values()) {
				page.setScaleX(1);
			}
		}
	}
}
