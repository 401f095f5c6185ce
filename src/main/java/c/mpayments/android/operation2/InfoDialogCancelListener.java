package c.mpayments.android.operation2;

import android.content.DialogInterface;

/**
 * BACK on the info dialog closes it and drops its reference.
 */
class InfoDialogCancelListener implements DialogInterface.OnCancelListener {

	final ShowIntervalsOperation operation;

	InfoDialogCancelListener(ShowIntervalsOperation operation) {
		this.operation = operation;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// BACK has already dismissed the dialog, so only the reference is dropped here.
		if (operation.infoDialogRef != null) {
			operation.infoDialogRef.clear();
			operation.infoDialogRef = null;
		}
	}
}
