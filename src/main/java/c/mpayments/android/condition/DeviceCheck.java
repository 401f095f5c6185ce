/*
 * Met when TelephonyManager reports any phone type other than PHONE_TYPE_NONE. It checks only for
 * telephony hardware; whether a SIM is ready or a network is present is left to the other
 * conditions.
 */
package c.mpayments.android.condition;

import android.content.Context;
import android.telephony.TelephonyManager;

import c.mpayments.android.util.StringResources;

/**
 * Code 4: the device is a phone, able to send SMS.
 */
public class DeviceCheck extends PaymentCondition {

	public DeviceCheck(Context context) {
		super(context);
	}

	@Override
	public boolean isMet() {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	@Override
	public String getDescription() {
		return "Device has telephony";
	}

	@Override
	public String getTitle() {
		return StringResources.getString(context, "condition_device_title");
	}

	@Override
	public String getMessage() {
		return StringResources.getString(context, "condition_device_message");
	}
}
