package c.mpayments.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.telephony.SmsManager;

import c.mpayments.android.stub.PaymentServer;
import c.mpayments.android.util.Constants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowSmsManager;

public class OneTimePurchaseTest extends FlowTest {

	protected PaymentServer.Service service;

	@Before
	public void addService() throws Exception {
		service = new PaymentServer.Service();
		service.packages = new JSONArray()
				.put(new JSONObject().put("id", 1).put("unit", "coins").put("amount", 100).put("price", 1.99).put("currency", "EUR"))
				.put(new JSONObject().put("id", 2).put("unit", "coins").put("amount", 500).put("price", 4.99).put("currency", "EUR"));
		server.addService("key", service);
		PurchaseManager.setPurchaseListener(listener);
	}

	protected ShadowSmsManager.TextSmsParams waitForSms() throws InterruptedException {
		final ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		waitUntil("an SMS", new Condition() {
			public boolean holds() {
				return sms.getLastSentTextMessageParams() != null;
			}
		}, 30);
		return sms.getLastSentTextMessageParams();
	}

	/** Tells the library that the SMS went out, as the radio does. */
	protected void smsSent(ShadowSmsManager.TextSmsParams sms) throws Exception {
		sms.getSentIntent().send(context(), Activity.RESULT_OK, null);
	}

	protected boolean transactionStored(String id) {
		return context().getSharedPreferences("c.mpayments.android", Context.MODE_PRIVATE).getAll().toString().contains(id);
	}

	@Test
	public void premiumSmsPurchaseEndsInSuccessOnceThePaymentIsMade() throws Exception {
		PurchaseManager.startPurchase(host, new PurchaseRequest("key"));
		openBilling();
		waitForDialogWith("500 coins");
		click("Pay");

		ShadowSmsManager.TextSmsParams sms = waitForSms();
		assertEquals("1234", sms.getDestinationAddress());
		assertEquals("PAY", sms.getText());
		smsSent(sms);
		final String id = server.lastTransactionId();
		waitUntil("the transaction stored", new Condition() {
			public boolean holds() {
				return transactionStored(id);
			}
		}, 10);
		assertEquals("2", server.transactionParams(id).get("priceid"));
		assertTrue(results.isEmpty());

		server.markPaid(id);
		waitForResult();
		assertEquals("[success]", results.toString());
		assertEquals(4.99, lastResponse.getPrice(), 0);
		assertEquals("EUR", lastResponse.getCurrency());
		assertEquals(500, lastResponse.getItemAmount());
		assertEquals(id, lastResponse.getTransactionId());
		assertFalse(transactionStored(id));
	}
}
