/*
 * Handles the fix button of the failed-condition dialog. It starts the condition's fix intent from
 * the session context, dismisses the dialog and reports success to the controller.
 */
package c.mpayments.android.operation;

import android.view.View;
import android.view.View.OnClickListener;

import c.mpayments.android.dialog.WaitDialog;
import c.mpayments.android.util.Logger;

class FailedPaymentFixListener implements OnClickListener {
	final WaitDialog					  dialog;
	final ShowFailedPaymentConditionOperation operation;

	FailedPaymentFixListener(final ShowFailedPaymentConditionOperation showFailedPaymentConditionOperation,
							 final WaitDialog dialog) {
		operation = showFailedPaymentConditionOperation;
		this.dialog = dialog;
	}

	@Override
	public void onClick(final View v) {
		Logger.debug("User clicked button to fix the problem.", "ShowFailedPaymentConditionOperation");
		// This listener is attached only when getFixIntent() is non-null, so a set intent is
		// passed here.
		operation.getSession().getContext().startActivity(operation.config.getFixIntent());
		dialog.dismiss();
		operation.getController().onSuccess();
	}
}
