package c.mpayments.android.operations;

import android.content.DialogInterface;

import c.mpayments.android.util.Logger;

/**
 * Back on the web page dialog closes the page and asks whether to keep waiting for the payment.
 */
class WidgetCancelListener implements DialogInterface.OnCancelListener {

	final ShowHtmlWidgetOperation operation;

	WidgetCancelListener(ShowHtmlWidgetOperation operation) {
		this.operation = operation;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		Logger.debug("User clicked 'Back' button.", "ShowHtmlWidgetOperation");
		// The dialog is not dismissed here. Everything is left to hideWebPage, the same step
		// HideTimerTask takes when the timer fires.
		operation.hideWebPage();
	}

}
