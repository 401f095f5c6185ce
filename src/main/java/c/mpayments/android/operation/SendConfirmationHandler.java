/*
 * Runs SendConfirmationTask's results on the Looper thread that created the operation. Code 1
 * calls onSuccess and code 2 calls onFailure. Code 4 calls onCancel unless stop already did. Code
 * 5 shows the wait dialog and records it, so the task won't request it again and recreate can
 * rebuild it.
 */
package c.mpayments.android.operation;

import android.os.Handler;
import android.os.Message;

import c.mpayments.android.dialog.WaitDialog;
import c.mpayments.android.util.Logger;

import java.lang.ref.WeakReference;

class SendConfirmationHandler extends Handler {
	final SendConfirmationOperation operation;
	
	SendConfirmationHandler(SendConfirmationOperation op) {
		operation = op;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch(msg.what) {
		case 1: {
			Logger.debug("Received message 'OPERATION_COMPLETE'.", "SendConfirmationOperation");
			operation.getController().onSuccess();
			break;
		}
		case 2: {
			Logger.debug("Received message 'OPERATION_FAILED'.", "SendConfirmationOperation");
			operation.getController().onFailure();
			break;
		}
		case 4: {
			// stop sets the stopped flag and calls onCancel itself. The cancel that the
			// interrupted task sends afterwards is therefore ignored here and doesn't reach the
			// controller twice.
			if (! operation.isStopped()) {
				Logger.debug("Received message 'OPERATION_CANCELED'.", "SendConfirmationOperation");
				if (operation.getController() != null) {
					operation.getController().onCancel();
				}
			} else {
				Logger.debug("Operation is already stopped.", "SendConfirmationOperation");
			}
			break;
		}
		case 5: {
			Logger.debug("Received message 'OPERATION_SHOW_WAIT_DIALOG'.", "SendConfirmationOperation");
			WaitDialog dialog = operation.createWaitDialog();
			operation.waitDialogRef = new WeakReference<>(dialog);
			dialog.show();
			operation.waitDialogShown = true;
			break;
		}
		}
	}
}
