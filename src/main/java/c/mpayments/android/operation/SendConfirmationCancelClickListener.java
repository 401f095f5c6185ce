package c.mpayments.android.operation;

import android.view.View;

import c.mpayments.android.dialog.WaitDialog;
import c.mpayments.android.util.Logger;

/**
 * 'Cancel' on the wait dialog of SendConfirmationOperation ends the wait: the dialog closes and
 * the operation's worker thread is interrupted.
 */
class SendConfirmationCancelClickListener implements View.OnClickListener {
	final WaitDialog dialog;
	final SendConfirmationOperation operation;
	
	SendConfirmationCancelClickListener(SendConfirmationOperation op, WaitDialog diag) {
		operation = op;
		dialog = diag;
	}
	
	@Override
	public void onClick(View v) {
		Logger.debug("User clicked 'Cancel' button.", "SendConfirmationOperation");
		// dismiss dialog shown to the user
		dialog.dismiss();
			
		// release the wait dialog reference
		if (operation.waitDialogRef != null && operation.waitDialogRef.get() != null) {
			operation.waitDialogRef.clear();
			operation.waitDialogRef = null;
		}
			
		// stop the thread
		if (operation.thread != null && operation.thread.isAlive()) {
			// Only a live thread is interrupted. A thread that has already finished needs nothing.
			operation.thread.interrupt();
		}
			
		// record that wait dialog has been dismissed
		operation.waitDialogShown = false;
	}
}
