/*
 * Handles the No button of the pending-transaction wait dialog: it closes the dialog, marks it not
 * shown and reports a cancel, where Yes reports success and Back reports a failure.
 */
package c.mpayments.android.operations;

import android.view.View;

import c.mpayments.android.dialog.WaitDialog;
import c.mpayments.android.util.Logger;

/**
 * No: go on with a new purchase, reported as a cancel.
 */
class PendingNoListener implements View.OnClickListener {

	final ShowPendingTransactionDialogOperation operation;
	final WaitDialog dialog;

	PendingNoListener(ShowPendingTransactionDialogOperation operation, WaitDialog dialog) {
		this.operation = operation;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		Logger.debug("User clicked 'No' button.", "ShowPendingTransactionDialogOperation");
		dialog.dismiss();
		operation.dialogShown = false;
		// The controller is told last, once the dialog and the flag are already reset.
		operation.getController().onCancel();
	}

}
