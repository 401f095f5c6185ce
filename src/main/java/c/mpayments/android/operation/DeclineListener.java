/*
 * Handles the decline button of the SMS confirmation dialog: it clears the showing flag, dismisses
 * the dialog and reports a cancel to the operation's controller, so no SMS is sent.
 */
package c.mpayments.android.operation;

import android.view.View;

import c.mpayments.android.dialog.WaitDialog;
import c.mpayments.android.util.Logger;

class DeclineListener implements View.OnClickListener{
	
	
	final WaitDialog dialog;
	final SmsSendOperation operation;
	
	/**
	 * @param operation operation that owns the dialog
	 * @param dialog
	 */
	DeclineListener(SmsSendOperation operation, WaitDialog dialog) {
		this.operation = operation;
		this.dialog = dialog;
	}
	
	/** {@inheritDoc} */
	public void onClick(View view) {
		Logger.debug( "User clicked 'No'" , "ShowConfirmationDialogOperation");
		operation.dialogShowing = false;
		dialog.dismiss();
		
		
		Logger.debug( "Notifying handler with 'onCanceled()' signal." , "ShowConfirmationDialogOperation");
		// Declining ends the flow through onCancel, the same callback that
		// SmsConfirmCancelListener uses for a cancelled dialog.
		operation.getController().onCancel();
	}
}
