package c.mpayments.android.operations;

import android.content.DialogInterface;

import c.mpayments.android.util.Logger;

/**
 * Back on the payment initialization wait dialog closes only the dialog; waiting goes on as with
 * the 'Wait' button.
 */
class BackWaitDialogListener implements DialogInterface.OnCancelListener {

	final PaymentInitializationOperation operation;

	BackWaitDialogListener(PaymentInitializationOperation operation) {
		this.operation = operation;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		Logger.debug("User clicked 'Back' button.", "PaymentInitializationOperation");
		dialog.dismiss();

		// A reference whose dialog is already collected is left in place.
		if (operation.waitDialogRef != null && operation.waitDialogRef.get() != null) {
			operation.waitDialogRef.clear();
			operation.waitDialogRef = null;
		}

		// Restarts the threshold, so the wait dialog can come back only after the full wait time
		// from now.
		operation.startTime = System.currentTimeMillis();

		// Cleared together with the reference, so both say that no wait dialog is showing.
		operation.waitDialogShown = false;
	}

}
