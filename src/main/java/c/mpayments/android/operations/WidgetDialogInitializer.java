package c.mpayments.android.operations;

import android.content.DialogInterface;

import c.mpayments.android.dialog.WaitDialog;
import c.mpayments.android.util.Logger;

/**
 * Prepares the web page dialog: once it is shown, the page counts as ready and the hide timer
 * starts.
 */
class WidgetDialogInitializer implements DialogInterface.OnShowListener {

	final ShowHtmlWidgetOperation operation;

	WidgetDialogInitializer(ShowHtmlWidgetOperation operation, WaitDialog dialog) {
		this.operation = operation;
		// The constructor registers itself as the show listener, so constructing it is all it
		// takes to prepare the dialog. The dialog itself is not kept.
		dialog.setOnShowListener(this);
	}

	@Override
	public void onShow(DialogInterface dialog) {
		Logger.debug("Web page shown.", "ShowHtmlWidgetOperation");
		// Only the first showing starts the timer; a page shown again after a redirect keeps it.
		if (!operation.webPageReady) {
			operation.webPageReady = true;
			operation.startHideTimer();
		}
	}

}
