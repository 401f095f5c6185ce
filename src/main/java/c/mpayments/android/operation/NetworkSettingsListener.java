/*
 * Handles the 'Network settings' button by opening the system wireless settings screen from the
 * session context. It then dismisses the operation's dialog and reports success to the controller.
 */
package c.mpayments.android.operation;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import c.mpayments.android.util.Logger;

class NetworkSettingsListener implements OnClickListener {
	final ShowNetworkConfigOperation operation;

	/**
	 * Basic constructor.
	 * @param showNetworkConfigOperation Parent operation.
	 */
	NetworkSettingsListener(final ShowNetworkConfigOperation showNetworkConfigOperation) {
		operation = showNetworkConfigOperation;
	}

	@Override
	public void onClick(final View v) {
		Logger.debug("User choose 'Network settings' button.", "ShowNetworkConfigOperation");
		Intent intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
		operation.getSession().getContext().startActivity(intent);
		// dismissDialog also clears shown, so a later recreate of the operation does not bring
		// this dialog back.
		operation.dismissDialog();
		operation.getController().onSuccess();
	}
}
