package c.mpayments.android.operation2;

import android.text.TextUtils;

import c.mpayments.android.model.status.PaymentInstruction;
import c.mpayments.android.response.PaymentSession;
import c.mpayments.android.response.ResponseParser;
import c.mpayments.android.util.Constants;
import c.mpayments.android.util.DeviceInfo;
import c.mpayments.android.util.HttpConnection;
import c.mpayments.android.util.HttpRequest;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.StringResources;

import java.util.Locale;

import javax.net.ssl.SSLException;

import org.json.JSONException;

/**
 * Posts the subscribe request up to 50 times, 2000 ms apart, while the answer is pending, and ends
 * with exactly one message to the handler: 1 completed, 2 failed, 4 canceled; 5 (show the wait
 * dialog) may come before it.
 */
class SubscribeRunnable implements Runnable {

	final GetSubscriptionInstructionOperation operation;

	SubscribeRunnable(GetSubscriptionInstructionOperation operation) {
		this.operation = operation;
	}

	@Override
	public void run() {
		// The wait dialog threshold is measured from here.
		operation.startTime = System.currentTimeMillis();
		PaymentSession session = operation.getSession();

		// An empty locale language falls back to "EN", and a language set in StringResources
		// takes precedence over the device locale.
		String language = session.getContext().getResources().getConfiguration().locale.getLanguage();
		// Locale.ENGLISH keeps the upper-casing independent of the device locale. For example,
		// "it" becomes "IT", where a Turkish default locale would give a dotted capital I.
		language = TextUtils.isEmpty(language) ? "EN" : language.toUpperCase(Locale.ENGLISH);
		if (!TextUtils.isEmpty(StringResources.language)) {
			// StringResources.language is sent as it is, without upper-casing.
			language = StringResources.language;
		}

		HttpConnection request = new HttpRequest(session.getContext(),
				"https://api.billing.example/1/api/android/subscribe");
		// Parameters are added once, so every poll posts the same request.
		request.addParameter("apikey", session.getRequest().getApiKey());
		request.addParameter("mcc", DeviceInfo.getMcc());
		request.addParameter("mnc", DeviceInfo.getMnc());
		// The chosen interval is the package the subscription is charged for.
		request.addParameter("package", String.valueOf(session.getInterval().getId()));
		request.addParameter("language", language);
		// The uuid comes from the offer that IntervalsRunnable stored in the session, so that
		// fetch must have succeeded first.
		request.addParameter("uuid", session.getSubscriptionInfo().getUuid());
		request.addParameter("clientid", session.getRequest().getClientId());

		Logger.debug("Sending parameters MCC=" + DeviceInfo.getMcc() + ", MNC=" + DeviceInfo.getMnc()
				+ ", language=" + language, "GetSubscriptionInstructionOperation");

		// Each pass is one POST. A pending status, an empty or unparsable answer, or an exception
		// all lead to a 2000 ms sleep and another try. Over 50 passes that is up to 100000 ms of
		// sleeping before message 2.
		for (int i = 0; i < GetSubscriptionInstructionOperation.maxPollCount; i++) {
			try {
				request.setMethod(HttpRequest.POST);
				String response = request.execute();

				if (!TextUtils.isEmpty(response)) {
					Logger.debug(response);
					PaymentInstruction instruction = ResponseParser.parseStatusResponse(response);

					if (instruction != null) {
						Logger.debug("Received instruction with status '" + instruction.getStatus() + "'", "GetSubscriptionInstructionOperation");

						// Either the thread's interrupt flag or the operation's cancelled state
						// ends the run with message 4. This is checked only after an instruction
						// has parsed.
						if (Thread.interrupted() || operation.isCancelled()) {
							Logger.debug("Thread interrupted.", "GetSubscriptionInstructionOperation");
							Logger.debug("Sending 'OPERATION_CANCELED' message.", "GetSubscriptionInstructionOperation");
							operation.handler.sendEmptyMessage(4);
							return;
						}

						if (instruction.getStatus().equals(Constants.STATUS_SUCCESS)) {
							// The transaction id becomes the last message, which the status poll
							// uses as the transaction to check; without it nothing can be polled.
							if (TextUtils.isEmpty(instruction.getTransactionId())) {
								Logger.debug("Sending 'OPERATION_FAILED' message.", "GetSubscriptionInstructionOperation");
								operation.handler.sendEmptyMessage(2);
								return;
							}
							// Both are stored before message 1, so they are in the session when
							// the controller's onSuccess runs.
							session.setStatusResponse(instruction);
							session.setLastMessage(instruction.getTransactionId());
							Logger.debug("Sending 'OPERATION_COMPLETED' message.", "GetSubscriptionInstructionOperation");
							operation.handler.sendEmptyMessage(1);
							return;
						} else if (!instruction.getStatus().equals(Constants.STATUS_PENDING)) {
							// Kept so the failure callback can choose its message by the status.
							session.setStatusResponse(instruction);
							Logger.debug("Sending 'OPERATION_FAILED' message.", "GetSubscriptionInstructionOperation");
							operation.handler.sendEmptyMessage(2);
							return;
						}
					}
				}
			} catch (SSLException e) {
				Logger.debug("Error during executing SSL request.", "GetSubscriptionInstructionOperation");
				e.printStackTrace();
			} catch (JSONException e) {
				Logger.debug("Exception ocurred when parsing response.", "GetSubscriptionInstructionOperation");
				e.printStackTrace();
			} catch (Exception e) {
				Logger.debug("Unexpected exception.", "GetSubscriptionInstructionOperation");
				e.printStackTrace();
			}

			Logger.debug("Try #" + (i + 1) + " failed. Retrying after 2000ms...", "GetSubscriptionInstructionOperation");
			try {
				Thread.sleep(GetSubscriptionInstructionOperation.pollIntervalMs);
			} catch (InterruptedException e) {
				Logger.debug("Wait interrupted.", "GetSubscriptionInstructionOperation");
				Logger.debug("Sending 'OPERATION_CANCELED' message.", "GetSubscriptionInstructionOperation");
				operation.handler.sendEmptyMessage(4);
				return;
			}

			// Message 5 goes out once 10000 ms have passed since startTime and no wait dialog
			// reference is held. For example, a check at 10400 ms sends it. The handler sets
			// waitDialogRef on show, which stops repeats while the dialog is open.
			if (System.currentTimeMillis() - operation.startTime >= GetSubscriptionInstructionOperation.timeoutMs && operation.waitDialogRef == null) {
				Logger.debug("Wait time (10000ms) exceeded.", "GetSubscriptionInstructionOperation");
				Logger.debug("Sending 'OPERATION_SHOW_WAIT_DIALOG' message", "GetSubscriptionInstructionOperation");
				operation.handler.sendEmptyMessage(5);
			}
		}

		Logger.debug("Reached MAX_RETRY_COUNT (50)", "GetSubscriptionInstructionOperation");
		Logger.debug("Sending 'OPERATION_FAILED' message.", "GetSubscriptionInstructionOperation");
		operation.handler.sendEmptyMessage(2);
	}
}
