package c.mpayments.android.util;

import android.graphics.Typeface;

/**
 * Text shaping for right-to-left scripts. Android 3.0 and later shape and order Arabic text
 * themselves, so the text is returned unchanged and the typeface is not needed here; on older
 * versions Arabic shows unshaped.
 */
public final class TextFormatter {

	private TextFormatter() {
	}

	public static String format(String text) {
		// Returns the same instance, unchanged.
		return text;
	}

	/**
	 * The typeface is not stored anywhere.
	 */
	public static void setTypeface(Typeface typeface) {
		// nothing to do: the views that show the text carry the typeface themselves
	}
}
