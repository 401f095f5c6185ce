/*
 * Handles Cancel on the dialog shown after the web page: it closes the dialog, drops the
 * operation's reference to it and reports a cancel, where Wait and Back on that dialog report
 * success.
 */
package c.mpayments.android.operations;

import android.view.View;

import c.mpayments.android.dialog.WaitDialog;
import c.mpayments.android.util.Logger;

/**
 * 'Cancel' button after the web page: the purchase is canceled.
 */
class WidgetCancelDialogListener implements View.OnClickListener {

	final ShowHtmlWidgetOperation operation;
	final WaitDialog dialog;

	WidgetCancelDialogListener(ShowHtmlWidgetOperation operation, WaitDialog dialog) {
		this.operation = operation;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		Logger.debug("User clicked 'Cancel' button.", "ShowHtmlWidgetOperation");
		dialog.dismiss();
		operation.waitDialogRef = null;
		// The controller may be null; then only the dialog is closed.
		if (operation.getController() != null) {
			operation.getController().onCancel();
		}
	}

}
