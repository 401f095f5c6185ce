package c.mpayments.android.operations;

import android.content.DialogInterface;

import c.mpayments.android.util.Logger;

/**
 * Back on the configuration progress dialog reports a cancel. The dialog is built not cancelable,
 * so this only runs if that changes.
 */
class OfflineProgressDialogCancelListener implements DialogInterface.OnCancelListener {

	final ParseOfflinePurchaseConfigurationOperation operation;

	OfflineProgressDialogCancelListener(ParseOfflinePurchaseConfigurationOperation operation) {
		this.operation = operation;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		Logger.debug("User canceled dialog (by pressing 'back').",
				"ParseOfflinePurchaseConfigurationOperation");
		// Goes straight to the controller: destroy() is not called and no message passes through
		// OfflineConfigurationHandler.
		operation.getController().onCancel();
	}

}
