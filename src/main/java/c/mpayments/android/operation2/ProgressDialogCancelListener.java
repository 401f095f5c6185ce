package c.mpayments.android.operation2;

import android.content.DialogInterface;

import c.mpayments.android.util.Logger;

/**
 * BACK on the intervals progress dialog stops the fetch; the handler then reports the cancel.
 */
class ProgressDialogCancelListener implements DialogInterface.OnCancelListener {

	final GetSubscriptionIntervalsOperation operation;

	ProgressDialogCancelListener(GetSubscriptionIntervalsOperation operation) {
		this.operation = operation;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		Logger.debug("User canceled progress dialog (by pressing 'back').", "GetSubscriptionIntervalsOperation");
		operation.stop();
	}
}
