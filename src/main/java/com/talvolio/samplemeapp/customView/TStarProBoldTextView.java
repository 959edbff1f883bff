/*
 * Applies a font file bundled in the app's assets to a TextView, and stores one Typeface per asset
 * path in the shared SMCache font cache so that later views reuse it instead of reading the file
 * again. All three constructors run the same steps. Each calls the matching TextView constructor
 * and skips the font in layout editor previews. Then, holding the lock on the font cache object
 * across the check, the insert and the read, it creates and stores the Typeface when its path is
 * missing and applies the cached one with the bold style flag.
 */
package com.talvolio.samplemeapp.customView;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.talvolio.samplemeapp.cache.SMCache;

public class TStarProBoldTextView extends TextView {

	/**
	 * Set only by the instance that creates and stores the font; it stays null in views that find
	 * the font already cached.
	 */
	Context mContext;
	private static final String fontName = "fonts/TSTAR-PRO-Bold.ttf";

	public TStarProBoldTextView(Context context, AttributeSet attrs,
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

	public TStarProBoldTextView(Context context, AttributeSet attrs) {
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

	public TStarProBoldTextView(Context context) {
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
