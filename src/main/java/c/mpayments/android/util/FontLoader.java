/*
 * Caches typefaces by asset path in a static map guarded by the class lock, so each file is read
 * from the assets once per process and later calls reuse the same Typeface.
 */
package c.mpayments.android.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Loads typefaces from the app's assets, each file once.
 */
public final class FontLoader {

	private static final HashMap<String, Typeface> cache = new HashMap<String, Typeface>();

	private FontLoader() {
	}

	public static synchronized Typeface loadTypeface(Context context, String asset) {
		Typeface typeface = cache.get(asset);
		if (typeface == null) {
			// If creation throws, nothing is cached and the next call tries again; the context
			// only matters on the first load of an asset.
			typeface = Typeface.createFromAsset(context.getAssets(), asset);
			cache.put(asset, typeface);
		}
		return typeface;
	}

	/** Same as loadTypeface. */
	public static Typeface load(Context context, String asset) {
		return loadTypeface(context, asset);
	}
}
