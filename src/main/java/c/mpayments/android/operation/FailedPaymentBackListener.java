/*
 * Handles Back on the failed-condition dialog by reporting success to the operation's controller.
 * Leaving the notice this way lets the flow go on exactly as pressing its close button does.
 */
package c.mpayments.android.operation;

import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;

import c.mpayments.android.util.Logger;

class FailedPaymentBackListener implements OnCancelListener {
	final ShowFailedPaymentConditionOperation operation;

	FailedPaymentBackListener(final ShowFailedPaymentConditionOperation showFailedPaymentConditionOperation) {
		operation = showFailedPaymentConditionOperation;
	}

	@Override
	public void onCancel(final DialogInterface dialog) {
		Logger.debug("User canceled dialog by clicking 'back' button", "ShowFailedPaymentConditionOperation");
		operation.getController().onSuccess();
	}
}
