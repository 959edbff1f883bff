package com.talvolio.samplemeapp.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A venue photo cell of the image grid: always as tall as the column is wide, so the grid shows
 * square tiles whatever the photo's size.
 */
public class SMVenueGridPhoto extends ImageView {

	public SMVenueGridPhoto(Context context) {
		super(context);
	}

	public SMVenueGridPhoto(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SMVenueGridPhoto(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// super runs first so the width is known; the height is then set to it. For example, a 180
		// px column gives a 180 x 180 tile.
		setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
	}
}
