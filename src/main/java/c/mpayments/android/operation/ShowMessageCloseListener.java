/*
 * Handles the 'Close' button of the message dialog by reporting success to the controller. It does
 * not dismiss the dialog itself.
 */
package c.mpayments.android.operation;

import android.view.View;
import android.view.View.OnClickListener;

import c.mpayments.android.util.Logger;

class ShowMessageCloseListener implements OnClickListener {
	final ShowMessageOperation operation;

	/**
	 * Basic constructor.
	 * @param operation The parent operation.
	 */
	ShowMessageCloseListener(final ShowMessageOperation operation) {
		this.operation = operation;
	}

	@Override
	public void onClick(final View v) {
		Logger.debug("User clicked 'Close' button", "ShowMessageOperation");
		operation.getController().onSuccess();
	}
}
