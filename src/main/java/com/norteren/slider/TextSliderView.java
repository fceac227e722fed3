/*
 * Builds one slider page by inflating the text layout, putting getDescription() into its
 * description view, and handing the root and its image view to bindEventAndShow before returning
 * the root. Every call to getView inflates a new view tree.
 */
package com.norteren.slider;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrodex.client.R;

/**
 * A slider page showing the image with its description along the bottom.
 */
public class TextSliderView extends BaseSliderView {

	public TextSliderView(Context context) {
		super(context);
	}

	@Override
	public View getView() {
		View v = LayoutInflater.from(getContext()).inflate(R.layout.render_type_text, null);
		ImageView target = (ImageView) v.findViewById(R.id.daimajia_slider_image);
		TextView description = (TextView) v.findViewById(R.id.description);
		description.setText(getDescription());
		bindEventAndShow(v, target);
		return v;
	}
}
