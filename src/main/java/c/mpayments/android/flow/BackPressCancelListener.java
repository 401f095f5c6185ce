/*
 * Stops the unsubscribe service's current operation when the user cancels its progress dialog with
 * the back key.
 */
package c.mpayments.android.flow;

import android.content.DialogInterface;

import c.mpayments.android.util.Logger;

class BackPressCancelListener implements DialogInterface.OnCancelListener {

	final UnsubscribeService owner;

	BackPressCancelListener(final UnsubscribeService owner) {
		this.owner = owner;
	}

	/**
	 * Stop the current operation on BACK press.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		Logger.debug("User canceled unsubscribe by pressing 'back' on the progress dialog.");
		// The service can have no operation assigned yet, so stop is only called when one exists.
		if (this.owner.getCurrentOperation() != null) {
			this.owner.getCurrentOperation().stop();
		}
	}
}
