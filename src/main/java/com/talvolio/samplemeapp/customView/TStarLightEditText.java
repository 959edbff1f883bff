/*
 * An EditText that shows its text in the TSTAR-Light asset font with bold style requested. The
 * cache key is "fonts/TSTAR-Light", and the asset path is that key plus ".ttf". TStarLightTextView
 * caches the same file under "fonts/TSTAR-Light.ttf", so the two classes keep separate cache
 * entries and each loads the file once.
 */
package com.talvolio.samplemeapp.customView;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import com.talvolio.samplemeapp.cache.SMCache;

public class TStarLightEditText extends EditText {

	/**
	 * The ".ttf" suffix is added only for the asset path, so this string must not carry it, or the
	 * path would end in ".ttf.ttf".
	 */
	private static final String fontName = "fonts/TSTAR-Light";
	/**
	 * Assigned only when this instance performs the load.
	 */
	Context mContext;

	public TStarLightEditText(Context context) {
	    super(context);
		// When isInEditMode is true, the layout preview keeps the default typeface and no asset is
		// read.
		if (!isInEditMode()) {
			// The lock on the shared map keeps the check and the insert together, so the file is
			// created once per key.
			synchronized (SMCache.getSharedSMCache().getFontCache()) {
                if (!SMCache.getSharedSMCache().getFontCache().containsKey(fontName)) {
                    mContext = context;
                    Typeface tf = Typeface.createFromAsset(context.getAssets(), fontName + ".ttf");
                    SMCache.getSharedSMCache().setFontCache(fontName, tf);
                }
			
			    // Bold style on this face is synthesized by the TextView, because the typeface
			    // passed in is not itself bold.
			    setTypeface(SMCache.getSharedSMCache().getFontCache().get(fontName), Typeface.BOLD);
	        }
		}
	}
	
	/**
	 * Same steps as the single-argument constructor.
	 */
	public TStarLightEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (!isInEditMode()) {
			synchronized (SMCache.getSharedSMCache().getFontCache()) {
                if (!SMCache.getSharedSMCache().getFontCache().containsKey(fontName)) {
                    mContext = context;
                    Typeface tf = Typeface.createFromAsset(context.getAssets(), fontName + ".ttf");
                    SMCache.getSharedSMCache().setFontCache(fontName, tf);
                }
			
			    setTypeface(SMCache.getSharedSMCache().getFontCache().get(fontName), Typeface.BOLD);
	        }
		}
	}
	
	/**
	 * Same steps; this is the constructor used when inflating from XML.
	 */
	public TStarLightEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			synchronized (SMCache.getSharedSMCache().getFontCache()) {
                if (!SMCache.getSharedSMCache().getFontCache().containsKey(fontName)) {
                    mContext = context;
                    Typeface tf = Typeface.createFromAsset(context.getAssets(), fontName + ".ttf");
                    SMCache.getSharedSMCache().setFontCache(fontName, tf);
                }
			
			    setTypeface(SMCache.getSharedSMCache().getFontCache().get(fontName), Typeface.BOLD);
	        }
		}
	}
	
}
