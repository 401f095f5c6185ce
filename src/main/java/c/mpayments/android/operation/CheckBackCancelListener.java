package c.mpayments.android.operation;

import android.content.DialogInterface;

import c.mpayments.android.util.Logger;

/**
 * Back on the status check wait dialog closes only the dialog; polling goes on as with 'Wait'.
 */
class CheckBackCancelListener implements DialogInterface.OnCancelListener {
	final CheckTransactionStatusOperation operation;

	CheckBackCancelListener(CheckTransactionStatusOperation op) {
		operation = op;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		Logger.debug("User clicked 'Back' button.", "CheckTransactionStatusOperation");
		dialog.dismiss();

		// The reference is dropped only while its dialog is still reachable. A null reference lets
		// the handler open a fresh dialog later.
		if (operation.waitDialogRef != null && operation.waitDialogRef.get() != null) {
			operation.waitDialogRef.clear();
			operation.waitDialogRef = null;
		}

		// Restarting the wait time means the dialog comes back only after a full wait, not at
		// once.
		operation.pendingSince = System.currentTimeMillis();

		operation.waitDialogShown = false;
	}
}
