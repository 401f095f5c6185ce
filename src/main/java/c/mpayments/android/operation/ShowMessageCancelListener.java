/*
 * Handles Back on the message dialog by reporting success to the operation's controller.
 * Dismissing the alert with Back therefore counts the same as pressing its close button.
 */
package c.mpayments.android.operation;

import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;

import c.mpayments.android.util.Logger;

class ShowMessageCancelListener implements OnCancelListener {
	final ShowMessageOperation operation;

	/**
	 * Basic constructor.
	 * @param operation The parent operation.
	 */
	ShowMessageCancelListener(final ShowMessageOperation operation) {
		this.operation = operation;
	}

	@Override
	public void onCancel(final DialogInterface dialog) {
		Logger.debug("User canceled dialog by clicking 'back' button.", "ShowMessageOperation");
		operation.getController().onSuccess();
	}
}
