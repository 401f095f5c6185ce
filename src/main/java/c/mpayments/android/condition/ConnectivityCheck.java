/*
 * Met when TelephonyManager reports a network operator code, the MCC followed by the MNC. When it
 * is not met, the flows show the condition_mobile_network texts. There is no fix button, because
 * getFixIntent is not overridden.
 */
package c.mpayments.android.condition;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import c.mpayments.android.util.StringResources;

/**
 * Code 2: the phone is registered on a mobile network, so its operator (MCC and MNC) is known.
 */
public class ConnectivityCheck extends PaymentCondition {

	public ConnectivityCheck(Context context) {
		super(context);
	}

	@Override
	public boolean isMet() {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// TextUtils.isEmpty treats both null and the empty string as not met. An empty string is
		// what an unregistered phone returns.
		return !TextUtils.isEmpty(tm.getNetworkOperator());
	}

	@Override
	public String getDescription() {
		return "Mobile network available";
	}

	@Override
	public String getTitle() {
		return StringResources.getString(context, "condition_mobile_network_title");
	}

	@Override
	public String getMessage() {
		return StringResources.getString(context, "condition_mobile_network_message");
	}
}
