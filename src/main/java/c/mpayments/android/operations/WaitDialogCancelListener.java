package c.mpayments.android.operations;

import android.content.DialogInterface;

import c.mpayments.android.util.Logger;

/**
 * Back on the instruction wait dialog closes only the dialog; polling goes on as with the 'Wait'
 * button.
 */
class WaitDialogCancelListener implements DialogInterface.OnCancelListener {

	final GetPurchaseInstructionOperation operation;

	WaitDialogCancelListener(GetPurchaseInstructionOperation operation) {
		this.operation = operation;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		Logger.debug("User clicked 'Back' button.", "GetPurchaseInstructionOperation");
		dialog.dismiss();

		// A reference whose dialog is already collected is left in place.
		if (operation.waitDialogRef != null && operation.waitDialogRef.get() != null) {
			operation.waitDialogRef.clear();
			operation.waitDialogRef = null;
		}

		// This operation measures the wait from lastActivityTime, not startTime. Resetting it
		// delays the next wait dialog by the full threshold.
		operation.lastActivityTime = System.currentTimeMillis();

		operation.waitDialogShown = false;
	}

}
