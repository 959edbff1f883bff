/*
 * A TextView that shows its text in the TSTAR-Headline asset font with bold style. Each
 * constructor loads fonts/TSTAR-Headline.ttf into the shared SMCache font map when the key
 * "TSTAR-Headline" is absent, and then applies the cached face. The key is the same one
 * TStarHeadLineEditText uses, so both classes share a single loaded Typeface.
 */
package com.talvolio.samplemeapp.customView;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.talvolio.samplemeapp.cache.SMCache;

public class TStarHeadLineTextView extends TextView {

	/**
	 * Used as the cache key, and extended with the "fonts/" prefix and ".ttf" suffix to form the
	 * asset path.
	 */
	private static final String fontName = "TSTAR-Headline";
	/**
	 * Set only in the instance that loaded the font; otherwise it is null.
	 */
	Context mContext;

	public TStarHeadLineTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The asset font is skipped inside the layout editor, where isInEditMode is true.
		if (!isInEditMode()) {
			// Locking the map makes the containsKey check and the insert a single step for threads
			// that share that map.
			synchronized (SMCache.getSharedSMCache().getFontCache()) {
                if (!SMCache.getSharedSMCache().getFontCache().containsKey(fontName)) {
                    mContext = context;
                    Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName + ".ttf");
                    SMCache.getSharedSMCache().setFontCache(fontName, tf);
                }
    			setTypeface(SMCache.getSharedSMCache().getFontCache().get(fontName), Typeface.BOLD);
	        }
		}
	}

	/**
	 * Same font steps as the three-argument constructor.
	 */
	public TStarHeadLineTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			synchronized (SMCache.getSharedSMCache().getFontCache()) {
                if (!SMCache.getSharedSMCache().getFontCache().containsKey(fontName)) {
                    mContext = context;
                    Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName + ".ttf");
                    SMCache.getSharedSMCache().setFontCache(fontName, tf);
                }
			
			    setTypeface(SMCache.getSharedSMCache().getFontCache().get(fontName), Typeface.BOLD);
	        }
		}
	}

	/**
	 * Same font steps, used when the view is built from code.
	 */
	public TStarHeadLineTextView(Context context) {
	    super(context);
		if (!isInEditMode()) {
			synchronized (SMCache.getSharedSMCache().getFontCache()) {
                if (!SMCache.getSharedSMCache().getFontCache().containsKey(fontName)) {
                    mContext = context;
                    Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName + ".ttf");
                    SMCache.getSharedSMCache().setFontCache(fontName, tf);
                }
			
			    setTypeface(SMCache.getSharedSMCache().getFontCache().get(fontName), Typeface.BOLD);
	        }
		}
	}
}
