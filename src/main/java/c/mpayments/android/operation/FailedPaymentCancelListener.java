/*
 * Handles the 'close' button of the failed-condition dialog: it dismisses the dialog and sends the
 * controller onSuccess. That is the same signal a Back press sends, so closing the notice does not
 * stop the flow.
 */
package c.mpayments.android.operation;

import android.view.View;
import android.view.View.OnClickListener;

import c.mpayments.android.dialog.WaitDialog;
import c.mpayments.android.util.Logger;

class FailedPaymentCancelListener implements OnClickListener {
	final ShowFailedPaymentConditionOperation operation;
	final WaitDialog						  dialog;

	FailedPaymentCancelListener(final ShowFailedPaymentConditionOperation showFailedPaymentConditionOperation,
								final WaitDialog dialog) {
		operation = showFailedPaymentConditionOperation;
		this.dialog = dialog;
	}

	@Override
	public void onClick(final View v) {
		Logger.debug("User tapped 'Cancel' button.", "ShowFailedPaymentConditionOperation");
		dialog.dismiss();
		operation.getController().onSuccess();
	}
}
