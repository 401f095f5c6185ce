/*
 * Handles the Pay button of a WaitDialog: it closes the dialog, clears the operation's dialogShown
 * flag and reports success to the operation's controller, just as CancelButtonListener reports a
 * cancel.
 */
package c.mpayments.android.operations;

import android.view.View;
import android.view.View.OnClickListener;

import c.mpayments.android.dialog.WaitDialog;
import c.mpayments.android.util.Logger;

class PayButtonListener implements OnClickListener {

	final ShowProductsOperation controller;
	final WaitDialog dialog;

	PayButtonListener(ShowProductsOperation controller,
			WaitDialog dialog) {
		this.controller = controller;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		Logger.debug("User pressed 'Pay' button.");
		dialog.dismiss();
		controller.dialogShown = false;
		controller.getController().onSuccess();
	}

}
