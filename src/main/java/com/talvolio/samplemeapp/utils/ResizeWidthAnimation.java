package com.talvolio.samplemeapp.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates a view's layout width from the width it has when the animation is created to the
 * given width in pixels.
 */
public class ResizeWidthAnimation extends Animation {

	private View mView;
	private int mStartWidth;
	private int mWidth;

	public ResizeWidthAnimation(View view, int width) {
		mView = view;
		// The width is read once, here; a view that has not been laid out yet reports 0, so it
		// would grow from 0.
		mStartWidth = view.getWidth();
		mWidth = width;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Linear from the captured width: 100 to 300 at time 0.5 gives 200.
		mView.getLayoutParams().width = mStartWidth + (int) ((mWidth - mStartWidth) * interpolatedTime);
		mView.requestLayout();
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}
}
