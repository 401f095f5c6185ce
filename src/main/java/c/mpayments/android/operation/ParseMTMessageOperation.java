package c.mpayments.android.operation;

import android.telephony.SmsMessage;

import c.mpayments.android.core.Operation;
import c.mpayments.android.core.PurchaseCallback;
import c.mpayments.android.response.PaymentSession;
import c.mpayments.android.util.Constants;
import c.mpayments.android.util.Logger;

/**
 * Reads the operator's reply SMS of the offline purchase and reports the outcome. The first word of
 * the reply is the transaction status, compared ignoring case with the status words of the
 * transaction poll: success, pending and canceled are reported as such, any other reply as a
 * failure.
 */
public class ParseMTMessageOperation extends Operation {
	/** Log TAG. */
	private static final String TAG = "ParseMTMessageOperation";

	/** Kept with its own type, since pending is reported too. */
	private PurchaseCallback host = null;

	/** Parts of the received reply. */
	private SmsMessage[] messages = null;

	/**
	 * Operation constructor.
	 * @param host action listener
	 * @param session response session.
	 * @param messages parts of the received reply.
	 */
	public ParseMTMessageOperation(PurchaseCallback host, PaymentSession session, SmsMessage[] messages) {
		// The same host is passed up as the controller and kept here with its own type.
		super(host, session);
		this.host = host;
		this.messages = messages;
	}

	/** {@inheritDoc} */
	@Override
	public void run() {
		// The parts are joined the same way WaitSmsOperation logs them.
		String body = "";
		// messages must not be null. An empty array gives an empty body.
		for (int i = 0; i < messages.length; i++)
			body += messages[i].getMessageBody();

		// Leading whitespace is trimmed, so "  abc def" gives "abc". A blank body yields a single
		// empty word.
		String status = body.trim().split("\\s+")[0];
		Logger.debug("Reply status is '" + status + "'.", TAG);

		// Only the first word decides the outcome. The rest of the reply is ignored.
		if (status.equalsIgnoreCase(Constants.STATUS_SUCCESS)) {
			host.onSuccess();
		} else if (status.equalsIgnoreCase(Constants.STATUS_PENDING)) {
			host.onPending();
		} else if (status.equalsIgnoreCase(Constants.STATUS_CANCELED)) {
			host.onCancel();
		} else {
			host.onFailure();
		}
	}

	/** {@inheritDoc} */
	@Override
	public void stop() {
	}

	/** {@inheritDoc} */
	@Override
	public void destroy() {
	}

	/** {@inheritDoc} */
	@Override
	public void pause() {
	}

	/** {@inheritDoc} */
	@Override
	public void resume() {
	}

	/** {@inheritDoc} */
	@Override
	public void recreate() {
	}
}
