/*
 * Handles the 'No' button of the confirmation wait dialog with the same steps as a Back cancel. It
 * clears the operation's shown flag, dismisses the dialog and calls the controller's onCancel.
 */
package c.mpayments.android.operation;

import android.view.View;
import android.view.View.OnClickListener;

import c.mpayments.android.dialog.WaitDialog;
import c.mpayments.android.util.Logger;

class ConfirmNoListener implements OnClickListener {
	final ShowConfirmationDialogOperation operation;
	final WaitDialog					  dialog;

	ConfirmNoListener(final ShowConfirmationDialogOperation showConfirmationDialogOperation, final WaitDialog dialog) {
		operation = showConfirmationDialogOperation;
		this.dialog = dialog;
	}

	@Override
	public void onClick(final View v) {
		Logger.debug("User clicked 'No'", "ShowConfirmationDialogOperation");
		operation.shown = false;
		dialog.dismiss();
		Logger.debug("Notifying handler with 'onCanceled()' signal.", "ShowConfirmationDialogOperation");
		// Declining is reported as a cancel rather than a failure, so the controller sees 'No' and
		// Back alike.
		operation.getController().onCancel();
	}
}
