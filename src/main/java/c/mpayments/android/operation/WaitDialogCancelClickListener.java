/*
 * Closes the wait dialog and clears the operation's record of it. It then sends code 4 through the
 * operation's handler, which reports the cancel, rather than calling the controller directly.
 */
package c.mpayments.android.operation;

import android.view.View;

import c.mpayments.android.dialog.WaitDialog;
import c.mpayments.android.util.Logger;

/**
 * 'Cancel' button of the wait dialog: the SMS wait is canceled through the handler.
 */
class WaitDialogCancelClickListener implements View.OnClickListener {

	final WaitSmsOperation operation;
	final WaitDialog dialog;

	WaitDialogCancelClickListener(WaitSmsOperation operation, WaitDialog dialog) {
		this.operation = operation;
		this.dialog = dialog;
	}

	public void onClick(View view) {
		Logger.debug("User clicked 'Cancel' button. Stop waiting SMS ...", "WaitSmsOperation");

		dialog.dismiss();

		// The reference and the waitDialogShown flag are dropped before code 4 is sent. The
		// operation then records no dialog by the time the cancel is handled.
		if (null != operation.dialogRef && null != operation.dialogRef.get()) {
			operation.dialogRef.clear();
			operation.dialogRef = null;
		}
		operation.waitDialogShown = false;

		// operation canceled
		operation.handler.sendEmptyMessage(4);
	}
}
