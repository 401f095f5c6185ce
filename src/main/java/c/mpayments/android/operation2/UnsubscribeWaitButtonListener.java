/*
 * Keeps the unsubscribe poll running after the user chooses to wait.
 */
package c.mpayments.android.operation2;

import android.view.View;

import c.mpayments.android.dialog.WaitDialog;
import c.mpayments.android.util.Logger;

/**
 * "Wait" on the continue-waiting dialog: closes it and restarts the wait before it may show again.
 */
class UnsubscribeWaitButtonListener implements View.OnClickListener {

	final GetUnsubscribeInstructionOperation operation;
	final WaitDialog dialog;

	UnsubscribeWaitButtonListener(GetUnsubscribeInstructionOperation operation, WaitDialog dialog) {
		this.operation = operation;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		Logger.debug("User clicked 'Wait' button.", "GetUnsubscribeInstructionOperation");
		dialog.dismiss();

		// UnsubscribeRunnable asks for the dialog again only while waitDialogRef is null.
		if (operation.waitDialogRef != null) {
			operation.waitDialogRef.clear();
			operation.waitDialogRef = null;
		}

		// The timeout restarts from this click, so the dialog cannot return before a full timeout
		// passes again.
		operation.startTime = System.currentTimeMillis();
		operation.waitDialogShown = false;
	}
}
