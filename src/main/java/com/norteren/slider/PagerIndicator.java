/*
 * Draws a horizontal, centred row of round dots, one per page, with the current page's dot opaque
 * white and the rest translucent grey. setCount rebuilds the child ImageViews and then calls
 * setCurrent, which repaints every child with a new oval drawable. The two methods share mCount
 * and mCurrent, and setCurrent relies on each child being an ImageView, as setCount makes them.
 */
package com.norteren.slider;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A row of dots, one per slider page; the current page's dot is white, the others grey.
 */
public class PagerIndicator extends LinearLayout {

	public enum IndicatorVisibility {
		Visible, Invisible
	}

	private int mCount = 0;
	/**
	 * setCurrent does not check this index, so an index past the last dot leaves every dot grey.
	 */
	private int mCurrent = 0;
	private int mDotSize;

	public PagerIndicator(Context context) {
		this(context, null);
	}

	public PagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		// Six density-independent pixels rounded to whole pixels: at density 2.0 this is (int)(12
		// + 0.5) = 12 px, and at 1.5 it is (int)(9 + 0.5) = 9 px.
		mDotSize = (int) (6 * getResources().getDisplayMetrics().density + 0.5f);
	}

	public void setIndicatorVisibility(IndicatorVisibility visibility) {
		setVisibility(visibility == IndicatorVisibility.Visible ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Rebuilds the dots for count pages.
	 */
	void setCount(int count) {
		mCount = count;
		removeAllViews();
		for (int i = 0; i < mCount; i++) {
			ImageView dot = new ImageView(getContext());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mDotSize, mDotSize);
			// Half a dot of margin on each side puts neighbouring dots one full dot width apart.
			lp.setMargins(mDotSize / 2, 0, mDotSize / 2, 0);
			addView(dot, lp);
		}
		// The highlight stays if it still falls on a dot and otherwise moves to the first dot;
		// with a count of zero there are no children, so nothing is painted.
		setCurrent(mCurrent < mCount ? mCurrent : 0);
	}

	void setCurrent(int position) {
		mCurrent = position;
		for (int i = 0; i < getChildCount(); i++) {
			GradientDrawable shape = new GradientDrawable();
			shape.setShape(GradientDrawable.OVAL);
			// The current dot is opaque white; the other colour has alpha 0x99, about 60 percent
			// opacity.
			shape.setColor(i == mCurrent ? 0xffffffff : 0x99888888);
			((ImageView) getChildAt(i)).setImageDrawable(shape);
		}
	}
}
