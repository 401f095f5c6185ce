package c.mpayments.android.operation;

import android.view.View;

import c.mpayments.android.dialog.WaitDialog;
import c.mpayments.android.util.Logger;

/**
 * 'Wait' on the same dialog closes it and keeps the operation running, with waitStartTime reset so
 * the wait is measured again from this click.
 */
class SendConfirmationWaitClickListener implements View.OnClickListener {
	final WaitDialog dialog;
	final SendConfirmationOperation operation;
	
	SendConfirmationWaitClickListener(SendConfirmationOperation op, WaitDialog diag) {
		operation = op;
		dialog = diag;
	}
	
	@Override
	public void onClick(View v) {
		Logger.debug("User clicked 'Wait' button.", "SendConfirmationOperation");
		// dismiss dialog
		dialog.dismiss();
			
		// also release the wait dialog
		if (operation.waitDialogRef != null && operation.waitDialogRef.get() != null) {
			operation.waitDialogRef.clear();
			operation.waitDialogRef = null;
		}
			
		// reset time and continue waiting
		operation.waitStartTime = System.currentTimeMillis();
			
		// record that wait dialog has been dismissed
		operation.waitDialogShown = false;
	}
}
