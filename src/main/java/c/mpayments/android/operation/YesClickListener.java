/*
 * Handles Yes on the confirmation dialog. It clears the operation's shown flag before dismissing,
 * so a later recreate won't bring the dialog back, then reports success to the operation's
 * controller.
 */
package c.mpayments.android.operation;

import android.view.View;

import c.mpayments.android.dialog.WaitDialog;
import c.mpayments.android.util.Logger;

class YesClickListener implements View.OnClickListener {
	final WaitDialog dialog;
	final ShowConfirmationDialogOperation operation;
	
	/**
	 * Keeps the dialog whose button this is, so onClick dismisses that exact instance.
	 */
	YesClickListener(ShowConfirmationDialogOperation op, WaitDialog dlg) {
		operation = op;
		dialog = dlg;
	}
	
	@Override
	public void onClick(View view) {
		Logger.debug("User clicked 'Yes'", "ShowConfirmationDialogOperation");
		// record that confirmation dialog has been dismissed
		operation.shown = false;
		// dismiss dialog
		dialog.dismiss();
		// notify handler with 'onComplete()' signal
		Logger.debug("Notifying handler with 'onComplete()' signal.", "ShowConfirmationDialogOperation");
		operation.getController().onSuccess();
	}
}
