/*
 * Cancel on the intervals dialog closes it, resets the operation's dialogShown flag and reports
 * onCancel to the controller at once, with no handler in between.
 */
package c.mpayments.android.operation2;

import android.view.View;

import c.mpayments.android.dialog.WaitDialog;
import c.mpayments.android.util.Logger;

class CancelButtonListener implements View.OnClickListener {

	final ShowIntervalsOperation operation;
	final WaitDialog dialog;

	CancelButtonListener(ShowIntervalsOperation operation, WaitDialog dialog) {
		this.operation = operation;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		Logger.debug("User pressed 'Cancel' button.");
		dialog.dismiss();
		// Reset so that the operation no longer counts the intervals dialog as shown.
		operation.dialogShown = false;
		operation.getController().onCancel();
	}
}
