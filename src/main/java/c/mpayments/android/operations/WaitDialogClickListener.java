package c.mpayments.android.operations;

import android.view.View;

import c.mpayments.android.dialog.WaitDialog;
import c.mpayments.android.util.Logger;

/**
 * 'Wait' button of the instruction wait dialog: closes it and keeps polling.
 */
class WaitDialogClickListener implements View.OnClickListener {

	final GetPurchaseInstructionOperation operation;
	final WaitDialog dialog;

	WaitDialogClickListener(GetPurchaseInstructionOperation operation, WaitDialog dialog) {
		this.operation = operation;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		Logger.debug("User clicked 'Wait' button.", "GetPurchaseInstructionOperation");
		dialog.dismiss();

		// A reference whose dialog is already collected is left in place.
		if (operation.waitDialogRef != null && operation.waitDialogRef.get() != null) {
			operation.waitDialogRef.clear();
			operation.waitDialogRef = null;
		}

		// reset the time so that the dialog is not shown again at once
		operation.lastActivityTime = System.currentTimeMillis();

		// Cleared together with the reference, so both say that no wait dialog is showing.
		operation.waitDialogShown = false;
	}

}
