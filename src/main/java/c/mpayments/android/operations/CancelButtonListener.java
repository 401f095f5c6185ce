/*
 * Handles the Cancel button of a WaitDialog: it closes the dialog, clears the operation's
 * dialogShown flag and reports a cancel to the operation's controller.
 */
package c.mpayments.android.operations;

import android.view.View;
import android.view.View.OnClickListener;

import c.mpayments.android.dialog.WaitDialog;
import c.mpayments.android.util.Logger;

class CancelButtonListener implements OnClickListener {

	final ShowProductsOperation controller;
	final WaitDialog dialog;

	CancelButtonListener(ShowProductsOperation controller,
			WaitDialog dialog) {
		this.controller = controller;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		Logger.debug("User pressed 'Cancel' button.");
		// A button click does not close the dialog by itself, so it is dismissed here first.
		dialog.dismiss();
		controller.dialogShown = false;
		controller.getController().onCancel();
	}

}
