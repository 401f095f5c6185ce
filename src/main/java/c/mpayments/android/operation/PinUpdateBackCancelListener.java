package c.mpayments.android.operation;

import android.content.DialogInterface;

import c.mpayments.android.util.Logger;

/**
 * The PinUpdateBackCancelListener class represents a listener for when the user clicks
 * the "Back" button on the Android device when the wait dialog is shown.
 * 
 */
class PinUpdateBackCancelListener implements DialogInterface.OnCancelListener {
	
	final PinUpdateTransactionOperation operation;
	
	PinUpdateBackCancelListener(PinUpdateTransactionOperation operation) {
		this.operation = operation;
	}

	/**
	 * Back dismisses only the dialog. The task thread is left running.
	 */
	public void onCancel(DialogInterface dialog) {
		Logger.debug("User clicked 'Back' button.", "PinUpdateTransactionOperation");
		
		// Back cancels only the dialog, not the task; polling goes on as with the Wait button.
		dialog.dismiss();
		
		// Cleared only while its dialog is still reachable. A null reference lets the task ask for
		// a new dialog later.
		if (operation.dialogRef != null && operation.dialogRef.get() != null) {
			operation.dialogRef.clear();
			operation.dialogRef = null;
		}
		
		//change the start time so that the dialog is not shown again immediately
		//after the constant has expired
		operation.startTime = System.currentTimeMillis();
		
		// Reset so that recreate() does not show the dialog again.
		operation.dialogShown = false;
	}

}
