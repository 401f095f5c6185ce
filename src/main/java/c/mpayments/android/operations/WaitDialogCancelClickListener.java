/*
 * Handles Cancel on the instruction wait dialog: it closes the dialog, drops the operation's weak
 * reference to it, interrupts a live worker and marks the dialog not shown; unlike the Wait and
 * Back listeners, it leaves the activity time unchanged.
 */
package c.mpayments.android.operations;

import android.view.View;

import c.mpayments.android.dialog.WaitDialog;
import c.mpayments.android.util.Logger;

/**
 * 'Cancel' button of the instruction wait dialog: the worker is interrupted and reports the
 * cancel.
 */
class WaitDialogCancelClickListener implements View.OnClickListener {

	final GetPurchaseInstructionOperation operation;
	final WaitDialog dialog;

	WaitDialogCancelClickListener(GetPurchaseInstructionOperation operation, WaitDialog dialog) {
		this.operation = operation;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		Logger.debug("User clicked 'Cancel' button.", "GetPurchaseInstructionOperation");
		dialog.dismiss();

		if (operation.waitDialogRef != null && operation.waitDialogRef.get() != null) {
			operation.waitDialogRef.clear();
			operation.waitDialogRef = null;
		}

		// A worker that has finished or was never started is skipped; the interrupt is what makes
		// the worker report the cancel.
		if (operation.worker != null && operation.worker.isAlive()) {
			operation.worker.interrupt();
		}

		operation.waitDialogShown = false;
	}

}
