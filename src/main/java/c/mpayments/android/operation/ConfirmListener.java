/*
 * Handles the confirm button of the purchase confirmation dialog built by SmsSendOperation: it
 * clears the operation's showing flag, dismisses the dialog, then starts sending the SMS.
 */
package c.mpayments.android.operation;

import android.view.View;

import c.mpayments.android.dialog.WaitDialog;
import c.mpayments.android.util.Logger;

class ConfirmListener implements View.OnClickListener{
	
	
	final WaitDialog dialog;
	final SmsSendOperation operation;
	
	
	ConfirmListener(SmsSendOperation operation, WaitDialog dialog) {
		this.operation = operation;
		this.dialog = dialog;
	}
	
	/** {@inheritDoc} */
	public void onClick(View view) {
		Logger.debug( "User clicked 'Yes'" , "ShowConfirmationDialogOperation");
		operation.dialogShowing = false;
		dialog.dismiss();
						
		// The dialog is already dismissed here, and sendSms builds the number and text and hands
		// them to SmsSender.
		operation.sendSms();
	}
}
