/*
 * Turns the result codes posted by GetPurchaseInstructionTask into calls on
 * GetPurchaseInstructionOperation and its controller: 1 destroys the operation and reports
 * success, 2 reports failure, 4 reports a cancel, and 5 builds and shows the wait dialog. Any
 * other code is ignored.
 */
package c.mpayments.android.operations;

import android.os.Handler;
import android.os.Message;

import c.mpayments.android.dialog.WaitDialog;
import c.mpayments.android.util.Logger;

import java.lang.ref.WeakReference;

// Handles messages from thread
class OperationMessageHandler extends Handler {

	final GetPurchaseInstructionOperation controller;

	OperationMessageHandler(GetPurchaseInstructionOperation controller) {
		this.controller = controller;
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case 1:
			Logger.debug("Received message 'OPERATION_COMPLETE'.",
					"GetPurchaseInstructionOperation");
			// The operation is destroyed before the controller hears of success; failure leaves it
			// in place.
			controller.destroy();
			controller.getController().onSuccess();
			break;
		case 2:
			Logger.debug("Received message 'OPERATION_FAILED'.",
					"GetPurchaseInstructionOperation");
			controller.getController().onFailure();
			break;
		case 4:
			// A cancel that arrives after the operation was stopped is only logged, and a null
			// controller is skipped.
			if (!controller.isStopped()) {
				Logger.debug("Received message 'OPERATION_CANCELED'.",
						"GetPurchaseInstructionOperation");
				if (controller.getController() != null) {
					controller.getController().onCancel();
				}
			} else
				Logger.debug("Operation is already stopped.",
						"GetPurchaseInstructionOperation");
			break;
		case 5:
			Logger.debug("Received message 'OPERATION_SHOW_WAIT_DIALOG'.",
					"GetPurchaseInstructionOperation");
			WaitDialog dialog = controller.createWaitDialog();
			// Storing the reference is what stops the task from sending 5 again, since it checks
			// waitDialogRef for null.
			controller.waitDialogRef = new WeakReference<WaitDialog>(dialog);
			dialog.show();
			break;
		}
	}

}
