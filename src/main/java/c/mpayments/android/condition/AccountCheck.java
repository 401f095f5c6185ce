/*
 * Payment condition met only when TelephonyManager reports SIM_STATE_READY. Its title and message
 * come from the condition_sim string resources. It offers no fix button.
 */
package c.mpayments.android.condition;

import android.content.Context;
import android.telephony.TelephonyManager;

import c.mpayments.android.util.StringResources;

/**
 * Code 3: a SIM card is inserted and ready.
 */
public class AccountCheck extends PaymentCondition {

	public AccountCheck(Context context) {
		super(context);
	}

	@Override
	public boolean isMet() {
		// Any other SIM state, such as absent, PIN required or unknown, counts as not met.
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	@Override
	public String getDescription() {
		return "SIM card ready";
	}

	@Override
	public String getTitle() {
		return StringResources.getString(context, "condition_sim_title");
	}

	@Override
	public String getMessage() {
		return StringResources.getString(context, "condition_sim_message");
	}
}
