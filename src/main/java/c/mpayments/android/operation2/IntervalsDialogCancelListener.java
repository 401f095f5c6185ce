/*
 * Reports a BACK dismissal of the intervals dialog straight to the operation's controller, without
 * calling stop() on the operation.
 */
package c.mpayments.android.operation2;

import android.content.DialogInterface;

import c.mpayments.android.util.Logger;

/**
 * BACK on the intervals dialog cancels like its "Cancel" button.
 */
class IntervalsDialogCancelListener implements DialogInterface.OnCancelListener {

	final ShowIntervalsOperation operation;

	IntervalsDialogCancelListener(ShowIntervalsOperation operation) {
		this.operation = operation;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		Logger.debug("User canceled dialog (by pressing 'back').");
		// Reset first, so the flag already reads false while the controller's onCancel runs.
		operation.dialogShown = false;
		operation.getController().onCancel();
	}
}
