/*
 * Handles a Back-key cancel of the confirmation wait dialog. It clears the operation's shown flag,
 * dismisses the wait dialog, then reports a cancel to the operation's controller.
 */
package c.mpayments.android.operation;

import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;

import c.mpayments.android.dialog.WaitDialog;
import c.mpayments.android.util.Logger;

class ConfirmCancelListener implements OnCancelListener {
	final ShowConfirmationDialogOperation operation;
	final WaitDialog					  dialog;

	ConfirmCancelListener(final ShowConfirmationDialogOperation showConfirmationDialogOperation,
						  final WaitDialog dialog) {
		operation = showConfirmationDialogOperation;
		this.dialog = dialog;
	}

	@Override
	public void onCancel(final DialogInterface dialog) {
		Logger.debug("User dismissed dialog by clicking 'Back' button", "ShowConfirmationDialogOperation");
		operation.shown = false;
		// this.dialog is the wait dialog passed to the constructor, not the DialogInterface
		// parameter of the same name, which goes unused.
		this.dialog.dismiss();
		Logger.debug("Notifying handler with 'onFailed()' signal.", "ShowConfirmationDialogOperation");
		operation.getController().onCancel();
	}
}
