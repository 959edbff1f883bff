/*
 * Applies the regular font file from the app's assets to a TextView, and keeps one Typeface per
 * asset path in the shared SMCache font cache so that views after the first reuse it. Every
 * constructor calls its TextView counterpart and skips font work in layout editor previews. Then,
 * while holding the font cache object's lock so that two views built together do not both read the
 * file, it creates and stores the Typeface if its path is absent and applies the cached entry with
 * the bold style flag.
 */
package com.talvolio.samplemeapp.customView;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.talvolio.samplemeapp.cache.SMCache;

public class TStarRegularTextView extends TextView {

	/**
	 * Assigned only when this instance is the one that creates the font; null when the font was
	 * already cached.
	 */
	Context mContext;
	private static final String fontName = "fonts/TSTAR-Regular.ttf";

	public TStarRegularTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		if (!isInEditMode()) {

			synchronized (SMCache.getSharedSMCache().getFontCache()) {

				if (!SMCache.getSharedSMCache().getFontCache().containsKey(fontName)) {
					mContext = context;

					Typeface tf = Typeface.createFromAsset(context.getAssets(),
							fontName);
					SMCache.getSharedSMCache().setFontCache(fontName, tf);
				}
				setTypeface(SMCache.getSharedSMCache().getFontCache().get(fontName), Typeface.BOLD);
			}
		}
	}

	public TStarRegularTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {

			synchronized (SMCache.getSharedSMCache().getFontCache()) {

				if (!SMCache.getSharedSMCache().getFontCache().containsKey(fontName)) {
					mContext = context;

					Typeface tf = Typeface.createFromAsset(context.getAssets(),
							fontName);
					SMCache.getSharedSMCache().setFontCache(fontName, tf);
				}
				setTypeface(SMCache.getSharedSMCache().getFontCache().get(fontName), Typeface.BOLD);
			}
		}
	}

	public TStarRegularTextView(Context context) {
		super(context);
		if (!isInEditMode()) {

			synchronized (SMCache.getSharedSMCache().getFontCache()) {

				if (!SMCache.getSharedSMCache().getFontCache().containsKey(fontName)) {
					mContext = context;

					Typeface tf = Typeface.createFromAsset(context.getAssets(),
							fontName);
					SMCache.getSharedSMCache().setFontCache(fontName, tf);
				}
				setTypeface(SMCache.getSharedSMCache().getFontCache().get(fontName), Typeface.BOLD);
			}
		}
	}
}
