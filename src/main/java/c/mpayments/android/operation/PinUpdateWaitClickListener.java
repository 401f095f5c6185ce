package c.mpayments.android.operation;

import android.view.View;

import c.mpayments.android.dialog.WaitDialog;
import c.mpayments.android.util.Logger;

/**
 * The PinUpdateWaitClickListener class represents a listener for the "Wait" button
 * in the wait dialog that is shown to the user after the server's
 * time-out has expired.
 * 
 */
class PinUpdateWaitClickListener implements View.OnClickListener {
	
	final PinUpdateTransactionOperation operation;
	final WaitDialog dialog;
	
	/**
	 * The dialog is kept here so it can be dismissed even when operation.dialogRef is empty.
	 */
	PinUpdateWaitClickListener(PinUpdateTransactionOperation operation, WaitDialog dialog) {
		this.operation = operation;
		this.dialog = dialog;
	}

	/**
	 * Wait keeps the task running. Only the dialog and the wait timer are reset.
	 */
	public void onClick(View v) {
		Logger.debug("User clicked 'Wait' button.", "PinUpdateTransactionOperation");
		
		// Dismissing first keeps the dialog from staying on screen while the reference is dropped.
		dialog.dismiss();
		
		// The reference is cleared only while its dialog is still reachable; a collected dialog
		// leaves a non-null empty reference.
		if (operation.dialogRef != null && operation.dialogRef.get() != null) {
			operation.dialogRef.clear();
			operation.dialogRef = null;
		}
		
		//change the start time so that the dialog is not shown again immediately
		//after the constant has expired
		operation.startTime = System.currentTimeMillis();
		
		// Reset so that recreate() does not bring the dialog back.
		operation.dialogShown = false;
	}

}
