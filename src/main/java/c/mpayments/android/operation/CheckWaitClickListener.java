package c.mpayments.android.operation;

import android.view.View;

import c.mpayments.android.dialog.WaitDialog;
import c.mpayments.android.util.Logger;

/**
 * 'Wait' button of the status check wait dialog: closes it and keeps polling.
 */
class CheckWaitClickListener implements View.OnClickListener {
	final WaitDialog dialog;
	final CheckTransactionStatusOperation operation;

	CheckWaitClickListener(CheckTransactionStatusOperation op, WaitDialog diag) {
		operation = op;
		dialog = diag;
	}

	@Override
	public void onClick(View v) {
		Logger.debug("User clicked 'Wait' button.", "CheckTransactionStatusOperation");
		dialog.dismiss();

		// Cleared only while its dialog is still reachable. A null reference lets a later wait
		// open a new dialog.
		if (operation.waitDialogRef != null && operation.waitDialogRef.get() != null) {
			operation.waitDialogRef.clear();
			operation.waitDialogRef = null;
		}

		// reset time and continue waiting
		operation.pendingSince = System.currentTimeMillis();

		// Reset so that the operation no longer records a dialog on screen.
		operation.waitDialogShown = false;
	}
}
