package c.mpayments.android.operation;

import android.view.View;

import c.mpayments.android.dialog.WaitDialog;
import c.mpayments.android.util.Logger;

/**
 * The PinUpdateCancelClickListener class represents a listener for the "Cancel" button
 * in the wait dialog that is shown to the user after the server's
 * time-out has expired.
 * 
 */
class PinUpdateCancelClickListener implements View.OnClickListener {
	
	final PinUpdateTransactionOperation operation;
	final WaitDialog dialog;
	
	PinUpdateCancelClickListener(PinUpdateTransactionOperation operation, WaitDialog dialog) {
		this.operation = operation;
		this.dialog = dialog;
	}

	public void onClick(View v) {
		Logger.debug("User clicked 'Cancel' button.", "PinUpdateTransactionOperation");
		
		// The dialog held by this listener is dismissed even when dialogRef has already lost it.
		dialog.dismiss();
		
		// Cleared only while its dialog is still reachable.
		if (operation.dialogRef != null && operation.dialogRef.get() != null) {
			operation.dialogRef.clear();
			// A null reference marks that no wait dialog is held.
			operation.dialogRef = null;
		}
		
		// The interrupt makes the task send OPERATION_CANCELED from its sleep or its status check
		// and then stop.
		if (operation.thread != null && operation.thread.isAlive()) {
			//interrupt the thread so that the task doesn't send any new messages
			operation.thread.interrupt();
		}
		
		// Reset so that recreating the screen does not bring back a dialog the user already
		// closed.
		operation.dialogShown = false;
	}

}
