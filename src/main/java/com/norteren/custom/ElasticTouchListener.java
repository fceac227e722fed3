package com.norteren.custom;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Small bounce for a screen's root view: while a drag that no child took is held, the root's
 * content follows half the drag, and on release it springs back. Touches that a child takes
 * (buttons, fields) never reach this listener.
 */
public class ElasticTouchListener implements View.OnTouchListener {

	private float downY;

	public ElasticTouchListener() {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The first child moves, so the root's own background stays put behind it.
		View inner = v;
		if (v instanceof ViewGroup && ((ViewGroup) v).getChildCount() > 0) {
			inner = ((ViewGroup) v).getChildAt(0);
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			inner.animate().cancel();
			inner.setTranslationY(0);
			downY = event.getRawY();
			return true;
		case MotionEvent.ACTION_MOVE:
			inner.setTranslationY((event.getRawY() - downY) / 2);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			inner.animate().translationY(0).setDuration(200).start();
			return true;
		}
		return false;
	}
}
