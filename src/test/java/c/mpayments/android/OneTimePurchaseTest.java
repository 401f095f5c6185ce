/*
 * Runs online one-time purchases against the PaymentServer that FlowTest starts, with a service
 * "key" that offers two EUR packages. Each test sets fields of the service, starts as an app does,
 * answers dialogs and then checks several things: the recorded listener results, the SMS sent, the
 * parameters and requests the server saw, and whether the transaction is still stored. A purchase
 * with a payment step ends only after the test marks its transaction paid or failed at the server.
 */
package c.mpayments.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.SmsManager;

import c.mpayments.android.stub.PaymentServer;
import c.mpayments.android.util.Constants;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowSmsManager;

public class OneTimePurchaseTest extends FlowTest {

	/**
	 * The tests change its fields after it is added and before each start; the expected outcomes
	 * depend on those changes.
	 */
	protected PaymentServer.Service service;

	@Before
	public void addService() throws Exception {
		service = new PaymentServer.Service();
		// Package id 1 is 100 coins at 1.99 and id 2 is 500 coins at 4.99. The premium SMS test
		// expects Pay in the product dialog to pay id 2.
		service.packages = new JSONArray()
				.put(new JSONObject().put("id", 1).put("unit", "coins").put("amount", 100).put("price", 1.99).put("currency", "EUR"))
				.put(new JSONObject().put("id", 2).put("unit", "coins").put("amount", 500).put("price", 4.99).put("currency", "EUR"));
		server.addService("key", service);
		PurchaseManager.setPurchaseListener(listener);
	}

	@Test
	public void premiumSmsPurchaseEndsInSuccessOnceThePaymentIsMade() throws Exception {
		start(new PurchaseRequest("key"));
		waitForDialogWith("500 coins");
		click("Pay");

		ShadowSmsManager.TextSmsParams sms = sendSms();
		assertEquals("1234", sms.getDestinationAddress());
		assertEquals("PAY", sms.getText());
		String id = server.lastTransactionId();
		// The check on the server's parameters comes only after the transaction shows up in
		// storage. Results must still be empty until the server marks it paid.
		waitForStored(id);
		assertEquals("2", server.transactionParams(id).get("priceid"));
		assertTrue(results.isEmpty());

		server.markPaid(id);
		waitForResult();
		assertEquals("[success]", results.toString());
		assertEquals(4.99, lastResponse.getPrice(), 0);
		assertEquals("EUR", lastResponse.getCurrency());
		assertEquals(500, lastResponse.getItemAmount());
		assertEquals(id, lastResponse.getTransactionId());
		// A success removes the stored transaction.
		assertFalse(stored(id));
	}

	@Test
	public void smsPurchaseEndsInSuccessOnceTheOperatorRepliesFromTheExpectedSender() throws Exception {
		// The SMS flow needs a reply from the mobile-terminated short code 5678. The SMS itself
		// still goes to 1234.
		service.flow = Constants.FLOW_SMS;
		service.mtShortCode = "5678";
		start(new PurchaseRequest("key"));
		click("Pay");
		ShadowSmsManager.TextSmsParams sms = sendSms();
		assertEquals("1234", sms.getDestinationAddress());
		String id = server.lastTransactionId();

		receiveSms("9999", "Paid, transaction " + id);
		// receiveSms idles the looper, so an empty list here shows the reply from 9999 was
		// ignored, not merely still queued.
		assertTrue(results.isEmpty());
		receiveSms("5678", "Paid, transaction " + id);
		waitForResult();
		assertEquals("[success]", results.toString());
		assertEquals(id, lastResponse.getTransactionId());
	}

	@Test
	public void purchaseTheServerMarksFailedEndsInFailure() throws Exception {
		start(new PurchaseRequest("key"));
		click("Pay");
		sendSms();
		String id = server.lastTransactionId();
		server.markFailed(id);
		waitForResult();
		assertEquals("[failed]", results.toString());
		assertEquals(id, lastResponse.getTransactionId());
		assertFalse(stored(id));
	}

	@Test
	public void packageChosenUpFrontByIndexOrByPriceIsPaidWithoutTheProductDialog() throws Exception {
		PurchaseRequest byIndex = new PurchaseRequest("key");
		byIndex.setPackageIndex(0);
		PurchaseRequest byPrice = new PurchaseRequest("key");
		byPrice.setPrice(4.99);
		// Packages are matched when each request is started, so this wallet package added after
		// the requests were built still counts. Expected price ids: index 0 gives 1, 4.99 gives 2
		// and 2.99 gives 3.
		service.packages.put(new JSONObject().put("id", 3).put("unit", "coins").put("amount", 300).put("price", 2.99)
				.put("currency", "EUR").put("type", "wallet"));
		PurchaseRequest byWalletPrice = new PurchaseRequest("key");
		byWalletPrice.setPrice(2.99);
		PurchaseRequest[] requests = {byIndex, byPrice, byWalletPrice};
		String[] priceIds = {"1", "2", "3"};
		for (int i = 0; i < requests.length; i++) {
			start(requests[i]);
			// no dialog is answered: the SMS goes out at once
			sendSms();
			String id = server.lastTransactionId();
			assertEquals(priceIds[i], server.transactionParams(id).get("priceid"));
			server.markPaid(id);
			// Waits for i+1 results because the list keeps the results of earlier passes.
			waitForResults(i + 1);
			assertEquals("success", results.get(i));
		}
	}

	@Test
	public void priceThatMatchesNoPackageEndsInFailure() throws Exception {
		PurchaseRequest request = new PurchaseRequest("key");
		// 3.33 matches no package, so the purchase fails before any transaction is created.
		request.setPrice(3.33);
		start(request);
		waitForDialogWith("The purchase was unsuccessful.");
		click("Close");
		assertEquals("[failed]", results.toString());
		assertNull(server.lastTransactionId());
	}

	@Test
	public void unsupportedOperatorCountryOrServiceShowsItsMessageAndEndsInFailure() throws Exception {
		String[] statuses = {Constants.STATUS_UNSUPPORTED_MNO, Constants.STATUS_UNSUPPORTED_COUNTRY,
				Constants.STATUS_UNEXISTING_SERVICE, Constants.STATUS_DISABLED_SERVICE};
		String[] messages = {"not supported for your mobile operator", "not supported in your country",
				"service does not exist", "service is disabled"};
		// Each status is paired with the message at the same index, and each pass must add one
		// failure.
		for (int i = 0; i < statuses.length; i++) {
			service.status = statuses[i];
			start(new PurchaseRequest("key"));
			waitForDialogWith(messages[i]);
			click("Close");
			assertEquals(i + 1, results.size());
			assertEquals("failed", results.get(i));
		}
	}

	@Test
	public void cancelInTheProductDialogEndsInCancel() throws Exception {
		start(new PurchaseRequest("key"));
		// Canceling straight from the product dialog ends the purchase without creating a
		// transaction.
		click("Cancel");
		assertEquals("[canceled]", results.toString());
		assertNull(server.lastTransactionId());
	}

	@Test
	public void testModePaysThroughTheTestPaymentStep() throws Exception {
		PurchaseRequest request = new PurchaseRequest("key");
		request.setTestModeEnabled(true);
		start(request);
		click("Pay");
		waitForResult();
		assertEquals("[success]", results.toString());
		assertEquals(4.99, lastResponse.getPrice(), 0);
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
		// Test mode sends no SMS and creates no transaction at the server.
		assertNull(server.lastTransactionId());
	}

	@Test
	public void noNetworkShowsTheFailedConditionDialogAndEndsInFailure() throws Exception {
		shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		start(new PurchaseRequest("key"));
		waitForDialogWith("No network connection");
		click("Close");
		assertEquals("[failed]", results.toString());
	}

	@Test
	public void rotationWhileTheProductDialogShowsKeepsThePurchaseGoing() throws Exception {
		start(new PurchaseRequest("key"));
		waitForDialogWith("500 coins");
		billing.recreate();
		click("Pay");
		sendSms();
		server.markPaid(server.lastTransactionId());
		waitForResult();
		assertEquals("[success]", results.toString());
		// The recreated activity must not fetch the packages again: exactly one packages request
		// is expected.
		assertEquals(1, Collections.frequency(server.requests(), "GET /api/payment/1_2/packages/"));
	}
}
