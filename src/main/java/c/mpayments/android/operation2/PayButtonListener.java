package c.mpayments.android.operation2;

import android.view.View;

import c.mpayments.android.dialog.WaitDialog;
import c.mpayments.android.util.Logger;

/**
 * "Pay" on the intervals dialog: the interval held by the session is the one paid for.
 */
class PayButtonListener implements View.OnClickListener {

	final ShowIntervalsOperation operation;
	final WaitDialog dialog;

	PayButtonListener(ShowIntervalsOperation operation, WaitDialog dialog) {
		this.operation = operation;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		Logger.debug("User pressed 'Pay' button.");
		dialog.dismiss();
		operation.dialogShown = false;
		operation.getController().onSuccess();
	}
}
