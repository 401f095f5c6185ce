/*
 * Handles the 'Close' button of the network-settings dialog. The operation's dismissDialog closes
 * the dialog and clears its shown flag, then success is reported to the controller.
 */
package c.mpayments.android.operation;

import android.view.View;
import android.view.View.OnClickListener;

import c.mpayments.android.util.Logger;

class NetworkConfigCloseListener implements OnClickListener {
	final ShowNetworkConfigOperation operation;

	/**
	 * Basic constructor.
	 * @param showNetworkConfigOperation Parent operation.
	 */
	NetworkConfigCloseListener(final ShowNetworkConfigOperation showNetworkConfigOperation) {
		operation = showNetworkConfigOperation;
	}

	@Override
	public void onClick(final View v) {
		Logger.debug("User choose 'Close' button.", "ShowNetworkConfigOperation");
		operation.dismissDialog();
		operation.getController().onSuccess();
	}
}
