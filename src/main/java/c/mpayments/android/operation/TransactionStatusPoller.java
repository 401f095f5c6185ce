/*
 * Polls the payment API for a transaction's status on a background thread and reports outcomes to
 * the check operation's handler as message codes. The id is the session's last message, appended
 * to a fixed endpoint. Each round sends the request, parses the reply into a PaymentInstruction,
 * stores it in the session and maps its status to a code. Errors are logged, and the loop retries
 * every 2 s until a final status or an interrupt.
 */
package c.mpayments.android.operation;

import android.text.TextUtils;

import c.mpayments.android.response.ResponseParser;
import c.mpayments.android.model.status.PaymentInstruction;
import c.mpayments.android.util.Constants;
import c.mpayments.android.util.Logger;

import java.util.Locale;

import javax.net.ssl.SSLException;

import org.json.JSONException;

class TransactionStatusPoller implements Runnable {
	final CheckTransactionStatusOperation operation;

	TransactionStatusPoller(final CheckTransactionStatusOperation checkTransactionStatusOperation) {
		operation = checkTransactionStatusOperation;
	}

	@Override
	public void run() {
		// This start time drives the 45 s wait-dialog check at the end of each round.
		operation.pendingSince = System.currentTimeMillis();
		String sessionId = operation.getSession().getLastMessage();
		Logger.debug("Transaction id: " + sessionId, "CheckTransactionStatusOperation");

		operation.url = "https://api.payments.example/api/payment/1_2/transaction/" + sessionId;

		operation.client.setUrl(operation.url);
		int count = 0;
		while (true) {
			// The interrupted status is checked and cleared each round, so stopping the thread
			// ends polling with code 4, canceled.
			if (Thread.interrupted()) {
				Logger.debug("Thread interrupted. Sending 'OPERATION_CANCELED' message.", "CheckTransactionStatusOperation");
				operation.handler.sendEmptyMessage(4);
				break;
			}
			try {
				operation.client.setMethod(1);
				String response = operation.client.execute();

				// An empty response or a null parse result is not final; the loop falls through to
				// the sleep and tries again.
				if (!TextUtils.isEmpty(response)) {
					Logger.log(response);
					PaymentInstruction result = ResponseParser.parseStatusResponse(response);

					if (result != null) {
						operation.getSession().setStatusResponse(result);
						// Read by the flows for the server's message when the status is a failure.
						operation.getSession().setLastStatusResponse(result);
						Logger.debug("Transaction status is '" + result.getStatus() + "'.",
										   "CheckTransactionStatusOperation");

						// message codes: 1 complete, 2 failed, 3 pending, 4 canceled, 5 show wait dialog
						if (result.getStatus().equalsIgnoreCase(Constants.STATUS_SUCCESS)) {
							Logger.debug("Sending 'OPERATION_COMPLETE' message.", "CheckTransactionStatusOperation");
							operation.handler.sendEmptyMessage(1);
							break;
						} else if (result.getStatus().equalsIgnoreCase(Constants.STATUS_FAILED) || result.getStatus().equalsIgnoreCase(Constants.STATUS_ERROR)) {
							Logger.debug("Sending 'OPERATION_FAILED' message.", "CheckTransactionStatusOperation");
							operation.handler.sendEmptyMessage(2);
							break;
						} else if (result.getStatus().equalsIgnoreCase(Constants.STATUS_PENDING)) {
							Logger.debug("Sending 'OPERATION_PENDING' message.", "CheckTransactionStatusOperation");
							// Pending is reported and polling continues; it is the only recognized
							// status that does not break the loop.
							operation.handler.sendEmptyMessage(3);
						} else if (result.getStatus().equalsIgnoreCase(Constants.STATUS_CANCELED)) {
							Logger.debug("Sending 'OPERATION_PENDING' message.", "CheckTransactionStatusOperation");
							operation.handler.sendEmptyMessage(4);
							break;
						} else {
							// Any unrecognized status is treated as a failure.
							Logger.debug("Sending 'OPERATION_FAILED' message.", "CheckTransactionStatusOperation");
							operation.handler.sendEmptyMessage(2);
							break;
						}
					}
				}
			} catch (SSLException e) {
				// SSL, parse and other errors do not stop polling; the round still counts as a try
				// and the loop retries after the sleep.
				Logger.debug("Error during executing SSL request.", "CheckTransactionStatusOperation");
				e.printStackTrace();
			} catch (JSONException e) {
				Logger.debug("Error parsing server response.", "CheckTransactionStatusOperation");
				Logger.logException(e);
			} catch (Exception e) {
				Logger.debug("Unexpected exception.", "CheckTransactionStatusOperation");
				Logger.logException(e);
			}

			Logger.debug(String.format(Locale.ENGLISH, "Try #%d completed. Waiting %d seconds for next try...", ++count,
											 2), "CheckTransactionStatusOperation");
			try {
				Thread.sleep(2000L);
			} catch (InterruptedException e) {
				Logger.debug("Thread interrupted. Sending 'OPERATION_CANCELED' message.", "CheckTransactionStatusOperation");
				// An interrupt during the sleep clears the flag and lands here, so this path sends
				// its own cancel message.
				operation.handler.sendEmptyMessage(4);
				break;
			}

			// Once 45 s have passed since the start, code 5 is sent each round while the operation
			// has no wait dialog and pending is set. With fast requests, that is after about 23
			// rounds of 2 s sleep (23 × 2 s = 46 s).
			if (System.currentTimeMillis() - operation.pendingSince >= 45000L) {
				if (operation.waitDialogRef == null && operation.pending) {
					Logger.debug("Wait time (45000ms) exceeded.", "CheckTransactionStatusOperation");
					Logger.debug("Sending 'OPERATION_SHOW_WAIT_DIALOG' message", "CheckTransactionStatusOperation");
					operation.handler.sendEmptyMessage(5);
				}
			}
		}
	}
}
