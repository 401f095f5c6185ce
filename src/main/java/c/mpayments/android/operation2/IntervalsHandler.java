package c.mpayments.android.operation2;

import android.os.Handler;
import android.os.Message;

import c.mpayments.android.util.Logger;

/**
 * Takes IntervalsRunnable's messages on the thread that built the operation: 1 completed, 2
 * failed, 4 canceled. Each one closes the progress dialog before the controller hears of it.
 */
class IntervalsHandler extends Handler {

	final GetSubscriptionIntervalsOperation operation;

	IntervalsHandler(GetSubscriptionIntervalsOperation operation) {
		this.operation = operation;
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case 1:
			Logger.debug("Received message 'OPERATION_COMPLETED'.", "GetSubscriptionIntervalsOperation");
			operation.destroy();
			operation.getController().onSuccess();
			break;
		case 2:
			Logger.debug("Received message 'OPERATION_FAILED'.", "GetSubscriptionIntervalsOperation");
			operation.destroy();
			operation.getController().onFailure();
			break;
		case 4:
			Logger.debug("Received message 'OPERATION_CANCELED'.", "GetSubscriptionIntervalsOperation");
			// destroy() runs even when no controller is left to tell, so the progress dialog still
			// closes.
			operation.destroy();
			// stop() is how a cancel starts, so the controller reports it unless it was detached.
			if (operation.getController() != null) {
				operation.getController().onCancel();
			}
			break;
		// IntervalsRunnable sends only 1, 2 and 4, so any other code is ignored.
		default:
			break;
		}
	}
}
