/*
 * Ends waiting on the payment initialization dialog: the dialog closes, its reference is dropped
 * and the operation's thread is interrupted while it still runs.
 */
package c.mpayments.android.operations;

import android.view.View;

import c.mpayments.android.dialog.WaitDialog;
import c.mpayments.android.util.Logger;

/**
 * 'Cancel' button of the payment initialization wait dialog: the task is interrupted and reports
 * the cancel.
 */
class CancelWaitDialogListener implements View.OnClickListener {

	final PaymentInitializationOperation operation;
	final WaitDialog dialog;

	CancelWaitDialogListener(PaymentInitializationOperation operation, WaitDialog dialog) {
		this.operation = operation;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		Logger.debug("User clicked 'Cancel' button.", "PaymentInitializationOperation");
		dialog.dismiss();

		// Cleared only while the referent is still reachable; a reference whose dialog was already
		// collected is left set.
		if (operation.waitDialogRef != null && operation.waitDialogRef.get() != null) {
			operation.waitDialogRef.clear();
			operation.waitDialogRef = null;
		}

		if (operation.thread != null && operation.thread.isAlive()) {
			operation.thread.interrupt();
		}

		// Unlike BackWaitDialogListener, startTime is left unchanged here.
		operation.waitDialogShown = false;
	}

}
