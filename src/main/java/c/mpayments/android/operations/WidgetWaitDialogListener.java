package c.mpayments.android.operations;

import android.view.View;

import c.mpayments.android.dialog.WaitDialog;
import c.mpayments.android.util.Logger;

/**
 * 'Wait' button after the web page: the page step is done and the flow waits for the payment.
 */
class WidgetWaitDialogListener implements View.OnClickListener {

	final ShowHtmlWidgetOperation operation;
	final WaitDialog dialog;

	WidgetWaitDialogListener(ShowHtmlWidgetOperation operation, WaitDialog dialog) {
		this.operation = operation;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		Logger.debug("User clicked 'Wait' button.", "ShowHtmlWidgetOperation");
		dialog.dismiss();
		// Only the reference is dropped. This is the same outcome as Back on this dialog, and the
		// controller is called only if still set.
		operation.waitDialogRef = null;
		if (operation.getController() != null) {
			operation.getController().onSuccess();
		}
	}

}
