/*
 * An EditText that shows its text in the TSTAR-PRO-Bold asset font with bold style. Each
 * constructor checks the shared SMCache font map for the key "fonts/TSTAR-PRO-Bold.ttf", creates
 * the Typeface from that asset if it is missing, and then applies the cached entry. The asset path
 * is also written as a literal in each createFromAsset call, so it must stay equal to fontName for
 * the cache check and the loaded file to agree.
 */
package com.talvolio.samplemeapp.customView;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import com.talvolio.samplemeapp.cache.SMCache;

public class TStarProBoldEditText extends EditText {

	/**
	 * This full asset path is used as the cache key; the loading calls repeat the same string as a
	 * literal.
	 */
	private static final String fontName = "fonts/TSTAR-PRO-Bold.ttf";
	/**
	 * Only the instance that creates the Typeface assigns this field.
	 */
	Context mContext;

	public TStarProBoldEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The font load is skipped in layout previews, where isInEditMode is true.
		if (!isInEditMode()) {
			// The lock on the map keeps the containsKey test and the setFontCache insert as one
			// step for threads that share it.
			synchronized (SMCache.getSharedSMCache().getFontCache()) {
                if (!SMCache.getSharedSMCache().getFontCache().containsKey(fontName)) {
                    mContext = context;
                    Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/TSTAR-PRO-Bold.ttf");
                    SMCache.getSharedSMCache().setFontCache(fontName, tf);
                }
				// Applies bold to the cached face.
				setTypeface(SMCache.getSharedSMCache().getFontCache().get(fontName), Typeface.BOLD);
            }
		}
	}

	/**
	 * Same check, load and apply sequence as the three-argument constructor.
	 */
	public TStarProBoldEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			synchronized (SMCache.getSharedSMCache().getFontCache()) {
                if (!SMCache.getSharedSMCache().getFontCache().containsKey(fontName)) {
                    mContext = context;
                    Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/TSTAR-PRO-Bold.ttf");
                    SMCache.getSharedSMCache().setFontCache(fontName, tf);
                }
				setTypeface(SMCache.getSharedSMCache().getFontCache().get(fontName), Typeface.BOLD);
            }
		}
	}

	/**
	 * Same sequence, used when the view is created from code.
	 */
	public TStarProBoldEditText(Context context) {
	    super(context);
		if (!isInEditMode()) {
			synchronized (SMCache.getSharedSMCache().getFontCache()) {
                if (!SMCache.getSharedSMCache().getFontCache().containsKey(fontName)) {
                    mContext = context;
                    Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/TSTAR-PRO-Bold.ttf");
                    SMCache.getSharedSMCache().setFontCache(fontName, tf);
                }
			    setTypeface(SMCache.getSharedSMCache().getFontCache().get(fontName), Typeface.BOLD);
            }
		}
	}
}
