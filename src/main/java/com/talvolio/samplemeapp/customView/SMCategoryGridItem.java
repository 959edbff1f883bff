package com.talvolio.samplemeapp.customView;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import com.talvolio.samplemeapp.R;

/**
 * A category name cell of the interests grid. The selection is kept by the activity, which calls
 * setSelected on every bind; a selected cell is purple with white text, an unselected one grey
 * with purple text.
 */
public class SMCategoryGridItem extends TextView {

	/**
	 * Parsed once for all cells.
	 */
	private static final int PURPLE = Color.parseColor("#652D8A");

	public SMCategoryGridItem(Context context) {
		super(context);
		// Each constructor applies the unselected look, replacing any background or text colour
		// set in the layout.
		setSelected(false);
	}

	public SMCategoryGridItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSelected(false);
	}

	public SMCategoryGridItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setSelected(false);
	}

	@Override
	public void setSelected(boolean selected) {
		// super keeps the view's own selected state, which drawables and accessibility read.
		super.setSelected(selected);
		setBackgroundResource(selected ? R.drawable.view_categ_selected : R.drawable.view_categ_unselected);
		setTextColor(selected ? Color.WHITE : PURPLE);
	}
}
