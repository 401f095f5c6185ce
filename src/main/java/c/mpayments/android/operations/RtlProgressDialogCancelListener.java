package c.mpayments.android.operations;

import android.content.DialogInterface;

import c.mpayments.android.util.Logger;

/**
 * Cancelling the right-to-left progress dialog of the package fetch stops the fetch; the task
 * then reports the cancel.
 */
class RtlProgressDialogCancelListener implements DialogInterface.OnCancelListener {

	final GetPurchaseProductsOperation operation;

	RtlProgressDialogCancelListener(GetPurchaseProductsOperation operation) {
		this.operation = operation;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		Logger.debug("User canceled the progress dialog.", "GetPurchaseProductsOperation");
		// Behaves like ProgressDialogCancelListener; the two should stay in step. The controller
		// hears of the cancel only through message 4.
		operation.stop();
	}

}
