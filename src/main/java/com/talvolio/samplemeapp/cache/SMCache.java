package com.talvolio.samplemeapp.cache;

import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * App-wide cache of typefaces, so each font asset is read only once. Callers lock the map
 * returned by getFontCache while they check and fill it.
 */
public class SMCache {

	/**
	 * One instance for the whole app, made when the class loads.
	 */
	private static final SMCache sharedSMCache = new SMCache();
	/**
	 * A plain HashMap, not synchronized; hence the caller locking.
	 */
	private final Map<String, Typeface> fontCache = new HashMap<String, Typeface>();

	public static SMCache getSharedSMCache() {
		return sharedSMCache;
	}

	public Map<String, Typeface> getFontCache() {
		return fontCache;
	}

	/**
	 * Replaces any typeface already stored under the key.
	 */
	public void setFontCache(String key, Typeface typeface) {
		fontCache.put(key, typeface);
	}
}
