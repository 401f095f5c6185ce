package c.mpayments.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import c.mpayments.android.stub.PaymentServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Job 3: a purchase left waiting is checked later, by the app or at the next purchase's start. */
public class PendingPurchaseTest extends FlowTest {

	@Before
	public void addService() throws Exception {
		PaymentServer.Service service = new PaymentServer.Service();
		service.packages = new JSONArray()
				.put(new JSONObject().put("id", 1).put("unit", "coins").put("amount", 100).put("price", 1.99).put("currency", "EUR"));
		server.addService("key", service);
		PurchaseManager.setPurchaseListener(listener);
	}

	@After
	public void pendingHandlingOff() {
		// The handling flag is static. It is turned off again so the next test does not get the
		// "Check it now?" dialog.
		PurchaseManager.setPendingTransactionHandlingEnabled(false);
	}

	/** Pays by SMS, then leaves the payment window while the payment is still unpaid. */
	private String leavePurchasePending() throws Exception {
		start(new PurchaseRequest("key"));
		click("Pay");
		sendSms();
		String id = server.lastTransactionId();
		waitForStored(id);
		// Destroying the payment window leaves the transaction stored and no result reported.
		billing.pause().stop().destroy();
		return id;
	}

	@Test
	public void checkingAPendingPurchaseReportsItPendingThenPaid() throws Exception {
		String id = leavePurchasePending();
		assertTrue(results.isEmpty());

		// The check only queues the request. openBilling runs it in the billing activity.
		PurchaseManager.checkPendingPurchase(host, new PurchaseRequest("key"));
		openBilling();
		waitForResults(1);
		assertEquals("[pending]", results.toString());
		assertTrue(stored(id));

		// each poll that finds it unpaid reports pending again, until it is paid
		server.markPaid(id);
		waitUntil("success", new Condition() {
			public boolean holds() {
				return results.contains("success");
			}
		}, 30);
		assertEquals("success", results.get(results.size() - 1));
		assertEquals(id, lastResponse.getTransactionId());
		assertFalse(stored(id));
	}

	@Test
	public void aPurchaseStartAsksWhetherToCheckTheLastPurchase() throws Exception {
		String id = leavePurchasePending();
		// Turned on only after the first purchase, so that purchase did not ask the question.
		PurchaseManager.setPendingTransactionHandlingEnabled(true);

		// No: the new purchase goes on
		start(new PurchaseRequest("key"));
		waitForDialogWith("Check it now?");
		click("No");
		waitForDialogWith("Pay 1.99 EUR?");
		// Leaving here reports nothing, so the BACK round's "canceled" is the first result.
		billing.pause().stop().destroy();

		// BACK: nothing is bought, the purchase ends canceled
		start(new PurchaseRequest("key"));
		waitForDialogWith("Check it now?").onBackPressed();
		waitForDialogWith("Nothing has been charged.");
		click("Close");
		waitForResults(1);
		assertEquals("[canceled]", results.toString());
		// Canceling the question keeps the stored transaction for a later check.
		assertTrue(stored(id));

		// Yes: the last purchase is checked, and the server says it failed
		server.markFailed(id);
		start(new PurchaseRequest("key"));
		waitForDialogWith("Check it now?");
		click("Yes");
		waitForResults(2);
		assertEquals("[canceled, failed]", results.toString());
		assertEquals(id, lastResponse.getTransactionId());
		assertFalse(stored(id));
	}
}
