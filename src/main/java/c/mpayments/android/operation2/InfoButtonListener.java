/*
 * Each click builds a new info dialog through the operation and records it in infoDialogRef.
 * InfoCancelButtonListener and InfoDialogCancelListener clear that reference when the dialog
 * closes.
 */
package c.mpayments.android.operation2;

import android.app.Dialog;
import android.view.View;

import c.mpayments.android.util.Logger;

import java.lang.ref.WeakReference;

/**
 * "Info" on the intervals dialog opens the info dialog over it.
 */
class InfoButtonListener implements View.OnClickListener {

	final ShowIntervalsOperation operation;

	InfoButtonListener(ShowIntervalsOperation operation) {
		this.operation = operation;
	}

	@Override
	public void onClick(View v) {
		Logger.debug("User pressed 'Info' button.");
		Dialog dialog = operation.createInfoDialog();
		// A second click replaces this reference with one to the newer dialog.
		operation.infoDialogRef = new WeakReference<Dialog>(dialog);
		dialog.show();
	}
}
