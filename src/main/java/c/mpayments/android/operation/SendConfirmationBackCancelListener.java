package c.mpayments.android.operation;

import android.content.DialogInterface;

import c.mpayments.android.util.Logger;

/**
 * Back on the SendConfirmationOperation wait dialog closes only the dialog. Receiving goes on, and
 * the wait starts over.
 */
class SendConfirmationBackCancelListener implements DialogInterface.OnCancelListener {
	final SendConfirmationOperation operation;
	
	SendConfirmationBackCancelListener(SendConfirmationOperation op) {
		operation = op;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		Logger.debug("User clicked 'Back' button.", "SendConfirmationOperation");
		// dismiss wait dialog
		dialog.dismiss();
			
		// release wait dialog reference
		if (operation.waitDialogRef != null && operation.waitDialogRef.get() != null) {
			// A null reference lets a later wait open a new dialog.
			operation.waitDialogRef.clear();
			operation.waitDialogRef = null;
		}
			
		// reset timer and continue receiving
		operation.waitStartTime = System.currentTimeMillis();
			
		// record that wait dialog has been dismissed
		operation.waitDialogShown = false;
	}
}
