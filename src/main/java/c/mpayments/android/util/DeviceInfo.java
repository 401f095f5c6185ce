package c.mpayments.android.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * MCC and MNC of the device, read from the TelephonyManager on every call: the network operator
 * ("MCC"+"MNC"), else the SIM operator. init(Context) keeps the application context to read
 * from; StringResources calls it with the context of every text it loads, so the getters work in
 * flows that never call init themselves.
 */
public class DeviceInfo {

	private static Context context = null;

	public void init(Context ctx) {
		// Only the application context is kept, so the static field holds no activity.
		context = ctx.getApplicationContext();
	}

	/** Returns "MCC"+"MNC", or null when there is no context or no operator. */
	private static String getOperator() {
		if (context == null) {
			Logger.debug("DeviceInfo was not initialized.", "DeviceInfo");
			return null;
		}
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm == null) {
			return null;
		}
		String operator = tm.getNetworkOperator();
		// Fewer than four characters cannot hold a three-digit MCC and an MNC; an empty network
		// operator falls back to the SIM operator.
		if (operator == null || operator.length() < 4) {
			operator = tm.getSimOperator();
		}
		if (operator == null || operator.length() < 4) {
			return null;
		}
		return operator;
	}

	/** The three digits of the MCC, or null when unknown. */
	public static String getMcc() {
		String operator = getOperator();
		return operator == null ? null : operator.substring(0, 3);
	}

	/** The MNC with its leading zeros, or null when unknown. */
	public static String getMnc() {
		String operator = getOperator();
		// "22001" gives MCC "220" and MNC "01"; a three-digit MNC keeps all three digits.
		return operator == null ? null : operator.substring(3);
	}

	/** The country code used for phone prefixes: the MCC. */
	public static String getCountryCode() {
		// Returns the MCC, e.g. "220", not the dialling prefix; CountryCodes.getPrefix maps one to
		// the other.
		return getMcc();
	}
}
