/*
 * Handles Back on the pending-transaction wait dialog: it closes the dialog, clears the
 * operation's shown flag and reports a failure to the controller.
 */
package c.mpayments.android.operations;

import android.content.DialogInterface;

import c.mpayments.android.dialog.WaitDialog;
import c.mpayments.android.util.Logger;

/**
 * Back: neither check nor buy, reported as a failure.
 */
class PendingCancelListener implements DialogInterface.OnCancelListener {

	final ShowPendingTransactionDialogOperation operation;
	final WaitDialog dialog;

	PendingCancelListener(ShowPendingTransactionDialogOperation operation, WaitDialog dialog) {
		this.operation = operation;
		this.dialog = dialog;
	}

	@Override
	public void onCancel(DialogInterface d) {
		Logger.debug("User clicked 'Back' button.", "ShowPendingTransactionDialogOperation");
		dialog.dismiss();
		// Reset before the controller callback runs, so any code it triggers sees the dialog as
		// closed.
		operation.dialogShown = false;
		operation.getController().onFailure();
	}

}
