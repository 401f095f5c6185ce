/*
 * Turns the phone-number operation's message codes into controller calls on the handler's thread.
 * Code 1 destroys the operation and reports success, and 2 destroys it and reports failure. Code 4
 * reports a cancel and then destroys, and any other code is ignored.
 */
package c.mpayments.android.operation;

import android.os.Handler;
import android.os.Message;

import c.mpayments.android.util.Logger;

class PhoneNumberHandler extends Handler {
	final ShowGetPhoneNumberOperation operation;

	PhoneNumberHandler(final ShowGetPhoneNumberOperation showGetPhoneNumberOperation) {
		operation = showGetPhoneNumberOperation;
	}

	@Override
	public void handleMessage(final Message msg) {
		switch (msg.what) {
			case 1:
				Logger.debug("Received message 'OPERATION_COMPLETE'.", "ShowGetPhoneNumberOperation");
				operation.destroy();
				operation.getController().onSuccess();
				break;

			case 2:
				Logger.debug("Received message 'OPERATION_FAILED'.", "ShowGetPhoneNumberOperation");
				operation.destroy();
				operation.getController().onFailure();
				break;

			case 4:
				Logger.debug("Received message 'OPERATION_CANCELED'.", "ShowGetPhoneNumberOperation");
				// Only the cancel path checks for a missing controller before calling it.
				if (operation.getController() != null) {
					operation.getController().onCancel();
				}
				operation.destroy();
				break;

			default:
				break;
		}
	}
}
