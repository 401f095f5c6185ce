package c.mpayments.android.operation;

import android.os.Handler;
import android.os.Message;

import c.mpayments.android.dialog.WaitDialog;
import c.mpayments.android.util.Logger;

import java.lang.ref.WeakReference;

/**
 * Receives the messages of TransactionStatusPoller on the thread that built it: 1 completed, 2
 * failed, 3 pending, 4 canceled, 5 show the wait dialog.
 */
class CheckTransactionStatusHandler extends Handler {

	/**
	 * Messages 1 to 5 arrive here in the order the poller sent them.
	 */
	final CheckTransactionStatusOperation operation;

	CheckTransactionStatusHandler(CheckTransactionStatusOperation operation) {
		this.operation = operation;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// Codes 1 and 2 run destroy() before the host hears the result.
		case 1:
			Logger.debug("Received message 'OPERATION_COMPLETE'.", "CheckTransactionStatusOperation");
			operation.destroy();
			operation.getHost().onSuccess();
			break;
		case 2:
			Logger.debug("Received message 'OPERATION_FAILED'.", "CheckTransactionStatusOperation");
			operation.destroy();
			operation.getHost().onFailure();
			break;
		case 3:
			// The poll goes on; the host hears of it only once the transaction is marked pending,
			// that is when nothing but the server's answer is awaited, while it is attached (a
			// failed SMS detaches it, with answers of the poll still queued), and as code 4 is,
			// only when the operation was not stopped.
			if (operation.isPending() && operation.getHost() != null && !operation.isInterrupted()) {
				Logger.debug("Received message 'OPERATION_PENDING'.", "CheckTransactionStatusOperation");
				operation.getHost().onPending();
			}
			break;
		// The handler only reports this code. Sending it is up to the poller, after an interrupt
		// from Cancel or stop().
		case 4:
			// A cancel is reported only when it did not come from stop().
			if (!operation.isInterrupted()) {
				Logger.debug("Received message 'OPERATION_CANCELED'.", "CheckTransactionStatusOperation");
				operation.destroy();
				if (operation.getHost() != null) {
					operation.getHost().onCancel();
				}
			} else {
				Logger.debug("Operation is already stopped.", "CheckTransactionStatusOperation");
			}
			break;
		case 5:
			Logger.debug("Received message 'OPERATION_SHOW_WAIT_DIALOG'.", "CheckTransactionStatusOperation");
			// The dialog is held only weakly, so waitDialogShown records separately that it is up.
			// The Wait, Cancel and Back listeners reset both.
			WaitDialog dialog = operation.createWaitDialog();
			operation.waitDialogRef = new WeakReference<WaitDialog>(dialog);
			dialog.show();
			operation.waitDialogShown = true;
			break;
		default:
			break;
		}
	}

}
