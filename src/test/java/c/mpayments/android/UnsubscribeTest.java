/*
 * Tests unsubscribing through SubscriptionManager against PaymentServer with a single monthly
 * interval. The listener turns each outcome into a string, so one comparison of results checks the
 * outcome together with its failure code. The flows cover success after the server confirms, a
 * failed status, an SMS that cannot be sent, unsupported statuses, BACK while the service lookup
 * is held, test mode, and no network.
 */
package c.mpayments.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.SmsManager;

import c.mpayments.android.stub.PaymentServer;
import c.mpayments.android.util.Constants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

/** Job 6: unsubscribe through SubscriptionManager; results are recorded as "success", "canceled" or "failed <code>". */
public class UnsubscribeTest extends FlowTest {

	protected PaymentServer.Service service;

	/**
	 * A failure is recorded with its code, for example "failed 1001" when the SMS could not be
	 * sent.
	 */
	private final UnsubscribeListener unsubscribeListener = new UnsubscribeListener() {
		public void onUnsubscribeSuccess() {
			results.add("success");
		}

		public void onUnsubscribeCanceled() {
			results.add("canceled");
		}

		public void onUnsubscribeFailed(int code) {
			results.add("failed " + code);
		}
	};

	@Before
	public void addService() throws Exception {
		service = new PaymentServer.Service();
		service.intervals = new JSONArray()
				.put(new JSONObject().put("id", 13).put("interval", Constants.INTERVAL_MONTHLY).put("price", 7.99));
		server.addService("key", service);
		SubscriptionManager.setUnsubscribeListener(unsubscribeListener);
	}

	/**
	 * Starts the flow from the host and then opens the billing screen it launches.
	 */
	private void unsubscribe(PurchaseRequest request) {
		SubscriptionManager.unsubscribe(host, request);
		openBilling();
	}

	@Test
	public void unsubscribeEndsInSuccessOnceTheServerConfirms() throws Exception {
		unsubscribe(new PurchaseRequest("key"));
		ShadowSmsManager.TextSmsParams sms = sendSms();
		assertEquals("1234", sms.getDestinationAddress());
		assertEquals("STOP", sms.getText());
		// The flow looks up the subscription for the API key before it sends the STOP SMS.
		assertTrue(server.requests().contains("GET /1/api/android/subscription/key"));
		String id = server.lastTransactionId();
		assertEquals("key", server.transactionParams(id).get("apikey"));

		server.markPaid(id);
		waitForResult();
		assertEquals("[success]", results.toString());
	}

	@Test
	public void aFailureFromTheServersStatusEndsInFailure1000() throws Exception {
		unsubscribe(new PurchaseRequest("key"));
		sendSms();
		// A failed transaction status is reported as 1000, together with the already-unsubscribed
		// dialog.
		server.markFailed(server.lastTransactionId());
		waitForDialogWith("You are already unsubscribed.");
		click("Close");
		assertEquals("[failed 1000]", results.toString());
	}

	@Test
	public void anSmsThatCannotBeSentEndsInFailure1001() throws Exception {
		unsubscribe(new PurchaseRequest("key"));
		waitForSms().getSentIntent().send(context(), SmsManager.RESULT_ERROR_GENERIC_FAILURE, null);
		waitForDialogWith("The SMS could not be sent.");
		click("Close");
		assertEquals("[failed 1001]", results.toString());
	}

	@Test
	public void unsupportedOperatorCountryOrServiceShowsItsMessageAndEndsInFailure() throws Exception {
		String[] statuses = {Constants.STATUS_UNSUPPORTED_MNO, Constants.STATUS_UNSUPPORTED_COUNTRY,
				Constants.STATUS_UNEXISTING_SERVICE, Constants.STATUS_DISABLED_SERVICE};
		String[] messages = {"not supported for your mobile operator", "not supported in your country",
				"service does not exist", "service is disabled"};
		for (int i = 0; i < statuses.length; i++) {
			service.status = statuses[i];
			unsubscribe(new PurchaseRequest("key"));
			waitForDialogWith(messages[i]);
			click("Close");
			assertEquals(i + 1, results.size());
			// These statuses all end in -1, and none of them creates a transaction.
			assertEquals("failed -1", results.get(i));
		}
		assertNull(server.lastTransactionId());
	}

	@Test
	public void backOnTheProgressDialogEndsInCancel() throws Exception {
		// The server is held busy, so the service is still being looked up when BACK is pressed.
		synchronized (server) {
			unsubscribe(new PurchaseRequest("key"));
			ShadowDialog.getLatestDialog().onBackPressed();
			shadowOf(Looper.getMainLooper()).idle();
		}
		waitForDialogWith("Your subscription has not changed.");
		click("Close");
		assertEquals("[canceled]", results.toString());
		assertNull(server.lastTransactionId());
	}

	@Test
	public void testModeUnsubscribesThroughTheTestPaymentStep() throws Exception {
		PurchaseRequest request = new PurchaseRequest("key");
		request.setTestModeEnabled(true);
		unsubscribe(request);
		waitForResult();
		assertEquals("[success]", results.toString());
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
		assertNull(server.lastTransactionId());
	}

	@Test
	public void noNetworkShowsTheFailedConditionDialogAndEndsInFailure1() throws Exception {
		// Without an active network the flow fails with 1, the same code checkPurchaseStatus gives
		// when there is no network.
		shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		unsubscribe(new PurchaseRequest("key"));
		waitForDialogWith("No network connection");
		click("Close");
		assertEquals("[failed 1]", results.toString());
	}
}
