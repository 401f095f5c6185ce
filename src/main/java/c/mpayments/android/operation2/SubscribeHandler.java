package c.mpayments.android.operation2;

import android.os.Handler;
import android.os.Message;

import c.mpayments.android.dialog.WaitDialog;
import c.mpayments.android.util.Logger;

import java.lang.ref.WeakReference;

/**
 * Takes SubscribeRunnable's messages on the thread that built the operation: 1 completed, 2 failed,
 * 4 canceled, 5 show the wait dialog.
 */
class SubscribeHandler extends Handler {

	final GetSubscriptionInstructionOperation operation;

	SubscribeHandler(GetSubscriptionInstructionOperation operation) {
		this.operation = operation;
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case 1:
			Logger.debug("Received message 'OPERATION_COMPLETE'.", "GetSubscriptionInstructionOperation");
			// destroy() runs before each callback, so the operation's dialogs are closed when the
			// controller moves on.
			operation.destroy();
			operation.getController().onSuccess();
			break;
		case 2:
			Logger.debug("Received message 'OPERATION_FAILED'.", "GetSubscriptionInstructionOperation");
			operation.destroy();
			operation.getController().onFailure();
			break;
		case 4:
			Logger.debug("Received message 'OPERATION_CANCELED'.", "GetSubscriptionInstructionOperation");
			operation.destroy();
			// The service's BACK listener only calls stop(), so the cancel is reported here unless
			// the controller was detached first.
			if (operation.getController() != null) {
				operation.getController().onCancel();
			}
			break;
		case 5:
			Logger.debug("Received message 'OPERATION_SHOW_WAIT_DIALOG'.", "GetSubscriptionInstructionOperation");
			WaitDialog dialog = operation.createWaitDialog();
			// The reference is set before show() so that SubscribeRunnable, which checks
			// waitDialogRef between polls, stops sending message 5 while the dialog is open.
			operation.waitDialogRef = new WeakReference<WaitDialog>(dialog);
			dialog.show();
			operation.waitDialogShown = true;
			break;
		// SubscribeRunnable sends only 1, 2, 4 and 5, so any other code is ignored.
		default:
			break;
		}
	}
}
