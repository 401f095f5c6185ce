package c.mpayments.android.operation;

import android.content.DialogInterface;

import c.mpayments.android.util.Logger;

/**
 * Back on the wait dialog closes only the dialog; the SMS is still awaited, as with 'Wait'.
 */
class WaitSmsCancelListener implements DialogInterface.OnCancelListener {

	final WaitSmsOperation operation;

	WaitSmsCancelListener(WaitSmsOperation operation) {
		this.operation = operation;
	}

	public void onCancel(DialogInterface dialog) {
		Logger.debug("User clicked 'Back' button. Continue waiting SMS ...", "WaitSmsOperation");

		dialog.dismiss();

		if (null != operation.dialogRef && null != operation.dialogRef.get()) {
			operation.dialogRef.clear();
			operation.dialogRef = null;
		}
		operation.waitDialogShown = false;

		// The SMS wait goes on. startTimeout() is called only after the dialog is closed and its
		// state is cleared.
		operation.startTimeout();
	}
}
