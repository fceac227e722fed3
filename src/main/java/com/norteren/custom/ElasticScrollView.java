package com.norteren.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView with a small bounce: a drag past the top or the bottom moves the content by half
 * the drag, and on release it springs back. Everything else is the plain ScrollView.
 */
public class ElasticScrollView extends ScrollView {

	private Bounce bounce = new Bounce(this);

	public ElasticScrollView(Context context) {
		super(context);
	}

	public ElasticScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ElasticScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (getChildCount() > 0) {
			bounce.onInterceptTouchEvent(ev, getChildAt(0));
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (getChildCount() == 0) {
			return super.onTouchEvent(ev);
		}
		// The content moves, inside the scroll view.
		int pull = bounce.onTouchEvent(ev, getChildAt(0));
		if (pull == Bounce.STARTED) {
			MotionEvent cancel = Bounce.cancel(ev);
			super.onTouchEvent(cancel);
			cancel.recycle();
		}
		return pull != Bounce.NONE || super.onTouchEvent(ev);
	}
}
