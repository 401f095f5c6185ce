/*
 * Handles the Yes button of the pending-transaction wait dialog with the same steps as the No and
 * Back listeners, but reports success to the controller.
 */
package c.mpayments.android.operations;

import android.view.View;

import c.mpayments.android.dialog.WaitDialog;
import c.mpayments.android.util.Logger;

/**
 * Yes: check the last purchase, reported as success.
 */
class PendingYesListener implements View.OnClickListener {

	final ShowPendingTransactionDialogOperation operation;
	final WaitDialog dialog;

	PendingYesListener(ShowPendingTransactionDialogOperation operation, WaitDialog dialog) {
		this.operation = operation;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		Logger.debug("User clicked 'Yes' button.", "ShowPendingTransactionDialogOperation");
		dialog.dismiss();
		// Reset before the callback, in the same order as in the other two pending listeners.
		operation.dialogShown = false;
		operation.getController().onSuccess();
	}

}
