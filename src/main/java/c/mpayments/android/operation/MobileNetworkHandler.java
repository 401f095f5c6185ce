/*
 * Delivers MobileNetworkTask's single outcome to the controller on the thread that built this
 * handler. The task shown sends only codes 1, 2 and 4, so any other code falls to the default
 * case.
 */
package c.mpayments.android.operation;

import android.os.Handler;
import android.os.Message;

import c.mpayments.android.util.Logger;

/**
 * Receives the messages of MobileNetworkTask: 1 completed, 2 failed, 4 canceled.
 */
class MobileNetworkHandler extends Handler {

	final EnsureMobileNetworkConnectivityOperation operation;

	MobileNetworkHandler(EnsureMobileNetworkConnectivityOperation operation) {
		this.operation = operation;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			Logger.debug("Received message 'OPERATION_COMPLETE'.", "EnsureMobileNetworkConnectivityOperation");
			operation.getController().onSuccess();
			break;
		case 2:
			Logger.debug("Received message 'OPERATION_FAILED'.", "EnsureMobileNetworkConnectivityOperation");
			operation.getController().onFailure();
			break;
		case 4:
			// stop() interrupts the task and sets the stopped flag, and the interrupted task still
			// sends 4. This check drops that message, so a stop is not reported as a cancel. The
			// null check skips the callback when no controller is set.
			if (!operation.isStopped()) {
				Logger.debug("Received message 'OPERATION_CANCELED'.", "EnsureMobileNetworkConnectivityOperation");
				if (operation.getController() != null) {
					operation.getController().onCancel();
				}
			} else {
				Logger.debug("Operation is already stopped.", "EnsureMobileNetworkConnectivityOperation");
			}
			break;
		default:
			break;
		}
	}

}
