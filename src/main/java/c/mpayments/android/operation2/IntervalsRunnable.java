/*
 * Fetches the service's subscription offer with an HTTPS GET that carries the device MCC and MNC.
 * A parsed answer is stored in the session and then becomes one handler message: completed when
 * the status is OK and the interval list is non-empty, failed otherwise. Empty answers, unparsable
 * answers and exceptions each use up one attempt and a sleep. An interrupt during that sleep ends
 * the run as canceled, and using up every attempt ends it as failed.
 */
package c.mpayments.android.operation2;

import android.text.TextUtils;

import c.mpayments.android.model.status.SubscriptionInfo;
import c.mpayments.android.response.ResponseParser;
import c.mpayments.android.util.Constants;
import c.mpayments.android.util.DeviceInfo;
import c.mpayments.android.util.HttpConnection;
import c.mpayments.android.util.HttpRequest;
import c.mpayments.android.util.Logger;

import javax.net.ssl.SSLException;

import org.json.JSONException;

/**
 * Fetches the subscription offer of the service (its API key is the last path segment) up to 5
 * times, 5000 ms apart; messages to the handler are 1 completed, 2 failed, 4 canceled.
 */
class IntervalsRunnable implements Runnable {

	final GetSubscriptionIntervalsOperation operation;

	IntervalsRunnable(GetSubscriptionIntervalsOperation operation) {
		this.operation = operation;
	}

	@Override
	public void run() {
		// Built once before the loop, so every attempt resends the same URL and parameters.
		HttpConnection request = new HttpRequest(operation.getSession().getContext(),
				"https://api.billing.example/1/api/android/subscription/"
						+ operation.getSession().getRequest().getApiKey());

		String mcc = DeviceInfo.getMcc();
		String mnc = DeviceInfo.getMnc();

		Logger.debug("Sending parameters MCC=" + mcc + ", MNC=" + mnc, "GetSubscriptionIntervalsOperation");
		request.addParameter("mcc", mcc);
		request.addParameter("mnc", mnc);

		// With the 5 attempts and 5000 ms delay named in the logs, a run whose every try fails
		// sleeps 5 × 5000 = 25000 ms in all, because the sleep follows the last try too.
		for (int count = 0; count < GetSubscriptionIntervalsOperation.maxAttempts; count++) {
			try {
				request.setMethod(HttpRequest.GET);

				String response = request.execute();

				// An empty answer or a null parse result is not a failure yet; it falls through to
				// the retry sleep.
				if (!TextUtils.isEmpty(response)) {
					Logger.debug(response);
					SubscriptionInfo subscriptionInfo = ResponseParser.parseSubscription(response);

					if (subscriptionInfo != null) {
						// Stored before the result is sent, because the failure callbacks choose
						// their message by its status.
						operation.getSession().setSubscriptionInfo(subscriptionInfo);

						// Thread.interrupted() clears the flag it reads. This check runs only
						// after a successful parse; an interrupt that arrives with an unusable
						// answer is caught by the next sleep, which throws at once.
						if (Thread.interrupted()) {
							Logger.debug("Operation interrupted.", "GetSubscriptionIntervalsOperation");
							Logger.debug("Sending 'OPERATION_CANCELED' message", "GetSubscriptionIntervalsOperation");
							operation.handler.sendEmptyMessage(4);
							return;
						}

						// An offer without intervals cannot be shown or paid, so it counts as a
						// failure.
						if (Constants.STATUS_SUBSCRIPTION_OK.equals(subscriptionInfo.getStatus())
								&& subscriptionInfo.getIntervals() != null
								&& subscriptionInfo.getIntervals().size() > 0) {
							Logger.debug("Sending 'OPERATION_COMPLETED' message.", "GetSubscriptionIntervalsOperation");
							operation.handler.sendEmptyMessage(1);
						} else {
							Logger.debug("Status is '" + subscriptionInfo.getStatus() + "'.", "GetSubscriptionIntervalsOperation");
							Logger.debug("Sending 'OPERATION_FAILED' message.", "GetSubscriptionIntervalsOperation");
							operation.handler.sendEmptyMessage(2);
						}
						return;
					}
				}
			} catch (SSLException e) {
				Logger.debug("Error during executing SSL request.", "GetSubscriptionIntervalsOperation");
				e.printStackTrace();
			} catch (JSONException e) {
				Logger.debug("Error during response parsing.", "GetSubscriptionIntervalsOperation");
				e.printStackTrace();
			} catch (Exception e) {
				Logger.debug("Unexpected exception.", "GetSubscriptionIntervalsOperation");
				e.printStackTrace();
			}

			Logger.debug("Try #" + (count + 1) + " failed. Retrying after 5000ms...", "GetSubscriptionIntervalsOperation");

			try {
				Thread.sleep(GetSubscriptionIntervalsOperation.retryDelayMs);
			} catch (InterruptedException e) {
				Logger.debug("Wait interrupted.", "GetSubscriptionIntervalsOperation");
				Logger.debug("Sending 'OPERATION_CANCELED' message", "GetSubscriptionIntervalsOperation");
				operation.handler.sendEmptyMessage(4);
				return;
			}
		}

		// Reached only when no attempt produced a parsed answer and no sleep was interrupted.
		Logger.debug("Reached MAX_RETRY_COUNT (5)", "GetSubscriptionIntervalsOperation");
		Logger.debug("Sending 'OPERATION_FAILED' message.", "GetSubscriptionIntervalsOperation");
		operation.handler.sendEmptyMessage(2);
	}
}
