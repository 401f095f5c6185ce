/*
 * Turns the task's message codes into controller callbacks on the handler's thread. Completed and
 * failed go straight to onSuccess or onFailure, while canceled is passed on only when stop() has
 * not run.
 */
package c.mpayments.android.operation;

import android.os.Handler;
import android.os.Message;

import c.mpayments.android.util.Logger;

/**
 * Receives the messages of ContinueTransactionTask: 1 completed, 2 failed, 4 canceled.
 */
class ContinueTransactionHandler extends Handler {

	final ContinueTransactionOperation operation;

	ContinueTransactionHandler(ContinueTransactionOperation operation) {
		this.operation = operation;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			Logger.debug("Received message 'OPERATION_COMPLETE'.", "ContinueTransactionOperation");
			operation.getController().onSuccess();
			break;
		case 2:
			Logger.debug("Received message 'OPERATION_FAILED'.", "ContinueTransactionOperation");
			operation.getController().onFailure();
			break;
		case 4:
			// stop() interrupts the task, and the task still answers with code 4. This check drops
			// that message, so a stop is not reported to the controller as a cancel.
			if (!operation.isStopped()) {
				Logger.debug("Received message 'OPERATION_CANCELED'.", "ContinueTransactionOperation");
				if (operation.getController() != null) {
					operation.getController().onCancel();
				}
			} else {
				Logger.debug("Operation is already stopped.", "ContinueTransactionOperation");
			}
			break;
		default:
			break;
		}
	}

}
