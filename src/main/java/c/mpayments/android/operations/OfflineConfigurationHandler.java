package c.mpayments.android.operations;

import android.os.Handler;
import android.os.Message;

import c.mpayments.android.util.Logger;

/**
 * Receives the result of OfflineParseTask on the main thread: 1 completed, 2 failed. The progress
 * dialog is dismissed before the result is reported.
 */
class OfflineConfigurationHandler extends Handler {

	final ParseOfflinePurchaseConfigurationOperation operation;

	OfflineConfigurationHandler(ParseOfflinePurchaseConfigurationOperation operation) {
		this.operation = operation;
	}

	@Override
	public void handleMessage(Message message) {
		// Only 1 and 2 are handled. There is no cancel case, so any other code, 4 included, is
		// ignored.
		switch (message.what) {
		case 1:
			Logger.debug("Received message 'OPERATION_COMPLETE'.",
					"ParseOfflinePurchaseConfigurationOperation");
			// destroy() runs before the controller callback in both cases, so the callback starts
			// with the progress dialog gone.
			operation.destroy();
			operation.getController().onSuccess();
			break;
		case 2:
			Logger.debug("Received message 'OPERATION_FAILED'.",
					"ParseOfflinePurchaseConfigurationOperation");
			operation.destroy();
			operation.getController().onFailure();
			break;
		}
	}

}
