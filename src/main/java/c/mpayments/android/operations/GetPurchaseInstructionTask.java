/*
 * Background loop that polls the transaction endpoint until the payment instruction settles, then
 * reports the outcome to GetPurchaseInstructionOperation's handler as an empty message: 1
 * completed, 2 failed, 4 canceled, 5 show wait dialog. It makes at most 50 GET requests with a
 * two-second pause after each unsettled one. Network, SSL and JSON errors only use up a try. An
 * accepted instruction is stored in the session before message 1 is sent. It shares
 * lastActivityTime and waitDialogRef with the operation.
 */
package c.mpayments.android.operations;

import android.text.TextUtils;

import c.mpayments.android.response.ResponseParser;
import c.mpayments.android.model.status.PaymentInstruction;
import c.mpayments.android.util.Constants;
import c.mpayments.android.util.HttpConnection;
import c.mpayments.android.util.HttpRequest;
import c.mpayments.android.util.Logger;

import javax.net.ssl.SSLException;

import org.json.JSONException;

class GetPurchaseInstructionTask implements Runnable {

	final GetPurchaseInstructionOperation controller;

	GetPurchaseInstructionTask(GetPurchaseInstructionOperation controller) {
		this.controller = controller;
	}

	@Override
	public void run() {

		// Start of the elapsed time that the wait-dialog check at the end of each try measures.
		controller.lastActivityTime = System.currentTimeMillis();

		// The session's last message is used as the transaction ID at the end of the URL path; the
		// request object is built once and reused for every try.
		String transactionId = controller.getSession().getLastMessage();

		HttpConnection request = new HttpRequest(
				controller.getSession().getContext(),
				"https://api.examplepay.example/api/payment/1_2/transaction/"
						+ transactionId);

		// 50 tries, each followed by a 2000 ms pause when unsettled, amount to at least 100
		// seconds of sleeping before the task gives up.
		for (int i = 0; i < 50; i++) {
			try {
				request.setRequestType(HttpRequest.GET);
				String response = request.execute();

				if (!TextUtils.isEmpty(response)) {
					Logger.debug(response);

					PaymentInstruction instruction = ResponseParser
							.parseStatusResponse(response);

					// A null instruction, or one whose instruction text is the literal "null",
					// means nothing is ready yet, so control falls through to the retry pause.
					if (instruction != null && !instruction.getInstruction().equalsIgnoreCase("null")) {
						Logger.debug(
								"Received paymentInitialization with status '"
										+ instruction.getStatus() + "'",
								"GetPurchaseInstructionOperation");

						// An interrupt that arrived during the request becomes a cancel here,
						// before the result is acted on; Thread.interrupted() also clears the
						// flag.
						if (Thread.interrupted()) {
							Logger.debug("Thread interrupted.",
									"GetPurchaseInstructionOperation");
							Logger.debug("Sending 'OPERATION_CANCELED' message.",
									"GetPurchaseInstructionOperation");
							controller.handler.sendEmptyMessage(4);
							return;
						}

						// Completion needs a success status, a non-empty instruction and a payment
						// status of accepted; if any of these is missing, the failure test below
						// decides whether to stop.
						if (instruction.getStatus().equalsIgnoreCase(
								Constants.STATUS_SUCCESS)
								&& !TextUtils.isEmpty(instruction
										.getInstruction())) {
							
							if(instruction.getPaymentStatus().equalsIgnoreCase(Constants.STATUS_ACCEPTED)) {
								controller.getSession().setStatusResponse(
										instruction);

								Logger.debug("Sending 'OPERATION_COMPLETED' message.",
										"GetPurchaseInstructionOperation");
								controller.handler.sendEmptyMessage(1);
								return;
							}
						}
						// Failure when the status is failed or error, or the payment status is
						// rejected, unless the status itself is accepted; for example, status
						// success with payment status pending matches neither branch and is
						// retried.
						if (!instruction.getStatus().equalsIgnoreCase(
										Constants.STATUS_ACCEPTED)
								&& (instruction
										.getStatus()
										.equalsIgnoreCase(
												Constants.STATUS_FAILED)
										|| instruction
												.getStatus()
												.equalsIgnoreCase(
														Constants.STATUS_ERROR) || instruction
										.getPaymentStatus()
										.equalsIgnoreCase(
												Constants.STATUS_REJECTED))) {
							Logger.debug("Sending 'OPERATION_FAILED' message.",
									"GetPurchaseInstructionOperation");
							controller.handler.sendEmptyMessage(2);
							return;
						}
					}
				}

			} catch (SSLException e) {
				Logger.debug(
						"Error during executing SSL request.",
						"GetPurchaseInstructionOperation");
				e.printStackTrace();
			} catch (JSONException e) {
				Logger.debug("Exception ocurred when parsing response.",
						"GetPurchaseInstructionOperation");
				e.printStackTrace();
			} catch (Exception e) {
				Logger.debug("Exception occured when communicating with Examplepay server.", "GetPurchaseInstructionOperation");
				e.printStackTrace();
			} 

			// Pause for a short while before trying again
			Logger.debug("Try #" + (i + 1) + " failed. Retrying after "
					+ 2000
					+ "ms...", "GetPurchaseInstructionOperation");

			// An interrupt during the pause is reported as a cancel and ends the task.
			try {
				Thread.sleep(2000L);
			} catch (InterruptedException e) {
				Logger.debug("Wait interrupted.", "GetPurchaseInstructionOperation");
				Logger.debug("Sending 'OPERATION_CANCELED' message.",
						"GetPurchaseInstructionOperation");
				controller.handler.sendEmptyMessage(4);
				return;
			}

			// Shows 'Wait' dialog if
			// exceeds
			// maximum waiting time.
			
			long timeElapsed = System.currentTimeMillis() - controller.lastActivityTime;
			// Message 5 is sent once 60 s have passed since lastActivityTime and no wait dialog is
			// referenced yet; the handler sets waitDialogRef when it shows the dialog, so later
			// tries skip this.
			if (timeElapsed >= 60000L && controller.waitDialogRef == null) {
				Logger.debug("Wait time (60000ms) exceeded.", "GetPurchaseInstructionOperation");
				Logger.debug("Sending 'OPERATION_SHOW_WAIT_DIALOG' message",
						"GetPurchaseInstructionOperation");
				controller.handler.sendEmptyMessage(5);
			}
		}

		// All 50 tries ended without a settled result, so the task reports failure.
		Logger.debug("Reached MAX_RETRY_COUNT (50)", "GetPurchaseInstructionOperation");
		Logger.debug("Sending 'OPERATION_FAILED' message.",
				"GetPurchaseInstructionOperation");
		controller.handler.sendEmptyMessage(2);
	}

}
