/*
 * Dismisses the dialog this listener was built with and drops the operation's infoDialogRef.
 * InfoDialogCancelListener does the same cleanup for BACK.
 */
package c.mpayments.android.operation2;

import android.view.View;

import c.mpayments.android.dialog.WaitDialog;

/**
 * Closes the info dialog; the intervals dialog under it stays.
 */
class InfoCancelButtonListener implements View.OnClickListener {

	final ShowIntervalsOperation operation;
	final WaitDialog dialog;

	InfoCancelButtonListener(ShowIntervalsOperation operation, WaitDialog dialog) {
		this.operation = operation;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		// The reference may already be null, so it is checked before it is cleared.
		if (operation.infoDialogRef != null) {
			operation.infoDialogRef.clear();
			operation.infoDialogRef = null;
		}
	}
}
