/*
 * Handles a cancel of the SMS confirmation dialog, such as the back key: it clears the operation's
 * showing flag, dismisses the dialog and reports onCancel to the controller, as DeclineListener
 * does, so no SMS is sent.
 */
package c.mpayments.android.operation;

import android.content.DialogInterface;

import c.mpayments.android.dialog.WaitDialog;
import c.mpayments.android.util.Logger;

class SmsConfirmCancelListener implements DialogInterface.OnCancelListener{
	
	
	final WaitDialog dialog;
	final SmsSendOperation operation;
	
	
	SmsConfirmCancelListener(SmsSendOperation operation, WaitDialog dialog) {
		this.operation = operation;
		this.dialog = dialog;
	}
	
	
	public void onCancel(DialogInterface di) {
		Logger.debug( "User dismissed dialog by clicking 'Back' button" , "ShowConfirmationDialogOperation");
		operation.dialogShowing = false;
		dialog.dismiss();
		
		
		Logger.debug( "Notifying handler with 'onFailed()' signal." , "ShowConfirmationDialogOperation");
		operation.getController().onCancel();
	}
}
