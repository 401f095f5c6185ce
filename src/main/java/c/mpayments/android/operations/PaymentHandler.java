package c.mpayments.android.operations;

import android.os.Handler;
import android.os.Message;

import c.mpayments.android.dialog.WaitDialog;
import c.mpayments.android.util.Logger;

import java.lang.ref.WeakReference;

/**
 * Receives the messages of PaymentInitializationTask on the thread that built it: 1 completed, 2
 * failed, 4 canceled, 5 show the wait dialog.
 */
class PaymentHandler extends Handler {

	final PaymentInitializationOperation operation;

	PaymentHandler(PaymentInitializationOperation operation) {
		this.operation = operation;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			Logger.debug("Received message 'OPERATION_COMPLETE'.", "PaymentInitializationOperation");
			// destroy() runs before every controller callback, so the callbacks start with the
			// operation's dialogs gone.
			operation.destroy();
			operation.getController().onSuccess();
			break;
		case 2:
			Logger.debug("Received message 'OPERATION_FAILED'.", "PaymentInitializationOperation");
			operation.destroy();
			// The failure callback reads the answer from the session, e.g. to ask for the phone
			// number.
			operation.getSession().setErrorResponse(operation.paymentInitialization);
			operation.getController().onFailure();
			break;
		case 4:
			// A cancel from the task is ignored once the operation has been stopped.
			if (!operation.isStopRequested()) {
				Logger.debug("Received message 'OPERATION_CANCELED'.", "PaymentInitializationOperation");
				// Only the cancel path checks the controller for null. The completed and failed
				// paths call it directly.
				if (operation.getController() != null) {
					operation.getController().onCancel();
				}
			} else {
				Logger.debug("Operation is already stopped.", "PaymentInitializationOperation");
			}
			break;
		case 5:
			Logger.debug("Received message 'OPERATION_SHOW_WAIT_DIALOG'.", "PaymentInitializationOperation");
			// The dialog is held only weakly. The wait dialog listeners clear waitDialogRef and
			// waitDialogShown together when it closes.
			WaitDialog dialog = operation.createWaitDialog();
			operation.waitDialogRef = new WeakReference<WaitDialog>(dialog);
			dialog.show();
			// Set after show(), so the flag is true only once the dialog is on screen.
			operation.waitDialogShown = true;
			break;
		// Any other code is ignored.
		default:
			break;
		}
	}

}
