package c.mpayments.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import c.mpayments.android.DrawableResources;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Texts and images of the library. A text is taken first from the texts downloaded for the
 * current country (see BillingActivity.updateResourcesIfNeeded), then from the string resource of
 * that name.
 */
public final class StringResources {

	private static final String TAG = "StringResources";

	/** Preferences that hold the downloaded texts, one flat JSON object per country. */
	private static final String UPDATED_RESOURCES = "c.mpayments.android.updated_resources";

	/** UI language sent to the server; when empty, the device language is sent. */
	public static String language = "";

	/** Country whose downloaded texts are used; when empty, the country of the MCC. */
	public static String countryOverride = "";

	private StringResources() {
	}

	/**
	 * The current country, by the rule BillingActivity uses to download the texts: the override,
	 * else the country of the MCC, else the country of the locale.
	 */
	private static String getCountry(Context ctx) {
		if (!TextUtils.isEmpty(countryOverride)) {
			return countryOverride;
		}
		// Called on every lookup, so DeviceInfo has a context even in flows that never initialized
		// it.
		new DeviceInfo().init(ctx);
		String country = null;
		String mcc = DeviceInfo.getMcc();
		if (mcc != null) {
			try {
				// MCC "220" gives "RS"; an MCC missing from CountryCodes gives null, and the
				// locale is used.
				country = CountryCodes.getCountryForMcc(Integer.parseInt(mcc));
			} catch (NumberFormatException e) {
				Logger.debug("MCC is not a number: " + mcc, TAG);
			}
		}
		if (TextUtils.isEmpty(country)) {
			country = ctx.getResources().getConfiguration().locale.getCountry();
		}
		return country;
	}

	/**
	 * Returns the text of the given name. Throws Resources.NotFoundException when there is no
	 * text of that name.
	 */
	public static String getString(Context ctx, String name) {
		String country = getCountry(ctx);
		SharedPreferences preferences = ctx.getSharedPreferences(UPDATED_RESOURCES, Context.MODE_PRIVATE);
		// Key is "resources-" plus the country, e.g. "resources-RS".
		String json = preferences.getString("resources-" + country, null);
		if (json != null) {
			try {
				JSONObject texts = new JSONObject(json);
				// A downloaded text wins even when empty. A missing name, or JSON that cannot be
				// parsed, falls back to the string resource.
				if (texts.has(name)) {
					return texts.getString(name);
				}
			} catch (JSONException e) {
				Logger.debug("Downloaded texts for '" + country + "' cannot be read: " + e.getMessage(), TAG);
			}
		}
		// getIdentifier returns 0 for an unknown name, and getString(0) throws
		// Resources.NotFoundException.
		int id = ctx.getResources().getIdentifier(name, "string", ctx.getPackageName());
		return ctx.getResources().getString(id);
	}

	/**
	 * Returns the drawable whose id DrawableResources holds under the given name. Throws
	 * Resources.NotFoundException for a name that DrawableResources does not have.
	 */
	public static Drawable getDrawable(Context ctx, String name) {
		int id;
		try {
			// Reads the public static int field of that name. A missing field, a non-static one or
			// any other failure becomes NotFoundException.
			id = DrawableResources.class.getField(name).getInt(null);
		} catch (Exception e) {
			throw new Resources.NotFoundException("No drawable named '" + name + "'");
		}
		return ctx.getResources().getDrawable(id);
	}

	/** Same as getDrawable(Context, String); every call gives a new instance, whatever the flag. */
	public static Drawable getDrawable(Context ctx, String name, boolean flag) {
		return getDrawable(ctx, name);
	}

	/** Same as getDrawable(Context, String); every call gives a new instance, whatever the flag. */
	public static Drawable loadDrawable(Context ctx, String name, boolean flag) {
		return getDrawable(ctx, name);
	}
}
