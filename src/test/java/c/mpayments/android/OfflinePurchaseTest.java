/*
 * Drives offline one-time purchases through PurchaseManager.startOfflinePurchase and the
 * BillingActivity it starts. The SMS radio and the network are simulated by the FlowTest helpers.
 * Each test answers dialogs by their visible texts and checks the listener results in order, along
 * with the SMS sent and the effect of each operator reply delivered with receiveSms.
 */
package c.mpayments.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * The offline one-time purchase: prices from the test's /assets/service_configuration.json (two
 * operators in MCC 220, the device's 01 the second), the SMS to the product's short code and the
 * operator's reply read.
 */
public class OfflinePurchaseTest extends FlowTest {

	@Before
	public void setListener() {
		// Set before every test so that each result lands in the shared results list that the
		// assertions read.
		PurchaseManager.setPurchaseListener(listener);
	}

	/**
	 * Like FlowTest.start, but through the offline entry point.
	 */
	private void startOffline(PurchaseRequest request) {
		PurchaseManager.startOfflinePurchase(host, request);
		openBilling();
	}

	@Test
	public void purchaseFromTheConfigurationEndsInSuccessOnTheOperatorsReply() throws Exception {
		startOffline(new PurchaseRequest("key"));
		waitForDialogWith("250 coins");
		click("Pay");

		// The SMS is reported sent, yet results stay empty: the purchase only ends on the
		// operator's reply.
		ShadowSmsManager.TextSmsParams sms = sendSms();
		assertEquals("1234", sms.getDestinationAddress());
		// The code between the keyword and the product key varies, so only its digits are checked.
		assertTrue(sms.getText(), sms.getText().matches("BUYMORE \\d+ key"));
		assertTrue(results.isEmpty());

		receiveSms("1234", "SUCCESS Thank you for your purchase");
		waitForResult();
		assertEquals("[success]", results.toString());
		assertEquals(1.99, lastResponse.getPrice(), 0);
		assertEquals("EUR", lastResponse.getCurrency());
		assertEquals(250, lastResponse.getItemAmount());
	}

	@Test
	public void operatorOrCountryNotInTheConfigurationShowsItsMessageAndEndsInFailure() throws Exception {
		// The pairs run in order: the first has a country the configuration knows but an operator
		// it lacks, and the second has a country it lacks. Each pairs with the message at the same
		// index.
		String[] operators = {"22002", "23410"};
		String[] messages = {"not supported for your mobile operator", "not supported in your country"};
		TelephonyManager telephony = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
		for (int i = 0; i < operators.length; i++) {
			shadowOf(telephony).setNetworkOperator(operators[i]);
			shadowOf(telephony).setSimOperator(operators[i]);
			startOffline(new PurchaseRequest("key"));
			waitForDialogWith(messages[i]);
			click("Close");
			// Results pile up across passes, so pass i checks that exactly one more entry was
			// added and that it is a failure.
			assertEquals(i + 1, results.size());
			assertEquals("failed", results.get(i));
		}
		// No SMS may go out in either case.
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
	}

	@Test
	public void pendingReplyKeepsWaitingAndAFailedReplyEndsInFailure() throws Exception {
		PurchaseRequest request = new PurchaseRequest("key");
		// Choosing the package up front skips the product dialog. The test expects the "BUY"
		// keyword for this package.
		request.setPackageIndex(0);
		startOffline(request);
		// no dialog is answered: the package chosen up front is paid at once
		ShadowSmsManager.TextSmsParams sms = sendSms();
		assertTrue(sms.getText(), sms.getText().matches("BUY \\d+ key"));

		// A PENDING reply reports pending without ending the purchase, so the later FAILED reply
		// still reaches the flow.
		receiveSms("1234", "PENDING");
		waitForResult();
		assertEquals("[pending]", results.toString());

		receiveSms("1234", "FAILED");
		waitForDialogWith("Please try again.");
		click("Close");
		assertEquals("[pending, failed]", results.toString());
	}

	@Test
	public void noReplyWithinTheWaitAsksToKeepWaitingAndCancelEndsInCancel() throws Exception {
		startOffline(new PurchaseRequest("key"));
		click("Pay");
		sendSms();
		waitUntil("the keep-waiting dialog", new Condition() {
			public boolean holds() {
				return find("Continue waiting?", false) != null;
			}
		}, 75);
		click("Cancel");
		waitForDialogWith("The purchase has been canceled.");
		click("Close");
		assertEquals("[canceled]", results.toString());
	}

	@Test
	public void rotationWhileWaitingForTheReplyKeepsThePurchaseGoing() throws Exception {
		startOffline(new PurchaseRequest("key"));
		click("Pay");
		sendSms();
		final Intent reply = new Intent("android.provider.Telephony.SMS_RECEIVED");
		waitUntil("the wait for the reply", new Condition() {
			public boolean holds() {
				return shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(reply);
			}
		}, 30);
		billing.recreate();
		receiveSms("1234", "SUCCESS");
		waitForResult();
		assertEquals("[success]", results.toString());
		// the result reached the activity that now shows the flow, which closes
		assertTrue(billing.get().isFinishing());
	}

	@Test
	public void testModePaysThroughTheTestPaymentStep() throws Exception {
		PurchaseRequest request = new PurchaseRequest("key");
		request.setTestModeEnabled(true);
		startOffline(request);
		click("Pay");
		waitForResult();
		assertEquals("[success]", results.toString());
		assertEquals(1.99, lastResponse.getPrice(), 0);
		// Test mode pays without sending any SMS.
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
	}

	@Test
	public void noNetworkShowsTheFailedConditionDialogAndEndsInFailure() throws Exception {
		// A null active network means no connection at all.
		shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		startOffline(new PurchaseRequest("key"));
		waitForDialogWith("No network connection");
		click("Close");
		assertEquals("[failed]", results.toString());
	}
}
