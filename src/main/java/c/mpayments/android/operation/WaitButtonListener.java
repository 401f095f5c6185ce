/*
 * Handles 'Wait' in the wait dialog: it dismisses the dialog, drops the operation's reference to
 * it, clears waitDialogShown and restarts the timeout, so TimeoutTask can show the dialog again
 * after another wait period.
 */
package c.mpayments.android.operation;

import android.view.View;

import c.mpayments.android.dialog.WaitDialog;
import c.mpayments.android.util.Logger;

class WaitButtonListener implements View.OnClickListener {
	WaitButtonListener(WaitSmsOperation operation, WaitDialog dialog) {
		this.operation = operation;
		this.dialog = dialog;
	}
	
	final WaitDialog dialog;
	final WaitSmsOperation operation;
	
	/**
	 * {@inheritDoc}
	 */
	public void onClick(View view) {
		Logger.debug( "User clicked 'Wait' button. Continue waiting SMS ..." , "WaitSmsOperation"); 
		
		dialog.dismiss();
		
		if(null != operation.dialogRef && null != operation.dialogRef.get()) {
			operation.dialogRef.clear();
			operation.dialogRef = null;
		}
		// This must be cleared before the timer fires again, because TimeoutTask only posts code 5
		// while the flag is false.
		operation.waitDialogShown = false;
		
		operation.startTimeout();
	}
}
