/*
 * Turns a BACK dismissal of the right-to-left progress dialog into a stop() call on the intervals
 * fetch.
 */
package c.mpayments.android.operation2;

import android.content.DialogInterface;

import c.mpayments.android.util.Logger;

/**
 * The same as ProgressDialogCancelListener, for the progress dialog built for right-to-left
 * languages.
 */
class RtlProgressDialogCancelListener implements DialogInterface.OnCancelListener {

	final GetSubscriptionIntervalsOperation operation;

	RtlProgressDialogCancelListener(GetSubscriptionIntervalsOperation operation) {
		this.operation = operation;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		Logger.debug("User canceled progress dialog (by pressing 'back').", "GetSubscriptionIntervalsOperation");
		// No controller call here: the handler's canceled message reports it, and a call here too
		// would report the cancel twice.
		operation.stop();
	}
}
