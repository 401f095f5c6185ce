package c.mpayments.android.operation;

import android.telephony.SmsMessage;

import c.mpayments.android.core.Operation;
import c.mpayments.android.core.OperationContext;
import c.mpayments.android.response.PaymentSession;
import c.mpayments.android.util.Logger;

/**
 * Confirms the purchase by the operator's reply SMS (MT) kept in the session: the reply confirms
 * it when its text names the transaction id. Otherwise the operation fails and the purchase is
 * left to the server's answer.
 */
public class ConfirmMTMessageOperation extends Operation {

	private static final String TAG = "ConfirmMTMessageOperation";

	public ConfirmMTMessageOperation(OperationContext controller, PaymentSession session) {
		super(controller, session);
	}

	@Override
	public void run() {
		Logger.debug("Running ...", TAG);

		// The session's last message is taken as the transaction id to look for.
		String transactionId = getSession().getLastMessage();
		SmsMessage[] smsMessages = getSession().getSmsMessages();

		// A long reply comes split over several SMS, so the parts are joined in order. With no
		// parts the body stays empty.
		String messageBody = "";
		if (smsMessages != null) {
			for (int i = 0; i < smsMessages.length; i++) {
				messageBody += smsMessages[i].getMessageBody();
			}
		}

		// A null id always fails. The match is case-sensitive and may sit anywhere in the body.
		if (transactionId != null && messageBody.contains(transactionId)) {
			Logger.debug("Reply confirms transaction '" + transactionId + "'.", TAG);
			getController().onSuccess();
		} else {
			Logger.debug("Reply does not confirm transaction '" + transactionId + "'.", TAG);
			getController().onFailure();
		}
	}

	/**
	 * Nothing to stop: run() finishes on the caller's thread before returning.
	 */
	@Override
	public void stop() {
		Logger.debug("Stopping.", TAG);
	}

	@Override
	public void destroy() {
		Logger.debug("Destroying.", TAG);
	}

	@Override
	public void pause() {
		// no op
	}

	@Override
	public void resume() {
		// no op
	}

	@Override
	public void recreate() {
		// nothing is shown
	}
}
