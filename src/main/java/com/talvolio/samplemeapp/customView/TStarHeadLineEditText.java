/*
 * An EditText that shows its text in the TSTAR-Headline asset font with bold style. Each
 * constructor loads fonts/TSTAR-Headline.ttf into the shared SMCache font map only when the key
 * "TSTAR-Headline" is missing, and then applies the cached face. TStarHeadLineTextView uses the
 * same key, so whichever of the two views is built first does the load, and the other reuses the
 * face.
 */
package com.talvolio.samplemeapp.customView;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import com.talvolio.samplemeapp.cache.SMCache;

public class TStarHeadLineEditText extends EditText {
	
	/**
	 * Serves as both the cache key and the base of the asset path "fonts/" + fontName + ".ttf".
	 */
	private static final String fontName = "TSTAR-Headline";
	/**
	 * Assigned only by the instance that performs the load; in every other instance it stays null.
	 */
	Context mContext;
	
	public TStarHeadLineEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// In a layout editor preview, isInEditMode is true, so asset loading is skipped and the
		// default typeface is shown.
		if (!isInEditMode()) {
			// The lock is on the map object, so threads that share that map cannot both pass the
			// containsKey check and load the file twice.
			synchronized (SMCache.getSharedSMCache().getFontCache()) {
                if (!SMCache.getSharedSMCache().getFontCache().containsKey(fontName)) {
                    mContext = context;
                    Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName + ".ttf");
                    SMCache.getSharedSMCache().setFontCache(fontName, tf);
                }
    			// Typeface.BOLD is applied on top of the cached face.
    			setTypeface(SMCache.getSharedSMCache().getFontCache().get(fontName), Typeface.BOLD);
	        }
		}
	}
	
	/**
	 * Follows the same check, load and apply steps as the three-argument constructor.
	 */
	public TStarHeadLineEditText(Context context, AttributeSet attrs) {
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
	 * Code-only constructor, with the same font steps as the others.
	 */
	public TStarHeadLineEditText(Context context) {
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
