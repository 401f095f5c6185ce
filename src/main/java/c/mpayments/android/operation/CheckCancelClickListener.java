package c.mpayments.android.operation;

import android.view.View;

import c.mpayments.android.dialog.WaitDialog;
import c.mpayments.android.util.Logger;

/**
 * 'Cancel' button of the status check wait dialog: the poller is interrupted and reports the
 * cancel.
 */
class CheckCancelClickListener implements View.OnClickListener {
	/**
	 * The dialog this listener was built with is dismissed directly, since waitDialogRef may
	 * already be empty.
	 */
	final WaitDialog dialog;
	final CheckTransactionStatusOperation operation;

	CheckCancelClickListener(CheckTransactionStatusOperation op, WaitDialog diag) {
		operation = op;
		dialog = diag;
	}

	@Override
	public void onClick(View v) {
		Logger.debug("User clicked 'Cancel' button.", "CheckTransactionStatusOperation");
		dialog.dismiss();

		if (operation.waitDialogRef != null && operation.waitDialogRef.get() != null) {
			operation.waitDialogRef.clear();
			operation.waitDialogRef = null;
		}

		// interrupting the poller makes it send OPERATION_CANCELED
		if (operation.thread != null && operation.thread.isAlive()) {
			operation.thread.interrupt();
		}

		// Reset so that the operation no longer records a dialog on screen after the user closed
		// it.
		operation.waitDialogShown = false;
	}
}
