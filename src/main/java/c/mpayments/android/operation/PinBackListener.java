/*
 * Turns a cancel of the PIN dialog into message 4, which PinHandler handles by reporting onCancel
 * and destroying the operation.
 */
package c.mpayments.android.operation;

import android.content.DialogInterface;

import c.mpayments.android.util.Logger;

class PinBackListener implements DialogInterface.OnCancelListener{
	
	final ShowPinDialogOperation operation;
	
	PinBackListener(ShowPinDialogOperation operation) {
		this.operation = operation;
	}
	
	public void onCancel(DialogInterface dialog) {
		Logger.debug("User clicked 'Back' button.", "ShowPinDialogOperation");
		dialog.dismiss();
		Logger.debug("User canceled dialog by clicking 'back' button." , "ShowPinDialogOperation"); 
		
		// operation canceled
		operation.handler.sendEmptyMessage(4);
	}
}
