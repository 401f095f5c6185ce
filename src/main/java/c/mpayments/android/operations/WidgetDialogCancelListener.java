package c.mpayments.android.operations;

import android.content.DialogInterface;

import c.mpayments.android.util.Logger;

/**
 * Back on the dialog after the web page counts as 'Wait': the flow waits for the payment.
 */
class WidgetDialogCancelListener implements DialogInterface.OnCancelListener {

	final ShowHtmlWidgetOperation operation;

	WidgetDialogCancelListener(ShowHtmlWidgetOperation operation) {
		this.operation = operation;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		Logger.debug("User clicked 'Back' button.", "ShowHtmlWidgetOperation");
		dialog.dismiss();
		operation.waitDialogRef = null;
		if (operation.getController() != null) {
			// onSuccess, not onCancel, so leaving with Back ends the same as
			// WidgetWaitDialogListener.
			operation.getController().onSuccess();
		}
	}

}
