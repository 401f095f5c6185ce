package c.mpayments.android.condition;

import android.content.Context;
import android.content.Intent;

/**
 * A condition the device must meet before a payment can start. When it is not met, the flows show
 * its title and message, with a fix button only when getFixIntent() is not null.
 */
public abstract class PaymentCondition {

	/**
	 * The application context, so a condition kept by a flow does not hold on to an activity.
	 */
	protected Context context;

	public PaymentCondition(Context context) {
		// A null context throws here.
		this.context = context.getApplicationContext();
	}

	public abstract boolean isMet();

	/**
	 * Short text for the log.
	 */
	public abstract String getDescription();

	public abstract String getTitle();

	public abstract String getMessage();

	/**
	 * The activity that lets the user fix the condition, or null when there is none.
	 */
	public Intent getFixIntent() {
		return null;
	}

	/**
	 * Override it whenever getFixIntent() returns an intent, so the fix button has a label.
	 */
	public String getFixButtonText() {
		return null;
	}
}
