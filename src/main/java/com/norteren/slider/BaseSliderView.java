package com.norteren.slider;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.norteren.operation.OperationImage;

/**
 * One page of a SliderLayout: a description, an image URL, a click listener and a Bundle for the
 * caller's own data. The setters return this so they can be chained.
 */
public abstract class BaseSliderView {

	protected Context mContext;
	private Bundle mBundle;
	private String mDescription;
	private String mUrl;
	protected OnSliderClickListener mOnSliderClickListener;

	protected BaseSliderView(Context context) {
		mContext = context;
		// One Bundle for the page's whole life, so data put into it can be read back on click.
		mBundle = new Bundle();
	}

	public BaseSliderView description(String description) {
		mDescription = description;
		return this;
	}

	public BaseSliderView image(String url) {
		mUrl = url;
		return this;
	}

	public BaseSliderView setOnSliderClickListener(OnSliderClickListener l) {
		mOnSliderClickListener = l;
		return this;
	}

	public String getDescription() {
		return mDescription;
	}

	public String getUrl() {
		return mUrl;
	}

	public Bundle getBundle() {
		return mBundle;
	}

	public Context getContext() {
		return mContext;
	}

	/**
	 * A new view for this page; the slider asks again whenever the page comes back into reach.
	 */
	public abstract View getView();

	/**
	 * Makes v call the listener on click and loads the image into target with the app's image
	 * loader.
	 */
	protected void bindEventAndShow(View v, ImageView target) {
		final BaseSliderView me = this;
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mOnSliderClickListener != null) {
					mOnSliderClickListener.onSliderClick(me);
				}
			}
		});
		OperationImage.getImageLoader().displayImage(mUrl, target,
				OperationImage.getHomeADOptions());
	}

	public interface OnSliderClickListener {
		public void onSliderClick(BaseSliderView slider);
	}
}
