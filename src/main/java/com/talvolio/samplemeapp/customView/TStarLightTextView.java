/*
 * A TextView that shows its text in the TSTAR-Light asset font with bold style. The full asset
 * path "fonts/TSTAR-Light.ttf" is both the SMCache key and the file passed to createFromAsset.
 * That key differs from the one TStarLightEditText uses, so the two classes do not share a cached
 * Typeface.
 */
package com.talvolio.samplemeapp.customView;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.talvolio.samplemeapp.cache.SMCache;

public class TStarLightTextView extends TextView {

	/**
	 * Holds the complete asset path including the extension, so it is passed to createFromAsset
	 * unchanged.
	 */
	private static final String fontName = "fonts/TSTAR-Light.ttf";
	/**
	 * Non-null only in the instance that loaded the font into the cache.
	 */
	Context mContext;

	public TStarLightTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Skipped in the layout editor, where assets are not loaded.
		if (!isInEditMode()) {
			// With the map locked, only one thread can find the key missing and create the
			// Typeface.
			synchronized (SMCache.getSharedSMCache().getFontCache()) {
                if (!SMCache.getSharedSMCache().getFontCache().containsKey(fontName)) {
                    mContext = context;
                    Typeface tf = Typeface.createFromAsset(context.getAssets(), fontName);
                    SMCache.getSharedSMCache().setFontCache(fontName, tf);
                }
    			setTypeface(SMCache.getSharedSMCache().getFontCache().get(fontName), Typeface.BOLD);
	        }
		}
	}

	/**
	 * Repeats the steps of the three-argument constructor.
	 */
	public TStarLightTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			synchronized (SMCache.getSharedSMCache().getFontCache()) {
                if (!SMCache.getSharedSMCache().getFontCache().containsKey(fontName)) {
                    mContext = context;
                    Typeface tf = Typeface.createFromAsset(context.getAssets(), fontName);
                    SMCache.getSharedSMCache().setFontCache(fontName, tf);
                }
			
			    setTypeface(SMCache.getSharedSMCache().getFontCache().get(fontName), Typeface.BOLD);
	        }
		}
	}

	/**
	 * Repeats the same font steps for views built in code.
	 */
	public TStarLightTextView(Context context) {
	    super(context);
		if (!isInEditMode()) {
			synchronized (SMCache.getSharedSMCache().getFontCache()) {
                if (!SMCache.getSharedSMCache().getFontCache().containsKey(fontName)) {
                    mContext = context;
                    Typeface tf = Typeface.createFromAsset(context.getAssets(), fontName);
                    SMCache.getSharedSMCache().setFontCache(fontName, tf);
                }
			
			    setTypeface(SMCache.getSharedSMCache().getFontCache().get(fontName), Typeface.BOLD);
	        }
		}
	}
}
