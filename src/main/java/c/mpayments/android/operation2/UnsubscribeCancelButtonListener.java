package c.mpayments.android.operation2;

import android.view.View;

import c.mpayments.android.dialog.WaitDialog;
import c.mpayments.android.util.Logger;

/**
 * "Cancel" on the continue-waiting dialog: closes it and stops the operation, whose handler then
 * reports the cancel.
 */
class UnsubscribeCancelButtonListener implements View.OnClickListener {

	final GetUnsubscribeInstructionOperation operation;
	final WaitDialog dialog;

	UnsubscribeCancelButtonListener(GetUnsubscribeInstructionOperation operation, WaitDialog dialog) {
		this.operation = operation;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		Logger.debug("User clicked 'Cancel' button.", "GetUnsubscribeInstructionOperation");
		dialog.dismiss();

		// The reference is cleared before stop(), so nothing points at the closed wait dialog when
		// the cancel arrives.
		if (operation.waitDialogRef != null) {
			operation.waitDialogRef.clear();
			operation.waitDialogRef = null;
		}

		operation.waitDialogShown = false;
		// The controller is not told here. It hears the cancel later, through the handler's
		// message 4.
		operation.stop();
	}
}
