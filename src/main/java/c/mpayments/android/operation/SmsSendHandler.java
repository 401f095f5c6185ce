package c.mpayments.android.operation;

import android.os.Handler;
import android.os.Message;

import c.mpayments.android.util.Logger;

/**
 * Receives the send result of the SMS from SmsResultReceiver: 1 sent, 2 failed (obj tells why).
 * The result receiver is released before the controller is told.
 */
class SmsSendHandler extends Handler {

	final SmsSendOperation operation;

	SmsSendHandler(SmsSendOperation operation) {
		this.operation = operation;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			Logger.debug("Received message 'OPERATION_COMPLETE'.", "SmsSendOperation");
			operation.unregisterSmsReceiver();
			operation.getController().onSuccess();
			break;
		case 2:
			Logger.debug("Received message 'OPERATION_FAILED'.", "SmsSendOperation");
			operation.unregisterSmsReceiver();
			operation.reportSendError(String.valueOf(msg.obj));
			break;
		default:
			break;
		}
	}

}
